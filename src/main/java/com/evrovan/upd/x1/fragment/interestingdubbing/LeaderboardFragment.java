/*
 * Shows the dubbing leaderboard as one vertical list, built from a serialized
 * InterestingDubbingBean passed in the fragment arguments. onCreate flattens the bean's daily and
 * weekly rankings into one list and inserts the user's own daily and weekly entries into it as
 * flagged header rows. onViewCreated hands that list and both own entries to LeaderBoardAdapter,
 * or shows an empty message instead. For each row, the adapter uses the flags and baby ids to
 * choose between a header layout and a ranking layout, which live in the same item view.
 */
package com.evrovan.upd.x1.fragment.interestingdubbing;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.base.utils.DensityUtil;
import com.evrovan.upd.x1.bean.InterestingDubbingBean;
import com.evrovan.upd.x1.bean.LeaderBoard;
import com.evrovan.upd.x1.fragment.BasePageFragment;
import com.evrovan.upd.x1.views.SelectableRoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardFragment extends BasePageFragment {

    private static final String DUBBING = "dubbing_bean";
    private InterestingDubbingBean dataBean;
    private RecyclerView rv_list;
    private LeaderBoardAdapter mAdapter;
    /**
     * Starts empty, so the weekly section can still be appended when today's ranks are empty, and
     * the empty-state check in onViewCreated sees size zero rather than null.
     */
    private List<LeaderBoard> dataList = new ArrayList<>();
    private RelativeLayout rl_empty_loading;
    private TextView tv_loading;
    private ImageView sdv_loading;

    /**
     * Stores the bean under DUBBING, where onCreate reads it back, so instances should be made
     * here rather than with the bare constructor.
     */
    public static LeaderboardFragment newInstance(InterestingDubbingBean bean) {
        LeaderboardFragment fragment = new LeaderboardFragment();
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
            // Builds the list in the order today self, today ranks, week self, week ranks, adding
            // each section only when its rank list is non-null and non-empty. getAll_rank(),
            // getToday() and getWeek() are dereferenced without checks, so the bean must carry
            // them. Example: 3 daily and 2 weekly ranks give 7 rows, with headers at positions 0
            // and 4.
            if (dataBean.getAll_rank().getToday().getRanks() != null && dataBean.getAll_rank().getToday().getRanks().size() > 0) {
                // Copies today's ranks into a new list, so inserting the own entry at index 0
                // leaves the bean's list unchanged.
                dataList = new ArrayList<>(dataBean.getAll_rank().getToday().getRanks());
                // The flag marks this object as the daily header; the adapter needs it because a
                // ranking entry for the same user shares its baby id.
                dataBean.getAll_rank().getToday().getSelf().setSelfdaytop(true);
                dataList.add(0, dataBean.getAll_rank().getToday().getSelf());
            }
            // If today's ranks were empty, this appends to the initial empty list, so the list
            // then starts with the weekly header.
            if (dataBean.getAll_rank().getWeek().getRanks() != null && dataBean.getAll_rank().getWeek().getRanks().size() > 0) {
                // Marks the weekly own entry the same way, so the adapter can tell it apart from
                // the user's plain weekly ranking entry.
                dataBean.getAll_rank().getWeek().getSelf().setSelfweektop(true);
                dataList.add(dataBean.getAll_rank().getWeek().getSelf());
                dataList.addAll(dataBean.getAll_rank().getWeek().getRanks());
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
        mAdapter = new LeaderBoardAdapter(getContext());
        // Both own entries are passed separately because the adapter compares each row's baby id
        // against them. onBindViewHolder dereferences them, so they must be non-null whenever the
        // list has rows.
        mAdapter.setData(dataList, dataBean.getAll_rank().getToday().getSelf(), dataBean.getAll_rank().getWeek().getSelf());
        rv_list.setAdapter(mAdapter);
        // Hides the loading image in the empty case, so only the no-leaderboard text remains
        // visible.
        if (dataList != null && dataList.size() > 0) {
            rv_list.setVisibility(View.VISIBLE);
            rl_empty_loading.setVisibility(View.GONE);
        }else{
            rl_empty_loading.setVisibility(View.VISIBLE);
            sdv_loading.setVisibility(View.GONE);
            tv_loading.setText(getString(R.string.there_is_no_leaderboard));
            rv_list.setVisibility(View.GONE);
        }
    }

    /**
     * Renders each LeaderBoard either as a header row (rl_top) or as a ranking row (rl_item).
     * setData must run before binding, because getItemCount returns 0 until dataList is set.
     */
    class LeaderBoardAdapter extends RecyclerView.Adapter<LeaderBoardAdapter.MyViewHolder> {

        private Context mContext;
        private List<LeaderBoard> dataList;
        private LeaderBoard topDayItem;
        private LeaderBoard topWeekItem;

        public LeaderBoardAdapter(Context context) {
            mContext = context;
        }

        private void setData(List<LeaderBoard> dataList, LeaderBoard topDayItem, LeaderBoard topWeekItem) {
            this.dataList = dataList;
            this.topDayItem = topDayItem;
            this.topWeekItem = topWeekItem;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.fragment_item_dubbing_leaderboard, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            LeaderBoard item = dataList.get(position);
            // A header needs both the id match and the flag: an unflagged ranking entry with the
            // user's id falls through to the ranking branch. The rank text is tv_di, then the
            // number, then tv_ming; for example, rank 5 puts "5" between those two strings.
            if (item.getBaby_id().equals(topDayItem.getBaby_id()) && item.getSelfdaytop()) {
                holder.tv_item_leaderboard_title.setText(getString(R.string.dubbing_study_day_top));
                holder.rl_top.setVisibility(View.VISIBLE);
                holder.rl_item.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(item.getHead(), holder.top_icon);
                holder.top_rank.setText(getString(R.string.tv_di) + item.getRank() + getString(R.string.tv_ming));
                holder.top_score.setText(item.getScore() + getString(R.string.timepicker_min));
                holder.top_score.setTextColor(Color.parseColor("#BEBEBE"));
            } else if (item.getBaby_id().equals(topWeekItem.getBaby_id()) && item.getSelfweektop()) {
                holder.tv_item_leaderboard_title.setText(getString(R.string.dubbing_study_week_top));
                holder.rl_top.setVisibility(View.VISIBLE);
                holder.rl_item.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(item.getHead(), holder.top_icon);
                holder.top_rank.setText(getString(R.string.tv_di) + item.getRank() + getString(R.string.tv_ming));
                holder.top_score.setText(item.getWeek_score() + getString(R.string.timepicker_min));
                holder.top_score.setTextColor(Color.parseColor("#BEBEBE"));
            } else {
                // Every branch sets the visibility of both layouts and the text colors, because a
                // recycled holder may still show the other layout or a previous row's colors.
                holder.rl_top.setVisibility(View.GONE);
                holder.rl_item.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(item.getHead(), holder.item_icon);
                holder.item_index.setText(item.getRank() + "");
                holder.item_name.setText(item.getName());
                holder.item_score.setText(item.getScore() + getString(R.string.timepicker_min));
                holder.item_score.setTextColor(Color.parseColor("#F2496C"));
                // Rows carrying the user's id, compared against today's own entry in both
                // sections, get a pink, larger index: 11dp instead of 8dp. DensityUtil.dip2px
                // converts these to pixels because the size unit is COMPLEX_UNIT_PX.
                if (item.getBaby_id().equals(topDayItem.getBaby_id())) {
                    holder.item_index.setTextColor(Color.parseColor("#F2486B"));
                    holder.item_index.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(11));
                } else {
                    holder.item_index.setTextColor(Color.parseColor("#A2B9CF"));
                    holder.item_index.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(8));
                }
                // Scores are first set pink and turn grey from rank 4 on, so only ranks 1 to 3
                // keep a pink score.
                if (item.getRank() > 3) {
                    holder.item_score.setTextColor(Color.parseColor("#BEBEBE"));
                }
            }
        }

        @Override
        public int getItemCount() {
            // dataList is null until setData runs, so the count is 0 then.
            if (dataList != null) {
                return dataList.size();
            }
            return 0;
        }

        /**
         * Holds both row layouts of one item view; onBindViewHolder shows one and hides the other.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout rl_top, rl_item;
            TextView tv_item_leaderboard_title, top_rank, top_score, item_index, item_name, item_score;
            SelectableRoundedImageView top_icon, item_icon;

            public MyViewHolder(View itemView) {
                super(itemView);
                rl_top = (RelativeLayout) itemView.findViewById(R.id.rl_item_leaderboard_top);
                tv_item_leaderboard_title = (TextView) itemView.findViewById(R.id.tv_item_leaderboard_title);
                top_icon = ((SelectableRoundedImageView) itemView.findViewById(R.id.iv_item_leaderboard_top_icon));
                top_rank = (TextView) itemView.findViewById(R.id.tv_item_leaderboard_rank);
                top_score = (TextView) itemView.findViewById(R.id.tv_item_leaderboard_top_score);

                rl_item = (RelativeLayout) itemView.findViewById(R.id.rl_item_leaderboard);
                item_index = (TextView) itemView.findViewById(R.id.tv_item_leaderboard_index);
                item_icon = ((SelectableRoundedImageView) itemView.findViewById(R.id.iv_item_leaderboard_icon));
                item_name = (TextView) itemView.findViewById(R.id.tv_item_leaderboard_name);
                item_score = (TextView) itemView.findViewById(R.id.tv_item_leaderboard_score);

            }

        }
    }
}
