/*
 * Shows and edits one daily schedule (workday time, weekend time, on/off state) for the family
 * members passed in the launching intent. initData reads the member and schedule lists and selects
 * index 0 of each. setupView then builds a tabbed pager when there are several members, draws the
 * selected schedule and asks the server for fresh schedules. Swiping pages or choosing tabs
 * replaces the shared `member` and `mScheduleBean` fields, which refreshView, the time picker, the
 * switch and save all read. Every edit is sent at once through save, and leaving returns the
 * on/off state with result code 12.
 */
package com.evrovan.upd.x1.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.TimoActivity;
import com.evrovan.upd.x1.adapter.HomePagerAdapter;
import com.evrovan.upd.x1.bean.ScheduleStoryBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.HttpManager;
import com.evrovan.upd.x1.imageprocess.ImageLoader;
import com.evrovan.upd.x1.manager.WiFiGuideDialogManager;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.widget.TimePickerDialog;

import java.util.ArrayList;
import java.util.List;

public class ScheduleSetKnowActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView nameTv, onTv, offTv, detailTv;
	private ImageView switchIv, iv_upbg;

	private LinearLayout bottomLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scheduleset_know);
		initData();
		initView();
		setupView();
	}

	/**
	 * `member` and `mScheduleBean` hold the current selection; they are replaced on page changes
	 * and after the server fetch, and every edit writes into `mScheduleBean` in place.
	 */
	private ArrayList<UserInfo.Member> members = new ArrayList<>();
	private UserInfo.Member member;
	private Dialog dateDialog;
	private ScheduleStoryBean mScheduleBean;
	private ArrayList<ScheduleStoryBean> mScheduleBeans;
	private ViewPager viewPager;
	private TabLayout tabLayout;
	private List<View> mListViews;
	private List<ImageView> pageViews;
	private WiFiGuideDialogManager wifiGuideDialogManager;

	/**
	 * Runs before initView and setupView, because setupView reads `members`, `mScheduleBeans` and
	 * `fromPage` set here.
	 */
	private void initData() {
		// Both casts are unchecked; when an extra is absent the list is null and `member` or
		// `mScheduleBean` stays null.
		members = (ArrayList<UserInfo.Member>) getIntent().getSerializableExtra("members");
		mScheduleBeans = (ArrayList<ScheduleStoryBean>) getIntent().getSerializableExtra("scheduleBeans");
		if (members != null && members.size() > 0) {
			member = members.get(0);
		}
		if (mScheduleBeans != null && mScheduleBeans.size() > 0) {
			mScheduleBean = mScheduleBeans.get(0);
		}

		wifiGuideDialogManager = WiFiGuideDialogManager.newInstance(this);
		// Receives `member` as selected just above, which is null when no members were passed.
		wifiGuideDialogManager.execute(member);
		fromPage = getIntent().getIntExtra("fromPage" , 0);

	}

	/**
	 * A value of 1 hides `iv_upbg`; a missing extra gives 0, which shows it.
	 */
	private int fromPage;
	private RelativeLayout schedule_lay;
	private HomePagerAdapter viewpagerAdapter;
	private void initView() {
		// This id comes from the push library's R class, not the app's own R.
		nameTv = (TextView) this.findViewById(com.evrovan.teemo.pushlibrary.R.id.tv_name);
		switchIv = (ImageView) findViewById(R.id.iv_switch);
		detailTv = (TextView) findViewById(R.id.tv_detail);
		iv_upbg = (ImageView) findViewById(R.id.iv_upbg);
		onTv = (TextView) findViewById(R.id.tv_on);
		offTv = (TextView) findViewById(R.id.tv_off);
		bottomLayout = (LinearLayout) findViewById(R.id.layout_bottom);
		viewPager = (ViewPager) findViewById(R.id.schedule_viewPager);
		schedule_lay = (RelativeLayout) findViewById(R.id.schedule_lay);
		pageViews = new ArrayList<>();
		mListViews = new ArrayList<>();
		tabLayout = (TabLayout) findViewById(R.id.tab_layout);
	}

	private void setupView() {
		setTitleLeftIv(R.drawable.btn_left, this);

		// One member hides the pager section entirely; two or more build pages and tabs; a null or
		// empty list does neither.
		if (members != null && members.size() == 1) {
			schedule_lay.setVisibility(View.GONE);
		} else if (members != null && members.size() > 0){
			setPager();
		}

		// The first draw uses the intent's data; getSchedule later replaces the bean with server
		// data and redraws.
		refreshView();
		getSchedule();

		// This runs after refreshView, so on first draw it overrides the type 2 hiding of
		// `iv_upbg`; later refreshView calls can hide it again.
		if (fromPage == 1){
			iv_upbg.setVisibility(View.GONE);
		} else {
			iv_upbg.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds one page per member with a circular avatar, binds the tab strip to the pager, and
	 * keeps the selected member and schedule in step with the visible page.
	 */
	private void setPager() {
		for (int i = 0; i < members.size(); i++) {
			View item = LayoutInflater.from(this).inflate(R.layout.item_home_pager_baby, null);
			ImageView img = (ImageView) item.findViewById(R.id.home_viewPager_item_img);

			UserInfo.Member member = members.get(i);
			if (member != null){
				ImageLoader.loadCircler(this, img, FamilyUtils.getUserIcon(member.user_id));
			}

			mListViews.add(item);
		}

		// `mListViews` is appended to on every call, and an existing adapter is only notified
		// rather than rebuilt.
		if (viewpagerAdapter != null){
			viewpagerAdapter.notifyDataSetChanged();
		} else {
			viewpagerAdapter = new HomePagerAdapter(mListViews);
			viewPager.setAdapter(viewpagerAdapter);
		}

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Member and schedule are indexed by the same position; if the schedule list is
				// shorter, the previous bean stays. For example, with 3 members and 2 beans, page
				// 2 changes the member but keeps the bean of the earlier page.
				if (members != null && members.size() > position){
					member = members.get(position);
				}

				if (mScheduleBeans != null && mScheduleBeans.size() > position){
					mScheduleBean = mScheduleBeans.get(position);
				}

				refreshView();
				setChoicePage(position);

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

        tabLayout.setupWithViewPager(viewPager);
        // Two or three tabs share the width; more than three scroll with a 130 minimum width. One
        // member never reaches here, because setupView hides the section instead.
        if (members.size() == 2 || members.size() == 3){
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        } else if (members.size() > 3){
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            tabLayout.setMinimumWidth(130);
        }

		// Gives each tab the home_tab layout and the member's name. The tab already selected gets
		// the highlighted style here, because the selection listener is not attached yet.
		ViewHolder viewHolder = null;
        for (int i = 0; i < tabLayout.getTabCount(); i++){
            if (tabLayout.getTabAt(i) != null){
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                tab.setCustomView(R.layout.home_tab);
                if (members.size() > 3) tab.getCustomView().setMinimumWidth(130);
				viewHolder = new ViewHolder(tab.getCustomView());
                if (members.size() > i && members.get(i) != null){
					viewHolder.tvTabName.setText(members.get(i).name);
                    if (tab.isSelected()){
                        tab.select();
                        viewPager.setCurrentItem(tab.getPosition());
                        ViewHolder holder = new ViewHolder(tab.getCustomView());
                        holder.tvTabName.setSelected(true);
                        holder.tvTabName.setTextSize(18);
                        holder.tvTabShade.setVisibility(View.VISIBLE);
                        holder.tvTabName.setTextColor(getResources().getColor(R.color.tab_black));
                    }
                }
            }
        }

        // Selected tabs switch the pager and get 18sp black text with the shade shown; unselected
        // tabs go back to 14sp grey with the shade hidden.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                if (tab.getCustomView() != null){
                    tab.select();
                    viewPager.setCurrentItem(tab.getPosition());
                    ViewHolder holder = new ViewHolder(tab.getCustomView());
                    holder.tvTabName.setSelected(true);
                    holder.tvTabName.setTextSize(18);
                    holder.tvTabShade.setVisibility(View.VISIBLE);
                    holder.tvTabName.setTextColor(getResources().getColor(R.color.tab_black));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null){
                    ViewHolder holder = new ViewHolder(tab.getCustomView());

                    holder.tvTabName.setSelected(false);
                    holder.tvTabName.setTextSize(14);
                    holder.tvTabName.setTextColor(getResources().getColor(R.color.tab_grey));
                    holder.tvTabShade.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

		setChoicePage(0);
	}

	/**
	 * Looks up the name and shade views inside a tab's custom view; a new holder is made each time
	 * a tab is styled.
	 */
	class ViewHolder {
        TextView tvTabName;
        ImageView tvTabShade;

        public ViewHolder(View view) {
            tvTabName = (TextView) view.findViewById(R.id.home_tab_name);
            tvTabShade = (ImageView) view.findViewById(R.id.home_tab_shade);
        }
    }

	/**
	 * Marks the dot at `posize` green and all others gray, only when the list has more than
	 * `posize` entries.
	 */
	private void setChoicePage(int posize){
		if (pageViews != null && pageViews.size() > posize) {
			for (int i = 0; i < pageViews.size(); i++) {
				if (posize == i) {
					pageViews.get(posize).setImageResource(R.drawable.point_green);
				} else {
					pageViews.get(i).setImageResource(R.drawable.point_gray);
				}
			}
		}
	}

	/**
	 * Type 2 shows the everyday story texts and hides `iv_upbg`; type 1 shows the news texts and
	 * image. Any other type keeps the previous texts. A null bean changes nothing.
	 */
	private void refreshView() {
		if (mScheduleBean != null) {
			if (mScheduleBean.type == 2) {
				setTitleTv(getString(R.string.everyday_story));
				iv_upbg.setVisibility(View.GONE);
				nameTv.setText(getString(R.string.everyday_story));
				detailTv.setText(getString(R.string.story_classic_set_desc));
			} else if (mScheduleBean.type == 1) {
				setTitleTv(getString(R.string.tv_timo_news));
				iv_upbg.setImageResource(R.drawable.image_2);
				nameTv.setText(getString(R.string.tv_timo_news));
				detailTv.setText(getString(R.string.tv_timo_morning_news_desc));
			}

			// Times are stored as minutes since midnight, so 450 is shown as pad(7) + ":" +
			// pad(30).
			onTv.setText(Utils.pad(mScheduleBean.workday_time / 60) + ":"
					+ Utils.pad(mScheduleBean.workday_time % 60));
			offTv.setText(Utils.pad(mScheduleBean.weekend_time / 60) + ":"
					+ Utils.pad(mScheduleBean.weekend_time % 60));

			// Only OPEN counts as on. The bottom layout with the time rows is hidden otherwise.
			if (mScheduleBean.state == ScheduleStoryBean.OPEN) {
				switchIv.setImageResource(R.drawable.on);
				bottomLayout.setVisibility(View.VISIBLE);
			} else {
				switchIv.setImageResource(R.drawable.off);
				bottomLayout.setVisibility(View.GONE);
			}
		}
	}

	private void getSchedule() {
		// Joins all member user ids with commas, for example ids a and b give "a,b".
		StringBuilder b = new StringBuilder();
		if (members != null && members.size() > 0) {
			for (int i = 0; i < members.size(); i++) {
				b.append(members.get(i).user_id);
				b.append(",");
			}
		}
		// Drops the trailing comma. Skipped on an empty builder, where deleteCharAt(-1) would
		// throw.
		if (b.length() > 0) b.deleteCharAt(b.length() - 1);

		HttpListener httpListener = new HttpListener() {

			// A single member takes the first returned schedule; otherwise the one at the current
			// pager index is used. Any exception in this handler is swallowed, leaving the old
			// bean shown.
			@Override
			public void onSuccess(Object... outputs) {
				try {
					mScheduleBeans = (ArrayList<ScheduleStoryBean>) outputs[0];
					if (members.size() == 1 && mScheduleBeans != null && mScheduleBeans.size() > 0){
						mScheduleBean = mScheduleBeans.get(0);
					} else {
						if (mScheduleBeans != null && mScheduleBeans.size() > viewPager.getCurrentItem()){
							mScheduleBean = mScheduleBeans.get(viewPager.getCurrentItem());
						}
					}

					refreshView();

				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(Object... errorMsgs) {
			}
		};

		String s = null;
		if (mScheduleBean.type == 1){
			s = "[" + 1 + "]";
		} else if (mScheduleBean.type == 2){
			s = "[" + 2 + "]";
		}
		HttpManager.getEverydaySchedules(b.toString() , s, httpListener);
	}

	/**
	 * The title left button goes back, the title right button saves, the switch toggles, and the
	 * time rows open the picker.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_base_title_left_iv:
			goBack();
			break;
		case R.id.activity_base_title_right_iv:
			save();
			break;
		case R.id.iv_switch:
			open();
			break;
		case R.id.layout_on:
		case R.id.tv_on:
			// A closed schedule ignores taps on the workday row, whose layout refreshView also
			// hides.
			if (mScheduleBean.state == ScheduleStoryBean.CLOSE)
				return;
			showTimeDialog(1);
			break;
		case R.id.layout_off:
		case R.id.tv_off:
			if (mScheduleBean.state == ScheduleStoryBean.CLOSE)
				return;
			showTimeDialog(2);
			break;
		default:
			break;
		}
	}

	// flag 1 edits the workday time, flag 2 the weekend time
	private void showTimeDialog(final int flag) {
		// Starts from the workday time and switches to the weekend time for flag 2, so any flag
		// other than 2 opens on the workday value.
		int hour = mScheduleBean.workday_time / 60;
		int minute = mScheduleBean.workday_time % 60;

		if (flag == 2) {
			hour = mScheduleBean.weekend_time / 60;
			minute = mScheduleBean.weekend_time % 60;
		}

		// On selection the minutes are rebuilt as hours*60+minutes, for example 8 and 15 give 495.
		// The label is updated and the change is saved at once.
		TimePickerDialog.Builder builder = new TimePickerDialog.Builder(this);
		builder.setOnTimeSelectedListener(new TimePickerDialog.OnTimeSelectedListener() {
			@Override
			public void onTimeSelected(int[] times) {
				LogUtil.e("times[0]=====" + times[0] + ", time[1]===="
						+ times[1]);

				if (flag == 1) {
					mScheduleBean.workday_time = times[0] * 60 + times[1];

					onTv.setText(Utils.pad(times[0]) + ":"
							+ Utils.pad(times[1]));
				} else if (flag == 2) {
					mScheduleBean.weekend_time = times[0] * 60 + times[1];
					offTv.setText(Utils.pad(times[0]) + ":"
							+ Utils.pad(times[1]));
				}
				save();
			}

			@Override
			public void onCancel() {
			}
		}).setSelecHour(hour).setSelectSecond(minute);;

		dateDialog = builder.create();
		dateDialog.show();
	}

	/**
	 * Both the title button and the back key end here, so the caller always receives the last
	 * on/off state under "Switch".
	 */
	private void open() {
		// Flips between OPEN and CLOSE; any other value becomes OPEN. Both branches save immediately.
		mScheduleBean.state = mScheduleBean.state == ScheduleStoryBean.OPEN ? ScheduleStoryBean.CLOSE
				: ScheduleStoryBean.OPEN;

		if (mScheduleBean.state == ScheduleStoryBean.OPEN) {
			switchIv.setImageResource(R.drawable.on);
			bottomLayout.setVisibility(View.VISIBLE);
			save();
		} else {
			switchIv.setImageResource(R.drawable.off);
			bottomLayout.setVisibility(View.GONE);
			save();
		}
	}

	/**
	 * Returns the current on/off state to the caller under "Switch" with result code 12.
	 */
	private void goBack() {
		Intent i = new Intent();
		i.putExtra("Switch", mScheduleBean.state);
		setResult(12, i);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Reacts only to the key-down event of Back, so one press does not run goBack twice.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Captures the member and bean at call time, so the success callback stores the schedule under
	 * the member it was sent for even if the user has paged to another one meanwhile.
	 */
	private void save() {
		final UserInfo.Member sentMember = member;
		final ScheduleStoryBean sentBean = mScheduleBean;
		HttpListener httpListener = new HttpListener() {

			@Override
			public void onSuccess(Object... outputs) {
				TimoActivity.lv.saveScheduleEveryday(sentMember.user_id, sentBean);				
			}

			@Override
			public void onFailure(Object... errorMsgs) {
			}
		};
		// The request sends the bean's current fields, followed by the fixed values 0 and 0L.
		HttpManager.controlEverydaySchedule(member.user_id, mScheduleBean.type,
				mScheduleBean.workday_time, mScheduleBean.weekend_time,
				mScheduleBean.state, 0, 0L, httpListener);
	}
}
