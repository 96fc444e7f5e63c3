package com.pinyinsearch.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import com.pinyinsearch.model.PinyinSearchUnit;
import com.pinyinsearch.model.PinyinUnit;

/**
 * Stand-in for the pinyin search library's conversions (the library is not served), built on
 * pinyin4j: splits a text into pinyin units, gives its sort key and first letter, and tells
 * Chinese characters apart.
 */
public class PinyinUtil {

	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	private PinyinUtil() {
	}

	/**
	 * Fills the unit's pinyin units from its text: one per Chinese character (all its readings),
	 * one per run of other letters/digits (the run in lower case). Spaces and punctuation only
	 * separate units.
	 */
	public static void parse(PinyinSearchUnit unit) {
		List<PinyinUnit> units = unit.getPinyinUnits();
		units.clear();
		String text = unit.getBaseData();
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			if (isKanji(c)) {
				units.add(new PinyinUnit(String.valueOf(c), i, true, readings(c)));
				i++;
			} else if (Character.isLetterOrDigit(c)) {
				int start = i;
				while (i < text.length() && Character.isLetterOrDigit(text.charAt(i))
						&& !isKanji(text.charAt(i))) {
					i++;
				}
				String run = text.substring(start, i);
				List<String> one = new ArrayList<String>();
				one.add(run.toLowerCase(Locale.ROOT));
				units.add(new PinyinUnit(run, start, false, one));
			} else {
				i++;
			}
		}
	}

	/**
	 * Sort key: the units in order, a Chinese character as its first reading, anything else as
	 * written, joined by spaces ("张三" gives "zhang san"). The text itself when it has no units.
	 * The unit must have been parsed.
	 */
	public static String getSortKey(PinyinSearchUnit unit) {
		List<PinyinUnit> units = unit.getPinyinUnits();
		if (units.isEmpty()) {
			return unit.getBaseData();
		}
		StringBuilder key = new StringBuilder();
		for (PinyinUnit u : units) {
			if (key.length() > 0) {
				key.append(' ');
			}
			key.append(u.isKanji() ? u.getPinyins().get(0) : u.getText());
		}
		return key.toString();
	}

	/** First character of the sort key in upper case; "#" for an empty text. */
	public static String getFirstLetter(PinyinSearchUnit unit) {
		String key = getSortKey(unit);
		if (key.length() == 0) {
			return "#";
		}
		return String.valueOf(key.charAt(0)).toUpperCase(Locale.ROOT);
	}

	/** A CJK ideograph (basic block, extension A or compatibility block). */
	public static boolean isKanji(char c) {
		return (c >= '\u4E00' && c <= '\u9FFF') || (c >= '\u3400' && c <= '\u4DBF')
				|| (c >= '\uF900' && c <= '\uFAFF');
	}

	// Distinct toneless readings of a Chinese character; the character itself when pinyin4j knows
	// none.
	private static List<String> readings(char c) {
		List<String> list = new ArrayList<String>();
		try {
			String[] all = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			if (all != null) {
				for (String r : all) {
					if (!list.contains(r)) {
						list.add(r);
					}
				}
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// not with this format
		}
		if (list.isEmpty()) {
			list.add(String.valueOf(c));
		}
		return list;
	}
}
