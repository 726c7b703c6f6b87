package com.evrovan.upd.x1.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.fragment.shortcut.ShortCutEditFragment;
import com.evrovan.upd.x1.fragment.shortcut.ShortCutPhraseListFragment;

/**
 * The watch's (extra baby_Id) quick phrases: the list, where the title's right button starts and
 * saves a new order, and the editor a phrase opens, which goes back to the list once saved.
 */
public class ShortCutActivity extends BaseActivity implements View.OnClickListener,
        ShortCutPhraseListFragment.ShortCutListListener, ShortCutEditFragment.EditedShortCutListener {
    private ShortCutPhraseListFragment listFragment;
    private ProgressBar loadingView;
    private boolean sorting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_cut);
        loadingView = (ProgressBar) findViewById(R.id.short_cut_loading);
        setTitleLeftIv(R.drawable.btn_left, this);
        setTitleTv(R.string.short_cut_title);
        setTitleRightTv(R.string.short_cut_sort, this);
        listFragment = new ShortCutPhraseListFragment();
        listFragment.baby_Id = getIntent().getStringExtra("baby_Id");
        listFragment.setShortCutListListener(this);
        getSupportFragmentManager().beginTransaction().add(R.id.short_cut_container, listFragment).commit();
    }

    public void showLoadingView(boolean show) {
        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.activity_base_title_left_iv) {
            onBackPressed();
        } else if (v == mTitleRightTv) {
            if (sorting) {
                listFragment.updateShortCutRanking();
            } else {
                sorting = true;
                listFragment.setSortListEnable(true);
                setTitleRightTv(R.string.short_cut_done, this);
            }
        }
    }

    @Override
    public void didSelectAShortCut(int position) {
        if (sorting) {
            return;
        }
        ShortCutEditFragment editFragment = new ShortCutEditFragment();
        editFragment.baby_Id = listFragment.baby_Id;
        editFragment.shortCutList = listFragment.shortCutListArray;
        editFragment.position = position;
        editFragment.setEditShortCutListener(this);
        setTitleRightTvVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction().replace(R.id.short_cut_container, editFragment)
                .addToBackStack(null).commit();
    }

    @Override
    public void updateShortCutListRankSuccess() {
        endSorting();
    }

    @Override
    public void updateShortCutListRankFailure(String errorMsg) {
        endSorting();
    }

    private void endSorting() {
        showLoadingView(false);
        sorting = false;
        listFragment.setSortListEnable(false);
        setTitleRightTv(R.string.short_cut_sort, this);
    }

    @Override
    public void onSaveShortCut(int index, String content) {
        getSupportFragmentManager().popBackStack();
        setTitleRightTvVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setTitleRightTvVisibility(View.VISIBLE);
    }
}
