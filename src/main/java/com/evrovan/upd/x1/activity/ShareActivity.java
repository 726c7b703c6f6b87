package com.evrovan.upd.x1.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.share.manager.IShareManager;
import com.evrovan.passportsdk.share.manager.ShareManagerFactory;
import com.evrovan.upd.x1.Constant.ShareType;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.social.FeedItemBean;
import com.evrovan.upd.x1.utils.ShareUtil;
import com.evrovan.upd.x1.utils.ToastUtil;

import org.json.JSONObject;

/**
 * Shares to WeChat (friends or moments) or Weibo, as "share_type" says: a feed ("Feed"), a web
 * page ("share_url", "share_title", "share_desc", unless "share_web_page" is false) or the captured
 * image with its text ("share_content"). It closes when the share ends.
 */
public class ShareActivity extends BaseActivity {

    public static void startActivity(Activity activity, String title, String desc, String url, ShareType type) {
        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtra("share_type", type.getValue());
        intent.putExtra("share_web_page", true);
        intent.putExtra("share_title", title);
        intent.putExtra("share_desc", desc);
        intent.putExtra("share_url", url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(View.GONE);
        Intent intent = getIntent();
        ShareType type = ShareType.WECHAT_SESSION;
        for (ShareType t : ShareType.values()) {
            if (t.getValue() == intent.getIntExtra("share_type", -1)) {
                type = t;
            }
        }
        IShareManager manager = ShareManagerFactory.getInstance(this).createShareManager(this,
                type == ShareType.SINA_WEIBO ? ShareManagerFactory.ProviderType.WEIBO : ShareManagerFactory.ProviderType.WECHAT);
        if (!manager.isInstalled(this)) {
            ToastUtil.showShort(type == ShareType.SINA_WEIBO ? R.string.noinstalledsina : R.string.noinstalledweixin);
            finish();
            return;
        }
        IResponseUIListener listener = new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                ToastUtil.showShort("分享成功");
                ShareUtil.getInstance().clearBitmap();
                finish();
            }

            @Override
            public void onFail(int failCode, String strMsg) {
                ToastUtil.showShort("分享失败");
                finish();
            }
        };
        String content = intent.getStringExtra("share_content");
        FeedItemBean feed = (FeedItemBean) intent.getSerializableExtra("Feed");
        if (feed != null) {
            ShareUtil.getInstance().shareBlogMuti(this, manager, type, content, feed, listener);
        } else if (intent.getBooleanExtra("share_web_page", true)) {
            ShareUtil.getInstance().shareWebUrl(this, type, manager, intent.getStringExtra("share_title"),
                    intent.getStringExtra("share_desc"), intent.getStringExtra("share_url"), listener);
        } else {
            ShareUtil.getInstance().shareImage(this, type, manager, content, listener);
        }
    }
}
