/*
 * Shows one day of a watch holder's blood oxygen, blood pressure or heart rate history, picked by
 * the "type" intent extra, in a vertical list. The selected day lives in currentTimeInMillis and
 * can be changed three ways: the calendar popup, the previous-day button or the next-day button.
 * Each change goes through getData, which sends one request for that day and shows a progress
 * dialog. onApiResult then takes the reply, parses its normal-range strings, fills the matching
 * adapter and closes the dialog. The next-day button is kept disabled whenever the selected day is
 * today, so no day after today can be chosen.
 */
package com.vellebex.watch.ui.setting.watch;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellebex.utils.CommonUtils;
import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watch.bean.BloodOxygenBean;
import com.vellebex.watch.bean.BloodPressureBean;
import com.vellebex.watch.bean.HeartRateBean;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watch.ui.map.CalendarPopView;
import com.vellebex.watch.ui.setting.adapter.heart.HeartRateRecordAdapter;
import com.vellebex.watch.ui.setting.adapter.oxygen.OxygenRecordAdapter;
import com.vellebex.watch.ui.setting.adapter.pressure.PressureRecordAdapter;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.CalendarView;
import com.vellebex.widget.ProgressHUD;
import com.vellebex.widget.recyclerview.LineDecoration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class HistoryPhysicalRecordActivity extends BaseActivity implements CalendarView.OnItemClickListener {
    /**
     * Values of the "type" extra read in onCreate; getData and the adapter setup branch on them,
     * and any other value sets up no adapter and sends no request.
     */
    public static final int TYPE_BLOOD_OXYGEN = 1;
    public static final int TYPE_BLOOD_PRESSURE = 2;
    public static final int TYPE_HEART_RATE = 3;

    /**
     * Toggles the calendar popup, or steps the selected day by one and refreshes the label and
     * data. getLastDate and getNextDate move currentTimeInMillis before the label is built from
     * it.
     */
    @Event(value = {R.id.tvCalendar, R.id.tvLastDay, R.id.tvNextDay, R.id.test})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvCalendar:
                if (mCalendarView.isShowing()) {
                    mCalendarView.dismiss();
                } else {
                    mCalendarView.showAsDropDown(view);
                }
                break;
            case R.id.tvLastDay:
                String lastDate = getLastDate();
                // Stepping back can only match today if the selected day was after today. The
                // usual result is the "MM-dd" label, e.g. "03-14".
                if (getCurrentDate().equals(lastDate)) {
                    tvCalendar.setText(getString(R.string.today));
                } else {
                    tvCalendar.setText(CommonUtils.time2Date(currentTimeInMillis, "MM-dd"));
                }
                getData(lastDate);
                break;
            case R.id.tvNextDay:
                String nextDate = getNextDate();
                // Arriving at today means there is no later day to step to, so the button is
                // disabled again here.
                if (getCurrentDate().equals(nextDate)) {
                    tvCalendar.setText(getString(R.string.today));
                    tvNextDay.setEnabled(false);
                    tvNextDay.setTextColor(getResources().getColor(R.color.color_history_record_unable));
                } else {
                    tvCalendar.setText(CommonUtils.time2Date(currentTimeInMillis, "MM-dd"));
                }
                getData(nextDate);
                break;
        }
    }

    private HistoryPhysicalRecordActivity act;

    @ViewInject(R.id.tvCalendar)
    private TextView tvCalendar;
    @ViewInject(R.id.tvNoRecorrdData)
    TextView tvNoRecordData;
    @ViewInject(R.id.ll_history_record_root)
    LinearLayout llHistoryRecordRoot;
    @ViewInject(R.id.tv_item_type_title_1)
    TextView tvItemType1;
    @ViewInject(R.id.tv_item_type_title_2)
    TextView tvItemType2;
    @ViewInject(R.id.tvNextDay)
    TextView tvNextDay;

    @ViewInject(R.id.recy_history_record)
    RecyclerView recyHistory;
    /**
     * Popup calendar that reports the picked day through onItemClick, since this activity is
     * passed in as its listener.
     */
    private CalendarPopView mCalendarView;
    private List<BloodOxygenBean.BloodOxygenListBean> oxygenListBeans;
    private OxygenRecordAdapter oxygenRecordAdapter = null;
    private HeartRateRecordAdapter heartRateRecordAdapter = null;
    private PressureRecordAdapter pressureRecordAdapter = null;
    private List<HeartRateBean.HeartRateListBean> heartRateListBeans;
    private List<BloodPressureBean.BloodPressureListBean> pressureListBeans;
    /**
     * Any instant within the selected day; only its date part is used, through "yyyy-MM-dd" or
     * "MM-dd" formatting and the day arithmetic below.
     */
    private long currentTimeInMillis;
    @ViewInject(R.id.tvLastDay)
    TextView tvLastDay;
    /**
     * Sent unchanged with every data request; both are set once in onCreate.
     */
    private long memberId;
    private long holderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = this;
        // Without a selected holder there is no holderId to query, so the screen closes before any
        // view or request is set up.
        if (currentHolder == null) {
            finish();
            return;
        }
        memberId = currentAccount.getId();
        holderId = currentHolder.getHolderId();
        // Defaults to 0 when the extra is absent, which matches none of the three types.
        type = getIntent().getIntExtra("type", 0);

        setContentView(R.layout.activity_history_physical_record, R.string.title_physical_history_record, true);
        // The screen opens on today. compareToady of the current time is 0, so the next-day button
        // starts disabled.
        currentTimeInMillis = System.currentTimeMillis();
        mCalendarView = new CalendarPopView(this, this);
        if (compareToady(new Date(currentTimeInMillis)) == 0) {
            tvNextDay.setEnabled(false);
            tvNextDay.setTextColor(getResources().getColor(R.color.color_history_record_unable));
        }

        // The lists are always null on first creation, so the column headers are set here. Each
        // adapter starts empty with zero ranges until the first reply calls refresh.
        if (type == TYPE_BLOOD_OXYGEN) {
            if (oxygenListBeans == null) {
                oxygenListBeans = new ArrayList<>();
                tvItemType1.setText(getResources().getString(R.string.stv_blood_oxygen_unit));
            }
            oxygenRecordAdapter = new OxygenRecordAdapter(this, oxygenListBeans, 0, 0);
            recyHistory.setAdapter(oxygenRecordAdapter);

        } else if (type == TYPE_BLOOD_PRESSURE) {
            if (pressureListBeans == null) {
                pressureListBeans = new ArrayList<>();
                tvItemType1.setText(getResources().getString(R.string.stv_high_pressure_unit));
                tvItemType2.setText(getResources().getString(R.string.stv_low_pressure_unit));
            }
            pressureRecordAdapter = new PressureRecordAdapter(this, pressureListBeans, 0, 0, 0, 0);
            recyHistory.setAdapter(pressureRecordAdapter);

        } else if (type == TYPE_HEART_RATE) {
            tvItemType1.setText(getResources().getString(R.string.heart_rate_unit));
            if (heartRateListBeans == null) {
                heartRateListBeans = new ArrayList<>();
            }
            heartRateRecordAdapter = new HeartRateRecordAdapter(this, heartRateListBeans, 0, 0);
            recyHistory.setAdapter(heartRateRecordAdapter);
        }

        // Lays out one record per row, top to bottom, with a divider line of size 2 between rows.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyHistory.setLayoutManager(linearLayoutManager);
        recyHistory.addItemDecoration(new LineDecoration(this, R.color.color_span_line, 2));
        // The first load asks for today's records with the same "yyyy-MM-dd" date format the
        // navigation methods use.
        getData(DateFormat.format("yyyy-MM-dd", new Date().getTime()).toString());
    }

    /**
     * Chosen record kind, one of the TYPE_ constants; read by getData on every load.
     */
    private int type = 0;

    /**
     * endTime is a "yyyy-MM-dd" day string. The request runs through SWHttpApi, and its reply
     * arrives in onApiResult, which closes the progress dialog opened below.
     */
    private void getData(String endTime) {
        switch (this.type) {
            case TYPE_BLOOD_OXYGEN:
                getBlooadOxygenData(endTime);
                break;
            case TYPE_BLOOD_PRESSURE:
                getBloodPressureData(endTime);
                break;
            case TYPE_HEART_RATE:
                getHeartRateData(endTime);
                break;
        }

        // Non-cancelable progress shown while the request is pending; every branch of onApiResult
        // that handles these three APIs dismisses it.
        ProgressHUD.showProgress(this, R.string.loading, false);
    }

    /**
     * Moves the selected day back one calendar day and returns it as "yyyy-MM-dd". Any earlier day
     * has a later one, so the next-day button is re-enabled. Calendar.add handles month and year
     * rollover, e.g. 2024-03-01 becomes 2024-02-29.
     */
    private String getLastDate() {
        if (currentTimeInMillis == 0) {
            currentTimeInMillis = System.currentTimeMillis();
        }
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(currentTimeInMillis);
        instance.add(Calendar.DATE, -1);
        currentTimeInMillis = instance.getTimeInMillis();
        tvNextDay.setTextColor(getResources().getColor(R.color.main_color));
        tvNextDay.setEnabled(true);
        return CommonUtils.time2Date(currentTimeInMillis, "yyyy-MM-dd");
    }

    private String getCurrentDate() {
        return CommonUtils.time2Date(System.currentTimeMillis(), "yyyy-MM-dd");
    }

    /**
     * Moves the selected day forward one day unless that would pass today.
     */
    private String getNextDate() {
        if (currentTimeInMillis == 0) {
            currentTimeInMillis = System.currentTimeMillis();
        }
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(currentTimeInMillis);
        instance.add(Calendar.DATE, 1);
        // The candidate day is checked before currentTimeInMillis is changed. When it would be
        // after today the selection stays put, the button is disabled and an empty string is
        // returned.
        int result = compareToady(instance.getTime());
        if (result == 1) {
            tvNextDay.setEnabled(false);
            tvNextDay.setTextColor(getResources().getColor(R.color.color_history_record_unable));
            return "";
        }
        currentTimeInMillis = instance.getTimeInMillis();
        return CommonUtils.time2Date(currentTimeInMillis, "yyyy-MM-dd");
    }

    /**
     * @param date 要比较的时间
     *
     * @return 1是当前日期之后，0是当天，负数是当前日期之前相差的天数
     */
    private int compareToady(Date date) {
        // Returns 0 for today, 1 for any later day, or minus the number of whole days before
        // today. Year is compared before DAY_OF_YEAR, so 31 December counts as before 1 January of
        // the next year.
        int result = 1;
        Calendar cal = GregorianCalendar.getInstance();
        Calendar cal2 = GregorianCalendar.getInstance();
        cal2.setTimeInMillis(date.getTime());
        // cal holds the current time and cal2 the given date, both in the default time zone.
        if (cal.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)) {
            result = 0;
        } else if (cal.get(Calendar.YEAR) < cal2.get(Calendar.YEAR)
                || (cal.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal.get(Calendar.DAY_OF_YEAR) < cal2.get(Calendar.DAY_OF_YEAR))) {
            result = 1;
        } else if (cal.get(Calendar.YEAR) > cal2.get(Calendar.YEAR)
                || (cal.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal.get(Calendar.DAY_OF_YEAR) > cal2.get(Calendar.DAY_OF_YEAR))) {
            //取反后的天数为负数，表示在今天之前相差的天数
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.MILLISECOND, 0);

            cal2.set(Calendar.HOUR_OF_DAY, 0);
            cal2.set(Calendar.SECOND, 0);
            cal2.set(Calendar.MINUTE, 0);
            cal2.set(Calendar.MILLISECOND, 0);

            // Both sides are cut to midnight first so partial days count as whole days. For
            // example, yesterday 23:00 versus today 08:00 is only 9 hours, which divides to 0, but
            // midnight to midnight is 86400000 ms, giving -1.
            result = -(int) ((cal.getTimeInMillis() - cal2.getTimeInMillis()) / (1000 * 60 * 60 * 24));
        }
        return result;
    }

    /**
     * Handles a day picked in the calendar popup. It updates the label, enables the next-day
     * button only for days before today, loads that day and closes the popup.
     */
    @Override
    public void onItemClick(Date date) {

        currentTimeInMillis = date.getTime();
        if (getCurrentDate().equals(CommonUtils.time2Date(currentTimeInMillis, "yyyy-MM-dd"))) {
            tvCalendar.setText(getString(R.string.today));
        } else {
            tvCalendar.setText(CommonUtils.time2Date(currentTimeInMillis, "MM-dd"));
        }
        // A picked future day (result 1) also disables the button, but it stays selected and is
        // still requested.
        if (compareToady(date) < 0) {
            tvNextDay.setEnabled(true);
            tvNextDay.setTextColor(getResources().getColor(R.color.main_color));
        } else {
            tvNextDay.setEnabled(false);
            tvNextDay.setTextColor(getResources().getColor(R.color.color_history_record_unable));

        }
        getData(DateFormat.format("yyyy-MM-dd", currentTimeInMillis).toString());
        mCalendarView.dismiss();
    }

    /**
     * Reads the three history APIs, matched by originApi. A null range in the reply leaves the
     * list and empty-state views unchanged and only closes the dialog.
     */
    @Override
    public void onApiResult(boolean success, String tag, ApiEnum originApi, ReturnBean<?> returnBean, Object ext) {
        super.onApiResult(success, tag, originApi, returnBean, ext);
        if (success) {
            if (originApi == ApiEnum.GET_BLOOD_OXYGEN_DATA) {
                BloodOxygenBean result = (BloodOxygenBean) returnBean.getObject();
                if (result.getScope() != null) {

                    // An empty or missing list shows the no-record text and hides the list block;
                    // otherwise the reverse.
                    if (result.getBloodOxygenList() == null || result.getBloodOxygenList().size() == 0) {
                        tvNoRecordData.setVisibility(View.VISIBLE);
                        llHistoryRecordRoot.setVisibility(View.GONE);
                    } else {
                        tvNoRecordData.setVisibility(View.GONE);
                        llHistoryRecordRoot.setVisibility(View.VISIBLE);

                        String scope = result.getScope();
                        // The range string has the form "min-max", e.g. "94-100" splits into min
                        // 94 and max 100, which are passed to refresh with the new records.
                        String[] split = scope.split("-");
                        int min = Integer.parseInt(split[0]);
                        int max = Integer.parseInt(split[1]);
                        oxygenRecordAdapter.refresh(result.getBloodOxygenList(), min, max);
                    }
                }
                ProgressHUD.dismissProgress(this);

            } else if (originApi == ApiEnum.GET_HEART_RATE_DATA) {
                HeartRateBean result = (HeartRateBean) returnBean.getObject();
                if (result.getScope() != null) {
                    if (result.getHeartRateList() == null || result.getHeartRateList().size() == 0) {
                        tvNoRecordData.setVisibility(View.VISIBLE);
                        llHistoryRecordRoot.setVisibility(View.GONE);
                    } else {
                        tvNoRecordData.setVisibility(View.GONE);
                        llHistoryRecordRoot.setVisibility(View.VISIBLE);

                        // Same "min-max" parsing as blood oxygen, e.g. "60-100" gives min 60 and
                        // max 100.
                        String scope = result.getScope();
                        String[] split = scope.split("-");
                        int min = Integer.parseInt(split[0]);
                        int max = Integer.parseInt(split[1]);
                        heartRateRecordAdapter.refresh(result.getHeartRateList(), min, max);
                    }

                }
                ProgressHUD.dismissProgress(this);

            } else if (originApi == ApiEnum.GET_BLOOD_PRESSURE_DATA) {
                BloodPressureBean result = (BloodPressureBean) returnBean.getObject();

                // Blood pressure carries two range strings, and both must be present before the
                // list is touched.
                if (result.getMinScope() != null && result.getMaxScope() != null) {

                    if (result.getBloodPressureList() == null || result.getBloodPressureList().size() == 0) {
                        tvNoRecordData.setVisibility(View.VISIBLE);
                        llHistoryRecordRoot.setVisibility(View.GONE);
                    } else {
                        tvNoRecordData.setVisibility(View.GONE);
                        llHistoryRecordRoot.setVisibility(View.VISIBLE);

                        String minScope = result.getMinScope();
                        String maxScope = result.getMaxScope();

                        // Each scope is parsed as "min-max". For example, minScope "60-90" and
                        // maxScope "90-140" give minMin 60, minMax 90, maxMin 90 and maxMax 140,
                        // passed to refresh in that order.
                        String[] min_scope = minScope.split("-");
                        String[] max_scope = maxScope.split("-");
                        int minMin = Integer.parseInt(min_scope[0]);
                        int minMax = Integer.parseInt(min_scope[1]);
                        int maxMin = Integer.parseInt(max_scope[0]);
                        int maxMax = Integer.parseInt(max_scope[1]);

                        pressureRecordAdapter.refresh(result.getBloodPressureList(), minMin, minMax, maxMin, maxMax);
                    }

                }

                ProgressHUD.dismissProgress(this);
            }
        } else {
            // On failure the progress closes with the server's message or the network error.
            ProgressHUD.dismissProgress(this, false, tag);
        }
    }

    /**
     * Each request sends the member, the holder and the chosen day, with this activity passed as
     * the first argument; the matching ApiEnum value identifies the reply in onApiResult.
     */
    private void getBlooadOxygenData(String endTime) {
        SWHttpApi.getBloodOxygenData(this, memberId, holderId, endTime);
    }

    private void getHeartRateData(String endTime) {
        SWHttpApi.getHeartRateData(this, memberId, holderId, endTime);
    }

    private void getBloodPressureData(String endTime) {
        SWHttpApi.getBloodPressureData(this, memberId, holderId, endTime);
    }

}
