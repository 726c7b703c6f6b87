/*
 * Lays out a chat-style list of QueryChargeBean messages. Assistant replies appear on the left,
 * the user's own messages on the right, and notice or timeout lines in the middle. Each bean's
 * type field is used directly as the view type and picks one of four layouts, and the ViewHolder
 * fills only the views that layout has. A time label appears above a message only when it comes
 * more than five minutes after the previous one. Notice and timeout lines can end in a clickable
 * phrase, built as a span, that opens either a help page or the firmware version page for a
 * device.
 */
package com.evrovan.upd.x1.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.HowDownAppActivity;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.QueryChargeBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.fragment.EasyPageManager;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;

import java.util.List;

/**
 * 话费查询与语音助手
 */
public class QueryChargeAdapter extends BaseAdapter {

	/** 他人/语音助手消息 */
	private static final int TYPE_LEFT = 0;
	/** 自己 */
	private static final int TYPE_RIGHT = 1;
	/** 系统消息 */
	private static final int TYPE_NOTICE = 2;
	/**
	 * Timeout lines use the notice layout, and their text always ends in the help link.
	 */
	private static final int TYPE_TIME_OUT = 3;
	private final LayoutInflater mInflater;
	private final Context mContext;
	private List<QueryChargeBean> mList;

	public QueryChargeAdapter(Context context, List<QueryChargeBean> list) {
		mContext = context;
		mList = list;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getViewTypeCount() {
		// The list view requires every value returned by getItemViewType to lie between 0 and this
		// count minus 1. The layouts handled below cover types 0 to 3.
		return 5;
	}

	@Override
	public int getItemViewType(int position) {
		QueryChargeBean message = (QueryChargeBean) getItem(position);
		// The bean's own type field is returned unchanged, so it must be one of the TYPE_
		// constants for getView to inflate a layout.
		return message.type;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    ViewHolder holder = null;
    int type = getItemViewType(position);
    QueryChargeBean message = (QueryChargeBean) getItem(position);
    // 与上一条消息间隔超过5分钟才显示时间
    boolean timeflag = true;
    // The first message always shows its time. For later messages, the gap to the previous stamp
    // is compared with 300000 ms. Stamps of 1,000,000 and 1,250,000 differ by 250,000, so the time
    // is hidden. A stamp of 1,400,000 gives a gap of 400,000, so the time is shown.
    if (position != 0) {
      QueryChargeBean message1 = mList.get(position);
      if ((message1.stamp - mList.get(position - 1).stamp) <= 300000) timeflag = false;
    }

    // A layout is inflated only when no view is recycled. The list view hands back only views of
    // the same type, so a cached holder always matches its layout.
    if (convertView == null) {
      holder = new ViewHolder();
      switch (type) {
        case TYPE_LEFT:
          convertView = mInflater.inflate(R.layout.query_charge_left, null);
          holder.time = (TextView) convertView.findViewById(R.id.tv_sendtime);
          holder.icon =  (ImageView) convertView.findViewById(R.id.iv_userhead);
          holder.content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
          holder.bar = (ProgressBar) convertView.findViewById(R.id.bar1);
          break;
        case TYPE_RIGHT:
          convertView = mInflater.inflate(R.layout.query_charge_right, null);
          holder.time = (TextView) convertView.findViewById(R.id.tv_sendtime);
          holder.icon =  (ImageView) convertView.findViewById(R.id.iv_userhead);
          holder.content = (TextView) convertView.findViewById(R.id.tv_text);
          holder.flag = (ImageView) convertView.findViewById(R.id.flag);
          holder.bar = (ProgressBar) convertView.findViewById(R.id.bar1);
          break;
        case TYPE_NOTICE:
          convertView = mInflater.inflate(R.layout.query_charge_notice, null);
          holder.time = (TextView) convertView.findViewById(R.id.tv_sendtime);
          holder.notice = (TextView) convertView.findViewById(R.id.noticecontent);
          break;
        case TYPE_TIME_OUT:
          convertView = mInflater.inflate(R.layout.query_charge_notice, null);
          holder.time = (TextView) convertView.findViewById(R.id.tv_sendtime);
          holder.notice = (TextView) convertView.findViewById(R.id.noticecontent);
          break;
        default:
          break;
      }
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    switch (type) {
      case TYPE_LEFT:
        holder.icon.setImageResource(R.drawable.btn_huafei);
        holder.content.setText(message.content);
        break;
      case TYPE_RIGHT:
        // The member is looked up from the sender's user id, and its user_id picks the icon
        // address. This line needs getMember to return a member for that id.
        UserInfo.Member member = FamilyUtils.getMember(message.userId);
        ImageLoader.getInstance().displayImage(FamilyUtils.getUserIcon(member.user_id), holder.icon);
        holder.content.setText(message.content);
        break;
      case TYPE_NOTICE:
        // A notice becomes partly clickable when its text contains either the help phrase or the
        // firmware-upgrade phrase. The text before the phrase is kept, the phrase itself becomes
        // the link, and any text after the phrase is not shown.
        if (!TextUtils.isEmpty(message.content) && (message.content.contains(AppContext.getContext().getString(R.string.query_charge_help)) || message.content.contains(AppContext.getContext().getString(R.string.tv_upgrade_watch_firmware)))) {
          String leftContent = "";
          String rightContent = "";
          ClickableSpan c_span = null;
          if (!TextUtils.isEmpty(message.content) && message.content.contains(AppContext.getContext().getString(R.string.query_charge_help))) {
            leftContent = message.content.substring(0, message.content.indexOf(AppContext.getContext().getString(R.string.query_charge_help)));
            rightContent = AppContext.getContext().getString(R.string.query_charge_help);
            c_span = new StyleClickSpan();
          }
          // This check runs after the help check. When both phrases appear, the firmware link wins
          // and the text is cut at the firmware phrase.
          if (!TextUtils.isEmpty(message.content) && message.content.contains(AppContext.getContext().getString(R.string.tv_upgrade_watch_firmware))) {
            leftContent = message.content.substring(0, message.content.indexOf(AppContext.getContext().getString(R.string.tv_upgrade_watch_firmware)));
            rightContent = AppContext.getContext().getString(R.string.tv_upgrade_watch_firmware);
            c_span = new VersionStyleClickSpan(message.babyId);
          }
          SpannableStringBuilder builder = new SpannableStringBuilder();
          builder.append(leftContent);
          // leng marks where the plain text ends, and the span runs from there to the end,
          // covering exactly the appended phrase. For example, "Balance low. Help" with the phrase
          // "Help" gives a left part of 13 characters and a span from 13 to 17.
          int leng = builder.length();
          builder.append(rightContent);
          builder.setSpan(c_span, leng, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          holder.notice.setText(builder);
          // Without LinkMovementMethod, the TextView would not pass touches on to the span's
          // onClick.
          holder.notice.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
          holder.notice.setText(message.content);
        }
        break;
      case TYPE_TIME_OUT:
        String leftContent = "";
        String rightContent = "";
        // If overtime contains the help phrase, its text before the phrase is kept. Otherwise the
        // generic timeout string is used. Either way, the line ends in the help link.
        if (!TextUtils.isEmpty(message.overtime) && message.overtime.contains(AppContext.getContext().getString(R.string.query_charge_help))) {
          leftContent = message.overtime.substring(0, message.overtime.indexOf(AppContext.getContext().getString(R.string.query_charge_help)));
          rightContent = AppContext.getContext().getString(R.string.query_charge_help);
        } else {
          leftContent = mContext.getString(R.string.query_charge_timeout);
          rightContent = AppContext.getContext().getString(R.string.query_charge_help);
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(leftContent);
        int leng = builder.length();
        builder.append(rightContent);
        builder.setSpan(new StyleClickSpan(), leng, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.notice.setText(builder);
        holder.notice.setMovementMethod(LinkMovementMethod.getInstance());
        break;
      default:
        break;
    }
    // Every layout has tv_sendtime, so the time is handled for all types. It is shown or hidden on
    // each call because views are recycled.
    if (timeflag) {
      holder.time.setVisibility(View.VISIBLE);
      holder.time.setText(Utils.viewChatDate(message.stamp));
    } else {
      holder.time.setVisibility(View.GONE);
    }
      return convertView;
  }

	static class ViewHolder {
    TextView time;
    ImageView icon;
    TextView content;
    TextView notice;
    ProgressBar bar;
    ImageView flag;
  }

	/**
	 * 点击设备端固件版本，获取固件版
	 */
	public class VersionStyleClickSpan extends ClickableSpan implements View.OnClickListener {
        /**
         * Device id taken from message.babyId. It is passed under the key UserId to the firmware
         * version page.
         */
        String user_id;
		public VersionStyleClickSpan(String user_id) {
			this.user_id = user_id;
		}
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(ds.linkColor);// 超链接颜色
			ds.setUnderlineText(false);// 无下划线
		}

		public void onClick(View widget) {

			// Logs the click before opening the firmware version page with the device id.
			TracLog.opClick("phonecharge", "checkphonefirmwire");
             Bundle bundle = new Bundle();
             bundle.putString("UserId",user_id);
			  // The cast needs the adapter to be built with an Activity context. Any other Context
			  // throws a ClassCastException here.
			  EasyPageManager.firmwareversion.showMyPage((Activity)mContext, bundle);
		}

	}
	/**
	 * 帮助提示
	 */
	public class StyleClickSpan extends ClickableSpan implements View.OnClickListener {
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(ds.linkColor);// 超链接颜色
			ds.setUnderlineText(false);// 无下划线
		}

		public void onClick(View widget) {

			// Logs the click, then opens HowDownAppActivity with a title and a page address for
			// the question list.
			TracLog.opClick("phonecharge", "checkphonehelplink");
			Intent mIntent = new Intent();
			mIntent.setClass(mContext, HowDownAppActivity.class);
			mIntent.putExtra("title", AppContext.getContext().getString(R.string.tv_question_list));
			mIntent.putExtra("url", "http://help.example/web/faqnew/oversea/question.html");
			mContext.startActivity(mIntent);
		}
	}
}
