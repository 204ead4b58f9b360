/*
 * Shows a swipeable viewer for circle pictures, handed in through the "pictureList" and "position"
 * intent extras, with download, third-party share, paipai-show share and delete actions. Each
 * picture carries its own admin flag. updateData re-reads that flag on every page change and shows
 * or hides the delete and paipai-share buttons for that picture. Pages are inflated once in
 * initView at a fixed 4:3 size, and an inner pager adapter serves them and reports page changes
 * back to updateData. Delete uses the picture's paipaiId and fileId. On success the screen returns
 * BabyCenterActivity.DELETE_CODE without extras and closes.
 */
package com.vellebex.watch.ui.picture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.vellebex.utils.GlideUtil;
import com.vellebex.utils.ScreenUtils;
import com.vellebex.watch.base.App;
import com.vellebex.watch.bean.HolderInfo;
import com.vellebex.watch.bean.PictureShowItemDTO;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.bean.User;
import com.vellebex.watch.database.DBHelper;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.BaseApi;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.CustomAlertDialog;
import com.vellebex.widget.ShareDialog;

import java.util.ArrayList;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 圈子图片查看页面
 */
public class CenterSinglePictureActivity extends Activity {

    @ViewInject(R.id.picture_pager)
    private ViewPager pager;
    @ViewInject(R.id.center_picture_delete)
    private ImageView delete;
    @ViewInject(R.id.center_picture_download)
    private ImageView download;
    @ViewInject(R.id.share_to_paipaishow)
    private ImageView share2PaipaiShow;

    private Context context;
    /**
     * fileId, fileIdArr, fileUrl and paipaiId all belong to the page now shown, and updateData
     * refreshes them.
     */
    private String fileId;//删除用
    private String fileIdArr;
    private String fileUrl;
    /**
     * Identifies the circle post that owns the picture. The delete request sends it together with
     * fileId.
     */
    private long paipaiId;//删除用
    private ArrayList<PictureShowItemDTO> pictureList;
    private CustomAlertDialog alertDialog;//删除对话框
    private ArrayList<View> viewList;
    private ImagePagerAdapter pagerAdapter;
    private int position;
    private ShareDialog shareDialog;
    private DataCallBack callBack;
    private User user;
    private HolderInfo holderInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_center_single_picture);
        x.view().inject(this);
        context = this;
        // Must hold the starting index, because updateData and initView both call get(position)
        // before any null check.
        pictureList = (ArrayList<PictureShowItemDTO>) getIntent().getSerializableExtra("pictureList");
        position = getIntent().getIntExtra("position", 0);
        // Runs after inject, because updateData also sets the visibility of the injected delete
        // and share buttons.
        updateData(position);
        viewList = new ArrayList<>();
        user = App.getInstance().getUser_2();
        holderInfo = DBHelper.getCurrentHolder();
        callBack = new DataCallBack();
        initView();
        initDialog();
    }

    private void initView() {
        // Applies the admin rule to the starting picture. Later pages get the same check in
        // updateData.
        boolean isAdmin = pictureList.get(position).isSpaceAdmin();
        if (isAdmin) {
            delete.setVisibility(View.VISIBLE);
            share2PaipaiShow.setVisibility(View.VISIBLE);
        } else {
            delete.setVisibility(View.GONE);
            share2PaipaiShow.setVisibility(View.GONE);
        }
        if (pictureList != null && pictureList.size() > 0) {
            for (int i = 0; i < pictureList.size(); i++) {
                View view = LayoutInflater.from(context).inflate(R.layout.listitem_single_picture, null);
                ImageView imageView = view.findViewById(R.id.single_picture);
                // Every page is sized to 4:3 before loading, regardless of the image's own
                // proportions.
                setImageSize(imageView);
                // The background stays visible behind the image as a placeholder.
                imageView.setBackgroundResource(R.drawable.bg_paipai_show_top);
                GlideUtil.showImage(context, pictureList.get(i).getUrl(), imageView);
                viewList.add(view);
            }
        }
        pagerAdapter = new ImagePagerAdapter();
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(pagerAdapter);
        // The fields and button visibility already match this index from onCreate.
        pager.setCurrentItem(position);
    }

    private void setImageSize(ImageView imageView) {
        int screenWidth = ScreenUtils.getScreenWidth(this);
        // Height is three quarters of the width. For example, 1080 gives 1080 * 3 / 4 = 810.
        int screenHeight = screenWidth * 3 / 4;
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.height = screenHeight;
        layoutParams.width = screenWidth;
        imageView.setLayoutParams(layoutParams);
    }

    private void initDialog() {
        shareDialog = new ShareDialog(context);
        shareDialog.setShareListener((content, imgUrl) -> {
            // fileIdArr is read when the dialog fires, so it matches the page shown at that
            // moment.
            SWHttpApi.shareToPaipai(callBack, user.getId(), holderInfo.getHolderId(), fileIdArr, content, imgUrl);
        });
        alertDialog = new CustomAlertDialog(context) {
            @Override
            public void onRightBtnClick() {
                // The delete request sends the raw fileId, not the bracketed fileIdArr, plus the
                // owning paipaiId.
                SWHttpApi.deletePaiPaiPicture(callBack, user.getId(), paipaiId, fileId);
            }
        };
        alertDialog.setCusTitle(R.string.confirm_Delete)
                .setLeftBtnText(R.string.cancel).setRightBtnText(R.string.sos_number_delete);
    }

    @Event({R.id.act_center_single_picture, R.id.center_picture_download,
            R.id.center_picture_delete, R.id.share_to_paipaishow,
            R.id.share_to_wechat_timeline, R.id.share_to_wechat_chat, R.id.share_to_weibo})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.act_center_single_picture:
                // A tap on the background closes the viewer.
                finish();
                break;
            case R.id.share_to_paipaishow:
                shareDialog.show();
                break;
            case R.id.center_picture_delete:
                alertDialog.show();
                break;
            case R.id.center_picture_download:
                // With no URL for the current picture, the tap does nothing.
                if (fileUrl != null) {
                    GlideUtil.downloadImage(context, fileId, fileUrl, s -> {
                        Toast.makeText(context, R.string.sucess, Toast.LENGTH_SHORT).show();
                    });
                }
                break;
            case R.id.share_to_wechat_timeline:
                // The share buttons map to type codes: chat is 1, timeline is 2 and weibo is 3.
                // PreviewPictureActivity receives the code.
                share(2);
                break;
            case R.id.share_to_wechat_chat:
                share(1);
                break;
            case R.id.share_to_weibo:
                share(3);
                break;
            default:
                break;
        }
    }

    private void share(int type) {
        ArrayList<String> shareList = new ArrayList<>();
        shareList.add(fileUrl);
        Intent intent = new Intent();
        // The "shareType" extra tells the preview screen which share target the user picked.
        intent.putExtra("shareType", type);
        intent.putStringArrayListExtra("shareList", shareList);
        intent.setClass(this, PreviewPictureActivity.class);
        startActivity(intent);
    }

    private class ImagePagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        @Override
        public int getCount() {
            if (pictureList != null)
                return pictureList.size();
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
            // Adds the cached view. destroyItem removes it from the pager but keeps it in viewList
            // for reuse.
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
            // Refreshes both the action fields and the admin-only buttons for the new page.
            updateData(position);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }

    private void updateData(int position) {
        PictureShowItemDTO itemDTO = pictureList.get(position);
        fileId = itemDTO.getFileId();
        fileUrl = itemDTO.getUrl();
        paipaiId = itemDTO.getPaipaiId();
        // For example, fileId "42" becomes "[42]" for the share call.
        fileIdArr = "[" + itemDTO.getFileId() + "]";
        boolean isAdmin = itemDTO.isSpaceAdmin();
        // Only admins of the picture's space see delete and paipai-share. Other users get GONE, so
        // these buttons take no space.
        if (isAdmin) {
            delete.setVisibility(View.VISIBLE);
            share2PaipaiShow.setVisibility(View.VISIBLE);
        } else {
            delete.setVisibility(View.GONE);
            share2PaipaiShow.setVisibility(View.GONE);
        }
    }

    private class DataCallBack extends BaseApi.SampleCallback {

        @Override
        public void onApiResult(boolean success, String msg, ApiEnum apiTag, ReturnBean<?> apiResult, Object
                userData) {
            // Failed calls are ignored here, and the user sees no message.
            if (success) {
                if (apiTag == ApiEnum.SHARE_TO_PAIPAI) {
                    Toast.makeText(context, R.string.sucess, Toast.LENGTH_SHORT).show();
                } else if (apiTag == ApiEnum.DELETE_PAIPAI_PICTURE) {
                    Toast.makeText(context, R.string.sucess, Toast.LENGTH_SHORT).show();
                    // Unlike the baby viewer, no fileId is returned, so the caller gets only the
                    // result code.
                    setResult(BabyCenterActivity.DELETE_CODE);
                    finish();
                }
            }
        }
    }

}
