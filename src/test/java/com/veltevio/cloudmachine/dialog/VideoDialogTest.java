/*
 * Checks that the video dialog plays the advert named in preferences only when that file exists
 * under the advert path; otherwise it calls the background listener. tearDown resets the
 * preference and PLAY_PREPARE because both are process-wide state that later tests would see.
 */
package com.veltevio.cloudmachine.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.utils.DataUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class VideoDialogTest {
    /**
     * JUnit creates a new test instance for each test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private int backgrounds;

    @After
    public void tearDown() {
        DataUtils.getSharedInstance(activity).putPreferences("advert_name", "");
        Constants.PLAY_PREPARE = true;
    }

    private VideoDialog open() {
        return new VideoDialog(activity, null, new VideoDialog.BackgroundListener() {
            @Override
            public void onBackgroundShow() {
                backgrounds++;
            }
        });
    }

    @Test
    public void playsTheDownloadedAdvertElseShowsTheBackground() throws Exception {
        DataUtils.getSharedInstance(activity).putPreferences("advert_name", "ad.mp4");
        // The name is set but the file does not exist yet, so there is no video and exactly one
        // background call.
        assertFalse(open().isVideoAvailable);
        assertEquals(1, backgrounds);

        File advert = new File(Constants.ADVERT_PATH, "ad.mp4");
        advert.getParentFile().mkdirs();
        // An empty file is enough: once it exists, the dialog reports video available, clears
        // PLAY_PREPARE and adds no further background call.
        new FileOutputStream(advert).close();
        VideoDialog dialog = open();
        assertTrue(dialog.isVideoAvailable);
        assertFalse(Constants.PLAY_PREPARE);
        assertEquals(1, backgrounds);
    }
}
