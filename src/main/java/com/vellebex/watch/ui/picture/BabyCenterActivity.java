/*
 * Shows a profile page for the item passed as the serialized "PictureShowItemDTO" extra. SWHttpApi
 * fills the header from the top request and fills a paged grid of pictures, ten per page, from the
 * zone-list request; both answers arrive in onApiResult, told apart by ApiEnum. The scroll view
 * asks for further pages, and a footer stays visible while a request is outstanding. Tapping a
 * grid picture opens CenterSinglePictureActivity for a result, and a DELETE_CODE result removes
 * the tapped entry. The like controls send a request through a per-row callback that raises the
 * shown count by one on success.
 */
package com.vellebex.watch.ui.picture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellebex.utils.GlideUtil;
import com.vellebex.utils.ScreenUtils;
import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watch.bean.PictureShowItemDTO;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.BaseApi;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.LoadScrollView;
import com.vellebex.widget.MeasureGridView;
import com.vellebex.widget.imageview.CircleImageView;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;

public class BabyCenterActivity extends BaseActivity {

    @ViewInject(R.id.root_scrollView)
    private LoadScrollView scrollView;
    @ViewInject(R.id.footer_layout)
    private LinearLayout footerLayout;
    @ViewInject(R.id.baby_center_top_picture)
    private ImageView topPicture;
    @ViewInject(R.id.baby_center_baby_avatar)
    private CircleImageView avatar;
    @ViewInject(R.id.baby_center_baby_name)
    private TextView babyName;
    @ViewInject(R.id.baby_center_baby_age)
    private TextView babyAge;
    @ViewInject(R.id.baby_center_baby_address)
    private TextView address;
    @ViewInject(R.id.baby_center_watch_number)
    private TextView viewNum;
    @ViewInject(R.id.baby_center_picture_list)
    private MeasureGridView gridView;
    @ViewInject(R.id.baby_center_gap)
    private TextView gap;

    private PictureShowItemDTO pictureShowItemDTO;
    private GridViewAdapter adapter;
    private Activity context;
    /**
     * Next page to request, starting at 1; it advances only after a successful list response, so a
     * failed page is requested again on the next scroll.
     */
    private int page = 1;
    /**
     * Index of the last tapped grid row, written by ViewHolder.onClick and read by
     * onActivityResult to know which entry to remove.
     */
    private int position;
    private ArrayList<PictureShowItemDTO> pictureList;
    /**
     * Also used by setLayout to give each thumbnail a 4:3 box.
     */
    private int itemWidth; // 网格中每项的宽度

    public static final int DELETE_CODE = 1002;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_baby_center, me.jessyan.autosize.R.string.app_name,true);
        context = this;
        pictureShowItemDTO = (PictureShowItemDTO) getIntent().getSerializableExtra("PictureShowItemDTO");
        if (pictureShowItemDTO != null) {
            setTitle(pictureShowItemDTO.getName());
        }
        initData();
        initView();
        loadMoreData();
        // pictureShowItemDTO must be non-null here, since its ids are read for both requests.
        SWHttpApi.getBabyCenterTop(this, currentAccount.getId(), pictureShowItemDTO.getPaipaiId(), pictureShowItemDTO.getFileId());
    }

    private void initData() {
        pictureList = new ArrayList<>();
        // Screen width less 40dp of margins, split over three columns, e.g. (1080 - 120) / 3 =
        // 320px at density 3.
        itemWidth = (ScreenUtils.getScreenWidth(context) - ScreenUtils.dpToPxInt(context, 40)) / 3;
    }

    private void initView() {
        // Marks the scroll view as loading and shows the footer before asking for the next page;
        // onApiResult clears both on success and on failure of the list request.
        scrollView.setLoadDataListener(() -> {
            scrollView.setLoading(true);
            setLoadFinished(false);
            loadMoreData();
        });  //数据加载监听
        footerLayout.setVisibility(View.GONE);
        adapter = new GridViewAdapter();
        gridView.setAdapter(adapter);
    }

    private void loadMoreData() {
        SWHttpApi.getBabyZoneList(this, currentAccount.getId(), pictureShowItemDTO.getPaipaiId(), page, 10);
    }

    /**
     * true hides the loading footer, false shows it.
     */
    private void setLoadFinished(boolean isOk) {
        if (isOk) {
            footerLayout.setVisibility(View.GONE);
        } else {
            footerLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onApiResult(boolean isSuccess, String succeedResult, ApiEnum BabyZoneList, ReturnBean<?> returnBean, Object data) {
        if (isSuccess) {

            switch (BabyZoneList) {
                case GET_BABY_ZONE_LIST:
                    page++;
                    // The response object is cast unchecked to a list of DTOs and appended, so
                    // pages build up in arrival order.
                    ArrayList<PictureShowItemDTO> dates = (ArrayList<PictureShowItemDTO>) returnBean.getObject();
                    pictureList.addAll(dates);
                    scrollView.setLoading(false);
                    setLoadFinished(true);
                    adapter.notifyDataSetChanged();
                    break;
                case BABY_CENTER_TOP:
                    PictureShowItemDTO dto = (PictureShowItemDTO) returnBean.getObject();
                    setTopData(dto);
                    break;
            }
        } else if (BabyZoneList == ApiEnum.GET_BABY_ZONE_LIST) {
            scrollView.setLoading(false);
            setLoadFinished(true);
        }
    }

    private void setTopData(PictureShowItemDTO dto) {
        GlideUtil.showImage(this, dto.getUrl(), topPicture);
        topPicture.setOnClickListener(v -> startActivity(new Intent(this, ShowSinglePictureActivity.class).putExtra("PictureShowItemDTO", dto)));
        GlideUtil.showImage(this, dto.getAvatar(), avatar, R.drawable.icon_default_avatar);
        babyName.setText(dto.getName());
        // An age of 0 is treated as unknown: the age text is blanked and the separating gap is
        // hidden.
        if (dto.getAge() != 0) {
            babyAge.setText(dto.getAge() + "岁");
        } else {
            gap.setVisibility(View.GONE);
            babyAge.setText("");
        }
        address.setText(dto.getDesc());
        viewNum.setText(String.valueOf(dto.getViewNum()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Because DELETE_CODE is not RESULT_CANCELED, this reduces to resultCode == DELETE_CODE;
        // the entry at the last tapped position is then removed.
        if (resultCode != RESULT_CANCELED && resultCode == DELETE_CODE) {
            pictureList.remove(position);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 根据屏幕的宽度设置图片的宽和高
     */
    private void setLayout(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // With itemWidth 320, the height becomes 320 * 3 / 4 = 240.
        params.height = itemWidth * 3 / 4;
        params.width = itemWidth;
        view.setLayoutParams(params);
    }

    /**
     * 宝贝详情图片显示列表的适配器
     */
    private class GridViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (pictureList != null) {
                return pictureList.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // Returns the index itself rather than the list entry.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.listitem_gridview_baby_center, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            PictureShowItemDTO dto = pictureList.get(position);
            holder.pictureName.setText(dto.getTitle());
            GlideUtil.showImage(context, dto.getThumbnailUrl(), holder.picture);

            // Counts above 10000 are capped in the text, e.g. 10001 shows "10000+" while 10000
            // shows "10000".
            holder.favorSum.setText(dto.getZanNum() > 10000 ? "10000+" : String.valueOf(dto.getZanNum()));
            holder.favorIv.setImageResource(dto.isUpvote() ? R.drawable.icon_favor_small_pressed :
                    R.drawable.icon_favor_small_normal);
            // The row index is stored on the name view because the holder and its click listener
            // are reused across recycled rows; onClick reads this tag to find the current row.
            holder.pictureName.setTag(position);
            // A fresh callback per bind ties the like response to this holder and this index.
            holder.callBack = new DataCallBack(holder, position);

            setLayout(holder.picture);
            return convertView;
        }

        /**
         * Updates the row locally instead of reloading the list, adding one to the stored count
         * when a like request succeeds.
         */
        private class DataCallBack extends BaseApi.SampleCallback {
            private ViewHolder holder;
            private int position;

            public DataCallBack(ViewHolder holder, int position) {
                this.holder = holder;
                this.position = position;
            }

            @Override
            public void onApiResult(boolean isSuccess, String succeedResult, ApiEnum apiEnum, ReturnBean<?> returnBean, Object data) {
                if (isSuccess && apiEnum == ApiEnum.FAVOR_SHOW_PICTURE) {
                    // The list entry is updated as well as the view, so the new count survives a
                    // rebind of the row.
                    int zanNum = pictureList.get(position).getZanNum() + 1;
                    pictureList.get(position).setZanNum(zanNum);
                    holder.favorSum.setText(pictureList.get(position).getZanNum() > 10000 ? "10000+" : String.valueOf(pictureList.get(position).getZanNum()));
                    holder.favorIv.setImageResource(R.drawable.icon_favor_small_pressed);
                }
            }
        }

        private class ViewHolder implements View.OnClickListener {
            TextView pictureName;
            ImageView picture;
            ImageView favorIv;
            TextView favorSum;
            DataCallBack callBack;

            public ViewHolder(View view) {
                pictureName = view.findViewById(R.id.picture_name);
                picture = view.findViewById(R.id.gridView_picture);
                favorIv = view.findViewById(R.id.image_favor);
                favorSum = view.findViewById(R.id.favor_sum);
                picture.setOnClickListener(this);
                favorIv.setOnClickListener(this);
                favorSum.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // No field of this holder is named position, so this writes the activity's
                // position field, which onActivityResult later uses.
                position = (Integer) pictureName.getTag();
                PictureShowItemDTO dto = pictureList.get(BabyCenterActivity.this.position);
                switch (v.getId()) {
                    case R.id.gridView_picture:

                        Intent intent = new Intent();
                        intent.setClass(context, CenterSinglePictureActivity.class);
                        // The whole list and the tapped index are passed, and the request code
                        // DELETE_CODE matches the result code onActivityResult checks.
                        intent.putExtra("pictureList", pictureList);
                        intent.putExtra("position", position);
                        context.startActivityForResult(intent, DELETE_CODE);

                        break;
                    case R.id.image_favor:
                        SWHttpApi.favorShowPicture(callBack, currentAccount.getId(), dto.getPaipaiId(), dto.getFileId());
                        break;
                    // The count text sends the same like request as the heart icon.
                    case R.id.favor_sum:
                        SWHttpApi.favorShowPicture(callBack, currentAccount.getId(), dto.getPaipaiId(), dto.getFileId());
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
