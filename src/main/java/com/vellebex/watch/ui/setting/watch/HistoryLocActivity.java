/*
 * Shows one day of the current holder's reported positions on a Google map and lets the user step
 * through them. loadDay requests GET_HOLDER_POSITION for the whole day. onApiResult replaces
 * mPositions with the converted list, or with an empty one on failure. showPositions then hands
 * the list to the map and puts the seek bar on the last point. onClickPos writes the time and
 * address of one point and is also given to the map as its HistoryInterface callback.
 * showPositions runs again in onMapReady so a list that arrived first still gets drawn.
 */
package com.vellebex.watch.ui.setting.watch;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vellebex.utils.CommonUtils;
import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watch.bean.HolderPositionDto;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.constants.Constants;
import com.vellebex.watch.database.AppSetting;
import com.vellebex.watch.database.HolderPosition;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watch.ui.map.CalendarPopView;
import com.vellebex.watch.ui.map.GoogleMapView;
import com.vellebex.watch.ui.map.MapInterface;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.CalendarView;
import com.vellebex.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 历史轨迹: the current holder's positions of one day on the map, today first. The day is
 * picked from a calendar or stepped, the track line switched on or off, and the bar steps
 * through the positions.
 */
public class HistoryLocActivity extends BaseActivity implements CalendarView.OnItemClickListener,
        MapInterface.OnMapReadyListener, MapInterface.HistoryInterface, SeekBar.OnSeekBarChangeListener {

    @ViewInject(R.id.history_map_content)
    private FrameLayout mMapContent;
    @ViewInject(R.id.tvCalendar)
    private TextView tvCalendar;
    @ViewInject(R.id.tvNextDay)
    private TextView tvNextDay;
    @ViewInject(R.id.history_chk_line)
    private CheckBox chkLine;
    @ViewInject(R.id.history_seek_bar)
    private SeekBar mSeekBar;
    @ViewInject(R.id.history_tv_info)
    private TextView tvInfo;

    /**
     * Created in onCreate and still null if the screen closed for lack of a holder, which is why
     * the lifecycle methods check it.
     */
    private MapInterface mMapView;
    private CalendarPopView mCalendarView;
    private Calendar mDay = Calendar.getInstance();
    /**
     * Replaced by a new list on every position answer; the line switch redraws from whichever list
     * is current.
     */
    private List<HolderPosition> mPositions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (currentHolder == null) {
            finish();
            return;
        }
        setContentView(R.layout.act_history_loc, R.string.set_frag_his_location, true);
        // The map gets the saved state and its ready listener before it is added to the layout.
        mMapView = new GoogleMapView(this, Constants.Extras.MAP_TYPE_LOCUS, false);
        mMapView.onMapCreate(savedInstanceState);
        mMapView.setOnMapReadyListener(this);
        // Added at index 0, so the map lies under the frame's other children.
        mMapContent.addView((View) mMapView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mCalendarView = new CalendarPopView(this, this);
        // The line switch starts from the stored app setting. Each change is stored back and
        // redraws only the line over the current positions.
        chkLine.setChecked(AppSetting.isViewHistoryLine());
        chkLine.setOnCheckedChangeListener((buttonView, isChecked) -> {
            AppSetting.setAppHisLine(isChecked);
            mMapView.setHistoryPositionsLine(mPositions, isChecked);
        });
        mSeekBar.setOnSeekBarChangeListener(this);
        loadDay();
    }

    @Event(value = {R.id.tvCalendar, R.id.tvLastDay, R.id.tvNextDay})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvCalendar:
                // The same text both opens and closes the calendar popup.
                if (mCalendarView.isShowing()) {
                    mCalendarView.dismiss();
                } else {
                    mCalendarView.showAsDropDown(view);
                }
                break;
            case R.id.tvLastDay:
                mDay.add(Calendar.DATE, -1);
                loadDay();
                break;
            case R.id.tvNextDay:
                mDay.add(Calendar.DATE, 1);
                loadDay();
                break;
        }
    }

    @Override
    public void onItemClick(Date date) {
        mCalendarView.dismiss();
        // The picked date may carry any time of day; loadDay uses only its date part.
        mDay.setTime(date);
        loadDay();
    }

    /**
     * Asks the positions from 00:00:00 to 23:59:59 of the shown day; days after today are not
     * offered.
     */
    private void loadDay() {
        String day = CommonUtils.time2Date(mDay.getTimeInMillis(), "yyyy-MM-dd");
        boolean isToday = day.equals(CommonUtils.time2Date(System.currentTimeMillis(), "yyyy-MM-dd"));
        tvCalendar.setText(isToday ? getString(R.string.today) : day);
        tvNextDay.setEnabled(!isToday);
        // The range covers the whole day as strings in yyyy-MM-dd HH:mm:ss form.
        SWHttpApi.getHolderPositionList(this, currentAccount.getMobile(), currentHolder.getHolderId(),
                day + " 00:00:00", day + " 23:59:59", null);
        ProgressHUD.showProgress(this, R.string.loading);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onApiResult(boolean success, String message, ApiEnum api, ReturnBean<?> data, Object tag) {
        // Other API answers are ignored here and leave the progress as it is.
        if (api != ApiEnum.GET_HOLDER_POSITION) {
            return;
        }
        // Reset before the success check, so a failed load shows an empty day instead of the
        // previous day's points.
        mPositions = new ArrayList<>();
        if (success) {
            ProgressHUD.dismissProgress(this);
            List<HolderPositionDto> list = (List<HolderPositionDto>) data.getObject();
            if (list != null) {
                for (HolderPositionDto dto : list) {
                    mPositions.add(dto.convertToHolderPosition());
                }
            }
        } else {
            ProgressHUD.dismissProgress(this, false, message);
        }
        showPositions();
    }

    /**
     * Draws the day's track, with the holder at its last position.
     */
    private void showPositions() {
        mMapView.setHistoryPositions(currentHolder, mPositions, chkLine.isChecked(), this);
        // With n points the bar runs 0..n-1; with none it runs 0..0.
        mSeekBar.setMax(Math.max(mPositions.size() - 1, 0));
        // Progress set from code is not fromUser, so onProgressChanged ignores it and showIndex
        // below does the work.
        mSeekBar.setProgress(mSeekBar.getMax());
        if (mPositions.isEmpty()) {
            tvInfo.setText(R.string.history_no_position);
        } else {
            // Opens on the newest point, for example index 9 of 10.
            showIndex(mPositions.size() - 1);
        }
    }

    private void showIndex(int index) {
        mMapView.setHistoryIndex(currentHolder, index);
        // index must lie within mPositions, and both callers keep it there.
        onClickPos(mPositions.get(index));
    }

    @Override
    public void onClickPos(HolderPosition position) {
        if (position != null) {
            // A missing address leaves the time alone on the line.
            String address = position.getAddress() == null ? "" : position.getAddress();
            tvInfo.setText(CommonUtils.time2Date(position.getReportTime(), "HH:mm") + " " + address);
        }
    }

    @Override
    public void onMapReady() {
        showPositions();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags move the marker. The size check skips the single 0..0 position of an
        // empty day.
        if (fromUser && progress < mPositions.size()) {
            showIndex(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mMapView != null) {
            // Each map lifecycle call follows the activity's own, after the super call.
            mMapView.onMapResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onMapPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onMapDestroy();
        }
    }
}
