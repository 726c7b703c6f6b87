/*
 * Binds a list of position records to rows of a location list, one row per family member, showing
 * name, address, accuracy, a locate-mode icon and action buttons. getView fills or reuses a
 * ViewHolder, then wires each row's clicks: the mode icon opens a help page, the phone button
 * fetches contacts and then dials or opens phone binding, the SOS button sends a beep through
 * getHelp and then runs a timed SOSAnim, and the navigation button calls showPop, which offers
 * installed map apps or falls back to a web map. startAnimNum is shared by every SOSAnim and
 * drives isSOS. A row tap calls angleListener, so setAngleListerner must run before the list is
 * tapped.
 */
package com.evrovan.upd.x1.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BindPhoneActivity;
import com.evrovan.upd.x1.activity.HowDownAppActivity;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.bean.PositionBean;
import com.evrovan.upd.x1.dataManager.ContactHttpManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.map.LocationMapController;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.PhoneUtils;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.views.LocationBottomView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("all")
public class LocationAdapter extends BaseAdapter {
    private final String TAG = "LocationAdapter";
    private Context mContext;
    /**
     * Starts empty so an adapter built with the one-argument constructor reports zero rows; the
     * four-argument constructor replaces it with the caller's list reference, which getList hands
     * back unchanged.
     */
    private List<PositionBean> list = new ArrayList<>();
    private LayoutInflater mInflater;
    /**
     * Package names probed in showPop; each one found adds a matching entry to the navigation
     * dialog.
     */
    private static final String PKG_BAIDU = "com.baidu.BaiduMap";
    private static final String PKG_GAODE = "com.autonavi.minimap";
    private static final String PKG_SOGOU = "com.evrovan.map.android.maps";
    /**
     * Set only through setAngleListerner and used by the row click to switch the map to follow
     * mode for that member.
     */
    private LocationBottomView.AngleListener angleListener;
    /**
     * Supplies the local user's own position, which showPop uses as the route start.
     */
    private LocationBottomView.TeemoListener teemoListener;
    private ListView listView;
    /**
     * Singleton holding the local user id, token and bound phone that the checks below compare
     * against.
     */
    private LocalVariable lv;

    public LocationAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        lv = LocalVariable.getInstance();
    }

    /**
     * Chains to this(context) first so the inflater and lv are ready before the list and listeners
     * are stored.
     */
    public LocationAdapter(List<PositionBean> list, Context context, LocationBottomView.TeemoListener teemoListener, ListView listView) {
        this(context);
        this.list = list;
        this.teemoListener = teemoListener;
        this.listView = listView;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the member.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        // A recycled view is reused only when it carries a holder tag; otherwise a new row is
        // inflated and every child view is looked up once.
        if (null == convertView || convertView.getTag() == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.locationitem, parent, false);
            holder.itemlayout = (RelativeLayout) view.findViewById(R.id.itemlayout);
            holder.icon = (ImageView) view.findViewById(R.id.babyitmeicon);
            holder.name = (TextView) view.findViewById(R.id.itemtitle);
            holder.itemlocatemode = (ImageView) view.findViewById(R.id.itemlocatemode);
            holder.distance = (TextView) view.findViewById(R.id.itemdis);
            holder.update = (TextView) view.findViewById(R.id.itemdate);
            holder.conBtn = (ImageView) view.findViewById(R.id.itemrowbtn);
            holder.call = (TextView) view.findViewById(R.id.call);
            holder.bar1 = (ProgressBar) view.findViewById(R.id.bar1);
            holder.fixLocIv = (ImageView) view.findViewById(R.id.iv_fix_location);
            holder.fixLocLayout = (RelativeLayout) view.findViewById(R.id.layout_fix_loc);
            holder.phoneLayout = (RelativeLayout) view.findViewById(R.id.layout_phone);
            holder.layout_phone_bg = (RelativeLayout) view.findViewById(R.id.layout_phone_bg);
            holder.iv_phone = (ImageView) view.findViewById(R.id.iv_phone);
            holder.tv_phone = (TextView) view.findViewById(R.id.tv_phone);
            holder.sosLayout = (RelativeLayout) view.findViewById(R.id.layout_call);
            // Each holder owns one SOSAnim bound to its SOS icon; clickView points at the SOS
            // layout so stopAnimSOS can re-enable the layout that the click disabled.
            holder.anim = new SOSAnim(holder.conBtn);
            holder.anim.clickView = holder.sosLayout;
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // A one-element array lets the anonymous click listener toggle it; it is recreated on each
        // bind, so the toggle starts at false every time the row is rebound.
        final boolean[] flag = {false};//sos键和取消按钮
        final PositionBean gb = list.get(position);
        // May be null; each later use checks for that before reading gps_switcher or
        // product_version.
        final DeviceBean deviceBean = FamilyUtils.getDeviceBean(gb.getUser_id());
        holder.icon.setVisibility(View.GONE);
        // Only other members get a mode icon. When online (1), modes 5, 4 and 3 pick the three
        // mode icons; when offline (0), the offline icon is used.
        if (!lv.getLocalUserId().equals(gb.getUser_id())) {
            holder.itemlocatemode.setVisibility(View.VISIBLE);
            if (FamilyUtils.getIfOnline(gb.getUser_id()) == 1) {
                if (gb.getMode() == 5) {
                    holder.itemlocatemode.setImageResource(R.drawable.btn_wifi_mode);
                } else if (gb.getMode() == 4) {
                    holder.itemlocatemode.setImageResource(R.drawable.btn_gps_mode);
                } else if (gb.getMode() == 3) {
                    holder.itemlocatemode.setImageResource(R.drawable.btn_station_mode);
                }
            } else if (FamilyUtils.getIfOnline(gb.getUser_id()) == 0) {
                holder.itemlocatemode.setImageResource(R.drawable.btn_offline);

            }
            // Runs after the mode choice, so an M2 device with gps_switcher 0 always ends up with
            // the no-authority icon, online or not.
            if (deviceBean != null && deviceBean.gps_switcher == 0 && deviceBean.product_version == Constants.ProductionVersionType.M2.getValue()) {
                holder.itemlocatemode.setImageResource(R.drawable.btn_noauth_selector);
            }

        } else {
            holder.itemlocatemode.setVisibility(View.GONE);
        }
        /***********点击定位方式 弹出提示 if gps 开关为0 所有定位方式都不能使用 则跳转到学校权限帮助页******************/
        holder.itemlocatemode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!lv.getLocalUserId().equals(gb.getUser_id())) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, HowDownAppActivity.class);
                    if (FamilyUtils.getIfOnline(gb.getUser_id()) == 1) {
                        intent.putExtra("url", "http://watch-help.example/web/faqnew/question_3_3_5.html");
                        intent.putExtra("title", "定位方式说明");
                    } else if (FamilyUtils.getIfOnline(gb.getUser_id()) == 0) {
                        intent.putExtra("title", "常见问题列表");
                        // Looks up the device again at click time and shadows the bound deviceBean
                        // inside this branch only.
                        final DeviceBean deviceBean = FamilyUtils.getDeviceBean(gb.getUser_id());
                        if (deviceBean != null) {
                            if (deviceBean.product_version == Constants.ProductionVersionType.T1.getValue()) {
                                intent.putExtra("url", "http://watch-help.example/web/faqnew/question_0_0_4.html");
                            } else if (deviceBean.product_version == Constants.ProductionVersionType.T2.getValue()
                                    || deviceBean.product_version == Constants.ProductionVersionType.T2B.getValue()
                                    || deviceBean.product_version == Constants.ProductionVersionType.B2.getValue()
                                    || deviceBean.product_version == Constants.ProductionVersionType.E1.getValue()
                                    || deviceBean.product_version == Constants.ProductionVersionType.M1.getValue()
                                    || deviceBean.product_version == Constants.ProductionVersionType.M1D.getValue()
                                    || deviceBean.product_version == Constants.ProductionVersionType.M1C.getValue()
                                    || deviceBean.product_version == Constants.ProductionVersionType.E2.getValue()
                                    || deviceBean.product_version == Constants.ProductionVersionType.E3.getValue()
                                    || deviceBean.product_version == Constants.ProductionVersionType.Plus.getValue()
                                    || deviceBean.product_version == Constants.ProductionVersionType.PLUS2.getValue()
                                    || deviceBean.product_version == Constants.ProductionVersionType.T3.getValue()
                                    || deviceBean.product_version == Constants.ProductionVersionType.M2.getValue()
                                    || deviceBean.product_version == Constants.ProductionVersionType.M2C.getValue()
                                    || Constants.isJoy2Group(deviceBean.product_version)
                                    || deviceBean.product_version == Constants.ProductionVersionType.M2D.getValue()
                                    || deviceBean.product_version == Constants.ProductionVersionType.G1.getValue()
                                    || deviceBean.product_version == Constants.ProductionVersionType.JOY.getValue()) {
                                intent.putExtra("url", "http://watch-help.example/web/faqnew/question_1_0_8.html");
                            } else {
                                intent.putExtra("url", "http://watch-help.example/web/faqnew/question.html");
                            }
                        } else {
                            intent.putExtra("url", "http://watch-help.example/web/faqnew/question.html");
                        }
                    }
                    // Uses the deviceBean captured at bind time and runs last, so for an M2 with
                    // GPS off it replaces whatever title and url were chosen above.
                    if (deviceBean != null && deviceBean.gps_switcher == 0 && deviceBean.product_version == Constants.ProductionVersionType.M2.getValue()) {
                        intent.putExtra("title", StringUtils.getString(R.string.tv_no_loc_authority_tips));
                        intent.putExtra("url", "http://watch-help.example/web/faqnew/oversea/question.html");
                    }
                    intent.putExtra("from", "LocationActivity");
                    // The transition call that follows casts mContext, so this adapter must be
                    // built with an Activity context.
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.right_in, R.anim.right_out);
                }
            }
        });
        // The local user is labelled with the "me" string; other names longer than 5 characters
        // are cut, e.g. "Abcdefg" becomes "Abcde...". getUserName must not return null here,
        // because its length is read.
        if (lv.getLocalUserId().equals(gb.getUser_id()))
            holder.name.setText(StringUtils.getString(R.string.tv_me));
        else {
            String s = FamilyUtils.getUserName(gb.getUser_id());
            if (s.length() > 5) {
                s = s.substring(0, 5) + "...";
            }
            holder.name.setText(s);
        }
        // A range above zero counts as a valid accuracy; it is shown only for another member who
        // is online, e.g. range 30 passes "30" into the accuracy string.
        boolean locate_effect = gb.getRange() > 0;
        //我的精度永远不显示，设置中下线也马上不显示状态
        if (locate_effect && !lv.getLocalUserId().equals(gb.getUser_id()) && FamilyUtils.getIfOnline(gb.getUser_id()) == 1) {
            holder.distance.setVisibility(View.VISIBLE);
            holder.distance.setText(AppContext.getContext().getString(R.string.tv_accuracy, gb.getRange() + ""));
        } else {
            holder.distance.setVisibility(View.GONE);
        }
        holder.update.setText(gb.getAddressInfo());

        // Other members get all action controls; the local user's controls are made INVISIBLE
        // rather than GONE, so the row keeps its layout.
        if (!lv.getLocalUserId().equals(gb.getUser_id())) {
            holder.conBtn.setVisibility(View.VISIBLE);
            holder.call.setVisibility(View.VISIBLE);
            holder.fixLocLayout.setVisibility(View.VISIBLE);
            holder.phoneLayout.setVisibility(View.VISIBLE);
            holder.sosLayout.setVisibility(View.VISIBLE);
            holder.layout_phone_bg.setVisibility(View.GONE);

        } else {
            //如果是自己,SOS呼叫和两个对手机操作的模块都隐藏
            holder.conBtn.setVisibility(View.INVISIBLE);
            holder.itemlocatemode.setVisibility(View.INVISIBLE);
            holder.call.setVisibility(View.INVISIBLE);
            holder.fixLocLayout.setVisibility(View.INVISIBLE);
            holder.phoneLayout.setVisibility(View.INVISIBLE);
            holder.sosLayout.setVisibility(View.INVISIBLE);
            holder.layout_phone_bg.setVisibility(View.GONE);
        }

        //电话按钮状态转换
        if (FamilyUtils.isTimoOverT2(gb.getUser_id())) {//T2以上手表
            holder.phoneLayout.setVisibility(View.VISIBLE);
            holder.layout_phone_bg.setVisibility(View.GONE);
            holder.phoneLayout.getBackground().setAlpha(255);
            holder.phoneLayout.setEnabled(true);
        } else if (FamilyUtils.hasTimoOverT2() && !lv.getLocalUserId().equals(gb.getUser_id())) {
            holder.phoneLayout.setVisibility(View.VISIBLE);
            // mutate() gives this view its own drawable state, so the dimmed alpha does not spread
            // to other views that share the same background drawable.
            holder.phoneLayout.getBackground().mutate().setAlpha(100);
            holder.layout_phone_bg.setVisibility(View.VISIBLE);
            holder.layout_phone_bg.getBackground().mutate().setAlpha(100);
            holder.phoneLayout.setEnabled(false);


        } else {
            holder.phoneLayout.setVisibility(View.INVISIBLE);
            holder.layout_phone_bg.setVisibility(View.GONE);
        }
        holder.phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TracLog.opClick("location", "locationphone");
                // In the disturb scene calling is blocked with a dialog; otherwise contacts are
                // fetched first and the call follows in getContactsInfo.
                if (FamilyUtils.inDisturbScene(gb.getUser_id())) {
                    CommonDialog.showKnowDialog(mContext, AppContext.getContext().getString(R.string.tv_in_classmode_function_locked));
                } else {
                    getContactsInfo(gb.getUser_id());
                }

            }
        });

        // The progress bar and SOS icon are reset on every bind, so a recycled row does not keep
        // another member's state.
        final ImageView btn = holder.conBtn;
        final ProgressBar bar = holder.bar1;
        bar.setVisibility(View.GONE);
        btn.setBackgroundResource(R.drawable.ic_urgentcall_normal);
        final SOSAnim anim = holder.anim;
        // The click needs both network and an online device. It toggles flag: odd clicks send the
        // beep, after a confirm dialog in class mode, and even clicks only restore the normal
        // icon. The layout is made unclickable before each request and is re-enabled by getHelp on
        // failure or by stopAnimSOS after the animation.
        holder.sosLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                TracLog.opClick("location", "locationbeer");
                if (NetUtils.hasNet()) {
                    if (gb.isOnline()) {
                        flag[0] = !flag[0];
                        if (flag[0]) {
                            //请求接口
                            if (FamilyUtils.inClassMode(gb.getUser_id())) {
                                CommonDialog.showTwoListnerDialog(mContext, AppContext.getContext().getString(R.string.tv_emergence_call_warnings), R.string.cancelbtn, R.string.surebtn, new CommonDialog.CallBack() {
                                    @Override
                                    public void ok() {
                                        v.setClickable(false);
                                        getHelp(gb.getUser_id(), anim, bar);
                                    }

                                    @Override
                                    public void cancel() {

                                    }
                                });
                            } else {
                                v.setClickable(false);
                                getHelp(gb.getUser_id(), anim, bar);
                            }
                        } else {
                            // On an even click the icon is reset only when an animation exists and
                            // has stopped, so a running animation is left alone.
                            if (anim.animationDrawable != null && !anim.animationDrawable.isRunning()) {
                                btn.setBackgroundResource(R.drawable.ic_urgentcall_normal);
                            }
                        }
                    } else {
                        ToastUtil.showShort("设备未连网");
                    }
                } else {
                    ToastUtil.showShort(R.string.netfail);
                }
            }
        });


        holder.fixLocLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TracLog.opClick("location", "locationnavigation");
                // An M2 device with GPS off blocks navigation with a toast before the network
                // check.
                if (deviceBean != null && deviceBean.gps_switcher == 0 && deviceBean.product_version == Constants.ProductionVersionType.M2.getValue()) {
                    ToastUtil.showShort(AppContext.getContext().getString(R.string.tv_device_limited_authority));
                } else {
                    if (NetUtils.hasNet()) {
                        showPop(gb);
                    } else {
                        ToastUtil.showShort(R.string.netfail);
                    }
                }

            }
        });


        holder.update.setVisibility(View.VISIBLE);
        // Tapping the row body hides the list and asks the listener to follow this member on the
        // map; angleListener must already be set.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.setVisibility(View.GONE);
                TracLog.opClick("location", "locationlistcell");
                angleListener.onChangeAngle(LocationMapController.MapAngle.FOLLOW, gb.getUser_id());

            }
        });

        return view;
    }

    /**
     * Shared by all rows: each startAnimSOS adds one and each stopAnimSOS subtracts one, so isSOS
     * is true while any row's SOS animation is running.
     */
    private int startAnimNum = 0;

    public boolean isSOS() {
        return startAnimNum > 0;
    }

    /**
     * Plays the SOS frame animation for 3 seconds and then stops it. The Handler is created
     * without a Looper argument, so it binds to the constructing thread, here the thread that runs
     * getView.
     */
    class SOSAnim {
        private ImageView btn;
        private Timer timer;
        private TimerTask task;
        private Handler handler;
        private AnimationDrawable animationDrawable;
        private View clickView;

        public SOSAnim(ImageView btn) {
            this.btn = btn;
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    stopAnimSOS();
                }
            };
        }

        /**
         * Cancels any pending timer and task first, so a repeated start does not leave an earlier
         * stop message scheduled.
         */
        public void startAnimSOS() {
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
            if (task != null) {
                task.cancel();
                task = null;
            }
            startAnimNum++;
            btn.setBackgroundResource(R.drawable.anim_sos);
            // The cast requires anim_sos to inflate to an AnimationDrawable.
            animationDrawable = (AnimationDrawable) btn.getBackground();
            animationDrawable.start();
            timer = new Timer();
            // The TimerTask runs on the timer's own thread, so it only posts a message;
            // stopAnimSOS then runs on the handler's thread, where the views can be changed.
            task = new TimerTask() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            };
            timer.schedule(task, 3000);
        }

        /**
         * Restores the normal SOS icon and makes the SOS layout clickable again.
         */
        public void stopAnimSOS() {
            // Assumes startAnimSOS ran first, since timer is otherwise null.
            timer.cancel();
            if (animationDrawable != null) {
                animationDrawable.stop();
            }
            btn.setBackgroundResource(R.drawable.ic_urgentcall_normal);
            // Pairs with the increment in startAnimSOS to keep isSOS accurate.
            startAnimNum--;
            clickView.setClickable(true);

        }
    }


    /**
     * Sends the beep command for user_id with the stored token. Code 200 hides the progress bar
     * and starts the 3-second animation. Any other code shows a toast. A transport error
     * hides the bar. Both failure cases make the SOS control clickable again.
     */
    public void getHelp(String user_id, final SOSAnim a, final ProgressBar bar) {
        // Reads the same singleton as the field lv; the token and user_id are the only request
        // parameters.
        LocalVariable lv = LocalVariable.getInstance();
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("token", lv.getToken());
        paramMap.put("user_id", user_id);
        HttpPresenter.getInstance().commandBeep(paramMap, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData res) {
                super.onNext(res);
                if (res.getCode() == 200) {
                    bar.setVisibility(View.GONE);
                    a.startAnimSOS();
                } else {
                    ToastUtil.showShort(R.string.get_data_failed);
                    // Re-enabling the SOS layout lets the user retry; on this path the progress
                    // bar is left as it is.
                    a.clickView.setClickable(true);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                bar.setVisibility(View.GONE);
                a.clickView.setClickable(true);
            }
        });

    }

    /**
     * While the bar is shown, the call label and button are disabled so a second request cannot
     * start; hiding the bar enables both again.
     */
    public void showBar(boolean isOn, TextView call, ImageView btn, ProgressBar bar) {
        if (isOn) {
            bar.setVisibility(View.VISIBLE);
            call.setEnabled(false);
            btn.setEnabled(false);
        } else {
            bar.setVisibility(View.GONE);
            call.setEnabled(true);
            btn.setEnabled(true);
        }
    }

    /**
     * Caches the row's child views and its SOSAnim so recycled rows skip findViewById.
     */
    class ViewHolder {
        RelativeLayout itemlayout;
        ImageView icon;
        TextView name;
        ImageView itemlocatemode;
        TextView distance;
        TextView update;
        ImageView conBtn;
        TextView call;
        ProgressBar bar1;
        RelativeLayout fixLocLayout;
        RelativeLayout phoneLayout;
        RelativeLayout sosLayout;
        RelativeLayout layout_phone_bg;
        ImageView fixLocIv;
        ImageView iv_phone;
        TextView tv_phone;
        SOSAnim anim;
    }

    /**
     * Returns the live list; changes made through it show only after the adapter is notified.
     */
    public List<PositionBean> getList() {
        return list;
    }

    /**
     * Up to 1000 gives whole metres with a trailing "m，", e.g. 850 gives "850m，". From 1001 to
     * 9999 it gives one-decimal kilometres, e.g. 2340 gives "2.3km". From 10000 up it rounds to
     * whole kilometres, e.g. 12600 gives "13km". Negative values take the metre branch.
     */
    private String formatDistance(int distance) {
        DecimalFormat df = new DecimalFormat("##0.0");
        DecimalFormat dff = new DecimalFormat("##0");
        String result;
        if (distance <= 1000) {
            result = distance + "m，";
        } else if (distance > 1000 && distance < 10000) {
            result = df.format(distance / 1000f) + "km";
        } else {
            result = dff.format(distance / 1000f) + "km";
        }
        return result;
    }


    public void setAngleListerner(LocationBottomView.AngleListener listener) {
        this.angleListener = listener;
    }


    /**
     * Chooses the contacts request by whether the watch is above E1. Success and failure both
     * continue to jumpCall, so a failed fetch does not block the call.
     */
    private void getContactsInfo(final String userid) {

        HttpListener h = new HttpListener() {
            @Override
            public void onSuccess(Object... obj) {
                jumpCall(userid);
            }

            @Override
            public void onFailure(Object... obj) {
                jumpCall(userid);
            }

        };
        if (FamilyUtils.isTimoOverE1(userid)) {
            ContactHttpManager.getTimocontact(userid, h);
        } else {
            ContactHttpManager.getTimo2Contact(userid, h);
        }

    }

    /**
     * With a bound local phone the call goes through PhoneUtils; without one the user is sent to
     * phone binding with JumpType 2.
     */
    public void jumpCall(String user_id) {
        LocalVariable lv = LocalVariable.getInstance();
        if (!Utils.isEmpty(lv.getLocalPhone())) {
            PhoneUtils.jumpOnlyCall(user_id, mContext);
        } else {
            Intent intent = new Intent();
            intent.setClass(mContext, BindPhoneActivity.class);
            intent.putExtra("JumpType", 2);
            mContext.startActivity(intent);
        }
    }

    /**
     * Checks the start (the local user's position from teemoListener) and the target; for the
     * target only the longitude and username are checked. It then collects the installed map
     * packages in a fixed order and shows the chooser dialog, or opens a web map through
     * ACTION_VIEW when none is found.
     */
    private void showPop(PositionBean endPosition) {
        PositionBean startPosition = teemoListener.getSelfPosition();
        if (startPosition == null) {
            ToastUtil.showShort(R.string.my_location_error);
            return;
        }
        String startLatitude = startPosition.latitude;
        String startLongitude = startPosition.longitude;
        if (TextUtils.isEmpty(startLatitude) || TextUtils.isEmpty(startLongitude)) {
            ToastUtil.showShort(R.string.my_location_error);
            return;
        }

        if (endPosition == null || TextUtils.isEmpty(endPosition.getLongitude()) || TextUtils.isEmpty(endPosition.getUsername())) {
            ToastUtil.showShort(R.string.baby_location_error);
            return;
        }


        ArrayList<String> pks = new ArrayList<>();
        if (Utils.isPackageExist(mContext, PKG_BAIDU)) {
            pks.add(PKG_BAIDU);
        }
        if (Utils.isPackageExist(mContext, PKG_GAODE)) {
            pks.add(PKG_GAODE);
        }
        if (Utils.isPackageExist(mContext, PKG_SOGOU)) {
            pks.add(PKG_SOGOU);
        }

        if (pks.size() == 0)   //如果一个导航软件也没下载，直接跳转到搜狗地图的网页版。
        {
            // Only the target's name is URI-encoded; the "me" label and the coordinates go into
            // the query as they are.
            String urlPath = "http://map.evrovan.com/map_api?allowback=1&from="
                    + startLatitude + "," + startLongitude
                    + "(" + AppContext.getContext().getString(R.string.tv_me) + ")" + "&to="
                    + endPosition.getLatitude()
                    + "," + endPosition.getLongitude()
                    + "(" + Uri.encode(endPosition.getUsername()) + ")"
                    + "&maptype=m&by=d&tactic=1";
            Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlPath));
            ((Activity) mContext).startActivity(mIntent);
        } else
            popNavigation(pks, startPosition, endPosition);
    }


    /**
     * show() runs before setContentView because an AlertDialog installs its own content when first
     * shown, and setting the window content afterwards replaces it. The window is widened to the
     * full screen width.
     */
    private void popNavigation(final ArrayList<String> pks, final PositionBean startBean, final PositionBean endBean) {
        AlertDialog dlg = new AlertDialog.Builder(mContext).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        final AlertDialog finalDlg = dlg;
        Window window = dlg.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.dialog_navigation);
        window.setGravity(Gravity.CENTER);

        TextView top_TextView = (TextView) window.findViewById(R.id.top_title);
        String topTip = mContext.getString(R.string.nav_to, endBean.getUsername());
        top_TextView.setText(topTip);

        View baidulayout = window.findViewById(R.id.baidulayout);
        View gaodelayout = window.findViewById(R.id.gaodelayout);
        View sogoulayout = window.findViewById(R.id.sogoulayout);
        View cancellayout = window.findViewById(R.id.cancellayout);
        // The cancel entry only closes the dialog; the dialog can also be closed by touching
        // outside it.
        cancellayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalDlg.cancel();
            }
        });
        //baiDu
        if (pks.contains(PKG_BAIDU)) {
            baidulayout.setVisibility(View.VISIBLE);
            baidulayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Intent.getIntent parses an intent: URI and can throw on bad syntax; that
                        // error, or a failed start, ends in the catch, which shows a toast.
                        Intent intent = Intent.getIntent("intent://map/direction?origin=latlng:"
                                + startBean.latitude + "," + startBean.longitude
                                + "|name:" + AppContext.getContext().getString(R.string.tv_me)
                                + "&destination=latlng:"
                                + endBean.getLatitude() + "," + endBean.getLongitude()
                                + "|name:" + Uri.encode(endBean.getUsername())
                                + "&coord_type=wgs84&mode=driving&src=ExampleCorp|ExampleWatch#Intent;scheme" +
                                "=bdapp;package=com.baidu.BaiduMap;end");
                        ((Activity) mContext).startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showShort(AppContext.getContext().getString(R.string.tv_openbaidumap_failed));

                    }
                    finalDlg.cancel();
                }
            });
        } else
            baidulayout.setVisibility(View.GONE);


        //高德
        if (pks.contains(PKG_GAODE)) {
            gaodelayout.setVisibility(View.VISIBLE);
            gaodelayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // setPackage limits the VIEW intent to that one app; if it cannot be
                        // started, the catch shows the failure toast.
                        Intent intent = new Intent("android.intent.action.VIEW",
                                android.net.Uri.parse("androidamap://route?sourceApplication=examplewatch&" +
                                        "slat=" + startBean.latitude +
                                        "&slon=" + startBean.longitude +
                                        "&sname=" + AppContext.getContext().getString(R.string.tv_me) +
                                        "&dlat=" + endBean.getLatitude() +
                                        "&dlon=" + endBean.getLongitude() +
                                        "&dname=" + Uri.encode(endBean.getUsername()) +
                                        "&dev=1&m=0&t=2"));
                        intent.addCategory("android.intent.category.DEFAULT");
                        intent.setPackage("com.autonavi.minimap");
                        ((Activity) mContext).startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showShort(AppContext.getContext().getString(R.string.tv_opengaodemap_failed));
                    }
                    finalDlg.cancel();
                }
            });
        } else
            gaodelayout.setVisibility(View.GONE);

        //Sogou
        if (pks.contains(PKG_SOGOU)) {
            sogoulayout.setVisibility(View.VISIBLE);
            sogoulayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Like the fallback in showPop, but with an extra coordinate parameter,
                        // and opened through whatever handles the web URL.
                        String urlPath = "http://map.evrovan.com/map_api?allowback=1&from="
                                + startBean.latitude + "," + startBean.longitude
                                + "(" + AppContext.getContext().getString(R.string.tv_me) + ")" + "&to="
                                + endBean.getLatitude()
                                + "," + endBean.getLongitude()
                                + "(" + Uri.encode(endBean.getUsername()) + ")"
                                + "&coordinfo=11&maptype=m&by=d&tactic=1";
                        Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlPath));
                        ((Activity) mContext).startActivity(mIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showShort(AppContext.getContext().getString(R.string.tv_opensogoumap_failed));
                    }
                    finalDlg.cancel();
                }
            });
        } else
            sogoulayout.setVisibility(View.GONE);
    }
}
