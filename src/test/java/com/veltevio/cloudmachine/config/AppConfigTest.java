package com.veltevio.cloudmachine.config;

import static org.junit.Assert.assertEquals;

import com.veltevio.cloudmachine.StandIn;
import com.veltevio.cloudmachine.config2.ServerUrls;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppServer;
import standin.ServerHost;

/** AppConfig.load(): the test-server flag picks the server set, the host setting points it here. */
@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    @After
    public void tearDown() throws Exception {
        AppConfig.testMode = false;
        StandIn.start();
    }

    @Test
    public void testServersAreReachedOnThisMachineAndHostsStayWithoutTheSetting() throws Exception {
        AppServer server = StandIn.start();
        AppConfig.testMode = true;
        AppConfig.load();
        assertEquals("http://127.0.0.1:" + server.port() + "/app/datareport.php", AppConfig2.dataReportUrl);
        assertEquals("http://127.0.0.1:" + server.port() + "/GuaJiOperation.php", ServerUrls.apiUrl);

        // After the property is cleared, the second load must not point at this machine.
        System.clearProperty(ServerHost.PROPERTY);
        AppConfig.testMode = false;
        AppConfig.load();
        assertEquals("http://api.guaji.cloudapp.example/GuaJiOperation.php", AppConfig2.CLEAR_SERVICE);
        assertEquals("http://yy.cloudapp.example/packageFight.html?comboId=3&comboName=月卡",
                AppConfig2.getPackageFightUrl(3, "月卡"));
    }
}
