/*
 * Shows a watch holder's profile (avatar, name, SIM number, birthday, sex, height, weight, grade,
 * relationship) and lets an admin edit and upload it. onCreate first fills the screen from the
 * cached currentHolder and then asks the server for the full detail. The GET_HOLDER_DETAIL result
 * becomes holderDetailDTO, is copied into the local database record and redrawn. The date window,
 * MyChooseDialog, the relation screen and the photo callback write their edits into
 * holderDetailDTO, mHeight or mWeight and set isChanged. The title-bar save button calls save(),
 * and on a successful UPDATE_HOLDER_INFO the DTO is copied back into currentHolder, stored, and
 * the screen closes.
 */
package com.vellebex.watch.ui.setting.watch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellebex.utils.EditTextUtils;
import com.vellebex.utils.GlideUtil;
import com.vellebex.utils.StringUtil;
import com.vellebex.utils.ToastUtil;
import com.vellebex.view.activity.MainTabActivity;
import com.vellebex.watch.base.App;
import com.vellebex.watch.base.PictureActivity;
import com.vellebex.watch.bean.HolderDetailDTO;
import com.vellebex.watch.bean.HolderInfo;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.constants.DeviceAdapter;
import com.vellebex.watch.database.DBHelper;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.BaseApi;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watch.ui.SexChooseActivity;
import com.vellebex.watch.ui.friend.AddCapsuleActivity;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.ChooseDialog;
import com.vellebex.widget.DateWindow;
import com.vellebex.widget.ProgressHUD;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 修改手表资料界面
 */
public class HolderBaseInfoActivity extends PictureActivity implements
        BaseApi.Callback, TextWatcher {

    @ViewInject(R.id.layout_content)
    private LinearLayout layoutContent;
    @ViewInject(R.id.phone_number)
    private EditText etPhoneNumber;
    @ViewInject(R.id.avatar)
    private ImageView avatarView;
    @ViewInject(R.id.name)
    private EditText edName;
    @ViewInject(R.id.birthday)
    private TextView tvBirthday;
    @ViewInject(R.id.tv_height)
    private TextView tvHeight;
    @ViewInject(R.id.tv_weight)
    private TextView tvWeight;
    @ViewInject(R.id.tv_sex)
    private TextView tvSex;

    @ViewInject(R.id.ll_grade)
    private LinearLayout llGrade;

    @ViewInject(R.id.tv_relation)
    private TextView tvRelation;
    @ViewInject(R.id.tv_grade)
    private TextView tvGrade;
    @ViewInject(R.id.ll_height)
    private LinearLayout llHeight;
    @ViewInject(R.id.ll_weight)
    private LinearLayout llWeight;

    @ViewInject(R.id.ll_relationship)
    private LinearLayout llRelationship;

    @ViewInject(R.id.ic_avatar)
    private ImageView icAvatar;
    @ViewInject(R.id.ic_name)
    private ImageView icName;
    @ViewInject(R.id.icBirthday)
    private View icBirthday;
    @ViewInject(R.id.icSex)
    private View icSex;
    @ViewInject(R.id.icWeight)
    private View icWeight;
    @ViewInject(R.id.icHeight)
    private View icHeight;
    @ViewInject(R.id.icGrade)
    private View icGrade;
    @ViewInject(R.id.ic_relationship)
    private ImageView icRelationship;

    /**
     * Read from resources in initData; setSexText, the sex picker and onActivityResult compare the
     * displayed sex text against these two labels to map it to the server values "male" and
     * "woman".
     */
    private String maleLabel;
    private String femaleLabel;
    /**
     * Unit suffixes appended to the bare numbers shown in the height and weight rows.
     */
    private String heightHint;
    private String weightHint;

    /**
     * Extra keys used to hand the detail DTO and the cached holder to RelationActivity.
     */
    public static final String EXTRA_HOLDERBEAN = "holderbean";
    public static final String EXTRA_HOLDERDETAIL_BEAN = "holder_detailbean";
    /**
     * Request codes checked in onActivityResult; REQUEST_QR is not handled there.
     */
    public static final int REQUEST_RELATION = 2001;
    public static final int REQUEST_QR = 2002;
    public static final int REQUEST_CHOOSE_SEX = 11;
    /**
     * Stays null until GET_HOLDER_DETAIL succeeds; isAdmin() and save() both depend on it, so
     * pickers and saving do nothing before the detail arrives.
     */
    private HolderDetailDTO holderDetailDTO;
    /**
     * Local path of a newly taken avatar photo; save() sends it as the avatar, so it is null when
     * no photo was taken.
     */
    private String mCurrentPhotoPath;
    private DateWindow dateWin;
    private String deviceType;
    /**
     * Both ids come from currentHolder in initData; getHolderDetail sends no request if either is
     * 0.
     */
    private long monitorId;
    private long holderId;
    /**
     * Bundle keys written by onSaveInstanceState.
     */
    public static final String SAVE_INSTANCE_HOLDERID = "instance_holder_id";
    public static final String SAVE_INSTANCE_MONITORID = "instance_monitor_id";
    public static final String SAVE_INSTANCE_IMAGE_PATH = "save_instance_image_path";

    /**
     * mHeight and mWeight hold 0 until a value is picked in MyChooseDialog; save() treats 0 as
     * "not picked".
     */
    private int mHeight;
    /**
     * Sex picker index: 0 for the male label, 1 for the female label, -1 for anything else.
     */
    private int sexInt;
    private int mWeight;
    /**
     * Set by every user edit; the save button returns early while it is false, and onResume only
     * refreshes the SIM field while it is false, so typed input is not overwritten.
     */
    private boolean isChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_holder_settings, R.string.detail_jbxx, true);
        // initData must run before initView, because initView reads deviceType and the admin flag;
        // initView also creates dateWin before showCacheViewText calls dateWin.setDate.
        initData();
        initView();
        // Asynchronous; the answer arrives in onApiResult as GET_HOLDER_DETAIL and then redraws
        // the fields.
        getHolderDetail();
        initPermissions();
    }

    private void initView() {
        switchParticularDeviceType(deviceType);
        switchToParticularPerssion(deviceType, currentHolder.isAdmin());
        // Any typing in the SIM field goes to afterTextChanged and marks the form as changed.
        etPhoneNumber.addTextChangedListener(this);
        dateWin = new DateWindow(this, DateWindow.BIRTHDAY_YEAR_VALUE);
        // The picked date is parsed as yyyy-MM-dd at local midnight; a date later than now shows a
        // toast and is dropped. If parsing fails, the trace is printed and the date is still
        // applied.
        dateWin.setDataListener(date -> {
            if (!TextUtils.isEmpty(date)) {
                try {
                    long time = new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
                    if (time > System.currentTimeMillis()) {
                        ToastUtil.show(this, R.string.birthday_after_today);
                        return;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                holderDetailDTO.setBirthday(date);
                tvBirthday.setText(date);
                isChanged = true;
            }
        });
        // The first draw uses the cached holder so the screen is filled before the server detail
        // arrives.
        showCacheViewText(currentHolder);

    }
    private void initData() {
        // setPhoneText detaches the watcher around setText, so filling in the cached SIM does not
        // count as an edit.
        setPhoneText(currentHolder.getSim());
        maleLabel = getResources().getString(R.string.add_capsule_m);
        femaleLabel = getResources().getString(R.string.add_capsule_w);
        heightHint = getResources().getString(R.string.hight_hint);
        weightHint = getResources().getString(R.string.weight_hint);
        monitorId = currentHolder.getMonitorId();
        holderId = currentHolder.getHolderId();
        deviceType = currentHolder.getDevicetype();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the screen re-reads the SIM from currentHolder unless the user has already
        // edited something.
        if (!isChanged) {
            setPhoneText(currentHolder.getSim());
        }
        // Re-applies the 16-character limit on the name field on every resume.
        EditTextUtils.limitInput(edName, 16);
    }

    /**
     * Draws every field from a HolderInfo; a null holder leaves the screen unchanged. The default
     * avatar is generic when the sex is null and the boy or girl icon otherwise.
     */
    private void showCacheViewText(HolderInfo holderInfo) {
        if (holderInfo == null) {
            return;
        }
        setSexText(holderInfo.getSex());
        int defultIcon = holderInfo.getSex() == null ? R.drawable.avatar_def :
                holderInfo.isBoy() ? R.drawable.avatar_1_holder_boy : R.drawable.avatar_1_holder_girl;

        // Old-man devices use their own default avatars: the male one when the sex is null or a
        // boy, the female one otherwise.
        if (DeviceAdapter.isOldManDevice(currentHolder.getDevicetype())) {
            defultIcon = currentHolder.getSex() == null || currentHolder.isBoy() ? R.drawable.avator_old_male : R.drawable.avator_old_female;
        }
        GlideUtil.showImage(this, holderInfo.getFullAvatar(), avatarView, defultIcon);
        setHeightText(holderInfo.getHeight());
        setWeightText(holderInfo.getWeight());
        setNameText(holderInfo.getHolderName());
        setGradeText(holderInfo.getGrade());
        setBirthDayText(holderInfo.getBirthday());
        // Presets the date window so it opens on the stored birthday.
        dateWin.setDate(holderInfo.getBirthday());
        setRelationshipText(holderInfo.getRelation());
    }

    /**
     * Same as showCacheViewText but fed from the server DTO, which draws its own avatar.
     */
    private void showViewText(HolderDetailDTO holderDetailDTO) {
        setSexText(holderDetailDTO.getGender());
        holderDetailDTO.showHeadOnImageView(this, avatarView);
        setHeightText(holderDetailDTO.getHeight());
        setWeightText(holderDetailDTO.getWeight());
        setNameText(holderDetailDTO.getName());
        setGradeText(holderDetailDTO.getGrade());
        setBirthDayText(holderDetailDTO.getBirthday());
        dateWin.setDate(holderDetailDTO.getBirthday());
        setRelationshipText(holderDetailDTO.getRelation());
    }

    /**
     * Admins get a save button whose click is routed into onClick, where it matches the
     * act_abs_btn_right case. Others get no button, hidden arrows and a read-only name field.
     */
    private void switchToParticularPerssion(String deviceType, boolean admin) {
        if (admin) {
            setTitleRightMode(3, R.string.save, v -> {
                onClick(v);
            });
        } else {
            setTitleRightMode(0, 0, null);
            hideArrowSymbol();
        }
        edName.setEnabled(admin);
        edName.setClickable(admin);
        // The SIM field is editable only on Gen2 devices and only for admins; on every other
        // device type it is always locked.
        if (DeviceAdapter.isGen2(deviceType)) {
            etPhoneNumber.setEnabled(admin);
            etPhoneNumber.setClickable(admin);
        } else {
            etPhoneNumber.setEnabled(false);
            etPhoneNumber.setClickable(false);
        }
    }

    /**
     * Hides the edit arrows of seven rows; the relationship arrow is not touched here.
     */
    private void hideArrowSymbol() {
        icAvatar.setVisibility(View.INVISIBLE);
        icName.setVisibility(View.INVISIBLE);
        icBirthday.setVisibility(View.INVISIBLE);
        icGrade.setVisibility(View.INVISIBLE);
        icHeight.setVisibility(View.INVISIBLE);
        icSex.setVisibility(View.INVISIBLE);
        icWeight.setVisibility(View.INVISIBLE);
    }

    /**
     * The watcher is detached around setText so a programmatic fill does not set isChanged; empty
     * input keeps whatever text the field already has.
     */
    private void setNameText(String text) {
        if (!TextUtils.isEmpty(text)) {
            edName.removeTextChangedListener(this);
            edName.setText(text);
            edName.addTextChangedListener(this);
        } else {
            edName.removeTextChangedListener(this);
            edName.addTextChangedListener(this);
        }
    }

    /**
     * The literal text "null" is treated like a missing value by all the set*Text helpers.
     */
    private String nullValue = "null";

    private void setPhoneText(String text) {
        if (!StringUtil.isValid(text) || nullValue.equals(text)) {
            etPhoneNumber.removeTextChangedListener(this);
            etPhoneNumber.addTextChangedListener(this);
        } else {
            etPhoneNumber.removeTextChangedListener(this);
            etPhoneNumber.setText(text);
            etPhoneNumber.addTextChangedListener(this);
        }
    }

    /**
     * Invalid input leaves the current height label as it is rather than clearing it.
     */
    private void setHeightText(String text) {
        if (!StringUtil.isValid(text) || nullValue.equals(text)) {
            // 非逻辑处理
        } else {
            tvHeight.setText(text + heightHint);
        }
    }

    private void setWeightText(String text) {
        if (!StringUtil.isValid(text) || nullValue.equals(text)) {
            // 非逻辑处理
        } else {
            tvWeight.setText(text + weightHint);
        }
    }

    /**
     * A pure digit string is an index into the grade array, e.g. "2" shows grade[2]; an
     * out-of-range index leaves the label unchanged, and non-digit text is shown as it is.
     */
    private void setGradeText(String text) {
        if (!StringUtil.isValid(text) || nullValue.equals(text)) {
            return;
        }
        Pattern pattern = Pattern.compile("[\\d]+");
        Matcher result = pattern.matcher(text);
        String[] grade = getResources().getStringArray(R.array.add_capsule_grade);
        if (result.matches()) {
            int value = Integer.valueOf(text);
            if (value < 0 || value >= grade.length) {
                return;
            }
            tvGrade.setText(grade[value]);
        } else {
            if (!TextUtils.isEmpty(text)) {
                tvGrade.setText(text);
            } else {
                tvGrade.setText(grade[0]);
            }
        }
    }

    /**
     * Only the exact values "male" and "woman" map to labels; anything else, including invalid
     * input, blanks the field.
     */
    private void setSexText(String text) {
        if (!StringUtil.isValid(text) || nullValue.equals(text)) {
            tvSex.setText("");
            return;
        }
        if ("male".equals(text)) {
            tvSex.setText(maleLabel);
        } else if ("woman".equals(text)) {
            tvSex.setText(femaleLabel);
        } else {
            tvSex.setText("");
        }
    }

    private void setBirthDayText(String text) {
        if (!StringUtil.isValid(text) || nullValue.equals(text)) {
            // 非逻辑处理
        } else {
            tvBirthday.setText(text);
        }
    }

    /**
     * Works like setGradeText: digits such as "3" index the relation array through
     * setIndexRelationshipText, and other text is shown verbatim.
     */
    private void setRelationshipText(String text) {
        if (!StringUtil.isValid(text) || nullValue.equals(text)) {
            return;
        }

        Pattern pattern = Pattern.compile("[\\d]+");
        Matcher result = pattern.matcher(text);
        if (result.matches()) {
            setIndexRelationshipText(Integer.valueOf(text));
        } else {
            tvRelation.setText(text);
        }
    }

    private void setIndexRelationshipText(int relationship) {
        String[] relationshipArray = getResources().getStringArray(R.array.add_capsule_relation);
        if (relationship < 0 || relationship >= relationshipArray.length) {
            return;
        }
        tvRelation.setText(relationshipArray[relationship]);
    }

    /**
     * Reverse lookup from a relation label to its array position; returns the first match, or -1
     * when no entry equals the label.
     */
    private int getRelationshipIndex(String relation) {
        String[] relationshipArray = getResources().getStringArray(R.array.add_capsule_relation);
        int index = -1;
        for (int i = 0; i < relationshipArray.length; i++) {
            if (relationshipArray[i].equals(relation)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Based on the server DTO, not on currentHolder, so it is false until GET_HOLDER_DETAIL
     * succeeds even for an admin.
     */
    private boolean isAdmin() {
        return holderDetailDTO != null && holderDetailDTO.isAdmin();
    }

    @Override
    protected void onDestroy() {
        // The date popup is closed before the activity goes away.
        if (dateWin.isShowing()) {
            dateWin.dismiss();
        }
        super.onDestroy();
    }
    @Event({ R.id.ll_grade,R.id.birthday_button,R.id.layout_Sex,
            R.id.name_button,R.id.ll_height,R.id.ll_weight,
            R.id.ll_relationship,R.id.ll_avatar, R.id.name_button})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_relationship:
                Intent relation = new Intent(HolderBaseInfoActivity.this, RelationActivity.class);
                relation.putExtra(EXTRA_HOLDERDETAIL_BEAN, holderDetailDTO);
                relation.putExtra(EXTRA_HOLDERBEAN, currentHolder);
                // RelationActivity may save on its own only when the cached holder is an admin.
                relation.putExtra("need_save", currentHolder != null ? currentHolder.isAdmin() : false);
                relation.putExtra("relation", currentHolder.getRelation());
                startActivityForResult(relation, REQUEST_RELATION);
                break;
            case R.id.name_button:
                if (edName.getText().length() > 0) {
                    // Puts the cursor before the last character, e.g. at index 2 for "Tom".
                    edName.setSelection(edName.getText().length() - 1);
                }
                break;
            case R.id.birthday_button:
                if (isAdmin()) {
                    dateWin.show(holderDetailDTO.getBirthday());
                }
                break;
            case R.id.ll_height:
                if (isAdmin()) {
                    // 1: 身高
                    MyChooseDialog dialog = new MyChooseDialog(this, 1);
                    dialog.show();
                    // The label text, including the height suffix, is passed as the current value.
                    dialog.setCurrent(tvHeight.getText().toString());
                }
                break;

            // Nothing is sent without an edit; an empty SIM is reported first, then an empty name,
            // and only then save() runs.
            case R.id.act_abs_btn_right:
                if (!isChanged) {
                    return;
                }
                if (StringUtil.isEmpty(etPhoneNumber.getText().toString())) {
                    ToastUtil.show(this, R.string.set_capsuleinfo_sim_hint, Toast.LENGTH_LONG);
                } else if (StringUtil.isEmpty(edName.getText().toString())) {
                    ToastUtil.show(this, R.string.name_null_value_remide, Toast.LENGTH_LONG);
                } else {
                    save();
                }
                break;
            case R.id.ll_avatar:
                // Without admin rights or the granted permission, it asks for permissions again
                // instead of opening the photo menu.
                if (isAdmin() && permissionGranted) {
                    showPopupMenu();
                } else {
                    initPermissions();
                }
                break;
            case R.id.ll_weight:
                if (isAdmin()) {
                    // 2: 体重
                    MyChooseDialog dialog = new MyChooseDialog(this, 2);
                    dialog.show();
                    dialog.setWeightCurrent(tvWeight.getText().toString());
                }
                break;
            case R.id.layout_Sex:
                if (isAdmin()) {
                    Intent intent = new Intent(this, SexChooseActivity.class);
                    // Turns the displayed label back into the picker index so the dialog opens on
                    // the current sex.
                    if (maleLabel.equals(tvSex.getText().toString())) {
                        sexInt = 0;
                    } else if (femaleLabel.equals(tvSex.getText().toString())) {
                        sexInt = 1;
                    } else {
                        sexInt = -1;
                    }
                    // 5: 性别
                    MyChooseDialog dialog = new MyChooseDialog(this, 5);
                    dialog.show();
                    dialog.setCurrent(sexInt);
                }
                break;
            case R.id.ll_grade:
                if (isAdmin()) {
                    // 4: 年级
                    MyChooseDialog dialog = new MyChooseDialog(this, 4);
                    dialog.show();
                    dialog.setGradeCurrent(tvGrade.getText().toString());
                }
                break;
        }
    }

    /**
     * Callback for a new avatar photo: it is previewed at once and its path is uploaded by save().
     */
    @Override
    public void handleTakePicture(String photoPath) {
        mCurrentPhotoPath = photoPath;
        GlideUtil.showImage(this, photoPath, avatarView, R.drawable.head_iamge_bg);
        isChanged = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results change nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_RELATION:
                // A missing extra gives -1, which is stored as the text "-1"; the label is updated
                // only for a valid index, but isChanged is set either way.
                int relation = data.getIntExtra("relation", -1);
                currentHolder.setRelation(String.valueOf(relation));
                if (holderDetailDTO != null) {
                    holderDetailDTO.setRelation(currentHolder.getRelation());
                }
                String[] relationshipArray = getResources().getStringArray(R.array.add_capsule_relation);
                if (relation >= 0 && relation < relationshipArray.length) {
                    tvRelation.setText(relationshipArray[relation]);
                }
                isChanged = true;
                break;
            case REQUEST_CHOOSE_SEX:
                if (data == null) {
                    return;
                }
                // 0 shows the male label and 1 the female label; other values only update sexInt.
                int result = data.getIntExtra("sex_result", -1);
                sexInt = result;
                // 0: 男, 1: 女
                if (result == 0) {
                    tvSex.setText(maleLabel);
                    holderDetailDTO.setGender("male");
                } else if (result == 1) {
                    tvSex.setText(femaleLabel);
                    holderDetailDTO.setGender("woman");
                }
                isChanged = true;
                break;
            default:
                break;
        }
    }

    /**
     * Routes picker results back into the form by type: 1 height, 2 weight, 4 grade, 5 sex.
     */
    private class MyChooseDialog extends ChooseDialog {

        public MyChooseDialog(Context context, int paramType) {
            super(context, paramType);
        }

        @Override
        protected void onResult(int paramType, String input, int index) {
            switch (paramType) {
                case 1: // 身高
                    // The " cm" unit is stripped before parsing, e.g. "120 cm" gives label "120"
                    // plus the hint and mHeight 120.
                    String x = input.replace(" cm", "");
                    tvHeight.setText(x + heightHint);
                    mHeight = Integer.parseInt(x.trim());
                    isChanged = true;
                    break;
                case 2: // 体重
                    // Same as height with " kg", e.g. "30 kg" sets mWeight to 30.
                    x = input.replace(" kg", "");
                    tvWeight.setText(x + weightHint);
                    mWeight = Integer.parseInt(x.trim());
                    isChanged = true;
                    break;
                case 4: // 年级
                    tvGrade.setText(input);
                    // The grade is stored as its list index, which setGradeText maps back to a
                    // label.
                    holderDetailDTO.setGrade(String.valueOf(index));
                    isChanged = true;
                    break;
                case 5: // 性别
                    tvSex.setText(input);
                    // Any input that matches neither label is saved as "male".
                    if(maleLabel.equals(input)){
                        holderDetailDTO.setGender("male");
                    }else if(femaleLabel.equals(input)){
                        holderDetailDTO.setGender("woman");
                    }else {
                        holderDetailDTO.setGender("male");
                    }
                    isChanged = true;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Copies the form into holderDetailDTO and uploads it; it does nothing if the detail has not
     * loaded.
     */
    private void save() {
        // The birthday is read back from its label, which the date listener and setBirthDayText
        // keep in step.
        String birthday = tvBirthday.getText().toString();
        String name = edName.getText().toString().trim();
        if (holderDetailDTO != null) {
            holderDetailDTO.setBirthday(birthday);
            holderDetailDTO.setName(name);
            // mHeight and mWeight stay 0 until the user picks a value in MyChooseDialog. In that
            // case the stored value is kept, and only when none exists a fixed default is sent:
            // 160/55 for old-man devices, 130/25 otherwise. The
            // ""+deviceType turns a null type into the text "null" before the check.
            String oldHeight = holderDetailDTO.getHeight();
            String oldWeight = holderDetailDTO.getWeight();
            boolean hasHeight = StringUtil.isValid(oldHeight) && !nullValue.equals(oldHeight);
            boolean hasWeight = StringUtil.isValid(oldWeight) && !nullValue.equals(oldWeight);
            holderDetailDTO.setHeight(mHeight == 0 ? (hasHeight ? oldHeight : (DeviceAdapter.isOldManDevice(""+deviceType) ? "160": "130")) : mHeight + "");
            holderDetailDTO.setWeight(mWeight == 0 ? (hasWeight ? oldWeight : (DeviceAdapter.isOldManDevice(""+deviceType) ? "55": "25")) : mWeight + "");
            holderDetailDTO.setMonitorId(monitorId);
            holderDetailDTO.setAvatar(mCurrentPhotoPath);
            // The SIM is taken from the field as typed, even when that field is locked for this
            // device type.
            holderDetailDTO.setSim(etPhoneNumber.getText().toString());
            // Asynchronous; progress starts in onStart and the outcome is handled as
            // UPDATE_HOLDER_INFO in onApiResult.
            SWHttpApi.updateHolderDetail(this, holderDetailDTO);
        }
    }

    /**
     * Candy devices hide height, weight, grade, relationship and the divider; Gen1 devices show
     * height, weight and relationship; all others show only height and weight. The grade row is
     * hidden in every branch.
     */
    private void switchParticularDeviceType(String deviceType) {
        if (DeviceAdapter.isCandy(deviceType)) {
            llHeight.setVisibility(View.GONE);
            llWeight.setVisibility(View.GONE);
            llGrade.setVisibility(View.GONE);
            llRelationship.setVisibility(View.GONE);
            findViewById(R.id.holder_detail_line).setVisibility(View.GONE);
        } else if (DeviceAdapter.isGen1(deviceType)) {
            llHeight.setVisibility(View.VISIBLE);
            llWeight.setVisibility(View.VISIBLE);
            llGrade.setVisibility(View.GONE);
            llRelationship.setVisibility(View.VISIBLE);
        } else {
            llHeight.setVisibility(View.VISIBLE);
            llWeight.setVisibility(View.VISIBLE);
            llGrade.setVisibility(View.GONE);
            llRelationship.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(SAVE_INSTANCE_MONITORID, monitorId);
        outState.putLong(SAVE_INSTANCE_HOLDERID, holderId);
        // The photo path is kept so a pending avatar survives recreation of the activity.
        outState.putString(SAVE_INSTANCE_IMAGE_PATH, mCurrentPhotoPath);
    }

    private void getHolderDetail() {
        // The request needs both ids; a holder with either id at 0 is shown from cache only.
        if (holderId != 0 && monitorId != 0) {
            SWHttpApi.getHolderDetail(this, monitorId, holderId);
        }
    }

    @Override
    public void onStart(ApiEnum apitype, Object extraInfo) {
        // Saving shows a "processing" message; every other call shows "loading".
        switch (apitype) {
            case UPDATE_HOLDER_INFO:
                ProgressHUD.showProgress(this, R.string.processing);
                break;
            default:
                ProgressHUD.showProgress(this, R.string.loading);
                break;
        }
    }

    @Override
    public void onApiResult(boolean flag, String msg, ApiEnum apitype, ReturnBean<?> rt, Object extraInfo) {
        // On failure the progress HUD closes with an error message and no state changes.
        if (!flag) {
            switch (apitype) {
                case UPDATE_HOLDER_INFO:
                    ProgressHUD.dismissProgress(this, false, getResources().getString(R.string.submit_failure));
                    break;
                default:
                    ProgressHUD.dismissProgress(this, false, R.string.progress_dialog_msg_failed_default);
                    break;
            }
            return;
        }

        ProgressHUD.dismissProgress(this);
        switch (apitype) {
            case GET_HOLDER_DETAIL:
                // The server detail replaces the DTO; if a local record exists it is updated from
                // the DTO and becomes currentHolder. The screen is always redrawn from
                // currentHolder, so without a local record it keeps showing the cache.
                holderDetailDTO = (HolderDetailDTO) rt.getObject();
                if (holderDetailDTO == null) {
                    return;
                }
                HolderInfo holderInfo = DBHelper.getHolderById(holderDetailDTO.getHolderId());
                if (holderInfo != null) {
                    holderDetailDTO.copyTo(holderInfo);
                    currentHolder = holderInfo;
                    DBHelper.updateHolder(this, currentHolder);
                }
                showCacheViewText(currentHolder);
                break;
            case UPDATE_HOLDER_INFO:
                // The server returns the stored avatar file name; it replaces the cached avatar
                // only when it is non-empty.
                String fileName = (String) rt.getObject();
                if (holderDetailDTO == null) {
                    return;
                }
                // The device type is set on the DTO before it is copied into the cached holder and
                // written to the database.
                holderDetailDTO.setDeviceType(deviceType);
                holderDetailDTO.copyTo(currentHolder);
                if (!TextUtils.isEmpty(fileName)) {
                    currentHolder.setFullAvatar(fileName);
                }
                DBHelper.updateHolder(this, currentHolder);
                ToastUtil.show(this, getResources().getString(R.string.submit_succeed));
                finish();
                break;
            case UNBOUND_DEVICE:
                // The holder is removed locally, all user data is cleared once no holder is left,
                // and the holder list is fetched again to choose the next screen.
                DBHelper.delHolder(currentHolder);
                if (DBHelper.getHolders().size() == 0) {
                    //没设备的时候清除用户数据
                    DBHelper.delAllData();
                }
                SWHttpApi.getHolderList(this, App.getInstance().getUser_2().getId());
                break;
            case CANCEL_FOLLOW:
                DBHelper.delHolder(currentHolder);
                if (DBHelper.getHolders().size() == 0) {
                    //没设备的时候清除用户数据
                    DBHelper.delAllData();
                }
                SWHttpApi.getHolderList(this, App.getInstance().getUser_2().getId());
                Toast.makeText(this, getResources().getString(R.string.cancel_succeed), Toast.LENGTH_SHORT).show();
                break;
            case GET_HOLDER_LIST:
                // An empty list opens the add-device screen without a back option, otherwise the
                // main tabs open; both clear the stack above them, and this screen closes.
                List<HolderInfo> holders = (List<HolderInfo>) rt.getObject();
                if (holders.size() == 0) {
                    Intent intent = new Intent(HolderBaseInfoActivity.this, AddCapsuleActivity.class);
                    intent.putExtra(AddCapsuleActivity.EXTRA_CAN_GO_BACK, false);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(HolderBaseInfoActivity.this, MainTabActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                finish();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Fires for both the name and the SIM field, because both register this activity as their
        // watcher.
        isChanged = true;
    }
}
