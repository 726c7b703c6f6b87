/*
 * Searches for places near given coordinates and returns the one the user picks. Each edit of the
 * search box resets the results and asks geoPoitips for suggestions, shown in the tip list. The
 * search key or the right title runs geoPoiSearch for the first page into a pull-to-load list.
 * loadMore then asks for further pages and appends them. page is the state these two calls share.
 * Picking a tip or a result returns it as a Parcelable under RESULT_TIP or RESULT_POI and
 * finishes.
 */
package com.evrovan.upd.x1.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.adapter.PoiAdapter;
import com.evrovan.upd.x1.adapter.PoiTipAdapter;
import com.evrovan.upd.x1.bean.GeoPoiSearchBean;
import com.evrovan.upd.x1.bean.GeoPoitipsBean;
import com.evrovan.upd.x1.bean.Poi;
import com.evrovan.upd.x1.bean.PoiTip;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.widget.waterfall.PullLoadListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoiSearchActivity extends BaseActivity implements View.OnClickListener {

    private EditText searchEt;
    private PullLoadListView poiListView;
    private ListView tipListView;
    private ImageView clearBtn;
    private LinearLayout emptyLayout;

    private LocalVariable lv;
    private Gson gson;

    private List<Poi> poiList;
    private List<PoiTip> poiTipList;

    private PoiAdapter poiAdapter;
    private PoiTipAdapter tipAdapter;

    /**
     * Taken from the intent, 0 when missing, and sent as strings with every request.
     */
    private double longitude;
    private double latitude;
    /**
     * The next page to ask for. It is 0 after any edit or new search and goes up by one after each
     * non-empty page. For example, a search with results sets it to 1. A load-more that returns
     * rows asks for 1 and sets 2. An empty page sets it back to 0 and turns loading off.
     */
    private int page;


    /**
     * Tells the caller which key to read: "PoiTip" for this code, "Poi" for RESULT_POI.
     */
    public static final int RESULT_TIP = 4097;
    public static final int RESULT_POI = 4098;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poi_search);
        setFullScreen(8);
        initData();
        initView();
        setupView();
    }

    private void initData() {
        lv = LocalVariable.getInstance();
        gson = new Gson();
        Intent intent = getIntent();
        longitude = intent.getDoubleExtra("longitude", 0);
        latitude = intent.getDoubleExtra("latitude", 0);
    }

    private void initView() {
        searchEt = (EditText) findViewById(R.id.et_search);
        tipListView = (ListView) findViewById(R.id.lv_tip);
        poiListView = (PullLoadListView) findViewById(R.id.lv_poi);
        clearBtn = (ImageView) findViewById(R.id.btn_clear);
        emptyLayout = (LinearLayout) findViewById(R.id.layout_empty);
    }

    private void setupView() {
        searchEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit drops the old search: it hides the empty state, resets the page and
                // shows the tip list.
                emptyLayout.setVisibility(View.GONE);
                page = 0;
                if (s == null || s.toString().length() == 0) {
                    clearBtn.setVisibility(View.GONE);
                } else {

                    clearBtn.setVisibility(View.VISIBLE);
                }
                tipListView.setVisibility(View.VISIBLE);
                poiListView.setVisibility(View.GONE);
                // Removing the adapter keeps results for the old text from showing again.
                poiListView.setAdapter(null);

                poiTipChange(s.toString());
            }
        });
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Runs on the keyboard's search action or the Enter key. Returning false lets the
                // default editor handling go on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    search();
                }
                return false;
            }
        });
        // Only loading further down is used; pull-to-refresh is off.
        poiListView.setPullLoadEnable(true);
        poiListView.setPullRefreshEnable(false);
        poiListView.setXListViewListener(new PullLoadListView.IXListViewListener() {

            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                loadMore();

            }
        });
    }

    private void poiTipChange(String s) {
        // Empty text hides the tips and sends no request, so the clear button, through
        // setText(""), also closes the tips.
        if (s == null || s.equals("")) {
            tipListView.setVisibility(View.GONE);
            return;
        }

        refreshPoiTips(s);

    }

    private void refreshPoiTips(final String s) {
        // Without a network nothing is sent, and the tip list keeps its current contents.
        if (!NetUtils.hasNet()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("token", lv.getToken());
        map.put("longitude", longitude + "");
        map.put("latitude", latitude + "");
        map.put("key", s);

        HttpPresenter.getInstance().geoPoitips(map, new SubscriberListener<HttpData<GeoPoitipsBean>>() {
            @Override
            public void onNext(HttpData<GeoPoitipsBean> t) {
                super.onNext(t);
                // Only a 200 reply with a non-null list replaces the tips; any other reply leaves
                // them as they were.
                if (t.getCode() == 200) {
                    if (t.getData() != null && t.getData().getPois() != null) {
                        tipListView.setVisibility(View.VISIBLE);

                        poiTipList = t.getData().getPois();
                        tipAdapter = new PoiTipAdapter(PoiSearchActivity.this, poiTipList);
                        tipListView.setAdapter(tipAdapter);
                        tipListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Reads the poiTipList field, so a click uses the list from the
                                // latest reply.
                                PoiSearchActivity.this.confirm(poiTipList.get(position));
                            }
                        });

                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                finish();
                break;
            case R.id.activity_base_title_right_tv:
                search();
                break;
            case R.id.btn_clear:
                searchEt.setText("");
                break;
        }
    }

    private void search() {
        // Both lists are emptied and hidden before the input is checked, so empty input leaves a
        // blank screen plus a toast.
        poiListView.setAdapter(null);
        tipListView.setAdapter(null);
        //隐藏键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEt.getWindowToken(), 0);

        tipListView.setVisibility(View.GONE);
        poiListView.setVisibility(View.GONE);

        String s = searchEt.getText().toString();
        if (s.equals("")) {
            ToastUtil.showShort(getString(R.string.tv_input_search_content));
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("token", lv.getToken());
        map.put("longitude", longitude + "");
        map.put("latitude", latitude + "");
        map.put("key", s);
        // A search asks for the first page; load-more asks for the pages after it.
        page = 0;
        map.put("page", page + "");
        HttpPresenter.getInstance().geoPoiSearch(map, new SubscriberListener<HttpData<GeoPoiSearchBean>>() {
            @Override
            public void onNext(HttpData<GeoPoiSearchBean> t) {
                super.onNext(t);
                if (t.getCode() == 200) {
                    if (t.getData() != null && t.getData().getPois() != null) {
                        poiList = t.getData().getPois();
                        if (poiList != null && poiList.size() > 0) {
                            poiAdapter = new PoiAdapter(PoiSearchActivity.this, poiList, RESULT_POI);
                            poiListView.setAdapter(poiAdapter);
                            poiListView.setVisibility(View.VISIBLE);
                            page++;
                            poiListView.setPullLoadEnable(true);
                            poiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // The clicked position is shifted down by one before indexing
                                    // poiList, so row 1 maps to the first result.
                                    PoiSearchActivity.this.confirm(poiList.get(position - 1));
                                }
                            });
                        } else {
                            // An empty first page shows the empty layout and turns load-more off.
                            emptyLayout.setVisibility(View.VISIBLE);
                            page = 0;
                            poiListView.setPullLoadEnable(false);
                        }


                    }
                }
            }
        });


    }

    /**
     * Repeats the search with the current text and page. It is only reachable once a search has
     * shown the list, which also sets poiAdapter. stopLoadMore is called on reply and on error so
     * the loading footer always ends.
     */
    private void loadMore() {
        String s = searchEt.getText().toString();
        Map<String, String> map = new HashMap<>();
        map.put("token", lv.getToken());
        map.put("longitude", longitude + "");
        map.put("latitude", latitude + "");
        map.put("key", s);
        map.put("page", page + "");
        HttpPresenter.getInstance().geoPoiSearch(map, new SubscriberListener<HttpData<GeoPoiSearchBean>>() {
            @Override
            public void onNext(HttpData<GeoPoiSearchBean> t) {
                super.onNext(t);
                poiListView.stopLoadMore();
                if (t.getCode() == 200) {

                    if (t.getData() != null && t.getData().getPois() != null) {
                        List<Poi> list = t.getData().getPois();
                        System.out.println("##################  " + list.size());
                        if (list != null && list.size() > 0) {
                            page++;
                            // The new rows are appended to the list the adapter already holds, so
                            // notifying it is enough to show them.
                            poiList.addAll(list);
                            poiAdapter.notifyDataSetChanged();
                        } else {
                            // An empty page means the end: the page is reset and no more loads are
                            // offered.
                            page = 0;
                            poiListView.setPullLoadEnable(false);
                        }
                    }

                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                poiListView.stopLoadMore();
            }
        });
    }

    /**
     * Logs the click, then returns the tip under "PoiTip" with RESULT_TIP.
     */
    private void confirm(PoiTip poiTip) {
        TracLog.opClick("fence", "fencetips");
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("PoiTip", poiTip);
        intent.putExtras(bundle);
        setResult(RESULT_TIP, intent);
        finish();
    }

    /**
     * Logs the click, then returns the place under "Poi" with RESULT_POI.
     */
    private void confirm(Poi poi) {
        TracLog.opClick("fence", "fencesearchresult");
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("Poi", poi);
        intent.putExtras(bundle);
        setResult(RESULT_POI, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends any load-more display still running when the screen goes away.
        poiListView.stopLoadMore();
    }


}
