/*
 * Shows a holder's movement-reminder switch and a static-time reminder switch with its hour range,
 * all read from the HolderInfo passed in the "current_holder" extra. A click on either switch
 * sends its own request, and confirming the range dialog sends the range with the on flag "1".
 * onApiResult writes confirmed values into the HolderInfo and the local database. On failure it
 * puts the switches and the range back to their last confirmed state, held in the saved fields.
 * onStart shows a progress indicator when a request starts.
 */
package com.vellebex.watch.ui.setting.watch;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.vellebex.utils.ScreenUtils;
import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watch.bean.HolderInfo;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.database.DBHelper;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.LocationFrequenyDialog;
import com.vellebex.widget.ProgressHUD;
import com.vellebex.widget.wheel.ArrayWheelAdapter;
import com.vellebex.widget.wheel.WheelView;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 运动提醒
 */

public class SportRemindActivity extends BaseActivity {
    @ViewInject(R.id.ck_sport)
    private CheckBox sportCB;

    @ViewInject(R.id.ck_static)
    private CheckBox staticCB;
    @ViewInject(R.id.static_time_layout)
    private View staticTimeLayout;
    @ViewInject(R.id.tv_static_time)
    private TextView staticTimeTV;
    @ViewInject(R.id.di_staic_time)
    private View staticTimeDI;
    private LocationFrequenyDialog dialog;

    /**
     * Working copy of the holder; the click handlers change its hours before the request is
     * answered, so a failure restores them from savedStartHours and savedEndHours.
     */
    private HolderInfo mHolderInfo;
    /**
     * Last confirmed range and its label text, taken in onCreate and after each successful
     * SET_STATIC_OPEN; they are used only to undo a failed one.
     */
    private String savedStartHours;
    private String savedEndHours;
    private CharSequence savedTimeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sport_remind, R.string.set_frag_motor_pattern, true);

        mHolderInfo = (HolderInfo) this.getIntent().getSerializableExtra("current_holder");
        // With no holder the views keep their layout defaults and initDialog is not run.
        if (mHolderInfo == null) {
            return;
        }

        // Non-admins see both switches but cannot change them.
        if (!mHolderInfo.isAdmin()) {
            sportCB.setEnabled(false);// 运动提醒
            staticCB.setEnabled(false);// 久坐提醒
        }
        sportCB.setChecked(mHolderInfo.isMoveRemind());
        staticCB.setChecked(mHolderInfo.isStaticOpen());

        initDialog();
        String startHours = mHolderInfo.getStartHours();
        String endHours = mHolderInfo.getEndHours();
        // Missing or equal hours show the full day. Otherwise "08:00" to "22:00" shows
        // "08:00-22:00", while "22:00" to "06:00", whose end is earlier, is shown through the
        // set_disturb_time1 format.
        if (startHours != null && endHours != null && !startHours.equals(endHours)) {
            if (between(startHours, endHours)) {
                staticTimeTV.setText(startHours + "-" + endHours);
            } else {
                staticTimeTV.setText(String.format(getString(R.string.set_disturb_time1), startHours, endHours));
            }
        } else {
            staticTimeTV.setText("00:00-23:59");
        }
        savedStartHours = mHolderInfo.getStartHours();
        savedEndHours = mHolderInfo.getEndHours();
        savedTimeText = staticTimeTV.getText();
    }

    /**
     * Strips dashes, whitespace and colons and compares the rest as numbers: "08:00" gives 800 and
     * "22:00" gives 2200, so between("08:00", "22:00") is true, and equal times are true as well.
     * Anything that isn't digits after stripping throws NumberFormatException.
     */
    public boolean between(String start, String end) {
        long s = Long.valueOf(start.replaceAll("[-\\s:]", ""));
        long m = Long.valueOf(end.replaceAll("[-\\s:]", ""));
        return m >= s;
    }

    /**
     * Bound as a checked-change listener, so it runs for clicks and for the setChecked in
     * onApiResult, keeping the range row and its divider visible only while the static reminder is
     * on.
     */
    @Event(value = R.id.ck_static, type = CompoundButton.OnCheckedChangeListener.class)
    private void onCheckedChanged(CompoundButton v, boolean isChecked) {
        switch (v.getId()) {
            case R.id.ck_static:
                staticTimeLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                staticTimeDI.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
        }
    }

    /**
     * Twenty-four hourly labels shared by both wheels, so a wheel index is the hour; 23:59 is not
     * among them.
     */
    private static final String[] COUNTRIES = new String[]{
            "00:00", "01:00", "02:00", "03:00", "04:00", "05:00",
            "06:00", "07:00", "08:00", "09:00", "10:00", "11:00",
            "12:00", "13:00", "14:00", "15:00", "16:00", "17:00",
            "18:00", "19:00", "20:00", "21:00", "22:00", "23:00"
    };

    @Event(value = {R.id.ck_sport, R.id.ck_static, R.id.static_time_layout})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ck_sport:
                // The checkbox has already flipped when the click arrives, so its state is the
                // requested new value; a failure toggles it back.
                String moveRemind = sportCB.isChecked() ? "1" : "0";
                ProgressHUD.showProgress(this, R.string.submit);
                SWHttpApi.setMoveRemind(this, mHolderInfo.getHolderId(), moveRemind);
                break;
            case R.id.ck_static:
                ProgressHUD.showProgress(this, R.string.submit);
                staticTimeLayout.setVisibility(staticCB.isChecked() ? View.VISIBLE : View.GONE);
                // Null hours, the text "null" or empty hours are replaced with the full-day range
                // before sending, so the request carries both ends.
                if (mHolderInfo.getStartHours() == null || "null".equals(mHolderInfo.getStartHours())
                        || "".equals(mHolderInfo.getStartHours())) {
                    mHolderInfo.setStartHours("00:00");
                }
                if (mHolderInfo.getEndHours() == null || "null".equals(mHolderInfo.getEndHours())
                        || "".equals(mHolderInfo.getEndHours())) {
                    mHolderInfo.setEndHours("23:59");
                }
                SWHttpApi.setStaticOpen(this, mHolderInfo.getHolderId(), staticCB.isChecked() ? "1" : "0",
                        mHolderInfo.getStartHours(), mHolderInfo.getEndHours());
                break;
            case R.id.static_time_layout:
                dialog.show();
                break;
        }
    }

    private void initDialog() {
        View personal = getLayoutInflater().inflate(R.layout.dialog_add_dtime, null);
        TextView tvTitle = personal.findViewById(R.id.tv_title);
        WheelView startTime = personal.findViewById(R.id.start_time);
        WheelView endTime = personal.findViewById(R.id.end_time);
        Button btnCancel = personal.findViewById(R.id.btn_cancel);
        Button btnAdd = personal.findViewById(R.id.btn_add);
        dialog = new LocationFrequenyDialog(this, R.style.dw_dialog, personal);
        int mLarge = ScreenUtils.getfontsize(this, 40);
        int msmall = ScreenUtils.getfontsize(this, 35);
        startTime.setTextSize(mLarge, msmall);
        endTime.setTextSize(mLarge,msmall);
        tvTitle.setText(R.string.notification_static_time);

        startTime.setVisibleItems(5);
        ArrayWheelAdapter<String> adapterstart = new ArrayWheelAdapter<String>(COUNTRIES);
        startTime.setAdapter(adapterstart);
        endTime.setVisibleItems(5);
        ArrayWheelAdapter<String> adapterend = new ArrayWheelAdapter<String>(COUNTRIES);
        endTime.setAdapter(adapterend);

        String startHours = mHolderInfo.getStartHours();
        String endHours = mHolderInfo.getEndHours();
        // Each wheel moves to the label equal to the stored hour; a stored value not in the list,
        // such as "23:59", leaves that wheel where it was.
        if (startHours != null && endHours != null && !startHours.equals("") && !endHours.equals("")) {
            for (int i = 0; i < COUNTRIES.length; i++) {
                if (startHours.equals(COUNTRIES[i])) {
                    startTime.setCurrentItem(i);
                }
                if (endHours.equals(COUNTRIES[i])) {
                    endTime.setCurrentItem(i);
                }
            }
        } else {
            startTime.setCurrentItem(0);
            endTime.setCurrentItem(0);
        }

        btnCancel.setOnClickListener(arg1 -> dialog.dismiss());
        btnAdd.setOnClickListener(v -> {
            dialog.dismiss();
            String info;
            // Compares indices: equal picks mean the full day 00:00-23:59; start 22 and end 6
            // store "22:00" and "06:00" and use the set_disturb_time1 text; start 8 and end 22 use
            // notification_static_time1.
            if (startTime.getCurrentItem() == endTime.getCurrentItem()) {
                mHolderInfo.setStartHours("00:00");
                mHolderInfo.setEndHours("23:59");
                info = "00:00-23:59";
            } else if (startTime.getCurrentItem() > endTime.getCurrentItem()) {
                mHolderInfo.setStartHours(startTime.getAdapter().getItem(startTime.getCurrentItem()));
                mHolderInfo.setEndHours(endTime.getAdapter().getItem(endTime.getCurrentItem()));
                info = String.format(getString(R.string.set_disturb_time1), mHolderInfo.getStartHours(), mHolderInfo.getEndHours());
            } else {
                mHolderInfo.setStartHours(startTime.getAdapter().getItem(startTime.getCurrentItem()));
                mHolderInfo.setEndHours(endTime.getAdapter().getItem(endTime.getCurrentItem()));
                info = String.format(getString(R.string.notification_static_time1), mHolderInfo.getStartHours(), mHolderInfo.getEndHours());
            }
            staticTimeTV.setText(info);
            // The range request always sends "1" whatever the checkbox shows, and the label
            // changes before the answer; a failure restores it from savedTimeText.
            SWHttpApi.setStaticOpen(SportRemindActivity.this, mHolderInfo.getHolderId(), "1",
                    mHolderInfo.getStartHours(), mHolderInfo.getEndHours());
        });
    }

    @Override
    public void onStart(ApiEnum api, Object refs) {
        // Shows progress for every request that starts, including the one sent from the range
        // dialog, which shows none itself.
        ProgressHUD.showProgress(this, R.string.submit);
    }

    @Override
    public void onApiResult(boolean success, String message, ApiEnum api, ReturnBean<?> data, Object refs) {
        if (success) {
            switch (api) {
                case SET_MOVE_REMIND:
                    // The change is written into the HolderInfo and the local database only once
                    // the server accepts it.
                    mHolderInfo.setIsMoveRemind(sportCB.isChecked());
                    DBHelper.updateHolder(this, mHolderInfo);
                    ProgressHUD.dismissProgress(this, true, R.string.sos_set_succeed);
                    break;

                case SET_STATIC_OPEN:
                    mHolderInfo.setStaticOpen(staticCB.isChecked());
                    DBHelper.updateHolder(this, mHolderInfo);
                    // The confirmed range becomes the new rollback point.
                    savedStartHours = mHolderInfo.getStartHours();
                    savedEndHours = mHolderInfo.getEndHours();
                    savedTimeText = staticTimeTV.getText();
                    ProgressHUD.dismissProgress(this, true, R.string.sos_set_succeed);
                    break;

            }
        } else {
            ProgressHUD.dismissProgress(this, false, message);
            switch (api) {
                case SET_MOVE_REMIND:
                    // toggle undoes the click's flip; it fires no click, so no new request is
                    // sent.
                    sportCB.toggle();
                    break;
                case SET_STATIC_OPEN:
                    // Restoring from the HolderInfo instead of toggling also covers range-dialog
                    // requests, which never touched the checkbox; setChecked runs
                    // onCheckedChanged, which re-syncs the row's visibility.
                    staticCB.setChecked(mHolderInfo.isStaticOpen());
                    mHolderInfo.setStartHours(savedStartHours);
                    mHolderInfo.setEndHours(savedEndHours);
                    staticTimeTV.setText(savedTimeText);
                    break;
            }
        }
    }

}
