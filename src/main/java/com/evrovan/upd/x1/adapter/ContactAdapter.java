/*
 * Builds contact rows straight into four LinearLayout sections of the host activity instead of
 * acting as a list adapter. The constructor finds the section containers and their title bars in
 * the fragment's activity, so the fragment must be attached and its layout present when this is
 * created. setScoureFrom must come before setList or refreshView, since row binding calls equals
 * on sourceFrom. refreshView clears all sections and inflates one row per contact using the same
 * binding rules as the auto-answer list. It files each row into a section by contact and role
 * type, sends clicks to the contacts fragment's edit, and shows a section title only when that
 * section has rows.
 */
package com.evrovan.upd.x1.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.evrovan.upd.x1.fragment.phone.PhoneContactsListM1Fagment;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.Utils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ContactAdapter {
    private String TAG = ContactAdapter.class.getSimpleName();

    private LayoutInflater mInflater;
    private Activity act;
    private Fragment fragment;
    private List<ContactBean> contactList;
    private String userId;
    private String sourceFrom;
    private PageType pageType;

    /**
     * Row containers and their matching title bars, looked up in the host activity's view tree
     * rather than in an inflated layout.
     */
    private LinearLayout mllParents, mllBabies, mllFriends, mllOthers, mllParentsTitle, mllBabiesTitle, mllFriendsTitle, mllOthersTitle;

    /**
     * Loaded URIs are tracked in a static list, so a fade-in happens once per URI across all
     * instances of this class.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * The code compares sourceFrom against name(), so the string given to setScoureFrom must be
     * exactly "T2" or "E1" to take those branches.
     */
    public enum SourceFrom {
        T2, E1
    }

    /**
     * AutoAnswerView shows the auto-answer check indicator and hides the sync marker;
     * ContactListView gets no extra handling.
     */
    public enum PageType {
        ContactListView, AutoAnswerView
    }

    public ContactAdapter(Fragment fragment, List<ContactBean> contactList, String userId) {
        this.fragment = fragment;
        // getActivity returns null for a detached fragment, and then the inflater setup and view
        // lookups below would throw.
        act = fragment.getActivity();
        mInflater = LayoutInflater.from(act);
        this.contactList = contactList;
        this.userId = userId;

        mllParents = (LinearLayout) act.findViewById(R.id.mllParents);
        mllBabies = (LinearLayout) act.findViewById(R.id.mllBabies);
        mllFriends = (LinearLayout) act.findViewById(R.id.mllFriends);
        mllOthers = (LinearLayout) act.findViewById(R.id.mllOthers);

        mllParentsTitle = (LinearLayout) act.findViewById(R.id.mllParentsTitle);
        mllBabiesTitle = (LinearLayout) act.findViewById(R.id.mllBabiesTitle);
        mllFriendsTitle = (LinearLayout) act.findViewById(R.id.mllFriendsTitle);
        mllOthersTitle = (LinearLayout) act.findViewById(R.id.mllOthersTitle);
    }


    /**
     * Keeps the caller's list reference and rebuilds every row right away.
     */
    public void setList(List<ContactBean> contactList) {
        this.contactList = contactList;
        refreshView();
    }

    public void setScoureFrom(String sourceFrom) {
        this.sourceFrom = sourceFrom;
    }

    public void setPageType(PageType pageType) {
        this.pageType = pageType;
    }

    /**
     * Full rebuild: each call throws away all rows and inflates new ones, so the cost grows with
     * the list size. With a null list, the sections are emptied and every title is hidden.
     */
    public void refreshView() {
        mllParents.removeAllViews();
        mllBabies.removeAllViews();
        mllFriends.removeAllViews();
        mllOthers.removeAllViews();
        if (contactList != null) {
            for (int i = 0; i < contactList.size(); i++) {
                final ContactBean bean = contactList.get(i);
                // A fresh view per contact, inflated without a parent and added to a section
                // further down; no rows are reused.
                ViewGroup view = (ViewGroup) mInflater.inflate(R.layout.item_contact_m1, null);
                ImageView iconTv = (ImageView) view.findViewById(R.id.iv_addicon);
                TextView nameTv = (TextView) view.findViewById(com.evrovan.teemo.pushlibrary.R.id.tv_name);
                TextView phoneTv = (TextView) view.findViewById(R.id.tv_phonenum);
                phoneTv.setVisibility(View.VISIBLE);
                TextView typeTv = (TextView) view.findViewById(R.id.tv_contacttype);
                typeTv.setVisibility(View.GONE);
                TextView syncTv = (TextView) view.findViewById(R.id.tv_edit_synchronous);
                ImageView indicator = (ImageView) view.findViewById(R.id.iv_skin);


                // Same portrait rule as the auto-answer list: types 2 and 3 parse photo as JSON;
                // otherwise portrait_url wins, then photo for T2 or for a type 1 contact of an
                // M2-series user, else "".
                String portraitUrl = "";
                if (bean.contact_type == 2 || bean.contact_type == 3) {
                    portraitUrl = FamilyUtils.getUserIconFromJSONStr(bean.photo);
                } else {
                    if(!Utils.isEmpty(bean.portrait_url)) {
                        portraitUrl = bean.portrait_url;
                    }else if (sourceFrom.equals(SourceFrom.T2.name())) {
                        //T2的联系人合家人照片存放在photo字段
                        portraitUrl = bean.photo;
                    } else if (FamilyUtils.isM2SeriesTeemo(userId) && bean.contact_type == 1) {
                        //M2系列的亲友照片存放在photo字段
                        portraitUrl = bean.photo;
                    }
                }
                // The row was just inflated, so its tag is normally null and the load runs; the
                // listener sets the tag to the URL once the bitmap arrives.
                if (iconTv.getTag() == null || !portraitUrl.equals(iconTv.getTag())) {
                    ImageLoader.getInstance().displayImage(portraitUrl, iconTv, animateFirstListener);
                }
                String name = bean.role_name;
                if(Utils.isEmpty(name)) {
                    name = bean.name;
                }
                // The "me" suffix applies only to a type 2 contact matching the logged-in id;
                // parseLong throws if that stored id is not numeric.
                if (bean.user_id == Long.parseLong(LocalVariable.getInstance().getLocalUserId()) && bean.contact_type == 2) {
                    name = name + "(" + AppContext.getContext().getString(R.string.tv_me) + ")";
                }
                nameTv.setText(name);
                phoneTv.setText(bean.phone);
                // The order matters: the unsynced marker is set here, then the E1 and auto-answer
                // checks below may hide it again.
                if (bean.synced == 0) {
                    syncTv.setVisibility(View.VISIBLE);
                } else {
                    syncTv.setVisibility(View.GONE);
                }
                if (sourceFrom.equals(SourceFrom.E1.name())) {
                    //E1不显示未同步
                    syncTv.setVisibility(View.GONE);
                }
                // Auto-answer page: the sync marker is hidden, the indicator gets a 5 dp right
                // margin, and check is shown for auto_answer == 1, uncheck otherwise.
                if (pageType == PageType.AutoAnswerView) {
                    syncTv.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
                    layoutParams.setMargins(0, 0, DensityUtil.dip2px(5), 0);
                    indicator.setLayoutParams(layoutParams);

                    if (bean.auto_answer == 1) {
                        indicator.setImageResource(R.drawable.check);
                    } else {
                        indicator.setImageResource(R.drawable.uncheck);
                    }
                }

                // Sections by type: 1 goes to others, 3 to friends, and 2 to babies or parents for
                // role_type 1 or 2. A type 2 contact with any other role_type, or any other
                // contact_type, is inflated and bound but never added, so it does not appear.
                if (bean.contact_type == 1) {//亲友
                    mllOthers.addView(view);
                } else if (bean.contact_type == 2) {//成员：role_type 1 为孩子，2 为家长
                    if (bean.role_type == 1) {
                        mllBabies.addView(view);
                    } else if (bean.role_type == 2) {
                        mllParents.addView(view);
                    }
                } else if (bean.contact_type == 3) {//好友
                    mllFriends.addView(view);
                }

                // The click reaches edit only when the owning fragment is a
                // PhoneContactsListM1Fagment; under any other fragment the row does nothing.
                // Because bean is final per loop pass, each listener edits the contact its row was
                // built from.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (fragment instanceof PhoneContactsListM1Fagment) {
                            ((PhoneContactsListM1Fagment) fragment).edit(bean);
                        }
                    }
                });
            }
        }
        // Titles follow their content: a section with zero rows hides its title bar, and one with
        // rows shows it.
        if (mllParents.getChildCount() > 0) {
            mllParentsTitle.setVisibility(View.VISIBLE);
        } else {
            mllParentsTitle.setVisibility(View.GONE);
        }

        if (mllBabies.getChildCount() > 0) {
            mllBabiesTitle.setVisibility(View.VISIBLE);
        } else {
            mllBabiesTitle.setVisibility(View.GONE);
        }

        if (mllFriends.getChildCount() > 0) {
            mllFriendsTitle.setVisibility(View.VISIBLE);
        } else {
            mllFriendsTitle.setVisibility(View.GONE);
        }

        if (mllOthers.getChildCount() > 0) {
            mllOthersTitle.setVisibility(View.VISIBLE);
        } else {
            mllOthersTitle.setVisibility(View.GONE);
        }
    }

    /**
     * This nested class has its own static list, separate from the auto-answer list's, so a URI
     * faded in here still fades the first time it shows there.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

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
