/*
 * Feeds a ListView with FlowBean items, building one FlowView subclass per bean type and rebinding
 * recycled views through bindModel. Each bean's 1-based type field is turned into a 0-based view
 * type, and the switch in getView picks the view class from that type. showDate is true for the
 * first item and wherever an item's day, as formatted by TimestampUtils, differs from the previous
 * item's. The two music binders, babyId and the callback are only handed to the view classes whose
 * constructors take them.
 */
package com.evrovan.upd.x1.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evrovan.upd.x1.bean.FlowBean;
import com.evrovan.upd.x1.music.MusicService;
import com.evrovan.upd.x1.music.SimpleMusicService;
import com.evrovan.upd.x1.utils.TimestampUtils;
import com.evrovan.upd.x1.views.FlowView;

import java.util.List;

/**
 * 类功能描述：info流的适配器
 */

public class FlowAdapter extends BaseAdapter {
    private List<FlowBean<?>> list;
    private Context mContext;
    private String babyId;
    private SimpleMusicService.MusicBinder binder;
    private MusicService.MusicBinder musicBinder;
    private FlowView.FlowCallback callback;

    public FlowAdapter(Context context, List<FlowBean<?>> data, String babyId, SimpleMusicService.MusicBinder binder,
                       MusicService.MusicBinder musicBinder, FlowView.FlowCallback callback) {
        this.mContext = context;
        this.list = data;
        this.binder = binder;
        this.musicBinder = musicBinder;
        this.babyId = babyId;
        this.callback = callback;
    }

    /**
     * Must cover every view type returned below; since that is type - 1, FlowBean.type must lie in
     * 1..24 to give a value in 0..23.
     */
    @Override
    public int getViewTypeCount() {
        return 24;
    }

    @Override
    public int getCount() {
        if (list != null) {
            return list.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * Returns 0 for every row, so ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Converts the 1-based stored type to the 0-based value ListView expects; for example,
        // type 1 becomes 0.
        return list.get(position).type - 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FlowBean bean = list.get(position);
        int type = getItemViewType(position);
        boolean showDate;
        // For example, two items with stamps on the same calendar day give the second row false,
        // while the first item of a new day gets true.
        if (position == 0 || !TimestampUtils.getTimeStringYMD(list.get(position).stamp).equals(TimestampUtils.getTimeStringYMD(list.get(position - 1).stamp))) {
            showDate = true;
        } else {
            showDate = false;
        }
        // ListView only passes back a convertView created for the same view type, so a reused view
        // already has the right class.
        if (convertView == null) {
            // item type values as stored in FlowBean.type
            switch (type + 1) {
                // Several types share a class: 4, 17, 18, 24 and unknown types use FlowTextView;
                // 5, 9, 10 and 16 use FlowImgView; 12 and 14 use GuideView.
                case 1:
                    convertView = new FlowView.MorningView(mContext, binder, musicBinder);
                    break;
                case 2:
                    convertView = new FlowView.StoryView(mContext, musicBinder);
                    break;
                case 3:
                    convertView = new FlowView.BindView(mContext, babyId, callback);
                    break;
                case 4:
                case 18:
                    convertView = new FlowView.FlowTextView(mContext);
                    break;
                case 5:
                case 9:
                case 10:
                case 16:
                    convertView = new FlowView.FlowImgView(mContext, babyId);
                    break;
                case 6:
                    convertView = new FlowView.PhoneCallInView(mContext);
                    break;
                case 12:
                case 14:
                    convertView = new FlowView.GuideView(mContext, babyId, callback);
                    break;

                case 7:
                    convertView = new FlowView.PhoneCallOutView(mContext);
                    break;
                case 8:
                    convertView = new FlowView.PhoneCallOutRejectView(mContext, babyId);
                    break;
                case 11:
                    convertView = new FlowView.FlowWeatherView(mContext);
                    break;
                case 13:
                    convertView = new FlowView.FriendView(mContext, babyId);
                    break;
                case 15:
                    convertView = new FlowView.FlowSportMedal(mContext, babyId);
                    break;
                case 17:
                    convertView = new FlowView.FlowTextView(mContext);
                    break;
                case 19:
                    convertView = new FlowView.PhoneCallInRejectView(mContext);
                    break;
                case 20:
                    convertView = new FlowView.VideoCallInSuccessView(mContext);
                    break;
                case 21:
                    convertView = new FlowView.VideoCallInFailureView(mContext);
                    break;
                case 22:
                    convertView = new FlowView.VideoCallOutSuccessView(mContext);
                    break;
                case 23:
                    convertView = new FlowView.VideoCallOutFailureView(mContext);
                    break;
                case 24:
                    convertView = new FlowView.FlowTextView(mContext);
                    break;
                default:
                    convertView = new FlowView.FlowTextView(mContext);
                    break;
            }
        }
        ((FlowView.BaseView) convertView).bindModel(bean, showDate);
        return convertView;
    }
}
