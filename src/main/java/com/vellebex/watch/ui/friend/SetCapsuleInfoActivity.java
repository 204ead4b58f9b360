/*
 * Collects the profile of the person who wears a newly bound device and uploads it, then waits
 * until the server lists that device before opening the main screen. onCreate reads holderId and
 * deviceType from the launching extras and shows or hides rows by device type. The choose dialogs,
 * date window, relation screen and photo picker each fill one field. uploadInfo checks and sends
 * the form; a successful onApiResult starts a timer that polls the holder list. initHolder stops
 * polling and opens the main screen once holderId appears or the attempt count passes eight.
 */
package com.vellebex.watch.ui.friend;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellebex.utils.EditTextUtils;
import com.vellebex.utils.ImageUtils;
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
import com.vellebex.watch.ui.setting.watch.RelationActivity;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.ChooseDialog;
import com.vellebex.widget.DateWindow;
import com.vellebex.widget.ProgressHUD;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class SetCapsuleInfoActivity extends PictureActivity {
    private DateWindow dateWin;
    @ViewInject(R.id.ll_grade)
    private LinearLayout ll_grade;
    @ViewInject(R.id.ll_height)
    private LinearLayout ll_height;
    @ViewInject(R.id.ll_weight)
    private LinearLayout ll_weight;
    @ViewInject(R.id.avatar)
    private ImageView headImage;
    @ViewInject(R.id.name)
    private EditText etName;
    @ViewInject(R.id.phone)
    private EditText etPhone;
    @ViewInject(R.id.phone_button)
    private LinearLayout ll_phone;
    @ViewInject(R.id.tv_sex)
    private TextView sexTV;
    @ViewInject(R.id.tv_height)
    private TextView ed_height;
    @ViewInject(R.id.tv_weight)
    private TextView ed_weight;
    @ViewInject(R.id.birthday)
    private TextView tvBirthday;
    @ViewInject(R.id.tv_grade)
    private TextView tv_grade;

    /**
     * Polling task created by startTimer; cancelled and cleared once the device is found, after
     * the attempt limit, or in onDestroy.
     */
    private TimerTask getHolderTask;
    String[] grade;
    private String maleLabel;
    private String femaleLabel;
    private String heightHint;
    private String weightHint;

    int deviceType = 0;
    private long holderId;
    private File headFile;
    private String mCurrentPhotoPath;

    /**
     * Set by initHolder when holderId is in the fetched list, and reset right after it is acted
     * on.
     */
    private boolean isAddSuccess = false;
    private MyChooseDialog heightDialog;
    private MyChooseDialog weightDialog;
    private static final int BABY_RELATION = 115;

    /**
     * Gender value sent to the server, "male" or "woman"; the sex dialog and the sex result both
     * keep it matched to sexTV.
     */
    private String sex = "male";
    private static final int REQUEST_SEX = 1000;
    private int sexInt;
    String[] relation;
    /**
     * Index into the relation array, returned by RelationActivity and sent as the relation field.
     */
    private int relationflag;
    /**
     * Grade index from the grade dialog; it stays 0 while the grade row is hidden.
     */
    private int gradeflag = 0;
    private MyChooseDialog sexDialog;
    @ViewInject(R.id.ll_relationship)
    private LinearLayout rl_relation;
    @ViewInject(R.id.tv_relation)
    private TextView tv_relation;
    private MyChooseDialog gradeDialog;
    private Timer getHolderTimer;
    /**
     * Number of polling ticks run so far. The first tick makes it 1, so the limit test timeCount >
     * 8 first holds on the ninth tick.
     */
    private int timeCount = 0;
    /**
     * Chosen weight and height; 0 means nothing was picked, and uploadInfo then sends a default.
     */
    private int mWeight = 0;
    private int mHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_add_capsule_info, R.string.add_capsule_info, true);
        hideLeftBtn();
        // The extras must be present: holderId identifies the device that initHolder waits for,
        // and deviceType selects the rows shown.
        Bundle bundle = getIntent().getExtras();
        holderId = bundle.getLong("holderId");
        deviceType = bundle.getInt("deviceType");
        Resources resources = this.getResources();
        relation = resources.getStringArray(R.array.add_capsule_relation);
        grade = resources.getStringArray(R.array.add_capsule_grade);
        maleLabel = this.getResources().getString(R.string.add_capsule_m);
        femaleLabel = this.getResources().getString(R.string.add_capsule_w);
        heightHint = resources.getString(R.string.hight_hint);
        weightHint = resources.getString(R.string.weight_hint);

        initDialog();
        //智能手环不要填写信息
        if (DeviceAdapter.isCandy(deviceType + "")) {
            ll_height.setVisibility(View.GONE);
            ll_weight.setVisibility(View.GONE);
            ll_grade.setVisibility(View.GONE);
            rl_relation.setVisibility(View.GONE);
        } else if(DeviceAdapter.isGen1(deviceType + "")){
            ll_height.setVisibility(View.VISIBLE);
            ll_weight.setVisibility(View.VISIBLE);
            ll_grade.setVisibility(View.GONE);
            rl_relation.setVisibility(View.VISIBLE);
        } else {
            ll_height.setVisibility(View.VISIBLE);
            ll_weight.setVisibility(View.VISIBLE);
            ll_grade.setVisibility(View.GONE);
            rl_relation.setVisibility(View.GONE);
        }
        tv_grade.setText(grade[0]);
        sexTV.setText(maleLabel);
        // The phone row is shown only for Gen2 devices, matching uploadInfo, which requires a
        // phone number only for them.
        if (DeviceAdapter.isGen2(deviceType + "")) {
            ll_phone.setVisibility(View.VISIBLE);
        } else {
            ll_phone.setVisibility(View.GONE);
        }
        if (DeviceAdapter.isOldManDevice(deviceType + "")) {
            ed_height.setHint(getResources().getString(R.string.add_capsule_older_height_hint));
            ed_weight.setHint(getResources().getString(R.string.add_capsule_older_weight_hint));
        }
    }

    private void initDialog() {
        heightDialog = new MyChooseDialog(this, 1);
        sexDialog = new MyChooseDialog(this, 5);
        weightDialog = new MyChooseDialog(this, 2);
        gradeDialog = new MyChooseDialog(this, 4);
        dateWin = new DateWindow(this, DateWindow.BIRTHDAY_YEAR_VALUE);
        // The chosen text is parsed as yyyy-MM-dd. A date later than now is refused with a toast,
        // while text that fails to parse is still shown.
        dateWin.setDataListener(text -> {
            if (!TextUtils.isEmpty(text)) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = sdf.parse(text);
                    if (date.getTime() > System.currentTimeMillis()) {
                        ToastUtil.show(SetCapsuleInfoActivity.this, R.string.birthday_after_today);
                        return;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                tvBirthday.setText(text);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Name input is capped at 16 characters.
        EditTextUtils.limitInput(etName, 16);
        EditTextUtils.limitInput(etPhone);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getHolderTask != null) {
            getHolderTask.cancel();
            getHolderTask = null;
        }
    }

    @Event(value = {R.id.birthday_button, R.id.avatar, R.id.AddInfo_FinishBtn, R.id.layout_Sex, R.id.ll_height, R.id.ll_relationship,R.id.ll_weight, R.id.ll_avatar, R.id.ll_grade},
            type = View.OnClickListener.class)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.birthday_button:
                dateWin.show(tvBirthday.getText().toString());
                break;
            case R.id.AddInfo_FinishBtn:
                uploadInfo();
                break;
            case R.id.layout_Sex:
                // Maps the stored gender to the dialog row, 0 for male and 1 for woman; any other
                // value falls back to 0. setCurrent runs after show.
                if ("male".equals(sex)) {
                    sexInt = 0;
                } else if ("woman".equals(sex)) {
                    sexInt = 1;
                } else {
                    sexInt = 0;
                }
                sexDialog.show();
                sexDialog.setCurrent(sexInt);
                break;
            case R.id.avatar:
            case R.id.ll_avatar:
                showPopupMenu();
                break;
            case R.id.ll_height:
                // The dialog is preset from the row's current label, which onResult writes as the
                // number followed by heightHint.
                heightDialog.setCurrent(ed_height.getText().toString());
                heightDialog.show();
                break;
            case R.id.ll_weight:
                weightDialog.setCurrent(ed_weight.getText().toString());
                weightDialog.show();
                break;
            case R.id.ll_grade:
                if (StringUtil.isEmpty(tv_grade.getText().toString())) {
                    gradeDialog.setCurrent(0);
                } else {
                    gradeDialog.setCurrent(tv_grade.getText().toString());
                }
                gradeDialog.show();
                break;
            case R.id.ll_relationship:
                Intent babyRelation = new Intent(this, RelationActivity.class);
                // The current index is sent as a string and need_save is false, so the choice
                // comes back through onActivityResult under BABY_RELATION.
                babyRelation.putExtra("relation", relationflag + "");
                babyRelation.putExtra("need_save", false);
                startActivityForResult(babyRelation, BABY_RELATION);
                break;
            default:
                break;
        }
    }

    private void uploadInfo() {
        String name = etName.getText().toString();
        String birthday = tvBirthday.getText().toString();
        String phone = etPhone.getText().toString();
        // Gen2 devices need a phone number before the name is checked. Both checks trim, so text
        // made only of whitespace counts as empty.
        if (DeviceAdapter.isGen2(deviceType + "") && phone.trim().length() <= 0) {
            ToastUtil.show(this, getResources().getString(R.string.set_capsuleinfo_sim_hint));
        } else if (name.trim().length() <= 0) {
            ToastUtil.show(this, getResources().getString(R.string.add_capsule_nickname_hint));
        } else {
            ProgressHUD.showProgress(this, R.string.add_capsule_adding);
            // Unpicked values fall back by device kind: 160 cm and 55 kg for elderly devices, 130
            // cm and 25 kg otherwise. For example, mHeight 0 on a non-elderly device sends "130".
            String height = mHeight == 0 ? DeviceAdapter.isOldManDevice(deviceType + "") ? "160" : "130" : mHeight + "";
            String weight = mWeight == 0 ? DeviceAdapter.isOldManDevice(deviceType + "") ? "55" : "25" : mWeight + "";
            HolderDetailDTO holder = new HolderDetailDTO();
            holder.setHolderId(holderId);
            holder.setName(name);
            holder.setBirthday(birthday);
            holder.setHeight(height);
            holder.setSim(phone);
            holder.setWeight(weight);
            holder.setGender(sex);
            holder.setGrade(gradeflag + "");
            holder.setRelation(relationflag + "");
            // The result arrives in onApiResult; headFile is the photo picked last, or null when
            // none was picked.
            SWHttpApi.addHolderInfo(SetCapsuleInfoActivity.this, holder, headFile);
        }
    }

    @Override
    public void onApiResult(boolean success, String msg, ApiEnum type, ReturnBean<?> returnBean, Object obj) {
        // Success only means the profile was accepted; the device list is then polled until the
        // new holder shows up.
        if (success) {
            startTimer();
        } else {
            ProgressHUD.dismissProgress(this, false, getString(R.string.add_capsule_info_failure));
        }
    }

    /**
     * 保存设备列表，并检查新添加的设备是否已在其中
     */
    private void initHolder(List<HolderInfo> holders) {
        // An empty list skips the loop and leaves isAddSuccess false. Each pass saves the whole
        // list and re-applies the stored current holder. This runs inside a try, so an exception
        // on one pass does not stop the scan.
        for (int i = 0; i < holders.size(); i++) {
            try {
                if (holders.get(i).getHolderId() == holderId) {
                    isAddSuccess = true;
                    if (null != getHolderTask) {
                        getHolderTask.cancel();
                        getHolderTask = null;
                    }
                }
                DBHelper.saveHolders(holders);
                if (DBHelper.getHolders().size() != 0) {
                    DBHelper.setCurrentHolder(DBHelper.getCurrentHolder());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtil.d("是否添加设备成功：" + isAddSuccess);

        // On a match, the last entry in the server list becomes the current holder before the main
        // screen opens.
        if (isAddSuccess) {
            ProgressHUD.dismissProgress(this);
            if (holders.size() > 0) {
                DBHelper.setCurrentHolder(holders.get(holders.size() - 1));
            }
            isAddSuccess = false;
            LogUtil.i("添加设备成功");
            App.getInstance().startMain(this, true);
        }
        LogUtil.d("第" + timeCount + "次刷新");
        // After the ninth tick the wait ends even without a match, and the main screen opens
        // anyway.
        if (timeCount > 8) {
            if (getHolderTask != null) {
                getHolderTask.cancel();
                getHolderTask = null;
            }
            ProgressHUD.dismissProgress(this);
            App.getInstance().startMain(this, true);
        }
    }

    /**
     * The picker starts at today. The month is zero-based, so month 0 and day 5 become "01" and
     * "05" in the year-month-day text.
     */
    private void showStartTimeDialog(TextView tv) {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog startDialog = new DatePickerDialog(this, (view, year, month, dayOfMonth) -> {
            String mon = String.format(Locale.getDefault(), "%02d", month + 1);
            String day = String.format(Locale.getDefault(), "%02d", dayOfMonth);
            tv.setText(String.format(Locale.getDefault(), "%d-%s-%s", year, mon, day));
        }, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        startDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // relationflag indexes the relation array, so RelationActivity must return a value
            // within its range.
            case BABY_RELATION:
                if (data != null) {
                    relationflag = data.getExtras().getInt("relation");
                    tv_relation.setText(relation[relationflag]);
                }

                break;
            case REQUEST_SEX:
                // A null result returns before the photo refresh at the end of this method.
                if (data == null) {
                    return;
                }
                // Only 0 and 1 change the field. -1, the default when the extra is missing, leaves
                // sexTV and sex unchanged.
                sexInt = data.getIntExtra("sex_result", -1);
                if (sexInt == 0) {
                    sexTV.setText(getResources().getString(R.string.add_capsule_m));
                    sex = "male";
                } else if (sexInt == 1) {
                    sexTV.setText(getResources().getString(R.string.add_capsule_w));
                    sex = "woman";
                }
                break;
        }
        // Runs after each request code handled above, showing the last photo again and keeping
        // headFile matched to it.
        if (mCurrentPhotoPath != null) {
            headFile = new File(mCurrentPhotoPath);
            ImageUtils.displayImage(this, headImage, mCurrentPhotoPath);
        }
    }

    @Override
    public void handleTakePicture(String photoPath) {
        mCurrentPhotoPath = photoPath;
        if (mCurrentPhotoPath != null) {
            headFile = new File(mCurrentPhotoPath);
            ImageUtils.displayImage(this, headImage, mCurrentPhotoPath);
        }
    }

    /**
     * Routes each dialog's pick by the type number given in initDialog: 1 height, 2 weight, 4
     * grade, 5 sex.
     */
    private class MyChooseDialog extends ChooseDialog {

        MyChooseDialog(Context context, int type) {
            super(context, type);
        }

        @Override
        protected void onResult(int type, String result, int flag) {
            switch (type) {
                case 1:
                    // The unit is stripped and the rest must parse as an integer. For example,
                    // "150cm" stores 150 and shows "150" followed by heightHint.
                    String height = result.trim().replace("cm", "");
                    mHeight = Integer.parseInt(height.trim());
                    ed_height.setText(height + heightHint);
                    break;
                case 2:
                    String weight = result.trim().replace("kg", "");
                    mWeight = Integer.parseInt(weight.trim());
                    ed_weight.setText(weight + weightHint);
                    break;
                case 5:
                    sexTV.setText(result);
                    // Matching is against the localized labels; any other text falls back to
                    // "male".
                    if (maleLabel.equals(result)) {
                        sex = "male";
                    } else if (femaleLabel.equals(result)) {
                        sex = "woman";
                    } else {
                        sex = "male";
                    }
                    break;
                case 4:
                    tv_grade.setText(result);
                    // flag is the picked index and becomes gradeflag.
                    gradeflag = flag;
                    break;
            }
        }
    }

    /**
     * Back does nothing here. With the left title button hidden in onCreate, the screen is left
     * through the upload and polling flow.
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }

    private void startTimer() {
        ProgressHUD.showProgress(this, R.string.get_holder_capsule);
        // A daemon timer, so it does not keep the process alive; any previous task is cancelled
        // before a new one replaces it.
        getHolderTimer = new Timer(true);
        if (getHolderTask != null) {
            getHolderTask.cancel();
        }
        getHolderTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    LogUtil.i("刷新设备"+timeCount+"次");
                    timeCount++;
                    getHolderOne(SetCapsuleInfoActivity.this);
                });
            }
        };
        LogUtil.i("15s后刷新设备");
        // The first run has no delay, then one runs every 15 s. Each run is posted to the UI
        // thread because its callbacks show progress and start screens.
        getHolderTimer.schedule(getHolderTask, 0, 15 * 1000);
    }

    public void getHolderOne(Context mActivity) {
        // Reaching the limit cancels the task before this request, so the request is the last one;
        // its callbacks then move on to the main screen.
        if (timeCount > 8) {
            if (getHolderTask != null) {
                getHolderTask.cancel();
                getHolderTask = null;
            }
        }
        SWHttpApi.getHolderList(new BaseApi.Callback() {
                                    @Override
                                    public void onFailure(Throwable t, ApiEnum type, Object obj) {
                                        Log.d("bindFaile", "绑定失败" + type);
                                        if (timeCount > 8) {
                                            ProgressHUD.dismissProgress(SetCapsuleInfoActivity.this);
                                            App.getInstance().startMain(SetCapsuleInfoActivity.this, true);
                                        }
                                    }

                                    @SuppressWarnings("unchecked")
                                    @Override
                                    public void onSuccess(Object entity, ApiEnum type, Object obj) {
                                        ReturnBean<List<HolderInfo>> returnBean = (ReturnBean<List<HolderInfo>>) entity;
                                        // Only code "1" carries a holder list. Other codes wait
                                        // for the next tick; after the limit they open
                                        // MainTabActivity, clearing activities above it, and close
                                        // this screen.
                                        if ("1".equals(returnBean.getCode())) {
                                            List<HolderInfo> holders = returnBean.getObject();
                                            initHolder(holders);
                                        } else {
                                            if (timeCount > 8) {
                                                ProgressHUD.dismissProgress(SetCapsuleInfoActivity.this);
                                                // 跳转到主页
                                                Intent intent = new Intent(SetCapsuleInfoActivity.this, MainTabActivity.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                                finish();
                                            }
                                        }
                                    }
                                }, App.getInstance().getUser_2().getId()
        );
    }

}
