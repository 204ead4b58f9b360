/*
 * Lets the user add or edit one family member or contact that arrives in the intent, then passes
 * the edited member back to the caller as the activity result. onCreate reads the member and picks
 * a title from its type and from whether it already has an id. initView then shows the email field
 * for type 0 and the avatar and phone fields for other types. Tapping the avatar opens the picture
 * menu, and its result comes back through handleTakePicture. Save checks the fields, writes them
 * into the same member object and finishes.
 */
package com.vellebex.watch.ui.setting.watch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.vellebex.utils.GlideUtil;
import com.vellebex.utils.StringUtil;
import com.vellebex.utils.ToastUtil;
import com.vellebex.watch.base.PictureActivity;
import com.vellebex.watch.bean.HolderMembersForBaby2;
import com.vellebex.watch.ui.friend.AddCapsuleActivity;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.edittext.CommonEditText;
import com.vellebex.widget.imageview.CircleImageView;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class AddAndSetMember4AndroidDeviceActivity extends PictureActivity {
    @ViewInject(R.id.civAvatar)
    private CircleImageView civAvatar;
    @ViewInject(R.id.cetEmailAddress)
    private CommonEditText cetEmailAddress;
    @ViewInject(R.id.cetNickname)
    private CommonEditText cetNickname;
    @ViewInject(R.id.btSave)
    private Button btSave;
    @ViewInject(R.id.avatarLayout)
    private RelativeLayout avatarLayout;
    @ViewInject(R.id.cetPhoneNum)
    private CommonEditText cetPhoneNum;

    private HolderMembersForBaby2 mHolderMember;

    /**
     * Default avatars, indexed by the member's photo flag, so that flag must lie between 0 and 6.
     */
    private int[] defAvatars ={R.drawable.avatar_1_def,R.drawable.avatar_father,R.drawable.avatar_mom,
            R.drawable.avatar_gradpa,R.drawable.avatar_grandma, R.drawable.avatar_1_holder_boy, R.drawable.avatar_1_holder_girl};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same extra key is used to send the edited member back on save.
        mHolderMember = (HolderMembersForBaby2) getIntent().getSerializableExtra("holder_family_member");
        // With no current holder or no member, the user is sent to AddCapsuleActivity instead. The
        // return stops any later code from using the null member.
        if(currentHolder == null || mHolderMember == null){
            startActivity(new Intent(this, AddCapsuleActivity.class));
            this.finish();
            return;
        }
        // A positive family number id means the member already exists. Type 0 gives the edit or
        // add follower title, and any other type gives the edit or add contact title.
        setContentView(R.layout.act_follow_member_add,(mHolderMember.getType() == 0)
                ?(mHolderMember.getFamilyNumberId() >0? R.string.edit_followr_member
                :R.string.add_followr_member)
                :(mHolderMember.getFamilyNumberId() >0? R.string.edit_contact
                :R.string.add_contact),true);
        initView();

    }

    private void initView(){
        // An existing member's email can no longer be changed; only new members can type one.
        cetEmailAddress.getEditText().setFocusable(mHolderMember.getFamilyNumberId() > 0? false:true);
        // The three visibility lines are the mirror of one another: type 0 shows only the email,
        // and any other type shows the avatar and phone instead.
        avatarLayout.setVisibility((mHolderMember.getType() == 0)? View.GONE:View.VISIBLE);
        cetEmailAddress.setVisibility((mHolderMember.getType() == 0)? View.VISIBLE:View.GONE);
        cetPhoneNum.setVisibility((mHolderMember.getType() == 0)? View.GONE:View.VISIBLE);
        cetEmailAddress.setText(mHolderMember.getEmail());
        cetPhoneNum.setText(mHolderMember.getMobile());
        cetNickname.setText(mHolderMember.getName());
        GlideUtil.showImage(this,mHolderMember.getPhotoUrl(),civAvatar,defAvatars[mHolderMember.getPhotoFlag()]);
    }


    @Override
    public void handleTakePicture(String mCurrentPhotoPath) {
        // The photo path is stored on the member so that it goes back with the result on save.
        mHolderMember.setPhotoPath(mCurrentPhotoPath);
        GlideUtil.showImage(this, mCurrentPhotoPath, civAvatar, R.drawable.avatar_father);
    }

    @Event({R.id.civAvatar, R.id.btSave, R.id.avatarLayout})
    private void onClick(View view){
        // All three fields are read on every click, including clicks on the avatar, where the
        // values are not used.
        String email = cetEmailAddress.getText().toString();
        String nickName = cetNickname.getText().toString();
        String mobile = cetPhoneNum.getText().toString();
        switch (view.getId()){
            case R.id.avatarLayout:
            case R.id.civAvatar:
                showPopupMenu();
                break;
            case R.id.btSave:
                // Checks run in order and the first failure shows a toast and keeps the screen
                // open. Type 0 needs an email, type 1 needs a mobile number, and every type needs
                // a nickname. Any other type needs neither email nor mobile.
                if(mHolderMember.getType() == 0 &&  StringUtil.isEmpty(email)){
                    ToastUtil.show(this,R.string.add_member_email_hint);
                    return;
                }
                if(mHolderMember.getType() == 1 &&  StringUtil.isEmpty(mobile)){
                    ToastUtil.show(this,R.string.member_no_mobile);
                    return;
                }
                if(StringUtil.isEmpty(nickName)){
                    ToastUtil.show(this,R.string.member_no_nickname);
                    return;
                }
                // The same member object that came in is changed and returned, so its id, type and
                // photo fields travel back unchanged.
                mHolderMember.setEmail(email);
                mHolderMember.setName(nickName);
                mHolderMember.setMobile(mobile);
                setResult(RESULT_OK,new Intent().putExtra("holder_family_member",mHolderMember));
                finish();
                break;
        }
    }
}
