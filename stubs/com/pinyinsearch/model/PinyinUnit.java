package com.pinyinsearch.model;

import java.util.List;

/**
 * Stand-in for the pinyin search library's pinyin unit (the library is not served): one
 * searchable piece of a PinyinSearchUnit's text, made by PinyinUtil.parse: a single Chinese
 * character with its pinyin readings (lower case, no tones, "v" for u-umlaut), or a run of other
 * letters/digits whose only reading is the run in lower case.
 */
public class PinyinUnit {

	private final String text;
	private final int start;
	private final boolean kanji;
	private final List<String> pinyins;

	public PinyinUnit(String text, int start, boolean kanji, List<String> pinyins) {
		this.text = text;
		this.start = start;
		this.kanji = kanji;
		this.pinyins = pinyins;
	}

	/** The original characters. */
	public String getText() {
		return text;
	}

	/** Index of the first character in the unit's base text. */
	public int getStart() {
		return start;
	}

	/** Index just after the last character in the unit's base text. */
	public int getEnd() {
		return start + text.length();
	}

	public boolean isKanji() {
		return kanji;
	}

	/** Readings, never empty; the first is the one used for sorting. */
	public List<String> getPinyins() {
		return pinyins;
	}
}
