/*
 * Builds the rows of a timeline feed, one row class per kind of entry, all extending BaseView.
 * BaseView inflates a shared frame with a date header, a time and a type icon, then lets each
 * subclass inflate its own body into the frame's inner layout. Callers construct a row and call
 * bindModel, which fills the header from the entry's timestamp, picks the icon from the entry's
 * numeric type, and then calls the subclass's bindView. bindView casts the entry's payload to the
 * type that row expects and wires click handlers that log the tap and open other screens. Shared
 * statics supply image-loader options, span helpers and the request code used when screens are
 * started through the feed fragment.
 */
package com.evrovan.upd.x1.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.FenceActivity;
import com.evrovan.upd.x1.activity.InviteOtherMemberActivity;
import com.evrovan.upd.x1.activity.LocationActivity;
import com.evrovan.upd.x1.activity.StoryDetailActivity;
import com.evrovan.upd.x1.activity.alarm.AlarmListViewActivity;
import com.evrovan.upd.x1.activity.health_sport.HealthMedalActivity;
import com.evrovan.upd.x1.activity.health_sport.sport.step.StepCountActivity;
import com.evrovan.upd.x1.base.utils.DensityUtil;
import com.evrovan.upd.x1.bean.FlowBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.database.ContactDao;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.fragment.EasyPageManager;
import com.evrovan.upd.x1.fragment.FlowMoreFragment;
import com.evrovan.upd.x1.fragment.friends.FriendFragment;
import com.evrovan.upd.x1.imageprocess.TagRelativeLayout;
import com.evrovan.upd.x1.maptrace.MapTraceActivity;
import com.evrovan.upd.x1.music.MusicService;
import com.evrovan.upd.x1.music.SimpleMusicService;
import com.evrovan.upd.x1.utils.AppMoudleUtils;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.FormatHelperUtil;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.TimestampUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;

import java.io.Serializable;

public class FlowView {
    /**
     * Request code that BindView and GuideView pass to FlowMoreFragment.startActivityForResult, so
     * the fragment's result callback receives 1 for every screen opened from a guide button.
     */
    public static final int REQUEST_CODE = 1;
    /**
     * Shared by the image rows: images are cached in memory and on disk, and the same placeholder
     * drawable is shown while loading, on failure and for an empty URI. No scaling is applied, and
     * RGB_565 stores 2 bytes per pixel with no alpha channel.
     */
    public static DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageForEmptyUri(R.drawable.flow_teemo_image)
            .showImageOnLoading(R.drawable.flow_teemo_image)
            .showImageOnFail(R.drawable.flow_teemo_image)
            .imageScaleType(ImageScaleType.NONE)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    private static final String[] monthStr = new String[]{"", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二"};
    private static final int[] dayRes = new int[]{
            R.drawable.flow_int_0,
            R.drawable.flow_int_1,
            R.drawable.flow_int_2,
            R.drawable.flow_int_3,
            R.drawable.flow_int_4,
            R.drawable.flow_int_5,
            R.drawable.flow_int_6,
            R.drawable.flow_int_7,
            R.drawable.flow_int_8,
            R.drawable.flow_int_9
    };

    /**
     * Appends the text to sb after four spaces and styles both the spaces and the text with a 13sp
     * PhoneSpan in its default grey. Returns the same builder, so calls can be chained.
     */
    public static SpannableStringBuilder append(Context context, SpannableStringBuilder sb, CharSequence text) {
        // The span must start at the old end of the builder. For example, if sb holds "abc" then
        // start is 3, the result is "abc" followed by four spaces and the text, and the span
        // covers everything from index 3 to the new length.
        int start = sb.length();
        sb.append("    ");
        sb.append(text);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later to this builder from being pulled
        // into this span.
        sb.setSpan(new PhoneSpan(sp2px(context, 13)), start, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }


    /**
     * Same as the three-argument append, except that the int is handed to PhoneSpan's two-int
     * constructor, where it is stored and applied as the paint colour.
     */
    public static SpannableStringBuilder append(Context context, SpannableStringBuilder sb, CharSequence text, int direction) {
        int start = sb.length();
        sb.append("    ");
        sb.append(text);
        sb.setSpan(new PhoneSpan(sp2px(context, 13), direction), start, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * Converts scaled pixels to pixels using scaledDensity, which includes the user's font-size
     * setting, so the result grows when the system font is enlarged.
     */
    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values. For
        // example, 13sp at a scaledDensity of 2.75 gives 35.75 + 0.5 = 36.25, which becomes 36.
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * Chooses the header icon from the entry's numeric type code. Several codes share a drawable:
     * 3, 12, 14 and 18 all show the bind icon, and 10 and 16 both show the sport icon.
     */
    private static void setIcon(ImageView iv, FlowBean<?> data) {
        switch (data.type) {
            case 1:
                iv.setImageResource(R.drawable.flow_morning);
                break;
            case 2:
                iv.setImageResource(R.drawable.flow_story);
                break;
            case 3:
            case 18:
                iv.setImageResource(R.drawable.flow_bind);
                break;
            case 4:
                iv.setImageResource(R.drawable.flow_alarm);
                break;
            case 5:
                iv.setImageResource(R.drawable.flow_fence);
                break;
            case 6:
                iv.setImageResource(R.drawable.flow_call_in);
                break;
            case 7:
                iv.setImageResource(R.drawable.flow_call_out);
                break;
            case 8:
                iv.setImageResource(R.drawable.flow_call_out_reject);
                break;
            case 9:
                iv.setImageResource(R.drawable.flow_sos);
                break;
            case 10:
            case 16:
                iv.setImageResource(R.drawable.flow_sport);
                break;
            case 11:
                iv.setImageResource(R.drawable.flow_weather);
                break;
            case 12:
            case 14:
                iv.setImageResource(R.drawable.flow_bind);
                break;
            case 13:
                iv.setImageResource(R.drawable.flow_friend_add);
                break;
            case 15:
                iv.setImageResource(R.drawable.flow_medal);
                break;
            case 17:
                iv.setImageResource(R.drawable.flow_friend_del);
                break;
            case 19:
                iv.setImageResource(R.drawable.flow_call_in_reject);
                break;
            case 20:
                iv.setImageResource(R.drawable.flow_facetime_in);
                break;
            case 21:
                iv.setImageResource(R.drawable.flow_facetime_in_fail);
                break;
            case 22:
                iv.setImageResource(R.drawable.flow_facetime_out);
                break;
            case 23:
                iv.setImageResource(R.drawable.flow_facetime_out_fail);
                break;
            case 24:
                iv.setImageResource(R.drawable.flow_habit);
                break;
            // A type code not listed here leaves whatever image the ImageView already shows.
            default:
                break;
        }
    }


    /**
     * Implemented by the owner of the rows. GuideView's close button calls del with the entry, and
     * BindView and GuideView also cast the callback to FlowMoreFragment, so callbacks given to
     * those two must be that fragment.
     */
    public static interface FlowCallback {
        public void del(FlowBean<?> flow);
    }

    /**
     * Row for a medal entry. It shows the medal image and opens the medal screen for the id parsed
     * from the payload's action string.
     */
    public static class FlowSportMedal extends BaseView {
        private ImageView iv;
        private TextView tv;
        private RelativeLayout bottomLay;
        private String babyId;

        /**
         * babyId is assigned only after BaseView's constructor has already run setupView, so
         * setupView must not rely on it.
         */
        public FlowSportMedal(Context context, String babyId) {
            super(context);
            this.babyId = babyId;
        }

        /**
         * The XML constructors leave babyId null, so a medal tap from such an instance sends a
         * null UserId extra.
         */
        public FlowSportMedal(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public FlowSportMedal(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        protected void setupView(Context context) {
            // Inflates into BaseView's inner layout rather than into this view, so the body sits
            // inside the shared header frame.
            LayoutInflater.from(context).inflate(R.layout.flow_sport_medal, lay);
            tv = (TextView) findViewById(R.id.flow_tv);
            iv = (ImageView) findViewById(R.id.flow_img);
            bottomLay = (RelativeLayout) findViewById(R.id.flow_img_lay);
        }

        /**
         * Requires flow.data to be a FlowBean.SportMedal; any other payload makes the cast throw
         * ClassCastException.
         */
        @Override
        protected void bindView(final FlowBean<?> flow) {
            tv.setText(flow.content);
            final FlowBean.SportMedal sg = (FlowBean.SportMedal) flow.data;
            ImageLoader.getInstance().displayImage(sg.img, iv, imageOptions);
            // The medal id is the text after the first hyphen of action. For example, "medal-12"
            // gives 12. With no hyphen, indexOf returns -1 and the whole string is parsed.
            int id = 0;
            try {
                // If action is null or the tail is not an integer, the exception is printed and id
                // stays 0, so the click still fires with medalId 0.
                id = Integer.parseInt(sg.action.substring(sg.action.indexOf("-") + 1));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The anonymous listener can capture only an effectively final local, hence the copy.
            final int finalId = id;
            bottomLay.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every attachment tap in these rows logs the key "attachment-" followed by
                    // type, id and stamp joined with hyphens.
                    TracLog.opClick("dynamic", "attachment-" + flow.type + "-" + flow.id + "-" + flow.stamp);
                    Intent intent = new Intent();
                    intent.setClass(getContext(), HealthMedalActivity.class);
                    intent.putExtra("UserId", babyId);
                    intent.putExtra("medalId", finalId);
                    getContext().startActivity(intent);
                }
            });
        }
    }

    /**
     * Row with text above an image whose box keeps a fixed aspect ratio. The payload type decides
     * the image URL, the ratio, the text colour and which screen a tap on the image opens.
     */
    public static class FlowImgView extends BaseView {
        private ImageView iv;
        private TextView tv;
        private TagRelativeLayout imgLay;
        private String babyId;

        public FlowImgView(Context context, String babyId) {
            super(context);
            this.babyId = babyId;
        }

        public FlowImgView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public FlowImgView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        protected void setupView(Context context) {
            LayoutInflater.from(context).inflate(R.layout.flow_img, lay);
            tv = (TextView) findViewById(R.id.flow_tv);
            imgLay = (TagRelativeLayout) findViewById(R.id.flow_img_lay);
            iv = (ImageView) findViewById(R.id.flow_img);

        }

        /**
         * Handles Fence, Sos, Sport and SportSummary payloads. For any other payload, w and h stay
         * 0, the URL stays empty and no click listener is set here.
         */
        @Override
        protected void bindView(final FlowBean<?> flow) {
            tv.setText(flow.content);
            // The text colour is reset to the default first, so only the Sos branch below leaves
            // it red.
            tv.setTextColor(getResources().getColor(R.color.color_393650));
            int w = 0;
            int h = 0;
            String url = "";
            // Fence images are map thumbnails whose URL carries width and height placeholders,
            // which are filled with the on-screen size of the image in pixels.
            if (flow.data instanceof FlowBean.Fence) {
                FlowBean.Fence fence = (FlowBean.Fence) flow.data;
                // The box ratio is fixed at 500:174, about 2.87:1, whatever the size of the
                // downloaded thumbnail.
                w = 500;
                h = 174;
                // Requests a 250x87 dp thumbnail, converted to pixels for this screen density.
                float imgW = Utils.dip2px(getContext(), 250);
                float imgH = Utils.dip2px(getContext(), 87);
                // String.valueOf of a float writes a decimal point, so a 750-pixel width is
                // substituted as "750.0".
                url = fence.img.replace("#kthumbilewidth#", String.valueOf(imgW)).replace("#kthumbileheight#", String.valueOf(imgH));
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TracLog.opClick("dynamic", "attachment-" + flow.type + "-" + flow.id + "-" + flow.stamp);
                        // Entries older than 30 days open the live location screen; newer ones
                        // open the trace for the entry's timestamp. The l suffix makes the last
                        // multiplication long: 30*24*60*60 is 2,592,000, and times 1000 it is
                        // 2,592,000,000, which exceeds the int maximum of 2,147,483,647.
                        if (System.currentTimeMillis() - flow.stamp > 30 * 24 * 60 * 60 * 1000l) {
                            Intent intent = new Intent(getContext(), LocationActivity.class);
                            intent.putExtra("activity", "Flow");
                            intent.putExtra("user_id", babyId);
                            getContext().startActivity(intent);
                        } else {
                            Intent intent = new Intent(getContext(), MapTraceActivity.class);
                            intent.putExtra("currentUserId", babyId);
                            intent.putExtra("timeStamp", flow.stamp);
                            intent.putExtra("FROM_PAGE", "FROM_DAYNAMIC_FLOW");
                            getContext().startActivity(intent);
                        }
                        ((Activity) getContext()).overridePendingTransition(R.anim.left_in, R.anim.left_out);
                    }
                });
            } else if (flow.data instanceof FlowBean.Sos) {
                FlowBean.Sos sos = (FlowBean.Sos) flow.data;
                w = 500;
                h = 174;
                // SOS thumbnails request 292x130 dp but still use the 500:174 box from the line
                // above.
                float imgW = Utils.dip2px(getContext(), 292);
                float imgH = Utils.dip2px(getContext(), 130);
                url = sos.img.replace("#kthumbilewidth#", String.valueOf(imgW)).replace("#kthumbileheight#", String.valueOf(imgH));
                // SOS entries are the only case that overrides the default text colour, turning it
                // red.
                tv.setTextColor(getResources().getColor(R.color.color_fe5858));
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TracLog.opClick("dynamic", "attachment-" + flow.type + "-" + flow.id + "-" + flow.stamp);
                        Intent intent = new Intent(getContext(), LocationActivity.class);
                        intent.putExtra("activity", "Flow");
                        intent.putExtra("user_id", babyId);
                        getContext().startActivity(intent);
                        ((Activity) getContext()).overridePendingTransition(R.anim.left_in, R.anim.left_out);
                    }
                });
            } else if (flow.data instanceof FlowBean.Sport) {
                // Sport images carry their own pixel size, so the box follows the server's w and h
                // instead of a fixed ratio.
                FlowBean.Sport sport = (FlowBean.Sport) flow.data;
                url = sport.img;
                w = sport.w;
                h = sport.h;
                iv.setOnClickListener(new OnClickListener() {
                    @Override public void onClick(View v) {
                        TracLog.opClick("dynamic", "attachment-" + flow.type + "-" + flow.id + "-" + flow.stamp);
                        Activity baseActivity = (Activity) getContext();
                        StepCountActivity.Companion.startActivity(baseActivity, babyId);
                    }
                });
            } else if (flow.data instanceof FlowBean.SportSummary) {
                // Handled like Sport: the payload's own size sets the ratio, and a tap opens the
                // step-count screen for the same member.
                FlowBean.SportSummary sport = (FlowBean.SportSummary) flow.data;
                url = sport.img;
                w = sport.w;
                h = sport.h;

                iv.setOnClickListener(new OnClickListener() {
                    @Override public void onClick(View v) {
                        TracLog.opClick("dynamic", "attachment-" + flow.type + "-" + flow.id + "-" + flow.stamp);
                        Activity baseActivity = (Activity) getContext();
                        StepCountActivity.Companion.startActivity(baseActivity, babyId);
                    }
                });
            }
            // The ratio is applied before the image loads, so the row's height is set by the box
            // and not by the downloaded bitmap.
            imgLay.setAspectRatio(w, h);
            // An empty URL makes the loader show the placeholder set for empty URIs in
            // imageOptions.
            ImageLoader.getInstance().displayImage(url, iv, imageOptions);
        }

    }

    /**
     * Row for an audio clip with a play/pause button, seek bar and time labels. Playback goes
     * through a bound SimpleMusicService, and the row polls that service once per second to
     * refresh its controls.
     */
    public static class MorningView extends BaseView {
        private TextView tv, current, total;
        private ImageView play;
        /**
         * Binder of the other music service. It is stopped before this row starts its clip, so the
         * two never play at the same time.
         */
        private MusicService.MusicBinder musicBinder;
        private SimpleMusicService.MusicBinder binder;
        private FlowBean.Morning morning;
        private SeekBar progressBar;
        private static final int MESSAGE = 15;
        /**
         * Created by a field initializer, which runs after BaseView's constructor, so it does not
         * exist yet while setupView runs.
         */
        private ProgressHandler handler = new ProgressHandler();

        /**
         * The only constructor. Both binders must be non-null for the play button, since the click
         * handler calls them without checking.
         */
        public MorningView(Context context, SimpleMusicService.MusicBinder binder, MusicService.MusicBinder musicBinder) {
            super(context);
            this.binder = binder;
            this.musicBinder = musicBinder;
        }


        @Override
        protected void setupView(Context context) {
            LayoutInflater.from(context).inflate(R.layout.flow_morning, lay);
            tv = (TextView) findViewById(R.id.flow_tv);
            play = (ImageView) findViewById(R.id.flow_play_start);
            progressBar = (SeekBar) findViewById(R.id.flow_play_progress);
            current = (TextView) findViewById(R.id.time_current);
            total = (TextView) findViewById(R.id.time_total);
        }

        /**
         * Stops the one-second refresh loop once the row leaves the window. Without this, the
         * handler would keep reposting and updating a detached view.
         */
        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            handler.removeMessages(MESSAGE);
        }

        /**
         * Requires a FlowBean.Morning payload. It draws the current state at once and then starts
         * the one-second refresh loop.
         */
        @Override
        protected void bindView(final FlowBean<?> flow) {
            morning = (FlowBean.Morning) flow.data;
            tv.setText(flow.content);
            setView();
            play.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TracLog.opClick("dynamic", "attachment-" + flow.type + "-" + flow.id + "-" + flow.stamp);
                    // A tap while this service is already playing this row's clip stops it. Any
                    // other state restarts playback with this clip.
                    if (binder.isPlaying() && binder.getUrl().equals(morning.voice)) {
                        binder.stop();
                    } else {
                        if (musicBinder.isPlaying()) {
                            musicBinder.stopPlay();
                        }
                        // The binder is reset before a new source is set, so the clip starts from
                        // the beginning.
                        binder.reset();
                        play(morning.voice);
                    }
                }
            });
            // Removes any pending tick first, so binding the same row again never runs two refresh
            // loops at once.
            if (handler.hasMessages(MESSAGE)) {
                handler.removeMessages(MESSAGE);
            }
            // The first refresh comes one second after binding; ProgressHandler then reposts
            // itself.
            handler.sendEmptyMessageDelayed(MESSAGE, 1000);
        }

        /**
         * Starts the clip unless the network rules block it. On Wi-Fi it plays at once. On another
         * connection it plays at once only if the user has already accepted the data warning;
         * otherwise it shows the warning dialog. With no connection it only shows a toast.
         */
        private void play(final String url) {
            // The user's answer is stored on the binder as its prompt flag. Accepting plays the
            // clip and stops later warnings; cancelling clears the flag, so the dialog appears
            // again next time.
            CommonDialog.CallBack callBack = new CommonDialog.CallBack() {
                @Override
                public void ok() {
                    binder.setPromptFlag(true);
                    binder.setDataSource(url);
                }

                @Override
                public void cancel() {
                    binder.setPromptFlag(false);
                }
            };
            if (NetUtils.isWifi()) {
                binder.setDataSource(morning.voice);
            } else if (NetUtils.hasNet()) {
                // The prompt flag belongs to the binder, so one acceptance covers every row that
                // shares that service.
                if (binder.getPromptFlag()) {
                    binder.setDataSource(morning.voice);
                } else {
                    CommonDialog.showTwoListenerDialog(getContext(),
                            StringUtils.getString(R.string.tv_play_morningnews_warning),
                            StringUtils.getString(R.string.tv_btn_cancel),
                            StringUtils.getString(R.string.tv_btn_sure),
                            callBack);
                }
            } else if (!NetUtils.hasNet()) {
                ToastUtil.showShort(R.string.netfail);
            }
        }

        /**
         * Runs on the Looper of the thread that created the row. Each MESSAGE tick redraws the
         * controls and schedules the next tick, which forms a loop that only removeMessages ends.
         */
        private class ProgressHandler extends Handler {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MESSAGE) {
                    setView();
                    // Posts through the outer handler field, which is this same instance, so
                    // removing MESSAGE from it stops the loop.
                    handler.sendEmptyMessageDelayed(MESSAGE, 1000);
                }
            }
        }

        /**
         * Shows live progress only when the service's current URL matches this clip, ignoring
         * case, and it is playing or paused. Otherwise it shows a stopped state built from the
         * clip's own length.
         */
        private void setView() {
            if (binder != null && binder.getUrl().equalsIgnoreCase(morning.voice) && (binder.isPlaying() || binder.isPaused())) {
                progressBar.setProgress(binder.position());
                // Position and duration from the binder are used directly as progress and max, so
                // both the bar and the labels are in the binder's units.
                progressBar.setMax(binder.duration());
                current.setText(FormatHelperUtil.formatDuration(binder.position()));
                total.setText(FormatHelperUtil.formatDuration(binder.duration()));
                if (binder.isPlaying()) {
                    play.setImageResource(R.drawable.flow_morning_pause);
                } else {
                    play.setImageResource(R.drawable.flow_morning_play);
                }
            } else {
                // The stopped state zeroes the bar and the elapsed label, and shows the play icon.
                progressBar.setProgress(0);
                current.setText("00:00");
                // morning.len is multiplied by 1000 before formatting, so it is treated as
                // seconds; a len of 95 becomes 95000.
                total.setText(FormatHelperUtil.formatDuration(morning.len * 1000));
                play.setImageResource(R.drawable.flow_morning_play);
            }
        }
    }


    /**
     * Row for friend added or removed events. It shows the friend's avatar and name, and only
     * added friends can be tapped.
     */
    public static class FriendView extends BaseView {
        private ImageView iv;
        private TextView tv, nameTv;
        private LinearLayout bottomLay;
        private String babyId;

        public FriendView(Context context, String babyId) {
            super(context);
            this.babyId = babyId;
        }

        public FriendView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public FriendView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        protected void setupView(Context context) {
            LayoutInflater.from(context).inflate(R.layout.flow_friend, lay);
            tv = (TextView) findViewById(R.id.flow_tv);
            iv = (ImageView) findViewById(R.id.flow_friend_iv);
            nameTv = (TextView) findViewById(R.id.flow_friend_tv);
            bottomLay = (LinearLayout) findViewById(R.id.friend_view);
        }

        /**
         * Accepts Friend and DelFriend payloads. Any other payload shows an empty name and loads
         * an empty avatar URI.
         */
        @Override
        protected void bindView(final FlowBean<?> flow) {
            tv.setText(flow.content);
            String head = "";
            String name = "";
            if (flow.data instanceof FlowBean.Friend) {
                final FlowBean.Friend friend = (FlowBean.Friend) flow.data;
                head = friend.head;
                name = friend.name;

                // Opens the friend's profile page with the member id, the source tag and the
                // friend id in the bundle.
                bottomLay.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TracLog.opClick("dynamic", "attachment-" + flow.type + "-" + flow.id + "-" + flow.stamp);
                        Bundle bundle = new Bundle();
                        bundle.putString("user_id", babyId);
                        bundle.putString("source", FriendFragment.ActionType.fromChatorPush.name());
                        bundle.putLong("friend_id", friend.id);
                        EasyPageManager.friendInfo.showMyPage((Activity) getContext(), bundle);
                    }
                });
            } else if (flow.data instanceof FlowBean.DelFriend) {
                // A removed friend is shown but gets no click listener in this branch.
                FlowBean.DelFriend del = (FlowBean.DelFriend) flow.data;
                head = del.head;
                name = del.name;
            }
            // Uses the loader's default options instead of imageOptions, so this avatar does not
            // get the shared placeholder or caching settings.
            ImageLoader.getInstance().displayImage(head, iv);
            nameTv.setText(name);
        }
    }


    /**
     * Plain row that shows only the entry's text.
     */
    public static class FlowTextView extends BaseView {
        private TextView tv;

        public FlowTextView(Context context) {
            super(context);
        }

        public FlowTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public FlowTextView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        protected void setupView(Context context) {
            LayoutInflater.from(context).inflate(R.layout.flow_text, lay);
            tv = (TextView) findViewById(R.id.flow_tv);
        }

        @Override
        protected void bindView(FlowBean<?> flow) {
            tv.setText(flow.content);
        }
    }

    /**
     * Row for an outgoing call that was not answered. It always shows the unconnected label in red
     * and offers a call-back button only for today's calls involving this phone.
     */
    public static class PhoneCallOutRejectView extends BaseView {
        private TextView tv, location, tv_duration;
        private ImageView callback;
        private String babyId;

        public PhoneCallOutRejectView(Context context, String babyId) {
            super(context);
            this.babyId = babyId;
        }

        public PhoneCallOutRejectView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public PhoneCallOutRejectView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        protected void setupView(Context context) {
            LayoutInflater.from(context).inflate(R.layout.flow_call_out, lay);
            tv = (TextView) findViewById(R.id.flow_call_out_tv);
            callback = (ImageView) findViewById(R.id.flow_call_back);
            location = (TextView) findViewById(R.id.flow_call_out_location);
            tv_duration = (TextView) findViewById(R.id.flow_call_out_tv_duration);
        }

        /**
         * Requires a FlowBean.PhoneCallOutReject payload with a non-null phone, since phone.equals
         * is called on it.
         */
        @Override
        protected void bindView(final FlowBean<?> flow) {
            final FlowBean.PhoneCallOutReject out = (FlowBean.PhoneCallOutReject) flow.data;
            // The address line is hidden when empty, so rows without a location collapse that
            // line.
            if (TextUtils.isEmpty(out.add)) {
                location.setVisibility(GONE);
            } else {
                location.setVisibility(VISIBLE);
                location.setText(out.add);
            }
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            stringBuilder.append(flow.content);
            tv.setText(flow.content);
            // Unlike the other call rows, the duration label ignores the payload and always shows
            // the fixed unconnected string in red.
            tv_duration.setTextColor(getResources().getColor(R.color.color_fe5858));
            tv_duration.setText(R.string.tv_unconnected);
            // The phone number stored on this device decides whether the call-back button is
            // offered.
            String localPhone = LocalVariable.getInstance().getLocalPhone();
            // The button shows only if the entry is from today and either the called number is
            // this device's number or the contact table links the two numbers through a short
            // number for this member.
            if (TimestampUtils.isToday(flow.stamp) &&
                    (out.phone.equals(localPhone) || ContactDao.getInstance().hasShortnumPhone(localPhone, out.phone, babyId))) {
                callback.setVisibility(VISIBLE);
            } else {
                callback.setVisibility(GONE);
            }
            // The listener is attached even while the button is hidden; a hidden view receives no
            // taps.
            callback.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TracLog.opClick("dynamic", "attachment-" + flow.type + "-" + flow.id + "-" + flow.stamp);
                    // The call goes to the member's phone from family data, not to the number
                    // stored in the entry.
                    String phoneStr = FamilyUtils.getBabyPhone(babyId);
                    try {
                        // ACTION_CALL dials at once and needs the CALL_PHONE permission. Without
                        // it startActivity throws, and the exception is caught below.
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + phoneStr));
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                        // A failed call is only logged, so the user sees nothing.
                        LogUtil.e("SampleApp", "Failed to invoke call", e);
                    }
                }
            });
        }
    }


    /**
     * Row for an outgoing call with its duration. It reuses the incoming-call layout and its view
     * ids.
     */
    public static class PhoneCallOutView extends BaseView {
        private TextView tv, location, tv_duration;

        public PhoneCallOutView(Context context) {
            super(context);
        }

        public PhoneCallOutView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public PhoneCallOutView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        protected void setupView(Context context) {
            // Same layout as PhoneCallInView, so the two kinds of call look alike apart from the
            // header icon chosen by setIcon.
            LayoutInflater.from(context).inflate(R.layout.flow_call_in, lay);
            tv = (TextView) findViewById(R.id.flow_call_in_tv);
            location = (TextView) findViewById(R.id.flow_call_in_location);
            tv_duration = (TextView) findViewById(R.id.flow_call_in_tv_duration);
        }

        /**
         * Requires a FlowBean.PhoneCallOut payload. The address line is hidden when empty, and the
         * duration label is updated only when len is non-empty.
         */
        @Override
        protected void bindView(FlowBean<?> flow) {
            FlowBean.PhoneCallOut out = (FlowBean.PhoneCallOut) flow.data;
            if (TextUtils.isEmpty(out.add)) {
                location.setVisibility(GONE);
            } else {
                location.setVisibility(VISIBLE);
                location.setText(out.add);
            }
            // When len is empty, the duration label is left as it was, keeping its layout default
            // or text from an earlier bind.
            if (!TextUtils.isEmpty(out.len)) {
                this.tv_duration.setText(out.len);
                // The duration turns red when len contains the literal "未接通", and grey otherwise.
                if (out.len.contains("未接通")) {
                    this.tv_duration.setTextColor(getResources().getColor(R.color.color_fe5858));
                } else {
                    this.tv_duration.setTextColor(getResources().getColor(R.color.color_7d7d7d));
                }
            }
            tv.setText(flow.content);
        }
    }

    /**
     * Row for an incoming call. Address and duration follow the same rules as PhoneCallOutView,
     * applied to a FlowBean.PhoneCallIn payload.
     */
    public static class PhoneCallInView extends BaseView {
        private TextView tv, location, tv_duration;

        public PhoneCallInView(Context context) {
            super(context);
        }

        public PhoneCallInView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public PhoneCallInView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        protected void setupView(Context context) {
            LayoutInflater.from(context).inflate(R.layout.flow_call_in, lay);
            tv = (TextView) findViewById(R.id.flow_call_in_tv);
            location = (TextView) findViewById(R.id.flow_call_in_location);
            tv_duration = (TextView) findViewById(R.id.flow_call_in_tv_duration);
        }

        @Override
        protected void bindView(FlowBean<?> flow) {
            FlowBean.PhoneCallIn in = (FlowBean.PhoneCallIn) flow.data;
            if (TextUtils.isEmpty(in.add)) {
                location.setVisibility(GONE);
            } else {
                location.setVisibility(VISIBLE);
                location.setText(in.add);
            }
            if (!TextUtils.isEmpty(in.len)) {
                this.tv_duration.setText(in.len);
                if (in.len.contains("未接通")) {
                    this.tv_duration.setTextColor(getResources().getColor(R.color.color_fe5858));
                } else {
                    this.tv_duration.setTextColor(getResources().getColor(R.color.color_7d7d7d));
                }
            }
            tv.setText(flow.content);
        }
    }


    /**
     * Row for a rejected incoming call. It uses the same layout and rules, applied to a
     * FlowBean.PhoneCallInReject payload.
     */
    public static class PhoneCallInRejectView extends BaseView {
        private TextView tv, location, tv_duration;

        public PhoneCallInRejectView(Context context) {
            super(context);
        }

        public PhoneCallInRejectView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public PhoneCallInRejectView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        protected void setupView(Context context) {
            LayoutInflater.from(context).inflate(R.layout.flow_call_in, lay);
            tv = (TextView) findViewById(R.id.flow_call_in_tv);
            location = (TextView) findViewById(R.id.flow_call_in_location);
            tv_duration = (TextView) findViewById(R.id.flow_call_in_tv_duration);
        }

        @Override
        protected void bindView(FlowBean<?> flow) {
            FlowBean.PhoneCallInReject in = (FlowBean.PhoneCallInReject) flow.data;
            // The branches are written in the opposite order from the other call rows, but the
            // result is the same: the address line is shown only when add is non-empty.
            if (!TextUtils.isEmpty(in.add)) {
                location.setVisibility(VISIBLE);
                location.setText(in.add);
            } else {
                location.setVisibility(GONE);
            }
            if (!TextUtils.isEmpty(in.len)) {
                this.tv_duration.setText(in.len);
                if (in.len.contains("未接通")) {
                    this.tv_duration.setTextColor(getResources().getColor(R.color.color_fe5858));
                } else {
                    this.tv_duration.setTextColor(getResources().getColor(R.color.color_7d7d7d));
                }
            }
            tv.setText(flow.content);
        }
    }

    /**
     * Row for an incoming video call that connected. It uses the video-call layout and the same
     * address and duration rules as the voice-call rows.
     */
    public static class VideoCallInSuccessView extends BaseView {
        private TextView tv, location, tv_duration;

        public VideoCallInSuccessView(Context context) {
            super(context);
        }

        public VideoCallInSuccessView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public VideoCallInSuccessView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        protected void setupView(Context context) {
            LayoutInflater.from(context).inflate(R.layout.flow_video_call, lay);
            tv = (TextView) findViewById(R.id.flow_video_call_tv);
            location = (TextView) findViewById(R.id.flow_video_call_location);
            tv_duration = (TextView) findViewById(R.id.tv_call_duration);
        }

        @Override
        protected void bindView(FlowBean<?> flow) {
            FlowBean.VideoCallInSuccess in = (FlowBean.VideoCallInSuccess) flow.data;
            if (!TextUtils.isEmpty(in.add)) {
                location.setVisibility(VISIBLE);
                location.setText(in.add);
            } else {
                location.setVisibility(GONE);
            }
            if (!TextUtils.isEmpty(in.len)) {
                this.tv_duration.setText(in.len);
                if (in.len.contains("未接通")) {
                    this.tv_duration.setTextColor(getResources().getColor(R.color.color_fe5858));
                } else {
                    this.tv_duration.setTextColor(getResources().getColor(R.color.color_7d7d7d));
                }
            }
            tv.setText(flow.content);
        }
    }

    /**
     * Row for an incoming video call that failed. The duration is still shown, in red when it
     * carries the marker text.
     */
    public static class VideoCallInFailureView extends BaseView {
        private TextView tv, location, tv_duration;

        public VideoCallInFailureView(Context context) {
            super(context);
        }

        public VideoCallInFailureView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public VideoCallInFailureView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        protected void setupView(Context context) {
            LayoutInflater.from(context).inflate(R.layout.flow_video_call, lay);
            tv = (TextView) findViewById(R.id.flow_video_call_tv);
            location = (TextView) findViewById(R.id.flow_video_call_location);
            tv_duration = (TextView) findViewById(R.id.tv_call_duration);
        }

        @Override
        protected void bindView(FlowBean<?> flow) {
            FlowBean.VideoCallInFailure in = (FlowBean.VideoCallInFailure) flow.data;
            if (!TextUtils.isEmpty(in.add)) {
                location.setVisibility(VISIBLE);
                location.setText(in.add);
            } else {
                location.setVisibility(GONE);
            }
            if (!TextUtils.isEmpty(in.len)) {
                this.tv_duration.setText(in.len);
                if (in.len.contains("未接通")) {
                    this.tv_duration.setTextColor(getResources().getColor(R.color.color_fe5858));
                } else {
                    this.tv_duration.setTextColor(getResources().getColor(R.color.color_7d7d7d));
                }
            }
            tv.setText(flow.content);
        }
    }

    /**
     * Row for an outgoing video call that connected. It uses the same address and duration rules
     * as the other video rows.
     */
    public static class VideoCallOutSuccessView extends BaseView {
        private TextView tv, location, tv_duration;

        public VideoCallOutSuccessView(Context context) {
            super(context);
        }

        public VideoCallOutSuccessView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public VideoCallOutSuccessView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        protected void setupView(Context context) {
            LayoutInflater.from(context).inflate(R.layout.flow_video_call, lay);
            tv = (TextView) findViewById(R.id.flow_video_call_tv);
            location = (TextView) findViewById(R.id.flow_video_call_location);
            tv_duration = (TextView) findViewById(R.id.tv_call_duration);
        }

        @Override
        protected void bindView(FlowBean<?> flow) {
            FlowBean.VideoCallOutSuccess out = (FlowBean.VideoCallOutSuccess) flow.data;
            if (!TextUtils.isEmpty(out.add)) {
                location.setVisibility(VISIBLE);
                location.setText(out.add);
            } else {
                location.setVisibility(GONE);
            }
            // The builder holds only the entry text with no spans, so the label shows the same
            // text the other rows set directly.
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            stringBuilder.append(flow.content);
            if (!TextUtils.isEmpty(out.len)) {
                this.tv_duration.setText(out.len);
                if (out.len.contains("未接通")) {
                    this.tv_duration.setTextColor(getResources().getColor(R.color.color_fe5858));
                } else {
                    this.tv_duration.setTextColor(getResources().getColor(R.color.color_7d7d7d));
                }
            }

            tv.setText((stringBuilder));
        }
    }

    /**
     * Row for an outgoing video call that failed. It uses the same layout and rules as the other
     * video-call rows.
     */
    public static class VideoCallOutFailureView extends BaseView {
        private TextView tv, location, tv_duration;

        public VideoCallOutFailureView(Context context) {
            super(context);
        }

        public VideoCallOutFailureView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public VideoCallOutFailureView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        protected void setupView(Context context) {
            LayoutInflater.from(context).inflate(R.layout.flow_video_call, lay);
            tv = (TextView) findViewById(R.id.flow_video_call_tv);
            location = (TextView) findViewById(R.id.flow_video_call_location);
            tv_duration = (TextView) findViewById(R.id.tv_call_duration);
        }

        @Override
        protected void bindView(FlowBean<?> flow) {
            FlowBean.VideoCallOutFailure out = (FlowBean.VideoCallOutFailure) flow.data;
            if (!TextUtils.isEmpty(out.add)) {
                location.setVisibility(VISIBLE);
                location.setText(out.add);
            } else {
                location.setVisibility(GONE);
            }
            if (!TextUtils.isEmpty(out.len)) {
                this.tv_duration.setText(out.len);
                if (out.len.contains("未接通")) {
                    this.tv_duration.setTextColor(getResources().getColor(R.color.color_fe5858));
                } else {
                    this.tv_duration.setTextColor(getResources().getColor(R.color.color_7d7d7d));
                }
            }
            tv.setText(flow.content);
        }
    }


    /**
     * Row for a weather entry. It shows the entry text and the location from the payload.
     */
    public static class FlowWeatherView extends BaseView {
        private TextView tv, location;

        public FlowWeatherView(Context context) {
            super(context);
        }

        public FlowWeatherView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public FlowWeatherView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        protected void setupView(Context context) {
            LayoutInflater.from(context).inflate(R.layout.flow_weather, lay);
            tv = (TextView) findViewById(R.id.flow_weather_tv);
            location = (TextView) findViewById(R.id.flow_weather_location);
        }

        /**
         * Requires a FlowBean.Weather payload; any other payload throws on the cast.
         */
        @Override
        protected void bindView(FlowBean<?> flow) {
            tv.setText(flow.content);
            FlowBean.Weather weather = (FlowBean.Weather) flow.data;
            location.setText(weather.location);
        }
    }

    /**
     * Span used by the append helpers to draw text at a fixed pixel size and colour with no
     * underline.
     */
    public static class PhoneSpan extends ClickableSpan {
        private int size;
        private int color;

        public PhoneSpan(int size) {
            this.size = size;
            // The default colour 0xff999999 is opaque mid-grey in ARGB form.
            this.color = 0xff999999;
        }

        public PhoneSpan(int size, int color) {
            this.size = size;
            this.color = color;
        }

        /**
         * Runs whenever the text is drawn and overrides the TextView's own colour and size for the
         * spanned range. The size is already in pixels, as computed by sp2px.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
            ds.setTextSize(size);
            ds.setUnderlineText(false);
        }

        /**
         * Taps on the span do nothing; it extends ClickableSpan only for its draw-state hook.
         */
        @Override
        public void onClick(View widget) {
        }
    }


    /**
     * Row for a story entry with a rounded cover, a title and a length. A tap either resumes what
     * the music service is playing or opens this story.
     */
    public static class StoryView extends BaseView {
        private TextView title, time, tv;
        private ImageView icon;
        private LinearLayout bottomLay;
        private MusicService.MusicBinder musicBinder;

        public StoryView(Context context, MusicService.MusicBinder musicBinder) {
            super(context);
            this.musicBinder = musicBinder;
        }

        public StoryView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public StoryView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        protected void setupView(Context context) {
            LayoutInflater.from(context).inflate(R.layout.flow_story, lay);
            title = (TextView) findViewById(R.id.story_title);
            time = (TextView) findViewById(R.id.story_time);
            icon = (ImageView) findViewById(R.id.story_iv);
            tv = (TextView) findViewById(R.id.flow_tv);
            bottomLay = (LinearLayout) findViewById(R.id.story_bottom_lay);

        }

        /**
         * Requires a FlowBean.Story payload. The bottom bar and the cover react to taps
         * differently.
         */
        @Override
        protected void bindView(final FlowBean<?> flow) {
            tv.setText(flow.content);
            final FlowBean.Story story = (FlowBean.Story) flow.data;
            // The cover is drawn with 8 dp rounded corners, and ic_play is the fallback image.
            com.evrovan.upd.x1.imageprocess.ImageLoader.showRounderImage(icon, story.cover, R.drawable.ic_play, DensityUtil.dip2px(8f));
            title.setText(story.name);
            // story.len is multiplied by 1000 before formatting, so it is treated as seconds.
            time.setText(FormatHelperUtil.formatLength(story.len * 1000));
            bottomLay.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the music service has already played something, the bottom bar opens the
                    // detail screen on the service's current list, album, track and position
                    // instead of this story. This path does not log a click.
                    if (musicBinder != null && musicBinder.getIfPlayed()) {
                        Intent intent = new Intent(getContext(), StoryDetailActivity.class);
                        intent.putExtra("Play", 0);
                        // The cast needs the list from the service to implement Serializable at
                        // runtime; otherwise it throws ClassCastException.
                        intent.putExtra("TrackList", (Serializable) musicBinder.getMusicList());
                        intent.putExtra("AlbumBean", musicBinder.getAlbumBean());
                        intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.CURRENT_MUSIC", musicBinder.getCurrentMusic());
                        intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.CURRENT_POSITION", musicBinder.getCurrentProcess());
                        getContext().startActivity(intent);
                    } else {
                        toStoryDetail(story, flow);
                    }


                }
            });
            // The cover always opens this entry's own story, whatever the service is playing.
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toStoryDetail(story, flow);
                }
            });

        }

        /**
         * Logs the attachment tap and opens the story detail screen for this story's track id.
         */
        private void toStoryDetail(FlowBean.Story story, FlowBean<?> flow) {
            TracLog.opClick("dynamic", "attachment-" + flow.type + "-" + flow.id + "-" + flow.stamp);
            Intent intent = new Intent(getContext(), StoryDetailActivity.class);
            intent.putExtra("trackId", story.story_id);
            getContext().startActivity(intent);
        }
    }


    /**
     * Row shown after a device is bound. It offers up to four shortcut buttons (invite, alarm,
     * fence, study), and each one appears only on the entry's own day and only if the payload's
     * guide list names it.
     */
    public static class BindView extends BaseView {
        private TextView tv;
        private ImageView invite, alarm, fence, study;
        private String babyId;
        /**
         * Cast to FlowMoreFragment whenever a button starts a screen, so results come back through
         * that fragment with REQUEST_CODE.
         */
        private FlowCallback callback;

        public BindView(Context context, String babyId, FlowCallback callback) {
            super(context);
            this.babyId = babyId;
            this.callback = callback;
        }

        public BindView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public BindView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        protected void setupView(Context context) {
            LayoutInflater.from(context).inflate(R.layout.flow_bind, lay);
            tv = (TextView) findViewById(R.id.flow_tv);
            invite = (ImageView) findViewById(R.id.flow_guide_invite);
            alarm = (ImageView) findViewById(R.id.flow_guide_alarm);
            fence = (ImageView) findViewById(R.id.flow_guide_fence);
            study = (ImageView) findViewById(R.id.flow_guide_study);
        }

        /**
         * Requires a FlowBean.Bind payload. Each button is set visible or gone on every bind, so
         * its state always matches the current guide list.
         */
        @Override
        protected void bindView(final FlowBean<?> flow) {
            tv.setText(flow.content);
            FlowBean.Bind bind = (FlowBean.Bind) flow.data;
            // Each button follows the same order: log the tap, store the entry id and key in the
            // local guide blacklist, then open the screen.
            if (contains(flow, "invite", bind.guide)) {
                invite.setVisibility(VISIBLE);
                invite.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TracLog.opClick("dynamic", "bindguide-" + flow.type + "-" + flow.id + "-" + flow.stamp);
                        LocalVariable.getInstance().saveGuideBlackList(flow.id, "invite");
                        Intent intent = new Intent();
                        // JumpType 1 is passed to the invite screen, which reads it there.
                        intent.putExtra("JumpType", 1);
                        intent.setClass(getContext(), InviteOtherMemberActivity.class);
                        ((FlowMoreFragment) callback).startActivityForResult(intent, REQUEST_CODE);
                    }
                });
            } else {
                invite.setVisibility(GONE);
            }
            // The guide key for the alarm button is "alert", not "alarm". The same key is stored
            // in the blacklist.
            if (contains(flow, "alert", bind.guide)) {
                alarm.setVisibility(VISIBLE);

                alarm.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TracLog.opClick("dynamic", "bindguide-" + flow.type + "-" + flow.id + "-" + flow.stamp);
                        LocalVariable.getInstance().saveGuideBlackList(flow.id, "alert");
                        Intent intent = new Intent();
                        intent.putExtra("user_id", babyId);
                        intent.setClass(getContext(), AlarmListViewActivity.class);
                        ((FlowMoreFragment) callback).startActivityForResult(intent, REQUEST_CODE);
                    }
                });
            } else {
                alarm.setVisibility(GONE);
            }
            // The fence screen is told it was opened from the feed through the From extra.
            if (contains(flow, "fence", bind.guide)) {
                fence.setVisibility(VISIBLE);

                fence.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TracLog.opClick("dynamic", "bindguide-" + flow.type + "-" + flow.id + "-" + flow.stamp);
                        LocalVariable.getInstance().saveGuideBlackList(flow.id, "fence");
                        Intent intent = new Intent();
                        intent.setClass(getContext(), FenceActivity.class);
                        intent.putExtra("From", "Flow");
                        ((FlowMoreFragment) callback).startActivityForResult(intent, REQUEST_CODE);
                    }
                });
            } else {
                fence.setVisibility(GONE);
            }
            // Unlike the other three buttons, study opens its scene directly and not through the
            // fragment, so no result comes back.
            if (contains(flow, "study", bind.guide)) {
                study.setVisibility(VISIBLE);

                study.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TracLog.opClick("dynamic", "bindguide-" + flow.type + "-" + flow.id + "-" + flow.stamp);
                        LocalVariable.getInstance().saveGuideBlackList(flow.id, "study");
                        // Looks up the member record for this member before handing it to the
                        // scene launcher.
                        UserInfo.Member member = FamilyUtils.getMember(babyId);
                        AppMoudleUtils.goToScene((Activity) getContext(), member);
                    }
                });
            } else {
                study.setVisibility(GONE);

            }
        }

        /**
         * Returns true only if the entry is from today and the comma-separated source list holds
         * type, ignoring case. Null or empty source gives false.
         */
        private boolean contains(FlowBean<?> flowBean, String type, String source) {
            // Checking the date first hides every shortcut on entries from earlier days, whatever
            // the guide list says.
            if (!TimestampUtils.isToday(flowBean.stamp)) {
                return false;
            }
            if (TextUtils.isEmpty(source)) {
                return false;
            }
            // Items are not trimmed. For example, source "invite,Fence" matches type "fence", but
            // "invite, fence" does not, because the second item is " fence" with a leading space.
            String[] sources = source.split(",");
            for (int i = 0; i < sources.length; i++) {
                if (sources[i].equalsIgnoreCase(type)) {
                    return true;
                }
            }
            return false;
        }
    }


    /**
     * Dismissable tip row that promotes one feature (alarm, fence or study). It opens that
     * feature's screen on tap and asks the callback to delete the entry on close.
     */
    public static class GuideView extends BaseView {
        private TextView tv;
        private ImageView iv;
        private ImageView close;
        private String babyId;
        private FlowCallback callback;

        public GuideView(Context context, String babyId, FlowCallback callback) {
            super(context);
            this.babyId = babyId;
            this.callback = callback;
        }

        public GuideView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public GuideView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        protected void setupView(Context context) {
            LayoutInflater.from(context).inflate(R.layout.flow_guide, lay);
            tv = (TextView) findViewById(R.id.flow_tv);
            iv = (ImageView) findViewById(R.id.flow_guide_img);
            close = (ImageView) findViewById(R.id.flow_guide_close);
        }

        /**
         * Requires a FlowBean.GuideAnother payload with a non-null type. A type other than the
         * three keys keeps the layout's default image and does nothing on tap.
         */
        @Override
        protected void bindView(final FlowBean<?> flow) {
            tv.setText(flow.content);
            final FlowBean.GuideAnother bind = (FlowBean.GuideAnother) flow.data;
            // Keys are compared ignoring case, and alert maps to the alarm artwork.
            if (bind.type.equalsIgnoreCase("alert")) {
                iv.setImageResource(R.drawable.flow_guide_alarm);
            } else if (bind.type.equalsIgnoreCase("fence")) {
                iv.setImageResource(R.drawable.flow_guide_fence);
            } else if (bind.type.equalsIgnoreCase("study")) {
                iv.setImageResource(R.drawable.flow_guide_study);
            }
            // Alarm and fence screens open through the fragment so results return with
            // REQUEST_CODE. Study opens its scene directly.
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TracLog.opClick("dynamic", "flowguide-" + flow.type + "-" + flow.id + "-" + flow.stamp);
                    if (bind.type.equalsIgnoreCase("alert")) {
                        Intent intent = new Intent();
                        intent.putExtra("user_id", babyId);
                        intent.setClass(getContext(), AlarmListViewActivity.class);
                        ((FlowMoreFragment) callback).startActivityForResult(intent, REQUEST_CODE);
                    } else if (bind.type.equalsIgnoreCase("fence")) {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), FenceActivity.class);
                        intent.putExtra("From", "Flow");
                        ((FlowMoreFragment) callback).startActivityForResult(intent, REQUEST_CODE);
                    } else if (bind.type.equalsIgnoreCase("study")) {
                        UserInfo.Member member = FamilyUtils.getMember(babyId);
                        AppMoudleUtils.goToScene((Activity) getContext(), member);
                    }
                }
            });
            // Close logs with opClose instead of opClick, then hands the entry to the callback for
            // removal.
            close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TracLog.opClose("dynamic", "flowguide-" + flow.type + "-" + flow.id + "-" + flow.stamp);
                    callback.del(flow);
                }
            });
        }
    }


    /**
     * Base of every row. It owns the shared header (month, day, time, dashed connector, type icon)
     * and defines the order of work: the constructor inflates the frame and calls setupView, and
     * bindModel fills the header and then calls bindView.
     */
    public abstract static class BaseView extends RelativeLayout {
        private TextView monthTv, dayTv, timeTv;
        /**
         * Inner container that each subclass inflates its body into from setupView.
         */
        protected LinearLayout lay;
        private ImageView icon, iv_dash_top;
        private LinearLayout top;

        /**
         * Each constructor calls init, so the frame and body are inflated exactly once when the
         * view is created.
         */
        public BaseView(Context context) {
            super(context);
            init(context);
        }

        public BaseView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        public BaseView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init(context);
        }

        /**
         * Inflates the shared frame into this view, looks up the header views, then asks the
         * subclass to build its body.
         */
        private void init(Context context) {
            LayoutInflater.from(context).inflate(R.layout.flow_base, this);
            top = (LinearLayout) findViewById(R.id.flow_top);
            monthTv = (TextView) findViewById(R.id.flow_month);
            dayTv = (TextView) findViewById(R.id.flow_day);
            timeTv = (TextView) findViewById(R.id.flow_time);
            lay = (LinearLayout) findViewById(R.id.flow_lay);
            icon = (ImageView) findViewById(R.id.iv_icon);
            iv_dash_top = (ImageView) findViewById(R.id.iv_dash_top);
            // This runs inside the base constructor, before the subclass constructor body and its
            // field initializers. Fields such as babyId, the binders and callback are still null
            // here, and a view field given an explicit initializer would overwrite what setupView
            // assigned.
            setupView(context);
        }

        /**
         * showTime decides whether this row starts a new date group: true shows the month and day
         * header, false shows only the dashed connector. The time, icon and body are filled in
         * both cases.
         */
        public void bindModel(FlowBean<?> flow, boolean showTime) {
            // Split on spaces below, this string must have at least three tokens, and the first
            // two must parse as integers when the header is shown; otherwise parsing throws.
            String timeStr = TimestampUtils.flowGetTimeString(flow.stamp);
            if (showTime) {
                // Entries from today show fixed labels instead of a parsed date.
                if (TimestampUtils.isToday(flow.stamp)) {
                    monthTv.setText("Today");
                    dayTv.setText("今天");
                } else {
                    // For example, a string "3 07 14:25" gives "3月" for the month and "7日" for the
                    // day, because parseInt drops the leading zero.
                    String[] tokens = timeStr.split(" ");
                    Integer mm = Integer.parseInt(tokens[0]);
                    monthTv.setText(mm + "月");
                    Integer dd = Integer.parseInt(tokens[1]);
                    dayTv.setText(dd + "日");
                }
                // The header and the dashed connector are toggled opposite each other, so exactly
                // one of them is visible.
                iv_dash_top.setVisibility(GONE);
                top.setVisibility(VISIBLE);

            } else {
                iv_dash_top.setVisibility(VISIBLE);
                top.setVisibility(GONE);
            }
            // The third token is shown as the time in both branches.
            timeTv.setText(timeStr.split(" ")[2]);
            // The header and icon are filled before the subclass binds its body, so bindView sees
            // a fully set-up frame.
            setIcon(icon, flow);
            bindView(flow);
        }

        /**
         * Called on every bindModel. Implementations cast flow.data to the payload type their row
         * expects and attach any click listeners.
         */
        protected abstract void bindView(FlowBean<?> flow);

        /**
         * Called once from the base constructor to inflate the body into lay and look up its
         * views. Subclass constructor arguments are not available yet.
         */
        protected abstract void setupView(Context context);
    }
}
