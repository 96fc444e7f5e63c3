/*
 * Holds one contact number plus its search state. mSearchByType, mMatchKeywords, mMatchStartIndex
 * and mMatchLength are set through the setters and read by mSearchComparator, while mAscComparator
 * orders entries by the key set with setSortKey. Chains are singly linked through mNextContacts.
 * addMultipleContact walks to the tail, and hideOrUnfoldMultipleContactsView flips each follower's
 * hidden flag.
 */
package com.galsavia.betbuser.contact.model;

import android.graphics.Bitmap;

import com.pinyinsearch.model.PinyinSearchUnit;

import java.util.Comparator;

/**
 * One phone number of a local contact. A contact with several numbers is a chain: the first
 * entry (the head) owns the name's pinyin unit and the following entries hang on getNextContacts.
 * Followers start folded (hidden) and share the head's name and sort key.
 */
public class Contacts {

	public enum SearchByType {
		SearchByNull, SearchByName, SearchByPhoneNumber
	}

	private String mId;
	private String mName;
	private String mPhoneNumber;
	private String mRawID;
	private Bitmap mPhoto;
	private String mSortKey;
	private PinyinSearchUnit mNamePinyinSearchUnit;

	private SearchByType mSearchByType = SearchByType.SearchByNull;
	/**
	 * Cleared and refilled in place. getMatchKeywords hands out this same buffer, so a holder sees
	 * later changes.
	 */
	private StringBuffer mMatchKeywords = new StringBuffer();
	/**
	 * -1 before any match, which mSearchComparator places ahead of every real index.
	 */
	private int mMatchStartIndex = -1;
	private int mMatchLength = 0;

	private boolean mSelected = false;
	// true for the head of a chain (every contact starts as its own head)
	private boolean mFirstMultipleContacts = true;
	// only followers are ever hidden
	private boolean mHideMultipleContacts = false;
	private Contacts mNextContacts;

	public Contacts(String id, String name, String phoneNumber, String rawID, Bitmap photo) {
		// Each contact built here gets its own pinyin unit. The private constructor lets followers
		// share the head's.
		this(id, name, phoneNumber, rawID, photo, new PinyinSearchUnit(name));
	}

	private Contacts(String id, String name, String phoneNumber, String rawID, Bitmap photo,
			PinyinSearchUnit namePinyinSearchUnit) {
		mId = id;
		mName = name;
		mPhoneNumber = phoneNumber;
		mRawID = rawID;
		mPhoto = photo;
		mNamePinyinSearchUnit = namePinyinSearchUnit;
	}

	/**
	 * Sort by sort key, e.g. "#123" before "ZHANG SAN" because '#' sorts before letters. A null key
	 * sorts first.
	 */
	public static Comparator<Contacts> mAscComparator = new Comparator<Contacts>() {
		@Override
		public int compare(Contacts lhs, Contacts rhs) {
			String l = lhs.getSortKey();
			String r = rhs.getSortKey();
			if (l == null) {
				// Two null keys compare as equal.
				return r == null ? 0 : -1;
			}
			if (r == null) {
				return 1;
			}
			// Compares by UTF-16 code unit and is case-sensitive, so "Z..." comes before "a...".
			return l.compareTo(r);
		}
	};

	/**
	 * Search results: earlier match first, then the longer match, then by sort key.
	 */
	public static Comparator<Contacts> mSearchComparator = new Comparator<Contacts>() {
		@Override
		public int compare(Contacts lhs, Contacts rhs) {
			if (lhs.mMatchStartIndex != rhs.mMatchStartIndex) {
				// A match at index 0 sorts before one at 2. With both at 0, a length-3 match sorts
				// before a length-1 match.
				return lhs.mMatchStartIndex < rhs.mMatchStartIndex ? -1 : 1;
			}
			if (lhs.mMatchLength != rhs.mMatchLength) {
				return lhs.mMatchLength > rhs.mMatchLength ? -1 : 1;
			}
			return mAscComparator.compare(lhs, rhs);
		}
	};

	/**
	 * Appends another number of the same contact to the end of head's chain. The new entry shares
	 * the head's id, name, pinyin unit and sort key, and starts folded.
	 */
	public static void addMultipleContact(Contacts head, String phoneNumber, String rawID, Bitmap photo) {
		Contacts cs = new Contacts(head.mId, head.mName, phoneNumber, rawID, photo,
				head.mNamePinyinSearchUnit);
		// Copied when the entry is added, so a later setSortKey on the head does not reach this
		// entry.
		cs.mSortKey = head.mSortKey;
		cs.mFirstMultipleContacts = false;
		cs.mHideMultipleContacts = true;

		Contacts last = head;
		// Walks the whole chain on every add, so numbers stay in the order they were added.
		while (last.mNextContacts != null) {
			last = last.mNextContacts;
		}
		last.mNextContacts = cs;
	}

	/**
	 * Folds the followers of head if they are shown, or shows them if they are folded.
	 */
	public static void hideOrUnfoldMultipleContactsView(Contacts head) {
		Contacts next = head.mNextContacts;
		while (next != null) {
			// Followers all start hidden and only this method changes the flag, so they flip
			// together between shown and hidden.
			next.mHideMultipleContacts = !next.mHideMultipleContacts;
			next = next.mNextContacts;
		}
	}

	public String getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	public String getRawID() {
		return mRawID;
	}

	public Bitmap getPhoto() {
		return mPhoto;
	}

	public PinyinSearchUnit getNamePinyinSearchUnit() {
		return mNamePinyinSearchUnit;
	}

	public String getSortKey() {
		return mSortKey;
	}

	public void setSortKey(String sortKey) {
		mSortKey = sortKey;
	}

	public SearchByType getSearchByType() {
		return mSearchByType;
	}

	public void setSearchByType(SearchByType searchByType) {
		mSearchByType = searchByType;
	}

	public StringBuffer getMatchKeywords() {
		return mMatchKeywords;
	}

	public void setMatchKeywords(String matchKeywords) {
		// Empties the buffer first. A null argument leaves it empty.
		mMatchKeywords.delete(0, mMatchKeywords.length());
		if (matchKeywords != null) {
			mMatchKeywords.append(matchKeywords);
		}
	}

	public void clearMatchKeywords() {
		mMatchKeywords.delete(0, mMatchKeywords.length());
	}

	public void setMatchStartIndex(int matchStartIndex) {
		mMatchStartIndex = matchStartIndex;
	}

	public void setMatchLength(int matchLength) {
		mMatchLength = matchLength;
	}

	public void setSelected(boolean selected) {
		mSelected = selected;
	}

	public Contacts getNextContacts() {
		return mNextContacts;
	}

	public boolean isFirstMultipleContacts() {
		return mFirstMultipleContacts;
	}

	public boolean isHideMultipleContacts() {
		return mHideMultipleContacts;
	}
}
