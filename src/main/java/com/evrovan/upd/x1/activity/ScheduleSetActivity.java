/*
 * Lets the user view and edit an everyday bedtime-story schedule for each family member: an on/off
 * switch, a workday and a weekend start time, and the story sub-type, either classic or
 * voice-changed with a chosen voice. onCreate binds the views, reads the member and schedule lists
 * from the intent, loads the finished voices, requests fresh schedules for all members, and then
 * builds one pager page and tab per member when there is more than one. Paging swaps the shared
 * member and mScheduleBean fields and redraws through refreshView. Most edits mutate mScheduleBean
 * and call save, which posts the current member's schedule. On success it writes the story type
 * and voice back to the bean and the local store. goBack returns the switch state as the activity
 * result.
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
import com.evrovan.upd.x1.bean.VoiceChangeBean;
import com.evrovan.upd.x1.bean.VoicesItem;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.HttpManager;
import com.evrovan.upd.x1.dataManager.StoryHttpManager;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.fragment.EasyPageManager;
import com.evrovan.upd.x1.fragment.story.StoryTabFragment;
import com.evrovan.upd.x1.imageprocess.ImageLoader;
import com.evrovan.upd.x1.manager.WiFiGuideDialogManager;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.widget.TimePickerDialog;

import java.util.ArrayList;
import java.util.List;

public class ScheduleSetActivity extends BaseActivity implements View.OnClickListener {
    private ImageView switchIv;
    private TextView onTv;
    private TextView offTv;
    private LinearLayout bottomLayout;
    /**
     * Schedule of the member now shown. Edits change it in place, and save sends its fields. It is
     * taken from mScheduleBeans by pager index.
     */
    private ScheduleStoryBean mScheduleBean;
    /**
     * One schedule per member, matched to members by list index. It comes first from the intent,
     * then getSchedule replaces it with the server reply.
     */
    private ArrayList<ScheduleStoryBean> mScheduleBeans;
    private ArrayList<UserInfo.Member> members = new ArrayList<>();
    private HomePagerAdapter viewpagerAdapter;
    private ViewPager viewPager;
    private RelativeLayout schedule_lay;
    /**
     * Member now shown. Its user_id addresses save and the device-auth lookup in refreshView.
     */
    private UserInfo.Member member;
    private List<View> mListViews;
    private TabLayout tabLayout;
    private int flag;
    private ImageView iv_magic_check;
    private TextView tv_magic_title;
    private ImageView iv_bedtime_check;
    private TextView tv_story_type;
    private LinearLayout mllType;
    private RelativeLayout rl_magic_story;
    private RelativeLayout rl_bedtime_story;
    /**
     * Pending story type for the next save. It is copied into the bean only when the server
     * accepts it.
     */
    private int subType=1;//1.经典故事，2.魔法变声
    private VoiceChangeBean bean;
    /**
     * Voices whose finish flag is 1. This is the list shown in the magic choice dialog, so a
     * dialog position indexes straight into it.
     */
    private ArrayList<VoicesItem> voiceList=new ArrayList<>();
    /**
     * Finished voices whose system_voice is 0. When this is empty, picking the magic story asks
     * the user to record a voice instead of offering the list.
     */
    private ArrayList<VoicesItem> customVoices=new ArrayList<>();
    /**
     * Voice id sent with save. It is 0 for the classic story.
     */
    private long voiceId=0;
    /**
     * Voice picked in the dialog, used on success to set the bean's voice_name. It is null when
     * the saved type is reused.
     */
    private VoicesItem voicesItem;
    private Dialog dateDialog;
    private WiFiGuideDialogManager wifiGuideDialogManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: setupView reads the views bound by initView and the members read by
        // initData. getSchedule's reply may arrive later and redraw again.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_set);
        initView();
        initData();
        setupView();
    }

    /**
     * Index 0 of each intent list becomes the initial selection, which matches pager page 0.
     * member stays null when the list is missing or empty, and it is still passed to the WiFi
     * guide manager.
     */
    private void initData() {
        members = (ArrayList<UserInfo.Member>) getIntent().getSerializableExtra("members");
        mScheduleBeans = (ArrayList<ScheduleStoryBean>) getIntent().getSerializableExtra("scheduleBeans");
        if (members != null && members.size() > 0) {
            member = members.get(0);
        }

        if (mScheduleBeans != null && mScheduleBeans.size() > 0) {
            mScheduleBean = mScheduleBeans.get(0);
        }
        wifiGuideDialogManager = WiFiGuideDialogManager.newInstance(this);
        wifiGuideDialogManager.execute(member);

        // Voice data is read from the shared TimoActivity.lv cache. The lists are filtered the
        // same way whether the cache is already filled or is filled by the request below.
        bean=TimoActivity.lv.getVoiceChangeInfo();
        voiceList.clear();
        customVoices.clear();
        if (bean != null) {
            ArrayList<VoicesItem> voices=bean.getVoices();
            if(voices != null && voices.size()>0) {
                for (VoicesItem item : voices) {
                    if (item.getFinish() == 1) {
                        voiceList.add(item);
                        if(item.getSystem_voice()==0){
                            customVoices.add(item);
                        }
                    }
                }
            }
        }else{
            // On success the handler reads the cache again, so the request is expected to store
            // its result there. On failure both voice lists stay empty, and choosing the magic
            // story then prompts for a recording.
            StoryHttpManager.getVoiceChangeInfo(this, new HttpListener() {
                @Override
                public void onSuccess(Object... objects) {
                    bean=TimoActivity.lv.getVoiceChangeInfo();
                    if(bean!=null) {
                        ArrayList<VoicesItem> voices=bean.getVoices();
                        if (voices != null && voices.size() > 0) {
                            for (VoicesItem item : voices) {
                                if (item.getFinish() == 1) {
                                    voiceList.add(item);
                                    if(item.getSystem_voice()==0){
                                        customVoices.add(item);
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Object... objects) {

                }
            });

        }
        // Runs last so the request can list every member read above.
        getSchedule();
    }

    private void initView() {
        setTitleTv("睡前故事");
        switchIv = (ImageView) findViewById(R.id.iv_switch);
        onTv = (TextView) findViewById(R.id.tv_on);
        offTv = (TextView) findViewById(R.id.tv_off);
        bottomLayout = (LinearLayout) findViewById(R.id.layout_bottom);
        viewPager = (ViewPager) findViewById(R.id.schedule_viewPager);
        schedule_lay = (RelativeLayout) findViewById(R.id.schedule_lay);
        // A fresh page list; setPager appends one view per member to it.
        mListViews = new ArrayList<>();
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        iv_magic_check = (ImageView) findViewById(R.id.iv_magic_check);
        iv_bedtime_check = (ImageView) findViewById(R.id.iv_bedtime_check);
        tv_magic_title = (TextView) findViewById(R.id.tv_magic_title);
        tv_story_type = (TextView) findViewById(R.id.tv_story_type);
        mllType= (LinearLayout) findViewById(R.id.mllType);
        rl_magic_story= (RelativeLayout) findViewById(R.id.rl_magic_story);
        rl_bedtime_story= (RelativeLayout) findViewById(R.id.rl_bedtime_story);
    }

    private void setupView() {
        setTitleLeftIv(R.drawable.btn_left,this);
        // A single member needs no child picker, so the pager section is hidden. With a null list
        // neither branch runs and the section stays without pages.
        if (members != null && members.size() == 1) {
            schedule_lay.setVisibility(View.GONE);
        } else if (members != null && members.size() > 0) {
            setPager();
        }
        // Draws the first schedule, or nothing while mScheduleBean is still null.
        refreshView();
    }

    private void setPager() {
        // One page per member, showing only the avatar. A null member still gets a page, so page
        // indexes stay aligned with member indexes.
        for (int i = 0; i < members.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_home_pager_baby, null);
            ImageView iv_child = (ImageView) view.findViewById(R.id.iv_child);
            UserInfo.Member m = members.get(i);
            if (m != null) {
                ImageLoader.loadCircler(this, iv_child, FamilyUtils.getUserIcon(m.user_id));
            }
            mListViews.add(view);
        }

        if (viewpagerAdapter != null) {
            viewpagerAdapter.notifyDataSetChanged();
        } else {
            viewpagerAdapter = new HomePagerAdapter(mListViews);
            viewPager.setAdapter(viewpagerAdapter);
        }
        // Keeps member and mScheduleBean on the same index as the page. The size checks skip any
        // index that a list does not reach.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                //切换孩子时，回调此方法
                if (members != null && members.size() > position) {
                    member = members.get(position);
                }

                if (mScheduleBeans != null && mScheduleBeans.size() > position) {
                    mScheduleBean = mScheduleBeans.get(position);
                }
                refreshView();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Creates one tab per adapter page, so tab i, page i and member i refer to the same child.
        tabLayout.setupWithViewPager(viewPager);

        // The mode is set only for two or more members. Two or three fit side by side; four or
        // more scroll with tabs at least 130 px wide.
        if (members.size() == 2 || members.size() == 3) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);//不可以滚动
        } else if (members.size() > 3) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);//因为太多孩子了，右左滚动
            tabLayout.setMinimumWidth(130);
        }

        ViewHolder viewHolder = null;
        // Gives each tab the custom layout and the member's name. The tab that starts selected is
        // styled here because the selection listener is only registered afterwards.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            if (tabLayout.getTabAt(i) != null) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                tab.setCustomView(R.layout.home_tab);
                if (members.size() > 3) tab.getCustomView().setMinimumWidth(130);
                viewHolder = new ViewHolder(tab.getCustomView());
                if (members.size() > i && members.get(i) != null) {
                    viewHolder.tvTabName.setText(members.get(i).name);
                    if (tab.isSelected()) {
                        tab.select();
                        viewPager.setCurrentItem(tab.getPosition());
                        ViewHolder viewHolder1 = new ViewHolder(tab.getCustomView());
                        viewHolder1.tvTabName.setSelected(true);
                        viewHolder1.tvTabName.setTextSize(18);
                        viewHolder1.tvTabShade.setVisibility(View.VISIBLE);
                        viewHolder1.tvTabName.setTextColor(getResources().getColor(R.color.tab_black));
                    }
                }
            }
        }
        // A selected tab gets 18 sp dark text with the shade visible; the unselected tab returns
        // to 14 sp grey with the shade hidden. Moving the pager here triggers onPageSelected,
        // which switches the member.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //用户选择孩子回调
                if (tab.getCustomView() != null) {
                    tab.select();
                    viewPager.setCurrentItem(tab.getPosition());
                    ViewHolder viewHolder1 = new ViewHolder(tab.getCustomView());
                    viewHolder1.tvTabName.setSelected(true);
                    viewHolder1.tvTabName.setTextSize(18);
                    viewHolder1.tvTabShade.setVisibility(View.VISIBLE);
                    viewHolder1.tvTabName.setTextColor(getResources().getColor(R.color.tab_black));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                //用户选择其他选择孩子回调
                if (tab.getCustomView() != null) {
                    ViewHolder viewHolder1 = new ViewHolder(tab.getCustomView());
                    viewHolder1.tvTabName.setSelected(false);
                    viewHolder1.tvTabName.setTextSize(14);
                    viewHolder1.tvTabName.setTextColor(getResources().getColor(R.color.tab_grey));
                    viewHolder1.tvTabShade.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    private void refreshView() {
        // Does nothing until a schedule exists. The story-type row shows only when the member's
        // device auth string is longer than 12 characters and has '1' at index 11. For example, a
        // 13-character string whose twelfth character is '1' shows it.
        if (mScheduleBean != null) {
            boolean isVoiceType = false;
            char[] authArr = null;
            if (member != null) {
                authArr = FamilyUtils.getDeviceBean(member.user_id).deviceauth.toCharArray();
                if (authArr != null && authArr.length > 12 && authArr[11] == '1') {
                    isVoiceType = true;
                }
            }
            if (isVoiceType) {
                tv_story_type.setVisibility(View.VISIBLE);
                mllType.setVisibility(View.VISIBLE);
            } else {
                tv_story_type.setVisibility(View.GONE);
                mllType.setVisibility(View.GONE);
            }
            // Times are stored as minutes; for example, 1290 gives hour 1290/60 = 21 and minute
            // 1290%60 = 30, and each part goes through Utils.pad.
            onTv.setText(Utils.pad(mScheduleBean.workday_time / 60) + ":" + Utils.pad(mScheduleBean.workday_time % 60));
            offTv.setText(Utils.pad(mScheduleBean.weekend_time / 60) + ":" + Utils.pad(mScheduleBean.weekend_time % 60));
            if (mScheduleBean.state == ScheduleStoryBean.OPEN) {
                switchIv.setImageResource(R.drawable.on);
                bottomLayout.setVisibility(View.VISIBLE);
                // Sub type 2 puts the voice name in the title and checks the magic row; 1 restores
                // the default title and checks the bedtime row. Any other value leaves the marks
                // as they were.
                if(mScheduleBean.sub_type==2) {
                    tv_magic_title.setText("魔法变声故事（" + mScheduleBean.voice_name + ")");
                    iv_magic_check.setVisibility(View.VISIBLE);
                    iv_bedtime_check.setVisibility(View.GONE);
                }else if(mScheduleBean.sub_type==1) {
                    tv_magic_title.setText(getString(R.string.story_magic_set));
                    iv_magic_check.setVisibility(View.GONE);
                    iv_bedtime_check.setVisibility(View.VISIBLE);
                }
            } else {
                switchIv.setImageResource(R.drawable.off);
                bottomLayout.setVisibility(View.GONE);
                iv_bedtime_check.setVisibility(View.GONE);
                iv_magic_check.setVisibility(View.GONE);
            }
        }
    }

    private void getSchedule() {
        // Joins all member ids with commas; ids 101 and 102 give "101,102" once the trailing comma
        // is removed. With no members the id string is empty.
        StringBuilder stringBuilder = new StringBuilder();
        if (members != null && members.size() > 0) {
            for (int i = 0; i < members.size(); i++) {
                stringBuilder.append(members.get(i).user_id);
                stringBuilder.append(",");
            }
        }

        if (stringBuilder.length() > 0) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        HttpListener httpListener = new HttpListener() {
            @Override
            public void onSuccess(Object... objs) {
                try {
                    mScheduleBeans = (ArrayList<ScheduleStoryBean>) objs[0];
                    if (members.size() == 1 && mScheduleBeans != null && mScheduleBeans.size() > 0) {
                        // The reply covers all members in one list, so the shown schedule is taken
                        // at the current pager index. With one member that index is 0.
                        mScheduleBean = mScheduleBeans.get(0);//当孩子只有一个的时候，游标现在是零，所以要赋值一样
                    } else {
                        //当孩子数量大于1的时候，因为mScheduleBeans显示所有孩子的schedule，而查询之只是某一个，所以要进行这样的取值操作
                        if (mScheduleBeans != null && mScheduleBeans.size() > viewPager.getCurrentItem()) {
                            mScheduleBean = mScheduleBeans.get(viewPager.getCurrentItem());
                        }
                    }
                    // Any exception while handling the reply is caught and ignored, which leaves
                    // the previously shown schedule in place.
                    refreshView();
                } catch (Exception ex) {

                }

            }

            @Override
            public void onFailure(Object... id) {

            }
        };
        // The request carries the joined ids and the fixed argument "[2]".
        HttpManager.getEverydaySchedules(stringBuilder.toString(), "[2]", httpListener);
    }

    @Override
    public void onClick(View v) {
        // The title icons send their clicks here because setupView passes this activity as their
        // listener.
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv://返回
                goBack();
                break;
            case R.id.activity_base_title_right_iv://保存
                save();
                break;
            case R.id.iv_switch:
                open();
                break;
            case R.id.tv_off:
            case R.id.layout_off:
                // Time rows ignore taps while the schedule is switched off. tv_off and layout_off
                // edit the weekend time (flag 2); the on views edit the workday time (flag 1).
                if (mScheduleBean.state == ScheduleStoryBean.CLOSE)
                    return;
                showTimeDialog(2);
                break;
            case R.id.tv_on:
            case R.id.layout_on:
                if (mScheduleBean.state == ScheduleStoryBean.CLOSE)
                    return;
                showTimeDialog(1);
                break;
            case R.id.rl_bedtime_story:
                // Picking the classic story clears the voice and saves at once. It works only
                // while the schedule is on.
                if (mScheduleBean.state == ScheduleStoryBean.OPEN) {
                    subType=1;
                    voiceId = 0;
                    save();
                }
                break;
            case R.id.rl_magic_story:
                if (mScheduleBean.state == ScheduleStoryBean.OPEN) {
                    subType=2;
                    // Without a user-recorded voice, the dialog's confirm button opens the voice
                    // changer page and nothing is saved. Otherwise the user picks from every
                    // finished voice.
                    if (customVoices==null||customVoices.size() <=0) {
                        CommonDialog.showTwoListenerDialog(this, "变声前，需要您录制一段声音，是否去记录下自己的声音，变身小宝贝心中的故事大王？", "下次再说", "去录音", new CommonDialog.CallBack() {
                            @Override
                            public void ok() {
                                EasyPageManager.voicechangerpreview.showMyPage(ScheduleSetActivity.this);
                            }

                            @Override
                            public void cancel() {

                            }
                        });
                    } else {
                        showMagicChoiceDialog();
                    }

                }
            default:
                break;

        }
    }

    private void showTimeDialog(final int flag) {
        // Preselects the picker from the stored minutes, using the weekend value when flag is 2.
        int selectFirstValue = mScheduleBean.workday_time / 60;
        int selectSecondValue = mScheduleBean.workday_time % 60;
        if (flag == 2) {
            selectFirstValue = mScheduleBean.weekend_time / 60;
            selectSecondValue = mScheduleBean.weekend_time % 60;
        }
        TimePickerDialog.Builder builder = new TimePickerDialog.Builder(this);
        builder.setOnTimeSelectedListener(new TimePickerDialog.OnTimeSelectedListener() {
                                              @Override
                                              public void onTimeSelected(int[] seconds) {
                                                  LogUtil.e("times[0]=====" + seconds[0] + ", time[1]====" + seconds[1]);
                                                  if (flag == 1) {
                                                      // Stores the pick as minutes since midnight; for
                                                      // example, 7 and 45 give 7*60+45 = 465.
                                                      mScheduleBean.workday_time = seconds[0] * 60 + seconds[1];
                                                      onTv.setText(Utils.pad(seconds[0]) + ":" + Utils.pad(seconds[1]));
                                                  } else if (flag == 2) {
                                                      mScheduleBean.weekend_time = seconds[0] * 60 + seconds[1];
                                                      offTv.setText(Utils.pad(seconds[0]) + ":" + Utils.pad(seconds[1]));
                                                  }
                                                  // Reloads the bean's own story type first, so a time
                                                  // change resends the saved type and voice instead of
                                                  // a pending unsaved pick.
                                                  useSavedStoryType();
                                                  save();
                                              }

                                              @Override
                                              public void onCancel() {

                                              }
                                          }
        ).setSelecHour(selectFirstValue).setSelectSecond(selectSecondValue);
        dateDialog = builder.create();
        dateDialog.show();
    }

    private void showMagicChoiceDialog() {
        // create starts a new recording. choice maps the dialog position into voiceList and saves
        // as a magic story.
        CommonDialog.CallBackForMagic callBack = new CommonDialog.CallBackForMagic() {
            @Override
            public void create() {
                StoryTabFragment.recordNewVoice(ScheduleSetActivity.this,ScheduleSetActivity.this);
            }

            @Override
            public void choice(int position) {
                if(voiceList!=null &&voiceList.size()>position){
                    voicesItem=voiceList.get(position);
                    voiceId=voiceList.get(position).getVoice_id();
                }
                // save runs even when the position is outside voiceList; the request then carries
                // whatever voiceId was already set.
                save();
            }
        };
        CommonDialog.showMagicChoiceDialog(this,voiceList,true, callBack);
    }

    private void open() {
        // Reloads the saved story type so the toggle request does not carry a pending type. The
        // state and the UI flip before the server answers, and a failed request leaves them
        // flipped.
        useSavedStoryType();
        mScheduleBean.state = mScheduleBean.state == ScheduleStoryBean.OPEN ? ScheduleStoryBean.CLOSE : ScheduleStoryBean.OPEN;
        if (mScheduleBean.state == ScheduleStoryBean.OPEN) {
            switchIv.setImageResource(R.drawable.on);
            bottomLayout.setVisibility(View.VISIBLE);
            // The check marks follow the bean's stored sub_type here, not the pending one.
            if(mScheduleBean.sub_type==2) {
                iv_magic_check.setVisibility(View.VISIBLE);
                iv_bedtime_check.setVisibility(View.GONE);
            }else if(mScheduleBean.sub_type==1) {
                iv_magic_check.setVisibility(View.GONE);
                iv_bedtime_check.setVisibility(View.VISIBLE);
            }
            save();
        } else {
            iv_bedtime_check.setVisibility(View.GONE);
            iv_magic_check.setVisibility(View.GONE);
            switchIv.setImageResource(R.drawable.off);
            bottomLayout.setVisibility(View.GONE);
            save();
        }
    }

    private void useSavedStoryType() {
        // Copies the bean's saved type and voice into the pending fields. Clearing voicesItem
        // makes save keep the bean's current voice_name.
        subType = mScheduleBean.sub_type;
        voiceId = mScheduleBean.voice_id;
        voicesItem = null;
    }

    private void goBack() {
        // Reports the switch state of the schedule now shown, under the "Switch" extra with result
        // code 12, then closes.
        Intent intent = new Intent();
        intent.putExtra("Switch", mScheduleBean.state);
        setResult(12, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Intercepts the back key so that leaving always goes through goBack and sets the result.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void save() {
        // The member and bean are captured when the request is sent, so a reply that arrives after
        // paging updates the schedule that was sent. subType, voiceId and voicesItem are still
        // read only when the reply arrives.
        final UserInfo.Member sentMember = member;
        final ScheduleStoryBean sentBean = mScheduleBean;
        HttpListener httpListener = new HttpListener() {
            @Override
            public void onSuccess(Object... objs) {
                // The bean takes the new type only after the server accepts it. For type 2 the
                // voice name changes only when a voice was picked in the dialog.
                sentBean.sub_type=subType;
                if (subType==2) {
                    sentBean.voice_id = voiceId;
                    if(voicesItem!=null) {
                        sentBean.voice_name = voicesItem.getName();
                    }
                    iv_magic_check.setVisibility(View.VISIBLE);
                    iv_bedtime_check.setVisibility(View.GONE);
                    tv_magic_title.setText("魔法变声故事（" + sentBean.voice_name + ")");
                } else {
                    // Any type other than 2 clears the voice, matching the voiceId of 0 sent for
                    // the classic story.
                    sentBean.voice_id=0;
                    sentBean.voice_name="";
                    iv_magic_check.setVisibility(View.GONE);
                    iv_bedtime_check.setVisibility(View.VISIBLE);
                }
                // Stores the accepted schedule locally under the member it was sent for, so later
                // reads see the saved choice.
                TimoActivity.lv.saveScheduleEveryday(sentMember.user_id, sentBean);
            }

            @Override
            public void onFailure(Object... id) {

            }
        };
        // The request sends the fields of the current bean together with the pending subType and
        // voiceId. Failures are ignored, so the bean keeps its old type.
        HttpManager.controlEverydaySchedule(member.user_id, mScheduleBean.type, mScheduleBean.workday_time, mScheduleBean.weekend_time, mScheduleBean.state,
                subType, voiceId, httpListener);
    }

    /**
     * Looks up the name text and the shade image of a tab's custom view. A new holder is made on
     * every use, so it is not cached on the view.
     */
    class ViewHolder {
        TextView tvTabName;
        ImageView tvTabShade;

        public ViewHolder(View view) {
            tvTabName = (TextView) view.findViewById(R.id.home_tab_name);
            tvTabShade = (ImageView) view.findViewById(R.id.home_tab_shade);
        }
    }


}
