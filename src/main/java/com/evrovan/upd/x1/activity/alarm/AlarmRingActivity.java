/*
 * Lets the user pick the ring for an alarm and returns the chosen id and name with result code 20.
 * When the intent's RingorAlarm extra is 1 the list holds alarm ringtones; otherwise it holds
 * recorded voice broadcasts. The list is first drawn from the local cache, then replaced by the
 * server's list on resume. Each redraw rebuilds the rows together with the parallel ringBtn and
 * ringChoiceFlag lists, which use the same indexes as ringInfoList. Tapping a row selects it and
 * plays it on a worker thread, and playSeq with playLock lets only the newest play or stop request
 * reach the shared MediaPlayer. In broadcast mode user recordings can be renamed or deleted over
 * HTTP, and new recordings from the recording screen are uploaded and appended.
 */
package com.evrovan.upd.x1.activity.alarm;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BaseActivity;
import com.evrovan.upd.x1.bean.AlarmInfoBean;
import com.evrovan.upd.x1.bean.AlarmRingInfoBean;
import com.evrovan.upd.x1.bean.AlarmRingInfos;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.http.ApiException;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.media.MediaPlayerFactory;
import com.evrovan.upd.x1.utils.AlarmUtils;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.Files;
import com.evrovan.upd.x1.utils.HttpUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.SaveOrReadUtil;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.utils.WidgetUtil;
import com.evrovan.upd.x1.views.PagerScrollView;
import com.evrovan.upd.x1.views.TextViewWithClean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The mode is fixed at creation by ringoralarm. It picks the cached list, the field read from the
 * server reply, the title, whether recording and the "none" row are offered, and the cache file
 * prefix.
 */
@SuppressLint("InflateParams")
//闹铃铃声
public class AlarmRingActivity extends BaseActivity implements OnClickListener {
    private final String TAG = AlarmRingActivity.class.getSimpleName();

    private PagerScrollView mainList;
    private LinearLayout alarmList;
    private TextView addview;
    private RelativeLayout uploading;
    private ImageView noChoicebtn;//不设置铃声选择键
    /**
     * Rows in display order; row i's views sit at index i of ringBtn and ringChoiceFlag. The cache
     * read in initData replaces this list, and each server reply clears and refills it.
     */
    private ArrayList<AlarmRingInfoBean> ringInfoList = new ArrayList<>();// 数据列表

    private MediaPlayer mMediaPlayer;
    /**
     * Held by the worker threads that play or stop, so only one thread drives the shared player at
     * a time.
     */
    private final Object playLock = new Object();//播放同步锁
    /**
     * Bumped on the main thread by every tap and every stop. A worker acts only if its captured
     * value still matches, so stale requests are dropped. Example: a tap takes 5 and a second tap
     * takes 6 before the first thread gets the lock; the first thread sees 5 != 6 and plays
     * nothing.
     */
    private volatile int playSeq;//最近一次播放/停止请求序号
    /**
     * 0 means no ring ("none"). It starts from the ringid extra, changes on tap, delete, upload
     * and "none", and goBack returns it.
     */
    private long choiceRingId;//选中铃声的id
    private String choiceRingName;//选中铃声的名字
    private String user_id;//对应宝贝的id
    private ArrayList<AlarmInfoBean> alarmInfoList = new ArrayList<>();// 闹钟信息列表
    /**
     * Defaults to 0, broadcast mode, when the extra is missing.
     */
    private int ringoralarm;//0代表语音播报,1代表闹钟铃声
    /**
     * Both lists are refilled together in refreshView, one entry per row, so setChoiceBtn can walk
     * them with a single index.
     */
    private ArrayList<ImageView> ringBtn = new ArrayList<>();//选中状态对应选中图片
    private ArrayList<Boolean> ringChoiceFlag = new ArrayList<>();//选中状态
    private LinearLayout voice_volume;

    //toast消息标识
    private static final int INFO_CODE = 1;
    /**
     * Set only when an upload of a new recording starts, so the onResume that runs after
     * onActivityResult skips the server refresh. onResume then clears it again.
     */
    private boolean activityResult = false;

    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Only INFO_CODE messages are acted on; other codes fall through to the base handler.
            if (msg.what == INFO_CODE) {
                ToastUtil.showShort((String) msg.obj);
            }
            super.handleMessage(msg);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters. The views must be found before setupView and refreshView use them, and
        // initData must load the cached list and selection first, so the cached list is on screen
        // before the server reply arrives in onResume.
        setContentView(R.layout.fragment_alarmlist);
        initView();
        initData();
        setupView();
        refreshView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        mainList = (PagerScrollView) findViewById(R.id.mainlist);
        alarmList = (LinearLayout) findViewById(R.id.alarmlistlayout);
        addview = (TextView) findViewById(R.id.addview);
        addview.setText(getString(R.string.tv_add_new_voice));//新增播报
        uploading = (RelativeLayout) findViewById(R.id.uploading);
        // The upload progress is shown only while a new recording is being uploaded.
        uploading.setVisibility(View.GONE);
        voice_volume = (LinearLayout) findViewById(R.id.voice_volume);
        // The volume hint starts hidden; a tap on a row hands it to Utils.setVolumeSmallPrompt.
        voice_volume.setVisibility(View.GONE);
        noChoicebtn = (ImageView) findViewById(R.id.nochoicebtn);
    }

    /**
     * 加载初始数据
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            choiceRingId = intent.getLongExtra("ringid", 0);
            ringoralarm = intent.getIntExtra("RingorAlarm", 0);
            user_id = intent.getStringExtra("user_id");
        }

        // Every play and stop on this screen goes through this one player.
        mMediaPlayer = MediaPlayerFactory.getInstance();

        // The two modes read different cache entries: "alarm_ring" for ringtones, null for
        // broadcasts.
        if (ringoralarm == 1) {
            // 从缓存取铃声列表数据
            ringInfoList = SaveOrReadUtil.readAlarmRingInfoData(this, lv.getLocalFamilyId(), "alarm_ring");
        } else {
            // 从缓存取录音播报列表数据
            ringInfoList = SaveOrReadUtil.readAlarmRingInfoData(this, lv.getLocalFamilyId(), null);
        }
        // 从缓存去闹钟列表数据
        alarmInfoList = SaveOrReadUtil.readAlarmInfoData(this, lv.getLocalFamilyId());
        // Name for the incoming id, looked up in the cached list. refreshView overwrites it when a
        // row matches.
        choiceRingName = AlarmUtils.getAlarmRingorVoiceName(choiceRingId, ringInfoList);

    }

    /**
     * 初始化视图
     */
    private void setupView() {
        setTitleLeftIv(R.drawable.btn_left, this);
        // Alarm mode hides both the record entry and the "none" row. Broadcast mode shows them.
        if (ringoralarm == 1) {
            setTitleTv("闹钟铃声");
            findViewById(R.id.newalarmlayout).setVisibility(View.GONE);
            findViewById(R.id.rl_no).setVisibility(View.GONE);//不设置
        } else {
            setTitleTv("语音播报");
            findViewById(R.id.newalarmlayout).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_no).setVisibility(View.VISIBLE);//不设置
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        //从录音上传返回时activityResult=true，此时不重新获取铃声列表数据
        if (!activityResult) {
            activityResult = false;
            // Runs on first show and on every other return to the screen, including a cancelled
            // recording, and replaces the cached list with the server's.
            getAlarmRingInfo();
        } else {
            activityResult = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops playback when the screen leaves the foreground, for example while the recording
        // screen is open.
        if (mMediaPlayer != null)
            stopRing();
    }


    /**
     * 获取铃声列表
     */
    private void getAlarmRingInfo() {
        HashMap<String, String> map = new HashMap<>();
        map.put("baby_id", user_id);
        map.put("family_id", lv.getLocalFamilyId());
        map.put("token", lv.getToken());
        //获取铃声/播报列表
        HttpUtils.getAlarmRingList(user_id, new HttpListener() {
            @Override
            public void onSuccess(Object... objects) {
                // The list is cleared before the reply is read. The view is redrawn even when
                // the reply holds no entries.
                ringInfoList.clear();
                AlarmRingInfos infos = (AlarmRingInfos) objects[0];
                // Mode 1 keeps the reply's alarms list and mode 0 its rings list. A null list
                // leaves the screen with no rows.
                if (ringoralarm == 1) {
                    if (infos.alarms != null) {
                        ringInfoList.addAll(infos.alarms);
                    }
                } else {
                    if (infos.rings != null) {
                        ringInfoList.addAll(infos.rings);
                    }
                }
                refreshView();
            }

            // A failed request leaves the list and rows as they were.
            @Override
            public void onFailure(Object... objects) {

            }
        });

    }

    /**
     * 根据铃声列表改变视图
     */
    @SuppressLint({"ResourceAsColor", "InflateParams"})
    private void refreshView() {
        // Rebuilds everything from ringInfoList and choiceRingId. The old rows and both parallel
        // lists are cleared first, so index i stays the same in all three.
        alarmList.removeAllViews();
        ringBtn.clear();
        ringChoiceFlag.clear();
        //选中状态
        if (choiceRingId == 0) {
            // The "none" mark shows only when nothing is selected.
            noChoicebtn.setVisibility(View.VISIBLE);
        } else {
            noChoicebtn.setVisibility(View.GONE);
        }

        if (ringInfoList != null && ringInfoList.size() > 0) {
            for (int i = 0; i < ringInfoList.size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.babyname_item, null);
                //获取当前条数据
                final AlarmRingInfoBean ringInfoBean = ringInfoList.get(i);
                TextView nameView = (TextView) view.findViewById(R.id.names);//铃声条目名字
                WidgetUtil.getInstance().handleTextView(nameView, ringInfoBean.getName());

                ImageView choicebtn = (ImageView) view.findViewById(R.id.choicebtn);
                ringBtn.add(choicebtn);
                //如果是选中状态
                if (choiceRingId == ringInfoBean.getId()) {
                    // The matching row also refreshes choiceRingName, so a name changed on the
                    // server reaches goBack after the next reply.
                    ringChoiceFlag.add(true);
                    choiceRingName = ringInfoBean.getName();
                    choicebtn.setVisibility(View.VISIBLE);
                } else {
                    ringChoiceFlag.add(false);
                    choicebtn.setVisibility(View.GONE);
                }

                // Row index captured for the listeners. It is valid only until the next
                // refreshView, which rebuilds every listener.
                final int listnum = i;
                //设置选中响应事件
                view.setOnClickListener(new OnClickListener() {
                    // setChoiceBtn hides every other mark and sets choiceRingId, and this row's
                    // mark is then shown. Playback starts on a new thread because prepare is
                    // synchronous and the worker may also wait for playLock.
                    public void onClick(View arg0) {
                        noChoicebtn.setVisibility(View.GONE);
                        setChoiceBtn(true, listnum);
                        ringChoiceFlag.set(listnum, true);
                        choicebtn.setVisibility(View.VISIBLE);
                        choiceRingId = ringInfoList.get(listnum).getId();
                        choiceRingName = ringInfoList.get(listnum).getName();
                        Utils.setVolumeSmallPrompt(voice_volume);//铃声被选择后，音量左右滑动
                        // The sequence number is taken here on the main thread, before the thread
                        // starts, so a later tap or stopRing cancels this request.
                        final int seq = ++playSeq;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                playRingIfLatest(ringInfoBean, seq);//播放音频
                            }
                        }).start();
                    }
                });
                //设置长按响应事件
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {//长按编辑
                        // Only user recordings (sys 0) in broadcast mode open the rename/delete
                        // dialog.
                        if (ringInfoBean.getSys() == 0 && ringoralarm == 0) {//判断是否可编辑
                            showEditDialog(ringInfoBean, listnum);
                        }
                        return false;
                    }
                });
                alarmList.addView(view);
            }
        }
    }


    /**
     * 播放mp3/amr
     *
     * @param ringInfoBean AlarmRingInfoBean 铃声信息
     */
    private void playRing(AlarmRingInfoBean ringInfoBean) {
        // Runs only under playLock, from playRingIfLatest. It prefers a cached .amr, then a cached
        // .mp3. Failing both, it streams from the server, trying amr_url before mp3_url, and
        // starts a background download so the next play finds the file.
        String path = "";
        String url = "";
        long id = ringInfoBean.getId();
        String amr_url = ringInfoBean.getAmr_url();
        String mp3_url = ringInfoBean.getMp3_url();
        // Cached files are named ringCachePrefix(), ring id and extension. getFileFromServer uses
        // the same prefix so a downloaded file is found on the next play.
        // For example, ring id 42 in alarm mode ends in "_1_42.amr" under ALARMRINGPATH.
        String t = ringCachePrefix();
        //查询本地amr文件夹是否存在该语音文件
        if (Files.fileIfExist(Constants.ALARMRINGPATH + t + id + ".amr")) {
            path = Constants.ALARMRINGPATH + t + id + ".amr";
            url = path;
        }
        //查询本地mp3文件夹是否存在该语音文件
        else if (Files.fileIfExist(Constants.ALARMRINGPATH + t + id + ".mp3")) {
            path = Constants.ALARMRINGPATH + t + id + ".mp3";
            url = path;
        }
        //本地都没有，去下载播放；优先下载amr格式语音
        else {
            // If neither URL is usable, nothing is downloaded or played.
            url = amr_url;
            if (Utils.isEmpty(amr_url))
                url = mp3_url;

            path = url;
            if (!Utils.isEmpty(url))
                downRingFromServer(url, id);
        }
        if (!Utils.isEmpty(path)) {
            try {
                // Stop and reset return the shared player to its idle state so setDataSource is
                // accepted after an earlier play. prepare blocks until the source is ready.
                // Failures such as an unreachable URL are only printed.
                if (mMediaPlayer.isPlaying())
                    mMediaPlayer.stop();
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(path);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Prefix of a cached ring file under ALARMRINGPATH: product version, "_", ringoralarm, "_".
     * Playing, downloading and deleting a ring all name its file with it.
     */
    private String ringCachePrefix() {
        return FamilyUtils.getTimoProductVersion(user_id) + "_" + ringoralarm + "_";
    }

    /**
     * 仅当请求仍为最新时播放
     */
    private void playRingIfLatest(AlarmRingInfoBean ringInfoBean, int seq) {
        // The check and the play happen under one lock, so a newer tap or stop cannot slip in
        // between them.
        synchronized (playLock) {
            if (seq == playSeq) {
                playRing(ringInfoBean);
            }
        }
    }

    /**
     * 在后台停止播放
     */
    private void stopRing() {
        // Bumping playSeq cancels any play thread still waiting. The stop itself runs only if no
        // newer request has arrived, because a newer play stops the player anyway.
        final int seq = ++playSeq;
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (playLock) {
                    if (seq == playSeq && mMediaPlayer.isPlaying()) {
                        mMediaPlayer.stop();
                    }
                }
            }
        }).start();
    }

    /**
     * 启用异步任务后台下载铃声文件到本地
     * @param url String 铃声Url
     * @param ringid long 铃声id
     */
    private void downRingFromServer(final String url, final long ringid) {
        // Nothing happens when the download ends; the file is picked up only by a later playRing.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                getFileFromServer(url, ringid);
                return null;
            }

            protected void onPostExecute(Void result) {

            }

        }.execute();
    }

    /**
     * 下载铃声文件到本地
     * @param url String 铃声Url
     * @param ringid long 铃声id
     */
    private synchronized void getFileFromServer(String url, long ringid) {
        // Being synchronized on the activity, downloads run one at a time. The extension comes
        // from the URL, so the file lands where playRing looks. For example, an .amr URL for ring
        // 42 is saved as the prefix plus "42.amr".
        String filepath = "";
        String t = ringCachePrefix();
        if (url.contains(".amr")) {
            filepath = Constants.ALARMRINGPATH + t + ringid + ".amr";
        } else if (url.contains(".mp3")) {
            filepath = Constants.ALARMRINGPATH + t + ringid + ".mp3";
        }
        Files.getFileFromServer(url, filepath);
    }

    /**
     * 显示删除提醒对话框
     *
     * @param id  铃声id
     * @param num 列表中序号
     */
    private void showDelUsingRingDialog(final long id, final int num) {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        // show() comes before setContentView so the custom layout replaces the content the dialog
        // installs when first shown; the buttons are then found on that window.
        dlg.show();
        Window window = dlg.getWindow();
        View v = LayoutInflater.from(this).inflate(R.layout.handledialog, null);
        TextView text = (TextView) v.findViewById(R.id.content);
        text.setText(R.string.alarm_delring_warning);
        window.setContentView(v);
        TextView viewbyid1 = (TextView) window.findViewById(R.id.yes);
        viewbyid1.setText(R.string.alarm_delkeep);
        viewbyid1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除铃声,铃声文件
                delRing(id, num);
                dlg.cancel();
            }
        });

        TextView viewbyid2 = (TextView) window.findViewById(R.id.no);
        viewbyid2.setText(R.string.alarm_delno);
        viewbyid2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
    }

    /**
     * 显示编辑对话框(重命名/删除)
     *
     * @param ringInfoBean AlarmRingInfoBean 铃声信息
     * @param num          int 列表中序号
     */
    private void showEditDialog(final AlarmRingInfoBean ringInfoBean, final int num) {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        View v = LayoutInflater.from(this).inflate(R.layout.editdialog, null);
        TextView title = (TextView) v.findViewById(R.id.title);//条目名字
        title.setText(ringInfoBean.getName());

        TextView text_rename = (TextView) v.findViewById(R.id.edit1);//重命名
        text_rename.setText(getString(R.string.tv_rename));

        TextView text_del = (TextView) v.findViewById(R.id.edit2);//删除
        text_del.setText(getString(R.string.tv_delete));

        window.setContentView(v);
        text_rename.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditRingNameDialog(ringInfoBean.getId(), ringInfoBean.getName());
                dlg.cancel();
            }
        });
        text_del.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // ifUsing checks the alarm list read from cache in initData. A ring set on any
                // alarm gets a warning before it is deleted.
                if (ifUsing(ringInfoBean.getId())) {
                    showDelUsingRingDialog(ringInfoBean.getId(), num);
                } else {
                    delRing(ringInfoBean.getId(), num);
                }
                dlg.cancel();
            }
        });
    }

    /**
     * 重命名铃声/播报名字
     *
     * @param ringid 要重命名的铃声id
     * @param name   铃声原名字
     */
    private void showEditRingNameDialog(final long ringid, String name) {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        View v = LayoutInflater.from(this).inflate(R.layout.edit_dialog, null);
        final TextViewWithClean nnedit = (TextViewWithClean) v.findViewById(R.id.namet);//新名字
        nnedit.setText(name);//显示原名字
        final TextView error_tv = (TextView) v.findViewById(R.id.error_tv);//错误提示
        nnedit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                error_tv.setVisibility(View.GONE);
                // Length is counted in chars, so Chinese and Latin text share the 30 limit. Every
                // edit first hides the warning, which comes back only while the text is over the
                // limit.
                if (editable.length() > 30) {//设置中文30个字最多
                    error_tv.setVisibility(View.VISIBLE);
                    error_tv.setText(getString(R.string.tv_30_char_at_moust));//30个字以下
                }
            }
        });

        TextView viewbyid1 = (TextView) v.findViewById(R.id.yes);
        viewbyid1.setText(getString(R.string.dialog_btn_save));//保存
        viewbyid1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = nnedit.getEditText().getEditableText().toString();
                // Only a non-empty name of at most 30 chars is sent. Otherwise error_tv is shown
                // and the dialog stays open.
                if (!Utils.isEmpty(text) && text.length() <= 30) {
                    editRing(ringid, text);
                    dlg.cancel();
                } else {
                    error_tv.setVisibility(View.VISIBLE);
                }
            }
        });

        TextView viewbyid2 = (TextView) v.findViewById(R.id.no);
        viewbyid2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
        // Unlike the other dialogs, this one gets its view before show, through setView with no
        // padding.
        dlg.setView(v, 0, 0, 0, 0);
        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Requested in onShow because the edit field has no visible window to attach the
                // keyboard to before then.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(nnedit.getEditText(), InputMethodManager.SHOW_IMPLICIT);
            }
        });
        dlg.show();
    }

    /**
     * 根据填写名字更改铃声
     * @param ringid long 铃声id
     * @param name String 铃声名字
     */
    private void editRing(final long ringid, final String name) {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", "" + ringid);
        map.put("name", name);
        map.put("token", lv.getToken());
        HttpPresenter.getInstance().updateRing(map, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData s) {
                super.onNext(s);
                // On code 200 the whole list is fetched again rather than renamed in place, so the
                // row and choiceRingName pick up the server's name. Other codes change nothing
                // here.
                if (s.getCode() == 200) {
                    getAlarmRingInfo();
                }
            }
        });
    }

    /**
     * 被使用状态
     *
     * @param id 要检测使用状态的铃声id
     * @return boolean 是否被使用
     */
    private boolean ifUsing(long id) {
        // Linear scan that stops at the first alarm whose ring equals id. An empty alarm list
        // gives false.
        boolean flag = false;
        for (int i = 0; i < alarmInfoList.size(); i++) {
            long using = alarmInfoList.get(i).getRing();
            if (using == id) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * 删除铃声
     * @param delId long 要删除的铃声id
     * @param num int 删除的铃声对应在列表中的序号
     */
    private void delRing(final long delId, final int num) {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", "" + delId);
        map.put("token", lv.getToken());
        HttpPresenter.getInstance().deleteRing(map, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData s) {
                super.onNext(s);
                //删除成功
                Files.deleteFile(Constants.ALARMRINGPATH + delId + ".amr");//删除文件
                // The bare id.amr is the name onActivityResult gives an uploaded recording. The
                // prefixed .amr and .mp3 are the names playback caches under.
                String t = ringCachePrefix();
                Files.deleteFile(Constants.ALARMRINGPATH + t + delId + ".amr");
                Files.deleteFile(Constants.ALARMRINGPATH + t + delId + ".mp3");
                // Deleting the selected ring falls back to "none", which refreshView then marks.
                if (choiceRingId == delId) {
                    choiceRingId = 0;
                }
                // num is the row index from when the dialog opened. The size check only keeps
                // remove from throwing if the list has shrunk since then.
                if (ringInfoList.size() > num) {
                    ringInfoList.remove(num);//更改界面
                }
                refreshView();
            }
        });
    }

    /**
     * 设置选中状态
     *
     * @param ifChoice boolean 是否选中
     * @param num      int 选中铃声在列表中序号
     */
    private void setChoiceBtn(boolean ifChoice, int num) {
        // Clears every mark and flag, then marks row num and stores its id. With ifChoice false,
        // num is not read and the selection becomes 0, which also works on an empty list.
        for (int i = 0; i < ringBtn.size(); i++) {
            ringChoiceFlag.set(i, false);
            ringBtn.get(i).setVisibility(View.GONE);
        }
        if (ifChoice) {
            choiceRingId = ringInfoList.get(num).getId();
            ringBtn.get(num).setVisibility(View.VISIBLE);
        } else {
            choiceRingId = 0;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                goBack();
                break;
            //跳转录音页面
            case R.id.newalarmlayout:
                // Playback stops before the recording screen opens. Request code 1 is the one
                // onActivityResult matches.
                if (mMediaPlayer != null) {
                    stopRing();
                }
                Intent intent = new Intent();
                intent.setClass(AlarmRingActivity.this, AlarmRecordRingDialogActivity.class);
                startActivityForResult(intent, 1);
                break;
            //设为无响铃/播报
            case R.id.rl_no:
                if (mMediaPlayer != null) {
                    stopRing();
                }
                setChoiceBtn(false, 0);
                choiceRingId = 0;
                // The "none" mark is shown directly because refreshView is not called here.
                noChoicebtn.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 录音完成后上传处理
     * @param requestCode int 请求码
     * @param resultCode int 返回码
     * @param data Intent 返回数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 20 for request 1 is handled. amrpath must be set and ringtime positive,
        // but the file uploaded is the converted one named from the local user id and ringtime.
        // For example, user 7 with ringtime 1700 gives ALARMRINGPATH + "7_1700.amr".
        if (requestCode == 1 && resultCode == 20) {
            //amr文件地址
            String amrpath = data.getStringExtra("amrpath");
            //amr文件命名时间戳
            long longExtra = data.getLongExtra("ringtime", 0);
            if (!Utils.isEmpty(amrpath) && longExtra > 0) {
                uploading.setVisibility(View.VISIBLE);//显示上传进度
                //转码生成的amr文件以ringtime长整数命名
                boolean b = AlarmUtils.amrFormat("" + longExtra);
                String filepath = Constants.ALARMRINGPATH + LocalVariable.getInstance().getLocalUserId() + "_" + longExtra + ".amr";
                Utils.setLog(TAG + "转码结果：" + b);
                final File file = new File(filepath);
                // File.length is 0 for a missing file, so a failed conversion skips the upload.
                if (file.length() > 0) {
                    //表明从录音页面返回，onResume时不再重新获取铃声列表
                    activityResult = true;
                    HashMap<String, String> map = new HashMap<>();
                    map.put("token", lv.getToken());
                    HttpPresenter.getInstance().addAlarmRing(file, map, new SubscriberListener<AlarmRingInfoBean>() {
                        @Override
                        public void onNext(AlarmRingInfoBean bean) {
                            super.onNext(bean);
                            // The new ring becomes the selection and is appended locally instead
                            // of refetching the list.
                            choiceRingId = bean.id;
                            choiceRingName = bean.name;//新上传的铃声
                            ringInfoList.add(bean);//添加新铃声
                            // The renamed file uses the bare id.amr name that delRing also
                            // removes.
                            boolean renameTo = file.renameTo(new File(Constants.ALARMRINGPATH + choiceRingId + ".amr"));
                            LogUtil.e(TAG, "localdata.size()===" + ringInfoList.size() + ", file rename " + renameTo);
                        }

                        @Override
                        public void onApiException(ApiException e) {
                            super.onApiException(e);
                            //本地对应的.amr文件不删除
                            if (!Utils.isEmpty(e.getMsg())) {
                                sendToast(e.getMsg());
                            }
                        }

                        @Override
                        public void onComplete() {
                            super.onComplete();
                            // Hides the progress, redraws with the appended row and scrolls so the
                            // new last row is in view.
                            uploading.setVisibility(View.GONE);
                            refreshView();
                            mainList.fullScroll(View.FOCUS_DOWN);//滑动到底部
                        }
                    });
                }
            }
        }
    }

    /**
     * handle发出toast
     * @param msg handle发出的消息内容
     */
    private void sendToast(String msg) {
        Message message = new Message();
        // With INFO_CODE, mHandler shows the text as a toast on the thread it was created on.
        message.what = INFO_CODE;
        message.obj = msg;
        mHandler.sendMessage(message);
    }

    /**
     * 点击返回按钮的逻辑
     */
    private void goBack() {
        Intent intent = new Intent(AlarmRingActivity.this, AlarmEditActivity.class);
        intent.putExtra("ringid", choiceRingId);
        intent.putExtra("ringname", choiceRingName);
        // setResult hands the extras to the activity that started this one; the class set on the
        // intent does not route it. choiceRingName may still be unset when the id is 0.
        AlarmRingActivity.this.setResult(20, intent);
        AlarmRingActivity.this.finish();
    }


    /**
     * 点击返回键的逻辑，等同goBack
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns the selection the same way the title button does, instead of
        // finishing without a result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
