package com.evrovan.upd.x1.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrovan.map.mobile.engine.utils.CoordinateConvertor;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.FenceAddBean;
import com.evrovan.upd.x1.bean.FenceBean;
import com.evrovan.upd.x1.bean.Poi;
import com.evrovan.upd.x1.bean.PoiTip;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.map.MapPoint;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds or edits one fence: its name, place (picked on PoiSearchActivity) and radius. The place is
 * kept in Mercator, as FenceBean and the fence server hold it. FenceActivity gets RESULT_ADD_OK or
 * RESULT_EDIT_OK with the saved "FenceBean"; opened from FenceGuideActivity ("FenceName"), the
 * fence list is shown after saving.
 */
public class EditFenceActivity extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_POI = 0x2001;
    private static final int MIN_RANGE = 100;
    private static final int MAX_RANGE = 1000;

    private FenceBean bean;
    private EditText nameEt;
    private TextView addressTv;
    private TextView rangeTv;
    private SeekBar rangeBar;
    private boolean fromGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_fence);
        bean = getIntent().getParcelableExtra("FenceBean");
        if (bean == null) {
            bean = new FenceBean();
        }
        String fenceName = getIntent().getStringExtra("FenceName");
        fromGuide = fenceName != null;
        if (fromGuide) {
            bean.setName(fenceName);
        }
        String title = getIntent().getStringExtra("title");
        setTitleTv(title != null ? title : getString(bean.getId() == 0 ? R.string.tv_add_new_place : R.string.tv_add_edit_place));

        nameEt = (EditText) findViewById(R.id.et_fence_name);
        addressTv = (TextView) findViewById(R.id.tv_fence_address);
        rangeTv = (TextView) findViewById(R.id.tv_fence_range);
        rangeBar = (SeekBar) findViewById(R.id.sb_fence_range);
        nameEt.setText(bean.getName());
        // Home and school keep their names.
        nameEt.setEnabled(!fromGuide && !getString(R.string.tv_fence_home).equals(bean.getName())
                && !getString(R.string.tv_fence_school).equals(bean.getName()));
        addressTv.setText(bean.getAddress());
        addressTv.setOnClickListener(this);
        findViewById(R.id.tv_fence_save).setOnClickListener(this);

        int range = 500;
        try {
            range = Integer.parseInt(bean.getRange());
        } catch (Exception ignored) {
        }
        range = Math.max(MIN_RANGE, Math.min(MAX_RANGE, range));
        rangeBar.setMax(MAX_RANGE - MIN_RANGE);
        rangeBar.setProgress(range - MIN_RANGE);
        showRange(range);
        rangeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showRange(progress + MIN_RANGE);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void showRange(int range) {
        bean.setRange(String.valueOf(range));
        rangeTv.setText(getString(R.string.tv_fance_scope, range));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_fence_address:
                Intent intent = new Intent(this, PoiSearchActivity.class);
                MapPoint ll = bean.getLLLocation();
                intent.putExtra("longitude", ll.getX());
                intent.putExtra("latitude", ll.getY());
                startActivityForResult(intent, REQUEST_POI);
                break;
            case R.id.tv_fence_save:
                save();
                break;
            case R.id.activity_base_title_left_iv:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_POI || data == null) {
            return;
        }
        if (resultCode == PoiSearchActivity.RESULT_POI) {
            Poi poi = data.getParcelableExtra("Poi");
            try {
                double[] mer = CoordinateConvertor.LL2Mer(Double.parseDouble(poi.longitude), Double.parseDouble(poi.latitude));
                bean.setLongitude(mer[0]);
                bean.setLatitude(mer[1]);
            } catch (Exception ignored) {
            }
            bean.setCaption(poi.name);
            bean.setAddress(poi.address);
        } else if (resultCode == PoiSearchActivity.RESULT_TIP) {
            PoiTip tip = data.getParcelableExtra("PoiTip");
            bean.setCaption(tip.name);
            bean.setAddress(tip.address);
        }
        addressTv.setText(bean.getAddress());
    }

    private void save() {
        String name = nameEt.getText().toString().trim();
        if (TextUtils.isEmpty(name) || (bean.getLongitude() == 0 && bean.getLatitude() == 0)) {
            ToastUtil.showShort(getString(R.string.tv_input_search_content));
            return;
        }
        if (!NetUtils.hasNet()) {
            ToastUtil.showShort(getString(R.string.toast_network_exception));
            return;
        }
        bean.setName(name);
        Map<String, String> map = new HashMap<>();
        map.put("token", LocalVariable.getInstance().getToken());
        map.put("name", name);
        map.put("longitude", String.valueOf(bean.getLongitude()));
        map.put("latitude", String.valueOf(bean.getLatitude()));
        map.put("range", bean.getRange());
        map.put("address", bean.getAddress());
        if (bean.getCaption() != null) {
            map.put("caption", bean.getCaption());
        }
        if (bean.getId() == 0) {
            HttpPresenter.getInstance().fenceAdd(map, new SubscriberListener<HttpData<FenceAddBean>>() {
                @Override
                public void onNext(HttpData<FenceAddBean> data) {
                    super.onNext(data);
                    saved(data.getCode() == 200, FenceActivity.RESULT_ADD_OK);
                }
            });
        } else {
            map.put("id", String.valueOf(bean.getId()));
            HttpPresenter.getInstance().fenceUpdata(map, new SubscriberListener<HttpData>() {
                @Override
                public void onNext(HttpData data) {
                    super.onNext(data);
                    saved(data.getCode() == 200, FenceActivity.RESULT_EDIT_OK);
                }
            });
        }
    }

    private void saved(boolean ok, int resultCode) {
        if (!ok) {
            ToastUtil.showShort(getString(R.string.get_data_failed));
            return;
        }
        Intent result = new Intent();
        result.putExtra("FenceBean", bean);
        setResult(resultCode, result);
        if (fromGuide) {
            Intent list = new Intent(this, FenceActivity.class);
            list.putExtra("From", getIntent().getStringExtra("From"));
            startActivity(list);
        }
        finish();
    }
}
