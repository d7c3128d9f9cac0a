/*
 * Stores a launch configuration as the shared current line in ConfigHolder and then opens the
 * cloud phone play screen, which reads that line back; LaunchConfig is a CloudLine whose type
 * always resolves to HAIMAYUN.
 */
package com.veltevio.cloudmachine.cloudphone.launch;

import android.content.Context;
import android.content.Intent;

import com.veltevio.cloudmachine.cloudline.ConfigHolder;
import com.veltevio.cloudmachine.cloudphone.play.CloudPhonePlayActivity;

import java.util.List;

import com.veltevio.cloudmachine.cloudline.CloudLine;

public class CloudPhoneLauncher {

  public static void launch(LaunchConfig launchConfig, Context context) {
    // This must come before startActivity, because the play screen reads deviceId from the holder
    // as soon as it connects.
    ConfigHolder.getInstance().setLine(launchConfig);
    Intent intent = new Intent(context, CloudPhonePlayActivity.class);
    context.startActivity(intent);
  }

  public static class LaunchConfig extends CloudLine {

    public LaunchConfig(boolean newOrder, long deviceId, String appName, String packageName,
        String token, List<String> whiteListPackages, boolean testEnter, Listener listener) {
      super(newOrder, deviceId, appName, packageName, token, whiteListPackages, testEnter,
          listener);
    }

    @Override
    public LineType resolveType() {
      return LineType.HAIMAYUN;
    }
  }
}
