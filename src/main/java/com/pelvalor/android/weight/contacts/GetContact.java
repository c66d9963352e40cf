package com.pelvalor.android.weight.contacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;

/**
 * Reads the device's address book.
 */
public class GetContact {

	/**
	 * One entry per phone number; null when the address book cannot be read (no permission).
	 */
	public ArrayList<ContactEntity> Getcontacts(Context context) {
		Cursor cursor;
		try {
			cursor = context.getContentResolver().query(Phone.CONTENT_URI,
					new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, Phone.DISPLAY_NAME);
		} catch (SecurityException e) {
			return null;
		}
		if (cursor == null) {
			return null;
		}
		ArrayList<ContactEntity> contacts = new ArrayList<ContactEntity>();
		while (cursor.moveToNext()) {
			ContactEntity contact = new ContactEntity();
			contact.name = cursor.getString(0);
			contact.mobilePhone = cursor.getString(1);
			contacts.add(contact);
		}
		cursor.close();
		return contacts;
	}
}
