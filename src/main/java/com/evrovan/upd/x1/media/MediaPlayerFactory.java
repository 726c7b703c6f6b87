/*
 * Shares one MediaPlayer across callers and tracks playing animations so they can all be stopped
 * together.
 */
package com.evrovan.upd.x1.media;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;

import com.evrovan.upd.x1.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class MediaPlayerFactory {

    private static MediaPlayer mMediaPlayer;
    public static boolean canPlay;
    private static List<AnimationDrawable> animationList;

    private MediaPlayerFactory() {
    }

    /**
     * The first call creates the player; every later call resets it, so each caller drops whatever
     * source and state the previous caller set.
     */
    public synchronized static MediaPlayer getInstance() {

        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        } else {
            mMediaPlayer.reset();
        }

        return mMediaPlayer;
    }

    public static void addAnimationDrawable(AnimationDrawable animationDrawable) {
        LogUtil.e("addAnimationDrawable");
        if (animationList == null) {
            animationList = new ArrayList<>();
        }
        animationList.add(animationDrawable);
    }

    public static void stopAnimationDrawable() {
        // canPlay becomes true even when there are no animations to stop.
        canPlay = true;
        if (animationList != null && animationList.size() > 0) {
            LogUtil.e("123123       " + animationList.size());
            for (AnimationDrawable animationDrawable : animationList) {
                animationDrawable.stop();
            }
            animationList.clear();
            // Nulling the list makes the next addAnimationDrawable start a fresh one.
            animationList = null;
        }

    }

}
