/*
 * Shows a grid of a user's sport medals and opens HealthMedalActivity for a tapped medal. The user
 * id and an optional JSON list of medals come from the intent. A blank list triggers a server
 * request instead, whose result replaces medalList and is pushed to the adapter. Without a user id
 * the activity finishes and no views are set up. Entering and leaving the page are logged as a
 * pair in onResume and onPause.
 */
package com.evrovan.upd.x1.activity.health_sport;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BaseActivity;
import com.evrovan.upd.x1.adapter.GridImageAdapter;
import com.evrovan.upd.x1.bean.MedalBean;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.JsonUtils;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.views.ExpandableHeightGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 【运动空间】页面
 */
public class HealthSpaceActivity extends BaseActivity implements View.OnClickListener {

    private String timoId;
    /**
     * Starts empty and non-null; it is replaced, not filled, by parsed JSON or by server data, and
     * each replacement must go to imgAdapter again.
     */
    private List<MedalBean> medalList = new ArrayList<MedalBean>();

    private GridImageAdapter imgAdapter;
    private ExpandableHeightGridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_sapce);

        initData();
        // finish() does not end onCreate, so this check skips view setup when initData found no
        // user id.
        if (timoId != null) {
            initView();
            setupView();
        }
    }

    private void initData() {
        Intent intent = getIntent();
        medalList.clear();
        if (intent != null) {
            timoId = intent.getStringExtra("UserId");
            if (timoId == null) {
                finish();
                return;
            }

            String tmp = intent.getStringExtra("medalBean");
            if (StringUtils.isBlank(tmp)) {
                // The request starts before imgAdapter is created further down.
                refreshData();
            } else {
                medalList = JsonUtils.fromJsonArray(tmp, new TypeToken<List<MedalBean>>() {
                }.getType());
            }
        }

        // Created whether or not the intent was null, so refreshView can always reach it once it
        // has been assigned.
        imgAdapter = new GridImageAdapter(this);
    }

    private void initView() {
        gridView = (ExpandableHeightGridView) findViewById(R.id.gridview);
        gridView.setAdapter(imgAdapter);
        gridView.setEnabled(true);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes medalList directly.
                startActivity(medalList.get(position));
            }
        });
    }

    private void setupView() {
        String name = FamilyUtils.getUserName(timoId);
        // A name of 8 characters is shown as its first 6 followed by "..."; a null name is
        // concatenated as "null".
        if (name != null && name.length() > 6) {
            name = name.substring(0, 6) + "...";
        }
        setTitleTv(name + "的运动勋章");
        setTitleLeftIv(R.drawable.btn_left, this);

        refreshView();
    }

    private void refreshView() {
        imgAdapter.setMedalList(medalList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        TracLog.opIn("sportinfo");
    }

    @Override
    protected void onPause() {
        super.onPause();

        TracLog.opOut("sportinfo");
    }

    /**
     * Overload taking a medal; it puts the medal as a Serializable under "MedalBean" along with
     * the user id.
     */
    private void startActivity(MedalBean medalBean) {
        Intent intent = new Intent();
        intent.setClass(HealthSpaceActivity.this, HealthMedalActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("MedalBean", medalBean);
        intent.putExtras(bundle);
        intent.putExtra("UserId", timoId);

        startActivity(intent);
    }

    /**
     * 本地没有勋章数据时从服务器获取全量勋章数据
     */
    private void refreshData() {
        // Always true when called from initData, since the list was just cleared.
        if (medalList == null || medalList.isEmpty()) {
            HashMap<String,String> params = new HashMap<String,String>();
            params.put("user_id",timoId);
            SubscriberListener<HttpData<List<MedalBean>>> listener = new SubscriberListener<HttpData<List<MedalBean>>>() {
                @Override
                public void onNext(HttpData<List<MedalBean>> t) {
                    super.onNext(t);
                    // Only a 200 code with data replaces the list, with a copy of the returned
                    // data; any other reply leaves the grid empty.
                    if (t.getCode() == 200 && t.getData() != null) {
                        medalList.clear();
                        medalList = new ArrayList<MedalBean>(t.getData());
                        refreshView();
                    }
                }
            };
            HttpPresenter.getInstance().medicalMedals(params, listener);
        }
    }
}
