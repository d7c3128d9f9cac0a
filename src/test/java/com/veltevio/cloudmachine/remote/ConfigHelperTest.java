package com.veltevio.cloudmachine.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veltevio.cloudmachine.StandIn;
import com.veltevio.cloudmachine.config.AppConfig2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.AppServer;

/** The remote switches SplashActivity fetches at start (is_pretender, game_assist_entry). */
@RunWith(RobolectricTestRunner.class)
public class ConfigHelperTest {

    @Test
    public void fetchedSwitchesAreReadAndAFailedFetchKeepsThem() throws Exception {
        AppServer server = StandIn.start();
        // The reply is raw UTF-8 JSON bytes, not a protobuf message.
        server.replyRaw("/open_cm.php", "{\"is_pretender\":1,\"game_assist_entry\":{\"is_show\":1}}".getBytes("UTF-8"));
        final List<String> heard = new ArrayList<>();
        ConfigHelper.ConfigCallback callback = new ConfigHelper.ConfigCallback() {
            @Override
            public void onSuccess() {
                heard.add("ok");
            }

            @Override
            public void onFailure() {
                heard.add("failed");
            }
        };

        // heard is read right after both calls with no waiting, so the test expects each callback
        // to have run before request returns.
        ConfigHelper.request(AppConfig2.getOpenCmUrl(7, "1.0"), callback);
        // no reply registered for this page: HTTP 404
        ConfigHelper.request(AppConfig2.getOpenCmUrl(7, "1.0").replace("open_cm", "open_majia"), callback);

        assertEquals("ok", heard.get(0));
        assertEquals("failed", heard.get(1));
        assertTrue(ConfigHelper.getBoolean("is_pretender", false));
        // A nested JSON object comes back from getValue as its JSON text.
        assertEquals("{\"is_show\":1}", ConfigHelper.getValue("game_assist_entry"));
        assertFalse(ConfigHelper.getBoolean("not_sent", false));
    }
}
