package com.evrovan.upd.x1.host;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The media player as a phone's (robolectric.properties): asked for the duration before it is given
 * anything to play, it answers 0, where Robolectric's throws a NullPointerException (it has no sound
 * to read the duration from).
 */
@Implements(MediaPlayer.class)
public class PhoneMediaPlayer extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected int getDuration() {
        return getMediaInfo() == null ? 0 : super.getDuration();
    }
}
