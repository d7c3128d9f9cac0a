/*
 * Runs the launch screen. It requests storage-read and phone-state permissions if they are
 * missing, then starts a remote config request on a new thread and posts a delayed message to its
 * handler. After three seconds the handler fires a second config request in the background and
 * routes to GuideActivity on first launch or to MainActivity otherwise. When the SDK is enabled,
 * the handler first waits for the startup request to finish and may open the SDK's activity
 * instead. The dataReady flag is shared between that request's callbacks and the main-thread
 * handler.
 */
package com.veltevio.cloudmachine.module.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.veltevio.cloudmachine.InitManager;
import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.config.ApkDirs;
import com.veltevio.cloudmachine.base.BaseActivity;
import com.veltevio.cloudmachine.compat.ColorUtils;
import com.veltevio.cloudmachine.config.AppConfig;
import com.veltevio.cloudmachine.config.AppConfig2;
import com.veltevio.cloudmachine.config.GameAssistHelper;
import com.veltevio.cloudmachine.config3.ServerUrls;
import com.veltevio.cloudmachine.device.DeviceInfo;
import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.cloudmachine.permission.PermissionRequester;
import com.veltevio.cloudmachine.prefs.PreferenceHelper;
import com.veltevio.cloudmachine.remote.ConfigHelper;
import com.veltevio.cloudmachine.remote.ConfigHelper.ConfigCallback;
import com.veltevio.cloudmachine.sdk.CloudMachineSdk;
import com.veltevio.cloudmachine.util.ToastUtil2;
import com.veltevio.cloudmachine.util.BackgroundExecutor;

public class SplashActivity extends BaseActivity {

	private final int PERMISSION_REQUEST_CODE = 1000;
	private final String[] REQUIRED_PERMISSIONS = {
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

	/**
	 * Set true by either callback of the startup request, so it means the request finished, not
	 * that it succeeded.
	 */
	private boolean dataReady = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// Below API 23 hasPermissions returns true, so loading starts at once.
		if(!hasPermissions()) {
			PermissionRequester.requestPermissions(this, REQUIRED_PERMISSIONS, PERMISSION_REQUEST_CODE);
		} else {
			startLoading();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(requestCode == PERMISSION_REQUEST_CODE) {
			boolean granted = true;
			// Any entry that is not granted clears the flag; an empty result array counts as
			// granted.
			for (int i = 0; i < grantResults.length; i++) {
				if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					granted = false;
				}
			}
			if(!granted) {
				ToastUtil2.show("部分权限尚未获取，将会影响APP部分功能，请手动授权权限");
			}
			// Loading starts whether or not permissions were granted; the toast only warns the
			// user.
			startLoading();
		}
	}

	private void startLoading() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				dataReady = false;
				// The template is filled with the device id, channel id and app version, in that
				// order.
				ConfigHelper.request(
						String.format(ServerUrls.openUrlTemplate,
								AppConfig.Device.getId(),
								ApkDirs.channelId, DeviceInfo.appVersion),
						new ConfigCallback() {
							@Override
							public void onSuccess() {
								dataReady = true;
							}

							@Override
							public void onFailure() {
								dataReady = true;
							}
						});
			}
		}).start();
		InitManager.reportChannelId();
		// The first-launch flag defaults to true and is cleared by the guide's last-page button,
		// so a user who leaves the guide early sees it again.
		if(PreferenceHelper.getBoolean(
				"KEY_IS_FIRST_ENTER_APP", true)) {
			// Both routes wait a fixed 3000 ms; the message code alone picks the destination in
			// handleMessage.
			handler.sendEmptyMessageDelayed(1002, 3000);
		} else {
			handler.sendEmptyMessageDelayed(1001, 3000);
		}
	}

	private boolean hasPermissions() {
		boolean hasPermission = true;
		// Before API 23, permissions are granted at install time, so no check is made.
		if(Build.VERSION.SDK_INT >= 23) {
			for (String perm : REQUIRED_PERMISSIONS) {
				if (ColorUtils.checkSelfPermission(
						this, perm) != PackageManager.PERMISSION_GRANTED) {
					hasPermission = false;
				}
			}
		}
		return hasPermission;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(handler != null) {
			// Dropping pending messages stops a delayed route or a one-second retry from starting
			// an activity after this screen is destroyed.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if(CloudMachineSdk.getInstance().isEnabled()) {
				// Wait until the startup config request has finished
				if (!dataReady) {
					handler.sendEmptyMessageDelayed(msg.what, 1000);
					return;
				}
				// A true is_pretender value hands control to the SDK's activity and skips both the
				// second config request and the normal routing.
				if (ConfigHelper.getBoolean("is_pretender", false)) {
					Logger.log("SplashActivity", "pretend");
					CloudMachineSdk.getInstance().openActivity();
					SplashActivity.this.finish();
					return;
				}
			}
			// Runs on each routing pass; its result only updates GameAssistHelper's entry and does
			// not delay navigation.
			BackgroundExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					ConfigHelper.request(
							AppConfig2.getOpenCmUrl(ApkDirs.channelId,
									DeviceInfo.appVersion),
									new ConfigCallback() {
										@Override
										public void onSuccess() {
											Logger.log("SplashActivity", "请求云开关成功");
											GameAssistHelper.setEntry(
													ConfigHelper.getValue("game_assist_entry"));
										}

										@Override
										public void onFailure() {
											Logger.log("SplashActivity", "请求云开关失败");
										}
									});
				}
			});
			switch (msg.what) {
			case 1001:
				Intent intent = new Intent(SplashActivity.this,
						MainActivity.class);
				SplashActivity.this.startActivity(intent);
				SplashActivity.this.finish();
				break;
			case 1002:
				intent = new Intent(SplashActivity.this, GuideActivity.class);
				SplashActivity.this.startActivity(intent);
				SplashActivity.this.finish();
				break;
			}
		};
	};
}
