/*
 * A list adapter that shows each ContactBean as a row with an avatar, display name, phone number,
 * a not-synced marker and, on the auto-answer page, a check indicator. The caller supplies the
 * list through the constructor or setList. setScoureFrom must be called before any row is drawn,
 * because getView calls equals on the source for every row. setPageType switches on the
 * auto-answer layout. Avatars load through Universal Image Loader with one shared listener that
 * tags each ImageView with its loaded URL, so unchanged avatars are not reloaded, and fades in a
 * URL only the first time it is shown.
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

public class PhoneContactsListT2Adapter extends BaseAdapter {
    private List<ContactBean> contactList;
    private LayoutInflater mInflater;
    private String TAG = AutoAnswerAdapter.class.getSimpleName();
    private String sourceFrom;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private ContactAdapter.PageType pageType;
    private String userId;

    public PhoneContactsListT2Adapter(Context context, List<ContactBean> contactList, String userId) {
        mInflater = LayoutInflater.from(context);
        this.contactList = contactList;
        this.userId = userId;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give 0 rows.
        if (contactList != null && contactList.size() > 0) {
            return contactList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return contactList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the list reference with the caller's list and redraws.
     */
    public void setList(List<ContactBean> list) {
        this.contactList = list;
        notifyDataSetChanged();
    }

    public void setScoureFrom(String sourceFrom) {
        this.sourceFrom = sourceFrom;
    }

    public void setPageType(ContactAdapter.PageType type) {
        this.pageType = type;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The phone number is shown and the type label hidden once at inflation, not on each
            // bind.
            convertView = mInflater.inflate(R.layout.item_contact_m1, null);
            holder = new ViewHolder();
            holder.iconTv = (ImageView) convertView.findViewById(R.id.iv_addicon);
            holder.nameTv = (TextView) convertView.findViewById(com.evrovan.teemo.pushlibrary.R.id.tv_name);
            holder.phoneTv = (TextView) convertView.findViewById(R.id.tv_phonenum);
            holder.phoneTv.setVisibility(View.VISIBLE);
            holder.typeTv = (TextView) convertView.findViewById(R.id.tv_contacttype);
            holder.typeTv.setVisibility(View.GONE);
            holder.syncTv = (TextView) convertView.findViewById(R.id.tv_edit_synchronous);
            holder.indicator = (ImageView) convertView.findViewById(R.id.iv_skin);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        ContactBean item = contactList.get(position);
        String url = "";
        // Types 2 and 3 take a URL extracted from the photo JSON. Other contacts use portrait_url
        // first, then photo when the source is T2, then photo for type 1 contacts when the user
        // passes the series check. Otherwise the URL stays empty.
        if (item.contact_type == 2 || item.contact_type == 3) {
            //使用item.photo转换出来的头像url
            url = FamilyUtils.getUserIconFromJSONStr(item.photo);
        } else {
            if (!Utils.isEmpty(item.portrait_url)) {
                url = item.portrait_url;
            } else if (sourceFrom.equals(ContactAdapter.SourceFrom.T2.name())) {
                url = item.photo;
            } else {
                if (FamilyUtils.isM2SeriesTeemo(userId) && item.contact_type == 1) {
                    url = item.photo;
                }
            }
        }
        // The tag holds the URL of the last successful load, which the listener sets. The load is
        // skipped when the URL matches. The tag is cleared first so that a failed load is retried
        // on the next bind.
        if (holder.iconTv.getTag() == null || !holder.iconTv.getTag().equals(url)) {
            holder.iconTv.setTag(null);
            ImageLoader.getInstance().displayImage(url, holder.iconTv, animateFirstListener);
        }
        // role_name is preferred, and name is the fallback when it is empty.
        String name = item.role_name;
        if (Utils.isEmpty(name)) {
            name = item.name;
        }
        // parseLong runs for every row before the type check, so the local user id must be
        // numeric. A type 2 contact whose id equals the local user gets the tv_me text in brackets
        // after the name.
        String contactName = item.user_id == Long.parseLong(LocalVariable.getInstance().getLocalUserId()) && item.contact_type == 2 ?
                name + "(" + AppContext.getContext().getString(R.string.tv_me) + ")" : name;
        holder.nameTv.setText(contactName);
        holder.phoneTv.setText(item.phone);

        // A synced value of 0 shows the marker. An E1 source or the auto-answer page then hides it
        // regardless.
        if (item.synced == 0) {
            holder.syncTv.setVisibility(View.VISIBLE);
        } else {
            holder.syncTv.setVisibility(View.GONE);
        }

        if (sourceFrom.equals(ContactAdapter.SourceFrom.E1.name())) {
            holder.syncTv.setVisibility(View.GONE);
        }

        if (pageType == ContactAdapter.PageType.AutoAnswerView) {
            holder.syncTv.setVisibility(View.GONE);
            // The cast requires the indicator's parent to be a RelativeLayout. The right margin is
            // set to 5dp.
            RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) holder.indicator.getLayoutParams();
            ll.setMargins(0, 0, DensityUtil.dip2px(5), 0);
            holder.indicator.setLayoutParams(ll);
            // auto_answer 1 shows the check image, and any other value shows the empty box.
            if (item.auto_answer == 1) {
                holder.indicator.setImageResource(R.drawable.check);
            } else {
                holder.indicator.setImageResource(R.drawable.uncheck);
            }
        }

        return convertView;
    }

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static and synchronized, so it is shared by every adapter instance and by the loader's
         * threads. Nothing here removes entries, so each URL fades in only once per process.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap leaves the tag unset, so the avatar is requested again on the next
            // bind.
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

    class ViewHolder {
        public ImageView iconTv;
        public TextView nameTv;
        public TextView phoneTv;
        public TextView typeTv;
        public TextView syncTv;
        public ImageView indicator;
    }
}
