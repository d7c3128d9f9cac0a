/*
 * Plays a locally stored advertisement video full screen inside a dialog, and falls back to a
 * background-picture callback when the file is missing, unreadable or finished. The constructor
 * reads the advert name from shared preferences. If that file exists, it adds a SurfaceView whose
 * callbacks drive playback: surfaceCreated either resumes from a saved position or measures the
 * file with MediaMetadataRetriever. adjustVideoSize fits the video to the screen and then either
 * plays at once or resizes the surface, and surfaceChanged starts playback once a size is known.
 * surfaceDestroyed saves the position and stops the player, and dismiss and the back key also stop
 * it.
 */
package com.veltevio.cloudmachine.dialog;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.saas_ui.R;
import com.privilin.hmcp.utils.ConfigUtil;
import com.privilin.hmcp.utils.CountlyUtil;
import com.privilin.hmcp.utils.DataUtils;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.SystemMediaPlayer;

import java.io.File;

/***
 *
 * Is used to display the ad video.
 */
public class VideoDialog extends Dialog {
    private Context context;
    private SystemMediaPlayer player;
    public boolean isVideoAvailable;//Whether the advertising video is available
    private String videoPath;//The path of the advertising video file
    private File videoFile;
    private LinearLayout container;
    public final View loadingView;
    private final View rootView;
    private MediaMetadataRetriever retriever;
    /**
     * Scaled video size in pixels set by adjustVideoSize; while either is 0, surfaceChanged does
     * not start playback.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Size last applied to the SurfaceView, compared with the newly scaled size to decide between
     * playing and relayout.
     */
    private int currentWidth;
    private int currentHeight;
    private SurfaceHolder surfaceHolder;

    //Picture display callback and queue listener callback
    private BackgroundListener backgroundListener;
    private HmcpPlayerListener playerListener;

    private String advertName;
    private SurfaceView surfaceView;

    /**
     * Position in milliseconds saved when the surface is destroyed; a value above 0 makes the next
     * surfaceCreated resume there instead of measuring the file again.
     */
    private int playPosition = 0;
    public VideoDialog(Context context, HmcpPlayerListener playerListener, BackgroundListener backgroundListener) {
        super(context, R.style.privilin_hmcp_video_dialog);
        this.playerListener = playerListener;
        this.backgroundListener = backgroundListener;
        this.context = context;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = View.inflate(context, R.layout.privilin_hmcp_video_dialog, null);
        setContentView(rootView);
        initWindow();
        // container must be found before initVideo, which adds the SurfaceView to it.
        container = (LinearLayout) findViewById(R.id.linearLayout);
        loadingView = findViewById(R.id.loading);

        // initVideo
        initVideo();

    }




    private void initVideo() {
        LogUtils.i("HmcpVideoView", "initOther");
        // The stored name is appended to Constants.ADVERT_PATH; the isEmpty check below makes an
        // unset name count as no video.
        advertName = DataUtils.getSharedInstance(context).getPreferences("advert_name", "");
        videoPath = Constants.ADVERT_PATH + advertName;
        //Initialize file object
        videoFile = new File(videoPath);
        //Determine whether video file exists
        if (videoFile.exists() && !TextUtils.isEmpty(advertName)) {
            //Set a video is available
            isVideoAvailable = true;
            // Reached only when the file exists and the name is non-empty.
            LogUtils.i("syk-- VideoDialog", "video is exists");
            //Reset PLAY_PREPARE
            Constants.PLAY_PREPARE = false;
            //Create a player object to play an ad video
            surfaceView = new SurfaceView(context);
            // The SurfaceView exists only on this branch, and the callback is registered right
            // after so the later surfaceCreated is delivered to it.
            container.addView(surfaceView);
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(surfaceCallback);
            // createPlayer must run before seSurfaceHolder, which is called on the player it
            // creates.
            createPlayer();

            //Reporting events
            CountlyUtil.recordEvent("12027");
            // The holder goes to the player here; actual playback waits for surfaceCreated.
            player.seSurfaceHolder(surfaceHolder);
        } else {
            //Set to no ad video available
            isVideoAvailable = false;
            // On this branch nothing is added to the container and player stays null, which is why
            // dismiss and surfaceDestroyed check it.
            LogUtils.i("syk-- VideoDialog", "video is downloading");
            //Show the background picture instead
            showBackgroundPicture();
        }
    }



    private void showBackgroundPicture() {
        LogUtils.i("HmcpVideoView", "showBackgroundPicture");
        // backgroundListener is used without a null check, so the constructor needs a non-null one
        // whenever a fallback can happen.
        backgroundListener.onBackgroundShow();
    }

    private void createPlayer() {
        // On completion the listener clears isPlayFile, reports an event, stops the player and
        // shows the background; the dialog closes itself only if Constants.PLAY_PREPARE has become
        // true since initVideo set it false.
        player = new SystemMediaPlayer(context, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                player.isPlayFile = false;
                CountlyUtil.recordEvent("12028");
                LogUtils.i("syk-- VideoDialog", "play --onCompletion");
                player.stop();

                if (Constants.PLAY_PREPARE) {
                    VideoDialog.this.dismiss();
                }

                LogUtils.i("HmcpVideoView", "play --onCompletion");
                backgroundListener.onBackgroundShow();
            }
        });
    }







    private void switchPlay() {
        LogUtils.i("syk-- VideoDialog", "switchPlay isPlayFile = " + player.isPlayFile);
        // Plays videoPath from the start only while isPlayFile is false, so repeated calls while
        // it is true do nothing; the completion listener clears it.
        if (!player.isPlayFile) {
            player.play(videoPath);
        }

    }

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            if (player != null && player.getMediaPlayer() != null) {
                MediaPlayer mediaPlayer = player.getMediaPlayer();
                // The position is read before stopping so a later surfaceCreated can resume from
                // it.
                playPosition = mediaPlayer.getCurrentPosition();
                player.stop();
            }
            LogUtils.i("syk-- VideoDialog", "SurfaceHolder surfaceDestroyed position = " + playPosition);

        }

        @Override
        public void surfaceCreated(final SurfaceHolder surfaceHolder) {
            LogUtils.i("syk-- VideoDialog", "SurfaceHolder surfaceCreated position = " + playPosition);
            // A saved position skips measuring and uses the position-taking play; the first
            // creation goes through prepareFromFile, which sizes the surface and may start
            // playback.
            if (playPosition > 0) {
                player.play(videoPath, playPosition);
            } else {
                prepareFromFile(videoFile);
            }
        }

        @Override
        public void surfaceChanged(final SurfaceHolder surfaceHolder, int i, int i1, int i2) {
            LogUtils.i("syk-- VideoDialog", "SurfaceHolder surfaceChanged ");
            // A zero size means nothing was measured or the measurement failed; after
            // adjustVideoSize calls setLayoutParams, the resulting change arrives here and starts
            // playback.
            if (videoWidth != 0 && videoHeight != 0){
                switchPlay();
            }

        }
    };

    private void prepareFromFile(File file) {
        if (!file.exists()) {
            LogUtils.i("syk-- VideoDialog", "video file no exists");
            // A vanished file clears the stored advert name, so later dialogs go straight to the
            // background picture.
            DataUtils.getSharedInstance(context).putPreferences("advert_name", "");
        } else {
            try {
                //Initialize the video size configuration class
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(file.getAbsolutePath());

                //Determines the video size and can be played to the player
                adjustVideoSize(retriever, surfaceView);
            } catch (Exception e) {
                //Reporting events
                CountlyUtil.recordEvent("12029");
                // Unreadable metadata throws into this catch, which shows the background and
                // deletes the file so it is not tried again; a bad height string in
                // adjustVideoSize also lands here through parseInt.
                CountlyUtil.recordErrorEvent("VideoDialog::initFileMediaMetadataRetriever::" + e.toString());
                //The file may have been damaged. Show the background picture
                showBackgroundPicture();
                //Delete the video file
                file.delete();
                LogUtils.i("syk-- VideoDialog", e.toString());
            } finally {
                if (retriever != null) {
                    try {
                        retriever.release();
                    } catch (Exception e) {
                        LogUtils.i("syk-- VideoDialog", e.toString());
                    }
                    retriever = null;
                }
            }
        }
    }

    //Adaptive screen video center broadcast
    public void adjustVideoSize(MediaMetadataRetriever retriever, SurfaceView surfaceView) {
        String video_width;
        String video_height;
        video_width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        video_height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        //Get the screen size
        int uiWidth = ConfigUtil.getScreenWidth(context);
        int uiHeight = ConfigUtil.getScreenHeight(context);
        // Only the width string is checked, and missing width is handled like a damaged file.
        if (TextUtils.isEmpty(video_width)) {
            LogUtils.i("syk-- VideoDialog", "extractMetadata error");
            //Reporting events
            CountlyUtil.recordEvent("12029");
            showBackgroundPicture();
            videoFile.delete();
        } else {
            videoWidth = Integer.parseInt(video_width);
            videoHeight = Integer.parseInt(video_height);
            //Determine the video size and screen size
            if (videoWidth < uiWidth && videoHeight < uiHeight) {
                //Depending on proportional amplification
                if (((float) uiHeight / (float) videoHeight) < ((float) uiWidth / (float) videoWidth)) {
                    // Both sides are under the screen, so the smaller ratio enlarges without
                    // crossing either edge; e.g. 640x360 on a 1080x1920 screen: 1920/360=5.33 is
                    // not below 1080/640=1.6875, so the else branch gives 1080x607.
                    videoWidth = (int) ((float) uiHeight / (float) videoHeight * videoWidth);
                    videoHeight = uiHeight;
                } else {
                    videoHeight = (int) ((float) uiWidth / (float) videoWidth * videoHeight);
                    videoWidth = uiWidth;
                }
            }

            // These two steps shrink anything larger than the screen, e.g. 3840x2160 on 1080x1920:
            // height gives (1920/2160)*3840=3413x1920, then width gives
            // 1080x(1080/3413*1920)=1080x607.
            if (videoHeight > uiHeight) {
                videoWidth = (int) ((float) uiHeight / (float) videoHeight * videoWidth);
                videoHeight = uiHeight;
            }

            if (videoWidth > uiWidth) {
                videoHeight = (int) ((float) uiWidth / (float) videoWidth * videoHeight);
                videoWidth = uiWidth;
            }

            LogUtils.d("syk-- VideoDialog", "--width = " + videoWidth + ":height = " + videoHeight + ":screenWidth =" + uiWidth + ":screenHeight = " + uiHeight + ":current_Width = " + currentWidth + ":current_Height = " + currentHeight);

            // size unchanged: play directly, otherwise resize the surface first
            if (currentWidth == videoWidth && currentHeight == videoHeight) {

                switchPlay();
            } else {
                // The new size is remembered and applied to the surface; playback then waits for
                // the surfaceChanged that follows, so switchPlay is not called here.
                currentWidth = videoWidth;
                currentHeight = videoHeight;
                LinearLayout.LayoutParams mVideoParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                mVideoParams.gravity = Gravity.CENTER_VERTICAL;
                mVideoParams.height = videoHeight;
                mVideoParams.width = videoWidth;
                surfaceView.setLayoutParams(mVideoParams);

            }
        }
    }

    private void initWindow() {
        Window window = this.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The dialog window spans the whole screen so the centred surface has the full screen to
        // fit into.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
    }

    @Override
    public void dismiss() {
        // player is null when no video file was found.
        if (player != null) {
            player.stop();
        }
        super.dismiss();
    }

    //Back to control button
    @Override
    public void onBackPressed() {
        // super.onBackPressed cancels the dialog, which runs dismiss above; without a
        // playerListener nothing else happens.
        super.onBackPressed();
        if (playerListener != null) {
            LogUtils.i("syk-- VideoDialog", "onBackPressed -> onExitQueue");
            playerListener.onExitQueue();
            VideoDialog.this.dismiss();
        }
    }


    //Callback for displaying pictures
    public interface BackgroundListener {
        /**
         * Called when the ad cannot be played or has finished, so the host shows its picture
         * instead.
         */
        void onBackgroundShow();
    }

}
