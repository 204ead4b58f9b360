/*
 * Shows the chat history between the current user and one holder device and lets the user send
 * text, emoji or stickers, and hold-to-record voice clips, or start a call. Rows are read
 * newest-first from a per-user, per-holder chat database by getCursor and put into mDataList in
 * ascending order by setChatList; each ChatAdapter holds that same list, so refreshes refill it in
 * place and then notify. Pull-to-refresh and the AmrManager send and receive callbacks all follow
 * that reload path, each with its own loadSize. Voice recording is a small state machine in
 * mState, driven by the ivRecord touch listener, by AmrRecorder callbacks and by run(), which
 * ticks once a second. onGlobalLayout infers the soft keyboard from the height of the visible
 * frame and toggles the tab bar and emoji frame. onCreate must read the arguments before
 * onCreateView injects views and sets isPrepared; lazyLoad and onUpdate do nothing with views
 * until then.
 */
package com.vellebex.watch.ui.chat;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.vellebex.push.NotificationCenter;
import com.vellebex.utils.CommonUtils;
import com.vellebex.utils.EmojiFilter;
import com.vellebex.utils.FileUtils;
import com.vellebex.utils.ScreenUtils;
import com.vellebex.utils.StringUtil;
import com.vellebex.utils.ToastUtil;
import com.vellebex.utils.Utility;
import com.vellebex.view.activity.MainTabActivity;
import com.vellebex.watch.base.App;
import com.vellebex.watch.base.LazyFragment;
import com.vellebex.watch.bean.ChatMsgDTO;
import com.vellebex.watch.bean.HolderInfo;
import com.vellebex.watch.bean.User;
import com.vellebex.watch.constants.ChatMessageType;
import com.vellebex.watch.constants.DeviceAdapter;
import com.vellebex.watch.constants.IntentConstants;
import com.vellebex.watch.ui.msg.ArrowRefreshViewCreator;
import com.vellebex.watch.ui.video.OutgoingVideoCallActivity;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.CustomAlertDialog;
import com.recyclerloadandrefresh.library.LoadRecyclerView;
import com.vellebex.utils.MultiTypeSupport;
import com.recyclerloadandrefresh.library.RefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.frag_chat)
public class ChatFragment extends LazyFragment implements MainTabActivity.UpdateAble, ViewTreeObserver.OnGlobalLayoutListener,
        AmrRecorder.RecordListener, Runnable, AmrManager.SendMessageListener, RefreshRecyclerView.OnRefreshListener {

    private static final String TAG = ChatFragment.class.getSimpleName();
    /**
     * Set to true near the end of onCreateView, once the injected views exist; lazyLoad and
     * onUpdate return early while it is false.
     */
    public boolean isPrepared;
    @ViewInject(R.id.emojiFrame) private LinearLayout emojiFrame;
    @ViewInject(R.id.emojiViewPager) private ViewPager emojiViewPager;
    @ViewInject(R.id.point_container) private LinearLayout pointContainer;
    @ViewInject(R.id.ivVoice) private ImageView ivVoice;
    @ViewInject(R.id.ivText) private ImageView ivText;
    @ViewInject(R.id.ivRecord) private ImageView ivRecord;
    @ViewInject(R.id.etContent) private EditText etContent;
    @ViewInject(R.id.ivEmoji) private ImageView ivEmoji;
    @ViewInject(R.id.ivCall) private ImageView ivCall;
    /**
     * The chat list; pulling it down calls onRefresh, which loads perSize older rows.
     */
    @ViewInject(R.id.refresh_view) private LoadRecyclerView mRefreshRecyclerView;
    /**
     * Reply box; hidden for devices that DeviceAdapter.isOldManDevice reports, both in
     * onCreateView and in changeDeviceFunction.
     */
    @ViewInject(R.id.frag_chat_layout_replybox) private View mSendMsgView;
    /**
     * Overlay shown while a voice clip is recording; setRecordViewState switches its level meter,
     * cancel icon and hint text.
     */
    @ViewInject(R.id.frag_chat_layout_record) private View mRecordRootView ;
    @ViewInject(R.id.AudioRecord_AudioLevel) private ImageView mLevelImg ;
    @ViewInject(R.id.AudioRecord_Text) private TextView mRecordTv ;
    @ViewInject(R.id.AudioRecord_Cancel)private View mCancelImg;
    @ViewInject(R.id.AudioRecord_Text_Bg) private View mTextBg ;

    /**
     * Maps each message to an item layout resource; built in onCreate and handed to every
     * ChatAdapter.
     */
    private MultiTypeSupport<ChatMsgDTO> mSupport;
    private ViewGroup contentView;
    private ChatAdapter mAdapter;
    private HolderInfo currentHolder;//当前聊天设备
    private User currentUser;//当前用户
    /**
     * Last visible window height seen by onGlobalLayout; compared with the next height to tell
     * whether the keyboard opened or closed.
     */
    private int preHeight;
    /**
     * Visible height from the first layout pass, used as the keyboard-closed baseline; 0 means it
     * has not been measured yet.
     */
    private int screenHeight;
    /**
     * Number of newest rows queried from the database. It grows by perSize on each pull-to-refresh
     * and by 1 on each sent or received message, and onUpdate resets it to 10.
     */
    public int loadSize = 10;
    public int perSize = 10;
    private View mRootView;
    private InputMethodManager mInputMethodManager;
    private String currentUserId;
    private List<View> mGridViewList;
    /**
     * Whole seconds recorded so far, counted by run(); 0 right after ACTION_DOWN and -1 when no
     * recording is active.
     */
    private int mVoiceLength = -1 ;
    /**
     * The same list object is passed to each ChatAdapter, and setChatList clears and refills it in
     * place, so the adapter sees new rows without being rebuilt.
     */
    private List<ChatMsgDTO> mDataList = new ArrayList<>();
    /**
     * False when there is no holder or its device type is "6" or "23". It decides whether ivEmoji
     * shows and which backgrounds the record button uses.
     */
    private boolean emojiFlag = true;
    /**
     * True when DeviceAdapter.isAndroidDevice accepts the holder's type. It selects the emoji grid
     * over the sticker grid, the text-input toolbar and the in-app voice call.
     */
    private boolean androidDeviceFlag = false;
    /**
     * When true, onRefresh only shows a loading toast; onUpdate and the refresh paths stop the
     * matching indicator and clear the flag.
     */
    private boolean mLoading;
    private boolean mRefreshing;
    /**
     * Created in onCreate; the ResultReceivers built on it deliver soft-keyboard results to that
     * thread.
     */
    private Handler mHandler;
    /**
     * Call confirmation dialog, built on the first ivCall click for a non-Android holder and
     * reused after that.
     */
    private CustomAlertDialog deleteDialog;
    private AmrRecorder mRecorder ;
    /**
     * Audio file path taken from the recorder when recording stops; reset to null once the clip is
     * sent or dropped.
     */
    private String mCurrentFilePath ;
    /**
     * Tick count at which run() stops and sends the clip by itself; with 15, the 15th one-second
     * tick sends it.
     */
    private int mMaxVoiceTime = 15 ;

    /**
     * Null until the first touch or pause, then set by the touch listener, setRecordViewState and
     * run().
     */
    private State mState ;

    /**
     * IDLE means nothing is recording. RECORD means recording with the finger on the button, and
     * CANCEL means the finger has left the button, so release drops the clip. LIMIT_ERROR is set
     * when the recorder reports state -1 and stops the tick loop.
     */
    private enum State {
        IDLE,
        RECORD,
        CANCEL,
        LIMIT_ERROR,
    }

    public boolean isPrepared() {
        return isPrepared;
    }

    /**
     * Holder and user go into the arguments Bundle as Serializable and onCreate reads them back.
     * The user must not be null, because onCreate calls currentUser.getId() without a check.
     */
    public static ChatFragment newInstance(HolderInfo holder, User user) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("current_holder", holder);
        bundle.putSerializable("current_user", user);
        ChatFragment fragment = new ChatFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Detects the soft keyboard from the visible frame height. Example: the first pass measures
     * 1800, which becomes the baseline. The keyboard then cuts it to 1100, so 1100 < 1800 hides
     * the tab bar and any emoji frame and sets preHeight to 1100. When the keyboard closes, 1800 >
     * 1100 shows the tabs again and sets preHeight to min(1800, 1800).
     */
    @Override
    public void onGlobalLayout() {
        View view = contentView.getChildAt(0);
        Rect visibleFrame = new Rect();
        view.getWindowVisibleDisplayFrame(visibleFrame);
        // The first call only records the baseline; with no earlier height to compare, it cannot
        // tell whether the keyboard moved.
        if (screenHeight == 0) {
            preHeight = screenHeight =  visibleFrame.bottom - visibleFrame.top ;
            return;
        }
        int visibleHeight = visibleFrame.bottom - visibleFrame.top ;
        if (visibleHeight < preHeight) {
            preHeight = visibleHeight;
            ((MainTabActivity) getActivity()).setTabVisibility(View.GONE);
            if (isEmojiFrameVisible()) {
                hideEmojiFrame();
            }
        } else {
            if (visibleHeight > preHeight) {
                ((MainTabActivity) getActivity()).setTabVisibility(View.VISIBLE);
                // Capping at the baseline stops preHeight from rising above it; a frame of 1900
                // against a baseline of 1800 stores 1800, so a later drop back to 1800 is not
                // taken for the keyboard opening.
                preHeight = Math.min(visibleHeight, screenHeight);
            }
        }
    }

    /**
     * Pull-to-refresh widens the window by perSize and re-queries. Example: loadSize 10 becomes
     * 20, so the newest 20 rows are read and the list is rebuilt oldest-first with 10 older
     * messages on top.
     */
    @Override
    public void onRefresh() {
        if (mLoading) {
            Toast.makeText(getContext() , R.string.loading , Toast.LENGTH_SHORT ).show();
            return;
        }
        loadSize = loadSize + perSize;
        Cursor localCursor = getCursor(loadSize);
        setChatList(localCursor,"onRefresh()");
        mAdapter.notifyDataSetChanged();
        // Ends the pull-down animation; setChatList already cleared mRefreshing, if it was set.
        mRefreshRecyclerView.onStopRefresh(true);
    }

    /**
     * Switches the chat to another holder. It stops any refresh or load indicator, releases the
     * old adapter and recomputes the device flags. Once views exist it rebuilds the emoji pager
     * and toolbar; once visible with a user and holder, it also rebuilds the adapter and reloads
     * rows.
     */
    @Override
    public void onUpdate(HolderInfo bean) {
        if (mRefreshing) {
            mRefreshRecyclerView.onStopRefresh(true);
            mHandler.removeMessages(0);
            mRefreshing = false ;
        }
        if (mLoading) {
            mRefreshRecyclerView.onStopLoad(true);
            mHandler.removeMessages(0);
            mLoading = false ;
        }
        if (mAdapter != null) {
            mAdapter.release();
        }
        currentHolder = bean;
        // A new holder starts again from its newest 10 rows.
        loadSize = 10 ;
        emojiFlag = (currentHolder != null && !"6".equals(currentHolder.getDevicetype()) && !"23".equals(currentHolder.getDevicetype()));
        androidDeviceFlag =  (currentHolder != null && DeviceAdapter.isAndroidDevice(currentHolder.getDevicetype()));
        mMaxVoiceTime = androidDeviceFlag ? 15 : 15 ;
        // Before onCreateView has run, only the fields are updated; onCreateView later builds the
        // views from them.
        if (!isPrepared) {
            return;
        }
        initViewPager();
        initToolBar();
        // isVisible is inherited from LazyFragment; a hidden fragment defers loading to lazyLoad.
        if (!isVisible) {
            return;
        }
        if (currentUser == null) {
            return;
        }
        if (currentHolder == null ) {
            return;
        }
        // This holder's chat is now on screen, so its unread flag is cleared.
        if (NotificationCenter.hasUnreadChat(currentHolder.getHolderId())) {
            NotificationCenter.removeUnreadChatFlag(currentHolder.getHolderId());
        }
        // set the list up on first use, then rebuild the adapter
        if (mRefreshRecyclerView.getLayoutManager() == null) {
            // initListView sets the layout manager and creates an adapter, which is released at
            // once because the block below replaces it.
            initListView(mRootView);
            mAdapter.release();
        }
        // With no adapter here (for example after onDestroyView), no new adapter is built and the
        // list is not reloaded.
        if (mAdapter != null) {
            mAdapter = null;
            mAdapter = new ChatAdapter(getActivity() , mSupport ,
                    String.valueOf(currentUser.getId()) , String.valueOf(currentHolder.getHolderId()) , currentUser.getMobile(),mDataList, currentHolder);
            mRefreshRecyclerView.setAdapter(mAdapter);
            mAdapter.registerListener();
            Cursor localCursor = getCursor(loadSize);
            this.setChatList(localCursor , "onUpdate(HolderInfo bean)");
            mAdapter.notifyDataSetChanged();
            // The argument is ignored; the list scrolls to the end.
            postSetListViewLastSelection(100);
        }
        // currentHolder was checked for null above, and changeDeviceFunction dereferences it.
        changeDeviceFunction();
    }

    @Override
    public int getTitleRes() {
        if (currentHolder != null) {
            return -1 ;
        }
        return R.string.voice_chat;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        Bundle arguments = getArguments();
        currentHolder = (HolderInfo) arguments.getSerializable("current_holder");
        currentUser = (User) arguments.getSerializable("current_user");
        // Cached as a string; setChatList and uploadAmr use it as the sender id.
        currentUserId = String.valueOf(currentUser.getId());
        emojiFlag = (currentHolder != null && !"6".equals(currentHolder.getDevicetype()) && !"23".equals(currentHolder.getDevicetype()));
        androidDeviceFlag = (currentHolder != null && DeviceAdapter.isAndroidDevice(currentHolder.getDevicetype()));
        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // For received messages (direction 0), stickers and expressions use the left expression
        // layout, images the photo layout, and voice and SOS recordings the voice layout; anything
        // else uses normal. Sent messages (direction 1) use the right expression layout for
        // stickers and expressions and right normal for everything else, e.g. a sent image. Any
        // other direction also gets right normal.
        mSupport = (bean, position) -> {
            ChatMessageType msgType = bean.getChatMsgType();
            if (bean.getDirection() == 0){//接收信息
                return (msgType == ChatMessageType.MSG_CHAT_STICKER || msgType == ChatMessageType.MSG_CHAT_EXPRE) ? R.layout.listitem_chat_left_exper :
                        (msgType == ChatMessageType.MSG_CHAT_IMAGE) ? R.layout.listitem_chat_left_photo :
                                (msgType == ChatMessageType.MSG_CHAT_RECORD || msgType == ChatMessageType.MSG_SOS_RECORD) ? R.layout.listitem_chat_left_voice :
                                        R.layout.listitem_chat_left_normal;
            }else if (bean.getDirection() == 1){//发送信息
                return (msgType == ChatMessageType.MSG_CHAT_STICKER || msgType == ChatMessageType.MSG_CHAT_EXPRE) ? R.layout.listitem_chat_right_exper :
                        R.layout.listitem_chat_right_normal;
            }else {
                return R.layout.listitem_chat_right_normal;
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = x.view().inject(this, inflater, container);
        // Each touch stops voice playback and creates the recorder if needed. DOWN starts
        // recording and the one-second tick, MOVE switches between record and cancel overlays, and
        // UP stops recording and either sends or drops the clip.
        ivRecord.setOnTouchListener((v,e) -> {
            stopPlayer();
            initRecorder();
            // Without a user or holder no recorder exists; returning false leaves the event
            // unconsumed.
            if (mRecorder == null) return false ;
            if (e.getAction() == MotionEvent.ACTION_DOWN ) {
                mState = State.RECORD ;
                mRecorder.reset();
                mRecorder.startRecord() ;
                // Starts at 0 so the first tick, one second later, makes it 1.
                mVoiceLength = 0  ;
                // Posts run() on the overlay view; it reposts itself every second while recording
                // continues.
                mRecordRootView.postDelayed(this , 1000 );
                ivRecord.setBackgroundResource(emojiFlag ? R.color.login_btn_enter : R.drawable.btn_corner_record_pre);
            } else if (e.getAction() == MotionEvent.ACTION_UP) {
                // IDLE also covers the case where run() already stopped and sent the clip at the
                // time limit, so this release is ignored.
                if (mState == State.IDLE){//时间过短视为误操作
                    return false ;
                }
                // Stops the recorder, takes its file path and cancels the pending tick.
                updateVoiceViews();
                if (mCurrentFilePath == null || mState == State.LIMIT_ERROR) {
                    ToastUtil.show(getActivity(),getActivity().getResources().getString(R.string.record_failed));
                }else {
                    // Releasing before the first tick leaves mVoiceLength at 0, so the file is
                    // deleted and not sent.
                    if (mVoiceLength < 1) {//时间太短时，说话无效
                        FileUtils.deleteFile(mCurrentFilePath);
                        ToastUtil.show(getActivity(),getActivity().getResources().getString(R.string.record_time_short));
                    } else {//发送语音
                        // Touch coordinates are relative to the button; releasing outside its
                        // bounds cancels the send and deletes the file.
                        if (e.getX() < 0 || e.getX() > v.getWidth() || e.getY() < 0 || e.getY() > v.getHeight()) {
                            FileUtils.deleteFile(mCurrentFilePath);//取消发送语音
                            ToastUtil.show(getActivity(),getActivity().getResources().getString(R.string.record_cacle_send));
                        }else {
                            uploadAmr(mCurrentFilePath);
                            postSetListViewLastSelection(0);
                        }
                    }
                }
                // Clears the recording state so the next ACTION_DOWN starts afresh.
                mCurrentFilePath = null ;
                mVoiceLength = -1 ;
                mState = State.IDLE ;
            } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
                // After an automatic send at the limit the state is IDLE, so further drag events
                // are ignored.
                if (mState == State.IDLE){
                    return false ;
                }
                if (e.getX() < 0 || e.getX() > v.getWidth() || e.getY() < 0 || e.getY() > v.getHeight()) {
                    setRecordViewState(State.CANCEL);
                }else {
                    setRecordViewState(State.RECORD);
                }
            }
            // Consuming DOWN makes the view receive the following MOVE and UP events.
            return true ;
        });
        // The message field wraps to new lines with no line limit.
        etContent.setHorizontallyScrolling(false);
        etContent.setMaxLines(Integer.MAX_VALUE);
        initViewPager();
        initToolBar();
        initListView(mRootView);
        ((MainTabActivity) getActivity()).updateToolbar();
        // Must be set before lazyLoad, which returns at once while isPrepared is false.
        isPrepared = true;
        lazyLoad();
        contentView = (ViewGroup) getActivity().findViewById(android.R.id.content);//获取根节点视图
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);//添加全局变化监听
        // Devices reported by isOldManDevice get no reply box.
        if(currentHolder!=null){
            if(DeviceAdapter.isOldManDevice(currentHolder.getDevicetype())){
                mSendMsgView.setVisibility(View.GONE);
            }else{
                mSendMsgView.setVisibility(View.VISIBLE);
            }
        }
        return mRootView;
    }

    @Override
    protected void lazyLoad() {
        if (mRefreshing) {
            mRefreshRecyclerView.onStopRefresh(true);
            mHandler.removeMessages(0);
            mRefreshing = false;
        }
        if (!isPrepared || !isVisible) {
            return;
        }
        if (currentUser != null && currentHolder != null) {
            // Both branches set the same 15-second limit.
            if (DeviceAdapter.isAndroidDevice(currentHolder.getDevicetype())) {
                mMaxVoiceTime = 15 ;
            }else {
                mMaxVoiceTime = 15 ;
            }
            mAdapter = new ChatAdapter(getActivity() , mSupport , String.valueOf(currentUser.getId()) , String.valueOf(currentHolder.getHolderId()) , currentUser.getMobile(),mDataList, currentHolder);
            mRefreshRecyclerView.setAdapter(mAdapter);
            mAdapter.registerListener();
            Cursor localCursor = getCursor(loadSize);
            this.setChatList(localCursor,"lazyLoad()");
            mAdapter.notifyDataSetChanged();
            if (NotificationCenter.hasUnreadChat(currentHolder.getHolderId())) {
                NotificationCenter.removeUnreadChatFlag(currentHolder.getHolderId());
            }
        }
        postSetListViewLastSelection(0);
    }

    private void initListView(View paramView) {
        // Builds an adapter bound to mDataList and sets up the list: vertical layout, no item view
        // cache, an arrow refresh header, and this fragment as refresh listener. It returns early
        // when the user or holder is missing.
        if (currentUser == null) return;
        if (currentHolder == null) return;
        mAdapter = new ChatAdapter(getActivity() , mSupport , String.valueOf(currentUser.getId()) , String.valueOf(currentHolder.getHolderId()) , currentUser.getMobile(),mDataList,currentHolder);
        mAdapter.registerListener();
        mRefreshRecyclerView.setItemViewCacheSize(0);
        mRefreshRecyclerView.setLayoutManager(new LinearLayoutManager(getContext() ,LinearLayoutManager.VERTICAL ,false));
        mRefreshRecyclerView.setAdapter(mAdapter);
        mRefreshRecyclerView.addRefreshViewCreator(new ArrowRefreshViewCreator());
        mRefreshRecyclerView.setRefreshListener(this);
        // Lifting a finger on the list hides the keyboard and then the emoji frame. If the
        // keyboard was up, the frame hides in the IME callback after the keyboard is gone;
        // otherwise it hides at once. Returning false keeps normal scrolling.
        mRefreshRecyclerView.setOnTouchListener((v,event)->{
            if(event.getAction()==MotionEvent.ACTION_UP){
                if (!toggleSoftInput(false, new ResultReceiver(mHandler) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        hideEmojiFrame();
                    }
                })) {
                    hideEmojiFrame();
                }
            }
            return false;
        });
        // Registers this fragment as AmrManager's listener, so onSendMessage, onSendMessageSuccess
        // and onGetMessage reach it.
        AmrManager.getManager(getActivity()).setSendMessageListener(this);
    }

    private void initViewPager() {
        // Hides the frame and rebuilds two pages and their dots. The grid list is filled before
        // setAdapter, so the pager's first getCount call already sees both pages.
        emojiFrame.setVisibility(View.GONE);
        MyPagerAdapter adapter = new MyPagerAdapter(2);
        getGridViewList();//获取按钮信息
        emojiViewPager.setAdapter(adapter);
        emojiViewPager.setOnPageChangeListener(adapter);
    }

    /**
     * Fills mGridViewList with two pages. Android holders get two RecyclerView emoji grids of 6
     * columns, and this method also wires the keyboard send action for them. Other holders get two
     * 4-column sticker grids.
     */
    private void getGridViewList() {
        // With no holder the list is left as it is; a null list makes the pager count 0 pages.
        if (currentHolder == null) {
            return;
        }
        if (mGridViewList == null) {
            mGridViewList = new ArrayList<>();
        }
        // Cleared so that repeated calls from onUpdate do not append more pages.
        mGridViewList.clear();

        if (androidDeviceFlag) {
            // Shared by both emoji pages and the send action: it opens the frame only for
            // MSG_CHAT_EMOJI, scrolls to the end, refocuses the field and empties it.
            final EmojiGridAdapter.EmojiAdapterOnItemClickListener listener = new EmojiGridAdapter.EmojiAdapterOnItemClickListener() {
                @Override
                public void onEmojiItemClick(ChatMessageType chatMessageType) {
                    if (chatMessageType == ChatMessageType.MSG_CHAT_EMOJI) {
                        emojiFrame.setVisibility(View.VISIBLE);
                    }
                    postSetListViewLastSelection(0);
                    etContent.requestFocus();
                    etContent.setText("");
                }
            };

            // The keyboard send key turns non-empty text into a MSG_CHAT_TEXT message sent through
            // AmrManager, with the current user as sender and the holder as receiver. Text
            // containing emoji shows a toast instead. The listener call after this block empties
            // the field in both cases.
            etContent.setOnEditorActionListener((v, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        ChatMessageType chatMessageType = ChatMessageType.MSG_CHAT_TEXT;
                        String msg = etContent.getText().toString();
                        if (!StringUtil.isEmpty(msg)) {
                            if (EmojiFilter.containsEmoji(msg)) {
                                ToastUtil.show(getContext(), R.string.chatContainsEmoji);
                            } else {
                                etContent.setText("");
                                ChatMsgDTO dto = new ChatMsgDTO();
                                dto.setMsgTime(System.currentTimeMillis());
                                dto.setMsg(msg);
                                dto.setMsgType(chatMessageType.getValue());
                                dto.setFrom(String.valueOf(currentUser.getId()));
                                dto.setTo(String.valueOf(currentHolder.getHolderId()));
                                AmrManager.getManager(getContext()).sendChatMsg(dto, DeviceAdapter.isAndroidDevice(currentHolder.getDevicetype()), false);
                            }
                        }
                        listener.onEmojiItemClick(chatMessageType);
                    }
                // The editor action is consumed for every action id, not only for send.
                return true;
            });

            RecyclerView firstGrid = new RecyclerView(getContext());
            // Six columns per row; item 16 takes two cells, so items 12 to 15 fill four cells of
            // the third row and item 16 fills the remaining two.
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 6);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (position == 16) {
                        return 2;
                    }else{
                        return 1;
                    }
                }
            });
            firstGrid.setLayoutManager(layoutManager);
            // The two emoji adapters differ only in their last argument, 0 here and 1 for the
            // second grid.
            EmojiGridAdapter adapter = new EmojiGridAdapter(getActivity(), currentUser,currentHolder,etContent,0);
            firstGrid.setAdapter(adapter);
            adapter.setOnItemClickListener(listener);
            mGridViewList.add(firstGrid);

            RecyclerView secondGrid = new RecyclerView(getContext());
            GridLayoutManager layoutManagerTwo = new GridLayoutManager(getContext(), 6);
            layoutManagerTwo.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (position == 16) {
                        return 2;
                    }else{
                        return 1;
                    }
                }
            });
            secondGrid.setLayoutManager(layoutManagerTwo);
            EmojiGridAdapter adapterTwo = new EmojiGridAdapter(getActivity(), currentUser,currentHolder,etContent,1);
            secondGrid.setAdapter(adapterTwo);
            adapterTwo.setOnItemClickListener(listener);
            mGridViewList.add(secondGrid);
        }else {
            //第一屏
            EmoticonGridView firstGrid = new EmoticonGridView(getActivity());
            // Four columns; the transparent selector removes the pressed highlight, and the
            // adapter also handles item clicks.
            firstGrid.setNumColumns(4);
            StickerGridAdapter adapter = new StickerGridAdapter(getContext(), currentUser, currentHolder, 0,8);
            firstGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
            firstGrid.setAdapter(adapter);
            firstGrid.setOnItemClickListener(adapter);
            // After a sticker click, the field is emptied and the list scrolls to the end.
            adapter.setOnItemClickListener(() -> {
                etContent.setText("");
                postSetListViewLastSelection(0);
            });
            mGridViewList.add(firstGrid);
            //第二屏
            EmoticonGridView secondGrid = new EmoticonGridView(getActivity());
            secondGrid.setNumColumns(4);
            StickerGridAdapter adapterTwo = new StickerGridAdapter(getContext(), currentUser, currentHolder, 1,8);
            secondGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
            secondGrid.setAdapter(adapterTwo);
            secondGrid.setOnItemClickListener(adapterTwo);
            adapterTwo.setOnItemClickListener(() -> {
                etContent.setText("");
                postSetListViewLastSelection(0);
            });
            mGridViewList.add(secondGrid);
        }
    }

    private void initToolBar() {
        // Android holders start in record mode with the text toggle, emoji and call buttons. Other
        // holders show only call and record, and emoji only when emojiFlag is set, which also
        // picks the record button background.
        if (androidDeviceFlag) {
            ivCall.setVisibility(View.VISIBLE);
            ivVoice.setVisibility(View.GONE);
            etContent.setVisibility(View.GONE);
            ivText.setVisibility(View.VISIBLE);
            ivRecord.setVisibility(View.VISIBLE);
            ivEmoji.setVisibility(View.VISIBLE);
            etContent.setText("");
            ivRecord.setBackgroundResource(R.color.login_btn_default);
        } else {
            ivCall.setVisibility(View.VISIBLE);

            ivVoice.setVisibility(View.GONE);
            etContent.setVisibility(View.GONE);
            ivText.setVisibility(View.GONE);
            ivRecord.setVisibility(View.VISIBLE);
            etContent.setText("");

            if (emojiFlag) {
                ivEmoji.setVisibility(View.VISIBLE);
                ivRecord.setBackgroundResource(R.color.login_btn_default);
            }else {
                ivEmoji.setVisibility(View.GONE);
                ivRecord.setBackgroundResource(R.drawable.btn_corner_record_def);
            }

        }
    }

    /**
     * Returns the newest limit rows, or null if the database cannot be opened or the query
     * fails. A null currentUser or currentHolder throws inside the try and also yields null.
     */
    private Cursor getCursor(int limit) {
        Cursor localCursor = null;
        try {
            ChatDatabase localChatDatabase = ChatDbFactory.createDbWrapper(getActivity(), String.valueOf(currentUser.getId()), String.valueOf(currentHolder.getHolderId()));
            if (localChatDatabase != null) {
                // Rows come in descending _id order, so the limit keeps the newest ones;
                // setChatList puts them back in ascending order.
                localCursor = localChatDatabase.query(null, null, null, "_id DESC", String.valueOf(limit));
            }
        } catch (Exception e) {
            Log.e("getCursor", "Exception == " + e.toString());
        }
        return localCursor;
    }


    /**
     * Rebuilds mDataList from a cursor, logging the list before and after. A null cursor leaves
     * the list unchanged. Otherwise each row becomes a ChatMsgDTO with a MessageDetail and is
     * inserted at index 0, so a cursor with ids 30, 29, 28 yields a list of 28, 29, 30. The cursor
     * is closed at the end.
     */
    private void setChatList(Cursor c , String hint) {
        Log.d(hint , hint + "================================================================================================================================");
        Log.d(hint , "聊天信息记录更新前：=====>");
        for (int i = 0 ; i < mDataList.size() ; i ++ ) {//记录更新前调试信息
            Log.d(hint , "聊天信息记录：" + mDataList.get(i).toString() + "\n");
        }
        // Reloading ends any pull-down animation still running.
        if (mRefreshing) {
            mRefreshRecyclerView.onStopRefresh(true);
            mHandler.removeMessages(0);
            mRefreshing = false;
        }
        if (mDataList == null) {
            mDataList = new ArrayList<>();
        }
        if (c == null) {
            return;
        }
        mDataList.clear();
        // The adapter sees the emptied list before it is refilled.
        mAdapter.notifyDataSetChanged();
        ChatMsgDTO dto ;
        c.moveToFirst();
        while (!c.isAfterLast()) {
            // Always 0, so each row is prepended and the descending cursor becomes ascending.
            int index = 0 ;
            int id = c.getInt(c.getColumnIndex("_id"));
            int direction = c.getInt(c.getColumnIndex("direction"));
            int state = c.getInt(c.getColumnIndex("state"));
            int length = c.getInt(c.getColumnIndex("length"));
            int msgType = c.getInt(c.getColumnIndex("type"));
            long msgTime = c.getLong(c.getColumnIndex("time"));
            String path = c.getString(c.getColumnIndex("path"));
            String msgId = c.getString(c.getColumnIndex("msg_id"));
            String url = c.getString(c.getColumnIndex("url"));
            String msg = c.getString(c.getColumnIndex("msg"));

            double latitude = c.getDouble(c.getColumnIndex("latitude"));
            double longitude = c.getDouble(c.getColumnIndex("longitude"));
            long reportTime = c.getLong(c.getColumnIndex("reportTime"));
            String address = c.getString(c.getColumnIndex("address"));
            String title = c.getString(c.getColumnIndex("title"));
            String content = c.getString(c.getColumnIndex("content"));
            int target = c.getInt(c.getColumnIndex("target"));
            String contentUrl = c.getString(c.getColumnIndex("contentUrl"));

            ChatMsgDTO.MessageDetail detail = new ChatMsgDTO.MessageDetail();
            detail.setLatitude(latitude);
            detail.setLongitude(longitude);
            detail.setAddress(address);
            detail.setReportTime(reportTime);
            detail.setTitle(title);
            detail.setContent(content);
            // Stored as an integer; only 1 becomes true.
            detail.setTarget(target == 1);
            detail.setUrl(contentUrl);
            dto = new ChatMsgDTO();
            // Every row gets the current user as sender and the holder as receiver; direction
            // alone separates sent from received.
            dto.setFrom(currentUserId);
            dto.setTo(String.valueOf(currentHolder.getHolderId()));
            dto.setId(id);
            dto.setDirection(direction);
            dto.setState(state);
            dto.setLength(length);
            dto.setMsgType(msgType);
            dto.setMsgTime(msgTime);
            dto.setPath(path);
            // An empty msg_id becomes 0; a non-numeric one makes Long.valueOf throw
            // NumberFormatException.
            dto.setMessageId(StringUtil.isEmpty(msgId) ? 0 : Long.valueOf(msgId));
            dto.setUrl(url);
            dto.setMsg(msg);
            dto.setDetail(detail);
            mDataList.add(index,dto);
            c.moveToNext();
        }
        // The cursor is closed here; callers must not use it afterwards.
        c.close();

        Log.d(hint , "聊天信息记录更新后：=====>");
        for (int i = 0 ; i < mDataList.size() ; i ++ ) {//记录更新后调试信息
            Log.d(hint , "聊天信息记录：" + mDataList.get(i).toString() + "\n");
        }
    }



    /**
     * Passes the device id to AmrManager as a string; this method does not touch the list.
     */
    public void onRefreshFromButton(long deviceId , Context context) {
        AmrManager.getManager(context).getChatMsgList2(String.valueOf(deviceId));
    }

    @Override
    public void onSendMessage() {
        if (mAdapter != null) {
            Log.d("ChatData" , "开始发送消息============》");
            Cursor localCursor = getCursor(loadSize);
            setChatList(localCursor ,"onSendMessage()");
            mAdapter.notifyDataSetChanged();
            postSetListViewLastSelection();
        }
    }

    @Override
    public void onSendMessageSuccess() {
        // The window grows by one for the new row. Example: 10 shown plus one sent gives a query
        // of 11, which keeps all 10 and adds the new one.
        loadSize = loadSize + 1;
        if (mAdapter != null) {
            Log.d("ChatData" , "消息发送成功============》");
            Cursor localCursor = getCursor(loadSize);
            setChatList(localCursor , "onSendMessageSuccess()");
            mAdapter.notifyDataSetChanged();
            postSetListViewLastSelection();
        }
    }

    @Override
    public void onGetMessage() {
        Log.d("ChatData" , "获取消息============》");
        // Same one-row growth for an incoming message.
        loadSize = loadSize + 1;
        if (mAdapter != null) {
            Cursor localCursor = getCursor(loadSize);
            setChatList(localCursor,"onGetMessage()");
            mAdapter.notifyDataSetChanged();
            // The no-argument scroll relies on the null check just above.
            postSetListViewLastSelection();
        }
    }

    @Override
    protected void onVisible() {

    }

    @Override
    protected void onInvisible() {
        LogUtil.d(TAG+"->"+"onInvisible");
        stopPlayer();
        super.onInvisible();
    }

    @Override
    public void onPause() {
        if (mRecorder != null && (mState == State.RECORD || mState == State.CANCEL)) {
            updateVoiceViews();
            if (mCurrentFilePath != null) {
                FileUtils.deleteFile(mCurrentFilePath);
            }
            mCurrentFilePath = null ;
            mVoiceLength = -1 ;
        }
        ivRecord.setBackgroundResource(emojiFlag ? R.color.login_btn_default : R.drawable.btn_corner_record_def);
        // mState is assigned before the call; setRecordViewState stores the same value again.
        setRecordViewState(mState = State.IDLE);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        stopPlayer();
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null ;
        }
        if (mAdapter != null) {
            mAdapter.release();
            mAdapter = null ;
        }
        super.onDestroyView();
    }

    private void initRecorder() {
        // Creates the recorder once, on first touch, with a file path from ChatDbFactory for this
        // user and holder and this fragment as its listener.
        if (mRecorder != null || currentUser == null || currentHolder == null) return;
        mRecorder = new AmrRecorder(ChatDbFactory.generateFilePath(currentUserId , String.valueOf(currentHolder.getHolderId())),this);
    }

    /**
     * RECORD shows the level meter and the "release to send" hint in black. CANCEL swaps the meter
     * for the cancel icon with white text on a background. IDLE hides the overlay, and LIMIT_ERROR
     * also removes the pending tick. The state is stored after the switch.
     */
    private void setRecordViewState(State state) {
        switch (state) {
            case RECORD: {
                mRecordRootView.setVisibility(View.VISIBLE);
                mLevelImg.setVisibility(View.VISIBLE);
                mCancelImg.setVisibility(View.INVISIBLE);
                mRecordTv.setText(R.string.press_talk_and_release_to_send);
                mRecordTv.setTextColor(this.getResources().getColor(R.color.black));
                mTextBg.setVisibility(View.GONE);
            }
            break;

            case IDLE: {
                mRecordRootView.setVisibility(View.GONE);
            }
            break;

            case CANCEL: {
                mRecordRootView.setVisibility(View.VISIBLE);
                mLevelImg.setVisibility(View.INVISIBLE);
                mCancelImg.setVisibility(View.VISIBLE);
                mRecordTv.setText(R.string.release_figure_to_canel_send);
                mRecordTv.setTextColor(this.getResources().getColor(com.just.agentweb.R.color.white));
                mTextBg.setVisibility(View.VISIBLE);
            }
            break;

            case LIMIT_ERROR: {
                mRecordRootView.removeCallbacks(this);
                mRecordRootView.setVisibility(View.GONE);
            }
            break;
        }

        mState = state  ;
    }

    @Override
    public void onRecordStateChanged(int time, int state) {
        if (state == -1) {
            setRecordViewState(State.LIMIT_ERROR);
        } else if (state == 1){
            setRecordViewState(State.RECORD);
        }else {
            setRecordViewState(State.IDLE);
        }
    }

    @Override
    public void onRecordMicStatusUpdate(int micStatus) {
        // Ignored while the fragment is not resumed. The level is bucketed by integer division by
        // 5, e.g. 12 / 5 = 2 shows icon_vol_3; 20 and above all show icon_vol_5.
        if (!isResumed())return;
        switch (micStatus / 5) {
            case 0:
                mLevelImg.setImageResource(R.drawable.icon_vol_1);
                break;
            case 1:
                mLevelImg.setImageResource(R.drawable.icon_vol_2);
                break;
            case 2:
                mLevelImg.setImageResource(R.drawable.icon_vol_3);
                break;
            case 3:
                mLevelImg.setImageResource(R.drawable.icon_vol_4);
                break;
            case 4:
                mLevelImg.setImageResource(R.drawable.icon_vol_5);
                break;

            default:
                mLevelImg.setImageResource(R.drawable.icon_vol_5);
                break;
        }
    }

    private void updateVoiceViews() {
        // Callers make sure mRecorder is non-null. The path is read before stopRecord, and the
        // pending tick is removed so run() stops.
        ivRecord.setBackgroundResource(emojiFlag ? R.color.login_btn_default : R.drawable.btn_corner_record_def);
        mCurrentFilePath = mRecorder.getRecordPath() ;
        mRecorder.stopRecord();
        mRecordRootView.removeCallbacks(this) ;
    }

    private void stopPlayer() {
        if (mAdapter != null) {
            mAdapter.stopPlayVoice();
        }
    }

    private void uploadAmr(String path) {
        // Builds a voice message of type 1 named <mobile>_<yyMMddHHmmss>.amr and hands it to
        // AmrManager. A null path, user or holder sends nothing.
        if (path == null) return ;
        if (currentUser == null || currentHolder == null) {
            LogUtil.d("user:"+currentUser+",holder:"+currentHolder);
            return;
        }

        long currentTime = System.currentTimeMillis();
        String voiceName = currentUser.getMobile() + "_" + CommonUtils.time2Date(currentTime, "yyMMddHHmmss") + ".amr";

        ChatMsgDTO msg = new ChatMsgDTO();
        msg.setFrom(currentUserId);
        msg.setTo(String.valueOf(currentHolder.getHolderId()));
        msg.setPath(path);
        msg.setMsg(voiceName);
        msg.setMsgTime(currentTime);
        // Reads mVoiceLength here, which is why callers reset it to -1 only after this call.
        msg.setLength(mVoiceLength);
        msg.setMsgType(1);
        boolean d = DeviceAdapter.isAndroidDevice(currentHolder.getDevicetype());
        AmrManager.getManager(getActivity()).uploadAmr(msg, d, false);
    }

    @Override
    public void run() {
        mVoiceLength = mVoiceLength + 1 ;
        if (mVoiceLength >= mMaxVoiceTime){
            if (mRecorder == null) return ;
            updateVoiceViews();
            if (mCurrentFilePath == null) return ;
            uploadAmr(mCurrentFilePath);
            mCurrentFilePath = null ;
            mVoiceLength = -1 ;
            mState = State.IDLE ;
        }else {
            if (mRecorder != null && mState != State.LIMIT_ERROR) {
                mRecordRootView.postDelayed(this , 1000);
            } else {
                setRecordViewState(mState = State.IDLE);
                ivRecord.setBackgroundResource(emojiFlag ? R.color.login_btn_default : R.drawable.btn_corner_record_def);
                mRecordRootView.removeCallbacks(this) ;
            }
        }
    }

    /**
     * xUtils routes clicks on these five views to this method.
     */
    @Event(value = {R.id.ivCall, R.id.ivEmoji,R.id.ivVoice,R.id.ivText,R.id.etContent})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.etContent:
                Log.e(TAG,"onClick etContent==========");
                // Clicking the text field shows or hides the keyboard depending on its current
                // text, then keeps focus on it.
                judgeShowOrHiddenSoftInput(etContent.getText().toString());
                etContent.requestFocus();
                break;
            case R.id.ivCall:
                //如果没有默认设备，则提示去添加设备
                if (currentHolder == null) {
                    App.getInstance().showAddCapsule(getActivity());
                    return;
                }
                // A watch that calls over the network takes a voice call from the chat.
                if (androidDeviceFlag) {
                    startActivity(new Intent(getActivity(), OutgoingVideoCallActivity.class)
                            .putExtra(IntentConstants.CALLVENDOR, DeviceAdapter.getVendor(currentHolder.getDevicetype()))
                            .putExtra(IntentConstants.CALLTYPE, IntentConstants.CallType.VOICE));
                    return;
                }
                // The confirm button dials the holder's SIM number with ACTION_CALL. With no
                // number it shows a toast, and without CALL_PHONE permission it returns without
                // calling.
                if (deleteDialog == null){
                    (deleteDialog = new CustomAlertDialog(getActivity()) {
                        @Override
                        public void onRightBtnClick() {
                            deleteDialog.dismiss();
                            String comPhone = currentHolder.getSim();
                            if (TextUtils.isEmpty(comPhone)) {//没有他的电话
                                ToastUtil.show(App.getInstance(), getString(R.string.home_no_phone));
                            }else {
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + comPhone));
                                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    return;
                                }
                                startActivity(intent);
                            }
                        }
                    }).setCusTitle(R.string.callPhone)
                            .setMsg(String.format(getContext().getResources().getString(R.string.str_call_to_baby),currentHolder.getHolderName()))
                            .setLeftBtnText(R.string.cancel)
                            .setRightBtnText(R.string.ok);
                }
                deleteDialog.show();
                postSetListViewLastSelection(0);
                break;
            case R.id.ivText://切换文字输入状态
                ivVoice.setVisibility(View.VISIBLE);
                ivText.setVisibility(View.GONE);
                ivRecord.setVisibility(View.GONE);
                etContent.setVisibility(View.VISIBLE);
                postSetListViewLastSelection(0);
                break;
            case R.id.ivEmoji:
                // The field is emptied first, so judgeShowOrHiddenEmojiPager gets an empty string:
                // with the keyboard up it hides the keyboard and shows the frame; otherwise it
                // toggles the frame.
                etContent.requestFocus();
                etContent.setText("");
                judgeShowOrHiddenEmojiPager(etContent.getText().toString());
                break;
            case R.id.ivVoice://切换语音输入状态
                // Hides the keyboard, then the emoji frame, the same way as the list touch, and
                // switches to record mode.
                if (!toggleSoftInput(false, new ResultReceiver(mHandler) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        hideEmojiFrame();
                    }
                })) {
                    hideEmojiFrame();
                }
                ivVoice.setVisibility(View.GONE);
                ivText.setVisibility(View.VISIBLE);
                etContent.setVisibility(View.GONE);
                etContent.requestFocus();
                etContent.setFocusable(true);
                etContent.setFocusableInTouchMode(true);
                ivRecord.setVisibility(View.VISIBLE);
                postSetListViewLastSelection(0);
                break;
        }
    }

    private boolean isEmojiFrameVisible() {
        return emojiFrame.getVisibility() == View.VISIBLE;
    }

    /**
     * On Android holders, opening the frame also switches to the text-input toolbar.
     */
    private void showEmojiFrame() {
        //Step 1:弹出表情列表
        emojiFrame.setVisibility(View.VISIBLE);
        if (androidDeviceFlag) {
            ivVoice.setVisibility(View.VISIBLE);
            ivText.setVisibility(View.GONE);
            ivRecord.setVisibility(View.GONE);
            etContent.setVisibility(View.VISIBLE);
        }
        postSetListViewLastSelection(100);
    }

    // 隐藏表情列表
    final void hideEmojiFrame() {
        emojiFrame.setVisibility(View.GONE);
    }


    /**
     * Returns true only when it asked the IME to change state: it hides a shown keyboard when show
     * is false and shows a hidden one when show is true. The receiver is used only on the hide
     * path; on false, callers run their fallback themselves.
     */
    private boolean toggleSoftInput(boolean show, ResultReceiver resultReceiver) {
        if (mInputMethodManager == null) {
            return false;
        }
        if (ScreenUtils.softInputActive(getActivity())) {
            if (!show) {
                mInputMethodManager.hideSoftInputFromWindow(etContent.getWindowToken(), 0, resultReceiver);
                return true;
            }
        } else if (show) {
            mInputMethodManager.showSoftInput(etContent, InputMethodManager.SHOW_FORCED);
            return true;
        }
        return false;
    }

    /**
     * The position argument is ignored; the list scrolls to getItemCount() when the adapter has
     * items.
     */
    private void postSetListViewLastSelection(int position) {
        if (this.mAdapter != null && this.mAdapter.getItemCount() > 0) {
            mRefreshRecyclerView.scrollToPosition(this.mAdapter.getItemCount());
        }
    }

    /**
     * Same scroll without the null check on mAdapter; callers check it first.
     */
    private void postSetListViewLastSelection() {
        if (mAdapter.getItemCount() > 0) {
            mRefreshRecyclerView.scrollToPosition(mAdapter.getItemCount());
        }
    }

    /**
     * Blanks are removed before the emoji test; text judged to be emoji empties the field. The
     * keyboard is asked to show unless the text is emoji, and the list scrolls when the keyboard
     * hides or at once if nothing changed.
     */
    private void judgeShowOrHiddenSoftInput(String content) {
        String msg = StringUtil.replaceBlank(content);
        if (EmojiFilter.isEmoji(msg)) {
            msg = "";
            etContent.setText("");
        }

        if (!toggleSoftInput(!EmojiFilter.isEmoji(msg), new ResultReceiver(mHandler) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                postSetListViewLastSelection(0);
            }
        })) {
            postSetListViewLastSelection(0);
        }
    }

    /**
     * With text and the keyboard up, it hides the keyboard, empties the field and opens the frame.
     * With no text and the keyboard up, the frame opens after the keyboard closes. With the
     * keyboard down, a visible frame is closed; a hidden one opens, and the field is emptied first
     * when its text is not emoji.
     */
    private void judgeShowOrHiddenEmojiPager(String content) {
        String msg = StringUtil.replaceBlank(content);
        boolean _bol_SoftInput_is_shown = ScreenUtils.softInputActive(getActivity());
        if (!StringUtil.isEmpty(msg) && _bol_SoftInput_is_shown) {
            mInputMethodManager.hideSoftInputFromWindow(etContent.getWindowToken(), 0, null);
            etContent.setText("");
            showEmojiFrame();
        } else {
            if (StringUtil.isEmpty(msg) && _bol_SoftInput_is_shown) {
                if (!toggleSoftInput(false, new ResultReceiver(mHandler) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        if (!isEmojiFrameVisible()) {
                            showEmojiFrame();
                        }
                    }
                })
                        && !isEmojiFrameVisible()) {
                    showEmojiFrame();
                }
            } else {
                if (isEmojiFrameVisible()) {
                    hideEmojiFrame();
                } else {
                    if (!EmojiFilter.isEmoji(msg)) {
                        etContent.setText("");
                        etContent.requestFocus();
                        etContent.setSelection(etContent.getText().toString().length());
                    }
                    mInputMethodManager.hideSoftInputFromWindow(etContent.getWindowToken(), 0, null);
                    showEmojiFrame();
                }
            }
        }
        postSetListViewLastSelection(0);
        etContent.requestFocus();
    }

    @Override
    protected void hideHandle() {
        ((MainTabActivity) getActivity()).setTabVisibility(View.VISIBLE);
        preHeight = screenHeight;
    }

    /**
     * Serves the pages in mGridViewList to emojiViewPager and keeps one dot per page in
     * pointContainer, with the dot of the selected page drawn blue.
     */
    private class MyPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        private List<View> pointViews;

        public MyPagerAdapter(int pageNum) {
            createPointView(pageNum);
        }

        /**
         * Every dot shares one LayoutParams instance, so the 10dp left margin set at i == 0
         * applies to each dot.
         */
        private void createPointView(int pageNum) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    Utility.dip2px(getContext(), 10),
                    Utility.dip2px(getContext(), 10));
            pointViews = new ArrayList<>(pageNum);
            // Old dots are removed, so rebuilding the pager from onUpdate does not duplicate them.
            pointContainer.removeAllViews();
            for (int i = 0; i < pageNum; i++) {
                View pointView = new View(getActivity());
                // 第一个点
                if (i == 0) {
                    pointView.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.point_blue));
                    // 设置左间隔
                    lp.setMargins(Utility.dip2px(getContext(), 10), 0,
                            0, 0);
                } else {
                    pointView
                            .setBackgroundDrawable(getResources().getDrawable(
                                    R.drawable.point_gray));
                }
                pointView.setLayoutParams(lp);
                pointContainer.addView(pointView);
                pointViews.add(pointView);
            }

        }

        @Override
        public int getCount() {
            // 0 while no grids exist, i.e. when there was no holder.
            return mGridViewList == null ? 0 : mGridViewList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The modulo maps the position onto the grid list; with 2 pages, 0 and 1 map to
            // themselves.
            int newPos = position % mGridViewList.size();
            View view = mGridViewList.get(newPos);
            emojiViewPager.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            int newPos = position % mGridViewList.size();
            View view = mGridViewList.get(newPos);
            emojiViewPager.removeView(view);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Paints the dot at the selected index blue and all others gray.
            int newPosition = position % mGridViewList.size();
            int index = 0;
            for (View iv : pointViews) {
                iv.setBackgroundDrawable(getResources().getDrawable(
                        newPosition == index ? R.drawable.point_blue
                                : R.drawable.point_gray));
                index++;
            }
        }

    }

    /**
     * Hides the reply box for devices isOldManDevice reports and shows it otherwise; currentHolder
     * must not be null.
     */
    public void changeDeviceFunction() {
        //不同种设备，对应不同的功能
        //1、长者设备，屏蔽掉输入文字，语音消息
        if(DeviceAdapter.isOldManDevice(currentHolder.getDevicetype())){
            mSendMsgView.setVisibility(View.GONE);
        }else{
            mSendMsgView.setVisibility(View.VISIBLE);
        }
    }

}
