package com.pelvalor.android.weight.contacts;

/**
 * A phone number of the device's address book, with the contact's name.
 */
public class ContactEntity {
	public String name;
	public String mobilePhone;
}
