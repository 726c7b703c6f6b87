/*
 * Shows the watch's power-saving (position) modes as a list and lets the user pick one. A cached
 * PositionModeBean from SaveOrReadUtil is drawn first, and then the result of
 * HomeMoreHttpManager.getPosMode replaces it. In both cases refreshView copies the current mode
 * and the geo config list into fields that the inner adapter reads. Tapping a row sends that row's
 * value with setPoiMode; on success the check marks, the device bean's geo_mode and the marked
 * mode are updated in place without rebinding. A loading view covers the list until a bean is
 * available or the fetch fails.
 */
package com.evrovan.upd.x1.fragment.mainmore;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.PositionModeBean;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.dataManager.HomeMoreHttpManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.fragment.BasePageFragment;
import com.evrovan.upd.x1.imageprocess.ImageLoader;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.SaveOrReadUtil;
import com.evrovan.upd.x1.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 省电模式界面
 */
public class PositionModeFragment extends BasePageFragment implements View.OnClickListener {
    private PositionModeBean modeBean;
    private ImageView sdv_loading;
    private RelativeLayout rl_empty_loading;
    private ModeListAdapter listAdapter;
    private RecyclerView rv_list;
    private String userId;
    /**
     * Shared with the adapter, which reads it both for the item count and for binding. refreshView
     * replaces it with the bean's list, which can be null.
     */
    private List<PositionModeBean.GeoConfigs> geoConfigsList = new ArrayList<>();

    /**
     * Every bind appends its holder's check image, so a recycled view can be listed more than
     * once. The success handler uses the list only to hide all marks.
     */
    private List<ImageView> checkView = new ArrayList<>();

    /**
     * The mode marked in the list: modeBean's, then the one last set successfully.
     */
    private int mode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_poimode, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        initView();
    }

    /**
     * Runs before initView, so the adapter already exists when the RecyclerView is given it.
     * userId comes from the "userid" argument key.
     */
    private void initData() {
        if (null != getArguments()) {
            userId = getArguments().getString("userid");
        }
        // This cached bean may be null. initView draws it before the server answers.
        modeBean = SaveOrReadUtil.readPositionModeBean();
        listAdapter = new ModeListAdapter(getContext());
        getPosMode();

    }

    private void refreshView() {
        // With a null modeBean the loading view stays up. With an empty list the loading view is
        // hidden and the adapter is notified.
        if (null != modeBean) {
            mode = modeBean.getMode();
            geoConfigsList = modeBean.getGeo_configs();
            if (null != geoConfigsList && geoConfigsList.size() > 0) {
                Collections.sort(geoConfigsList, comparator);
            }
            listAdapter.notifyDataSetChanged();
            showEmpty(false);
        }
    }

    /**
     * On success the server bean replaces the cached one and the list is redrawn. On failure the
     * loading view is hidden even if nothing was shown, and objects[0] is treated as a message
     * string and shown as a toast when it is not empty.
     */
    private void getPosMode() {
        HttpListener httpListener = new HttpListener() {
            @Override
            public void onSuccess(Object... objects) {
                modeBean = (PositionModeBean) objects[0];
                refreshView();
            }

            @Override
            public void onFailure(Object... objects) {
                showEmpty(false);
                if (null != objects[0]) {
                    String msg = (String) objects[0];
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.showShort(msg);
                    }
                }
            }
        };
        HomeMoreHttpManager.getPosMode(userId, httpListener);
    }

    public void initView() {
        caller.setTitleTv("省电模式");
        rv_list = (RecyclerView) caller.findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rv_list.setAdapter(listAdapter);
        rl_empty_loading = (RelativeLayout) caller.findViewById(R.id.rl_empty_loading);
        sdv_loading = (ImageView) caller.findViewById(R.id.sdv_loading);
        // Shows the loading view first, then redraws at once from the cached bean. With a cached
        // bean the loading view hides right away; without one it stays until getPosMode answers.
        showEmpty(true);
        refreshView();
    }

    /**
     * When true, shows the loading container, sets the ellipsis drawable and then hands a resource
     * URI to ImageLoader for the same view. When false, only hides the container.
     */
    private void showEmpty(boolean showadd) {
        if (showadd) {
            rl_empty_loading.setVisibility(View.VISIBLE);
            sdv_loading.setImageResource(R.drawable.ellipsis);
            Uri res = Uri.parse("res://drawable/2131231553");
            ImageLoader.showImage(getActivity(), sdv_loading, res);
        } else {
            rl_empty_loading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                caller.finish();
                break;
        }
    }

    /**
     * 设置数据适配器
     */
    class ModeListAdapter extends RecyclerView.Adapter<ModeListAdapter.MyViewHolder> {
        private Context mContext;

        public ModeListAdapter(Context context) {
            this.mContext = context;
        }


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.fragment_item_poi_mode, parent, false));
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // position indexes the fragment's current geoConfigsList. The list bound here and the
            // count from getItemCount must therefore come from the same refreshView.
            final PositionModeBean.GeoConfigs geoConfigs = geoConfigsList.get(position);
            holder.tv_poi_mode_title.setText(geoConfigs.getTitle());
            holder.tv_poi_mode_desc.setText(geoConfigs.getDescription());
            // A row is marked when its value equals mode. For example, mode 2 marks only the row
            // whose getValue() is 2, and if no row matches, none is marked.
            if (mode == geoConfigs.getValue()) {
                holder.iv_poi_mode.setVisibility(View.VISIBLE);
                Logu.i("当前展示省电模式为：" + position);
            } else {
                holder.iv_poi_mode.setVisibility(View.GONE);
            }
            checkView.add(holder.iv_poi_mode);
            holder.rl_poi_mode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Progress shows on this row until the request answers. Nothing disables the
                    // row meanwhile, so several requests can be pending.
                    holder.pb_poi_mode.setVisibility(View.VISIBLE);
                    HttpListener httpListener = new HttpListener() {
                        @Override
                        public void onSuccess(Object... objects) {
                            // Hides every tracked check mark and then shows only this row's. The
                            // device bean's geo_mode and the marked mode are updated.
                            if (null != checkView && checkView.size() > 0) {
                                for (ImageView img : checkView) {
                                    img.setVisibility(View.GONE);
                                }
                            }
                            Logu.i("切换省电模式为：" + position + "成功");
                            holder.pb_poi_mode.setVisibility(View.GONE);
                            holder.iv_poi_mode.setVisibility(View.VISIBLE);
                            // Writes the chosen value into the device bean returned for userId and
                            // into mode, so later binds mark this row.
                            FamilyUtils.getDeviceBean(userId).geo_mode = geoConfigs.getValue();
                            mode = geoConfigs.getValue();
                        }

                        @Override
                        public void onFailure(Object... objects) {
                            Logu.i("切换省电模式为：" + position + " 失败");
                            holder.pb_poi_mode.setVisibility(View.GONE);
                            // Handles the message the same way as getPosMode's failure. The
                            // previous mark stays, because nothing was hidden before the request.
                            if (null != objects[0]) {
                                String msg = (String) objects[0];
                                if (!TextUtils.isEmpty(msg)) {
                                    ToastUtil.showShort(msg);
                                }
                            }
                        }
                    };
                    HomeMoreHttpManager.setPoiMode(userId, geoConfigs.getValue(), httpListener);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null or empty list gives 0 rows, so onBindViewHolder only runs when the list has
            // entries.
            if (null != geoConfigsList && geoConfigsList.size() > 0) {
                return geoConfigsList.size();
            }
            return 0;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout rl_poi_mode;
            TextView tv_poi_mode_title;
            TextView tv_poi_mode_desc;
            ImageView iv_poi_mode;
            ProgressBar pb_poi_mode;

            public MyViewHolder(View itemView) {
                super(itemView);
                rl_poi_mode = (RelativeLayout) itemView.findViewById(R.id.rl_poi_mode);
                tv_poi_mode_title = (TextView) itemView.findViewById(R.id.tv_poi_mode_title);
                tv_poi_mode_desc = (TextView) itemView.findViewById(R.id.tv_poi_mode_desc);
                iv_poi_mode = (ImageView) itemView.findViewById(R.id.iv_poi_mode);
                pb_poi_mode = (ProgressBar) itemView.findViewById(R.id.pb_poi_mode);
            }
        }
    }

    /**
     * Orders configs by ascending index: indices 3 and 1 give 3 - 1 = 2 > 0, so index 1 comes
     * first. Equal indices give 0, and because Collections.sort is stable, such configs keep their
     * server order.
     */
    static Comparator<PositionModeBean.GeoConfigs> comparator = new Comparator<PositionModeBean.GeoConfigs>() {
        @Override
        public int compare(PositionModeBean.GeoConfigs o1, PositionModeBean.GeoConfigs o2) {
            if (o1.getIndex() != o2.getIndex()) {
                return o1.getIndex() - o2.getIndex();
            } else {
                return o1.getIndex() - o2.getIndex();
            }
        }
    };
}
