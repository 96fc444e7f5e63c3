/*
 * Serializable contact entry: a phone number and name, a photo bitmap for local display, a friend
 * flag string and a contactMember int, all with plain accessors.
 */
package com.galsavia.betbuser.model.data;

import android.graphics.Bitmap;

import java.io.Serializable;

public class PhoneMemberModel implements Serializable {
	private String contactNo;
	private String contactName;
	// Shown locally only; transient so that Gson (DaMember.getMemberContactList) does not walk Bitmap.
	private transient android.graphics.Bitmap photo;
	/**
	 * The flag is text, so a check must compare it as a string, not as a boolean.
	 */
	private String isFriendFlg;
	private int contactMember;

	public String getContactNo() {
		return contactNo;
	}
	public void setContactNo(String contactNo) {
		this.contactNo = contactNo;
	}
	public String getContactName() {
		return contactName;
	}
	public void setContactName(String contactName) {
		this.contactName = contactName;
	}
	/**
	 * Java serialization does not restore transient fields, so after a round trip this returns
	 * null and callers must handle a missing photo.
	 */
	public android.graphics.Bitmap getPhoto() {
		return photo;
	}
	public void setPhoto(android.graphics.Bitmap photo) {
		this.photo = photo;
	}
	public String getIsFriendFlg() {
		return isFriendFlg;
	}
	public void setIsFriendFlg(String isFriendFlg) {
		this.isFriendFlg = isFriendFlg;
	}
	public int getContactMember() {
		return contactMember;
	}
	public void setContactMember(int contactMember) {
		this.contactMember = contactMember;
	}

}
