/*
 * Groups contacts into letter buckets for an alphabetic index. getInstance lazily creates one
 * shared helper, and praseContacts builds a new map keyed by getIndexChar of each sort key before
 * swapping it in, so the index always reflects the last list given.
 */
package com.galsavia.betbuser.contact.util;

import com.galsavia.betbuser.contact.model.Contacts;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Letter index over a contact list: '#' or 'A'-'Z' (first char of the sort key, upper case;
 * anything else goes under '#') to the contacts filed under it, in list order.
 */
public class ContactsIndexHelper {

	private static ContactsIndexHelper mInstance = null;

	/**
	 * Keys keep the order in which their first contact appears in the list, because LinkedHashMap
	 * keeps insertion order.
	 */
	private Map<Character, List<Contacts>> mIndex = new LinkedHashMap<Character, List<Contacts>>();

	private ContactsIndexHelper() {
	}

	public static synchronized ContactsIndexHelper getInstance() {
		if (null == mInstance) {
			mInstance = new ContactsIndexHelper();
		}
		return mInstance;
	}

	/**
	 * Rebuilds the index from contacts; a null list clears it.
	 */
	public void praseContacts(List<Contacts> contacts) {
		Map<Character, List<Contacts>> index = new LinkedHashMap<Character, List<Contacts>>();
		if (contacts != null) {
			for (Contacts cs : contacts) {
				Character letter = getIndexChar(cs.getSortKey());
				List<Contacts> list = index.get(letter);
				if (list == null) {
					list = new ArrayList<Contacts>();
					index.put(letter, list);
				}
				list.add(cs);
			}
		}
		// Assigned only after the new map is complete, so the previous index stays whole until
		// this swap.
		mIndex = index;
	}

	private static Character getIndexChar(String sortKey) {
		if (sortKey == null || sortKey.length() == 0) {
			return '#';
		}
		char c = Character.toUpperCase(sortKey.charAt(0));
		// E.g. "bob" gives 'B', while "9lives" or an empty key gives '#'.
		return (c >= 'A' && c <= 'Z') ? c : '#';
	}
}
