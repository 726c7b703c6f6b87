/*
 * Feeds a ListView with contact rows built from a list of ContactBean, and reuses row views
 * through a ViewHolder kept in each row's tag. getView picks a portrait URL by contact type and
 * data source and hands it to the shared ImageLoader. It then builds the display name and sets the
 * unsynced marker, plus a check or uncheck indicator on the auto-answer page. setScoureFrom must
 * be called before any row is drawn, because getView calls equals on sourceFrom. After a load, the
 * image listener writes the URI into the icon's tag, so a recycled row can skip reloading the same
 * picture.
 */
package com.evrovan.upd.x1.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.base.utils.DensityUtil;
import com.evrovan.upd.x1.bean.ContactBean;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.Utils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class AutoAnswerAdapter extends BaseAdapter {
    private String TAG = AutoAnswerAdapter.class.getSimpleName();
    private LayoutInflater mInflater;
    private List<ContactBean> contactList;
    private String userId;
    private String sourceFrom;
    /**
     * Stays null until setPageType is called; only AutoAnswerView changes how rows are drawn.
     */
    private ContactAdapter.PageType pageType;

    /**
     * Each adapter has its own listener instance, but the list of already-faded URIs that it
     * checks is static and shared by every instance.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    public AutoAnswerAdapter(Context context, List<ContactBean> contactList, String userId) {
        mInflater = LayoutInflater.from(context);
        this.contactList = contactList;
        this.userId = userId;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of throwing.
        if (contactList != null && contactList.size() > 0) {
            return contactList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return contactList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids do not stay with a contact across setList.
        return position;
    }

    /**
     * Stores the caller's list reference as is, then asks the list view to redraw from it.
     */
    public void setList(List<ContactBean> contactList) {
        this.contactList = contactList;
        notifyDataSetChanged();
    }

    public void setScoureFrom(String sourceFrom) {
        this.sourceFrom = sourceFrom;
    }

    public void setPageType(ContactAdapter.PageType pageType) {
        this.pageType = pageType;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final ContactBean bean = contactList.get(position);
        if (convertView == null) {
            // Inflated with no parent, so the root's layout_ attributes from the item layout are
            // not applied; the holder caches the child views so findViewById runs once per row
            // view.
            convertView = mInflater.inflate(R.layout.item_contact_m1, null);
            holder = new ViewHolder();
            holder.iconTv = (ImageView) convertView.findViewById(R.id.iv_addicon);
            // The name view id comes from the push library's resource class, so the row layout
            // must contain a view with that id.
            holder.nameTv = (TextView) convertView.findViewById(com.evrovan.teemo.pushlibrary.R.id.tv_name);
            holder.phoneTv = (TextView) convertView.findViewById(R.id.tv_phonenum);
            holder.phoneTv.setVisibility(View.VISIBLE);
            holder.typeTv = (TextView) convertView.findViewById(R.id.tv_contacttype);
            // Phone is shown and the type label hidden once at creation; nothing later changes
            // them, so recycled rows keep this state.
            holder.typeTv.setVisibility(View.GONE);
            holder.syncTv = (TextView) convertView.findViewById(R.id.tv_edit_synchronous);
            holder.indicator = (ImageView) convertView.findViewById(R.id.iv_skin);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String portraitUrl = "";
        // Portrait source: types 2 and 3 parse the URL out of the photo JSON string; otherwise a
        // non-empty portrait_url wins, then photo for a T2 source, then photo for a type 1 contact
        // of an M2-series user. If none match, the URL stays "". For example, a type 1 contact
        // with an empty portrait_url, seen from E1 by a non-M2 user, gets "".
        if (bean.contact_type == 2 || bean.contact_type == 3) {
            portraitUrl = FamilyUtils.getUserIconFromJSONStr(bean.photo);
        } else {
            if(!Utils.isEmpty(bean.portrait_url)) {
                portraitUrl = bean.portrait_url;
            }else if (sourceFrom.equals(ContactAdapter.SourceFrom.T2.name())) {
                //T2的联系人合家人照片存放在photo字段
                portraitUrl = bean.photo;
            } else if (FamilyUtils.isM2SeriesTeemo(userId) && bean.contact_type == 1) {
                //M2系列的亲友照片存放在photo字段
                portraitUrl = bean.photo;
            }
        }
        // Skips the load when this recycled icon already shows the same URL, as recorded by the
        // listener. The tag is cleared first, so until the new image completes it no longer claims
        // the old URL.
        if (holder.iconTv.getTag() == null || !holder.iconTv.getTag().equals(portraitUrl)) {
            holder.iconTv.setTag(null);
            ImageLoader.getInstance().displayImage(portraitUrl, holder.iconTv, animateFirstListener);
        }
        // role_name is preferred, and an empty one falls back to the plain name.
        String name = bean.role_name;
        if(Utils.isEmpty(name)) {
            name = bean.name;
        }
        // Adds the localized "me" label for a type 2 contact whose user_id equals the logged-in
        // id; parseLong throws if the stored local id is not numeric.
        if (bean.user_id == Long.parseLong(LocalVariable.getInstance().getLocalUserId()) && bean.contact_type == 2) {
            name = name + "(" + AppContext.getContext().getString(R.string.tv_me) + ")";
        }
        holder.nameTv.setText(name);
        holder.phoneTv.setText(bean.phone);
        // The marker shows for synced == 0, but the two checks below may hide it again, so they
        // must stay after this one.
        if (bean.synced == 0) {
            holder.syncTv.setVisibility(View.VISIBLE);
        } else {
            holder.syncTv.setVisibility(View.GONE);
        }
        if (sourceFrom.equals(ContactAdapter.SourceFrom.E1.name())) {
            //E1不显示未同步
            holder.syncTv.setVisibility(View.GONE);
        }
        // The auto-answer page always hides the sync marker, gives the indicator a 5 dp right
        // margin, and shows check for auto_answer == 1 and uncheck for any other value; on other
        // pages the indicator is left as the layout defines it.
        if (pageType == ContactAdapter.PageType.AutoAnswerView) {
            holder.syncTv.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.indicator.getLayoutParams();
            layoutParams.setMargins(0, 0, DensityUtil.dip2px(5), 0);
            holder.indicator.setLayoutParams(layoutParams);

            if (bean.auto_answer == 1) {
                holder.indicator.setImageResource(R.drawable.check);
            } else {
                holder.indicator.setImageResource(R.drawable.uncheck);
            }
        }
        return convertView;
    }


    class ViewHolder {
        public ImageView iconTv;
        public TextView nameTv;
        public TextView phoneTv;
        public TextView typeTv;
        public TextView syncTv;
        public ImageView indicator;
    }

    /**
     * When a bitmap arrives, writes its URI into the view's tag for the reuse check in getView,
     * and fades it in over 500 ms only the first time that URI completes. A null bitmap changes
     * nothing.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static and never cleared, so each distinct URI fades in at most once per process across
         * all instances of this adapter.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                view.setTag(imageUri);
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {

                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
