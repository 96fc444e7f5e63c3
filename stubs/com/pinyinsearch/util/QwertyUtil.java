package com.pinyinsearch.util;

import java.util.List;
import java.util.Locale;

import com.pinyinsearch.model.PinyinSearchUnit;
import com.pinyinsearch.model.PinyinUnit;

/**
 * Stand-in for the pinyin search library's full-keyboard matcher (the library is not served):
 * tells whether a typed keyword finds a text, directly or through the text's pinyin, and records
 * the part of the text it found in the unit's match keyword.
 */
public class QwertyUtil {

	private QwertyUtil() {
	}

	/**
	 * True when the keyword is in the text (case ignored), or when, from some unit on, the keyword
	 * spells consecutive units, each by a whole reading or its first letter, the last one maybe
	 * by a beginning of a reading ("zs", "zhangs", "zhangsan" all find "张三"). The found part of the
	 * text ("张三") is put in getMatchKeyword(); it is emptied on no match. keyword: trimmed, not
	 * empty; the unit must have been parsed.
	 */
	public static boolean match(PinyinSearchUnit unit, String keyword) {
		StringBuffer found = unit.getMatchKeyword();
		found.setLength(0);
		String text = unit.getBaseData();
		for (int i = 0; i + keyword.length() <= text.length(); i++) {
			if (text.regionMatches(true, i, keyword, 0, keyword.length())) {
				found.append(text, i, i + keyword.length());
				return true;
			}
		}
		String key = keyword.replaceAll("\\s+", "").toLowerCase(Locale.ROOT);
		List<PinyinUnit> units = unit.getPinyinUnits();
		for (int start = 0; start < units.size(); start++) {
			boolean[][] failed = new boolean[units.size() + 1][key.length() + 1];
			int last = matchFrom(units, start, key, 0, failed);
			if (last >= 0) {
				found.append(text, units.get(start).getStart(), units.get(last).getEnd());
				return true;
			}
		}
		return false;
	}

	// Index of the last unit used when key[pos..] spells units[i..]; -1 when it does not.
	private static int matchFrom(List<PinyinUnit> units, int i, String key, int pos, boolean[][] failed) {
		if (pos == key.length()) {
			return i - 1;
		}
		if (i >= units.size() || failed[i][pos]) {
			return -1;
		}
		String rest = key.substring(pos);
		for (String reading : units.get(i).getPinyins()) {
			if (rest.startsWith(reading)) {
				int last = matchFrom(units, i + 1, key, pos + reading.length(), failed);
				if (last >= 0) {
					return last;
				}
			}
			if (reading.startsWith(rest)) {
				return i;
			}
			if (reading.charAt(0) == rest.charAt(0)) {
				int last = matchFrom(units, i + 1, key, pos + 1, failed);
				if (last >= 0) {
					return last;
				}
			}
		}
		failed[i][pos] = true;
		return -1;
	}
}
