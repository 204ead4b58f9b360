/*
 * Static helpers around the Android contacts provider and phone-number strings: they look up a
 * contact's display name, id or photo, open the system edit and insert contact screens, and
 * normalise dialling strings. The number helpers rest on two regular expressions. isMobile and
 * isTelephone test a string against mobilePattern and telephonePattern, and removePhonePrefix and
 * addPhoneCallPrefix use those tests to decide which leading digits to strip or add. The
 * filterCall helpers reshape call-log strings for display. None of the methods here read or write
 * the public static fields.
 */
package com.vellebex.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import java.io.InputStream;
import java.util.regex.Pattern;

public class ContactsUtils {

    public final static int badNetworkTime = 1500;

    public static Context mContext;

    public static String phoneNumber;

    public static boolean tempCallBack;

    /**
     * Opens the system contact editor for one contact. contactId must parse as a long or
     * Long.parseLong throws NumberFormatException, and FLAG_ACTIVITY_NEW_TASK lets a non-Activity
     * context start it.
     */
    public static void sendEditContactIntent(Context context, String contactId) {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * Opens the system insert-contact screen with the number prefilled in the phone field; the
     * new-task flag again allows any context to start it.
     */
    public static void sendAddtContactIntent(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("vnd.android.cursor.dir/person");
        intent.setType("vnd.android.cursor.dir/contact");
        intent.setType("vnd.android.cursor.dir/raw_contact");
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
        context.startActivity(intent);
    }

    /**
     * Keeps only digits, then removes a leading 86, then a leading 008, then one leading 0 unless
     * the result matches isTelephone. For example, "+86 138-0000-0000" becomes "8613800000000" and
     * then "13800000000". Because the steps run in this order, "86008123" loses both prefixes and
     * becomes "123". Null input throws.
     */
    public static String removePhonePrefix(String input) {
        input = input.replaceAll("\\D+", "");
        if (input.startsWith("86"))
            input = input.substring(2);
        if (input.startsWith("008"))
            input = input.substring(3);
        if (!isTelephone(input) && (input.startsWith("0")))
            input = input.substring(1);
        return input;
    }

    /**
     * Prepends 0 to a number that does not already start with it and is either mobile or longer
     * than five characters, then optionally adds the 008 route prefix. For example, "13800000000"
     * with addRoute gives "00813800000000", while "12345" only gains the route prefix.
     */
    public static String addPhoneCallPrefix(String input, boolean addRoute) {
        // Numbers that already start with 0 are left as they are.
        if (input.startsWith("0")) {
        } else if (isMobile(input) || input.length() > 5) {
            input = "0" + input;
        }
        if (addRoute)
            input = "008" + input;
        return input;
    }

    /**
     * Returns the display name of the first phone row whose data1 equals the number exactly. It
     * returns the number itself when there is no match or the read throws. Matching is on the
     * stored string, so a different formatting finds nothing.
     */
    public static String getNameByPhone(Context mContext, String number) {
        Cursor c = mContext.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                "data1 = ?", new String[]{number}, null);
        try {
            if (c.moveToFirst()) {
                int nameIdColumn = c
                        .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                number = c.getString(nameIdColumn);
            }
        } catch (Exception e) {
        }
        return number;
    }

    /**
     * Despite the parameter name, this matches on contact_id. It returns an empty string when that
     * contact has no phone row or the read throws.
     */
    public static String getNameByID(Context mContext, String number) {
        String name = "";
        Cursor c = mContext.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                "contact_id = ?", new String[]{number}, null);
        try {
            if (c.moveToFirst()) {
                int nameIdColumn = c
                        .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                name = c.getString(nameIdColumn);
            }
        } catch (Exception e) {
        }
        return name;
    }

    /**
     * Finds the first phone row with data2 = 2 (the value getPhoneType calls cellPhoneType) whose
     * number equals the formatted input, then decodes that contact's photo. Returns null when
     * there is no cursor, no match, no photo, or decoding throws.
     */
    public static Bitmap getAvatarByPhoneNumber(Context mContext,
                                                String phoneNumber) {
        ContentResolver resolver = mContext.getContentResolver();
        Bitmap avatar = null;
        String[] phoneProjection = new String[]{
                ContactsContract.Data.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER};
        // Matching uses exact equality after formatNumber, so only rows stored in that same
        // formatted form are found.
        phoneNumber = PhoneNumberUtils.formatNumber(phoneNumber);

        Cursor mCursor = null;
        mCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                phoneProjection, "data2=2 and data1 = ?",
                new String[]{phoneNumber}, null);
        if (mCursor != null) {
            if (mCursor.moveToFirst()) {
                String contactId = mCursor.getString(mCursor.getColumnIndex(
                        "contact_id"));

                // The photo is read through the ContactsContract contact URI, using the contact id
                // from the same table.
                InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(resolver,
                        ContentUris.withAppendedId(
                                ContactsContract.Contacts.CONTENT_URI, Long
                                        .parseLong(contactId)));
                if (input != null) {
                    try {
                        avatar = BitmapFactory.decodeStream(input);
                        input.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // The cursor is closed whether or not a row matched.
            mCursor.close();
        }
        return avatar;
    }

    /**
     * Maps 1, 2 and 3 each to its own fixed label and any other number to a fallback label.
     * Non-numeric input throws NumberFormatException from Integer.parseInt.
     */
    public static String getPhoneType(String phoneType) {
        final int homePhoneType = 1;
        final int cellPhoneType = 2;
        final int businessPhoneType = 3;

        if (Integer.parseInt(phoneType) == homePhoneType) {

            return "\u5bb6\u5ead\u53f7\u7801";

        } else if (Integer.parseInt(phoneType) == cellPhoneType) {

            return "\u79fb\u52a8\u53f7\u7801";

        } else if (Integer.parseInt(phoneType) == businessPhoneType) {

            return "\u5de5\u4f5c\u53f7\u7801";
        } else {

            return "\u5176\u5b83\u7c7b\u578b";
        }
    }

    /**
     * Queries the PhoneLookup filter URI for the number, additionally requiring an exact NUMBER
     * match. Returns the first row's _ID as a string, or null when nothing matches or any
     * exception occurs, which is printed rather than rethrown.
     */
    public static String findID(Context context, String phoneNumber) {
        String res = null;
        try {
            Uri uri = Uri.withAppendedPath(
                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNumber));

            String[] projection = new String[]{ContactsContract.PhoneLookup._ID};
            String selection = ContactsContract.PhoneLookup.NUMBER + " = ?";

            Cursor nameCursor = context.getContentResolver().query(
                    uri, projection, selection, new String[]{phoneNumber}, null);
            if (nameCursor != null && nameCursor.getCount() > 0) {
                nameCursor.moveToFirst();

                int i = nameCursor.getColumnCount();
                if (i >= 0)
                    res = String.valueOf(nameCursor.getInt(0));
            }
            if (nameCursor != null)
                nameCursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Drops one leading 0, so "0123" becomes "123". An empty string throws
     * StringIndexOutOfBoundsException from substring.
     */
    public static String filterCallNum(String str) {

        String t = str.substring(0, 1);
        String result = "";
        if (t.equals("0")) {
            result = str.substring(1, str.length());
        } else {
            result = str;
        }

        return result;

    }

    /**
     * Keeps the text between the first five and last five characters: a 15-character input yields
     * its middle five, a 10-character input yields an empty string, and shorter inputs throw.
     */
    public static String filterCallDate(String str) {
        String result = str.substring(5, str.length() - 5);

        return result;
    }

    /**
     * Splits a seconds count into hours, minutes and seconds, each followed by its fixed suffix,
     * and omits leading zero units. For example, 3725 gives hour 1, minute 2, second 5, all three
     * shown; 65 shows minute and second; 5 shows only seconds.
     */
    public static String filterCallSec(String str) {
        int time = Integer.parseInt(str);

        String result = "";

        int hour = time / 3600;
        int minute = (time - hour * 3600) / 60;
        int second = (time - hour * 3600 - minute * 60);
        if (hour > 0) {
            result = hour + "\u65f6" + minute + "\u5206" + second + "\u79d2";
        } else if (minute > 0) {
            result = minute + "\u5206" + second + "\u79d2";
        } else {
            result = second + "\u79d2";
        }
        return result;
    }



    /**
     * Accepts an optional +86 or (+86) and an optional separator. It then takes either a listed
     * three-digit area code, plain or in parentheses, followed by 8 digits, or a 0[3-9]xx code
     * followed by 7 or 8 digits. An optional separator and 1 to 4 extension digits may follow; for
     * example, 01012345678 matches as 010 plus 8 digits.
     */
    public static final String telephonePattern = "^((\\+86)|(\\(\\+86\\)))?"
            + "\\D?"
            + "((((010|020|021|022|023|024|025|026|027|028|029|852)|(\\(010\\)|020|\\(021\\)|\\(022\\)|\\(023\\)|\\(024\\)|\\(025\\)|\\(026\\)|\\(027\\)|\\(028\\)|\\(029\\)|\\(852\\)))\\D?"
            + "\\d{8}|"
            + "((0[3-9][0-9]{2})|(\\(0[3-9][0-9]{2}\\)))\\D?\\d{7,8})" + ")(\\D?"
            + "\\d{1,4})?$";

    /**
     * Accepts an optional +86 or (+86), then 13x, 145, 147, 15x or 18x, then 8 more digits, for
     * example 13800000000.
     */
    public static final String mobilePattern = "^((\\+86)|(\\(\\+86\\)))?"
            + "(((13[0-9]{1})|(14[57]{1})|(15[0-9]{1})|(18[0-9]{1}))+\\d{8}"
            + ")$";

    /**
     * Null counts as not mobile. Pattern.matches requires the whole string to match, so spaces or
     * dashes make the result false.
     */
    public static boolean isMobile(String str) {
        Boolean isMobile = false;
        if (str != null) {
            isMobile = Pattern.matches(mobilePattern, str);
        }

        return isMobile;
    }

    public static boolean isTelephone(String str) {
        boolean telephone = false;
        if (str != null) {
            telephone = Pattern.matches(telephonePattern, str);
        }
        return telephone;
    }


    /**
     * True when either pattern matches; null gives false.
     */
    public static boolean isNumberCorrect(String input) {
        boolean numCorrect = false;
        if (isMobile(input) || isTelephone(input)) {
            return true;
        }
        return numCorrect;
    }


}
