/*
 * Shows a list screen whose title is set to the comment title and reads a comment list passed in
 * the arguments under "CommentList". The refresh and load-more callbacks are empty, so nothing is
 * fetched here.
 */
package com.evrovan.upd.x1.fragment.shopping;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.shopping.ShoppingCommentItem;
import com.evrovan.upd.x1.fragment.BasePageFragment;

import java.util.ArrayList;
import java.util.List;

public class ShoppingEvaluationFragment extends BasePageFragment implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener {

    private TextView tv_title;
    /**
     * Replaced by the argument value in initData, which is null when the bundle has no
     * "CommentList" entry.
     */
    private List<ShoppingCommentItem> commentItemList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_groupbuy_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        initView();
    }

    private void initView() {
        // Looks up the title on this fragment's own view, not on the caller activity, so the id
        // must be in the inflated layout.
        tv_title = (TextView) getView().findViewById(R.id.tv_common_title);
        tv_title.setText(R.string.shopping_comment_title);
    }


    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Unchecked cast: the serialized value must be a List of ShoppingCommentItem or later
            // use will fail.
            commentItemList = (List<ShoppingCommentItem>) bundle.getSerializable("CommentList");
        }
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.activity_base_title_left_iv:
                caller.finish();
                break;
            default:
                break;
        }
    }

    /**
     * No paging is done here, so both swipe callbacks are empty.
     */
    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {

    }

}
