/*
 * Input filter that caps a field by weighted length. filter works out how much room is left once
 * the replaced range is taken out of dest, and accepts the input whole when it fits. Otherwise it
 * walks the input char by char with width and trims a dangling high surrogate.
 */
package com.galsavia.betbuser.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Limits a name to a number of units where a Chinese (or other non-ASCII) character counts two
 * and an ASCII character one, e.g. 14 allows 14 letters or 7 Chinese characters. Input that
 * would go over the limit is cut at the last character that still fits.
 */
public class NameLengthFilter implements InputFilter {

    private final int maxLength;

    public NameLengthFilter(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Units of the text that stays: dest without the part being replaced.
        int kept = units(dest, 0, dstart) + units(dest, dend, dest.length());
        // room can be negative when dest is already over the limit, for example after setText. In
        // that case the loop stops at once and an empty sequence is returned.
        int room = maxLength - kept;
        int added = units(source, start, end);
        if (added <= room) {
            // Everything fits; keep the input as it is.
            return null;
        }
        int i = start;
        int used = 0;
        while (i < end) {
            int w = width(source.charAt(i));
            if (used + w > room) {
                break;
            }
            used += w;
            i++;
        }
        // Never split a surrogate pair.
        if (i > start && Character.isHighSurrogate(source.charAt(i - 1))) {
            i--;
        }
        return source.subSequence(start, i);
    }

    private static int units(CharSequence text, int from, int to) {
        int count = 0;
        for (int i = from; i < to; i++) {
            count += width(text.charAt(i));
        }
        return count;
    }

    private static int width(char c) {
        // Example: "ab中" weighs 1 + 1 + 2 = 4.
        return c < 0x80 ? 1 : 2;
    }
}
