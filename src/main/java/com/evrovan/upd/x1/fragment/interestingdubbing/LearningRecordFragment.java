/*
 * Shows the user's dubbing learning records as a vertical timeline list, taken from the records of
 * a serialized InterestingDubbingBean in the fragment arguments. onCreate takes the record list
 * from the bean, and onViewCreated wraps it in LearningRecordAdapter and switches between the list
 * and an empty message. The adapter hides the timeline connectors at the two ends of the list.
 */
package com.evrovan.upd.x1.fragment.interestingdubbing;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.InterestingDubbingBean;
import com.evrovan.upd.x1.bean.RecordsItem;
import com.evrovan.upd.x1.fragment.BasePageFragment;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class LearningRecordFragment extends BasePageFragment {

    private static final String DUBBING = "dubbing_bean";
    private InterestingDubbingBean dataBean;
    private RecyclerView rv_list;
    private LearningRecordAdapter mAdapter;
    /**
     * Also stays the empty list when no arguments were supplied, since onViewCreated never reads
     * dataBean; the fragment then shows the empty message.
     */
    private List<RecordsItem> dataList = new ArrayList<>();
    private RelativeLayout rl_empty_loading;
    private TextView tv_loading;
    private ImageView sdv_loading;

    /**
     * Stores the bean under DUBBING for onCreate to read back.
     */
    public static LearningRecordFragment newInstance(InterestingDubbingBean bean) {
        LearningRecordFragment fragment = new LearningRecordFragment();
        Bundle args = new Bundle();
        args.putSerializable(DUBBING, bean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            dataBean = (InterestingDubbingBean) getArguments().getSerializable(DUBBING);
            // This replaces the initial empty list with the bean's records. A null record list
            // keeps the initial empty list, so the adapter never receives null.
            if (dataBean.getRecords() != null) {
                dataList = dataBean.getRecords();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recycler_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rv_list = (RecyclerView) view.findViewById(R.id.rv_list_content);
        rl_empty_loading = (RelativeLayout) view.findViewById(R.id.rl_empty_loading);
        tv_loading = (TextView) view.findViewById(R.id.tv_loading);
        sdv_loading = (ImageView) view.findViewById(R.id.sdv_loading);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL, false);
        rv_list.setLayoutManager(mLayoutManager);
        // The adapter holds this same list object, so it shows exactly the records chosen in
        // onCreate.
        mAdapter = new LearningRecordAdapter(getContext(), dataList);
        rv_list.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // An empty list hides the RecyclerView and shows the no_learning_record text without the
        // loading image.
        if (dataList != null && dataList.size() > 0) {
            rv_list.setVisibility(View.VISIBLE);
            rl_empty_loading.setVisibility(View.GONE);
        }else{
            rl_empty_loading.setVisibility(View.VISIBLE);
            sdv_loading.setVisibility(View.GONE);
            tv_loading.setText(getString(R.string.no_learning_record));
            rv_list.setVisibility(View.GONE);
        }
    }

    public void setData() {

    }

    /**
     * Binds RecordsItem rows into a timeline. It needs a non-null list, because getItemCount and
     * onBindViewHolder call dataList.size() without a check.
     */
    class LearningRecordAdapter extends RecyclerView.Adapter<LearningRecordAdapter.MyViewHolder> {

        private Context mContext;

        private List<RecordsItem> dataList;

        public LearningRecordAdapter(Context context, List<RecordsItem> list) {
            mContext = context;
            this.dataList = list;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LogUtil.e("LearningRecordFragment", "onCreateViewHolder");
            return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.fragment_item_dubbing_learnrecord, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            RecordsItem item = dataList.get(position);
            // The connector above the first row is made INVISIBLE rather than GONE, so it keeps
            // its space and every row lays out the same.
            if (position == 0) {
                holder.view_topline.setVisibility(View.INVISIBLE);
            } else {
                holder.view_topline.setVisibility(View.VISIBLE);
            }

            // The end connector is hidden on the last row. Example: with 3 records, position 0
            // lacks the top line and position 2 the end line; a single record lacks both. Each
            // branch sets visibility explicitly because holders are recycled.
            if(position == dataList.size()-1){
                holder.iv_item_learnrecord_left_end.setVisibility(View.INVISIBLE);
            }else{
                holder.iv_item_learnrecord_left_end.setVisibility(View.VISIBLE);
            }

            holder.tv_desc.setText(item.getContent());
            // The record's stamp is formatted through Utils.viewChatDate before display.
            holder.tv_time.setText(Utils.viewChatDate(item.getStamp()));

        }

        @Override
        public int getItemCount() {
            // Logs the count at error level through LogUtil.e on each call.
            LogUtil.e("LearningRecordFragment", "getItemcount=========" + dataList.size());
            return dataList.size();
        }

        /**
         * Both connectors are looked up as plain Views, since only their visibility changes.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            View view_topline;
            View iv_item_learnrecord_left_end;
            TextView tv_desc;
            TextView tv_time;

            public MyViewHolder(View itemView) {
                super(itemView);
                view_topline = itemView.findViewById(R.id.iv_item_learnrecord_left_top);
                tv_desc = (TextView) itemView.findViewById(R.id.tv_item_learnrecord_desc);
                tv_time = (TextView) itemView.findViewById(R.id.tv_item_learnrecord_time);
                iv_item_learnrecord_left_end = itemView.findViewById(R.id.iv_item_learnrecord_left_end);
            }
        }
    }
}
