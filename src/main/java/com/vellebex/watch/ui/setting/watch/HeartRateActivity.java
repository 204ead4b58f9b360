/*
 * Shows the current holder's heart rate for today together with that day's list of readings.
 * onCreate leaves at once when there is no current holder; otherwise it wires the record list to
 * an empty adapter and asks the server for today's data while a progress indicator shows. The
 * reply comes back through onApiResult. There the "min-max" scope string is split into bounds,
 * both ring backgrounds are coloured by whether the current rate falls inside them, and the
 * records and bounds go to the adapter. A bottom button opens the history screen with type 3.
 */
package com.vellebex.watch.ui.setting.watch;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watch.bean.HeartRateBean;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watch.ui.setting.adapter.heart.HeartRateRecordAdapter;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.ProgressHUD;
import com.vellebex.widget.recyclerview.LineDecoration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class HeartRateActivity extends BaseActivity {

    @ViewInject(R.id.recy_heart_record)
    RecyclerView recyHeartRecord;

    @ViewInject(R.id.tvNoHeartRecorrdData)
    TextView tvNoHeartRecorrdData;

    @ViewInject(R.id.tv_heart_now)
    TextView tvHeartRateNow;

    @ViewInject(R.id.tv_heart_status)
    TextView tvHeartStatus;

    @ViewInject(R.id.tv_heart_unit)
    TextView tvHeartUnit;

    @ViewInject(R.id.tv_heart_rate_scope)
    TextView tvOxygenScope;

    @ViewInject(R.id.rl_curr_heart_outer)
    RelativeLayout rlCurrHeartOuter;

    @ViewInject(R.id.rl_curr_heart_inner)
    RelativeLayout rlCurrHeartInner;

    @ViewInject(R.id.rl_curr_heart_root)
    RelativeLayout rlCurrHeartRoot;

    /**
     * Built once in onCreate with no bounds (0, 0); each successful reply later hands it new
     * records and the real bounds through refresh.
     */
    private HeartRateRecordAdapter heartRateRecordAdapter = null;
    private HeartRateActivity act;
    /**
     * Read from the base class's current account and holder in onCreate and sent with every data
     * request.
     */
    private long holderId, memberId;
    private String date = null;
    private List<HeartRateBean.HeartRateListBean> heartRateListBeans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = this;
        //获取当前手表详细信息
        if (currentHolder == null) {
            finish();
            return;
        }
        memberId = currentAccount.getId();
        holderId = currentHolder.getHolderId();
        if(heartRateListBeans == null){
            heartRateListBeans = new ArrayList<>();
        }

        // The adapter can be built before the layout exists, but recyHeartRecord is only used
        // after setContentView has loaded the layout that contains it.
        heartRateRecordAdapter = new HeartRateRecordAdapter(this, heartRateListBeans, 0, 0);
        setContentView(R.layout.activity_heart_rate, R.string.title_heart_rate, true);
        recyHeartRecord.setAdapter(heartRateRecordAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyHeartRecord.setLayoutManager(linearLayoutManager);
        recyHeartRecord.addItemDecoration(new LineDecoration(this, R.color.color_span_line, 2));

        // Builds the request date as a four-digit year, two-digit month and two-digit day, for
        // example "yyyy-MM-dd" applied to the current time.
        date = DateFormat.format("yyyy-MM-dd", new Date().getTime()).toString();
        getHeartRateData(date);
    }

    /**
     * The request returns asynchronously, so the indicator shown here stays up until onApiResult
     * dismisses it.
     */
    private void getHeartRateData(String date) {
        SWHttpApi.getHeartRateData(this, memberId, holderId, date);
        ProgressHUD.showProgress(this, R.string.loading);
    }

    @Event(value = R.id.btnLeftBottom, type = View.OnClickListener.class)
    private void clickHistory(View view) {
        Intent intent = new Intent(this, HistoryPhysicalRecordActivity.class);
        intent.putExtra("type", 3);
        startActivity(intent);
    }

    @Override
    public void onApiResult(boolean result, String api, ApiEnum apiEnum, ReturnBean<?> returnBean, Object res) {
        // Lets the base class handle the reply first; everything below only updates this screen.
        super.onApiResult(result, api, apiEnum, returnBean, res);
        if (result) {
            if (apiEnum == ApiEnum.GET_HEART_RATE_DATA) {
                HeartRateBean heartRateBean = (HeartRateBean) returnBean.getObject();
                int heartRate = heartRateBean.getHeartRate();
                // A rate of -1 marks "no reading": a dash replaces the number and the unit is
                // hidden, while the scope, ring colours and list keep their previous state.
                if (heartRate == -1) {
                    tvHeartRateNow.setText("— —");
                    tvHeartUnit.setVisibility(View.GONE);
                } else {
                    tvHeartUnit.setVisibility(View.VISIBLE);
                    if (heartRateBean.getScope() != null) {
                        String scopeStr = heartRateBean.getScope();
                        tvOxygenScope.setText(scopeStr);
                        // With a scope of "60-100", minScope is 60 and maxScope is 100. A rate of
                        // 55 or 101 gets the error colours, and 60 or 100 counts as normal because
                        // both bounds are inclusive.
                        String[] strings = scopeStr.split("-");
                        int minScope = Integer.parseInt(strings[0]);
                        int maxScope = Integer.parseInt(strings[1]);
                        // Both ring backgrounds are cast to GradientDrawable so that only their
                        // fill colour changes and each keeps its shape.
                        GradientDrawable rectInner = (GradientDrawable) rlCurrHeartInner.getBackground();
                        GradientDrawable rectOuter = (GradientDrawable) rlCurrHeartOuter.getBackground();
                        if (heartRate < minScope || heartRate > maxScope) {//不正常
                            rectInner.setColor(getResources().getColor(R.color.color_heart_error_inner));
                            rectOuter.setColor(getResources().getColor(R.color.color_heart_error_outer));
                        } else {//正常
                            rectInner.setColor(getResources().getColor(R.color.color_heart_normal_inner));
                            rectOuter.setColor(getResources().getColor(R.color.color_heart_normal_outer));
                        }
                        tvHeartRateNow.setText(""+heartRate);
                        List<HeartRateBean.HeartRateListBean> heartRateListBeanList = heartRateBean.getHeartRateList();
                        // A missing or empty record list hides the RecyclerView and shows the
                        // no-data text in its place.
                        if (heartRateListBeanList == null || heartRateListBeanList.size() == 0) {
                            recyHeartRecord.setVisibility(View.GONE);
                            tvNoHeartRecorrdData.setVisibility(View.VISIBLE);
                        } else {
                            recyHeartRecord.setVisibility(View.VISIBLE);
                            tvNoHeartRecorrdData.setVisibility(View.GONE);
                            showListData(heartRateListBeanList, minScope, maxScope);
                        }
                    }
                }
                // Dismissed only after a successful heart-rate reply; successful replies for other
                // APIs leave the indicator alone.
                ProgressHUD.dismissProgress(this);
            }
        } else {
            // Any failed call dismisses the indicator with the server's message or the network
            // error, whichever API it was.
            ProgressHUD.dismissProgress(this, false, api);
        }
    }

    /**
     * 显示列表数据
     */
    private void showListData(List<HeartRateBean.HeartRateListBean> heartRateRecordList, int min, int max) {
        // The same bounds used for the ring colours go to the adapter, so each record can be
        // judged against that range.
        heartRateRecordAdapter.refresh(heartRateRecordList, min, max);
    }
}
