/*
 * Home tab fragment: a child MapFragment shows the current holder's last position, which is
 * fetched from the server once the view exists and the tab is visible. lazyLoad is the single
 * entry point for fetching; onCreateView and onUpdate call it, and it does nothing until both
 * isPrepared and isVisible are true. getLocation picks the all-devices request or the
 * single-holder request by a Hawk flag. onApiResult then saves the returned positions with
 * DBHelper before handing them to the map, and sets the step text.
 */
package com.vellebex.watch.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellebex.utils.CommonUtils;
import com.vellebex.view.activity.MainTabActivity;
import com.vellebex.watch.base.LazyFragment;
import com.vellebex.watch.bean.HolderInfo;
import com.vellebex.watch.bean.HomepageInfoDTO;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.bean.User;
import com.vellebex.watch.constants.Constants;
import com.vellebex.watch.constants.DeviceAdapter;
import com.vellebex.watch.database.DBHelper;
import com.vellebex.watch.database.HolderPosition;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.BaseApi;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watch.ui.map.MapFragment;
import com.vellebex.watch.ui.map.MapInterface;
import com.vellebex.watchfamily.R;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 首页Fragment: the thumbnail map of the current holder (position, battery, address); a tap on
 * the map opens the full map in LocationActivity. Watches that count steps show today's steps,
 * which open SportActivity.
 */
@ContentView(R.layout.frag_main_content)
public class MainContentFrag extends LazyFragment implements MainTabActivity.UpdateAble,
        MapInterface.MapOnClickListener {

    /**
     * Implemented by the map that shows the holder's position.
     */
    public interface IRefresh {
        void refreshPosition(HolderPosition holderPosition);

        void refreshPositions(List<HolderPosition> holderPositions);

        void refreshHolderInfo(HolderInfo holderInfo);
    }

    @ViewInject(R.id.tvHomeSteps)
    private TextView tvSteps;
    /**
     * Set once the view and the map are created; lazyLoad does nothing while it is false.
     */
    public boolean isPrepared;
    /**
     * Taken from the arguments, then replaced by onUpdate when another holder is chosen.
     */
    private HolderInfo currentHolder;
    private User currentUser;
    private MapFragment mapFrag;
    /**
     * One callback shared by both location requests; it drops the message and the tag and forwards
     * to onApiResult.
     */
    private BaseApi.SampleCallback mCallback;

    public static MainContentFrag newInstance(HolderInfo holder, User user) {
        MainContentFrag fragment = new MainContentFrag();
        Bundle args = new Bundle();
        // onCreate reads the keys "current_holder" and "current_user" back, and they are reused as
        // Intent extras.
        args.putSerializable("current_holder", holder);
        args.putSerializable("current_user", user);
        fragment.setArguments(args);
        return fragment;
    }

    public boolean isPrepared() {
        return isPrepared;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments() is used without a null check, so the fragment must be created through
        // newInstance.
        currentHolder = (HolderInfo) args.getSerializable("current_holder");
        currentUser = (User) args.getSerializable("current_user");
        mCallback = new BaseApi.SampleCallback() {
            @Override
            public void onApiResult(boolean isSuccess, String msg, ApiEnum apiEnum, ReturnBean<?> bean, Object tag) {
                // Failures also arrive here, with isSuccess false, and onApiResult ignores them.
                MainContentFrag.this.onApiResult(isSuccess, apiEnum, bean);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // xUtils inflates the @ContentView layout and fills the @ViewInject fields.
        View rootView = x.view().inject(this, inflater, container);
        mapFrag = MapFragment.newInstance(currentHolder, currentUser, true, Constants.Extras.MAP_TYPE_LOCATION);
        mapFrag.setMapOnClickListener(this);
        // The commit is asynchronous, so the map may not be prepared when the first answer
        // arrives; onApiResult then returns without using that answer.
        getChildFragmentManager().beginTransaction().add(R.id.main_map_content, mapFrag).commit();
        // Must be set before lazyLoad, which otherwise returns at once.
        isPrepared = true;
        lazyLoad();
        return rootView;
    }

    @Override
    public void onUpdate(HolderInfo target) {
        currentHolder = target;
        // A map that is not prepared yet is skipped here.
        if (mapFrag != null && mapFrag.isPrepared) {
            mapFrag.refreshHolderInfo(target);
        }
        // Fetches the position again for the new holder when the tab is visible.
        lazyLoad();
    }

    @Override
    public int getTitleRes() {
        // 标题显示手表名称
        return -1;
    }

    @Override
    protected void lazyLoad() {
        // Needs both the created view and visibility; isVisible comes from LazyFragment.
        if (!isPrepared || !isVisible) {
            return;
        }
        // Paired with onInvisible, which sets the hint back to false.
        mapFrag.setViewVisibleHint(true);
        // The steps stay hidden until a homepage answer decides; in show-all mode they stay
        // hidden, since only that answer shows them.
        tvSteps.setVisibility(View.GONE);
        if (currentHolder != null) {
            getLocation(currentHolder.getDevicetype(), currentHolder.getHolderId());
        }
    }

    @Override
    protected void onInvisible() {
        // Null until onCreateView has run.
        if (mapFrag != null) {
            mapFrag.setViewVisibleHint(false);
        }
    }

    @Override
    protected void hideHandle() {
    }

    /**
     * Asks the server for the last position: of every device in show-all mode, else of this
     * holder. The answer is stored and handed to the map.
     */
    public void getLocation(String deviceType, long holderId) {
        // Without a user, neither request is made.
        if (currentUser == null) {
            return;
        }
        // Defaults to false, the single-holder mode, when the flag was never stored.
        if (Hawk.get(Constants.Extras.SHOW_ALL_DEVICE_POSITION, false)) {
            SWHttpApi.getAllDeviceStatus(mCallback, currentUser.getId());
        } else {
            // Today's date from the device clock, formatted as yyyy-MM-dd, is sent with the
            // request.
            SWHttpApi.getHomepageInfo(mCallback, currentUser.getId(), holderId,
                    CommonUtils.time2Date(System.currentTimeMillis(), "yyyy-MM-dd"));
        }
    }

    @SuppressWarnings("unchecked")
    private void onApiResult(boolean isSuccess, ApiEnum apiEnum, ReturnBean<?> bean) {
        // Failed or empty answers, and answers that arrive before the map is prepared, are dropped
        // without a message; tvSteps keeps its previous state.
        if (!isSuccess || bean == null || bean.getObject() == null || mapFrag == null || !mapFrag.isPrepared) {
            return;
        }
        if (apiEnum == ApiEnum.GET_HOMEPAGE_INFO) {
            // The cast relies on the GET_HOMEPAGE_INFO entry's TypeToken producing a
            // HomepageInfoDTO.
            HomepageInfoDTO info = (HomepageInfoDTO) bean.getObject();
            tvSteps.setText(getString(R.string.home_steps, info.getStepValue()));
            // Visible only for device types that DeviceAdapter reports as counting steps.
            tvSteps.setVisibility(DeviceAdapter.hasStepCount(currentHolder.getDevicetype()) ? View.VISIBLE : View.GONE);
            HolderPosition position = info.convertToHolderPosition();
            // Stored before the map is refreshed.
            DBHelper.savePosition(position);
            mapFrag.refreshPosition(position);
        } else if (apiEnum == ApiEnum.GET_ALL_DEVICES) {
            List<HolderPosition> positions = new ArrayList<>();
            // Unchecked cast: the GET_ALL_DEVICES entry's TypeToken must yield a list of
            // HomepageInfoDTO.
            for (HomepageInfoDTO info : (List<HomepageInfoDTO>) bean.getObject()) {
                HolderPosition position = info.convertToHolderPosition();
                DBHelper.savePosition(position);
                positions.add(position);
            }
            // A single call with every device's position, made after all of them are saved.
            mapFrag.refreshPositions(positions);
        }
    }

    /**
     * 点击缩略地图，打开完整地图
     */
    @Override
    public void onMapClick() {
        // Uses the same extra keys as newInstance's arguments.
        Intent intent = new Intent(getActivity(), LocationActivity.class);
        intent.putExtra("current_holder", currentHolder);
        intent.putExtra("current_user", currentUser);
        startActivity(intent);
    }

    @Event(R.id.tvHomeSteps)
    private void onStepsClick(View v) {
        // Reachable only while the step view is visible, which is after a homepage answer for a
        // step-counting device.
        Intent intent = new Intent(getActivity(), SportActivity.class);
        intent.putExtra("current_holder", currentHolder);
        intent.putExtra("current_user", currentUser);
        startActivity(intent);
    }
}
