/*
 * Tests the family-member screens that the settings cell opens, which depend on the value given to
 * openSettings. "2" leads to FollowMember4Gen1Activity, "4" and "21" lead to
 * FollowMember4Gen2Activity, and "3" leads to FollowMemberAndFamilyNumberActivity. Each test walks
 * an add, edit, delete, invite or SOS flow through the UI and passes every child screen's result
 * back with giveResult. It then checks the list rows and the test server's bind, family or sysmsg
 * records. follower seeds a second, non-admin bind so the first-generation test has someone to
 * remove.
 */
package com.vellebex.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.vellebex.watch.ui.SelectPictureActivity;
import com.vellebex.watch.ui.setting.watch.AddAndSetMember4AndroidDeviceActivity;
import com.vellebex.watch.ui.setting.watch.AddAndSetMemberActivity;
import com.vellebex.watch.ui.setting.watch.EditTypeActivity;
import com.vellebex.watch.ui.setting.watch.FollowMember4Gen1Activity;
import com.vellebex.watch.ui.setting.watch.FollowMember4Gen2Activity;
import com.vellebex.watch.ui.setting.watch.FollowMemberAndFamilyNumberActivity;
import com.vellebex.watch.ui.setting.watch.FollowerTypeActivity;
import com.vellebex.watch.ui.setting.watch.HeadImageChooseActivity;
import com.vellebex.watch.ui.setting.watch.InviteFollowActivity;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.edittext.CommonEditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class FollowersAndFamilyMembersTest extends SettingsTabTestCase {

    /** Bob follows the watch too, as the admin's acceptance leaves him. */
    private void follower() {
        // Creates bob's account first, because the bind below needs the memberId the store gives
        // him.
        account("bob@example.com", "secret3", "5550003");
        Map<String, Object> bind = new HashMap<>();
        // The member is looked up under bob$example.com, the form in which the store holds
        // accounts, and the bind's mobile uses that same form.
        bind.put("memberId", server.store().find("member", "mobile", "bob$example.com").get(0).get("memberId").getAsLong());
        bind.put("holderId", holderId);
        // admin set to false makes bob a follower, so he is the second row that the admin can
        // remove.
        bind.put("admin", false);
        bind.put("mobile", "bob$example.com");
        server.store().add("bind", bind);
    }

    @Test
    public void adminOfAFirstGenerationWatchRemovesAFollowerAndInvitesOne() throws Exception {
        openSettings("2");
        follower();
        clickCell(main, app.getString(R.string.family_members));
        FollowMember4Gen1Activity members = follow(FollowMember4Gen1Activity.class);
        ListView list = members.findViewById(R.id.listView);
        idleUntil(() -> rows(list, R.id.item_name).equals(Arrays.asList("ann", "bob")));
        // Row 1 is bob. Deleting him and confirming leaves only ann's bind for the holder.
        swipeAndPress(list, 1, app.getString(R.string.sos_number_delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_right).performClick();
        idleUntil(() -> rows(list, R.id.item_name).equals(Arrays.asList("ann")));
        assertEquals(1, server.store().find("bind", "holderId", holderId).size());

        click(members.findViewById(R.id.act_abs_btn_right));
        InviteFollowActivity invite = follow(InviteFollowActivity.class);
        ((EditText) invite.findViewById(R.id.etInviteMemberUsername)).setText("ann@example.com");
        // Inviting the signed-in account's own address is refused at once with the invite_self
        // toast, before anything reaches the server.
        invite.findViewById(R.id.btInvitation).performClick();
        assertEquals(app.getString(R.string.invite_self), ShadowToast.getTextOfLatestToast());
        ((EditText) invite.findViewById(R.id.etInviteMemberUsername)).setText("carl@example.com");
        ((EditText) invite.findViewById(R.id.etInviteMsg)).setText("Please follow Tom");
        // carl has no account yet, so the server answers with no_has_member and the invite screen
        // stays open.
        invite.findViewById(R.id.btInvitation).performClick();
        idleUntil(() -> app.getString(R.string.no_has_member).equals(ShadowToast.getTextOfLatestToast()));
        // Once carl's account exists, the same invitation is accepted and the screen finishes.
        account("carl@example.com", "secret4", "5550004");
        click(invite.findViewById(R.id.btInvitation));
        idleUntil(invite::isFinishing);
        giveResult(members, invite);
        // The invitation is stored as a sysmsg for the holder. It is addressed to carl in the
        // store's $ form and carries the typed message as its remark.
        JsonObject invitation = server.store().find("sysmsg", "holderId", holderId).get(0);
        assertEquals("carl$example.com", invitation.get("memberMobile").getAsString());
        assertEquals("Please follow Tom", invitation.get("remark").getAsString());
    }

    @Test
    public void adminOfASecondGenerationWatchAddsEditsAndDeletesAMember() throws Exception {
        openSettings("4");
        clickCell(main, app.getString(R.string.family_members));
        FollowMember4Gen2Activity members = follow(FollowMember4Gen2Activity.class);
        ListView list = members.findViewById(R.id.listView);
        idleUntil(() -> rows(list, R.id.item_name).equals(Arrays.asList("ann")));

        click(members.findViewById(R.id.act_abs_btn_right));
        AddAndSetMemberActivity add = follow(AddAndSetMemberActivity.class);
        // Confirming before a type is chosen only shows member_no_choose_type. After that the
        // type, photo, name, phone and email are filled in one at a time.
        click(add.findViewById(R.id.bt_confirm_about_member));
        assertEquals(app.getString(R.string.member_no_choose_type), ShadowToast.getTextOfLatestToast());
        click(add.findViewById(R.id.set_type_layout_about_member));
        EditTypeActivity type = follow(EditTypeActivity.class);
        // The family type is stored as type "0", as the check further down shows.
        click(type.findViewById(R.id.edit_type_family));
        giveResult(add, type);
        click(add.findViewById(R.id.set_head_layout_about_member));
        HeadImageChooseActivity head = follow(HeadImageChooseActivity.class);
        GridView icons = head.findViewById(R.id.lv_relationlist);
        // The icon at grid position 1 is stored as photoFlag "2".
        icons.performItemClick(icons.getChildAt(1), 1, 1);
        giveResult(add, head);
        ((EditText) add.findViewById(R.id.et_nickname_about_member)).setText("Grandma");
        ((EditText) add.findViewById(R.id.et_phone_number_about_member)).setText("5550199");
        click(add.findViewById(R.id.bt_confirm_about_member));
        // Without an email the confirm is refused with add_member_email_hint, so this screen
        // requires an email.
        assertEquals(app.getString(R.string.add_member_email_hint), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_email_about_member)).setText("gma@example.com");
        click(add.findViewById(R.id.bt_confirm_about_member));
        giveResult(members, add);
        idleUntil(() -> rows(list, R.id.item_name).equals(Arrays.asList("ann", "Grandma")));
        // Index 1 is the new member, because index 0 is ann's seeded record.
        JsonObject grandma = server.store().find("family", "holderId", holderId).get(1);
        assertEquals("0", grandma.get("type").getAsString());
        assertEquals("2", grandma.get("photoFlag").getAsString());
        assertEquals("gma@example.com", grandma.get("email").getAsString());

        // Tapping a row opens the same add screen in edit mode for that member.
        tapRow(list, 1);
        AddAndSetMemberActivity edit = follow(AddAndSetMemberActivity.class);
        ((EditText) edit.findViewById(R.id.et_nickname_about_member)).setText("Granny");
        click(edit.findViewById(R.id.bt_confirm_about_member));
        giveResult(members, edit);
        idleUntil(() -> rows(list, R.id.item_name).equals(Arrays.asList("ann", "Granny")));
        // This reads the grandma object that was fetched before the edit. The check therefore
        // relies on the store updating that record in place rather than adding a new one.
        assertEquals("Granny", grandma.get("name").getAsString());

        swipeAndPress(list, 1, app.getString(R.string.sos_number_delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_right).performClick();
        idleUntil(() -> rows(list, R.id.item_name).equals(Arrays.asList("ann")));
        // After the delete, only ann's family record is left for the holder.
        assertEquals(1, server.store().find("family", "holderId", holderId).size());
    }

    @Test
    public void anAndroidWatchTakesAContactWithAPhoto() throws Exception {
        // Type "21" goes through FollowerTypeActivity, where btAddContact opens the Android-device
        // add screen, and that screen hides the email field.
        openSettings("21");
        clickCell(main, app.getString(R.string.family_members));
        FollowMember4Gen2Activity members = follow(FollowMember4Gen2Activity.class);
        click(members.findViewById(R.id.act_abs_btn_right));
        FollowerTypeActivity type = follow(FollowerTypeActivity.class);
        click(type.findViewById(R.id.btAddContact));
        AddAndSetMember4AndroidDeviceActivity add = follow(AddAndSetMember4AndroidDeviceActivity.class);
        assertEquals(View.GONE, add.findViewById(R.id.cetEmailAddress).getVisibility());
        click(add.findViewById(R.id.civAvatar));
        Intent pick = started(SelectPictureActivity.class);
        // The check below only tests that photoUrl ends with this temp file's name, so a short
        // file is enough.
        File photo = File.createTempFile("joe", ".png");
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("selected_picture_path", photo.getPath()));
        ((CommonEditText) add.findViewById(R.id.cetNickname)).setText("Joe");
        ((CommonEditText) add.findViewById(R.id.cetPhoneNum)).setText("5550177");
        click(add.findViewById(R.id.btSave));
        // The result travels back in two steps, first from the add screen to the type screen and
        // then from the type screen to the member list.
        giveResult(type, add);
        giveResult(members, type);
        idleUntil(() -> rows(members.findViewById(R.id.listView), R.id.item_name).equals(Arrays.asList("ann", "Joe")));
        JsonObject joe = server.store().find("family", "holderId", holderId).get(1);
        // A contact added this way is stored as type "1", not the "0" of a family member.
        assertEquals("1", joe.get("type").getAsString());
        assertTrue(joe.get("photoUrl").getAsString().endsWith(photo.getName()));
    }

    @Test
    public void candyWatchMembersTakeTheSosSlots() throws Exception {
        openSettings("3");
        for (String name : new String[]{"Grandma", "Grandpa"}) {
            // Each mobile is "555" plus the length of the name, so both records get 5557. The test
            // tells them apart by name only.
            record("family", "name", name, "mobile", "555" + name.length(), "type", 1);
        }
        clickCell(main, app.getString(R.string.family_members));
        FollowMemberAndFamilyNumberActivity members = follow(FollowMemberAndFamilyNumberActivity.class);
        ListView list = members.findViewById(R.id.listView);
        idleUntil(() -> rows(list, R.id.item_name).equals(Arrays.asList("ann", "Grandma", "Grandpa")));
        // Calls the long-click listener directly for row 2, which is Grandpa.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_set_sos2).performClick();
        idleUntil(() -> rows(list, R.id.item_name).size() == 3
                && list.getChildAt(2).findViewById(R.id.ivSOSContact).getVisibility() == View.VISIBLE);
        // Only the chosen row shows the SOS icon while Grandma's stays hidden, and Grandpa's
        // record gets sort "2", the slot from btn_set_sos2.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.ivSOSContact).getVisibility());
        assertEquals("2", server.store().find("family", "name", "Grandpa").get(0).get("sort").getAsString());
    }
}
