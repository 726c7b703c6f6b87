/*
 * Shows a photo of the child's arithmetic work next to the current user's avatar, then opens a
 * share chooser for the viewToShare area. The photo is a local file whose path arrives under
 * "imgurl". It is decoded in two passes, so the bitmap is scaled down to about screen size. The
 * share popup is posted to the main thread 500 ms after the activity is created.
 */
package com.evrovan.upd.x1.fragment.oral;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BaseActivity;
import com.evrovan.upd.x1.fragment.BasePageFragment;
import com.evrovan.upd.x1.imageprocess.ImageLoader;
import com.evrovan.upd.x1.utils.FamilyManager;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.ShareUtil;

/**
 * Description: 分享页面
 */
public class OralShareFragment extends BasePageFragment implements View.OnClickListener {

    public ImageView answer_iv;  // 封面
    private String imgUrl;// 题目图片本地路径


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        caller.setTitleVisibility(View.GONE);
        showShareWindow();
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view is kept and reused across calls. A reused view may still be attached
        // to its old container, and Android rejects adding a child that already has a parent, so
        // it is detached first.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.fragment_oral_share, null);
            initViews(view);
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void initViews(View view) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            imgUrl = bundle.getString("imgurl");
        }
        ImageView avatar_iv = (ImageView) view.findViewById(R.id.avatar_iv);
        ImageLoader.loadCircler(getActivity(), avatar_iv, FamilyUtils.getUserIcon(FamilyManager.currentUserId));

        answer_iv = (ImageView) view.findViewById(R.id.answers_iv);

        //图片是本地的 不是网络获取的 所以用BitmapFactory.decodeFile(imgUrl) 用来解析本地路径
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass: only outWidth and outHeight are filled in, and no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgUrl, options);
        options.inSampleSize = calculateSampleSize(options,
                view.getResources().getDisplayMetrics().widthPixels,
                view.getResources().getDisplayMetrics().heightPixels);
        options.inJustDecodeBounds = false;
        // Second pass decodes the real bitmap, reduced by inSampleSize in each dimension.
        Bitmap bitmap = BitmapFactory.decodeFile(imgUrl, options);
        answer_iv.setImageBitmap(bitmap);
    }

    /**
     * Doubles the factor while both halved dimensions still reach the requested size, so the
     * result is a power of two, at least 1. For example, a 4320x7680 image on a 1080x1920 screen
     * goes 1 → 2 → 4, and stops because 540 < 1080.
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth
                && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    private void showShareWindow() {
        // 用Handler延迟弹出分享窗口
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ShareUtil.getInstance().popShareType((BaseActivity) getActivity(), view.findViewById(R.id.viewToShare), "分享宝宝的口算成就");
            }
        }, 500);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
