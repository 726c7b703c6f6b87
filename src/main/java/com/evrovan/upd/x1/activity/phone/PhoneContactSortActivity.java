/*
 * Shows up to nine contacts in fixed numbered slots, lets the user move a contact one slot up or
 * down, and saves the new order to the server and the local database. onCreate reads the contacts
 * from the launching intent and looks up the views; onResume binds each contact to the slot
 * matching its idx and redraws every slot. Each arrow click swaps the contact's idx with its
 * neighbour's and redraws just those two slots. Because slots and contactList share the same bean
 * objects, the idx changes from moves show up in contactList, which confirm sorts by idx and posts
 * as JSON.
 */
package com.evrovan.upd.x1.activity.phone;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BaseActivity;
import com.evrovan.upd.x1.bean.ContactBean;
import com.evrovan.upd.x1.database.ContactDao;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * 手机联系人排序界面
 */
public class PhoneContactSortActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = PhoneContactSortActivity.class.getSimpleName();
    private ImageView btn_return;
    private RelativeLayout mid_layout;
    /**
     * The nine slot row containers; here they are only switched clickable or not by setClickable.
     */
    private RelativeLayout contactlayout1, contactlayout2, contactlayout3, contactlayout4, contactlayout5, contactlayout6, contactlayout7, contactlayout8, contactlayout9;
    private SparseArray<ViewHolder> contactViews; // key为联系人在界面上的位置序号(1-9)，与联系人的idx对应
    /**
     * Contacts received from the intent. The slot holders point at these same bean objects, so
     * changing a bean's idx through a slot also changes it here.
     */
    private ArrayList<ContactBean> contactList;
    private Gson gson;
    private ImageLoader imageLoader;
    private DisplayImageOptions defaultOptions;
    /**
     * Taken from the intent's "user_id" extra; it is sent with the save request and used as the
     * key when replacing the stored contacts. It stays null if the extra is absent.
     */
    private String userId;
    /**
     * view的包装类，便于操作
     */
    class ViewHolder {
        public TextView tv_addicon;
        public ImageView iv_addicon;
        public TextView tv_addcontact;
        public TextView tv_name;
        public TextView tv_phonenum;
        public ImageView iv_up;
        public ImageView iv_down;
        /**
         * Bean now in this slot, or null when the slot is empty; refreshViewHolder rebuilds it and
         * upData swaps it between neighbouring slots.
         */
        public ContactBean contactBean;
    }

    /**
     * The order matters: initData creates contactViews and contactList, initView finds the row
     * layouts that setClickable needs, and setupView fills contactViews; onResume depends on all
     * three.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_contact_sort);
        setTitleLeftIv(R.drawable.btn_left, this);
        setTitleRightIv(R.drawable.save_btn, this);
        setTitleTv("通讯录");

        // initData must run before setupView, because setupView puts holders into the contactViews
        // map that initData creates.
        initData();
        initView();
        setupView();
    }

    /**
     * 初始化View
     */
    public void initView() {
        // Finds the nine row layouts only; the per-slot child views are looked up separately in
        // setupView.
        btn_return = (ImageView) findViewById(R.id.btn_return);
        btn_return.setOnClickListener(this);
        mid_layout = (RelativeLayout) findViewById(R.id.mid_layout);
        mid_layout.setOnClickListener(this);

        contactlayout1 = (RelativeLayout) findViewById(R.id.contactlayout1);
        contactlayout2 = (RelativeLayout) findViewById(R.id.contactlayout2);
        contactlayout3 = (RelativeLayout) findViewById(R.id.contactlayout3);
        contactlayout4 = (RelativeLayout) findViewById(R.id.contactlayout4);
        contactlayout5 = (RelativeLayout) findViewById(R.id.contactlayout5);
        contactlayout6 = (RelativeLayout) findViewById(R.id.contactlayout6);
        contactlayout7 = (RelativeLayout) findViewById(R.id.contactlayout7);
        contactlayout8 = (RelativeLayout) findViewById(R.id.contactlayout8);
        contactlayout9 = (RelativeLayout) findViewById(R.id.contactlayout9);
    }

    /**
     * 初始化布局中需要用到的数据
     */
    public void initData() {
        //初始化图片处理类
        imageLoader = ImageLoader.getInstance();
        // Empty, loading and failed images all fall back to the default header icon.
        // RoundedBitmapDisplayer(50) rounds corners with a 50 pixel radius, and RGB_565 decodes at
        // two bytes per pixel with no alpha.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true) //加载图片时会在内存中加载缓存
                .cacheOnDisk(true)  //加载的图片是否缓存到磁盘
                .showImageForEmptyUri(R.drawable.default_header_icon)   //设置图片Uri为空或是错误的时候显示的图片
                .showImageOnLoading(R.drawable.default_header_icon)     // 设置图片在下载期间显示的图片
                .showImageOnFail(R.drawable.default_header_icon)       // 设置图片加载/解码过程中错误时候显示的图片。
                .imageScaleType(ImageScaleType.EXACTLY) //缩放类型
                .displayer(new RoundedBitmapDisplayer(50))
                .bitmapConfig(Bitmap.Config.RGB_565)    // 设置图片的解码类型。
                .build();
        defaultOptions = options;
        gson = new Gson();
        // Starts empty; setupView fills keys 1 to 9, and refreshViewHolder and refreshView call
        // get on those keys and use the result without a null check.
        contactViews = new SparseArray<>();
        contactList = new ArrayList<>();
        if (getIntent() != null) {
            userId = getIntent().getStringExtra("user_id");
            // Each bean's idx is taken as its slot number. A missing or empty extra leaves
            // contactList empty, so every slot shows the empty "add" state.
            ArrayList<ContactBean> contactPhoneBeans = (ArrayList<ContactBean>) getIntent().getSerializableExtra("ContactList");
            // The beans are copied into a separate list, so the sort in confirm reorders
            // contactList rather than the list that came with the intent.
            if (contactPhoneBeans != null && contactPhoneBeans.size() > 0) {
                contactList.addAll(contactPhoneBeans);
            }
        }
    }

    /**
     * UI上的contact关联
     */
    private void setupView() {
        // Builds one holder per slot from ids that end in the slot number and stores it under that
        // number, so slot n's arrows, name and photo all come from the views whose ids end in n.
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.iv_addicon = (ImageView) findViewById(R.id.iv_addicon1);//联系人头像
        viewHolder.tv_addicon = (TextView) findViewById(R.id.tv_addicon1);//“添加”图像
        viewHolder.tv_addcontact = (TextView) findViewById(R.id.tv_contact1);
        viewHolder.tv_name = (TextView) findViewById(R.id.tv_name1);
        viewHolder.tv_phonenum = (TextView) findViewById(R.id.tv_phonenum1);
        viewHolder.iv_up = (ImageView) findViewById(R.id.iv_up1);
        viewHolder.iv_down = (ImageView) findViewById(R.id.iv_down1);
        contactViews.put(1, viewHolder);

        viewHolder = new ViewHolder();
        viewHolder.iv_addicon = (ImageView) findViewById(R.id.iv_addicon2);//联系人头像
        viewHolder.tv_addicon = (TextView) findViewById(R.id.tv_addicon2);//“添加”图像
        viewHolder.tv_addcontact = (TextView) findViewById(R.id.tv_contact2);//添加联系人
        viewHolder.tv_name = (TextView) findViewById(R.id.tv_name2);
        viewHolder.tv_phonenum = (TextView) findViewById(R.id.tv_phonenum2);
        viewHolder.iv_up = (ImageView) findViewById(R.id.iv_up2);
        viewHolder.iv_down = (ImageView) findViewById(R.id.iv_down2);
        contactViews.put(2, viewHolder);

        viewHolder = new ViewHolder();
        viewHolder.iv_addicon = (ImageView) findViewById(R.id.iv_addicon3);//联系人头像
        viewHolder.tv_addicon = (TextView) findViewById(R.id.tv_addicon3);//添加”图像
        viewHolder.tv_addcontact = (TextView) findViewById(R.id.tv_contact3);//添加联系人
        viewHolder.tv_name = (TextView) findViewById(R.id.tv_name3);
        viewHolder.tv_phonenum = (TextView) findViewById(R.id.tv_phonenum3);
        viewHolder.iv_up = (ImageView) findViewById(R.id.iv_up3);
        viewHolder.iv_down = (ImageView) findViewById(R.id.iv_down3);
        contactViews.put(3, viewHolder);

        viewHolder = new ViewHolder();
        viewHolder.iv_addicon = (ImageView) findViewById(R.id.iv_addicon4);//联系人头像
        viewHolder.tv_addicon = (TextView) findViewById(R.id.tv_addicon4);//“添加”图像
        viewHolder.tv_addcontact = (TextView) findViewById(R.id.tv_contact4);//添加联系人
        viewHolder.tv_name = (TextView) findViewById(R.id.tv_name4);
        viewHolder.tv_phonenum = (TextView) findViewById(R.id.tv_phonenum4);
        viewHolder.iv_up = (ImageView) findViewById(R.id.iv_up4);
        viewHolder.iv_down = (ImageView) findViewById(R.id.iv_down4);
        contactViews.put(4, viewHolder);

        viewHolder = new ViewHolder();
        viewHolder.iv_addicon = (ImageView) findViewById(R.id.iv_addicon5);//联系人头像
        viewHolder.tv_addicon = (TextView) findViewById(R.id.tv_addicon5);//“添加”图像
        viewHolder.tv_addcontact = (TextView) findViewById(R.id.tv_contact5);//添加联系人
        viewHolder.tv_name = (TextView) findViewById(R.id.tv_name5);
        viewHolder.tv_phonenum = (TextView) findViewById(R.id.tv_phonenum5);
        viewHolder.iv_up = (ImageView) findViewById(R.id.iv_up5);
        viewHolder.iv_down = (ImageView) findViewById(R.id.iv_down5);
        contactViews.put(5, viewHolder);

        viewHolder = new ViewHolder();
        viewHolder.iv_addicon = (ImageView) findViewById(R.id.iv_addicon6);//联系人头像
        viewHolder.tv_addicon = (TextView) findViewById(R.id.tv_addicon6);//“添加”图像
        viewHolder.tv_addcontact = (TextView) findViewById(R.id.tv_contact6);//添加联系人
        viewHolder.tv_name = (TextView) findViewById(R.id.tv_name6);
        viewHolder.tv_phonenum = (TextView) findViewById(R.id.tv_phonenum6);
        viewHolder.iv_up = (ImageView) findViewById(R.id.iv_up6);
        viewHolder.iv_down = (ImageView) findViewById(R.id.iv_down6);
        contactViews.put(6, viewHolder);

        viewHolder = new ViewHolder();
        viewHolder.iv_addicon = (ImageView) findViewById(R.id.iv_addicon7);//联系人头像
        viewHolder.tv_addicon = (TextView) findViewById(R.id.tv_addicon7);//“添加”图像
        viewHolder.tv_addcontact = (TextView) findViewById(R.id.tv_contact7);//添加联系人
        viewHolder.tv_name = (TextView) findViewById(R.id.tv_name7);
        viewHolder.tv_phonenum = (TextView) findViewById(R.id.tv_phonenum7);
        viewHolder.iv_up = (ImageView) findViewById(R.id.iv_up7);
        viewHolder.iv_down = (ImageView) findViewById(R.id.iv_down7);
        contactViews.put(7, viewHolder);

        viewHolder = new ViewHolder();
        viewHolder.iv_addicon = (ImageView) findViewById(R.id.iv_addicon8);//联系人头像
        viewHolder.tv_addicon = (TextView) findViewById(R.id.tv_addicon8);//“添加”图像
        viewHolder.tv_addcontact = (TextView) findViewById(R.id.tv_contact8);//添加联系人
        viewHolder.tv_name = (TextView) findViewById(R.id.tv_name8);
        viewHolder.tv_phonenum = (TextView) findViewById(R.id.tv_phonenum8);
        viewHolder.iv_up = (ImageView) findViewById(R.id.iv_up8);
        viewHolder.iv_down = (ImageView) findViewById(R.id.iv_down8);
        contactViews.put(8, viewHolder);

        viewHolder = new ViewHolder();
        viewHolder.iv_addicon = (ImageView) findViewById(R.id.iv_addicon9);//联系人头像
        viewHolder.tv_addicon = (TextView) findViewById(R.id.tv_addicon9);//“添加”图像
        viewHolder.tv_addcontact = (TextView) findViewById(R.id.tv_contact9);//添加联系人
        viewHolder.tv_name = (TextView) findViewById(R.id.tv_name9);
        viewHolder.tv_phonenum = (TextView) findViewById(R.id.tv_phonenum9);
        viewHolder.iv_up = (ImageView) findViewById(R.id.iv_up9);
        viewHolder.iv_down = (ImageView) findViewById(R.id.iv_down9);
        contactViews.put(9, viewHolder);
    }

    /**
     * Runs on every return to the screen and rebuilds the whole display from the idx values in
     * contactList, so moves made earlier are kept.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Depends on initView having filled all nine layout fields in onCreate.
        setClickable(true);
        refreshViewHolder();
        refreshView();
    }

    /**
     * 刷新bean的引用
     */
    private void refreshViewHolder() {
        // Clears every slot first, so a slot whose contact has moved away keeps no stale bean.
        // Constants.contactsMaxNum must be at most 9, since only keys 1 to 9 exist and get would
        // return null for any larger key.
        for (int i = 1; i <= Constants.contactsMaxNum; i++) {
            contactViews.get(i).contactBean = null;
        }
        // Binds each bean to the slot equal to its idx. A bean whose idx has no slot (0 or 10,
        // say) is skipped. If two beans share an idx, the one later in the list takes the slot.
        if (contactList != null && contactList.size() > 0) {
            for (int i = 0; i < contactList.size(); i++) {
                if (contactViews.get(contactList.get(i).idx) != null) {
                    contactViews.get(contactList.get(i).idx).contactBean = contactList.get(i);
                }
            }
        }
    }

    /**
     * 刷新UI
     */
    private void refreshView() {
        // Puts every slot into the empty "add" state first; the loop below then switches only the
        // filled slots to the contact layout.
        for (int i = 1; i <= Constants.contactsMaxNum; i++) {
            ViewHolder viewHolder = contactViews.get(i);
            viewHolder.iv_addicon.setVisibility(View.GONE);//联系人头像
            viewHolder.tv_addicon.setVisibility(View.VISIBLE);//“添加”图像
            viewHolder.tv_addcontact.setVisibility(View.VISIBLE);//添加联系人
            viewHolder.tv_name.setVisibility(View.GONE);
            viewHolder.tv_phonenum.setVisibility(View.GONE);
            viewHolder.iv_up.setVisibility(View.GONE);
            viewHolder.iv_down.setVisibility(View.GONE);
        }

        // Draws each bean into its idx slot. With duplicate idx values, the bean later in the list
        // is drawn last and is the one shown.
        if (contactList != null && contactList.size() > 0) {
            for (int i = 0; i < contactList.size(); i++) {
                ContactBean bean = contactList.get(i);
                LogUtil.e(TAG, "syned===" + bean.synced + "idx === " + bean.idx);
                ViewHolder viewHolder = contactViews.get(bean.idx);
                if (viewHolder == null) {
                    // A bean whose idx has no slot is not shown, as in refreshViewHolder.
                    continue;
                }
                viewHolder.tv_addcontact.setVisibility(View.GONE);

                //显示
                viewHolder.tv_name.setVisibility(View.VISIBLE);
                viewHolder.tv_phonenum.setVisibility(View.VISIBLE);

                // INVISIBLE rather than GONE keeps the "add" icon's space in the layout while the
                // photo is shown.
                viewHolder.tv_addicon.setVisibility(View.INVISIBLE);
                viewHolder.iv_addicon.setVisibility(View.VISIBLE);

                viewHolder.iv_up.setVisibility(View.VISIBLE);
                viewHolder.iv_down.setVisibility(View.VISIBLE);
                // The first slot cannot move up, so its up arrow gets the disabled image and is
                // made non-clickable.
                if (bean.idx == 1) {
                    viewHolder.iv_up.setImageResource(R.drawable.btn_sequenceup_disable);
                    viewHolder.iv_up.setClickable(false);
                } else {
                    viewHolder.iv_up.setImageResource(R.drawable.btn_move_up);
                    viewHolder.iv_up.setClickable(true);
                }
                // Likewise, the last slot (9) cannot move down.
                if (bean.idx == 9) {
                    viewHolder.iv_down.setImageResource(R.drawable.btn_sequencedown_disable);
                    viewHolder.iv_down.setClickable(false);
                } else {
                    viewHolder.iv_down.setImageResource(R.drawable.btn_move_down);
                    viewHolder.iv_down.setClickable(true);
                }
                viewHolder.tv_name.setText(bean.role_name);
                viewHolder.tv_phonenum.setText(bean.phone);
                // An empty or failing photo URI shows the default header icon set in initData.
                imageLoader.displayImage(bean.photo, viewHolder.iv_addicon, defaultOptions);
            }
        }
    }

    /**
     * 设置全局点击与否
     */
    private void setClickable(boolean isCan) {
        // Same flag on all nine rows; onResume passes true.
        contactlayout1.setClickable(isCan);
        contactlayout2.setClickable(isCan);
        contactlayout3.setClickable(isCan);
        contactlayout4.setClickable(isCan);
        contactlayout5.setClickable(isCan);
        contactlayout6.setClickable(isCan);
        contactlayout7.setClickable(isCan);
        contactlayout8.setClickable(isCan);
        contactlayout9.setClickable(isCan);
    }

    /**
     * 点击事件
     *
     * @param view 被点击的控件
     */
    @Override
    public void onClick(View view) {
        // The title-bar left icon closes the screen without saving; the right icon saves through
        // confirm.
        switch (view.getId()) {
            case R.id.activity_base_title_left_iv:
                finish();
                break;
            // Up arrows map to upData(0, n). There is no case for slot 1's up arrow, matching the
            // arrow that refreshView disables there; upData would otherwise look up slot 0, which
            // is not in contactViews.
            case R.id.iv_up2:
                upData(0, 2);
                break;
            case R.id.iv_up3:
                upData(0, 3);
                break;
            case R.id.iv_up4:
                upData(0, 4);
                break;
            case R.id.iv_up5:
                upData(0, 5);
                break;
            case R.id.iv_up6:
                upData(0, 6);
                break;
            case R.id.iv_up7:
                upData(0, 7);
                break;
            case R.id.iv_up8:
                upData(0, 8);
                break;
            case R.id.iv_up9:
                upData(0, 9);
                break;

            // Down arrows map to upData(1, n), for slots 1 to 8 only. Slot 9's down arrow is
            // disabled and has no case, since slot 10 is not in contactViews.
            case R.id.iv_down1:
                upData(1, 1);
                break;
            case R.id.iv_down2:
                upData(1, 2);
                break;
            case R.id.iv_down3:
                upData(1, 3);
                break;
            case R.id.iv_down4:
                upData(1, 4);
                break;
            case R.id.iv_down5:
                upData(1, 5);
                break;
            case R.id.iv_down6:
                upData(1, 6);
                break;
            case R.id.iv_down7:
                upData(1, 7);
                break;
            case R.id.iv_down8:
                upData(1, 8);
                break;

            // Saving sends the order as it now stands; earlier moves are not sent until this
            // point.
            case R.id.activity_base_title_right_iv:
                confirm();
                break;
        }
    }

    /**
     * 确认
     */
    private void confirm() {
        // Sorts contactList in place by idx, so the JSON array lists contacts in slot order. For
        // example, beans with idx 4, 1, 2 are sent as 1, 2, 4.
        Collections.sort(contactList, comparator);
        HashMap<String, String> params = new HashMap<>();
        params.put("token", LocalVariable.getInstance().getToken());
        params.put("user_id", userId);
        // Only the contact list is sent as JSON; token and user_id are sent as plain values.
        params.put("contacts", gson.toJson(contactList));
        LogUtil.e("param", "post params=====" + params.toString());
        HttpPresenter.getInstance().timocontactControl(params, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData httpData) {
                super.onNext(httpData);
                int code = httpData.getCode();
                switch (code) {
                    // On code 200, the stored contacts for this user are deleted before the new
                    // list is inserted, so no rows from the old order are left. RESULT_OK is set
                    // before finish so the calling screen can see the save worked.
                    case 200:
                        //删旧数据并插入新数据
                        ContactDao.getInstance().delContactForTimo(userId);
                        ContactDao.getInstance().insertT2(userId, contactList);
                        setResult(Activity.RESULT_OK);
                        finish();
                        break;
                    // Code 1803 shows the server's message if it has one. Any other code does
                    // nothing and the screen stays open, so the user can save again.
                    case 1803:
                        if (!TextUtils.isEmpty(httpData.getMessage()))
                            ToastUtil.showShort(httpData.getMessage());
                        break;
                }
            }

            @Override
            public void onError(Throwable ex) {
                super.onError(ex);
                // On a network or request error the screen stays open and local data is not
                // changed.
                ToastUtil.showShort(R.string.netfail);
            }
        });
    }

    /**
     * arg 0 moves the contact in slot index up one slot and arg 1 moves it down one. The slot at
     * index must hold a bean, because its idx is set without a null check; this holds because
     * arrows are only shown on filled slots.
     */
    private void upData(int arg, int index) {
        if (arg == 0) {//上移
            // Example moving up from slot 3, with A in slot 3 and B in slot 2: A.idx becomes 2,
            // B.idx becomes 3, then slot 2 holds A and slot 3 holds B. If slot 2 were empty, A.idx
            // becomes 2, A moves to slot 2 and slot 3 becomes empty.
            contactViews.get(index).contactBean.idx = index - 1;
            ContactBean tempBean = new ContactBean();
            // The neighbour's idx is changed only when the neighbour slot is filled; an empty
            // neighbour just receives the moved bean.
            if (contactViews.get(index - 1).contactBean != null)
                contactViews.get(index - 1).contactBean.idx = index;
            tempBean = contactViews.get(index - 1).contactBean;
            contactViews.get(index - 1).contactBean = contactViews.get(index).contactBean;
            contactViews.get(index).contactBean = tempBean;
        } else if (arg == 1) {//下移
            // Mirror of the up case: the bean in slot index takes index + 1, and any bean below
            // takes index.
            contactViews.get(index).contactBean.idx = index + 1;
            ContactBean tempBean = new ContactBean();
            if (contactViews.get(index + 1).contactBean != null)
                contactViews.get(index + 1).contactBean.idx = index;
            tempBean = contactViews.get(index + 1).contactBean;
            contactViews.get(index + 1).contactBean = contactViews.get(index).contactBean;
            contactViews.get(index).contactBean = tempBean;
        }
        // Only the two slots whose beans changed are redrawn, not all nine.
        refreshTwoView(arg, index);
    }

    /**
     * arg has the same meaning as in upData. It redraws slot index together with the slot above it
     * (arg 0) or below it (arg 1), using the beans upData has just swapped.
     */
    private void refreshTwoView(int arg, int index) {
        if (arg == 0) {//上移

            // i = 0 redraws slot index and i = 1 redraws slot index - 1. Moving up from slot 5,
            // for example, redraws slots 5 and 4.
            for (int i = 0; i < 2; i++) {
                int j = index - i;
                ViewHolder viewHolder = contactViews.get(j);

                // A filled slot gets the contact layout and an empty one goes back to the "add"
                // layout. A move into an empty slot leaves the source slot empty.
                if (viewHolder.contactBean != null) {
                    viewHolder.tv_addcontact.setVisibility(View.GONE);
                    viewHolder.tv_name.setVisibility(View.VISIBLE);//显示
                    viewHolder.tv_phonenum.setVisibility(View.VISIBLE);
                    viewHolder.tv_addicon.setVisibility(View.INVISIBLE);
                    viewHolder.iv_addicon.setVisibility(View.VISIBLE);
                    viewHolder.iv_up.setVisibility(View.VISIBLE);
                    viewHolder.iv_down.setVisibility(View.VISIBLE);
                    // In the up direction the up arrow is recomputed from the bean's new idx, so a
                    // contact that reaches slot 1 gets the disabled up arrow.
                    if (viewHolder.contactBean.idx == 1) {
                        viewHolder.iv_up.setImageResource(R.drawable.btn_sequenceup_disable);
                        viewHolder.iv_up.setClickable(false);
                    } else {
                        viewHolder.iv_up.setImageResource(R.drawable.btn_move_up);
                        viewHolder.iv_up.setClickable(true);
                    }
                    viewHolder.tv_name.setText(contactViews.get(j).contactBean.role_name);
                    viewHolder.tv_phonenum.setText(contactViews.get(j).contactBean.phone);
                    imageLoader.displayImage(contactViews.get(j).contactBean.photo, viewHolder.iv_addicon, defaultOptions);
                } else {
                    viewHolder.iv_addicon.setVisibility(View.GONE);
                    viewHolder.tv_addicon.setVisibility(View.VISIBLE);
                    viewHolder.tv_addcontact.setVisibility(View.VISIBLE);
                    viewHolder.tv_name.setVisibility(View.GONE);
                    viewHolder.tv_phonenum.setVisibility(View.GONE);
                    viewHolder.iv_up.setVisibility(View.GONE);
                    viewHolder.iv_down.setVisibility(View.GONE);
                }
            }
        } else if (arg == 1) {//下移

            // i = 0 redraws slot index and i = 1 redraws slot index + 1. Moving down from slot 8,
            // for example, redraws slots 8 and 9.
            for (int i = 0; i < 2; i++) {
                int j = index + i;
                ViewHolder viewHolder = contactViews.get(j);
                if (viewHolder.contactBean != null) {
                    viewHolder.tv_addcontact.setVisibility(View.GONE);
                    viewHolder.tv_name.setVisibility(View.VISIBLE);//显示
                    viewHolder.tv_phonenum.setVisibility(View.VISIBLE);
                    viewHolder.tv_addicon.setVisibility(View.INVISIBLE);
                    viewHolder.iv_addicon.setVisibility(View.VISIBLE);
                    viewHolder.iv_up.setVisibility(View.VISIBLE);
                    viewHolder.iv_down.setVisibility(View.VISIBLE);

                    // In the down direction the down arrow is recomputed, so a contact that
                    // reaches slot 9 gets the disabled down arrow.
                    if (viewHolder.contactBean.idx == 9) {
                        viewHolder.iv_down.setImageResource(R.drawable.btn_sequencedown_disable);
                        viewHolder.iv_down.setClickable(false);
                    } else {
                        viewHolder.iv_down.setImageResource(R.drawable.btn_move_down);
                        viewHolder.iv_down.setClickable(true);
                    }
                    viewHolder.tv_name.setText(contactViews.get(j).contactBean.role_name);
                    viewHolder.tv_phonenum.setText(contactViews.get(j).contactBean.phone);
                    imageLoader.displayImage(contactViews.get(j).contactBean.photo, viewHolder.iv_addicon, defaultOptions);
                } else {
                    LogUtil.e(TAG, "" + "bean is mull");
                    viewHolder.iv_addicon.setVisibility(View.GONE);
                    viewHolder.tv_addicon.setVisibility(View.VISIBLE);
                    viewHolder.tv_addcontact.setVisibility(View.VISIBLE);
                    viewHolder.tv_name.setVisibility(View.GONE);
                    viewHolder.tv_phonenum.setVisibility(View.GONE);
                    viewHolder.iv_up.setVisibility(View.GONE);
                    viewHolder.iv_down.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Orders beans by ascending idx; both returns give the same difference. For idx 3 against 7 it
     * returns -4, so idx 3 comes first. For slot values 1 to 9 the difference is at most 8 either
     * way, so the subtraction cannot overflow.
     */
    Comparator<ContactBean> comparator = new Comparator<ContactBean>() {
        @Override
        public int compare(ContactBean s1, ContactBean s2) {
            if (s1.idx != s2.idx) {
                return s1.idx - s2.idx;
            }
            return s1.idx - s2.idx;
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen without saving, leaving any unsaved moves behind. The result is
        // not set to RESULT_OK, unlike after a successful save.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }

        // The key event is still passed to the base class after finish has been requested.
        return super.onKeyDown(keyCode, event);
    }
}
