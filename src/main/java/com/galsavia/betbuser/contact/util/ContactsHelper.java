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
import com.galsavia.betbuser.db.LocalContactsTable;
import com.galsavia.betbuser.view.MyApplication;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Copies the phone's contacts (ContactsContract) into the localContacts table of Contacts.db on a
 * background thread and then reports on the main thread through OnContactsLoad. Screens re-read
 * the table (DBUtil.getContacts / getLocalContacts) once onContactsLoadSuccess arrives.
 * The table is only rewritten when the phone's numbers differ from what it already holds.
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
	// weak, so a screen that never calls stopLoadContacts is not kept alive by this singleton
	private WeakReference<OnContactsLoad> mOnContactsLoad = new WeakReference<OnContactsLoad>(null);
	private volatile List<Contacts> mBaseContacts = new ArrayList<Contacts>();
	// each load gets a number; stopLoadContacts bumps it so a running load stops reporting
	private int mLoadGeneration = 0;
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
		mOnContactsLoad = new WeakReference<OnContactsLoad>(onContactsLoad);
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
		final int generation = ++mLoadGeneration;
		postResult(generation, RESULT_START);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean success;
				try {
					success = loadContacts(generation);
				} catch (Exception e) {
					// SecurityException without READ_CONTACTS, or a provider/database failure
					Log.w(TAG, "load contacts failed", e);
					success = false;
				}
				synchronized (ContactsHelper.this) {
					if (generation == mLoadGeneration) {
						mLoading = false;
					}
				}
				postResult(generation, success ? RESULT_SUCCESS : RESULT_FAILED);
			}
		}, TAG);
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	/**
	 * Stops reporting of the running load and forgets the listener. Database writes already
	 * started are completed.
	 */
	public synchronized void stopLoadContacts() {
		mLoadGeneration++;
		mLoading = false;
		mOnContactsLoad = new WeakReference<OnContactsLoad>(null);
	}

	private synchronized boolean isCancelled(int generation) {
		return generation != mLoadGeneration;
	}

	private static final int RESULT_START = 0;
	private static final int RESULT_SUCCESS = 1;
	private static final int RESULT_FAILED = 2;

	private void postResult(final int generation, final int result) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (isCancelled(generation)) {
					return;
				}
				OnContactsLoad listener = mOnContactsLoad.get();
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

		String key() {
			return contactID + "\u0001" + name + "\u0001" + phoneNumber + "\u0001" + rawID;
		}
	}

	/**
	 * @return false if the load was cancelled before it finished
	 */
	private boolean loadContacts(int generation) {
		List<PhoneRow> rows = readPhoneContacts();
		if (isCancelled(generation)) {
			return false;
		}

		if (!sameAsLocal(rows)) {
			ContentResolver resolver = mContext.getContentResolver();
			HashMap<String, Bitmap> photos = new HashMap<String, Bitmap>();
			for (PhoneRow row : rows) {
				if (row.photoID > 0 && !photos.containsKey(row.contactID)) {
					photos.put(row.contactID, loadPhoto(resolver, row.contactID));
				}
			}
			if (isCancelled(generation)) {
				return false;
			}
			// DBUtil works on the same helper, so its writes join this transaction and readers
			// never see a half-filled table.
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
		}

		mBaseContacts = DBUtil.getContacts(mContext);
		return !isCancelled(generation);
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

	/**
	 * True if the table holds exactly these rows (photos are not compared).
	 */
	private boolean sameAsLocal(List<PhoneRow> rows) {
		SQLiteDatabase db = ContactsDataBase.getInstance(mContext).getReadableDatabase();
		Cursor cursor = db.query(LocalContactsTable.TABLE_NAME, new String[] {
				LocalContactsTable.contactID, LocalContactsTable.name,
				LocalContactsTable.phoneNumber, LocalContactsTable.rawID }, null, null, null,
				null, null);
		List<String> local = new ArrayList<String>();
		try {
			while (cursor.moveToNext()) {
				PhoneRow row = new PhoneRow();
				row.contactID = cursor.getString(0);
				row.name = cursor.getString(1);
				row.phoneNumber = cursor.getString(2);
				row.rawID = cursor.getString(3);
				local.add(row.key());
			}
		} finally {
			cursor.close();
		}
		if (local.size() != rows.size()) {
			return false;
		}
		Set<String> localKeys = new HashSet<String>(local);
		for (PhoneRow row : rows) {
			if (!localKeys.contains(row.key())) {
				return false;
			}
		}
		return true;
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
