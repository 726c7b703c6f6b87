/*
 * Shows one album's images, passed in through the "imagelist" extra, in a grid where the user
 * picks one image or, with the "isMulti" extra, several. The adapter holds the selection and
 * reports the selected count back, which turns the send button on or off. Send returns RESULT_OK
 * with a "finish" flag and either the list of selected paths or the single chosen path; cancel
 * closes with no result.
 */
package com.evrovan.upd.x1.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.evrovan.upd.x1.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册网格页面
 */
public class ImageGridActivity extends Activity implements View.OnClickListener {
    private GridView gridView;
    private ImageGridAdapter adapter;
    private AlbumHelper helper;
    private Button btn_send;
    private TextView tv_title;
    /**
     * Extra keys whose values match the literals read in initData.
     */
    public static final String EXTRA_IMAGE_LIST = "imagelist";
    public static final String EXTRA_ALBUM_NAME = "name";

    public static final int ALBUM_PREVIEW_BACK = 3;
    public static final int HANDLER_CANCEL_SELECTED = 25;

    private String mName;

    private List<ImageItem> dataList;
    private TextView tv_cancel;
    private boolean isMulti = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);

        // Data must load first: the adapter built in initView needs dataList and isMulti, and
        // setupView needs the views found there.
        initData();
        initView();
        setupView();
    }

    private void initData() {
        isMulti = getIntent().getBooleanExtra("isMulti", false);
        helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());
        mName = (String) getIntent().getSerializableExtra("name");
        // The album images come in as a serialized list; the grid needs it to be non-null, since
        // its size is used directly.
        dataList = (List<ImageItem>) getIntent().getSerializableExtra("imagelist");
    }

    private void initView() {
        gridView = (GridView) findViewById(R.id.gridview);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        btn_send = (Button) findViewById(R.id.btn_send);
        adapter = new ImageGridAdapter(ImageGridActivity.this, dataList, isMulti);
    }

    private void setupView() {
        gridView.setSelector(new ColorDrawable(0));
        tv_title.setText(mName);
        tv_cancel.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        // Send stays disabled until the adapter reports at least one selection.
        btn_send.setEnabled(false);
        gridView.setAdapter(adapter);
        adapter.setTextCallback(new ImageGridAdapter.TextCallback() {
            public void onListen(int count) {
                if (count > 0) {
                    btn_send.setEnabled(true);
                } else {
                    btn_send.setEnabled(false);
                }
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                adapter.changeState(position);
            }
        });
        // Scrolls the grid to the last image at startup.
        gridView.setSelection(dataList.size() - 1);
    }


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                Intent intent = new Intent();
                intent.putExtra("finish", true);
                // In multi mode the whole list of selected paths is returned; in single mode only
                // the first path, and no path extra at all when nothing is chosen.
                if (isMulti) {
                    intent.putStringArrayListExtra(EXTRA_IMAGE_LIST, (ArrayList<String>) adapter.map);
                } else {
                    if (adapter.map != null && adapter.map.size() > 0) {
                        intent.putExtra(EXTRA_IMAGE_LIST, adapter.map.get(0));
                    }
                }
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case R.id.tv_cancel:
                finish();
                break;
        }
    }
}
