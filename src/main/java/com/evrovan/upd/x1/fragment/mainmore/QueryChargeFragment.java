/*
 * Shows one child's history of phone-balance and data-usage queries as a list and lets the user
 * send preset or typed query commands. The arguments set by newInstance give the child id and the
 * origin, initData turns the id into a name and phone number, and setupView shows either a tip
 * panel or the query list. Every send goes through query(), which stores entries with
 * QueryChargeDao, reloads the list from that DAO, starts a timer on the shared QueryChargeService
 * and calls QueryChargeHttpManager. Local success and timeout broadcasts also reload the list,
 * which is read from the database each time. The receiver is registered in onCreate and removed in
 * onDestroy, where the service timers are also cleared.
 */
package com.evrovan.upd.x1.fragment.mainmore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BaseActivity;
import com.evrovan.upd.x1.activity.HomeActivity;
import com.evrovan.upd.x1.adapter.QueryChargeAdapter;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.BillBean;
import com.evrovan.upd.x1.bean.QueryChargeBean;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.QueryChargeHttpManager;
import com.evrovan.upd.x1.database.QueryChargeDao;
import com.evrovan.upd.x1.fragment.BaseFragment;
import com.evrovan.upd.x1.service.QueryChargeService;
import com.evrovan.upd.x1.utils.AndroidBug5497Workaround;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class QueryChargeFragment extends BaseFragment implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * HTML template with a single %s, filled with the child's name in setupView and rendered with
     * Html.fromHtml; adding another placeholder would need another format argument.
     */
    private static final String QUERY_TIPS = "<p>%s的糖猫手机号属于<font color=\"red\">虚拟运营商</font>号段，比如170开头的号码，暂时无法通过糖猫app客户端查话费和流量。</p>" +
            "<p>建议您先去了解手机号属于哪家虚拟运营商，再通过其官网或app查询话费流量。</p>" +
            "<p><font color=\"gray\">帮助信息</font><br>" +
            "<font color=\"gray\">常见虚拟运营商有哪些？</font><br>" +
            "<font color=\"gray\">阿里通信、小米移动、蜗牛移动、北纬通信、京东、国美、苏宁......等。</font></p>" +
            "<p><font color=\"gray\">如何查询糖猫手机卡属于哪家虚拟运营商？<br>" +
            "方法一，把手机卡从手表中取出查看手机卡背面的标识是哪家运营商的。</font></p>" +
            "<p><font color=\"gray\">方法二，在任意网页输入手机号，查看手机号属于移动还是联通，再拨打对应的客服电话，转人工服务后直接咨询手机卡属于哪家虚拟运营商和如何查话费。</font></p>";
    private static final long TIME_OUT = 120 * 1000;
    /**
     * Created when the fragment is built, and used only to delay the keyboard toggle in
     * showCommentSoftInput by 100 ms.
     */
    private Handler handler = new Handler();
    private BaseActivity caller;
    private RelativeLayout queryBg;
    private ListView listView;
    private TextView chargeBtn;
    private TextView dataFlowBtn;
    private LinearLayout btnLay;
    private LinearLayout editLay;
    private EditText queryEdit;
    private TextView tipTv;
    private RelativeLayout emptyLay;
    private RelativeLayout tipLay;
    private RelativeLayout queryLay;
    private ImageView keyboardBtn;
    private QueryChargeAdapter mAdapter;
    private List<QueryChargeBean> mList;
    /**
     * Set by the global layout listener from the measured height gap, and read by onClick to
     * choose between hiding and showing the edit bar.
     */
    private boolean isShowEdit;
    /**
     * Pixel threshold from R.dimen.change_height: a gap between root view height and queryBg
     * height larger than this is treated as the soft keyboard being open.
     */
    private int CHANGE_HEIGHT;

    private String baby_id;
    private String baby_name;
    private String baby_phone;
    private String from;
    private QueryChargeService service;

    /**
     * The keys "user_id" and "from" must match those read in initData; a from value of "push"
     * makes back() open HomeActivity before finishing.
     */
    public static QueryChargeFragment newInstance(String babyId, String from) {
        QueryChargeFragment fragment = new QueryChargeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("user_id", babyId);
        bundle.putString("from", from);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        TracLog.opIn("phonecharge");

        // The service is a singleton, so its timers can outlive this screen; onDestroy calls
        // removeAllTimer on it.
        this.service = QueryChargeService.getInstance();
        // Registration here is paired with unregisterReceiver in onDestroy on the same
        // LocalBroadcastManager.
        registerReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle bundle) {
        return inflater.inflate(R.layout.fragment_query_charge, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AndroidBug5497Workaround.assistActivity(mActivity);
        caller = (BaseActivity) getActivity();
        // Order matters: the service is readied first, initView must find the views before
        // setupView uses them, and setupView creates mAdapter, which the layout listener reads
        // when layout runs.
        checkService();
        initData();
        initView();
        setupView();
    }

    /**
     * Success and timeout are handled the same way: both only reload the list from QueryChargeDao,
     * so whatever has been stored for this child is shown.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.evrovan.x1.query.action.success")) {
                refresh();
            } else if (action.equals("com.evrovan.x1.query.action.timeout")) {
                // 超时
                refresh();
            }
        }
    };

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evrovan.x1.query.action.success");
        filter.addAction("com.evrovan.x1.query.action.timeout");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
    }

    private void checkService() {
        // Initialises the singleton with the application context only when it is not yet set up,
        // so startTimer calls in query() reach a ready service.
        if (!service.isInit()) {
            service.onCreate(AppContext.getInstance());
        }
    }

    private void initData() {
        Bundle bundle = getArguments();
        baby_id = bundle.getString("user_id");
        // The name fills the tip text, and the phone number decides in setupView whether querying
        // is offered at all.
        baby_name = FamilyUtils.getUserName(baby_id);
        baby_phone = FamilyUtils.getBabyPhone(baby_id);
        from = bundle.getString("from");

        mList = new ArrayList<>();
        CHANGE_HEIGHT = getResources().getDimensionPixelSize(R.dimen.change_height);
    }

    private void initView() {
        queryBg = (RelativeLayout) caller.findViewById(R.id.query_bg);
        keyboardBtn = (ImageView) caller.findViewById(R.id.keyboard_iv);
        listView = (ListView) caller.findViewById(R.id.query_list);
        chargeBtn = (TextView) caller.findViewById(R.id.query_charge);
        dataFlowBtn = (TextView) caller.findViewById(R.id.query_data_flow);
        btnLay = (LinearLayout) caller.findViewById(R.id.btn_lay);
        editLay = (LinearLayout) caller.findViewById(R.id.edit_lay);
        queryEdit = (EditText) caller.findViewById(R.id.query_et);
        queryEdit.setOnEditorActionListener(this);
        emptyLay = (RelativeLayout) caller.findViewById(R.id.empty_lay);
        tipLay = (RelativeLayout) caller.findViewById(R.id.query_tip_lay);
        tipTv = (TextView) caller.findViewById(R.id.tips);
        queryLay = (RelativeLayout) caller.findViewById(R.id.query_lay);

        // An empty footer at least 10 dp tall keeps the last entry clear of the list's bottom
        // edge.
        View view = new View(caller);
        view.setMinimumHeight(Utils.dip2px(caller, 10));
        listView.addFooterView(view);

        queryBg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Example: root height 1920 and queryBg height 1100 give a gap of 820; if that
                // exceeds CHANGE_HEIGHT the keyboard is taken as open, the list jumps to its last
                // adapter item and the icon switches to keyboard_open.
                int diff = queryBg.getRootView().getHeight() - queryBg.getHeight();
                if (diff > CHANGE_HEIGHT) {  // 说明被编辑键盘遮住了
                    listView.setSelection(mAdapter.getCount() - 1);
                    isShowEdit = true;
                    keyboardBtn.setImageResource(R.drawable.keyboard_open);
                } else {
                    isShowEdit = false;
                    keyboardBtn.setImageResource(R.drawable.keyboard_close);
                }
            }
        });
    }

    private void setupView() {
        caller.setTitleTv(R.string.charge_and_flow);
        caller.setTitleLeftIv(R.drawable.btn_left, this);
        // The right title text routes to onClick under activity_base_title_right_tv, which clears
        // the stored list for this user and child.
        caller.setTitleRightTv("清空", this);

        btnLay.setVisibility(View.VISIBLE);
        editLay.setVisibility(View.GONE);
        isShowEdit = false;

        chargeBtn.setOnClickListener(this);
        dataFlowBtn.setOnClickListener(this);
        keyboardBtn.setOnClickListener(this);
        mAdapter = new QueryChargeAdapter(getActivity(), mList);
        listView.setAdapter(mAdapter);
        tipTv.setText(Html.fromHtml(String.format(QUERY_TIPS, baby_name)));

        // For numbers starting with 170, only the tip panel is shown and no initial refresh runs;
        // any other number shows the list and loads it.
        if (baby_phone.startsWith("170")) {
            queryLay.setVisibility(View.GONE);
            tipLay.setVisibility(View.VISIBLE);
        } else {
            queryLay.setVisibility(View.VISIBLE);
            tipLay.setVisibility(View.GONE);
            refresh();
        }
    }

    private void refresh() {
        // The list comes straight from the DAO for the local user and this child, so inserts made
        // elsewhere appear on the next refresh.
        List<QueryChargeBean> list = QueryChargeDao.getInstance().getQueryList(lv.getLocalUserId(), baby_id);
        if (list.size() > 0) {
            mList.clear();
            mList.addAll(list);
            listView.setVisibility(View.VISIBLE);
            emptyLay.setVisibility(View.GONE);

            mAdapter.notifyDataSetChanged();
            // Scrolls to the newest entry, which is the last adapter item; the footer is not
            // counted by getCount.
            listView.setSelection(mAdapter.getCount() - 1);
        } else {
            listView.setVisibility(View.GONE);
            emptyLay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        if (service != null) {
            // Clears pending timers on the shared service because this fragment's receiver is
            // about to be unregistered.
            service.removeAllTimer();
        }
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        TracLog.opOut("phonecharge");
        super.onDestroy();
    }

    private void hideCommentSoftInput() {
        // Typed text is discarded each time the keyboard is hidden, including on back().
        queryEdit.setText("");
        InputMethodManager imm = (InputMethodManager) caller.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(queryEdit.getWindowToken(), 0);
    }

    private void showCommentSoftInput() {
        queryEdit.setFocusable(true);
        queryEdit.setFocusableInTouchMode(true);
        queryEdit.requestFocus();
        // The toggle runs 100 ms later, after requestFocus; toggleSoftInput flips the keyboard
        // state rather than forcing it open.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) caller.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
    }

    public @Override
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                back();
                break;
            case R.id.activity_base_title_right_tv:
                // Deletes every stored entry for the current user and child, then reloads, which
                // leads to the empty panel.
                QueryChargeDao.getInstance().clearQueryList(lv.getLocalUserId(), baby_id);
                refresh();
                break;
            case R.id.query_charge:   // 查话费
                // TYPE_NOTICE marks the fixed notice text written by this screen. Preset queries
                // send no content.
                QueryChargeBean bean = new QueryChargeBean();
                bean.babyId = baby_id;
                bean.userId = lv.getLocalUserId();
                bean.type = QueryChargeBean.TYPE_NOTICE;
                bean.queryType = QueryChargeBean.QUERY_TYPE_CHARGE;
                bean.content = "查询话费指令已发送，请稍后查收";
                bean.stamp = System.currentTimeMillis();
                query(bean, bean.queryType, null);
                break;
            case R.id.query_data_flow:   // 查流量
                // Same as the charge query but for data flow.
                QueryChargeBean bean2 = new QueryChargeBean();
                bean2.babyId = baby_id;
                bean2.userId = lv.getLocalUserId();
                bean2.type = QueryChargeBean.TYPE_NOTICE;
                bean2.queryType = QueryChargeBean.QUERY_TYPE_FLOW;
                bean2.content = "查询流量指令已发送，请稍后查收";
                bean2.stamp = System.currentTimeMillis();
                query(bean2, bean2.queryType, null);
                break;
            case R.id.keyboard_iv:  // 消息键盘
                // isShowEdit reflects the last layout measurement, so this branch follows the
                // keyboard state actually seen on screen.
                if (isShowEdit) {  // 隐藏
                    editLay.setVisibility(View.GONE);
                    btnLay.setVisibility(View.VISIBLE);
                    hideCommentSoftInput();
                } else {  // 显示编辑框
                    editLay.setVisibility(View.VISIBLE);
                    btnLay.setVisibility(View.GONE);
                    showCommentSoftInput();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The entry is saved and shown before the request goes out. For a custom query (QUERY_TYPE_CUSTOM),
     * a second "sent" notice is stored right after the user's own text.
     */
    private void query(final QueryChargeBean bean, final int type, String content) {
        // The user's entry and, for custom queries, the sent notice are stored and shown by
        // refresh before any network call, so they appear even if the request fails.
        QueryChargeDao.getInstance().insertQuery(bean);
        if (bean.queryType == QueryChargeBean.QUERY_TYPE_CUSTOM) { // 发送自定义指令
            final QueryChargeBean bean2 = new QueryChargeBean();
            bean2.userId = lv.getLocalUserId();
            bean2.babyId = baby_id;
            bean2.stamp = System.currentTimeMillis();
            bean2.content = "自定义指令已发送，请稍后查收";
            bean2.type = QueryChargeBean.TYPE_NOTICE;
            bean2.queryType = QueryChargeBean.QUERY_TYPE_CUSTOM;
            QueryChargeDao.getInstance().insertQuery(bean2);
        }
        refresh();

        // The timer starts with the bean as created; on success it is started again after overtime
        // is copied from the server's BillBean.
        service.startTimer(bean, type);
        QueryChargeHttpManager.queryCharge(baby_id, type, content, new HttpListener() {
            @Override
            public void onSuccess(Object... objects) {
                // onSuccess expects objects[0] to be a BillBean carrying the overtime value.
                BillBean billBean = (BillBean) objects[0];
                bean.overtime = billBean.overtime;
                service.startTimer(bean, type);
            }

            @Override
            public void onFailure(Object... objects) {
                // The failure notice keeps the original query type so it sits with the same kind
                // of query in the list.
                QueryChargeBean telecomBean = new QueryChargeBean();
                telecomBean.babyId = baby_id;
                telecomBean.userId = lv.getLocalUserId();
                telecomBean.type = QueryChargeBean.TYPE_NOTICE;
                telecomBean.queryType = type;
                telecomBean.stamp = System.currentTimeMillis();

                // With no payload the fixed failure text is used; otherwise objects[0] is turned
                // into a string, for example a message from the server.
                if (objects == null || objects[0] == null) {
                    telecomBean.content = "发送指令查询失败";
                } else {
                    telecomBean.content = objects[0] + "";
                }

                QueryChargeDao.getInstance().insertQuery(telecomBean);
                refresh();
                // The failure is already recorded, so the pending timer is cancelled instead of
                // being left to run out.
                service.cancelTimer();  // 直接取消
            }
        });
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the IME send action is handled and it always returns true to consume the event;
        // other actions return false for default handling.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            // Text is trimmed first, so input of only spaces counts as empty and surrounding
            // spaces do not count toward the length limit.
            String content = queryEdit.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                ToastUtil.showShort(getString(R.string.query_empty));
                return true;
            }

            // At most 10 characters after trimming: an 11-character entry shows the too-long toast
            // and stays in the field to be edited.
            if (content.length() > 10) {
                ToastUtil.showShort(getString(R.string.query_too_long));
                return true;
            }

            if (!TextUtils.isEmpty(content)) {
                QueryChargeBean bean = new QueryChargeBean();
                bean.userId = lv.getLocalUserId();
                bean.babyId = baby_id;
                bean.stamp = System.currentTimeMillis();
                bean.content = content;
                bean.type = QueryChargeBean.TYPE_SEND;
                // TYPE_SEND marks text the user typed. It goes as a custom query with that text as
                // content.
                bean.queryType = QueryChargeBean.QUERY_TYPE_CUSTOM;

                // The field is cleared before query() so the text cannot be sent twice by a second
                // send action.
                queryEdit.setText("");
                query(bean, bean.queryType, bean.content);
            }
            return true;
        }

        return false;
    }

    /**
     * Hides the keyboard, opens HomeActivity only when the screen was opened with from set to
     * "push", then finishes the host activity in every case.
     */
    public void back() {
        hideCommentSoftInput();
        if (!TextUtils.isEmpty(from) && from.equals("push")) {
            Intent intent = new Intent(getActivity(), HomeActivity.class);
            getActivity().startActivity(intent);
        }
        caller.finish();
    }
}
