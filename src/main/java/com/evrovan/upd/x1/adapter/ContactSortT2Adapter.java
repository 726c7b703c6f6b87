/*
 * Array adapter showing one row per contact, with portrait, name and phone, and reusing rows
 * through a ViewHolder. It overrides count, item and id lookups to read its own list field, so
 * rows always come from the list last given to the constructor or setList, which then calls
 * notifyDataSetChanged. Portraits load straight from the photo field on every bind, with no
 * listener and no URL reuse check.
 */
package com.evrovan.upd.x1.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.ContactBean;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.Utils;

import java.util.List;

public class ContactSortT2Adapter extends ArrayAdapter<ContactBean> {

    private LayoutInflater mInflater;
    private List<ContactBean> contactList;

    public ContactSortT2Adapter(Context context, List<ContactBean> contactList) {
        super(context, R.layout.item_t2_contact_sort, contactList);
        mInflater = LayoutInflater.from(context);
        this.contactList = contactList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are drawn.
        if (contactList != null && contactList.size() > 0) {
            return contactList.size();
        } else {
            return 0;
        }
    }

    @Override
    public ContactBean getItem(int position) {
        return contactList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids do not follow a contact when the list is
        // replaced.
        return position;
    }

    public void setList(List<ContactBean> contactList) {
        this.contactList = contactList;
        notifyDataSetChanged();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        ContactBean bean = contactList.get(position);
        if (convertView == null) {
            // Inflated without a parent; the holder then caches the child views so later binds
            // skip findViewById.
            convertView = mInflater.inflate(R.layout.item_t2_contact_sort, null);
            holder = new ViewHolder();
            holder.iconTv = (ImageView) convertView.findViewById(R.id.iv_addicon);
            holder.nameTv = (TextView) convertView.findViewById(com.evrovan.teemo.pushlibrary.R.id.tv_name);
            holder.phoneTv = (TextView) convertView.findViewById(R.id.tv_phonenum);
            holder.phoneTv.setVisibility(View.VISIBLE);
            holder.typeTv = (TextView) convertView.findViewById(R.id.tv_contacttype);
            holder.typeTv.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Requests the photo URL on every bind, including recycled rows that already show the same
        // picture.
        ImageLoader.getInstance().displayImage(bean.photo, holder.iconTv);
        String name = bean.role_name;
        if(Utils.isEmpty(name)) {
            name = bean.name;
        }
        // The "me" label is added for any contact type whose user_id equals the logged-in id,
        // unlike the type 2 check in the other contact lists; parseLong throws on a non-numeric
        // local id.
        if (bean.user_id == Long.parseLong(LocalVariable.getInstance().getLocalUserId())) {
            name = name + "(" + AppContext.getContext().getString(R.string.tv_me) + ")";
        }
        holder.nameTv.setText(name);
        holder.phoneTv.setText(bean.phone);

        return convertView;
    }


    class ViewHolder {
        public ImageView iconTv;
        public TextView nameTv;
        public TextView phoneTv;
        public TextView typeTv;
    }
}
