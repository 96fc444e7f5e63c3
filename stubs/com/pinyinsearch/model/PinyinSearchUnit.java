package com.pinyinsearch.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the pinyin search library's search unit (the library is not served): a text
 * (a contact's name) with its pinyin units (filled by util.PinyinUtil.parse) and the part of the
 * text the last util.QwertyUtil.match found (getMatchKeyword).
 */
public class PinyinSearchUnit {

	private final String baseData;
	private final List<PinyinUnit> pinyinUnits = new ArrayList<PinyinUnit>();
	private final StringBuffer matchKeyword = new StringBuffer();

	public PinyinSearchUnit(String baseData) {
		this.baseData = baseData == null ? "" : baseData;
	}

	public String getBaseData() {
		return baseData;
	}

	/** The units PinyinUtil.parse made, in text order (the live list). */
	public List<PinyinUnit> getPinyinUnits() {
		return pinyinUnits;
	}

	/** The part of the base text the last match found; empty after a failed match. */
	public StringBuffer getMatchKeyword() {
		return matchKeyword;
	}
}
