/*
 * Static helpers that turn timestamps and numbers into display text, check phone and password
 * input with regular expressions, map order status codes to labels and join the goods names of an
 * order. Date formatting uses SimpleDateFormat with the device's default locale and time zone, and
 * each call builds its own formatter.
 */
package com.galsavia.betbuser.util;

import com.galsavia.betbuser.model.data.OrderDetailsModel;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
    /**
     * Sorts the elapsed whole minutes since callTime into buckets. Under 60 gives minutes, and
     * under 1440 gives whole hours (150 gives "2小时前"). The second and third days give 昨天 and 前天,
     * and 3 to 6 days give a day count (5000 / 1440 = 3, so "3天前"). From 10080 minutes on, the
     * month and day of callTime are shown.
     */
    public static String dateFormat(long callTime) {
        String value;
        long newTime = new Date().getTime();
        long duration = (newTime - callTime) / (1000l * 60l);
        if (duration < 60) {
            value = duration + "分钟前";
        } else if(duration >=60 && duration<1440) {
            value = duration / 60 + "小时前";
        } else if (duration >= 1440 && duration < 1440 * 2) {
            value = "昨天";
        } else if (duration >= 1440 * 2 && duration < 1440 * 3) {
            value = "前天";
        } else if (duration >= 7*24*60){
            SimpleDateFormat sdf = new SimpleDateFormat("M月dd日");
            value = sdf.format(new Date(callTime));
        } else {
            value = duration / 1440 + "天前";
        }
        return value;
    }

    public static String longToStrng(long time, String dateFormat){
        Date date = new Date(time);
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        String dateString = formatter.format(date);
        return dateString;
    }

    public static String longToStrng(long time){
        Date date = new Date(time);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dateString = formatter.format(date);
        return dateString;
    }

    public static boolean isPhone(String input) {
        if(input == null || input.equals("")){
            return false;
        }
        // Eleven digits: a leading 1, a second character from the class shown, then nine more
        // digits.
        Pattern p = Pattern.compile("^[1][3,4,5,7,8][0-9]{9}$");
        Matcher m = p.matcher(input);
        return m.matches();
    }

    public static boolean isPassword(String password) {
        if(password == null || password.equals("")){
            return false;
        }
        // The lookaheads demand at least one lowercase letter and one digit among 6 to 16 letters
        // or digits. "abc123" passes, "ABC123" fails for lack of a lowercase letter, and leading
        // whitespace is allowed.
        Pattern pattern = Pattern.compile("^\\s*(?=.*[a-z])(?=.*[0-9])[a-zA-Z0-9]{6,16}]*$");
        Matcher matcher = pattern.matcher(password);

        return matcher.matches();
    }

    public static String doubleToString(double temp){
        // Always two decimals, so 3 gives "3.00", using DecimalFormat's default half-even
        // rounding.
        DecimalFormat df=new DecimalFormat("0.00");
        return df.format(temp);
    }

    public static String doubleFormat(double temp){
        // Uses locale-dependent grouping with at most two decimals and no trailing zeros; for
        // example, 1234.5 gives "1,234.5" in an English locale.
        NumberFormat nf=NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(2);
        return nf.format(temp);
    }

    public static String doubleFormat(String temp){
        NumberFormat nf=NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(2);
        // Throws NumberFormatException if temp is not a number.
        return nf.format(Double.parseDouble(temp));
    }

    /**
     * Drops ".0" from whole numbers: 3.0 gives "3", while 3.5 stays "3.5".
     */
    public static String doubleTrans(double num){
        if(num % 1.0 == 0.0){
            return String.valueOf((long)num);
        }
        return String.valueOf(num);
    }


    public static String getStartTime() {
        Format format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String time = format.format(new Date());
        return time;
    }

    public static String getEndTime() {
        // The pattern's trailing space separates today's date from the appended 23:59, giving the
        // last minute of today.
        Format format = new SimpleDateFormat("yyyy-MM-dd ");
        return format.format(new Date()) + "23:59";
    }

    public static String getNowTime(){
        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dateString = formatter.format(date);
        return dateString;
    }

    /**
     * status must be non-null; codes other than 01 to 06 get the same 完成 label as 04.
     */
    public static String getOrderStatus(String status){
        if(status.equals("01"))
            return "待支付";
        else if(status.equals("02"))
            return "待确认";
        else if(status.equals("03"))
            return "待评价";
        else if(status.equals("04"))
            return "完成";
        else if(status.equals("05"))
            return "待退款";
        else if(status.equals("06"))
            return "退款完成";

        return "完成";
    }

    /**
     * Joins goods names with 、, so A, B and C give "A、B、C"; a null or empty list gives "".
     */
    public static String getOrderDetail(List<OrderDetailsModel> orderDetailsModels){
        if(orderDetailsModels == null || orderDetailsModels.size() == 0)
            return "";
        String detailStr = orderDetailsModels.get(0).getGoodsName();
        for(int i = 1; i < orderDetailsModels.size(); i++){
            detailStr += "、" + orderDetailsModels.get(i).getGoodsName();
        }
        return detailStr;
    }

    public static String myTimeFormat(long time){
        Date date = new Date(time);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Day of the month followed by a slash, so the 5th gives "5/".
        return c.get(Calendar.DATE) + "/";
    }
    public static String myTimeFormat1(long time){
        Date date = new Date(time);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return new SimpleDateFormat("MM月 HH:mm").format(date);
    }

    public static String getTimeStr() {
        Format format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(new Date());
    }
}
