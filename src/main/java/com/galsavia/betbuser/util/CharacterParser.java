/*
 * Lazily created singleton that converts text to toneless lower-case pinyin with pinyin4j. The
 * output format is built once in the constructor and reused by every getSelling call. getInstance
 * is synchronized, so concurrent first calls still create only one instance.
 */
package com.galsavia.betbuser.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Turns Chinese text into pinyin for sorting and searching friends, e.g. "张三" gives
 * "zhangsan" and "李a1" gives "lia1".
 */
public class CharacterParser {

    private static CharacterParser characterParser;
    private final HanyuPinyinOutputFormat format;

    private CharacterParser() {
        format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as v, so 女 gives "nv".
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static synchronized CharacterParser getInstance() {
        if (characterParser == null) {
            characterParser = new CharacterParser();
        }
        return characterParser;
    }

    /**
     * Pinyin of the text: each Chinese character becomes its (first) lower-case pinyin without
     * tone, other characters stay as they are. A null or empty text gives "#", the letter the
     * lists use for names that do not start with A to Z, so callers can always take the first
     * character.
     */
    public String getSelling(String chs) {
        if (chs == null || chs.length() == 0) {
            return "#";
        }
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < chs.length(); i++) {
            char c = chs.charAt(i);
            String[] pinyins = null;
            // Characters below 0x80 are ASCII and skip the lookup; for example 'a' and '1' are
            // copied as they are.
            if (c >= 0x80) {
                try {
                    pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    // cannot happen with this format
                }
            }
            if (pinyins != null && pinyins.length > 0) {
                // A character with several readings returns them all; only the first is kept, so
                // the result may not match how a name is actually read.
                buffer.append(pinyins[0]);
            } else {
                // Non-Chinese characters at or above 0x80, such as full-width punctuation, get
                // null from the lookup and are copied unchanged.
                buffer.append(c);
            }
        }
        return buffer.toString();
    }
}
