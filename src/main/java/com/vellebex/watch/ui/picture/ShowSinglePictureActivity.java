/*
 * Shows one picture item passed in the intent, with its title and description, under an image area
 * as wide as the screen and three quarters as high. When a user is logged in, onCreate reports the
 * view to the server. The favor button sends a favor request through the same callback, which
 * shows a toast only for a successful favor. Tapping the root layout closes the screen.
 */
package com.vellebex.watch.ui.picture;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vellebex.utils.GlideUtil;
import com.vellebex.utils.ScreenUtils;
import com.vellebex.watch.base.App;
import com.vellebex.watch.bean.PictureShowItemDTO;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.bean.User;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.BaseApi;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watchfamily.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ShowSinglePictureActivity extends Activity {

    @ViewInject(R.id.single_picture)
    private ImageView picture;

    @ViewInject(R.id.single_picture_title)
    private TextView title;

    @ViewInject(R.id.single_picture_content)
    private TextView content;

    private Context context;

    private PictureShowItemDTO pictureShowItemDTO;

    private DataCallBack callBack;

    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_show_single_picture);
        // Injection must come after setContentView because the annotated views are looked up in
        // the layout that was just set.
        x.view().inject(this);

        context = this;

        // The intent must carry a PictureShowItemDTO under this key; the sizing, display and
        // server calls all read it.
        pictureShowItemDTO = (PictureShowItemDTO) this.getIntent().getSerializableExtra("PictureShowItemDTO");
        // Sizing runs before the image load, so the image area already has its final size.
        initImageSize();
        showData();

        callBack = new DataCallBack();
        user = App.getInstance().getUser_2();
        if (user != null){
            // Skipped when no user is stored, so the view is then not reported.
            SWHttpApi.viewSinglePicture(callBack, user.getId(), pictureShowItemDTO.getPaipaiId(), pictureShowItemDTO.getFileId());
        }

    }

    private void showData(){
        GlideUtil.showImage(this, pictureShowItemDTO.getUrl(), picture);
        title.setText(pictureShowItemDTO.getTitle());
        content.setText(pictureShowItemDTO.getDesc());
    }

    private void initImageSize(){
        int width = ScreenUtils.getScreenWidth(this);
        // Example: a 1080px-wide screen gives 1080 * 3 / 4 = 810px of height.
        int height = width * 3/4;
        ViewGroup.LayoutParams layoutParams = picture.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;
        picture.setLayoutParams(layoutParams);
    }

    @Event({R.id.single_picture_favor, R.id.act_show_single_picture})
    private void onClick(View v){
        switch (v.getId()){
            case R.id.single_picture_favor:
                // The user field is null when no one was logged in at creation, and then no
                // request is sent.
                if (user != null) {
                    SWHttpApi.favorShowPicture(callBack, user.getId(), pictureShowItemDTO.getPaipaiId(), pictureShowItemDTO.getFileId());
                }
                break;
            case R.id.act_show_single_picture:
                finish();
                break;
        }
    }


    private class DataCallBack extends BaseApi.SampleCallback {

        @Override
        public void onApiResult(boolean isSuccess, String msg, ApiEnum api, ReturnBean<?> returnBean, Object tag) {
            // The view report, any other call and all failures produce no feedback.
            if (isSuccess && api == ApiEnum.FAVOR_SHOW_PICTURE) {
                Toast.makeText(context, R.string.sucess, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
