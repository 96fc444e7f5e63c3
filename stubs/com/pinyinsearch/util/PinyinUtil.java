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
 * Replacement for the pinyin search library's conversions (the library is not served), built on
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
		if (unit == null) {
			return;
		}
		List<PinyinUnit> units = unit.getPinyinUnits();
		units.clear();
		String text = unit.getBaseData();
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			List<String> readings = isKanji(c) ? readings(c) : null;
			if (readings != null && !readings.isEmpty()) {
				units.add(new PinyinUnit(String.valueOf(c), i, true, readings));
				i++;
			} else if (Character.isLetterOrDigit(c)) {
				int start = i;
				while (i < text.length() && Character.isLetterOrDigit(text.charAt(i))
						&& !(isKanji(text.charAt(i)) && !readings(text.charAt(i)).isEmpty())) {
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
		unit.setParsed(true);
	}

	/**
	 * Sort key: the units in order, a Chinese character as its first reading, anything else as
	 * written, joined by spaces ("张三" gives "zhang san"). The text itself when it has no units.
	 */
	public static String getSortKey(PinyinSearchUnit unit) {
		if (unit == null) {
			return "";
		}
		ensureParsed(unit);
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

	static void ensureParsed(PinyinSearchUnit unit) {
		if (!unit.isParsed()) {
			parse(unit);
		}
	}

	// Distinct toneless readings of a Chinese character; empty when pinyin4j knows none.
	private static List<String> readings(char c) {
		List<String> list = new ArrayList<String>();
		String[] all;
		try {
			all = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			all = null;
		}
		if (all != null) {
			for (String r : all) {
				if (r != null && r.length() > 0 && !list.contains(r)) {
					list.add(r);
				}
			}
		}
		return list;
	}
}
