/*
 * Shows the two newest timeline entries for the selected child, each prefixed by its time in an
 * italic asset font, and opens the full list when any entry is tapped. The shared babyId comes
 * from the arguments in onCreate or from change(). onResume and change() first render rows cached
 * in the database through loadLocalData, then request fresh data with getFlow, whose success
 * callback re-renders through updateView. A local broadcast for the current child triggers another
 * request. Each render also counts type 23 entries newer than a stored stamp and passes that count
 * to HomeActivity.
 */
package com.evrovan.upd.x1.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.FlowMoreActivity;
import com.evrovan.upd.x1.activity.HomeActivity;
import com.evrovan.upd.x1.base.CustomTypefaceSpan;
import com.evrovan.upd.x1.base.utils.DensityUtil;
import com.evrovan.upd.x1.bean.FlowBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.dataManager.FlowDataManager;
import com.evrovan.upd.x1.dataManager.FlowHttpManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.TimestampUtils;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.videocall.utils.SharePreferenceUtils;

import java.util.List;

public class HomeFlowFragment extends BaseFragment implements View.OnClickListener, TimoFragment.TeemoChangeListener {

    /**
     * Argument key for the child id, read once in initData.
     */
    public static final String BABY_ID = "babyId";
    private static final int REFRESH = 1;

    private ImageView flow1Time;            // 第一条动态时间图标
    private ImageView flow2Time;            // 第二条动态时间图标
    private TextView flow1;                 // 第一条流水
    private TextView flow2;                 // 第二条流水
    private TextView flowMore;              // 第二条下面的查看更多
    private ImageView moreLine;
    private ImageView moreLine2;

    private String babyId = "";

    /**
     * Created on first use by getTypeface and reused for every later render.
     */
    private Typeface typeface;

    /**
     * Creates the fragment without arguments, so babyId stays empty and onResume loads nothing
     * until change() supplies an id.
     */
    public static HomeFlowFragment empty() {
        return new HomeFlowFragment();
    }

    /**
     * Arguments are read before the receiver is registered, so a broadcast that arrives early is
     * compared against the id from the arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        register();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached and reused when the fragment's view is recreated, so the
        // widgets are looked up only once.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.fragment_home_flow, null);
            initView(view);
        }
        // Listeners are set on every call, so the five widgets stay wired to onClick even when the
        // cached view is reused.
        setupView();

        // A reused view may still be attached to the container it was placed in before; it is
        // detached so it can be returned and added again.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (null != parent) {
            parent.removeView(view);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing is loaded or made clickable until a child id is known.
        if (!TextUtils.isEmpty(babyId)){
            // 先读取本地数据，然后再发起网络请求
            loadLocalData();
            getFlow(System.currentTimeMillis(), babyId, 1);

            flowMore.setVisibility(View.VISIBLE);
            flow1.setClickable(true);
            flow2.setClickable(true);
            flow1Time.setClickable(true);
            flow2Time.setClickable(true);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag limits the unregister to a receiver that register() actually added.
        if (isRegister) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
            isRegister = false;
        }
    }

    private boolean isRegister;
    private void register() {
        IntentFilter filter = new IntentFilter();
        // Must match the action tested in mReceiver.onReceive.
        filter.addAction("com.evrovan.x1.tcp.action.new_flow");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, filter);
        isRegister = true;
    }

    private void initData() {
        if (getArguments() != null) {
            babyId = getArguments().getString(BABY_ID);
        }
    }

    private void initView(View view) {
        flow1Time = (ImageView) view.findViewById(R.id.flow_1_time);
        flow2Time = (ImageView) view.findViewById(R.id.flow_2_time);
        flow1 = (TextView) view.findViewById(R.id.flow_1);
        flow2 = (TextView) view.findViewById(R.id.flow_2);

        flowMore = (TextView) view.findViewById(R.id.flow_more);
        moreLine = (ImageView) view.findViewById(R.id.spacing);
        moreLine2 = (ImageView) view.findViewById(R.id.spacing_2);
    }

    private void setupView() {
        flow1.setOnClickListener(this);
        flow1Time.setOnClickListener(this);
        flow2.setOnClickListener(this);
        flow2Time.setOnClickListener(this);
        flowMore.setOnClickListener(this);
    }

    private void getFlow(long stamp, String babyId, int count) {
        // Passes the timestamp and count straight to the request; a failure is ignored, so
        // whatever loadLocalData rendered stays on screen.
        FlowHttpManager.getFlowList(getActivity(), babyId, stamp, count, new HttpListener() {
            @Override
            public void onSuccess(Object... params) {
                // The response can arrive after the fragment is detached, when getActivity() and
                // resources are no longer usable.
                if (!isAdded()) {
                    return;
                }
                List<FlowBean<?>> beanList = (List<FlowBean<?>>) params[0];
                updateView(beanList);
            }

            @Override
            public void onFailure(Object... params) {
            }
        });
    }

    /**
     * 展示最近两条动态
     */
    private void updateView(List<FlowBean<?>> timeline) {

        // Entries past the second are not displayed, but the whole list is still scanned for
        // missed calls below.
        Logu.e("updateView list.size=" + timeline.size());
        if (timeline.size() > 0) {
            FlowBean flowBean = timeline.get(0);
            String time = TimestampUtils.getTimeStringHm(flowBean.stamp);
            int addLeng = time.length();

            // Two spaces separate the time from the content, and the custom font span covers only
            // the time characters [0, addLeng). For example, if the time string is "09:05", the
            // span is 0..5 and the content keeps the default font.
            SpannableStringBuilder builder = new SpannableStringBuilder(time + "  " + flowBean.content);
            builder.setSpan(new CustomTypefaceSpan("", getTypeface()), 0, addLeng, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            flow1.setText(builder);
            flow1.setVisibility(View.VISIBLE);
            flow1Time.setVisibility(View.VISIBLE);

        } else {
            // INVISIBLE rather than GONE keeps the row's space, so the layout does not shift when
            // an entry is missing.
            flow1.setVisibility(View.INVISIBLE);
            flow1Time.setVisibility(View.INVISIBLE);
        }

        if (timeline.size() > 1) {
            FlowBean flowBean = timeline.get(1);
            String time = TimestampUtils.getTimeStringHm(flowBean.stamp);
            int addLeng = time.length();

            SpannableStringBuilder builder = new SpannableStringBuilder(time + "  " + flowBean.content);
            builder.setSpan(new CustomTypefaceSpan("", getTypeface()), 0, addLeng, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            flow2.setText(builder);
            flow2.setVisibility(View.VISIBLE);
            flow2Time.setVisibility(View.VISIBLE);
            // The separator under the second row follows that row's visibility.
            moreLine2.setVisibility(View.VISIBLE);

        } else {
            flow2.setVisibility(View.INVISIBLE);
            flow2Time.setVisibility(View.INVISIBLE);
            moreLine2.setVisibility(View.INVISIBLE);
        }

        // Runs on cached and network data alike; the cast requires the host activity to be
        // HomeActivity.
        int count = getMissVideoCallIn(timeline);
        ((HomeActivity) getActivity()).showNotifyDialogIfNeed(count);
    }

    @Override
    public void onClick(View v) {
        // All five widgets open the same full list, passing the child id as the "baby" extra.
        switch (v.getId()) {
            case R.id.flow_1:
            case R.id.flow_1_time:
            case R.id.flow_2:
            case R.id.flow_2_time:
            case R.id.flow_more:
                if (!TextUtils.isEmpty(babyId)){
                    TracLog.opClick("home", "homemoredynamic");
                    Intent intent = new Intent(getActivity(), FlowMoreActivity.class);
                    intent.putExtra("baby", babyId);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void change(String baby_id) {
        // An unchanged or blank id is ignored, so the previous child's data and colours stay in
        // place.
        if (!babyId.equals(baby_id)){
            if ((StringUtils.isNotBlank(baby_id))){
                babyId = baby_id;
                if (!TextUtils.isEmpty(babyId)) {
                    // Same sequence as onResume: cached rows first, then a network refresh.
                    loadLocalData();
                    getFlow(System.currentTimeMillis(), babyId, 1);
                    flowMore.setVisibility(View.VISIBLE);
                    flow1.setClickable(true);
                    flow2.setClickable(true);
                    flow1Time.setClickable(true);
                    flow2Time.setClickable(true);
                } else {
                    flow1.setText("");
                    flow2.setText("");
                    flow1.setClickable(false);
                    flow2.setClickable(false);
                    flow1Time.setClickable(false);
                    flow2Time.setClickable(false);
                    getFlow(System.currentTimeMillis(), "0", 1);
                    flowMore.setVisibility(View.INVISIBLE);
                }
                // Recolours the stroke of both time icons for the new child.
                UserInfo.Member tem = FamilyUtils.getMember(babyId);
                if (tem == null) {
                    // A child with no member record gets the default colour.
                    changeStrokeColor(flow1Time, getResources().getColor(R.color.color_496ff2));
                    changeStrokeColor(flow2Time, getResources().getColor(R.color.color_496ff2));
                } else {
                    int customizeTeemoColor = LocalVariable.getInstance().getCustomizeBgColor(tem.user_id);
                    // A non-zero custom colour overrides the gender-based choice; 0 means none was
                    // set.
                    if (customizeTeemoColor != 0) {
                        changeStrokeColor(flow1Time, customizeTeemoColor);
                        changeStrokeColor(flow2Time, customizeTeemoColor);
                    } else {
                        // Gender "1" uses color_496ff2, and any other value uses color_F2496C.
                        if (tem.gender.equals("1")) { // 小朋友是男生
                            changeStrokeColor(flow1Time, getResources().getColor(R.color.color_496ff2));
                            changeStrokeColor(flow2Time, getResources().getColor(R.color.color_496ff2));
                        } else {            // 否则就是女生，默认是粉色
                            changeStrokeColor(flow1Time, getResources().getColor(R.color.color_F2496C));
                            changeStrokeColor(flow2Time, getResources().getColor(R.color.color_F2496C));
                        }
                    }
                }
            }

        }
    }

    /**
     * The font file is read from assets only on the first call.
     */
    private Typeface getTypeface() {
        if (null == typeface) {
            typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/BarlowSemiCondensedItalic.ttf");
        }

        return typeface;
    }

    /**
     * 读取数据库本地数据
     */
    private void loadLocalData() {
        // 加入try catch 防止数据库数据损坏时造成崩溃
        try {
            // Reads the rows cached for the current child and renders them immediately, without
            // waiting for the network.
            List<FlowBean<?>> beanList = FlowDataManager.readTimeLineData(babyId);
            updateView(beanList);
        } catch (Exception e) {
            e.printStackTrace();
            // Deleting the unreadable cache lets the next network result rebuild it, so later
            // reads stop failing.
            FlowDataManager.delTimeLineData(babyId);
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a new-flow broadcast for the currently shown child triggers a refresh;
            // broadcasts for other children are ignored.
            if (intent.getAction().equals("com.evrovan.x1.tcp.action.new_flow")) {
                if (intent.getStringExtra("baby_id").equals(babyId)) {
                    getFlow(System.currentTimeMillis(), babyId, 1);
                }
            }
        }
    };

    /**
     * 过滤出距离上次检查后新增的未接视频通话
     */
    private int getMissVideoCallIn(List<FlowBean<?>> timeline) {
        // The stored stamp defaults to 0, so the first check counts every type 23 entry. For
        // example, with a stored stamp of 100 and type 23 entries at 90, 150 and 120, the result
        // is 2 and 150 is saved.
        long lastCheckStamp = SharePreferenceUtils.getInstance().getLongSP("key_last_check_miss_video_call_stamp", 0L);
        long newestStamp = lastCheckStamp;
        int result = 0;
        for (FlowBean<?> bean : timeline) {
            // Only type 23 entries are counted; other types are skipped regardless of their stamp.
            if (bean.type == 23){ // 呼出未接
                Logu.i("notify trace --> 该条记录为呼出未接 " + bean.toString());
                if (bean.stamp > lastCheckStamp){
                    result++;
                    // Tracks the largest counted stamp separately from lastCheckStamp, so the
                    // comparison above stays fixed for the whole loop.
                    if (bean.stamp > newestStamp) {
                        newestStamp = bean.stamp;
                    }
                }
            }
        }

        // Every call moves the stamp to the newest missed call counted, including calls that render
        // cached data. A later call therefore counts only calls newer than that one, and each
        // missed call is reported at most once.
        SharePreferenceUtils.getInstance().setLongSP("key_last_check_miss_video_call_stamp", newestStamp);
        return result;
    }

    private void changeStrokeColor(ImageView imageView, int color) {
        // The icon's image must be a GradientDrawable for this cast to succeed. The stroke width
        // of 2 dp is converted to pixels for the current density.
        GradientDrawable gradientDrawable = (GradientDrawable) imageView.getDrawable();
        gradientDrawable.setStroke(DensityUtil.dip2px(2.0F), color);
    }
}
