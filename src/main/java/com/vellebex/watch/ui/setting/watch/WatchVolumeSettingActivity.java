/*
 * Loads the schedule and the whole list from the intent, fills the time label, seven weekday boxes
 * and the seek bar from the schedule, and rebuilds the schedule from those views when the save
 * action runs. The time dialog writes its choice straight into the label, so the label text
 * "HH:MM-HH:MM" is the only copy of the range, and save splits it. A weekday mask of seven '0'/'1'
 * characters links the boxes to the repeat expression in both directions.
 */
package com.vellebex.watch.ui.setting.watch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vellebex.utils.ToastUtil;
import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watch.bean.VolumeInfoDTO;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.TimeRangeDialog;

import java.util.List;
import java.util.Locale;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Edits one volume schedule ("holder_volume", id -1 when new): its time range, weekdays and
 * volume 0 to 7. A range that overlaps another schedule of "volume_list" on a shared day is
 * refused; otherwise the schedule goes back to VolumeListActivity, which saves it.
 */
public class WatchVolumeSettingActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {

    /**
     * Index i here is box i, label weekDays[i] and character i of the repeat expression, so the
     * three must stay in the same order.
     */
    private static final int[] WEEK_CHK_IDS = {R.id.watch_set_rang_chk0, R.id.watch_set_rang_chk1,
            R.id.watch_set_rang_chk2, R.id.watch_set_rang_chk3, R.id.watch_set_rang_chk4,
            R.id.watch_set_rang_chk5, R.id.watch_set_rang_chk6};

    @ViewInject(R.id.volume_set_tv_time)
    private TextView tvTime;
    @ViewInject(R.id.volume_set_tv_value)
    private TextView tvValue;
    @ViewInject(R.id.volume_set_seek_value)
    private SeekBar mValueBar;

    /**
     * Filled in onCreate; save reads them in array order to build the mask.
     */
    private CheckBox[] mWeekChks = new CheckBox[7];
    private TimeRangeDialog mTimeRangeDialog;
    private VolumeInfoDTO mVolume;
    /**
     * May be null, and then save skips the overlap check.
     */
    private List<VolumeInfoDTO> mVolumeList;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVolume = (VolumeInfoDTO) getIntent().getSerializableExtra("holder_volume");
        mVolumeList = (List<VolumeInfoDTO>) getIntent().getSerializableExtra("volume_list");
        // Finishing before setContentView means no view is ever touched for a missing schedule.
        if (mVolume == null) {
            finish();
            return;
        }
        setContentViewWithRightText(R.layout.act_watch_volume_setting, R.string.volume, R.string.save, v -> save(), true);

        // 半小时一档，00:00 到 24:00
        String[] times = new String[49];
        for (int i = 0; i < times.length; i++) {
            times[i] = String.format(Locale.US, "%02d:%02d", i / 2, i % 2 * 30);
        }
        mTimeRangeDialog = new TimeRangeDialog(this, R.string.special_time_choose, times);
        // Only the start is checked; a schedule with a start is shown with its end as stored.
        tvTime.setText(mVolume.getStartTime() == null ? "08:00-12:00" : mVolume.getStartTime() + "-" + mVolume.getEndTime());

        String[] weekDays = getResources().getStringArray(R.array.week_days);
        String loops = mVolume.getRepeatExpression();
        for (int i = 0; i < 7; i++) {
            mWeekChks[i] = findViewById(WEEK_CHK_IDS[i]);
            mWeekChks[i].setText(weekDays[i]);
            // A null or short expression leaves the remaining days unchecked.
            mWeekChks[i].setChecked(loops != null && i < loops.length() && loops.charAt(i) == '1');
        }
        mValueBar.setMax(VolumeInfoDTO.MAX_VALUE);
        mValueBar.setOnSeekBarChangeListener(this);
        mValueBar.setProgress(mVolume.getVolumeValue());
        // Set directly because setProgress does not reach onProgressChanged when the value stays
        // at its current level.
        tvValue.setText(String.valueOf(mVolume.getVolumeValue()));
    }

    @Event(value = {R.id.volume_set_tv_time})
    private void onClick(View v) {
        // Passes the current label so the dialog can start from that range.
        mTimeRangeDialog.show(tvTime.getText().toString(),
                (startPos, startTime, endPos, endTime) -> tvTime.setText(startTime + "-" + endTime));
    }

    private void save() {
        StringBuilder loops = new StringBuilder();
        for (CheckBox chk : mWeekChks) {
            loops.append(chk.isChecked() ? '1' : '0');
        }
        // range[0] is the start and range[1] the end, as long as the label keeps the "start-end"
        // form.
        String[] range = tvTime.getText().toString().split("-");
        if (mVolumeList != null) {
            for (VolumeInfoDTO other : mVolumeList) {
                // Zero-padded "HH:MM" strings sort like times, so this is a half-open overlap
                // test. 08:00-12:00 against 11:30-14:00 conflicts, since "08:00" < "14:00" and
                // "11:30" < "12:00". 12:00-14:00 does not, since "12:00" < "12:00" fails. The
                // schedule itself is skipped by id, and others without both times are skipped.
                if (other.getVolumeId() != mVolume.getVolumeId() && other.getStartTime() != null && other.getEndTime() != null
                        && range[0].compareTo(other.getEndTime()) < 0 && other.getStartTime().compareTo(range[1]) < 0
                        && shareDay(loops.toString(), other.getRepeatExpression())) {
                    ToastUtil.show(this, R.string.volume_conflict);
                    return;
                }
            }
        }
        // The schedule changes only after every check has passed, so a refused save leaves it as
        // it was.
        mVolume.setStartTime(range[0]);
        mVolume.setEndTime(range[1]);
        mVolume.setRepeatExpression(loops.toString());
        mVolume.setVolumeValue(mValueBar.getProgress());
        Intent data = new Intent();
        data.putExtra("holder_volume", mVolume);
        setResult(VolumeListActivity.RESULT_CODE, data);
        finish();
    }

    /**
     * A mask without any day ("0000000", once) meets every other schedule.
     */
    private boolean shareDay(String loops, String other) {
        // A missing mask on the other schedule also counts as shared.
        if (other == null || !loops.contains("1") || !other.contains("1")) {
            return true;
        }
        // Compares up to the shorter mask: "1100000" and "0100000" meet at index 1, while
        // "1000000" and "0100000" share no day.
        for (int i = 0; i < loops.length() && i < other.length(); i++) {
            if (loops.charAt(i) == '1' && other.charAt(i) == '1') {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs both for user drags and for setProgress, which keeps the number beside the bar in
        // step.
        tvValue.setText(String.valueOf(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
