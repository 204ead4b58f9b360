/*
 * Shows a swipeable full-screen viewer for a list of baby pictures, handed in through the
 * "dayPictureList" and "position" intent extras, with actions to download, preview-share, share to
 * the paipai show, or delete the picture on screen. onCreate fills the current-picture fields,
 * then initView inflates one page per picture up front and hands them to an inner pager adapter.
 * That adapter also listens for page changes and calls updateData, so the action handlers always
 * read the picture being shown. Share and delete requests go through SWHttpApi with a single
 * DataCallBack. A successful delete returns DELETE_CODE and the deleted fileId to the caller, then
 * closes.
 */
package com.vellebex.watch.ui.picture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.vellebex.utils.GlideUtil;
import com.vellebex.utils.ScreenUtils;
import com.vellebex.utils.StatusBarColorUtils;
import com.vellebex.watch.base.App;
import com.vellebex.watch.bean.DayPictureBean;
import com.vellebex.watch.bean.HolderInfo;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.bean.User;
import com.vellebex.watch.database.DBHelper;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.BaseApi;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.CustomAlertDialog;
import com.vellebex.widget.ShareDialog;
import com.vellebex.widget.imageview.MyImageView;

import java.util.ArrayList;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 宝宝单张图片查看页面
 */
public class BabySinglePictureActivity extends Activity {

    @ViewInject(R.id.picture_pager)
    private ViewPager pager;
    @ViewInject(R.id.single_picture_delete)
    private ImageView delete;

    private Context context;
    /**
     * fileId, fileUrl and fileIdArr describe the page now on screen. updateData rewrites all three
     * at startup and on each page change, and the action handlers read them only when clicked.
     */
    private String fileId;
    private String fileIdArr;//删除用
    private String fileUrl;
    private ArrayList<DayPictureBean> dayPictureList;
    private CustomAlertDialog alertDialog;//删除对话框
    /**
     * Holds one inflated page per list entry, built once in initView and indexed by pager
     * position. The adapter hands these cached views out instead of inflating new ones.
     */
    private ArrayList<View> viewList;
    private ImagePagerAdapter pagerAdapter;
    /**
     * Start index taken from the intent, defaulting to 0. Later page changes go through
     * updateData's parameter and do not update this field.
     */
    private int position;
    private DataCallBack callBack;
    private User user;
    private HolderInfo holderInfo;
    private ShareDialog shareDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_baby_single_picture);
        x.view().inject(this);
        //设置状态栏颜色
        StatusBarColorUtils.setBaseActivityStatusBarColor(this, ContextCompat.getColor(this, R.color.white));
        context = this;
        // updateData reads this list right away with get(position), so the caller must pass a list
        // that holds the given index.
        dayPictureList = (ArrayList<DayPictureBean>) getIntent().getSerializableExtra("dayPictureList");
        position = getIntent().getIntExtra("position", 0);
        // Needs only the list, so it can run before any view or dialog exists.
        updateData(position);
        viewList = new ArrayList<>();
        user = App.getInstance().getUser_2();
        holderInfo = DBHelper.getCurrentHolder();
        callBack = new DataCallBack();
        initView();
        initDialog();
    }

    private void initView() {
        // A null or empty list builds no pages, and getCount then reports 0.
        if (dayPictureList != null && dayPictureList.size() > 0) {
            for (int i = 0; i < dayPictureList.size(); i++) {
                View view = LayoutInflater.from(context).inflate(R.layout.listitem_single_picture, null);
                MyImageView imageView = view.findViewById(R.id.single_picture);
                GlideUtil.showImage(context, dayPictureList.get(i).getUrl(), imageView, new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        int screenWidth = ScreenUtils.getScreenWidth(context);
                        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                        // Keeps the bitmap's aspect ratio at full screen width. For a 1080-pixel
                        // screen and an 800×600 bitmap: 1080 * 600 / 800 = 810. Multiplying before
                        // dividing keeps integer precision.
                        layoutParams.height = screenWidth * resource.getHeight() / resource.getWidth();
                        layoutParams.width = screenWidth;
                        imageView.setLayoutParams(layoutParams);
                        imageView.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // On failure the error drawable becomes the background, and the view keeps
                        // its layout size.
                        imageView.setBackgroundResource(R.drawable.pic_load_fail);
                    }
                });
                viewList.add(view);
            }
        }
        pagerAdapter = new ImagePagerAdapter();
        pager.setAdapter(pagerAdapter);
        // Registering the adapter as the page listener is what sends page changes to updateData.
        pager.addOnPageChangeListener(pagerAdapter);
        // The fields were already filled in onCreate for this index, so they are correct whether
        // or not a selection event fires here.
        pager.setCurrentItem(position);
    }

    private void setImageSize(ImageView imageView) {
        int screenWidth = ScreenUtils.getScreenWidth(this);
        int screenHeight = screenWidth * 3 / 4;
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.height = screenHeight;
        layoutParams.width = screenWidth;
        imageView.setLayoutParams(layoutParams);
    }

    private void initDialog() {
        shareDialog = new ShareDialog(context);
        shareDialog.setShareListener((content, imgUrl) -> {
            // fileIdArr is read when the dialog fires, so the share targets the page shown at that
            // moment. content and imgUrl come from the dialog.
            SWHttpApi.shareToPaipai(callBack, user.getId(), holderInfo.getHolderId(), fileIdArr, content, imgUrl);
        });
        alertDialog = new CustomAlertDialog(context) {
            @Override
            public void onRightBtnClick() {
                // Runs only on the confirm button. The outcome arrives in DataCallBack, which
                // closes the screen on success.
                SWHttpApi.deleteBabyPicture(callBack, user.getId(), holderInfo.getHolderId(), fileIdArr);
            }
        };
        alertDialog.setCusTitle(R.string.confirm_Delete)
                .setLeftBtnText(R.string.cancel).setRightBtnText(R.string.sos_number_delete);
    }

    @Event({R.id.act_baby_single_picture, R.id.single_picture_download,
            R.id.share_layout, R.id.share_to_paipaishow, R.id.single_picture_delete})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.act_baby_single_picture:
                // A tap on the background drops the cached pages before closing, the same as
                // onBackPressed does.
                if (viewList != null && viewList.size() != 0)
                    viewList.clear();
                finish();
                break;
            case R.id.share_layout:
                share();
                break;
            case R.id.share_to_paipaishow:
                shareDialog.show();
                break;
            case R.id.single_picture_delete:
                alertDialog.show();
                break;
            case R.id.single_picture_download:
                // With no URL for the current picture, the tap does nothing.
                if (fileUrl != null) {
                    // The toast runs from the download callback, so it shows only after GlideUtil
                    // reports back.
                    GlideUtil.downloadImage(context, fileId, fileUrl, s -> {
                        Toast.makeText(context, R.string.sucess, Toast.LENGTH_SHORT).show();
                    });
                }
                break;
            default:
                break;
        }
    }

    private void share() {
        // The preview screen receives a one-element list holding just the current picture's URL.
        ArrayList<String> shareList = new ArrayList<>();
        shareList.add(fileUrl);
        Intent intent = new Intent();
        intent.putStringArrayListExtra("shareList", shareList);
        intent.setClass(this, PreviewPictureActivity.class);
        startActivity(intent);
    }

    private void updateData(int position) {
        DayPictureBean bean = dayPictureList.get(position);
        fileId = bean.getFileId();
        fileUrl = bean.getUrl();
        // Wraps the single id in brackets for the share and delete calls. For example, fileId "42"
        // becomes "[42]".
        fileIdArr = "[" + bean.getFileId() + "]";
    }

    private class ImagePagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        @Override
        public int getCount() {
            if (dayPictureList != null)
                return dayPictureList.size();
            else return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page key is the cached view itself, so identity comparison is enough.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            //set listener
            View view = viewList.get(position);
            // A tap on any picture closes the viewer.
            view.setOnClickListener(v -> finish());
            // Adds the cached view. destroyItem removes it from the pager but leaves it in
            // viewList, so swiping back re-adds the same instance with its image already loaded.
            pager.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = viewList.get(position);
            pager.removeView(view);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the action fields in step with the visible page.
            updateData(position);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }

    class DataCallBack extends BaseApi.SampleCallback {

        @Override
        public void onApiResult(boolean success, String msg, ApiEnum apiTag, ReturnBean<?> apiResult, Object
                userData) {
            // Failed calls are ignored here, and the user sees no message.
            if (success) {
                if (apiTag == ApiEnum.SHARE_TO_PAIPAI) {
                    Toast.makeText(context, R.string.sucess, Toast.LENGTH_SHORT).show();
                } else if (apiTag == ApiEnum.DELETE_BABY_PICTURE) {
                    Toast.makeText(context, R.string.sucess, Toast.LENGTH_SHORT).show();
                    // Passes the deleted picture's fileId, so the caller knows which entry to
                    // drop.
                    setResult(BabyPictureActivity.DELETE_CODE, new Intent().putExtra("fileId", fileId));
                    finish();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Clears the cached pages before the normal back handling closes the activity.
        if (viewList != null && viewList.size() != 0)
            viewList.clear();
        super.onBackPressed();
    }
}
