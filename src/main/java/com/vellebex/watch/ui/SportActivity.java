/*
 * Shows one day's step count for the holder and lets the user edit the daily goal. onCreate reads
 * the holder and user from the intent and loads today. The day buttons move mDay and call showDay,
 * which sends a SPORT_COUNT request. onApiResult fills the views from StepCount and keeps
 * planValue, which the goal dialog uses as its starting text. A new goal shows only after the
 * server answers.
 */
package com.vellebex.watch.ui;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.vellebex.utils.CommonUtils;
import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watch.bean.HolderInfo;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.bean.StepCount;
import com.vellebex.watch.bean.User;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.ProgressHUD;
import com.vellebex.widget.TextEditDialog;

import java.util.Calendar;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 计步: the holder's steps, distance and calories of one day, today first, and the daily step
 * goal, which an edit sends to the watch.
 */
public class SportActivity extends BaseActivity {

    /**
     * SPORT_COUNT over a single day.
     */
    private static final int COUNT_TYPE_DAY = 0;

    @ViewInject(R.id.tvSportDate)
    private TextView tvDate;
    @ViewInject(R.id.tvNextDay)
    private TextView tvNextDay;
    @ViewInject(R.id.tvSportSteps)
    private TextView tvSteps;
    @ViewInject(R.id.tvSportGoal)
    private TextView tvGoal;
    @ViewInject(R.id.tvSportDistance)
    private TextView tvDistance;
    @ViewInject(R.id.tvSportCalory)
    private TextView tvCalory;

    private long memberId;
    private long holderId;
    /**
     * Last goal from the server. It is 0 until the first SPORT_COUNT answer arrives and is the
     * starting text of the goal dialog.
     */
    private int planValue;
    /**
     * The shown day, starting from now. Only its date part matters, because showDay formats it as
     * yyyy-MM-dd.
     */
    private Calendar mDay = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HolderInfo holder = (HolderInfo) getIntent().getSerializableExtra("current_holder");
        User user = (User) getIntent().getSerializableExtra("current_user");
        // Both extras supply the ids for every request, so without them the screen closes before
        // any layout is set.
        if (holder == null || user == null) {
            finish();
            return;
        }
        memberId = user.getId();
        holderId = holder.getHolderId();
        setContentView(R.layout.act_sport, R.string.sport_title, true);
        showDay();
    }

    @Event(value = {R.id.tvLastDay, R.id.tvNextDay, R.id.tvSportGoal})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvLastDay:
                // Stepping back has no lower bound, and each step sends a new request.
                mDay.add(Calendar.DATE, -1);
                showDay();
                break;
            case R.id.tvNextDay:
                // tvNextDay is disabled while today is shown, so this button steps forward only
                // from past days.
                mDay.add(Calendar.DATE, 1);
                showDay();
                break;
            case R.id.tvSportGoal:
                TextEditDialog.Show(this, getString(R.string.sport_goal_edit), String.valueOf(planValue), (dialog, which) -> {
                    dialog.dismiss();
                    try {
                        int goal = Integer.parseInt(((TextEditDialog) dialog).getCurrentText());
                        // Progress shows only after the request is sent. The label keeps the old
                        // goal until onApiResult handles UPDATE_SPORT_GOAL.
                        SWHttpApi.updateSportGoal(this, holderId, goal);
                        ProgressHUD.showProgress(this, R.string.sos_seting);
                    } catch (NumberFormatException e) {
                        // 空或过长的输入不发送
                    }
                }, null, InputType.TYPE_CLASS_NUMBER);
                break;
        }
    }

    /**
     * Loads the shown day; days after today are not offered.
     */
    private void showDay() {
        String day = CommonUtils.time2Date(mDay.getTimeInMillis(), "yyyy-MM-dd");
        // Both sides are formatted the same way, so any time on the same date counts as today.
        boolean isToday = day.equals(CommonUtils.time2Date(System.currentTimeMillis(), "yyyy-MM-dd"));
        tvDate.setText(isToday ? getString(R.string.today) : day);
        tvNextDay.setEnabled(!isToday);
        // Passing the same day as start and end with COUNT_TYPE_DAY asks for that one day's
        // totals.
        SWHttpApi.sportCount(this, memberId, holderId, COUNT_TYPE_DAY, day, day);
        ProgressHUD.showProgress(this, R.string.loading);
    }

    @Override
    public void onApiResult(boolean success, String message, ApiEnum api, ReturnBean<?> result, Object tag) {
        // A failed request of either kind only shows the message; the shown values and planValue
        // stay as they were.
        if (!success) {
            ProgressHUD.dismissProgress(this, false, message);
            return;
        }
        ProgressHUD.dismissProgress(this);
        if (api == ApiEnum.SPORT_COUNT) {
            StepCount count = (StepCount) result.getObject();
            planValue = count.getPlanValue();
            tvSteps.setText(String.valueOf(count.getStepValue()));
            tvGoal.setText(getString(R.string.sport_goal, planValue));
            tvDistance.setText(getString(R.string.sport_distance, count.getDistance()));
            tvCalory.setText(getString(R.string.sport_calory, count.getCalory()));
        } else if (api == ApiEnum.UPDATE_SPORT_GOAL) {
            // The answer's tag is taken as the goal that was sent, so the label changes only once
            // the server accepts it.
            planValue = (int) tag;
            tvGoal.setText(getString(R.string.sport_goal, planValue));
        }
    }
}
