/*
 * Keeps app-wide UI state in two static fields, the time of the last accepted click and the single
 * progress dialog, and adds stateless helpers around them. showProgressDialog always calls
 * hideshowProgressDialog first, so at most one dialog is tracked. Every toast funnels through
 * show, which ignores a null context and builds the toast on the application context rather than
 * on the screen's own context. The list sizing methods measure every adapter row at unbounded size
 * and write the total into the layout params. VIEW_TOUCH_DARK is one shared listener whose single
 * filter object is reused on every ImageView it is set on.
 */
package com.galsavia.betbuser.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galsavia.betbuser.R;
import com.galsavia.betbuser.view.MyApplication;

/**
 * Static view helpers: the shared progress dialog, toasts, keyboard, visibility, text and list
 * sizing. Everything here must run on the UI thread, except showKeyboard, which posts itself.
 */
public class ViewUtil {

    /**
     * Clicks closer together than this many milliseconds count as a double click.
     */
    private static final long FAST_CLICK_INTERVAL = 500;
    /**
     * Time of the last accepted click, -1 before the first one.
     */
    private static long lastClickTime = -1;

    /**
     * The one progress dialog of the app; showing a new one replaces it.
     */
    private static ProgressDialog progressDialog;

    /**
     * True when the last accepted click was less than 500 ms ago; otherwise the click is
     * accepted and its time remembered. The clock is the uptime clock, so two calls at exactly
     * the same time (only possible on a stopped test clock) are both accepted.
     */
    public static boolean isFastDoubleClick() {
        // The uptime clock does not follow changes to the wall clock, so setting the device time
        // neither blocks nor releases clicks.
        long time = SystemClock.uptimeMillis();
        long timeD = time - lastClickTime;
        // Example: a click accepted at 1000 and a call at 1300 give timeD 300, so the call is
        // rejected and lastClickTime does not move. A call at 1600 is then measured from 1000 (600
        // ms) and accepted, so rejected clicks never restart the window.
        if (lastClickTime >= 0 && 0 < timeD && timeD < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Shows a modal, non-cancelable progress dialog with the message, replacing any open one.
     * Nothing is shown for a finishing activity or a context that cannot hold a window.
     */
    public static void showProgressDialog(Context context, String message) {
        // The hide comes before any early return, so a call with a null or finishing context still
        // closes the previous dialog.
        hideshowProgressDialog();
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        try {
            ProgressDialog dialog = new ProgressDialog(context);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage(message == null ? "" : message);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // The field is set only after show() succeeds, so a failed show leaves no reference to
            // a dialog that never appeared.
            progressDialog = dialog;
        } catch (Exception e) {
            // A non-activity context or a window already gone: the screen simply gets no dialog.
            e.printStackTrace();
            progressDialog = null;
        }
    }

    /**
     * Dismisses the progress dialog if one is open; a no-op otherwise.
     */
    public static void hideshowProgressDialog() {
        ProgressDialog dialog = progressDialog;
        // The field is cleared before dismissing, so a dismiss that throws still leaves no stale
        // reference, and a second call is a no-op.
        progressDialog = null;
        if (dialog == null) {
            return;
        }
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            // The owning activity's window has already been destroyed.
            e.printStackTrace();
        }
    }

    public static void showToast(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT, false);
    }

    /**
     * Toast through the application context, for code without a context at hand.
     */
    public static void showToast(String message) {
        // Same short, uncentred toast as the overload above, built on the application context.
        show(MyApplication.getContext(), message, Toast.LENGTH_SHORT, false);
    }

    /**
     * Error toast; a null or empty server message shows a general error text instead.
     */
    public static void showErrorToast(Context context, String message) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(message)) {
            // The fallback applies only to null or empty text, so a message of only spaces is
            // shown as it is.
            message = context.getString(R.string.core_error_default);
        }
        show(context, message, Toast.LENGTH_SHORT, false);
    }

    public static void showConnectionErrorToast(Context context) {
        if (context == null) {
            return;
        }
        show(context, context.getString(R.string.core_connection_error), Toast.LENGTH_SHORT, false);
    }

    /**
     * Tip toast, shown longer in the middle of the screen.
     */
    public static void showMyToast(Context context, String message) {
        show(context, message, Toast.LENGTH_LONG, true);
    }

    public static void showOrderSuccessToast(Context context) {
        if (context == null) {
            return;
        }
        show(context, context.getString(R.string.core_order_success), Toast.LENGTH_SHORT, true);
    }

    private static void show(Context context, String message, int duration, boolean center) {
        if (context == null) {
            return;
        }
        // A null message becomes empty text rather than being passed on to makeText.
        Toast toast = Toast.makeText(context.getApplicationContext(), message == null ? "" : message, duration);
        if (center) {
            // With offsets of 0, 0 the toast sits exactly at the screen centre.
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }

    /**
     * The view's text, trimmed.
     */
    public static String getViewText(TextView textView) {
        // A field holding only spaces gives an empty string.
        return textView.getText().toString().trim();
    }

    /**
     * Focuses the view and opens the soft keyboard for it. Callers run this from timer threads,
     * so the work is posted to the view's UI thread.
     */
    public static void showKeyboard(final View view) {
        // Because the body runs later on the view's thread, focus is requested after this call
        // returns, not during it.
        view.post(new Runnable() {
            @Override
            public void run() {
                view.requestFocus();
                inputMethodManager(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    public static void hideKeyboard(View view) {
        // The window token identifies the view's window, so any view attached to the window that
        // has the keyboard can be passed.
        inputMethodManager(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private static InputMethodManager inputMethodManager(View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void hideView(View view) {
        // GONE also takes the view out of layout, unlike INVISIBLE, so the surrounding views close
        // the gap.
        view.setVisibility(View.GONE);
    }

    public static void showTextNormal(TextView textView, String text) {
        textView.setText(text);
    }

    /**
     * Shows text with every occurrence of keyword (ignoring case) coloured, e.g. "13812345678"
     * with keyword "123" colours the "123".
     */
    public static void showTextHighlight(TextView textView, String text, String keyword) {
        // An empty keyword would match at every position, and with a zero-length step the search
        // loop below would never end, so empty input falls back to plain text.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
            textView.setText(text);
            return;
        }
        SpannableString spannable = new SpannableString(text);
        int color = textView.getResources().getColor(R.color.core_highlight);
        // Matching runs on lower-cased copies, and the spans are set on the original text at the
        // same indices.
        String lowerText = text.toLowerCase();
        String lowerKey = keyword.toLowerCase();
        int index = lowerText.indexOf(lowerKey);
        while (index >= 0) {
            spannable.setSpan(new ForegroundColorSpan(color), index, index + lowerKey.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The search resumes after the whole match, so overlapping matches are not coloured:
            // "aaa" with keyword "aa" colours only the first two characters.
            index = lowerText.indexOf(lowerKey, index + lowerKey.length());
        }
        textView.setText(spannable);
    }

    /**
     * Sets the list's height to the sum of its rows and dividers, for a list inside a ScrollView.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        int totalHeight = 0;
        // Each row is inflated fresh with a null convertView and measured at unbounded size, so a
        // row whose height depends on the list's width may measure differently from its real
        // layout. The list must already have an adapter and layout params.
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example: three 100 px rows, a 2 px divider and 10 px top and bottom padding give 300 + 4
        // + 20 = 324. Math.max(0, ...) keeps an empty adapter from subtracting one divider.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1)
                + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
    }

    /**
     * Sets a horizontal list's width to the sum of its cells (the HorizontalListView of the shop
     * detail pages).
     */
    public static void setListViewWidthBasedOnChildren(Context context, AdapterView<?> listView) {
        Adapter adapter = listView.getAdapter();
        int totalWidth = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalWidth += item.getMeasuredWidth();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Only the padding is added to the summed cell widths; no divider term is included here.
        params.width = totalWidth + listView.getPaddingLeft() + listView.getPaddingRight();
        listView.setLayoutParams(params);
    }

    /**
     * Darkens an ImageView while it is pressed and restores it on release or cancel. Returns
     * false so the view's own click handling still runs.
     */
    public static final View.OnTouchListener VIEW_TOUCH_DARK = new View.OnTouchListener() {

        // The matrix rows produce R, G, B and A. Each colour channel keeps its value minus 50,
        // clamped at 0, and alpha is unchanged.
        private final ColorMatrixColorFilter darkFilter = new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                1, 0, 0, 0, -50,
                0, 1, 0, 0, -50,
                0, 0, 1, 0, -50,
                0, 0, 0, 1, 0}));

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Other view types get no filter, but the listener still returns false for them.
            if (v instanceof ImageView) {
                ImageView iv = (ImageView) v;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        iv.setColorFilter(darkFilter);
                        break;
                    case MotionEvent.ACTION_UP:
                    // CANCEL also clears the filter, so a press taken over by a scrolling parent
                    // does not leave the image dark.
                    case MotionEvent.ACTION_CANCEL:
                        iv.clearColorFilter();
                        break;
                    default:
                        break;
                }
            }
            return false;
        }
    };
}
