/*
 * Shows the current watch holder's latest blood pressure reading and the day's records, with a
 * ring coloured by whether the reading is in range. onCreate gives the RecyclerView an adapter
 * over an empty list, then requests data for today through getBloodPressureData. The reply reaches
 * onApiResult as GET_BLOOD_PRESSURE_DATA. There the two "min-max" scope strings are parsed into
 * four bounds, which set the ring colour and are passed with the record list to the adapter's
 * refresh. The history link opens a separate record screen.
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
import com.vellebex.watch.bean.BloodPressureBean;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watch.ui.setting.adapter.pressure.PressureRecordAdapter;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.ProgressHUD;
import com.vellebex.widget.recyclerview.LineDecoration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Class Note：
 * 血压卡片
 * */

public class BloodPressureActivity extends BaseActivity {
    @ViewInject(R.id.rl_curr_pressure_root)
    RelativeLayout rlCurrPressureRoot;
    @ViewInject(R.id.rl_curr_pressure_inner)
    RelativeLayout rlCurrPressureInner;
    @ViewInject(R.id.rl_curr_pressure_outer)
    RelativeLayout rlCurrPressureOuter;
    @ViewInject(R.id.tv_pressure_high)
    TextView tvHighPressure;
    @ViewInject(R.id.tv_pressure_low)
    TextView tvLowPressure;
    @ViewInject(R.id.tv_high_pressure_scope)
    TextView tvHighScope;
    @ViewInject(R.id.tv_low_pressure_scope)
    TextView tvLowScope;
    @ViewInject(R.id.tv_pressure_status)
    TextView tvCurrStatus;
    @ViewInject(R.id.recy_pressure_record)
    RecyclerView recyPressureRecord;
    @ViewInject(R.id.tvNoBloodPressureData)
    TextView tvNoBloodPressureData;

    /**
     * Kept so the annotated click handler can pass this activity as the Intent context.
     */
    private BloodPressureActivity act;
    private long memberId;
    private long holderId;

    /**
     * Created once in onCreate and reused; later replies only refresh its contents.
     */
    private PressureRecordAdapter pressureRecordAdapter = null;

    private List<BloodPressureBean.BloodPressureListBean> pressureListBeans;

    private String date = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = this;

        // Without a selected holder there is no holder id to request with, so the screen closes
        // before touching any view.
        if (currentHolder == null) {
            finish();
            return;
        }

        memberId = currentAccount.getId();
        holderId = currentHolder.getHolderId();

        // Gives the adapter a non-null backing list so it can be attached before any data arrives.
        if(pressureListBeans==null){
            pressureListBeans = new ArrayList<>();
        }
        // The four zero bounds are placeholders; showListData passes the real ones parsed from the
        // reply.
        pressureRecordAdapter = new PressureRecordAdapter(BloodPressureActivity.this,pressureListBeans,0,0,0,0);

        // Runs before the first use of an injected view, since the RecyclerView is configured on
        // the lines after it.
        setContentView(R.layout.activity_blood_pressure, R.string.title_blood_pressure, true);

        recyPressureRecord.setAdapter(pressureRecordAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyPressureRecord.setLayoutManager(layoutManager);
        // Adds a divider between rows, drawn with the span-line colour at a thickness of 2.
        recyPressureRecord.addItemDecoration(new LineDecoration(this, R.color.color_span_line, 2));

        // Today's date becomes a zero-padded year-month-day string, the date sent with the
        // request.
        long currentDateTime = new Date().getTime();
        CharSequence dateStr = DateFormat.format("yyyy-MM-dd", currentDateTime);
        date = dateStr.toString();
        getBloodPressureData(date);
    }

    /**
     * Sends the request, then shows a loading indicator; onApiResult dismisses it on success and
     * on both failure paths.
     */
    private void getBloodPressureData(String date){
        SWHttpApi.getBloodPressureData(this, memberId, holderId, date);
        ProgressHUD.showProgress(this, R.string.loading);
    }

    @Event(value = R.id.tv_pressure_blood_history,type = View.OnClickListener.class)
    private void clickHistory(View v){
        Intent intent = new Intent(act,HistoryPhysicalRecordActivity.class);
        // The type value 2 selects what the history screen shows; it is read by that activity.
        intent.putExtra("type", 2);
        startActivity(intent);
    }

    @Override
    public void onApiResult(boolean result, String message, ApiEnum type,
                            ReturnBean<?> returnBean, Object object) {
        super.onApiResult(result, message, type, returnBean, object);
        if (result){
            if (type == ApiEnum.GET_BLOOD_PRESSURE_DATA){
                // The cast assumes this reply type always carries a BloodPressureBean.
                BloodPressureBean bloodPressureBean = (BloodPressureBean) returnBean.getObject();

                int lowPressure = bloodPressureBean.getLowPressure();
                int highPressure = bloodPressureBean.getHighPressure();

                // A value of -1 marks a missing reading. The low value is checked first, and
                // either case skips all scope, colour and list handling.
                if (lowPressure == -1){
                    tvLowPressure.setText("— —");
                } else if (highPressure == -1){
                    tvHighPressure.setText("— —");
                } else {
                    tvHighPressure.setText(highPressure + "");
                    tvLowPressure.setText(lowPressure + "");

                    // Both scope strings must be present, because each is split on "-" into a
                    // lower and an upper bound. For example "60-90" gives minLowPressure 60 and
                    // maxLowPressure 90.
                    if (bloodPressureBean.getMaxScope() != null && bloodPressureBean.getMinScope() != null){
                        String minScopes = bloodPressureBean.getMinScope();
                        String maxScopes = bloodPressureBean.getMaxScope();

                        // The low reading's range comes from minScope and the high reading's range
                        // from maxScope.
                        tvLowScope.setText(minScopes);
                        tvHighScope.setText(maxScopes);
                        String[] mins = minScopes.split("-");
                        String[] maxs = maxScopes.split("-");

                        int minLowPressure = Integer.parseInt(mins[0]);
                        int maxLowPressure = Integer.parseInt(mins[1]);

                        int minHighPressure = Integer.parseInt(maxs[0]);
                        int maxHighPressure = Integer.parseInt(maxs[1]);

                        //设置状态背景
                        GradientDrawable shapeInner = (GradientDrawable) rlCurrPressureInner.getBackground();
                        GradientDrawable shapeOuter = (GradientDrawable) rlCurrPressureOuter.getBackground();

                        // Any reading outside its inclusive range gives the error colours. For
                        // example, with ranges 60-90 and 90-140, a low of 95 exceeds 90 and turns
                        // the ring to error.
                        if (lowPressure < minLowPressure || lowPressure > maxLowPressure ||
                                highPressure < minHighPressure || highPressure > maxHighPressure){
                            shapeInner.setColor(getResources().getColor(R.color.color_heart_error_inner));
                            shapeOuter.setColor(getResources().getColor(R.color.color_heart_error_outer));
                        }else {
                            shapeInner.setColor(getResources().getColor(R.color.color_heart_normal_inner));
                            shapeOuter.setColor(getResources().getColor(R.color.color_heart_normal_outer));
                            tvCurrStatus.setText(getResources().getString(R.string.stv_status_normal));
                        }


                        List<BloodPressureBean.BloodPressureListBean> bloodPressureListBeans = bloodPressureBean.getBloodPressureList();
                        // An empty or null list hides the RecyclerView and shows the no-data text
                        // instead.
                        if(bloodPressureListBeans==null || bloodPressureListBeans.size()==0){
                            recyPressureRecord.setVisibility(View.GONE);
                            tvNoBloodPressureData.setVisibility(View.VISIBLE);
                        }else {
                            recyPressureRecord.setVisibility(View.VISIBLE);
                            tvNoBloodPressureData.setVisibility(View.GONE);
                            showListData(bloodPressureListBeans, minLowPressure, maxLowPressure, minHighPressure, maxHighPressure);
                        }
                    }
                }
            }
            // Reached for every successful reply type, including ones this screen does not handle.
            ProgressHUD.dismissProgress(this);
        }else if (returnBean != null){
            // A failure with a response body shows the server's message; without one, a generic
            // network error is shown.
            ProgressHUD.dismissProgress(this, false, returnBean.getMessage());
        }else{
            ProgressHUD.dismissProgress(this, false, R.string.unknown_network_error);
        }
    }

    /**
     * Forwards the records with the same four bounds, so the list rows use the ranges the ring was
     * coloured by.
     */
    private void showListData(List<BloodPressureBean.BloodPressureListBean> bloodPressureListBeans, int minLowPressure, int maxLowPressure, int minHighPressure, int maxHighPressure) {
        pressureRecordAdapter.refresh(bloodPressureListBeans, minLowPressure, maxLowPressure, minHighPressure, maxHighPressure);
    }
}
