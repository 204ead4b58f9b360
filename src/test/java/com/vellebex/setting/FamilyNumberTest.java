/*
 * Drives the watch's family-number screen through its add, SOS-slot, delete, contact-pick and
 * list-limit paths, and checks both the rows shown and the records the test server keeps. Each
 * test opens settings, reaches FamilyNumberActivity through openNumbers, and waits for the single
 * seeded row "ann" before it acts. A child screen's result is passed back with giveResult only
 * after that screen finishes, so the list reloads only after that hand-off.
 */
package com.vellebex.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.vellebex.watch.ui.setting.watch.AddFamilyNumberActivity;
import com.vellebex.watch.ui.setting.watch.FamilyNumberActivity;
import com.vellebex.watchfamily.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class FamilyNumberTest extends SettingsTabTestCase {

    /**
     * Set by openNumbers. Every test must call it before add or any list access, or these fields
     * are still null.
     */
    private FamilyNumberActivity numbers;
    private ListView list;

    private void openNumbers() throws InterruptedException {
        clickCell(main, app.getString(R.string.sos_set));
        numbers = follow(FamilyNumberActivity.class);
        list = numbers.findViewById(R.id.listView);
    }

    /**
     * Opens the add screen from the title bar's right button, fills in name and phone and presses
     * OK. It returns the screen unfinished, so the caller can wait for it to close or, when the
     * server refuses, see that it stays open.
     */
    private AddFamilyNumberActivity add(String name, String mobile) throws InterruptedException {
        click(numbers.findViewById(R.id.act_abs_btn_right));
        AddFamilyNumberActivity add = follow(AddFamilyNumberActivity.class);
        ((EditText) add.findViewById(R.id.et_name)).setText(name);
        ((EditText) add.findViewById(R.id.et_phone)).setText(mobile);
        click(add.findViewById(R.id.btn_ok));
        return add;
    }

    @Test
    public void adminAddsSetsTheSosSlotAndDeletesANumber() throws Exception {
        openSettings("2");
        openNumbers();
        idleUntil(() -> rows(list, R.id.tv_name).equals(Arrays.asList("ann")));

        AddFamilyNumberActivity add = add("Grandma", "5550199");
        // The result goes back to the list only once the add screen has finished; the list then
        // shows two rows, with the new name second.
        idleUntil(add::isFinishing);
        giveResult(numbers, add);
        idleUntil(() -> rows(list, R.id.tv_name).equals(Arrays.asList("ann", "Grandma")));

        tapRow(list, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_set_sos1).performClick();
        Intent sms = started(Intent.ACTION_SENDTO);
        // Choosing SOS slot 1 for row 1 sends an SMS to 5550100. Its body holds the account, the
        // command word and slot 1, joined by @ to Grandma's number 5550199.
        assertEquals("smsto:5550100", sms.getDataString());
        assertEquals("ann$example.com,u_sms_phone,1@5550199", sms.getStringExtra("sms_body"));
        // Waits for the row to redraw with its SOS marker, then checks that the stored record's
        // sort is 1, the slot that was chosen.
        idleUntil(() -> rows(list, R.id.tv_name).size() == 2
                && list.getChildAt(1).findViewById(R.id.iv_isnumber).getVisibility() == View.VISIBLE);
        assertEquals("1", server.store().find("family", "name", "Grandma").get(0).get("sort").getAsString());

        // Deleting row 1 through its swipe menu and confirming it leaves one family record for the
        // holder, which is ann's own.
        swipeAndPress(list, 1, app.getString(R.string.sos_number_delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_right).performClick();
        idleUntil(() -> rows(list, R.id.tv_name).equals(Arrays.asList("ann")));
        assertEquals(1, server.store().find("family", "holderId", holderId).size());
    }

    /** The phone's contacts app: one contact, found by the id the picker hands back. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor ignores the uri, projection and selection, so every lookup, including the
            // picker's id 7, gets this one row.
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER});
            cursor.addRow(new Object[]{"7", "Grandpa Joe", "555-0177"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Reports every uri as a single phone item, which is the type the picker intent is
            // checked for.
            return Phone.CONTENT_ITEM_TYPE;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The tests write nothing through this provider, so insert, delete and update change
            // nothing and report no rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void adminEditsHisOwnNumberFromTheContacts() throws Exception {
        // Registers the provider under the contacts authority before any screen starts, so the
        // edit screen's lookup reaches it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        openSettings("2");
        openNumbers();
        idleUntil(() -> rows(list, R.id.tv_name).equals(Arrays.asList("ann")));
        // Editing row 0 opens the same add screen, already filled with ann's number 5550001.
        swipeAndPress(list, 0, app.getString(R.string.edit_member));
        AddFamilyNumberActivity edit = follow(AddFamilyNumberActivity.class);
        assertEquals("5550001", ((EditText) edit.findViewById(R.id.et_phone)).getText().toString());
        click(edit.findViewById(R.id.act_abs_btn_right));
        Intent pick = started(Intent.ACTION_GET_CONTENT);
        assertEquals(Phone.CONTENT_ITEM_TYPE, pick.getType());
        // The result data is Data.CONTENT_URI with "7" appended, which matches the _ID of the
        // provider's only row.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "7")));
        click(edit.findViewById(R.id.btn_ok));
        idleUntil(edit::isFinishing);
        giveResult(numbers, edit);
        idleUntil(() -> rows(list, R.id.tv_name).equals(Arrays.asList("Grandpa Joe")));
        // The picked "555-0177" is listed as 5550177, so its dashes are removed before it is saved
        // or shown.
        assertEquals(Arrays.asList("5550177"), rows(list, R.id.tv_number));
    }

    @Test
    public void aRefusedNumberShowsTheServersMessageAndAFullListTakesNoMore() throws Exception {
        openSettings("2");
        // Seeds 18 numbers, with i running from 2 to 19 and mobiles from 555022 to 5550219.
        // Together with ann these are the 19 rows awaited below.
        for (int i = 2; i < 20; i++) {
            record("family", "name", "Friend " + i, "mobile", "55502" + i, "origin", 0);
        }
        openNumbers();
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 19);
        // 5550001 is ann's own number, so the server refuses it. Its message shows in the HUD and
        // the screen stays open, so the test closes it itself.
        AddFamilyNumberActivity again = add("Ann again", "5550001");
        idleUntil(() -> "Already done".equals(hud()));
        assertFalse(again.isFinishing());
        again.finish();

        // Zed is the 20th number and the server accepts it.
        AddFamilyNumberActivity add = add("Zed", "5550300");
        idleUntil(add::isFinishing);
        giveResult(numbers, add);
        idleUntil(() -> list.getAdapter().getCount() == 20);
        // With 20 entries, the add button only shows the sos_list_max toast and starts no screen.
        click(numbers.findViewById(R.id.act_abs_btn_right));
        assertEquals(app.getString(R.string.sos_list_max), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(numbers).getNextStartedActivity());
    }
}
