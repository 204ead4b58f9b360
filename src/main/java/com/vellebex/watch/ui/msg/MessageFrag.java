/*
 * Shows the push and alert message history for one holder, first from the local database and then
 * from the server, with pull-to-refresh for new messages and load-more for older ones. A refresh
 * starts two requests whose Cancelable handles stay set until ApiCallback sees each reply. Only
 * when both handles are null is the list sorted and a message posted to mHandler, which stops the
 * refresh or load indicator and toggles the empty view. mCurrentMesId and lastMesId hold the
 * newest and oldest push ids seen and serve as paging anchors; onUpdate resets them when the
 * holder changes.
 */
package com.vellebex.watch.ui.msg;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.vellebex.push.NotificationCenter;
import com.vellebex.utils.CommonUtils;
import com.vellebex.utils.ToastUtil;
import com.vellebex.view.activity.MainTabActivity;
import com.vellebex.watch.base.App;
import com.vellebex.watch.base.LazyFragment;
import com.vellebex.watch.bean.HolderInfo;
import com.vellebex.watch.bean.NotifyDetail;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.bean.User;
import com.vellebex.watch.constants.PushMessageType;
import com.vellebex.watch.database.DBHelper;
import com.vellebex.watch.database.PushMessage;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.BaseApi;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watchfamily.R;
import com.recyclerloadandrefresh.library.LoadRecyclerView;
import com.recyclerloadandrefresh.library.RefreshRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.frag_message)
public class MessageFrag extends LazyFragment implements 
													MainTabActivity.UpdateAble,RefreshRecyclerView.OnRefreshListener,LoadRecyclerView.OnLoadListener{

	private static final String TAG = MessageFrag.class.getSimpleName();
	/**
	 * Number of days of alert messages asked for on each refresh.
	 */
	public static final int SYSTEM_DAY = 7;
	
	@ViewInject(R.id.noDataLayout)
	private LinearLayout noDataLayout;
	@ViewInject(R.id.blank_tip)
	private TextView mMsgTip;
	@ViewInject(R.id.blank_refresh_progressbar)
	private ProgressBar mProgressBar;
	@ViewInject(R.id.no_message_image)
	private ImageView mNoMsgImage;
	@ViewInject(R.id.refresh_load_recyclerView)
	private LoadRecyclerView mRecyclerView;

	private MessageRecyclerAdapter mAdapter;
	
	private Context mContext;
	private ApiCallback mCallback;
	private User currentUser;
	private HolderInfo currentHolder;

	/**
	 * Newest push message id received, or -1 before any; refresh sends it as the anchor with
	 * isLoadNew true, or 0 while unset.
	 */
	private long mCurrentMesId = -1;
	/**
	 * Oldest push message id received, or -1; load-more sends it with isLoadNew false, or 0 while
	 * unset.
	 */
	private long lastMesId = -1;
	public boolean isPrepared;
	/**
	 * The two flags exclude each other: onRefresh refuses while loading and onLoad refuses while
	 * refreshing.
	 */
	private boolean mRefreshing = false;// 是否处于刷新中
	private boolean mLoading = false;// 加载更多中

	private ArrowRefreshViewCreator mRefreshCreator;// 刷新样式
	private ArrowLoadViewCreator mLoadCreator;// 加载更多样式
	
	/**
	 * Pending request handles; ApiCallback nulls each one when its reply arrives, so both null
	 * means no push or alert request is outstanding.
	 */
	private Callback.Cancelable mLoadingSysHandler;
	private Callback.Cancelable mLoadingPushHandler;
	
	private View mRootView;
	
	/**
	 * Backing list shared with the adapter; it is changed in place and never reassigned, so the
	 * adapter built in initView stays in step.
	 */
	private List<PushMessage> msgList = new ArrayList<>();

	/**
	 * The holder travels in the arguments so it survives recreation; onCreate reads it back under
	 * the same key.
	 */
	public static MessageFrag newInstance(HolderInfo holderInfo){
		MessageFrag msgFrag = new MessageFrag();
		Bundle args = new Bundle();
		args.putSerializable("current_holder", holderInfo);
		msgFrag.setArguments(args);
		return msgFrag;
	}
	
	@Override
	public void onUpdate(HolderInfo holderInfo) {
		// When the holder is cleared or switched to another id, the paging ids go back to -1 and
		// the list is emptied, so the next queryData starts again from the database; pending
		// requests are cancelled and their handles dropped in every case.
		if(holderInfo == null
				|| (currentHolder != null && holderInfo.getHolderId() != currentHolder.getHolderId())){
			mCurrentMesId = -1;
			lastMesId = -1;
			msgList.clear();
			mAdapter.setHolder(holderInfo);
			mAdapter.notifyDataSetChanged();
		}
		currentHolder = holderInfo;
		if(mLoadingSysHandler != null){
			mLoadingSysHandler.cancel();
			mLoadingSysHandler = null;
		}
		if(mLoadingPushHandler != null){
			mLoadingPushHandler.cancel();
			mLoadingPushHandler = null;
		}
	}



	@Override
	public int getTitleRes() {
		return currentHolder != null ? -1 : R.string.Message;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		currentUser = App.getInstance().getUser_2();
		mCallback = new ApiCallback();
		Bundle args = getArguments();
		currentHolder = (HolderInfo) args.getSerializable("current_holder");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.e("==================onCreateView========================");
		mRootView = x.view().inject(this, inflater, container);
		initView();
		// queryData runs on each view creation and must follow initView, because it uses mAdapter
		// and mRecyclerView.
		queryData();
		return mRootView;
	}

	private void initView() {
		LogUtil.e("initView msgList.size:"+msgList.size());
		mAdapter = new MessageRecyclerAdapter(mContext, R.layout.listitem_message, msgList, mHandler);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
		mRecyclerView.setAdapter(mAdapter);
		mAdapter.setHolder(currentHolder);
		mRefreshCreator = new ArrowRefreshViewCreator();
		mRecyclerView.addRefreshViewCreator(mRefreshCreator); 
		mRecyclerView.setRefreshListener(this);
		mLoadCreator = new ArrowLoadViewCreator();
		mRecyclerView.addLoadViewCreator(mLoadCreator);
		mRecyclerView.setLoadListener(this);
	}

	protected void queryData(){
		// An indicator left running from before is stopped and its pending completion message
		// dropped before new requests start.
		if (mRefreshing) {
			mRecyclerView.onStopRefresh(true);
			mHandler.removeMessages(0);
			mRefreshing = false;
		}
	    if (mLoading) {
	    	mRecyclerView.onStopLoad(true); 
	    	mHandler.removeMessages(0);
	    	mLoading = false;
	    }
		if(currentUser != null && currentHolder != null){
			// Both ids at -1 means nothing has been fetched for this holder yet, so up to 20
			// cached messages are shown at once; otherwise the list kept in memory is shown as it
			// is.
			if(mCurrentMesId < 0 && lastMesId < 0){ //尚无消息ID时先读本地数据
				List<PushMessage> localData = DBHelper.getPushMessageLimit(currentHolder.getHolderId(), 20);
				if(localData != null){
					msgList.clear();
					msgList.addAll(localData);
					mAdapter.notifyDataSetChanged();
				}else{
					mCurrentMesId = lastMesId = -1;
				}
				SWHttpApi.getLatestThreeMessage(mCallback, currentHolder.getHolderId(), currentUser.getId());
			}
			// Refresh runs in both cases, asking for push messages from mCurrentMesId and for the
			// alert list.
			onRefresh();
		}
		// With no holder, 0 is passed, which resetUnreadFlag treats as nothing to clear.
		long holderId = currentHolder != null ? currentHolder.getHolderId() : 0;
		resetUnreadFlag(holderId);
	}
	
	/**
	 * 移除根视图并停止播放
	 */
	@Override
	public void onDestroyView() {
		((ViewGroup) mRootView.getParent()).removeView(mRootView);
		// Stopping playback and removing queued handler messages keeps later updates from reaching
		// views that are gone.
		mAdapter.stopPlay();
		mAdapter.resetCurrentPlayFlag();
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	@Override
	protected void lazyLoad() {}
	
	@Override
	protected void hideHandle() {}
	
	private void resetUnreadFlag(long holderId){
		// Clears both the notification center's unread marker and the unread rows in the database,
		// checking each first so nothing is written when all is already read.
		if(holderId == 0) return;
		if(NotificationCenter.hasUnreadMsg(holderId)){
			NotificationCenter.removeUnreadMsgFlag(holderId);
		}
		if(DBHelper.countUnreadPushMessage(holderId) > 0){
			DBHelper.makePushMessageAsRead(holderId);
		}
	}

	private void requestPushDataFromServer(String cellphone, long holderId, long msgId,
			boolean isLoadNew) {
		mLoadingPushHandler = SWHttpApi.getPushMessageList(mCallback, holderId, isLoadNew, msgId, 20, cellphone);
	}

	private void requestSystemMsgList(long userId, long holderId, int day) {
		mLoadingSysHandler = SWHttpApi.getSystemMsgList(mCallback, userId, holderId, day);
	}

	private void sendMessageToHandler(Object object){
		// Every update uses what 0, so removeMessages(0) in queryData can drop it; the handler
		// ignores a null obj.
		Message msg = mHandler.obtainMessage(0);
		msg.obj = object;
		mHandler.sendMessage(msg);
	}
	
	private Handler mHandler = new Handler(new Handler.Callback(){

		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what == 0){
				// Messages that arrive while the fragment is hidden are dropped, leaving the
				// indicator running until the next queryData stops it.
				if(isVisible && msg.obj != null){
					mAdapter.notifyDataSetChanged();
					if(mRefreshing){
						mRefreshing = false;
						// msg.obj is Boolean.TRUE once both replies are in, or an error string on
						// failure, and is handed to the indicator's stop call.
						mRecyclerView.onStopRefresh(msg.obj);
					}
					if(mLoading){
						mLoading = false;
						mRecyclerView.onStopLoad(msg.obj); 
					}
					setViewsVisibility();
				}
			}
			return true;
		}
		
	});
	
	private void setViewsVisibility(){
		// An empty list shows the no-data text with its spinner and image hidden; otherwise only
		// the list is shown.
		if(msgList == null || msgList.isEmpty()){
			noDataLayout.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.INVISIBLE);
			mNoMsgImage.setVisibility(View.INVISIBLE);
			mMsgTip.setText(R.string.message_nodata);
			mRecyclerView.setVisibility(View.INVISIBLE);
		}else{
			noDataLayout.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.INVISIBLE);
			mNoMsgImage.setVisibility(View.INVISIBLE);
			mRecyclerView.setVisibility(View.VISIBLE);
		}
	}

	private class ApiCallback extends BaseApi.SampleCallback{

		@Override
		public void onApiResult(boolean isSuccess, String message, ApiEnum api,
				ReturnBean<?> rb, Object obj) {
			// The request's holder id comes back in obj and is compared with currentHolder, so
			// replies for a holder switched away from don't move the paging ids.
			long holderId = 0;
			if(obj != null){
				holderId = (Long)obj;
			}
			if(isSuccess){
				switch (api) {
				case GET_PUSH_MESSAGE:		
					//先储存，再获取
					List<PushMessage> newdatas = (List<PushMessage>) rb.getObject();
					if(newdatas != null && !newdatas.isEmpty()){
						DBHelper.savePushMessage(newdatas,holderId);
						// After saving, the list is rebuilt from the cache so new items merge with
						// the old in stored order; the notifications, which the cache doesn't hold,
						// stay.
						int kept = 0;
						for (PushMessage m : msgList) {
							if (m.getType() != PushMessageType.TYPE_CUSTOM_NOTIFY) kept++;
						}
						// The limit is at least 20, or the count of kept non-notification entries
						// plus the new batch, so pages already shown are not cut; for example, 35
						// kept and 10 new gives 45.
						List<PushMessage> localData = DBHelper.getPushMessageLimit(currentHolder.getHolderId(), Math.max(20, kept + newdatas.size()));
						if(localData != null){
							for (Iterator<PushMessage> it = msgList.iterator(); it.hasNext(); ) {
								if (it.next().getType() != PushMessageType.TYPE_CUSTOM_NOTIFY) it.remove();
							}
							msgList.addAll(localData);
							mAdapter.notifyDataSetChanged();
						}
						if(mCurrentMesId > 0){
							msgList.removeAll(newdatas);
							msgList.addAll(newdatas);
						}
						if(currentHolder != null && currentHolder.getHolderId() == holderId){
							// The first item's id can only raise mCurrentMesId and the last item's
							// id can only lower lastMesId, or set it while it is -1; for example,
							// ids 50 down to 41 with anchors 40 and 30 give 50 and 30.
							if(newdatas.get(0).getMessageId() > mCurrentMesId){
								mCurrentMesId = newdatas.get(0).getMessageId();
							}
						}
						if(currentHolder != null && currentHolder.getHolderId() == holderId){
							if(newdatas.get(newdatas.size()-1).getMessageId() < lastMesId || lastMesId < 0){
								lastMesId = newdatas.get(newdatas.size()-1).getMessageId();
							}
						}
					}
					break;
				case GET_ALERT_MSG:
					List<PushMessage> sysDatas = (List<PushMessage>) rb.getObject();
					if(sysDatas != null && !sysDatas.isEmpty()){
						DBHelper.savePushMessage(sysDatas,holderId);
						// Alerts are saved, and entries equal to them are removed before they are
						// appended, so a repeated alert is not listed twice.
						msgList.removeAll(sysDatas);
						msgList.addAll(sysDatas);
					}
					break;
				case GET_UNDELETE_MESSAGE:
					List<NotifyDetail> notifyDetails = (List<NotifyDetail>) rb.getObject();
					// Notifications become custom-notify PushMessage entries at the front of the
					// list; they are not saved to the database, which is why the push branch keeps
					// them when it rebuilds.
					if(currentHolder != null && currentHolder.getHolderId() == holderId && notifyDetails != null && !notifyDetails.isEmpty()){
						List<PushMessage> pushmessages = new ArrayList<>();
						for(NotifyDetail details : notifyDetails){
							PushMessage m = new PushMessage();
							m.setDate(CommonUtils.time2Date(details.getNotifyTime(), "yyyy-MM-dd HH:mm:ss"));
							m.setFullTapUrl(details.getNotifyUrl());
							m.setRemark(details.getNotifyContent());
							m.setMsg(details.getNotifyTitle());
							m.setMessageId(details.getNotifyId());
							m.setHolderId(holderId);
							m.setType(PushMessageType.TYPE_CUSTOM_NOTIFY_VALUE);
							pushmessages.add(m);
						}
						msgList.addAll(0,pushmessages);
						notifyDetails.clear();
					}
					break;
				}
			}else{
				if(rb !=null && isAdded()){
					// This code sends the user back to login; other failures show the server text
					// and post it to stop the indicator.
					if("40102".equals(rb.getCode())){
						ToastUtil.show(getActivity(), getResources().getString(R.string.invalid_token));
						App.getInstance().exitToLogin();
					}else{
						ToastUtil.show(mContext, rb.getMessage());
						sendMessageToHandler(rb.getMessage());
					}
				}else if(isAdded()){
					ToastUtil.show(mContext, R.string.timeout);
					sendMessageToHandler(getResources().getString(R.string.timeout));
				}
			}
			// Each reply clears its own handle; when neither remains, unread flags are reset, the
			// list is sorted and TRUE is posted to end the refresh or load.
			if(mContext != null && currentHolder != null){
				if(api == ApiEnum.GET_ALERT_MSG){
					mLoadingSysHandler = null;
				}else if(api == ApiEnum.GET_PUSH_MESSAGE){
					mLoadingPushHandler = null;
				}
				if(mLoadingSysHandler == null && mLoadingPushHandler == null){
					resetUnreadFlag(holderId);
					Collections.sort(msgList);
					sendMessageToHandler(Boolean.TRUE);
				}
			}
		}
		
	}

	@Override
	public void onLoad() {
		// With no holder there is nothing to page, and a running refresh blocks load-more.
		if(currentHolder == null){
			return;
		}
		if(mRefreshing){
			Toast.makeText(getContext(), R.string.refreshing, Toast.LENGTH_SHORT).show();
			return;
		}
		// Only the push handle is set here, so the completion check fires on this reply alone.
		requestPushDataFromServer(currentUser.getMobile(), currentHolder.getHolderId(), lastMesId >= 0 ? lastMesId : 0, false);
		mLoading = true;
	}

	@Override
	public void onRefresh() {
		// A refresh during load-more is stopped at once, because both would be finished by the
		// same handler message.
		if(mLoading){
			Toast.makeText(getContext(), R.string.loading, Toast.LENGTH_SHORT).show();
			mRecyclerView.onStopRefresh(true);
			return;
		}
		if(currentHolder == null){
			mRecyclerView.onStopRefresh(true);
			return;
		}
		requestPushDataFromServer(currentUser.getMobile(), currentHolder.getHolderId(), mCurrentMesId >= 0 ? mCurrentMesId : 0, true);
		requestSystemMsgList(currentUser.getId(),currentHolder.getHolderId(), SYSTEM_DAY);
		// Both handles are set before any reply, so the first reply alone can't finish the
		// refresh.
		mRefreshing = true;
	}
}
