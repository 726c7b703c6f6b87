/*
 * Shows a list of FenceBean items in a RecyclerView, using one of two row layouts depending on
 * whether a fence's id is 0. Rows with no fence set only pick an icon and a label. Rows with a
 * fence set also show the address, the range, a map snapshot and an edit button that opens
 * EditFenceActivity with the bean. Tapping any row passes that row's bean to
 * FenceActivity.startActivity. A long press on a set row opens a delete popup that calls
 * FenceActivity.deleteFence with the row's current position. The list is held by reference and
 * read by position on every call, so changes to it only reach the screen through the adapter's
 * notify calls.
 */
package com.evrovan.upd.x1.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.EditFenceActivity;
import com.evrovan.upd.x1.activity.FenceActivity;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.base.utils.DensityUtil;
import com.evrovan.upd.x1.bean.FenceBean;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.utils.popup.EasyPopup;

import java.util.List;

/**
 * 围栏设置adapter
 */
public class FenceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    //未设置地址
    private static final int type_not_set_loc = 0;
    //已设置地址
    private static final int type_setted_loc = 1;

    //未设置地址显示布局
    public static class NotLocationViewHolder extends RecyclerView.ViewHolder {
        /**
         * These views are looked up once per holder, so binding a recycled row does not repeat
         * findViewById.
         */
        ImageView iv;
        TextView tv;
        TextView tvHint;

        public NotLocationViewHolder(@NonNull View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv);
            tv = (TextView) itemView.findViewById(R.id.tv);
            tvHint = (TextView) itemView.findViewById(R.id.tvHint);

        }
    }


    //已经设置地址显示布局
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconIv;//图标
        public TextView nameTv;//名字
        public SwitchCompat vSwitch;//开关
        public ImageView snapshotIv;//上半部分图片
        public Button setBtn;//编辑按钮
        /**
         * Visible only when the row is the home fence; onBindViewHolder hides it for every other
         * row.
         */
        TextView tvHint;
        TextView tvRigon;
        TextView tvScope;

        public ViewHolder(View itemView) {
            super(itemView);
            iconIv = (ImageView) itemView.findViewById(R.id.iv_icon);
            nameTv = (TextView) itemView.findViewById(R.id.tv_name);
            vSwitch = (SwitchCompat) itemView.findViewById(R.id.vSwitch);
            snapshotIv = (ImageView) itemView.findViewById(R.id.iv_snapshot);
            setBtn = (Button) itemView.findViewById(R.id.btn_set);
            tvHint = (TextView) itemView.findViewById(R.id.tvHint);
            tvRigon = (TextView) itemView.findViewById(R.id.tvRigon);
            tvScope = (TextView) itemView.findViewById(R.id.tvScope);

        }
    }


    /**
     * Held by reference from the constructor and never copied; deleteFence receives positions into
     * this same list.
     */
    private List<FenceBean> list;
    private FenceActivity mActivity;

    /**
     * Used only for its pixel width and height, which fill the size placeholders in snapshot URLs.
     */
    private Bitmap bitmap;

    private LayoutInflater mInflater;

    private ImageLoader imageLoader;

    public FenceAdapter(FenceActivity mActivity, List<FenceBean> list) {
        this.mInflater = LayoutInflater.from(mActivity);
        this.list = list;
        this.mActivity = mActivity;
        imageLoader = ImageLoader.getInstance();
        bitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.default_fence_map);

    }

    /**
     * Listeners are attached once per holder, so each one reads the holder's adapter position at
     * event time instead of capturing the position at creation, since a holder is rebound to other
     * rows later.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == type_not_set_loc) {//未设置地址
            View view = mInflater.inflate(R.layout.item_fence_not_setted, parent, false);
            final NotLocationViewHolder viewHolder = new NotLocationViewHolder(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the row has
                    // been removed or layout is pending; the range check below drops such taps.
                    int position = viewHolder.getAdapterPosition();


                    if (position < list.size() && position >= 0) {
                        mActivity.startActivity(list.get(position));//跳地图
                    }
                }
            });
            return viewHolder;
        } else {

            //已经设置地址
            final View convertView = mInflater.inflate(R.layout.item_fence, parent, false);
            final ViewHolder viewHolder = new ViewHolder(convertView);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = viewHolder.getAdapterPosition();
                    if (position < list.size() && position >= 0) {
                        mActivity.startActivity(list.get(position));//跳地图

                    }
                }
            });
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The position is read when the long press happens to place the popup. The
                    // delete entry reads the current position again when it is tapped.
                    final int position = viewHolder.getAdapterPosition();

                    // A new popup is built on each long press, so its delete listener is tied to
                    // this holder only.
                    final EasyPopup mCirclePop = EasyPopup.create()
                            .setContentView(mActivity, R.layout.window_delete)
                            .setFocusAndOutsideEnable(true)
                            .apply();

                    mCirclePop.findViewById(R.id.tvDelete).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mCirclePop.dismiss();
                            // The position is read again because the list can change between the
                            // long press and this tap; an out-of-range or -1 value skips the
                            // delete.
                            int current = viewHolder.getAdapterPosition();
                            if (current < list.size() && current >= 0) {
                                mActivity.deleteFence(current);
                            }

                        }
                    });

                    // The first row adds the height of its own tvHint view to the 10dp offset
                    // converted by DensityUtil; every other row uses the bare offset.
                    mCirclePop.showAtAnchorView(v, 3, 0, 0, position == 0 ? DensityUtil.dip2px(10.0F) + convertView.findViewById(R.id.tvHint).getHeight() : DensityUtil.dip2px(10.0F));

                    return true;
                }
            });
            return viewHolder;
        }

    }

    /**
     * The branch is chosen by the holder's view type, which must match the cast, so it relies on
     * getItemViewType and onCreateViewHolder agreeing for the same position.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        FenceBean bean = list.get(position);
        if (holder.getItemViewType() == type_setted_loc) {
            ViewHolder holder1 = (ViewHolder) holder;
            // Home and school rows are recognized by comparing the name to localized string
            // resources, so matching depends on the device's current language.
            if (AppContext.getContext().getString(R.string.tv_fence_home).equals(bean.getName())) {
                holder1.iconIv.setImageResource(R.drawable.ic_fence_hom);
                holder1.nameTv.setText(AppContext.getContext().getString(R.string.tv_home_fence_remind));
                if (bean.getId() == 0) {
                    holder1.setBtn.setText(AppContext.getContext().getString(R.string.tv_set_home_location));
                } else {
                    holder1.setBtn.setText(AppContext.getContext().getString(R.string.tv_edit_home_location));
                }

                holder1.tvHint.setVisibility(View.VISIBLE);

            } else if (AppContext.getContext().getString(R.string.tv_fence_school).equals(bean.getName())) {
                holder1.iconIv.setImageResource(R.drawable.ic_fence_school);
                holder1.nameTv.setText(AppContext.getContext().getString(R.string.tv_school_fence_remind));
                if (bean.getId() == 0) {
                    holder1.setBtn.setText(AppContext.getContext().getString(R.string.tv_set_school_location));
                } else {
                    holder1.setBtn.setText(AppContext.getContext().getString(R.string.tv_edit_school_location));
                }
                holder1.tvHint.setVisibility(View.GONE);
            } else {
                holder1.iconIv.setImageResource(R.drawable.ic_fence_other);
                // Name falls back to caption, then to address; if all three are empty, nameTv is
                // not set here.
                if (!Utils.isEmpty(bean.getName())) {
                    holder1.nameTv.setText(bean.getName());
                } else if (!Utils.isEmpty(bean.getCaption())) {
                    holder1.nameTv.setText(bean.getCaption());
                } else if (!Utils.isEmpty(bean.getAddress())) {
                    holder1.nameTv.setText(bean.getAddress());
                }
                holder1.setBtn.setText(AppContext.getContext().getString(R.string.tv_edit_target_location));
                holder1.tvHint.setVisibility(View.GONE);
            }
            holder1.tvRigon.setText(bean.getAddress());
            // The range value is formatted into the tv_fance_scope string resource.
            holder1.tvScope.setText(AppContext.getContext().getString(R.string.tv_fance_scope, bean.getRange()));

            if (bean != null && bean.getSnapshot() != null) {
                // Both placeholders are replaced with the default bitmap's size; for a 300 by 150
                // bitmap, "w=#kthumbilewidth#&h=#kthumbileheight#" becomes "w=300&h=150".
                String url = bean.getSnapshot().replace("#kthumbilewidth#", String.valueOf(bitmap
                        .getWidth())).replace("#kthumbileheight#", String.valueOf(bitmap.getHeight()));

                // The default map image is shown while loading, on failure and for an empty URI;
                // loaded images are cached in memory and on disk.
                DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                        .showImageForEmptyUri(R.drawable.default_fence_map)
                        .showImageOnLoading(R.drawable.default_fence_map)
                        .showImageOnFail(R.drawable.default_fence_map)
                        .build();


                imageLoader.displayImage(url, holder1.snapshotIv, options);
            } else {
                // Cancelling first stops a load started for a previous row on this recycled
                // ImageView from later replacing the default image.
                imageLoader.cancelDisplayTask(holder1.snapshotIv);
                holder1.snapshotIv.setImageResource(R.drawable.default_fence_map);
            }


            // The listener is set on every bind so it captures this row's bean; putExtra requires
            // FenceBean to be Serializable or Parcelable.
            holder1.setBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mActivity, EditFenceActivity.class);
                    intent.putExtra("FenceBean", bean);
                    mActivity.startActivity(intent);
                }
            });

        } else if (holder.getItemViewType() == type_not_set_loc) {
            // Unset rows only get an icon, a label and hint visibility; their tap handling comes
            // from onCreateViewHolder.
            NotLocationViewHolder holder1 = (NotLocationViewHolder) holder;
            if (AppContext.getContext().getString(R.string.tv_fence_home).equals(bean.getName())) {
                holder1.iv.setImageResource(R.drawable.maptrace_home);
                holder1.tv.setText(R.string.maptrace_home);
                holder1.tvHint.setVisibility(View.VISIBLE);

            } else if (AppContext.getContext().getString(R.string.tv_fence_school).equals(bean.getName())) {
                holder1.iv.setImageResource(R.drawable.maptrace_school);
                holder1.tv.setText(R.string.maptrace_school);
                holder1.tvHint.setVisibility(View.GONE);


            } else {
                holder1.iv.setImageResource(R.drawable.maptrace_other);
                holder1.tv.setText(R.string.maptrace_other);
                holder1.tvHint.setVisibility(View.GONE);

            }

        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * An id of 0 means no fence exists yet; for example, a bean with id 0 gets type 0 and the
     * item_fence_not_setted layout, while id 5 gets type 1.
     */
    @Override
    public int getItemViewType(int position) {
        FenceBean bean = list.get(position);
        if (bean.getId() == 0) {//不存在围栏
            return type_not_set_loc;
        } else {//存在
            return type_setted_loc;
        }
    }
}
