/*
 * Plays a list of audio tracks through a single MediaPlayer in a background service, lets bound
 * screens drive it through MusicBinder, and reports the current index, progress and duration back
 * to them as local broadcasts. Each play request goes through playMusicJudge. It uses a downloaded
 * file, Wi-Fi, or a confirmation dialog on mobile data, then a 500 ms handler delay, then a reset
 * and prepareAsync; onPrepared starts playback and seeks to the requested offset. A foreground
 * notification has play/pause, next and previous buttons whose PendingIntents come back to
 * ControlBroadcast. The shared fields currentMusic, currentPlayProgress and the isPlaying,
 * isPausing, manualStop and autoStop flags decide whether pause, resume and audio-focus events
 * restart a track or continue it in place.
 */
package com.evrovan.upd.x1.music;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.CommonDialogActivity;
import com.evrovan.upd.x1.activity.HomeActivity;
import com.evrovan.upd.x1.activity.StoryDetailActivity;
import com.evrovan.upd.x1.bean.AlbumBean;
import com.evrovan.upd.x1.bean.TrackBean;
import com.evrovan.upd.x1.bean.VoicesItem;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.StoryHttpManager;
import com.evrovan.upd.x1.download.DownloadListener;
import com.evrovan.upd.x1.download.DownloadManager;
import com.evrovan.upd.x1.download.DownloadTask;
import com.evrovan.upd.x1.download.DownloadTempFileThread;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MusicService extends Service {
	private static final String TAG = MusicService.class.getSimpleName();
	/**
	 * Message "what" codes dispatched by handler; codes 4 and 5 carry the track index in arg1 and
	 * the start offset in milliseconds in arg2.
	 */
	private static final int updateProgress = 1;
	private static final int updateCurrentMusic = 2;
	private static final int updateDuration = 3;
	private static final int updateClickable = 4;
	private static final int updateClickableMagic = 5;
	/**
	 * Local broadcast actions; each intent that carries a value stores it under an extra key equal
	 * to its own action name, for example progress in ms under ACTION_UPDATE_PROGRESS.
	 */
	public static final String ACTION_UPDATE_PROGRESS = "com.evrovan.upd.x1.music.UPDATE_PROGRESS";
	public static final String ACTION_UPDATE_DURATION = "com.evrovan.upd.x1.music.UPDATE_DURATION";
	public static final String ACTION_UPDATE_CURRENT_MUSIC = "com.evrovan.upd.x1.music.UPDATE_CURRENT_MUSIC";
	public static final String ACTION_DELETE_CURRENT_MUSIC = "com.evrovan.upd.x1.music.DELETE_CURRENT_MUSIC";
	public static final String ACTION_STOP_CURRENT_MUSIC = "com.evrovan.upd.x1.music.STOP_CURRENT_MUSIC";
	public static final String ACTION_START_MUSIC = "com.evrovan.upd.x1.music.STOP_CURRENT_MUSIC";
	public static final String ACTION_STOP_LAST_MUSIC = "com.evrovan.upd.x1.music.STOP_LAST_MUSIC";
	/**
	 * Actions of the notification button intents, registered with the context-wide receiver;
	 * PAUSE_BROADCAST_NAME is also sent locally when the notification pauses playback.
	 */
	public static final String PLAY_BROADCAST_NAME = "com.evrovan.upd.x1.music.play.broadcast";
	public static final String PAUSE_BROADCAST_NAME = "com.evrovan.upd.x1.music.pause.broadcast";
	public static final String NEXT_BROADCAST_NAME = "com.evrovan.upd.x1.music.next.broadcast";
	public static final String PRE_BROADCAST_NAME = "com.evrovan.upd.x1.music.pre.broadcast";
	/**
	 * Values of the "FLAG" extra; ControlBroadcast switches on this flag, not on the action, and
	 * an intent without it reads as -1 and matches no case.
	 */
	private static final int PAUSE_FLAG = 1;
	private static final int NEXT_FLAG = 2;
	private static final int PRE_FLAG = 3;
	private static final int PLAY_FLAG = 4;
	private ControlBroadcast mConrolBroadcast;
	private SystemBroadcast systemBroadcast;
	private RemoteViews rv;
	/**
	 * changeMode cycles these with (mode + 1) % 2, so 1 becomes 0 and 0 becomes 1.
	 */
	public static final int MODE_ONE_LOOP = 0;
	public static final int MODE_SEQUENCE = 1;

	private MediaPlayer mediaPlayer;
	/**
	 * currentMusic indexes musicList; currentPosition is the offset in ms applied by seekTo once
	 * preparation ends; currentPlayProgress is the last polled position, used to resume.
	 */
	private int currentMusic, currentPosition, currentPlayProgress;
	/**
	 * isPlaying is set as soon as preparation starts and cleared by pause, stop and autoStop;
	 * isPlayed stays true from the first start until deleteStop.
	 */
	private boolean isPlaying = false;
	private boolean isPlayed = false;
	/**
	 * Static, so the list and album survive a new service instance in the same process; every
	 * index check compares currentMusic against this list's size.
	 */
	private static List<TrackBean> musicList = new ArrayList<>();
	private static AlbumBean albumBean = new AlbumBean();
	private Binder musicBinder = new MusicBinder();
	private int currentMode = MODE_SEQUENCE;
	private NotificationManager mNotificationManager;
	/**
	 * One fixed id, so each updateNotification call replaces the same foreground notification
	 * instead of adding another.
	 */
	private int NOTIFICATION_ID = 1;
	public boolean playAll = false;
	/**
	 * manualStop blocks the audio-focus listener from resuming; isPausing lets autoStartPlay
	 * resume in place instead of reloading; autoStop marks a pause caused by focus loss.
	 */
	public boolean manualStop = false;
	public boolean isPausing = false;
	public boolean autoStop = false;
	private AudioManager mAm;
	private MyOnAudioFocusChangeListener mListener;
	private Bitmap notifi_icon;
	/**
	 * True on Wi-Fi or once a caller sets it through the binder; while false, starting a
	 * non-downloaded track on a non-Wi-Fi network pauses and opens the confirmation dialog.
	 */
	public static boolean promptFlag = false;

	/**
	 * Created on the first temporary download and reused afterwards through next() and startTask.
	 */
	private DownloadTempFileThread tempFileThread;

	/**
	 * When both this listener and voicesItem are set, finishing a track in sequence mode fetches a
	 * voice version of the next track instead of calling playNext directly.
	 */
	private StoryDetailActivity.MagicAutoChangeListener magicAutoChangeListener;

	private VoicesItem voicesItem;
	/**
	 * Called when a temporary voice file is ready. The file path replaces story_url on every voice
	 * in the shared voice list with the same voice id and becomes the next track's URL, and then
	 * playNext starts it. On failure nothing runs, so playback stays stopped after the finished
	 * track.
	 */
	private DownloadListener downloadListener = new DownloadListener() {
		@Override
		public void onSuccess(Object... params) {
			DownloadTempFileThread.Task task = (DownloadTempFileThread.Task) params[0];
			List<VoicesItem> voicesItemList = LocalVariable.getInstance().getVoiceChangeInfo().getVoices();
			for (VoicesItem _item : voicesItemList) {
				if (_item.getVoice_id() == task.voiceId) {
					_item.setStory_url(task.path);
				}
			}
			// This chain only starts when currentMusic is below size - 1, so currentMusic + 1 is a
			// valid index.
			musicList.get(currentMusic + 1).setPlay_url_64(task.path);
			playNext();
		}

		@Override
		public void onFailure(Object... params) {

		}
	};

	/**
	 * Builds the player and registers both receivers once; onDestroy releases the player and
	 * unregisters them.
	 */
	public void onCreate() {
		initMediaPlayer();
		super.onCreate();
		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		mAm = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		mListener = new MyOnAudioFocusChangeListener();
		registerReciver();
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the service, so all
	 * five actions below run on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case updateProgress:
					toUpdateProgress();
					break;
				case updateCurrentMusic:
					toUpdateCurrentMusic();
					break;
				case updateDuration:
					toUpdateDuration();
					break;
				case updateClickable:
					play(msg.arg1, msg.arg2);
					break;
				case updateClickableMagic:
					playMagic(msg.arg1, msg.arg2);
					break;
			}
		}
	};

	/**
	 * Self-rescheduling poll: while playing and the index is valid it saves the position on the
	 * track, broadcasts it, and posts itself again after 1000 ms. Once isPlaying is false the
	 * chain ends, and each play or resume path posts updateProgress again to restart it.
	 */
	private void toUpdateProgress() {
		if (null != mediaPlayer && isPlaying && musicList != null && musicList.size() > currentMusic) {
			int cp = mediaPlayer.getCurrentPosition();
			musicList.get(currentMusic).setPlayProgress(cp);
			Intent intent = new Intent();
			intent.setAction(ACTION_UPDATE_PROGRESS);
			intent.putExtra(ACTION_UPDATE_PROGRESS, cp);
			currentPlayProgress = cp;
			LocalBroadcastManager.getInstance(MusicService.this).sendBroadcast(intent);
			handler.sendEmptyMessageDelayed(updateProgress, 1000);
		}
	}

	/**
	 * Sent after onPrepared; the duration is in milliseconds as reported by MediaPlayer.
	 */
	private void toUpdateDuration() {
		if (null != mediaPlayer) {
			int duration = mediaPlayer.getDuration();
			Intent intent = new Intent();
			intent.setAction(ACTION_UPDATE_DURATION);
			intent.putExtra(ACTION_UPDATE_DURATION, duration);
			LocalBroadcastManager.getInstance(MusicService.this).sendBroadcast(intent);
		}
	}

	/**
	 * Only the index is sent; receivers look up the track in the shared list.
	 */
	private void toUpdateCurrentMusic() {
		Intent intent = new Intent();
		intent.setAction(ACTION_UPDATE_CURRENT_MUSIC);
		intent.putExtra(ACTION_UPDATE_CURRENT_MUSIC, currentMusic);
		LocalBroadcastManager.getInstance(MusicService.this).sendBroadcast(intent);
	}

	/**
	 * Both receivers list CONNECTIVITY_ACTION; ControlBroadcast gets it without a FLAG extra, so
	 * only SystemBroadcast acts on it.
	 */
	private void registerReciver() {
		mConrolBroadcast = new ControlBroadcast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction(PLAY_BROADCAST_NAME);
		intentFilter.addAction(PAUSE_BROADCAST_NAME);
		intentFilter.addAction(NEXT_BROADCAST_NAME);
		intentFilter.addAction(PRE_BROADCAST_NAME);
		this.registerReceiver(mConrolBroadcast, intentFilter);

		systemBroadcast = new SystemBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		this.registerReceiver(systemBroadcast, filter);
	}

	/**
	 * Handles taps on notification buttons. Each case reads musicList.get(currentMusic), so the
	 * list must be non-empty and the index in range when a button is tapped.
	 */
	private class ControlBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int flag = intent.getIntExtra("FLAG", -1);
			Log.i(TAG, "onReceive flag=" + flag);
			switch (flag) {
				case PAUSE_FLAG:
					// pause() redraws the notification afterwards with its own play icon, so the
					// icon given here is shown only briefly.
					updateNotification(musicList.get(currentMusic), PLAY_BROADCAST_NAME, PLAY_FLAG, R.drawable.btn_ic_play2);
					Intent intent2 = new Intent();
					intent2.setAction(PAUSE_BROADCAST_NAME);
					LocalBroadcastManager.getInstance(MusicService.this).sendBroadcast(intent2);
					pause();
					break;
				case PLAY_FLAG:
					// autoStartPlay continues in place after a pause; after a stop it reloads
					// through playMusicJudge from the last progress.
					updateNotification(musicList.get(currentMusic), PAUSE_BROADCAST_NAME, PAUSE_FLAG, R.drawable.btn_ic_stop_notify);
					autoStartPlay();
					break;
				case NEXT_FLAG:
					playNext();
					break;
				case PRE_FLAG:
					playPrevious();
					break;
			}
		}

	}

	/**
	 * On a non-Wi-Fi network promptFlag is reset, so confirmation is needed again; on Wi-Fi it is
	 * set. With no usable network nothing changes.
	 */
	private class SystemBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager connectivityManager = (ConnectivityManager) MusicService.this.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
				if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
				} else {
					if (activeNetInfo.getType() != ConnectivityManager.TYPE_WIFI) {
						promptFlag = false;
						if (isPlaying) {
							// An empty local path means the track is streamed, so only streamed
							// playback is paused for confirmation.
							if (Utils.isEmpty(getMusicLocalPath(currentMusic))) {
								LogUtil.e(TAG, "[onReceive] popDialog");
								pause();
								// The position is read after pause(), so the dialog receives the
								// offset where playback stopped.
								popDialog(currentMusic, mediaPlayer.getCurrentPosition());
							}
						}
					} else {
						promptFlag = true;
					}
				}
			}
		}

	}

	/**
	 * Rebuilds the whole RemoteViews on every call. Callers pass the toggle button's action, flag
	 * and icon as a pair: while playing, the pause action with PAUSE_FLAG; while paused, the play
	 * action with PLAY_FLAG. startForeground with the fixed id shows or replaces the notification.
	 */
	private void updateNotification(TrackBean music, String pauseOrResume, int flag, int drawableid) {
		String title = music.getTitle();
		String artist = albumBean.getTitle();

		Intent intent = new Intent(getApplicationContext(),
				HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		rv = new RemoteViews(getPackageName(),
				R.layout.story_notification);
		Notification notification ;
		// From API 26 the builder constructor needs a channel id; its result is then filled in
		// through the same public fields as the legacy Notification.
		if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.O ){
			Notification.Builder builder = new Notification.Builder(this, "teemo");
			notification = builder.build();
		}else{
			notification = new Notification();
		}
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = title;
		notification.contentIntent = contentIntent;
		notification.contentView = rv;
		notification.flags |= Notification.FLAG_ONGOING_EVENT;

		if (notifi_icon != null) {
			rv.setImageViewBitmap(R.id.iv_notifi_image, notifi_icon);
		} else {
			rv.setImageViewResource(R.id.iv_notifi_image, R.drawable.ic_launcher);

		}
		rv.setTextViewText(R.id.tv_notifi_title, title);
		rv.setTextViewText(R.id.tv_notifi_text, artist);
		if (notifi_icon != null) {
			rv.setImageViewBitmap(R.id.iv_notifi_image, notifi_icon);
		} else {
			rv.setImageViewResource(R.id.iv_notifi_image, R.drawable.ic_launcher);

		}
		//pause or resume
		Intent intent_pause = new Intent(pauseOrResume);
		intent_pause.putExtra("FLAG", flag);
		// All three PendingIntents use request code 0 but differ in action, so they stay distinct.
		// With flags 0 an existing one keeps its old extras, which still match because each action
		// is always paired with the same FLAG.
		PendingIntent pause = PendingIntent.getBroadcast(this, 0, intent_pause, 0);
		rv.setOnClickPendingIntent(R.id.iv_notifi_pause, pause);
		rv.setImageViewResource(R.id.iv_notifi_pause, drawableid);
		// next
		Intent intent_next = new Intent(NEXT_BROADCAST_NAME);
		intent_next.putExtra("FLAG", NEXT_FLAG);
		PendingIntent next = PendingIntent.getBroadcast(this, 0,
				intent_next, 0);
		rv.setOnClickPendingIntent(R.id.iv_notifi_next, next);
		// pre
		Intent intent_pre = new Intent(PRE_BROADCAST_NAME);
		intent_pre.putExtra("FLAG", PRE_FLAG);
		PendingIntent pre = PendingIntent.getBroadcast(this, 0,
				intent_pre, 0);
		rv.setOnClickPendingIntent(R.id.iv_notifi_previous, pre);

		//显示通知栏
		startForeground(NOTIFICATION_ID, notification);

	}

	/**
	 * 取消通知栏
	 */
	private void cancelNotification() {
		// stopForeground(true) drops the foreground state and removes the notification; cancel
		// clears the id as well.
		stopForeground(true);
		mNotificationManager.cancel(NOTIFICATION_ID);
	}

	/**
	 * Sets up the single player instance. The completion listener only advances while isPlaying is
	 * still true, so a track paused or stopped before it ends does not trigger a follow-on.
	 */
	private void initMediaPlayer() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(preparedListtener);
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (isPlaying) {
					switch (currentMode) {
					case MODE_ONE_LOOP:
                        TracLog.opClick("story","storyplaystart");
                        // Calling start() on a player that has completed restarts the same source
                        // from the beginning, which gives the one-loop repeat.
                        mediaPlayer.start();
						break;
					case MODE_SEQUENCE:
						// Example with 3 tracks: finishing index 1 moves on to index 2; finishing
						// index 2 broadcasts STOP_LAST_MUSIC and resets progress to 0, so a later
						// resume starts at the beginning.
						if (currentMusic < musicList.size() - 1) {

							// The listener is told the next index first; playback resumes later,
							// from getVoiceMp3 or downloadListener, once the voice file is
							// available.
							if (voicesItem != null && magicAutoChangeListener != null) {
								magicAutoChangeListener.next(currentMusic + 1);
								getVoiceUrl();
							} else {
								playNext();
							}
						} else if (currentMusic == musicList.size() - 1) {
							LogUtil.e(TAG, "[onCompletion] currentMusic" + currentMusic + "musicList.size()" + musicList.size());
							Intent intent = new Intent();
							intent.setAction(ACTION_STOP_LAST_MUSIC);
							LocalBroadcastManager.getInstance(MusicService.this).sendBroadcast(intent);
							currentPlayProgress = 0;
						}
						break;
					}
				}
			}
		});
	}

	/**
	 * Requests the chosen voice for the next track's id. A non-empty URL is stored on voicesItem
	 * and on the next track before the file is fetched; an empty URL stops the chain; a failure
	 * shows params[0] as a toast.
	 */
	private void getVoiceUrl() {
		HttpListener httpListener = new HttpListener() {
			@Override
			public void onSuccess(Object... params) {
				String shareUrl = (String) params[0];
				if (!TextUtils.isEmpty(shareUrl)) {
					voicesItem.setStory_url(shareUrl);
					musicList.get(currentMusic + 1).setPlay_url_64(shareUrl);
					getVoiceMp3(musicList.get(currentMusic + 1));
				}
			}

			@Override
			public void onFailure(Object... params) {
				ToastUtil.showShort((String) params[0]);
			}
		};
		StoryHttpManager.getMagicStoryVoice(this, musicList.get(currentMusic + 1).id, voicesItem.getVoice_id(), httpListener);
	}

	/**
	 * If the file is not downloaded yet, the first call starts the download thread, and later
	 * calls advance it with next() and queue the new task; downloadListener resumes playback when
	 * the file is ready.
	 */
	private void getVoiceMp3(TrackBean trackBean) {

		// When the task already has status 261, the next track's URL is updated here and
		// playback continues via playNext.
		DownloadTempFileThread.Task task = DownloadTempFileThread.getTask(voicesItem, trackBean);
		if (task != null && task.status == DownloadTask.STATUS_DOWNLOADED) {
			musicList.get(currentMusic + 1).setPlay_url_64(task.path);
			playNext();
		} else {
			if (tempFileThread == null) {
				tempFileThread = new DownloadTempFileThread(downloadListener);
				tempFileThread.startTask(voicesItem, trackBean);
				tempFileThread.start();
			} else {
				tempFileThread.next();
				tempFileThread.startTask(voicesItem, trackBean);
			}
		}
    }

	/**
	 * Runs after prepareAsync completes: it starts first, then seeks to currentPosition (for
	 * example 30000 ms to resume at 0:30), then posts the duration update.
	 */
	private MediaPlayer.OnPreparedListener preparedListtener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
            TracLog.opClick("story","storyplaystart");
			mediaPlayer.start();
			mediaPlayer.seekTo(currentPosition);
			LogUtil.e(TAG, "[OnPreparedListener] Start at " + currentMusic + " in mode " + currentMode + ", currentPosition : " + currentPosition);
			handler.sendEmptyMessage(updateDuration);
		}
	};

	/**
	 * The index update is posted rather than sent directly, so receivers get it on the handler's
	 * next turn.
	 */
	private void setCurrentMusic(int who) {
		currentMusic = who;
		handler.sendEmptyMessage(updateCurrentMusic);
	}


	/**
	 * Debounce: any pending magic play request is dropped, so of several requests within 500 ms
	 * only the last one runs; for example, taps on tracks 2 and then 3 play only track 3.
	 */
	private void desPlayMagic(int who, int cp) {
		if (handler.hasMessages(updateClickableMagic)) {
			handler.removeMessages(updateClickableMagic);
		}

		Message message = new Message();
		message.what = updateClickableMagic;
		message.arg1 = who;
		message.arg2 = cp;

		handler.sendMessageDelayed(message, 500);
	}

    /**
     * Like play, but it uses the track's play_url_64 directly without checking for a downloaded
     * file, which is where the voice paths written by the download chain live.
     */
    private void playMagic(int who, int cp) {
        LogUtil.e(TAG, "[play] currentmsui===" + who);

        currentPosition = cp;
        currentPlayProgress = currentPosition;

        if (!Utils.isEmpty(musicList.get(who).getPlay_url_64())) {
            manualStop = false;
            isPausing = false;
            autoStop = false;
            requestFocus();
            try {
                Intent intent = new Intent();
                intent.setAction(ACTION_STOP_CURRENT_MUSIC);
				LocalBroadcastManager.getInstance(MusicService.this).sendBroadcast(intent);
                isPlayed = true;
                isPlaying = true;
                // reset returns the player to the idle state, so setDataSource is accepted
                // whatever state the last track left it in.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(musicList.get(who).getPlay_url_64());

                mediaPlayer.setOnPreparedListener(preparedListtener);
                mediaPlayer.prepareAsync();
                // The progress loop starts now and polls getCurrentPosition while preparation is
                // still running.
                handler.sendEmptyMessage(updateProgress);

            } catch (Exception e) {
                LogUtil.e(TAG, "[Play] Start fail*************************");
                e.printStackTrace();
                isPlaying = false;
            }
            LogUtil.e(TAG, "[Play] Start Preparing at " + who);
            // Runs after the try/catch, so the index is recorded and broadcast even when preparing
            // the source threw.
            setCurrentMusic(who);
        } else {
            ToastUtil.showShort(R.string.netfail);
        }
        if (musicList != null && who < musicList.size()) {
            updateNotification(musicList.get(who), PAUSE_BROADCAST_NAME, PAUSE_FLAG, R.drawable.btn_ic_stop_notify);
        }

    }

	/**
	 * Same 500 ms debounce as desPlayMagic for normal play requests; every playMusicJudge path
	 * that plays goes through here.
	 */
	private void desPlay(int who, int cp) {
		if (handler.hasMessages(updateClickable)) {
			handler.removeMessages(updateClickable);
		}

		Message message = new Message();
		message.what = updateClickable;
		message.arg1 = who;
		message.arg2 = cp;

		handler.sendMessageDelayed(message, 500);
	}

	/**
	 * Resolves the source with getMusicUrl, so a downloaded file wins over the stream URL.
	 * ACTION_STOP_CURRENT_MUSIC is broadcast on start, pause, stop and resume alike, so it signals
	 * a change of playing state rather than only a stop. Flags are cleared first so that a later
	 * focus gain is judged afresh.
	 */
	private void play(int who, int cp) {
		LogUtil.e(TAG, "[play] currentmsui===" + who);

		currentPosition = cp;
		currentPlayProgress = currentPosition;

		if (!Utils.isEmpty(getMusicUrl(who))) {
			manualStop = false;
			isPausing = false;
			autoStop = false;
			requestFocus();
			try {
				Intent intent = new Intent();
				intent.setAction(ACTION_STOP_CURRENT_MUSIC);
				LocalBroadcastManager.getInstance(MusicService.this).sendBroadcast(intent);
				isPlayed = true;
				isPlaying = true;
				mediaPlayer.reset();
				mediaPlayer.setDataSource(getMusicUrl(who));

				mediaPlayer.setOnPreparedListener(preparedListtener);
				mediaPlayer.prepareAsync();
				handler.sendEmptyMessage(updateProgress);

			} catch (Exception e) {
				LogUtil.e(TAG, "[Play] Start fail*************************");
				e.printStackTrace();
				// isPlaying was set before reset, so a failing setDataSource or prepareAsync turns
				// it back off and keeps the completion listener and the progress poll inactive.
				isPlaying = false;
			}
			LogUtil.e(TAG, "[Play] Start Preparing at " + who);
			setCurrentMusic(who);
		} else {
			ToastUtil.showShort(R.string.netfail);
		}
		if (musicList != null && who < musicList.size()) {
			updateNotification(musicList.get(who), PAUSE_BROADCAST_NAME, PAUSE_FLAG, R.drawable.btn_ic_stop_notify);
		}

	}

	/**
	 * Requests lasting focus on the music stream with mListener, so later focus changes reach
	 * MyOnAudioFocusChangeListener; returns true only when focus is granted.
	 */
	private boolean requestFocus() {
		int result = mAm.requestAudioFocus(mListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	/**
	 * Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK; the index and
	 * offset travel as extras so the dialog can restart at the same point, and type is passed as
	 * 2.
	 */
	private void popDialog(int who, int cp) {
		LogUtil.e(TAG, "[popDialog] + currentMusic" + who);
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(this, CommonDialogActivity.class);
		intent.putExtra("oktext", getString(R.string.tv_btn_sure));
		intent.putExtra("canceltext", getString(R.string.tv_btn_cancel));
		intent.putExtra("content", getString(R.string.story_pop_nowifi));
		intent.putExtra("currentMusic", who);
		intent.putExtra("currentPosition", cp);
		intent.putExtra("type", 2);
		startActivity(intent);
	}

	/**
	 * Returns the downloaded file path when the download task has finished, otherwise the stream
	 * URL, and "" when the index is beyond the list. For example, with 3 tracks who = 5 returns
	 * "", and callers then show the network-failure toast.
	 */
	private String getMusicUrl(int who) {
		String path = "";

		if (musicList != null && musicList.size() > who) {
			DownloadTask downloadTask = DownloadManager.getInstance().getDownloadTask(musicList.get(who).getId());
			if (downloadTask != null && downloadTask.status == DownloadTask.STATUS_DOWNLOADED) {
				path = downloadTask.path;
			} else {
				path = musicList.get(who).getPlay_url_64();
			}
		}
		return path;
	}

	/**
	 * Like getMusicUrl but without the stream fallback, so a non-empty result means playback needs
	 * no network.
	 */
	private String getMusicLocalPath(int who) {
		String path = "";
		if (musicList != null && musicList.size() > who) {
			DownloadTask downloadTask = DownloadManager.getInstance().getDownloadTask(musicList.get(who).getId());
			if (downloadTask != null && downloadTask.status == DownloadTask.STATUS_DOWNLOADED) {
				path = downloadTask.path;
			}
		}
		return path;
	}

	/**
	 * Clears isPausing, and manualStop keeps focus gain from restarting playback.
	 */
	private void stop() {
        TracLog.opClick("story","storyplayend");
        LogUtil.e(TAG, "[stop] currentMusic===" + currentMusic);
		mediaPlayer.stop();
		isPlaying = false;
		isPausing = false;
		manualStop = true;
		Intent intent = new Intent();

		intent.setAction(ACTION_STOP_CURRENT_MUSIC);
		LocalBroadcastManager.getInstance(MusicService.this).sendBroadcast(intent);

		if (musicList != null && currentMusic < musicList.size()) {
			updateNotification(musicList.get(currentMusic), PLAY_BROADCAST_NAME, PLAY_FLAG, R.drawable.btn_ic_play_notify);
		}
	}

	/**
	 * Keeps the player's position; isPausing lets autoStartPlay resume in place, and manualStop
	 * keeps a focus gain from restarting playback.
	 */
	private void pause() {
        TracLog.opClick("story","storyplayend");
        LogUtil.e(TAG, "[pause] currentMusic===" + currentMusic);
		isPlaying = false;
		manualStop = true;
		mediaPlayer.pause();
		isPausing = true;
		Intent intent = new Intent();
		intent.setAction(ACTION_STOP_CURRENT_MUSIC);
		LocalBroadcastManager.getInstance(MusicService.this).sendBroadcast(intent);

		if (musicList != null && currentMusic < musicList.size()) {
			updateNotification(musicList.get(currentMusic), PLAY_BROADCAST_NAME, PLAY_FLAG, R.drawable.btn_ic_play_notify);
		}
	}

	/**
	 * Both modes advance by one index; at the last index one-loop mode does nothing, while
	 * sequence mode broadcasts STOP_LAST_MUSIC. Example with 4 tracks: from index 2 both modes
	 * play index 3.
	 */
	private void playNext() {

		switch (currentMode) {
		case MODE_ONE_LOOP:
			if (currentMusic + 1 < musicList.size()) {
				playMusicJudge(currentMusic + 1, 0);
			}
			break;
		case MODE_SEQUENCE:
			LogUtil.e(TAG, "[playNext] currentMusic" + currentMusic + "musicList.size()" + musicList.size());
			if (currentMusic + 1 < musicList.size()) {
				playMusicJudge(currentMusic + 1, 0);
			} else if (currentMusic == musicList.size() - 1) {
				Intent intent = new Intent();
				intent.setAction(ACTION_STOP_LAST_MUSIC);
				LocalBroadcastManager.getInstance(MusicService.this).sendBroadcast(intent);
			}
			break;
		}
	}

	/**
	 * Both modes behave the same: step back one index, and do nothing on the first track.
	 */
	private void playPrevious() {
		switch (currentMode) {
		case MODE_ONE_LOOP:
			if (currentMusic - 1 >= 0) {
				playMusicJudge(currentMusic - 1, 0);
			}
			break;
		case MODE_SEQUENCE:

			if (currentMusic - 1 >= 0) {
				playMusicJudge(currentMusic - 1, 0);
			}
			break;
		}
	}

	/**
	 * Checks in this order: a downloaded file plays at once, Wi-Fi plays, other networks play only
	 * if promptFlag is set and otherwise pause and open the dialog, and no network shows a toast.
	 * Every path that plays is delayed 500 ms through desPlay.
	 */
	public void playMusicJudge(int currentid, int currentposition) {
		if (!Utils.isEmpty(getMusicLocalPath(currentid))) {
			LogUtil.e(TAG, "[playMusicJudge] currentMusic===" + currentid);
			desPlay(currentid, currentposition);
		} else if (NetUtils.isWifi()) {
			LogUtil.e(TAG, "[playMusicJudge] isWifi===" + currentid);
			desPlay(currentid, currentposition);
		} else if (NetUtils.hasNet()) {
			if (!promptFlag) {
				LogUtil.e(TAG, "[playMusicJudge] popDialog");
				pause();
				popDialog(currentid, currentposition);
			} else {
				LogUtil.e(TAG, "[playMusicJudge] 2g===" + currentid);
				desPlay(currentid, currentposition);
			}
		} else if (!NetUtils.hasNet()) {
			ToastUtil.showShort(R.string.netfail);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return musicBinder;
	}

	/**
	 * Control surface for bound callers; initData should run before any play method, because every
	 * index refers to the list it supplies.
	 */
	public class MusicBinder extends Binder {

		/**
		 * @param checkFlag 是否检测网络 true:检测
		 */
		public void startPlay(int currentmusicid, int currentposition, boolean checkFlag) {
			if (checkFlag) {
				if (NetUtils.getNetworkType() == 2 && !promptFlag) {
					LogUtil.e(TAG, "[startPlay] popDialog");
					pause();
					popDialog(currentmusicid, currentposition);
				} else {
					playMusicJudge(currentmusicid, currentposition);
				}
			} else {
				playMusicJudge(currentmusicid, currentposition);
			}

		}

		/**
		 * Only requires some network; the Wi-Fi and promptFlag checks of playMusicJudge are not
		 * applied.
		 */
		public void startPlayMagic(int currentmusicid, int currentposition) {
			if (!NetUtils.hasNet()) {
				ToastUtil.showShort(R.string.netfail);
			} else {
				desPlayMagic(currentmusicid, currentposition);
			}

		}

		/**
		 * Plays right away through playForProgress, without the 500 ms delay or any network check;
		 * exceptions are only printed.
		 */
		public void startPopPlay(int currentmusicid, int currentposition) {
			try {
				playForProgress(currentmusicid, currentposition);
				LogUtil.e(TAG, "[startPopPlay] *** cm===" + currentmusicid + ", cp==" + currentposition);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void stopPlay() {
			manualStop = true;
			stop();
		}

		public void pausePlay() {
			manualStop = true;
			pause();
		}

		public void toNext() {
			playNext();
		}

		public void toPrevious() {
			playPrevious();
		}

		public int getCurrentMusic() {
			return currentMusic;
		}

		/**
		 * Stores the caller's list and album references as given and leaves currentMusic
		 * unchanged, so indexes passed afterwards must fit the new list.
		 */
		public void initData(List<TrackBean> paramTrackBeans, AlbumBean paramAlbumBean) {
			albumBean = paramAlbumBean;
			musicList = paramTrackBeans;
		}

		/**
		 * Returns 0 when the list is null or currentMusic is beyond it; getCurrentMusicId follows
		 * the same rule.
		 */
		public long getCurrentAlbum() {
			if (musicList != null && musicList.size() > currentMusic) {
				return musicList.get(currentMusic).getAlbumId();
			} else {
				return 0;
			}
		}

		public long getCurrentMusicId() {
			if (musicList != null && musicList.size() > currentMusic) {
				return musicList.get(currentMusic).getId();
			} else {
				return 0;
			}
		}

		public boolean getIfPlayed() {
			return isPlayed;
		}

		public int getCurrentProcess() {
			return currentPlayProgress;
		}

		public List<TrackBean> getMusicList() {
			return musicList;
		}

		public AlbumBean getAlbumBean() {
			return albumBean;
		}

		public void setPromptFlag(boolean flag) {
			promptFlag = flag;
		}

		public boolean getPromptFlag() {
			return promptFlag;
		}

		public void autoStops() {
			autoStop();
		}

		public void delStop() {
			deleteStop();
		}

		public boolean getManual() {
			return manualStop;
		}

		public void autoStart() {
			autoStartPlay();
		}

		public boolean getAutoStop() {
			return autoStop;
		}

		/**
		 * Toggles between MODE_SEQUENCE (1) and MODE_ONE_LOOP (0).
		 */
		public void changeMode() {
			currentMode = (currentMode + 1) % 2;
			LogUtil.e(TAG, "[NatureBinder] changeMode : " + currentMode);
		}

		public int getCurrentMode() {
			return currentMode;
		}

		public boolean isPlaying() {
			return isPlaying;
		}

		/**
		 * Sends the current index and duration at once, without waiting for the next state change.
		 */
		public void notifyActivity() {
			toUpdateCurrentMusic();
			toUpdateDuration();
		}

		/**
		 * second is in seconds, so 45 becomes 45000 ms. While playing it seeks in place; otherwise
		 * it reloads the current track and onPrepared seeks to that offset.
		 */
		public void changeProgress(int second) {
			if (mediaPlayer != null) {
				currentPosition = second * 1000;
				if (isPlaying) {
					mediaPlayer.seekTo(currentPosition);
				} else {
					try {
						playForProgress(currentMusic, currentPosition);
						LogUtil.e(TAG, "changeProgress *** cm===" + currentMusic + ", cp==" + currentPosition);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

        public void setListener(StoryDetailActivity.MagicAutoChangeListener magicAutoChangeListener) {
            MusicService.this.magicAutoChangeListener = magicAutoChangeListener;
        }

        public void setChoiceVoiceItem(VoicesItem voicesItem) {
            MusicService.this.voicesItem = voicesItem;
        }

        public VoicesItem getChoiceVoiceItem() {
            return voicesItem;
        }
    }

	/**
	 * Direct load without debounce, network checks, focus request or flag resets; the index is set
	 * first, so it is broadcast even when the URL is empty.
	 */
	private void playForProgress(int currentid, int cp) {

		currentPosition = cp;
		currentPlayProgress = currentPosition;
		setCurrentMusic(currentid);
		if (!Utils.isEmpty(getMusicUrl(currentid))) {
			try {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(getMusicUrl(currentid));
				// Prepares asynchronously; preparedListtener starts playback once the stream is
				// ready. isPlaying is set once preparation has been started.
				mediaPlayer.prepareAsync();

				mediaPlayer.setOnPreparedListener(preparedListtener);
				handler.sendEmptyMessage(updateProgress);
				isPlayed = true;
				isPlaying = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			LogUtil.e(TAG, "[Play] Start Preparing at " + currentid);
		} else {
			ToastUtil.showShort(R.string.netfail);
		}

		if (musicList != null && currentid < musicList.size()) {
			updateNotification(musicList.get(currentid), PAUSE_BROADCAST_NAME, PAUSE_FLAG, R.drawable.btn_ic_stop_notify);
		}
	}

	/**
	 * Releases the player and nulls the field, so null-checked paths such as autoStop and
	 * toUpdateProgress skip it afterwards; then it gives up focus, unregisters both receivers and
	 * removes the notification.
	 */
	@Override
	public void onDestroy() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				TracLog.opClick("story", "storyplayend");
			}
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		mAm.abandonAudioFocus(mListener);

		if (mConrolBroadcast != null) {
			unregisterReceiver(mConrolBroadcast);
		}
		if (systemBroadcast != null) {
			unregisterReceiver(systemBroadcast);
		}

		cancelNotification();
	}

	/**
	 * Temporary and permanent focus loss both pause through autoStop, and only while playing. On
	 * gain, playback restarts only when autoStop caused the pause and the user has not paused or
	 * stopped since; for example, a call interrupts playback and the track reloads at
	 * currentPlayProgress once focus returns.
	 */
	private class MyOnAudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener {
		@Override
		public void onAudioFocusChange(int focusChange) {
			LogUtil.e(TAG, "[OnAudioFocusChangeListener] focusChange=" + focusChange);
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
				if (isPlaying) {
					autoStop();
				}
			} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
				if (!manualStop) {
					if (autoStop) {
						play(currentMusic, currentPlayProgress);
					}
				}
			} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
				if (isPlaying) {
					autoStop();
				}
			}
		}
	}

	/**
	 * Unlike pause, this leaves manualStop untouched and sets autoStop, which is what lets a later
	 * focus gain resume playback.
	 */
	private void autoStop() {
        TracLog.opClick("story","storyplayend");
		LogUtil.e(TAG, "[autoStop] currentMusic===" + currentMusic);
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
		isPausing = true;
		isPlaying = false;
		autoStop = true;
		Intent intent = new Intent();
		intent.setAction(ACTION_STOP_CURRENT_MUSIC);
		LocalBroadcastManager.getInstance(MusicService.this).sendBroadcast(intent);

		if (musicList != null && musicList.size() > currentMusic) {
			updateNotification(musicList.get(currentMusic), PLAY_BROADCAST_NAME, PLAY_FLAG, R.drawable.btn_ic_play_notify);
		}
	}

	/**
	 * Also clears isPlayed and manualStop, broadcasts the delete action instead of the stop
	 * action, and removes the notification entirely.
	 */
	private void deleteStop() {
        TracLog.opClick("story","storyplayend");
        mediaPlayer.stop();
		isPlaying = false;
		isPlayed = false;
		manualStop = false;
		Intent intent = new Intent();
		intent.setAction(ACTION_DELETE_CURRENT_MUSIC);
		LocalBroadcastManager.getInstance(MusicService.this).sendBroadcast(intent);
		cancelNotification();
	}

	/**
	 * After a pause it continues the existing player: start, then seek to the last polled
	 * position, request focus again and restart the progress poll. Otherwise, for example after
	 * stop, it reloads the current track through playMusicJudge at that position.
	 */
	private void autoStartPlay() {
		if (isPausing) {
			try {
				LogUtil.e(TAG, "[autoStartPlay] currentMusic===" + currentMusic);
				isPlaying = true;
				isPlayed = true;
				manualStop = false;
                TracLog.opClick("story","storyplaystart");
                mediaPlayer.start();
				mediaPlayer.seekTo(currentPlayProgress);
				requestFocus();
				Intent intent = new Intent();
				intent.setAction(ACTION_STOP_CURRENT_MUSIC);
				LocalBroadcastManager.getInstance(MusicService.this).sendBroadcast(intent);
				handler.sendEmptyMessage(updateProgress);
				if (musicList != null && currentMusic < musicList.size()) {
					updateNotification(musicList.get(currentMusic), PAUSE_BROADCAST_NAME, PAUSE_FLAG, R.drawable.btn_ic_stop_notify);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			playMusicJudge(currentMusic, currentPlayProgress);
		}
	}
}
