/*
 * Shows the phrase list for baby_Id in a RecyclerView, and in sorting mode lets the order be
 * changed by dragging and uploaded. The list first comes from the LocalVariable cache when the
 * activity is created, and then from the server on every resume or freshView. Both loads refill
 * shortCutListArray in place, because the adapter holds that same list object. After each load the
 * list is copied into orignalShortCutArray, and a failed ranking upload is rolled back from that
 * copy. Item taps and upload results go to the ShortCutListListener.
 */
package com.evrovan.upd.x1.fragment.shortcut;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BaseActivity;
import com.evrovan.upd.x1.activity.ShortCutActivity;
import com.evrovan.upd.x1.adapter.CustomDecoration;
import com.evrovan.upd.x1.adapter.ItemTouchCallback;
import com.evrovan.upd.x1.adapter.OnItemClickListener;
import com.evrovan.upd.x1.adapter.ShortCutListAdapter;
import com.evrovan.upd.x1.base.utils.DensityUtil;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.ShortCutHttpManager;
import com.evrovan.upd.x1.fragment.BaseFragment;
import com.evrovan.upd.x1.manager.FirmwareLowDialogManager;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ShortCutPhraseListFragment extends BaseFragment {
    public ShortCutHttpManager httpManager;
    /**
     * Shared with the adapter, so it is only cleared and refilled and never reassigned.
     */
    public List<String> shortCutListArray = new ArrayList<>();
    public List<String> orignalShortCutArray = new ArrayList<String>();
    public String baby_Id;
    public boolean sortListEnable;
    public RecyclerView shortCutListView;
    public ShortCutListAdapter adapter;
    public int dragStart;
    public int dragEnd;
    private BaseActivity caller;
    private ShortCutListListener listener;
    private ItemTouchHelper itemTouchHelper;

    private static String Tag = "ShortCutListFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sortListEnable = false;
        httpManager = new ShortCutHttpManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_short_cut_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof BaseActivity){
            caller = (BaseActivity) getActivity();
        }
        // initView must run before onResume, because updateData's callback and updateView both use
        // adapter.
        initData();
        initView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 只是更新
        updateData();
        updateView();
        Log.d(Tag, "ShortCutListFragment onResume");
    }

    public void initData() {
        List<String> aryShortCut = LocalVariable.getInstance().getShortCuts(baby_Id);
        // A null or empty cache leaves the list as it was, but the backup below is still taken.
        if (aryShortCut != null && aryShortCut.size() > 0) {
            shortCutListArray.clear();
            for (int i = 0; i < aryShortCut.size(); i++) {
                shortCutListArray.add(aryShortCut.get(i));
            }
        }
        backupShortList();
    }

    public void updateData() {
        httpManager.getShortCutList(baby_Id, new HttpListener() {
            @Override
            public void onSuccess(Object... objects) {
                LogUtil.d(Tag, "请求 getShortCutList 成功！");
                // The server's list is expected as the first callback value. A null list keeps the
                // current entries, and they are still backed up.
                List<String> aryShortCut = (List) objects[0];
                if (aryShortCut != null) {
                    shortCutListArray.clear();
                    for (int i = 0; i < aryShortCut.size(); i++) {
                        shortCutListArray.add(aryShortCut.get(i));
                    }
                    adapter.notifyDataSetChanged();
                }
                backupShortList();
            }

            @Override
            public void onFailure(Object... objects) {

            }
        });
    }

    public void initView() {

        adapter = new ShortCutListAdapter(getActivity(), shortCutListArray);
        // The adapter reads isSortingMode itself, so updateView copies sortListEnable into it
        // again each time.
        adapter.isSortingMode = sortListEnable;
        shortCutListView = (RecyclerView) caller.findViewById(R.id.shortCutListView);
        // 设置 RecyclerView 的 Item不拿焦点
        shortCutListView.setFocusable(false);
        ItemTouchCallback handAdapter = new ItemTouchCallback();
        // The adapter is the touch listener of the callback, so drag gestures seen by the
        // ItemTouchHelper reach the adapter.
        handAdapter.setOnItemTouchListener(adapter);
        itemTouchHelper = new ItemTouchHelper(handAdapter);


        shortCutListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        shortCutListView.setAdapter(adapter);

        // 添加自定义的分割线
        CustomDecoration decoration = new CustomDecoration(getActivity() , 1 , R.drawable
                .shape_div , DensityUtil.dip2px(18.0F) , DensityUtil.dip2px(14.0F));
        shortCutListView.addItemDecoration(decoration);

        itemTouchHelper.attachToRecyclerView(shortCutListView);
        // The adapter also gets the helper that is attached to this RecyclerView.
        adapter.setItemTouchHelper(itemTouchHelper);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (listener != null) {
                    listener.didSelectAShortCut(position);
                }
            }
        });
    }


    public void updateView() {
        adapter.isSortingMode = sortListEnable;
        adapter.notifyDataSetChanged();
    }

    /**
     * 只为在外部调用
     */
    public void freshView() {
        updateData();
        updateView();
    }

    // 是否响应排序
    public void setSortListEnable(Boolean sortEnabled) {
        sortListEnable = sortEnabled;
        updateView();
    }

    /**
     * 更新排序顺序
     */
    public void updateShortCutRanking() {
        ((ShortCutActivity)caller).showLoadingView(true);
        // The whole list is sent in its current order, as the drags left it in shortCutListArray.
        httpManager.setShortCutList(baby_Id, shortCutListArray, new HttpListener() {
            @Override
            public void onSuccess(Object... objects) {
                LogUtil.d(Tag, "updateShortCutRanking onSuccess");
                if (listener != null) {
                    listener.updateShortCutListRankSuccess();
                }
            }

            @Override
            public void onFailure(Object... objects) {
                LogUtil.d(Tag, "updateShortCutRanking onFailure");
                // errorMsg stays null when fewer than two values arrive, and that null is passed
                // to the listener.
                String errorMsg = null;
                if (null != objects && objects.length > 1) {
                    int errorCode = (int) objects[0];
                    errorMsg = objects[1].toString();
                    // As in the edit screen, a code in CODE_NOT_SUPPORT opens the firmware dialog,
                    // and otherwise any non-blank message is toasted.
                    if (Constants.CODE_NOT_SUPPORT.contains(errorCode)) {
                        FirmwareLowDialogManager.newInstance(getActivity()).execute(errorMsg);
                    } else if (StringUtils.isNotBlank(errorMsg)) {
                        ToastUtil.showShort(errorMsg);
                    }

                }
                // 需要重置回更新前的数据
                reStoreShortList();
                if (listener != null) {
                    listener.updateShortCutListRankFailure(errorMsg);
                }
            }
        });
    }

    /**
     * 将保存的快捷短语复原到当前页面显示的列表
     */
    public void reStoreShortList() {
        // Copies the backup in place, so the adapter's list reference stays valid.
        shortCutListArray.clear();
        for (String phrase : orignalShortCutArray) {
            shortCutListArray.add(phrase);
        }
    }

    /**
     * 备份显示的快捷短语列表
     */
    public void backupShortList() {
        // Called after every load, so a rollback returns to the last order that was loaded, not to
        // the order before drags in an earlier session.
        orignalShortCutArray.clear();
        for (String phrase : shortCutListArray) {
            orignalShortCutArray.add(phrase);
        }
    }

    public void setShortCutListListener(ShortCutListListener listener) {
        this.listener = listener;
    }


    public interface ShortCutListListener {
        public void didSelectAShortCut(int position);
        public void updateShortCutListRankSuccess();
        public void updateShortCutListRankFailure(String errorMsg);
    }

}
