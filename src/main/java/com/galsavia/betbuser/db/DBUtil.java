/*
 * Keeps a local copy of device contacts in the localContacts table and turns it into lists for the
 * app. Rows are inserted, updated, checked and cleared, and read back either as plain name and
 * number models or as a sorted, merged Contacts list. Every method fetches the shared
 * ContactsDataBase helper and reassigns the static mDb before touching the table, so no call order
 * is needed between them. setContactPhoto also flags matched numbers as members.
 */
package com.galsavia.betbuser.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pinyinsearch.util.PinyinUtil;
import com.galsavia.betbuser.contact.model.Contacts;
import com.galsavia.betbuser.model.data.PhoneMemberModel;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DBUtil {

    /**
     * Shared by every method. Each call overwrites both fields with the singleton helper and its
     * database, so they carry no state between calls.
     */
    static ContactsDataBase mDbHelper = null;
    static SQLiteDatabase mDb = null;

    public static void insertLocalCotacts(Context context,String id,String rawID,String displayName,String phoneNumber,Bitmap photo) {
        mDbHelper = ContactsDataBase.getInstance(context);
        mDb = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(LocalContactsTable.contactID, id);
        values.put(LocalContactsTable.name, displayName);
        // Spaces and hyphens are stripped, so "12-34 56" is stored as "123456". This keeps numbers
        // comparable in the exact-equality lookups of setContactPhoto.
        values.put(LocalContactsTable.phoneNumber, phoneNumber.replaceAll(" ","").replaceAll("-",""));
        values.put(LocalContactsTable.rawID, rawID);
        // New rows start as non-members; setContactPhoto later sets this column to 1.
        values.put(LocalContactsTable.member, 0);
        if(photo!=null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 100 has no effect. A null photo simply
            // leaves the column NULL.
            photo.compress(Bitmap.CompressFormat.PNG, 100, baos);
            values.put(LocalContactsTable.photo, baos.toByteArray());
        }
        mDb.insert(LocalContactsTable.TABLE_NAME, null, values);
    }

    /**
     * Rewrites contact ID, name, number and raw ID on every row that has bean's contact ID. Photo
     * and member keep their old values, and the number is stored as given, without the stripping
     * done on insert.
     */
    public static void updateLocalCotacts(Context context, Contacts bean) {
        mDbHelper = ContactsDataBase.getInstance(context);
        mDb = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(LocalContactsTable.contactID, bean.getId());
        values.put(LocalContactsTable.name, bean.getName());
        values.put(LocalContactsTable.phoneNumber, bean.getPhoneNumber());
        values.put(LocalContactsTable.rawID, bean.getRawID());
        mDb.update(LocalContactsTable.TABLE_NAME, values, LocalContactsTable.contactID + "=? ", new String[]{bean.getId()});
    }

    public static boolean checkLocalCotacts(Context context,String contactID) {
        boolean exist = false;
        mDbHelper = ContactsDataBase.getInstance(context);
        mDb = mDbHelper.getReadableDatabase();
        Cursor query = mDb.query(LocalContactsTable.TABLE_NAME, new String[]{LocalContactsTable.contactID}, LocalContactsTable.contactID + "=? ", new String[]{contactID}, null, null, null);
        // One matching row is enough to return true; the query selects only the ID column.
        if (query.moveToNext()){
            exist = true;
        }
        query.close();
        return exist;
    }

    /**
     * Returns one model per table row, carrying only name and number. The other selected columns
     * are not read, and rows that share a contact ID come back as separate entries.
     */
    public static List<PhoneMemberModel> getLocalContacts (Context context){
        List<PhoneMemberModel> phoneMemberModelList = new ArrayList<>();
        mDbHelper = ContactsDataBase.getInstance(context);
        mDb = mDbHelper.getReadableDatabase();
        Cursor idCursor = mDb.query(LocalContactsTable.TABLE_NAME, new String[]{LocalContactsTable.contactID, LocalContactsTable.name, LocalContactsTable.phoneNumber, LocalContactsTable.rawID, LocalContactsTable.photo}, null, null, null, null, null);
        while (idCursor.moveToNext()) {
            String name = idCursor.getString(idCursor.getColumnIndex(LocalContactsTable.name));
            String phoneNumber = idCursor.getString(idCursor.getColumnIndex(LocalContactsTable.phoneNumber));
            PhoneMemberModel phoneMemberModel = new PhoneMemberModel();
            phoneMemberModel.setContactName(name);
            phoneMemberModel.setContactNo(phoneNumber);
            phoneMemberModelList.add(phoneMemberModel);
        }
        idCursor.close();
        return phoneMemberModelList ;
    }

    /**
     * For each model, finds rows with exactly the same number, decodes their stored photo onto the
     * model, then sets member to 1 on those rows. When several rows match, the last one read wins,
     * and a row without a photo sets null. A null list does nothing, and an empty list runs no
     * queries.
     */
    public static void setContactPhoto(Context context, List<PhoneMemberModel> phoneMemberModelList) {
        if(phoneMemberModelList!=null) {
            mDbHelper = ContactsDataBase.getInstance(context);
            mDb = mDbHelper.getReadableDatabase();
            for (PhoneMemberModel phoneMemberModel : phoneMemberModelList) {
                String sql = LocalContactsTable.phoneNumber + "=? ";
                String[] selectionArgs = new String[]{phoneMemberModel.getContactNo()};
                Cursor idCursor = mDb.query(LocalContactsTable.TABLE_NAME, new String[]{LocalContactsTable.photo}, sql, selectionArgs, null, null, null);
                while (idCursor.moveToNext()) {
                    byte[] in = idCursor.getBlob(idCursor.getColumnIndex(LocalContactsTable.photo));
                    phoneMemberModel.setPhoto(in == null ? null : BitmapFactory.decodeByteArray(in, 0, in.length));
                }
                idCursor.close();

                ContentValues values = new ContentValues();
                values.put(LocalContactsTable.member, 1);
                // The update runs even when no row matched; in that case it changes nothing.
                mDb.update(LocalContactsTable.TABLE_NAME, values, LocalContactsTable.phoneNumber + "=? ", new String[]{phoneMemberModel.getContactNo()});
            }
        }
    }

    /**
     * Builds the sorted contact list. Rows are grouped by contact ID and split by whether the name
     * starts with a kanji. Each group is sorted with mAscComparator, then the non-kanji contacts
     * are merged into the kanji list by first letter.
     */
    public static List<Contacts> getContacts(Context context){
        HashMap<String,Contacts> kanjiStartContactsHashMap =new HashMap<>();
        HashMap<String,Contacts> nonKanjiStartContactsHashMap =new HashMap<>();
        List<Contacts> kanjiStartContacts =new ArrayList<>();
        List<Contacts> nonKanjiStartContacts =new ArrayList<>();

        mDbHelper = ContactsDataBase.getInstance(context);
        mDb = mDbHelper.getReadableDatabase();
        List<Contacts> allContacts = new ArrayList<>();
        Cursor idCursor = mDb.query(LocalContactsTable.TABLE_NAME, new String[]{LocalContactsTable.contactID, LocalContactsTable.name, LocalContactsTable.phoneNumber, LocalContactsTable.rawID, LocalContactsTable.photo}, null, null, null, null, null);
        while (idCursor.moveToNext()) {
            String contactID = idCursor.getString(idCursor.getColumnIndex(LocalContactsTable.contactID));
            String name = idCursor.getString(idCursor.getColumnIndex(LocalContactsTable.name));
            String phoneNumber = idCursor.getString(idCursor.getColumnIndex(LocalContactsTable.phoneNumber));
            String rawID = idCursor.getString(idCursor.getColumnIndex(LocalContactsTable.rawID));
            byte[] in = idCursor.getBlob(idCursor.getColumnIndex(LocalContactsTable.photo));
            Bitmap bitmap = in==null?null:BitmapFactory.decodeByteArray(in, 0, in.length);
            boolean kanjiStartContactsExist =kanjiStartContactsHashMap.containsKey(contactID);
            boolean nonKanjiStartContactsExist =nonKanjiStartContactsHashMap.containsKey(contactID);
            // A repeated contact ID adds this row's number, raw ID and photo to the Contacts built
            // from the first row, and the first row's name is kept.
            if(true==kanjiStartContactsExist){
                Contacts cs =kanjiStartContactsHashMap.get(contactID);
                Contacts.addMultipleContact(cs, phoneNumber, rawID,bitmap);
                continue;
            }
            if(true==nonKanjiStartContactsExist){
                Contacts cs =nonKanjiStartContactsHashMap.get(contactID);
                Contacts.addMultipleContact(cs, phoneNumber, rawID,bitmap);
                continue;
            }
            Contacts cs = new Contacts(contactID, name, phoneNumber, rawID,bitmap);
            // parse fills the pinyin search unit that getSortKey and getFirstLetter read, so it
            // must run before the sort key is set. The key is upper-cased and then passed through
            // praseSortKey.
            PinyinUtil.parse(cs.getNamePinyinSearchUnit());
            cs.setSortKey(praseSortKey(PinyinUtil.getSortKey(cs.getNamePinyinSearchUnit()).toUpperCase()));
            boolean isKanji=PinyinUtil.isKanji(cs.getName().charAt(0));
            if(true==isKanji){
                kanjiStartContactsHashMap.put(contactID, cs);
                continue;
            }
            nonKanjiStartContactsHashMap.put(contactID, cs);
        }
        idCursor.close();
        // HashMap order is arbitrary, so both lists are sorted here before merging.
        kanjiStartContacts.addAll(kanjiStartContactsHashMap.values());
        Collections.sort(kanjiStartContacts, Contacts.mAscComparator);

        nonKanjiStartContacts.addAll(nonKanjiStartContactsHashMap.values());
        Collections.sort(nonKanjiStartContacts, Contacts.mAscComparator);
        allContacts.addAll(kanjiStartContacts);
        //按首字母把非汉字开头的联系人插入列表
        int lastIndex=0;
        boolean shouldBeAdd=false;
        // Both lists are sorted, so the scan for each non-kanji contact resumes at lastIndex
        // instead of 0. It stops at the first entry whose first letter is strictly greater and
        // inserts before it, so on a tie the non-kanji name goes after the kanji names. Example
        // with first letters [B, C, Z]: "A" is inserted at 0 and lastIndex becomes 1. "C" then
        // checks B and C, stops at Z and is inserted at 3, and lastIndex ends at 4, which is Z's
        // new index.
        for(int i=0;i<nonKanjiStartContacts.size();i++){
            int j;
            String nonKanfirstLetter = PinyinUtil.getFirstLetter(nonKanjiStartContacts.get(i).getNamePinyinSearchUnit());
            for(j=0+lastIndex;j<allContacts.size();j++){
                String firstLetter = PinyinUtil.getFirstLetter(allContacts.get(j).getNamePinyinSearchUnit());
                lastIndex++;
                if(firstLetter.charAt(0)>nonKanfirstLetter.charAt(0)){
                    shouldBeAdd=true;
                    break;
                }
                shouldBeAdd=false;
            }
            // When no greater letter is found, the contact is appended at the end. The extra
            // increment leaves lastIndex equal to the list's new size, so every later non-kanji
            // contact is appended too.
            if(j>=allContacts.size()){
                lastIndex++;
                shouldBeAdd=true;
            }
            if(true==shouldBeAdd){
                allContacts.add(j, nonKanjiStartContacts.get(i));
                shouldBeAdd=false;
            }

        }
        return allContacts;
    }

    /**
     * Returns null for a null or empty key and prefixes '#' when the first character is not an
     * ASCII letter. For example "3AB" becomes "#3AB", while "ZHANG" is unchanged.
     */
    public static String praseSortKey(String sortKey) {
        String key = sortKey;
        if (key == null || key.length() <= 0) {
            key = null;
        } else {
            if((key.charAt(0)<'a'|| key.charAt(0)>'z')&&(key.charAt(0)<'A'|| key.charAt(0)>'Z')) {
                key = '#' + key;
            }
        }
        return key;
    }

    /**
     * Deletes every row of localContacts; the table itself stays.
     */
    public static void deleteContacts(Context context) {
        mDbHelper = ContactsDataBase.getInstance(context);
        mDb = mDbHelper.getWritableDatabase();
        mDb.delete(LocalContactsTable.TABLE_NAME, null, null);
    }
}
