/*
 * Diagnostic info page. A switch toggles the stored log setting, and when it is on, a two-row list
 * shows the sizes of the app log folder and the video SDK log folder, each with a share button.
 * Sharing asks for external storage permission, then a background thread collects the row's paths,
 * zips them and moves the zip under external storage if needed. It then starts ShareActivity for a
 * WeChat session, while a loading overlay is shown and later hidden on the UI thread. The share
 * working folder and its zip are deleted when the page opens and again when it is destroyed.
 */
package com.evrovan.upd.x1.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.tm.commonlib.log.client.LogServiceManager;
import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.Constant.ShareType;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.ShareActivity;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.PermissionUtils;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.videocall.repository.LogUploadRepository;
import com.evrovan.upd.x1.videocall.utils.FileUtils;
import com.evrovan.upd.x1.videocall.utils.ZipUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.List;

public class DiagnosticInfotFragment extends BasePageFragment implements View.OnClickListener {
    private static final String TAG = "DiagnosticInfotFragment";

    private ImageView iv_choose, iv_line, iv_loading;
    private TextView tv_logfile;
    private ListView mListView;

    private LinearLayout layout_loading;

    private ListAdapter adapter;

    private IWXAPI api;

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout parameters are not applied.
        return inflater.inflate(R.layout.diagnosticinfo, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after super.onActivityCreated, which sets caller; regToWx and initView both need
        // caller.
        regToWx();
        initView();
        setupView();
        //页面进入时的清零工作
        FileUtils.deleteDirectory(LogUploadRepository.SharePath);
        FileUtils.deleteFile(LogUploadRepository.SharePath + ".zip");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //页面退出，无论成功失败都会进行相应的清零工作
        FileUtils.deleteDirectory(LogUploadRepository.SharePath);
        FileUtils.deleteFile(LogUploadRepository.SharePath + ".zip");
    }

    private void regToWx() {
        // Creates the WeChat API client against the host activity and registers the app id with
        // it.
        api = WXAPIFactory.createWXAPI(caller, "YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");
    }

    private void initView() {
        // Views are looked up in the host activity rather than the fragment's own view. The
        // fragment view is already attached by onActivityCreated, so the ids are found.
        iv_choose = (ImageView) caller.findViewById(R.id.iv_choose);
        mListView = (ListView) caller.findViewById(R.id.listview_log);
        iv_line = (ImageView) caller.findViewById(R.id.iv_line);
        tv_logfile = (TextView) caller.findViewById(R.id.tv_logfile);
        layout_loading = (LinearLayout) caller.findViewById(R.id.layout_loading);
        iv_loading = (ImageView) caller.findViewById(R.id.iv_loading);
        adapter = new ListAdapter();
    }

    private void setupView() {
        caller.setTitleTv("诊断信息");
        mListView.setAdapter(adapter);

        refreshView();
    }

    private void refreshView() {
        // The stored log switch holds a positive timestamp when on and 0 when off.
        if (lv.getLogSwitch() > 0) {
            iv_choose.setImageResource(R.drawable.on);
            tv_logfile.setVisibility(View.VISIBLE);
            iv_line.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.VISIBLE);
        } else {
            iv_choose.setImageResource(R.drawable.off);
            tv_logfile.setVisibility(View.GONE);
            iv_line.setVisibility(View.GONE);
            // The list is made INVISIBLE rather than GONE, so it keeps its space while hidden.
            mListView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The title bar's left icon closes the page.
            case R.id.activity_base_title_left_iv:
                caller.finish();
                break;
            case R.id.iv_choose:
                // Toggles the setting: a stored value of 0 or less becomes the current time in
                // milliseconds, and any positive value becomes 0.
                lv.saveLogSwitch(lv.getLogSwitch() <= 0 ? System.currentTimeMillis() : 0);
                refreshView();
                break;
        }
    }

    class ListAdapter extends BaseAdapter {
        /**
         * items and files are parallel arrays indexed by row. Row 0 is the app log folder, and row
         * 1 is the log subfolder of the video SDK path.
         */
        String[] items = new String[]{"APP端日志", "视频SDK日志"};
        File[] files = new File[]{new File(LogServiceManager.LOG_FILE_DIR), new File(LogUploadRepository.jvideoSDKLogPath + "/log")};

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            // getItem returns the position itself, and getItemId is always 0.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            ViewHolder holder;
            // The click listener is set only when a row is first inflated and captures that call's
            // position. A recycled row keeps the listener and position from its first binding.
            if (v == null) {
                v = LayoutInflater.from(caller).inflate(R.layout.logfile_item, null);
                holder = new ViewHolder();
                holder.tv_logname = (TextView) v.findViewById(R.id.tv_logname);
                holder.tv_logsize = (TextView) v.findViewById(R.id.tv_logsize);
                holder.btn_wxshare = (Button) v.findViewById(R.id.btn_wxshare);
                holder.btn_wxshare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PermissionUtils.getInstance(AppContext.getInstance())
                                .requestExternalPermissions(getActivity(), new PermissionUtils.SimplePermissionListener() {
                                    @Override
                                    public void accept() {
                                        super.accept();
                                        // Row 0 shares the app log zip folder plus the inner and
                                        // external log files. Any other row shares only its folder
                                        // from files.
                                        if (position == 0) {
                                            share(new String[]{LogServiceManager.LOG_ZIP_FILE_DIR, LogUploadRepository.LOGFILE_INNER, LogUploadRepository.LOGFILE_EXTERNAL}, items[position]);
                                        } else {
                                            share(new String[]{files[position].getAbsolutePath()}, items[position]);
                                        }
                                    }
                                });

                    }
                });
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            Logu.e("[" + position + "]," + files[position]);
            // The folder size is recomputed on every bind. A size of 0 disables the row's share
            // button.
            long size = Utils.getFolderSize(files[position]);
            holder.tv_logsize.setText(Utils.convertFileSize(size));

            holder.tv_logname.setText(items[position]);
            if (size == 0) {
                //如果文件为空，按钮置灰
                holder.btn_wxshare.setEnabled(false);
            } else {
                holder.btn_wxshare.setEnabled(true);
            }
            return v;
        }

        private void share(final String[] path, final String title) {
            // The overlay and animation start before the worker thread. The iv_loading drawable
            // must be an AnimationDrawable, or the cast throws.
            layout_loading.setVisibility(View.VISIBLE); //默认隐藏，显示
            ((AnimationDrawable) iv_loading.getDrawable()).start(); //启动动画效果
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // makeUpLog turns the paths into the list that zip packs under the row title.
                    // A null zip skips sharing, but the overlay is still hidden below.
                    String list = LogUploadRepository.getInstance().makeUpLog(path);
                    File shareFile = ZipUtils.zip(list, "" + title);
                    if (shareFile != null) {
                        // A zip outside the external storage root is copied into a Teemo folder
                        // there, the original is deleted, and the copy is shared.
                        if (!shareFile.getAbsolutePath().startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                            //zip文件不在外部存储下，创建Teemo目录
                            File outputFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Teemo");
                            if (!outputFile.exists()) {
                                outputFile.mkdirs();
                            }
                            File tagetFile = new File(outputFile, shareFile.getName());
                            Logu.e("shareFile=" + tagetFile.getAbsolutePath());
                            // An existing file with the same name is removed first, so the copy is
                            // fresh.
                            if (tagetFile.exists())
                                tagetFile.delete();
                            FileUtils.copyFile(shareFile.getAbsolutePath(), tagetFile.getAbsolutePath());
                            shareFile.delete();
                            shareFile = tagetFile;
                        }
                        String filePath = shareFile.getAbsolutePath();
                        LogUtil.e("share2wx " + filePath);
                        //发送文件到微信
                        Activity shareActivity = DiagnosticInfotFragment.this.getActivity();
                        if (shareActivity != null) {
                            Intent intent = new Intent();
                            intent.setClass(shareActivity, ShareActivity.class);
                            // ShareActivity reads these extras: a WeChat session target, the zip
                            // path, the row title followed by .zip as content, and false for
                            // sharing as a web page.
                            intent.putExtra("share_type", ShareType.WECHAT_SESSION.getValue());
                            intent.putExtra("file_path",filePath);
                            intent.putExtra("share_content",title+".zip");
                            intent.putExtra("share_web_page",false);
                            shareActivity.startActivity(intent);
                        }
                    }

                    Activity activity = DiagnosticInfotFragment.this.getActivity();
                    // Views may only be changed on the main thread, so the animation stop and hide
                    // are posted there. They are skipped when the activity is gone or finishing.
                    if (activity != null && !activity.isFinishing()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //隐藏
                                ((AnimationDrawable) iv_loading.getDrawable()).stop(); //结束动画效果
                                layout_loading.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }.start();
        }

        class ViewHolder {
            TextView tv_logname, tv_logsize;
            Button btn_wxshare;
        }
    }

}
