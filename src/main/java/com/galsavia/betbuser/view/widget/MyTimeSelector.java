/*
 * Picks a date and time limited to a range. The constructor parses both ends and lists the days
 * they cover. show builds three NumberPickers in a dialog. Whenever the day or hour changes,
 * updateHourRange and updateMinuteRange narrow the next wheels to what the range allows, keeping
 * the old value when it still fits and clamping it otherwise. getSelectedTime joins the chosen
 * day, hour and minute when the dialog is confirmed.
 */
package com.galsavia.betbuser.view.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A dialog for picking a date and time between a start and an end time, both given as
 * "yyyy-MM-dd HH:mm". It has a day wheel (the days of the range), an hour wheel and a minute wheel,
 * each limited to what the range allows for the chosen day and hour. Confirming hands the choice,
 * again as "yyyy-MM-dd HH:mm", to the ResultHandler.
 */
public class MyTimeSelector {

    /**
     * Receives the chosen time as "yyyy-MM-dd HH:mm".
     */
    public interface ResultHandler {
        void handle(String time);
    }

    private static final String FORMAT_STR = "yyyy-MM-dd HH:mm";

    private final Context context;
    private final ResultHandler handler;
    private final Calendar startCalendar = Calendar.getInstance();
    private final Calendar endCalendar = Calendar.getInstance();

    /** The first minute of every day of the range. */
    private final List<Calendar> days = new ArrayList<>();

    private NumberPicker dayPicker;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;

    /**
     * A text that does not parse ends in an IllegalArgumentException carrying that text.
     */
    public MyTimeSelector(Context context, ResultHandler resultHandler, String startDate, String endDate) {
        this.context = context;
        this.handler = resultHandler;
        SimpleDateFormat format = new SimpleDateFormat(FORMAT_STR, Locale.CHINA);
        startCalendar.setTime(parse(format, startDate));
        endCalendar.setTime(parse(format, endDate));
        Calendar day = (Calendar) startCalendar.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        // The loop runs from the start's midnight while not past the end, so the end's own day is
        // included. A start at 18:20 and an end at 09:10 two days later give three days.
        while (!day.after(endCalendar)) {
            days.add((Calendar) day.clone());
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    private static Date parse(SimpleDateFormat format, String text) {
        try {
            return format.parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(text, e);
        }
    }

    /**
     * Opens the dialog at the start time.
     */
    public void show() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);

        String[] dayNames = new String[days.size()];
        SimpleDateFormat dayFormat = new SimpleDateFormat("MM月dd日", Locale.CHINA);
        for (int i = 0; i < days.size(); i++) {
            dayNames[i] = dayFormat.format(days.get(i).getTime());
        }
        dayPicker = new NumberPicker(context);
        dayPicker.setMinValue(0);
        // Index i of the day wheel stands for days.get(i), which getSelectedTime relies on.
        dayPicker.setMaxValue(dayNames.length - 1);
        dayPicker.setDisplayedValues(dayNames);
        dayPicker.setValue(0);
        // Blocking descendant focus keeps the wheels from opening their text field for typing.
        dayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        hourPicker = new NumberPicker(context);
        hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        minutePicker = new NumberPicker(context);
        minutePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        NumberPicker.Formatter twoDigits = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.CHINA, "%02d", value);
            }
        };
        hourPicker.setFormatter(twoDigits);
        minutePicker.setFormatter(twoDigits);

        // The hour range is set first because updateMinuteRange reads the hour wheel's value.
        updateHourRange(startCalendar.get(Calendar.HOUR_OF_DAY));
        updateMinuteRange(startCalendar.get(Calendar.MINUTE));

        dayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // With the range above, moving from a middle day (hours 0 to 23) at 18:45 to the
                // last day narrows the hours to 0..9 and clamps 18 to 9. Since 9 is the end hour,
                // the minutes narrow to 0..10 and 45 is clamped to 10.
                updateHourRange(hourPicker.getValue());
                updateMinuteRange(minutePicker.getValue());
            }
        });
        hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Only the minutes depend on the hour; the day and hour ranges stay as they are.
                updateMinuteRange(minutePicker.getValue());
            }
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(dayPicker, params);
        layout.addView(hourPicker, params);
        layout.addView(minutePicker, params);

        // The cancel button's null listener just dismisses the dialog; confirming reads the three
        // wheels at that moment.
        new AlertDialog.Builder(context)
                .setTitle("选择时间")
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.handle(getSelectedTime());
                    }
                })
                .show();
    }

    /**
     * The picker fields hold the wheels of the latest show, so these checks need show to have run.
     */
    private boolean isFirstDay() {
        return dayPicker.getValue() == 0;
    }

    private boolean isLastDay() {
        return dayPicker.getValue() == days.size() - 1;
    }

    /**
     * Limits the hours to the range on the chosen day, keeping the given hour if it still fits.
     */
    private void updateHourRange(int hour) {
        // On a one-day range both limits apply: 18:20 to 21:05 on the same day gives hours 18 to
        // 21.
        int min = isFirstDay() ? startCalendar.get(Calendar.HOUR_OF_DAY) : 0;
        int max = isLastDay() ? endCalendar.get(Calendar.HOUR_OF_DAY) : 23;
        hourPicker.setMinValue(min);
        hourPicker.setMaxValue(max);
        hourPicker.setValue(Math.max(min, Math.min(max, hour)));
    }

    /**
     * Limits the minutes to the range in the chosen hour, keeping the given minute if it still
     * fits.
     */
    private void updateMinuteRange(int minute) {
        int hour = hourPicker.getValue();
        // Minutes are limited only in the range's first and last hours; every other hour offers 0
        // to 59.
        int min = isFirstDay() && hour == startCalendar.get(Calendar.HOUR_OF_DAY)
                ? startCalendar.get(Calendar.MINUTE) : 0;
        int max = isLastDay() && hour == endCalendar.get(Calendar.HOUR_OF_DAY)
                ? endCalendar.get(Calendar.MINUTE) : 59;
        minutePicker.setMinValue(min);
        minutePicker.setMaxValue(max);
        minutePicker.setValue(Math.max(min, Math.min(max, minute)));
    }

    private String getSelectedTime() {
        // The day is cloned so that the stored day keeps its midnight for later calls.
        Calendar selected = (Calendar) days.get(dayPicker.getValue()).clone();
        selected.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
        selected.set(Calendar.MINUTE, minutePicker.getValue());
        return new SimpleDateFormat(FORMAT_STR, Locale.CHINA).format(selected.getTime());
    }
}
