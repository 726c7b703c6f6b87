/*
 * Shows three onboarding pages in a ViewPager with a row of indicator dots, and the last page's
 * button leaves the guide. `initView` builds the pages and attaches the adapter, `initPoint`
 * creates the dots, and `setupView` keeps the dots in step with page changes, hiding them on the
 * last page. `jumpActivity` records that the guide was seen, then picks the next screen from the
 * stored token and fields of `Constants.aui`. It passes on the invitation code and page-jump
 * extras taken from the launching intent.
 */
package com.evrovan.upd.x1.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity {

    private ViewPager mViewPager;
    private ArrayList<View> views = new ArrayList<View>();
    /**
     * The dot count comes from this value, not from `views.size()`, so it must equal the number of
     * pages added in `initView`.
     */
    private int viewNums = 3;
    private LinearLayout ln_indicator;
    private ImageView[] tips;
    private String invite_code;
    private String pagejump;
    private int versionCode;

    /**
     * Serves the prebuilt page views. `instantiateItem` attaches a page and returns the view
     * itself as its key, which is why `isViewFromObject` compares identity.
     */
    PagerAdapter mPagerAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(View view, int position, Object object) {
            ((ViewPager) view).removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(View view, int position) {
            ((ViewPager) view).addView(views.get(position));
            return views.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        setFullScreen(8);

        // `initView` must run before `initPoint`, which reads the pager's current item, and
        // `initPoint` before `setupView`, whose listener indexes `tips`.
        initData();
        initView();
        initPoint();
        setupView();
        TracLog.opIn("appguide");
    }

    private void initData() {
        versionCode = Utils.getVersionCode();
        Intent intent = getIntent();
        if (intent != null) {
            pagejump = intent.getStringExtra("PageJump");
            invite_code = intent.getStringExtra("InvitationCode");
        }
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        ln_indicator = (LinearLayout) findViewById(R.id.indicator);

        LayoutInflater mInflater = LayoutInflater.from(this);

        View viewPage1 = mInflater.inflate(R.layout.layout_help1, null);
        LinearLayout ll_bg1 = (LinearLayout) viewPage1.findViewById(R.id.ll_bg);
        ll_bg1.setBackgroundColor(Color.parseColor("#F2D373"));
        ImageView imv1 = (ImageView) viewPage1.findViewById(R.id.imageView1);
        imv1.setImageResource(R.drawable.guide_image_1);

        View viewPage2 = mInflater.inflate(R.layout.layout_help1, null);
        LinearLayout ll_bg2 = (LinearLayout) viewPage2.findViewById(R.id.ll_bg);
        ll_bg2.setBackgroundColor(Color.parseColor("#F7C9BE"));
        ImageView imv2 = (ImageView) viewPage2.findViewById(R.id.imageView1);
        imv2.setImageResource(R.drawable.guide_image_2);

        View viewPage3 = mInflater.inflate(R.layout.layout_help2, null);
        RelativeLayout rl_bg = (RelativeLayout) viewPage3.findViewById(R.id.rl_bg);
        rl_bg.setBackgroundColor(Color.parseColor("#BCE6F9"));
        ImageView imv3 = (ImageView) viewPage3.findViewById(R.id.imageView1);
        imv3.setImageResource(R.drawable.guide_image_3);

        // Only the third page carries the button that leaves the guide.
        Button btn=(Button) viewPage3.findViewById(R.id.ib_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpActivity();
            }
        });

        views.add(viewPage1);
        views.add(viewPage2);
        views.add(viewPage3);
        mViewPager.setAdapter(mPagerAdapter);
    }

    private void initPoint() {
        tips = new ImageView[viewNums];
        ln_indicator.removeAllViews();
        // With a single page no dots are drawn.
        if (tips.length == 1) { // 当只有一页时，不要显示圆点了。
            return;
        }
        for (int i = 0; i < tips.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            tips[i] = imageView;
            // Right after creation the current item is 0, so the first dot starts selected.
            if (i == mViewPager.getCurrentItem()) {
                tips[i].setBackgroundResource(R.drawable.ic_pagecontrol_selected);
            } else {
                tips[i].setBackgroundResource(R.drawable.ic_pagecontrol_unselected);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            lp.leftMargin = 5;
            lp.rightMargin = 5;
            ln_indicator.addView(imageView, lp);
        }
    }

    private void setupView() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                TracLog.opShow("appguide","appguide%"+position);
                // The length guard prevents a modulo by zero. With 3 dots, positions 0 to 2 map to
                // themselves.
                if (tips.length != 0) {
                    setImageBackground(position
                            % tips.length);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setImageBackground(int selectItems) {
        for (int i = 0; i < tips.length; i++) {
            tips[i].setVisibility(View.VISIBLE);
            if (i == selectItems) {
                tips[i].setBackgroundResource(R.drawable.ic_pagecontrol_selected);
            } else {
                tips[i].setBackgroundResource(R.drawable.ic_pagecontrol_unselected);
            }
        }

        // Reaching the last page hides every dot; for example, selecting page 2 of 3 makes all
        // three invisible.
        if (selectItems == tips.length - 1) {
            for (ImageView imageView : tips) {
                imageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with `opIn` in `onCreate` to mark leaving the guide.
        TracLog.opOut("appguide");
    }

    /**
     * Saves "Guide_View" as true, then routes in this order. Without a token it goes to
     * `MainActivity`. Otherwise, `isprofile` 0 goes to profile editing with icon, name, token and
     * JumpType 2. Next, a non-empty invitation code goes to code entry. Then `isBind` 0 goes to
     * home if any members exist, or else clears the bind flag and opens scanning. Anything left
     * goes to home with pagejump. Every branch finishes this activity, so back does not return to
     * the guide.
     */
    private void jumpActivity() {

        lv.saveBoolSP("Guide_View", true);
        if (Utils.isEmpty(lv.getToken())) {
            Intent intent = new Intent(GuideActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            if (Constants.aui.isprofile == 0) {
                Intent intent = new Intent();
                intent.putExtra("headicon", Constants.aui.userIcon);
                intent.putExtra("uniqname", Constants.aui.userName);
                intent.putExtra("token", lv.getToken());
                intent.putExtra("JumpType", 2);
                intent.setClass(this, FirstLoginEditDataActivity.class);
                startActivity(intent);
                finish();
            } else {
                if (!Utils.isEmpty(invite_code)) {
                    Intent intent = new Intent(this, InputInvitationCodeActivity.class);
                    intent.putExtra("InvitationCode", invite_code);
                    startActivity(intent);
                    finish();
                } else {
                    if (Constants.aui.isBind == 0) {
                        if (Constants.aui.members != null && Constants.aui.members.size() > 0) {
                            Intent intent = new Intent();
                            intent.putExtra("token", lv.getToken());
                            intent.putExtra("pagejump", pagejump);
                            intent.setClass(this, HomeActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            lv.setSetToBind(false);
                            Intent intent = new Intent(this, StartScanningActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        Intent intent = new Intent(this, HomeActivity.class);
                        intent.putExtra("pagejump", pagejump);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is detached so the pager stops referencing the page views.
        mViewPager.setAdapter(null);
    }
}
