/*
 * Static helpers that start activities from any context, open the login screen with a marker for
 * callers that are not activities, and copy text to the clipboard. They also read the device id,
 * the package version and the display metrics. Starting an activity from a context that is not an
 * Activity requires FLAG_ACTIVITY_NEW_TASK, so both start paths add it. No state is kept.
 */
package com.galsavia.betbuser.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.galsavia.betbuser.view.activity.LoginActivity;

/**
 * Static helpers for starting screens and reading device and package facts.
 */
public class SystemUtil {

    public static void startActivity(Context context, Class<?> cls) {
        // Goes through the Intent overload so the NEW_TASK rule applies here too.
        startActivity(context, new Intent(context, cls));
    }

    /**
     * Starts the intent; a context that is not an activity (an adapter's or the application's)
     * needs FLAG_ACTIVITY_NEW_TASK, which is added for it.
     */
    public static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startActivityForResult(Activity activity, Class<?> cls, int requestCode) {
        activity.startActivityForResult(new Intent(activity, cls), requestCode);
    }

    /**
     * Opens the login screen. From an activity the login screen simply finishes back to it.
     * From any other context it starts in a new task with the action "268435456" (the decimal
     * text of FLAG_ACTIVITY_NEW_TASK), which tells LoginActivity to open MainActivity after a
     * successful login, since there is no screen underneath to return to.
     */
    public static void startLoginActivity(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof Activity)) {
            // LoginActivity reads only the action string as the marker. The flag added on the next
            // line is what lets the start succeed from a context that is not an Activity.
            intent.setAction(Intent.FLAG_ACTIVITY_NEW_TASK + "");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Puts plain text on the clipboard.
     */
    public static void copy(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // "text" is only the clip's label; the clip's content is the text argument.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * Device id from the telephony service. Without READ_PHONE_STATE (or on systems that no
     * longer give it out) the Android id is used; may be null.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        String id = null;
        try {
            // A missing service or permission throws inside the try and leaves id null, so it
            // falls through to the fallback below.
            id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            // SecurityException without the permission
        }
        // TextUtils.isEmpty treats both null and an empty id as missing, so either one switches to
        // ANDROID_ID.
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id;
    }

    public static String getVersion(Context context) {
        // Both version getters read the installed package's info with no flags. A lookup failure
        // surfaces as an unchecked IllegalStateException rather than a checked exception.
        return getPackageInfo(context).versionName;
    }

    public static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // the app's own package is always installed
            throw new IllegalStateException(e);
        }
    }

    /**
     * Display width in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * dp to pixels, rounded, e.g. 64 dp at density 2 gives 128.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds halves up for positive values: 1.5 dp at density
        // 1.5 gives 2.25 + 0.5 = 2.75, so 2. The cast truncates toward zero, so -1 dp at density 2
        // gives -1.5 and then -1.
        return (int) (dpValue * scale + 0.5f);
    }
}
