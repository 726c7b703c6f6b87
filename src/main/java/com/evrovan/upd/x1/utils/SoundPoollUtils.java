/*
 * Plays the SOS sound once through a fresh SoundPool. play() releases any previous pool, loads the
 * raw sound and starts it from the load-complete callback; stop() halts that stream while its id
 * is non-zero.
 */
package com.evrovan.upd.x1.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.evrovan.upd.x1.R;

/**
 * 使用soundpool播放紧急呼叫时的声音
 *
 */
public class SoundPoollUtils {

	private static final String TAG = "SoundPoollUtils";
	public static SoundPool sp;
	public static int sound_id;
	public static int stream_id;

	/**
	 * 播放sos提示音
	 */
	public static void play(Context context) {
		if (sp != null) {
			sp.release();
			stream_id = 0;
		}
		sp = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
		sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				LogUtil.d(TAG, "SoundPoollUtils play - sos sound - sampleId:" + sampleId);
				// Loop count 0 plays the sound once; SoundPool returns 0 when play fails, which
				// stop() treats as nothing to stop.
				stream_id = soundPool.play(sampleId, 1.0f, 1.0f, 100, 0, 1.0f);
			}
		});
		LogUtil.d(TAG, "SoundPoollUtils load  sos sound");
		sound_id = sp.load(context, R.raw.new_voice_sos, 1);
	}
	
	/**
	 * 停止播放声音
	 */
	public static void stop(){
		if (sp != null) {
			if (stream_id != 0)
				sp.stop(stream_id);
		}
	}
}
