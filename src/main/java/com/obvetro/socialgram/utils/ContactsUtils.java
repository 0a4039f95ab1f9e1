/*
 * Reads every phone number from the device contacts and returns salted hashes of them, three per
 * number: the bare digits, the digits with "+86" in front, and the digits with "0086" in front.
 */
package com.obvetro.socialgram.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.obvetro.socialgram.ui.MyApplication;

import java.util.ArrayList;

public class ContactsUtils {

	public static ArrayList<String> getContactPhones() {

		// Holding this shared key makes concurrent callers run one at a time.
		synchronized (StringUtil.SYN_CONTACT_NUMBERS_KEY) {
			ArrayList<String> phoneList = new ArrayList<String>();

			ContentResolver cr = MyApplication.getAppContext().getContentResolver();
			
			String[] projection = { Phone.NUMBER};
			Cursor cursor = cr.query(Phone.CONTENT_URI, projection, null, null, null);
			// A null cursor yields an empty list; duplicates stay when contacts share a number.
			if (cursor != null) {
				while(cursor.moveToNext()) {
					String number = cursor.getString(0);
					
					String digits = StringUtil.extractPhoneDigits(number);
					number = CryptoUtil.hash(digits + "SALT_PLACEHOLDER");
					phoneList.add(number);
					number = CryptoUtil.hash("+86" + digits + "SALT_PLACEHOLDER");
					phoneList.add(number);
					number = CryptoUtil.hash("0086" + digits + "SALT_PLACEHOLDER");
					phoneList.add(number);
				}
				cursor.close();
			}

			return phoneList;
		}
	}
}
