/*
 * Comparator for sorting contacts by their sort letters: plain string order, except that "#" comes
 * after every letter. Both sort letters must be non-null, because equals is called on them.
 */
package com.galsavia.betbuser.util;

import com.galsavia.betbuser.model.data.ContactsModel;

import java.util.Comparator;

/**
 * Orders friends by their sort letter A to Z, with "#" (names not starting with a letter) last.
 */
public class PinyinComparator implements Comparator<ContactsModel> {

    @Override
    public int compare(ContactsModel o1, ContactsModel o2) {
        String l1 = o1.getSortLetters();
        String l2 = o2.getSortLetters();
        if (l1.equals(l2)) {
            return 0;
        }
        if (l1.equals("#")) {
            return 1;
        }
        if (l2.equals("#")) {
            return -1;
        }
        return l1.compareTo(l2);
    }
}
