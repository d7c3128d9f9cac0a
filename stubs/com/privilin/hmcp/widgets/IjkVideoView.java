// Stand-in for the cloud-phone SDK com.privilin.hmcp (its missing classes; not served): the player view (a renderer, so a plain FrameLayout that draws no video): its UI listener and prepared listener.
package com.privilin.hmcp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.privilin.hmcp.listeners.HmcpUIListener;

import tv.privilin.ijk.media.player.IMediaPlayer;

public class IjkVideoView extends FrameLayout {
    protected HmcpUIListener mUIListener;
    protected IMediaPlayer.OnPreparedListener mOnPreparedListener;
    protected final IMediaPlayer mMediaPlayer = new IMediaPlayer() {
    };

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setUIListener(HmcpUIListener listener) {
        mUIListener = listener;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    /** The user leaves the game; the plain player has nothing to stop. */
    public void onExitGame() {
    }
}
