/*
 * Push agent callback receiver: onToken forwards each new token by broadcast. onPushMsg parses
 * optional JSON fields over built-in defaults, broadcasts a receive acknowledgement and then posts
 * a local notification. Every outgoing broadcast is addressed to BROADCAST_PACKAGE_NAME with a
 * from extra. Tapping the notification fires a one-shot broadcast to TimoHWActReceiver carrying
 * the raw message text and msg_id.
 */
package com.huawei.pushlibrary;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class TimoHWMessageReceiver extends PushEventReceiver {

	private static final String TAG = TimoHWMessageReceiver.class.getName();

	/**
	 * These action strings and the package name are also used by TimoHWActReceiver, so both
	 * classes must agree on them.
	 */
	public static final String BROADCAST_ACTION_MESSAGE = "sogou.timo.push.message";
	private static final String BROADCAST_ACTION_DEVICE_TOKEN = "sogou.timo.push.device_token";
	public static final String BROADCAST_ACTION_ACT = "sogou.timo.push.act";
	public static final String BROADCAST_PACKAGE_NAME = "com.evrovan.upd.x1";

	@Override
	public void onToken(Context context, String token, Bundle extras) {
		super.onToken(context, token, extras);
		Log.i(TAG, "onToken|" + token);
		sendBroadcastDeviceToken(context, token);
	}

	@Override
	public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
		// Empty or null payloads return false without posting a notification or calling the
		// superclass.
		if (msg == null || msg.length == 0) {
			return false;
		}
		// Decoded with the platform default charset.
		String text = new String(msg);
		Log.i(TAG, "onPushMsg|" + text + "|" + bundle);

		String msgId = "1";

		String title = "这是穿透通知标题";
		String content = "这是穿透通知内容";
		Uri sound = createSoundUri(context);
		// Notification id: with the default 1, each message lacking notify_id replaces the
		// previous one, while distinct notify_id values stack.
		int type = 1;
		try {
			// If parsing fails partway, for example when notify_id is not an int, the fields
			// already read keep their values and the rest stay default. The receive
			// acknowledgement below is then skipped, but a notification is still posted.
			JSONObject object = new JSONObject(text);
			if (object.has("notify_id")) {
				type = object.getInt("notify_id");
			}
			if (object.has("msg_id")) {
				msgId = object.getString("msg_id");
			}
			if (object.has("title")) {
				title = object.getString("title");
			}
			if (object.has("content")) {
				content = object.getString("content");
			}
			if (object.has("sound_uri")) {
				String soundUri = object.getString("sound_uri");
				sound = createSoundUri(soundUri);
			}
			/** 收到消息时，发送broadcast **/
			sendBroadcastActReceive(context, msgId);
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		// 发通知栏
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The full raw text, not just the content field, becomes the click payload handed to
		// TimoHWActReceiver.
		notificationManager.notify(type, createNotification(context, title, content, sound, msgId, text));

		return super.onPushMsg(context, msg, bundle);
	}

	@Override
	public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
		super.onEvent(context, event, extras);
		Log.i(TAG, "onEvent");
	}

	private void sendBroadcastDeviceToken(Context context, String deviceToken) {
		Intent intent = new Intent();
		intent.setPackage(BROADCAST_PACKAGE_NAME);
		intent.setAction(BROADCAST_ACTION_DEVICE_TOKEN);
		intent.putExtra("from", "huawei");
		intent.putExtra("device_token", deviceToken);
		context.sendBroadcast(intent);
	}

	private void sendBroadcastActReceive(Context context, String msgId) {
		Intent intent = new Intent();
		intent.setPackage(BROADCAST_PACKAGE_NAME);
		intent.setAction(BROADCAST_ACTION_ACT);
		intent.putExtra("from", "huawei");
		intent.putExtra("ack_type", 1);//收到消息
		intent.putExtra("msg_id", msgId);
		context.sendBroadcast(intent);
	}

	private Uri createSoundUri(Context context) {
		// Default sound: a raw resource named new_voice_notice in the host app's package; a
		// sound_uri field in the message overrides it.
		return createSoundUri("android.resource://" + context.getPackageName() + "/raw/new_voice_notice");
	}

	private Uri createSoundUri(String uri) {
		return Uri.parse(uri);
	}

	private PendingIntent createIntentClick(Context context, String msg, String msgId) {
		Intent intent = new Intent(context, TimoHWActReceiver.class);
		intent.setAction("notification_clicked");
		intent.putExtra("msg", msg);
		intent.putExtra("msg_id", msgId);
		// A time-based request code keeps pending intents of different notifications apart, so
		// FLAG_UPDATE_CURRENT does not overwrite an earlier notification's extras. The int cast
		// truncates, but the code only needs to differ between calls. FLAG_ONE_SHOT lets each
		// intent fire once.
		return PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), intent,
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private Notification createNotification(Context context, String title, String content, Uri sound, String msgId, String msg) {
		PendingIntent intentClick = createIntentClick(context, msg, msgId);
		// DEFAULT_VIBRATE is the only default applied, so the explicit sound below is played
		// rather than the default sound.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setDefaults(NotificationCompat.DEFAULT_VIBRATE)
				.setAutoCancel(true) //点击手机通知栏时，是否自动删除通知
				.setSound(sound)
				.setPriority(NotificationCompat.PRIORITY_MAX) //通知优先级
				.setContentTitle(title)
				.setContentText(content)
				.setWhen(System.currentTimeMillis())
				.setSmallIcon(R.drawable.hwpush_small_notification)//通知小图标
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.hwpush_notification)) //通知左侧大图标
				.setContentIntent(intentClick);
		return builder.build();
	}

}
