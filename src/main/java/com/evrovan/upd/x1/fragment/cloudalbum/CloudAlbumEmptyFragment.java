/*
 * Shows the cloud album's empty-state screen: a picture, a tip text, and a help link whose content
 * depends on whether the cloud album is switched on. newInstance stores the flag in the arguments
 * Bundle. initData reads it into isCloudAlbumOpen during onCreate. onCreateView inflates the
 * layout and applies the flag. Tapping the help text opens HowDownAppActivity with a title and a
 * page address as extras.
 */
package com.evrovan.upd.x1.fragment.cloudalbum;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.HowDownAppActivity;
import com.evrovan.upd.x1.utils.LogUtil;

/*
* 云相册空相册界面
* */
public class CloudAlbumEmptyFragment extends Fragment {

    public static final String TAG = "CloudAlbumEmptyFragment";

    /**
     * Key under which newInstance writes the open flag and initData reads it back.
     */
    public static final String paramKey = "cloudAlbumOpened";

    public boolean isCloudAlbumOpen;

    public LinearLayout ll_whole;

    public ImageView iv_emptyPic;

    public TextView tv_empty_tips, tv_cloudAlbum_helper;

    /**
     * @param cloudAlbumStatus 云相册是否处于开启状态
     */
    public static CloudAlbumEmptyFragment newInstance(boolean cloudAlbumStatus) {
        Bundle args = new Bundle();
        // Keeping the flag in the arguments rather than a field lets it survive the system
        // recreating the fragment.
        args.putBoolean(paramKey, cloudAlbumStatus);
        CloudAlbumEmptyFragment fragment = new CloudAlbumEmptyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ll_whole = (LinearLayout) inflater.inflate(R.layout.fragment_cloud_album_empty, container, false);
        // initView must run before setupView, because setupView dereferences the views that
        // initView looks up.
        initView();
        setupView();
        return ll_whole;
    }

    public void initData() {
        Bundle args = getArguments();
        // getArguments() is null when the fragment was built without newInstance, so creating it
        // through newInstance is a precondition here.
        isCloudAlbumOpen = args.getBoolean(paramKey);
    }

    public void initView() {
        iv_emptyPic = (ImageView) ll_whole.findViewById(R.id.iv_emptyPic);
        tv_empty_tips = (TextView) ll_whole.findViewById(R.id.tv_empty_tips);
        tv_cloudAlbum_helper = (TextView) ll_whole.findViewById(R.id.tv_cloudAlbum_helper);
        tv_cloudAlbum_helper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d(TAG, "点击了 如何开启照片备份？");
                Intent intent = new Intent(getActivity(), HowDownAppActivity.class);
                intent.putExtra("title", "如何开启照片云备份");
                intent.putExtra("url", "http://help.example/web/faqnew/cloud_image.html");
                startActivity(intent);
            }
        });
    }

    public void setupView(){
        // Both branches show the same picture. Only the tip string changes, and the help link
        // appears only when the album is switched off.
        if (isCloudAlbumOpen) {
            iv_emptyPic.setImageResource(R.drawable.image_cloudphoto_empty);
            tv_empty_tips.setText(R.string.cloudAlbum_open_empty);
            tv_cloudAlbum_helper.setVisibility(View.GONE);
        } else {
            iv_emptyPic.setImageResource(R.drawable.image_cloudphoto_empty);
            tv_empty_tips.setText(R.string.cloudAlbum_close_empty);
            tv_cloudAlbum_helper.setVisibility(View.VISIBLE);
        }
    }


}
