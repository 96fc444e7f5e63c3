package com.galsavia.betbuser.contact.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.galsavia.betbuser.contact.model.Contacts;
import com.galsavia.betbuser.db.ContactsDataBase;
import com.galsavia.betbuser.db.DBUtil;
import com.galsavia.betbuser.view.MyApplication;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Copies the phone's contacts (ContactsContract) into the localContacts table of Contacts.db on a
 * background thread and then reports on the main thread through OnContactsLoad. Screens re-read
 * the table (DBUtil.getContacts / getLocalContacts) once onContactsLoadSuccess arrives.
 */
public class ContactsHelper {

	private static final String TAG = "ContactsHelper";

	public interface OnContactsLoad {
		void onContactsLoadStart();

		void onContactsLoadSuccess();

		void onContactsLoadFailed();
	}

	private static ContactsHelper mInstance = null;

	private final Context mContext;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private OnContactsLoad mOnContactsLoad;
	private volatile List<Contacts> mBaseContacts = new ArrayList<Contacts>();
	private boolean mLoading = false;

	private ContactsHelper(Context context) {
		mContext = context;
	}

	public static synchronized ContactsHelper getInstance() {
		if (null == mInstance) {
			mInstance = new ContactsHelper(MyApplication.getContext());
		}
		return mInstance;
	}

	public void setOnContactsLoad(OnContactsLoad onContactsLoad) {
		mOnContactsLoad = onContactsLoad;
	}

	/**
	 * Contacts as read back from the database after the last successful load (empty before).
	 */
	public List<Contacts> getBaseContacts() {
		return mBaseContacts;
	}

	/**
	 * Starts a load unless one is already running; the current listener gets its result.
	 */
	public synchronized void startLoadContacts() {
		if (mLoading) {
			return;
		}
		mLoading = true;
		postResult(RESULT_START);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean success = true;
				try {
					loadContacts();
				} catch (Exception e) {
					// SecurityException without READ_CONTACTS, or a provider/database failure
					Log.w(TAG, "load contacts failed", e);
					success = false;
				}
				synchronized (ContactsHelper.this) {
					mLoading = false;
				}
				postResult(success ? RESULT_SUCCESS : RESULT_FAILED);
			}
		}, TAG);
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	/**
	 * Forgets the listener; a running load still completes its database writes.
	 */
	public void stopLoadContacts() {
		mOnContactsLoad = null;
	}

	private static final int RESULT_START = 0;
	private static final int RESULT_SUCCESS = 1;
	private static final int RESULT_FAILED = 2;

	private void postResult(final int result) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				OnContactsLoad listener = mOnContactsLoad;
				if (listener == null) {
					return;
				}
				switch (result) {
				case RESULT_START:
					listener.onContactsLoadStart();
					break;
				case RESULT_SUCCESS:
					listener.onContactsLoadSuccess();
					break;
				default:
					listener.onContactsLoadFailed();
					break;
				}
			}
		});
	}

	/**
	 * One row of the phone's Phone data table.
	 */
	private static class PhoneRow {
		String contactID;
		String name;
		String phoneNumber;
		String rawID;
		long photoID;
	}

	private void loadContacts() {
		List<PhoneRow> rows = readPhoneContacts();
		ContentResolver resolver = mContext.getContentResolver();
		HashMap<String, Bitmap> photos = new HashMap<String, Bitmap>();
		for (PhoneRow row : rows) {
			if (row.photoID > 0 && !photos.containsKey(row.contactID)) {
				photos.put(row.contactID, loadPhoto(resolver, row.contactID));
			}
		}
		// one transaction, so a screen reading the table meanwhile sees all of the old rows or all of the new
		SQLiteDatabase db = ContactsDataBase.getInstance(mContext).getWritableDatabase();
		db.beginTransaction();
		try {
			DBUtil.deleteContacts(mContext);
			for (PhoneRow row : rows) {
				DBUtil.insertLocalCotacts(mContext, row.contactID, row.rawID, row.name,
						row.phoneNumber, photos.get(row.contactID));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		mBaseContacts = DBUtil.getContacts(mContext);
	}

	/**
	 * Reads every phone number of every contact. Rows without a number are skipped; a contact
	 * without a name is named by its number (the database's sort needs a non-empty name).
	 */
	private List<PhoneRow> readPhoneContacts() {
		List<PhoneRow> rows = new ArrayList<PhoneRow>();
		Set<String> seen = new HashSet<String>();
		String[] projection = new String[] {
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.PHOTO_ID };
		Cursor cursor = mContext.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
		if (cursor == null) {
			return rows;
		}
		try {
			while (cursor.moveToNext()) {
				PhoneRow row = new PhoneRow();
				row.contactID = cursor.getString(0);
				row.name = cursor.getString(1);
				String number = cursor.getString(2);
				row.rawID = cursor.getString(3);
				row.photoID = cursor.isNull(4) ? 0 : cursor.getLong(4);
				if (row.contactID == null || TextUtils.isEmpty(number)) {
					continue;
				}
				// the table stores numbers without spaces and hyphens
				row.phoneNumber = number.replaceAll(" ", "").replaceAll("-", "");
				if (row.phoneNumber.length() == 0) {
					continue;
				}
				if (row.name == null || row.name.trim().length() == 0) {
					row.name = row.phoneNumber;
				}
				// the same number saved twice for one contact is kept once
				if (seen.add(row.contactID + "\u0001" + row.phoneNumber)) {
					rows.add(row);
				}
			}
		} finally {
			cursor.close();
		}
		return rows;
	}

	private Bitmap loadPhoto(ContentResolver resolver, String contactID) {
		Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
				Long.parseLong(contactID));
		try (InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(resolver, uri)) {
			return in == null ? null : BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			return null;
		}
	}
}
