/*
 * Shows the watch holder's blood oxygen for today. On start it asks the server for today's data
 * and shows a progress dialog, and the answer comes back through onApiResult. That handler shows
 * the current value and colors the two rings by whether the value lies inside the range the server
 * sends as "min-max". It then fills the record list or shows the empty text. Without a current
 * holder the screen closes at once, and a history icon opens HistoryPhysicalRecordActivity.
 */
package com.vellebex.watch.ui.setting.watch;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watch.bean.BloodOxygenBean;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watch.ui.setting.adapter.oxygen.OxygenRecordAdapter;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.ProgressHUD;
import com.vellebex.widget.recyclerview.LineDecoration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class BloodOxygenActivity extends BaseActivity {

    /**
     * Holds the activity itself, passed as the context to the API, progress and adapter calls.
     */
    private BloodOxygenActivity act;
    @ViewInject(R.id.tv_oxygen_scope)
    TextView tvOxygenScope;
    @ViewInject(R.id.tv_oxygen_unit)
    TextView tvOxygenUnit;
    @ViewInject(R.id.rl_curr_oxygen_inner)
    RelativeLayout rlCurrOxygenInner;
    @ViewInject(R.id.rl_curr_oxygen_outer)
    RelativeLayout rlCurrOxygenOuter;
    @ViewInject(R.id.rl_curr_oxygen_root)
    RelativeLayout rlCurrHeartRoot;
    @ViewInject(R.id.tv_oxygen_now)
    TextView tvOxygenNow;
    @ViewInject(R.id.iv_history_oxygen)
    ImageView ivHistoryOxygen;
    @ViewInject(R.id.tvNoOxygenRecorrdData)
    TextView tvNoOxygenData;
    @ViewInject(R.id.recy_oxygen_record)
    RecyclerView recyOxygenRecord;

    private OxygenRecordAdapter oxygenRecordAdapter = null;
    private List<BloodOxygenBean.BloodOxygenListBean> oxygenListBeans;
    private long memberId;
    private long holderId;
    private String date = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = this;

        // currentHolder and currentAccount come from BaseActivity. With no holder there is nothing
        // to query, so the screen closes before any view is set up.
        if (currentHolder == null) {
            finish();
            return;
        }

        memberId = currentAccount.getId();
        holderId = currentHolder.getHolderId();

        if (oxygenListBeans == null) {
            oxygenListBeans = new ArrayList<>();
        }
        // The adapter is built on an empty list with a range of 0 to 0 before the layout is set;
        // the real records and range arrive later through refresh.
        oxygenRecordAdapter = new OxygenRecordAdapter(act, oxygenListBeans, 0, 0);

        setContentView(R.layout.activity_blood_oxygen, R.string.title_blood_oxygen, true);

        recyOxygenRecord.setAdapter(oxygenRecordAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(act);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyOxygenRecord.setLayoutManager(manager);
        recyOxygenRecord.addItemDecoration(new LineDecoration(act, R.color.color_span_line, 2));

        // Today's date in the "yyyy-MM-dd" form that is sent with the query.
        date = DateFormat.format("yyyy-MM-dd", new Date().getTime()).toString();

        getBlooadOxygenData(date);

    }

    /**
     * 查询血氧记录
     */
    private void getBlooadOxygenData(String date) {
        // Sends the query for this account, holder and date, then shows the loading dialog, which
        // onApiResult dismisses.
        SWHttpApi.getBloodOxygenData(act, memberId, holderId, date);
        ProgressHUD.showProgress(act, R.string.loading);
    }

    /**
     * 血氧历史数据
     */
    @Event(value = R.id.iv_history_oxygen, type = View.OnClickListener.class)
    private void clickHistory(View v) {
        Intent intent = new Intent(act, HistoryPhysicalRecordActivity.class);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    @Override
    public void onApiResult(boolean success, String apiName, ApiEnum api, ReturnBean<?> ret, Object result) {
        super.onApiResult(success, apiName, api, ret, result);
        // A failed call dismisses the dialog along with the API name. A successful call dismisses
        // it only for the blood oxygen query.
        if (success) {
            if (api == ApiEnum.GET_BLOOD_OXYGEN_DATA) {
                BloodOxygenBean oxyBean = (BloodOxygenBean) ret.getObject();
                int currOxygen = oxyBean.getBloodOxygen();
                // A value of -1 is shown as dashes with the unit hidden, and the rings and the
                // list are left as they were.
                if (currOxygen == -1) {
                    tvOxygenNow.setText("— —");
                    tvOxygenUnit.setVisibility(View.GONE);
                } else {
                    tvOxygenUnit.setVisibility(View.VISIBLE);
                    // When there is no scope, the value text, ring colors and list are left
                    // unchanged, and only the unit is shown.
                    if (null != oxyBean.getScope()) {
                        String scope = oxyBean.getScope();
                        tvOxygenScope.setText(scope);

                        // The scope has the form "min-max"; for example, "95-100" gives min 95 and
                        // max 100, so a reading of 93 gets the error colors and 97 gets the normal
                        // ones.
                        String[] scpe = scope.split("-");
                        int minOxygen = Integer.parseInt(scpe[0]);
                        int maxOxygen = Integer.parseInt(scpe[1]);

                        // Both ring backgrounds must be GradientDrawable shapes, or these casts
                        // throw.
                        GradientDrawable innerGradientDrawable = (GradientDrawable) rlCurrOxygenInner.getBackground();
                        GradientDrawable outerGradientDrawable = (GradientDrawable) rlCurrOxygenOuter.getBackground();

                        tvOxygenNow.setText(currOxygen + "");

                        if (currOxygen < minOxygen || currOxygen > maxOxygen) {
                            innerGradientDrawable.setColor(getResources().getColor(R.color.color_heart_error_inner));
                            outerGradientDrawable.setColor(getResources().getColor(R.color.color_heart_error_outer));

                        } else {
                            innerGradientDrawable.setColor(getResources().getColor(R.color.color_heart_normal_inner));
                            outerGradientDrawable.setColor(getResources().getColor(R.color.color_heart_normal_outer));
                        }

                        List<BloodOxygenBean.BloodOxygenListBean> heartListBeans = oxyBean.getBloodOxygenList();
                        // A null or empty list shows the no-data text in place of the list.
                        if (null != heartListBeans && 0 != heartListBeans.size()) {
                            recyOxygenRecord.setVisibility(View.VISIBLE);
                            tvNoOxygenData.setVisibility(View.GONE);
                            showListData(heartListBeans, minOxygen, maxOxygen);
                        } else {
                            recyOxygenRecord.setVisibility(View.GONE);
                            tvNoOxygenData.setVisibility(View.VISIBLE);
                        }
                    }
                }
                ProgressHUD.dismissProgress(act);
            }
        } else {
            ProgressHUD.dismissProgress(act, false, apiName);
        }

    }

    /**
     * Passes the records, together with the range used to judge each one, to the adapter's
     * refresh.
     */
    private void showListData(List<BloodOxygenBean.BloodOxygenListBean> list,
                              int min, int max) {
        oxygenRecordAdapter.refresh(list, min, max);
    }

}
