/*
 * Shows the result of checking a photo of arithmetic answers. The image path comes from the
 * fragment arguments and the file is uploaded for grading. The graded list is counted for wrong
 * answers, and the outcome is posted as a Message to a Handler that updates the screen on the main
 * thread. initView must create that Handler before initData starts the upload. The Handler then
 * draws the marks over the photo, and when nothing is wrong it opens a dialog that offers sharing.
 */
package com.evrovan.upd.x1.fragment.oral;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.oral.oral.OralCalResultBean;
import com.evrovan.upd.x1.fragment.BasePageFragment;
import com.evrovan.upd.x1.fragment.EasyPageManager;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.views.oral.GraffitiView;
import com.evrovan.upd.x1.views.oral.ImageLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description: 口算结果页
 */
public class OralCalFragment extends BasePageFragment implements View.OnClickListener {
    private static String TAG = "OralCalFragment";

    private GraffitiView graffitiView;// 涂鸦view
    private TextView tv_test_result;
    private ProgressBar bar_loading;
    private Handler handler;
    private RelativeLayout rl_bottom;
    private RelativeLayout rl_title;
    private ImageLayout layout_img_bg;
    private TextView tv_result_desc;

    /**
     * Number of graded items whose flag is 0. It is reset on each response, and setResultView
     * reads it to decide whether the praise dialog appears.
     */
    private int wrongMathQues = 0;
    private String imgUrl;// 拍照返回照片路径

    /**
     * Replaced by the list from the server when grading succeeds. Until then it is the empty list.
     */
    private List<OralCalResultBean> resultList = new ArrayList<>();// 解析的所有结果

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_oral_result, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView runs first because initData may post to handler right away, for example when
        // the file is missing.
        initView();
        initData();
        setupView();
    }

    private void initView() {
        caller.setFullScreen(View.GONE);// 不显示回退标题 状态栏
        rl_bottom = (RelativeLayout) caller.findViewById(R.id.rl_bottom);
        rl_title = (RelativeLayout) caller.findViewById(R.id.rl_title);
        tv_result_desc = (TextView) caller.findViewById(R.id.tv_result_desc);

        // arg1 carries the outcome: 0 failure, 1 all correct, 2 some wrong. Every case hides the
        // progress bar. The Handler binds to the looper of the thread that creates it, here the
        // main thread. Messages are dispatched only after this lifecycle callback returns, so
        // bar_loading, assigned below, is set by the time handleMessage runs.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                bar_loading.setVisibility(View.GONE);
                if (msg.arg1 == 0) {
                    tv_result_desc.setText(R.string.oral_result_fail1);
                } else if (msg.arg1 == 1) {// 计算完成 显示赞
                    setResultView(resultList);
                    tv_result_desc.setText(R.string.oral_result_success);
                } else if (msg.arg1 == 2) {// 计算完成 显示正确数
                    tv_result_desc.setText(R.string.oral_result_fail2);
                    setResultView(resultList);
                }
            }
        };
        layout_img_bg = (ImageLayout) caller.findViewById(R.id.layout_img_bg);
        bar_loading = (ProgressBar) caller.findViewById(R.id.bar_loading);
        graffitiView = (GraffitiView) caller.findViewById(R.id.gv_oral);
        tv_test_result = (TextView) caller.findViewById(R.id.tv_test_result);
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            imgUrl = bundle.getString("imgurl");
            LogUtil.e(TAG, "Imgurl========" + imgUrl);
            uploadPic();
        }
    }

    private void setupView() {
        graffitiView.setFilePath(imgUrl);
        ImageLoader.getInstance().displayImage("file://" + imgUrl, graffitiView);
    }

    /**
     * 上传文件
     */
    private void uploadPic() {
        // If the file is missing, no request is sent and a failure message is posted instead.
        File file = new File(imgUrl);
        if (file.exists()) {
            HttpPresenter.getInstance().judge(new HashMap<>(), file, new SubscriberListener<ArrayList<OralCalResultBean>>() {
                @Override
                public void onNext(ArrayList<OralCalResultBean> result) {
                    super.onNext(result);
                    resultList = result;
                    wrongMathQues = 0;
                    // Counts wrong items. For example, five results with flags 1,0,1,0,1 give
                    // wrongMathQues 2, which later selects arg1 = 2.
                    if (resultList != null && resultList.size() > 0) {
                        for (OralCalResultBean bean : resultList) {
                            if (bean.flag == 0) {
                                wrongMathQues = wrongMathQues + 1;
                            }
                        }
                    }
                    // Summary text with the total and wrong counts. It is logged and uploaded with
                    // the image path, and attached as msg.obj, which handleMessage does not read.
                    String text = "总共" + "  " + resultList.size() + "  " + "道， 错误" + " " + wrongMathQues + "  " + "道";
                    LogUtil.e(TAG, "resultList.size()============" + resultList.size() + ", 错误题数========" + wrongMathQues + "道");
                    // 批改结果上传
                    TracLog.opUpload(imgUrl, text);
                    // Zero wrong items selects code 1 (praise). Any other count selects code 2.
                    if (wrongMathQues == 0) {
                        Message msg = new Message();
                        msg.arg1 = 1;// 全对
                        msg.obj = text;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.arg1 = 2;// 含有错误
                        msg.obj = text;
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    Message msg = new Message();
                    msg.arg1 = 0;// 失败
                    handler.sendMessage(msg);
                }
            });
        } else {
            Message msg = new Message();
            msg.arg1 = 0;// 失败
            handler.sendMessage(msg);
        }
    }

    /**
     * 给控件赋值
     *
     * @param result
     */
    private void setResultView(List<OralCalResultBean> result) {
        // 设置文字以及涂鸦
        if (result != null && result.size() > 0) {
            // Draws the marks only when there is at least one result, so an empty response leaves
            // the plain photo.
            graffitiView.setDrawType(result, 2);
        }
        // 分享
        if (wrongMathQues == 0) {
            showShoppingPop();
        }
    }

    /**
     * 答案正确弹出框
     */
    private void showShoppingPop() {
        // getContext() is null once the fragment is detached, which can happen before the upload
        // callback arrives, so no dialog is built then.
        if (getContext() == null) {
            return;
        }
        final AlertDialog dlg = new AlertDialog.Builder(getContext()).create();
        if (dlg == null) {
            return;
        }
        // The dialog is shown before its window content is replaced. AlertDialog installs its own
        // layout when it is first shown, so setting the custom layout earlier would be
        // overwritten.
        dlg.show();
        Window window = dlg.getWindow();
        dlg.setCanceledOnTouchOutside(false);
        // Neither the back key nor an outside tap closes the dialog, so only iv_oral_close
        // dismisses it.
        dlg.setCancelable(false);
        window.setContentView(LayoutInflater.from(getContext()).inflate(R.layout.fragment_oral_dialog, null));
        window.findViewById(R.id.btn_oral_share).setOnClickListener(new View.OnClickListener() {// 分享
            @Override
            public void onClick(View v) {
                Bundle arg1 = new Bundle();
                // Passed under the same "imgurl" key that OralShareFragment reads its image path
                // from.
                arg1.putString("imgurl", imgUrl);

                // 调用分享
                EasyPageManager.oralShare.showMyPage(getActivity(), arg1);
            }
        });
        window.findViewById(R.id.iv_oral_close).setOnClickListener(new View.OnClickListener() {// 关闭当前退出
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both the title back button and the retake button finish the host, returning to the photo
        // screen.
        int i = v.getId();
        if (i == R.id.btn_title_left || i == R.id.tv_takephoto) {
            // 退回到拍照页面
            caller.finish();
        } else if (i == R.id.iv_img) {
            // 隐藏显示标题栏和底部
            if (rl_bottom.getVisibility() == View.VISIBLE) {
                rl_bottom.setVisibility(View.GONE);
                rl_title.setVisibility(View.GONE);
            } else {
                rl_title.setVisibility(View.VISIBLE);
                rl_bottom.setVisibility(View.VISIBLE);
            }
        }
    }
}
