// Stand-in for the cloud-phone SDK com.privilin.hmcp (its missing classes; not served): plays a local video file (the ad) with Android's MediaPlayer on a surface.
package com.privilin.hmcp.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

public class SystemMediaPlayer {
    public boolean isPlayFile;

    private final Context context;
    private final MediaPlayer.OnCompletionListener completionListener;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;

    public SystemMediaPlayer(Context context, MediaPlayer.OnCompletionListener completionListener) {
        this.context = context;
        this.completionListener = completionListener;
    }

    public void seSurfaceHolder(SurfaceHolder holder) {
        surfaceHolder = holder;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void play(String path) {
        play(path, 0);
    }

    public void play(String path, int position) {
        stop();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.prepare();
            if (position > 0) {
                mediaPlayer.seekTo(position);
            }
            mediaPlayer.start();
            isPlayFile = true;
        } catch (Exception e) {
            LogUtils.e("SystemMediaPlayer", "play " + path, e);
            stop();
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                // not started yet
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
