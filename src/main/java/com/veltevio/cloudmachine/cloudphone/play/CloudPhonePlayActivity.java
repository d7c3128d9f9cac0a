/*
 * Plays a cloud phone stream. initContent finds the video view and creates the connector and a
 * callback wrapper. onCyStarted builds a signed connection bundle from the session and the current
 * line's deviceId, then starts the connection. A successful init arms a 10 s timeout message,
 * which onSuccess cancels once streaming begins; if the timeout fires first, it reports 10011 and
 * shows a tip dialog. Errors before streaming report 10009 and errors during streaming report
 * 10010. The lifecycle methods forward resume, pause and stop to the video view and clear pending
 * timeouts.
 */
package com.veltevio.cloudmachine.cloudphone.play;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.veltevio.cloudmachine.bl.CloudPhoneManager;
import com.veltevio.cloudmachine.cloudline.ConfigHolder;
import com.veltevio.cloudmachine.cloudline.CyScriptRunner;
import com.veltevio.cloudmachine.cloudphone.launch.CloudScriptManager;
import com.veltevio.cloudmachine.config2.AppFlags;
import com.veltevio.cloudmachine.session.UserSession;
import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.cloudmachine.play.CloudPlayActivity;
import com.veltevio.cloudmachine.report.DataReport;
import com.veltevio.privilin.R;
import com.privilin.hmcp.beans.MessagePayload;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.enums.ErrorType;
import com.privilin.hmcp.enums.NetWorkState;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.listeners.OnInitCallBackListener;
import com.privilin.hmcp.utils.CryptoUtils;
import com.privilin.hmcp.widgets.CloudPhoneVideoView;

public class CloudPhonePlayActivity extends CloudPlayActivity implements
    View.OnSystemUiVisibilityChangeListener, HmcpPlayerListener {

  private final int mode = 1;
  /**
   * Receives the connector's init result and is released in onDestroy, so late results are
   * dropped.
   */
  private ConnectCallbackWrapper callbackWrapper;
  /**
   * Set true only in onSuccess and never reset. onError uses it to pick between the 10009 and
   * 10010 reports.
   */
  private boolean isStreaming;
  private CloudPhoneVideoView videoView = null;
  private CloudPhoneManager connector;
  /**
   * Runs on the main looper. Message 1 is the connect timeout: success() posts it, and onSuccess,
   * onPause and onDestroy remove it.
   */
  private Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        // This case is reached only if 10 s pass after init success with no onSuccess and no pause
        // or destroy in between.
        case 1:
          DataReport.getInstance().newEvent().setImmediate()
              .addExtra("deviceId",
                  String.valueOf(ConfigHolder.getInstance().getLine().deviceId))
              .report(10011);
          showTipDialog(String.format("进入云机失败，请10s后再进入云机"));
          break;
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    applyImmersiveStatusBar(this);
    getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);

    // The script manager keeps the videoView value the field holds at this point, and sends all
    // script messages through that view.
    CyScriptRunner.getInstance().setListener(new CloudScriptManager(videoView));
  }

  @Override
  protected void onCyStarted() {
    Logger.log("HmcpPlayActivity", "startSdk");
    UserInfo userInfo = new UserInfo();
    // Concatenating with "" turns the numeric uin into its decimal string, e.g. uin 12345 becomes
    // "12345".
    userInfo.userId = "" + UserSession.getInstance().getUin();

    String userToken =  UserSession.getInstance().getKey();
    userInfo.userToken = userToken;
    videoView.setUserInfo(userInfo);
    // The phone ID is read from the current line's deviceId field, so the line must be set before
    // this screen starts.
    long phoneId = ConfigHolder.getInstance().getLine().deviceId;
    String app_id = "YOUR_ACCESS_KEY_ID";
    String game_packageName = "com.privilin.cloudphone.game";
    String app_key = "YOUR_ACCESS_KEY_SECRET";

    // The raw string joins the access key id, the fixed package name and phoneId in decimal, e.g.
    // phoneId 42 ends the string with "42". generateCToken signs that string with app_key.
    String raw = app_id + game_packageName + phoneId;
    String ctoken = CryptoUtils.generateCToken(raw, app_key);
    Logger.log("HmcpPlayActivity", "raw" + "=" + raw);
    Bundle bundle = new Bundle();
    //设置播放的云机ID
    bundle.putString("phoneId", String.valueOf(phoneId));
    bundle.putString("accessKeyId", app_id);
    //基本配置
    bundle.putSerializable("screenOritention", ScreenOrientation.LANDSCAPE);
    //由CryptoUtils.generateCToken()得到的token
    bundle.putString("token", ctoken);
    //是否显示播流中的设置界面
    bundle.putBoolean("isShowSettingView", AppFlags.verboseLogging);
    Logger.log("HmcpPlayActivity", "hm begin connect");
    // The connector reports init success or failure through callbackWrapper, and stream events
    // arrive through this activity as HmcpPlayerListener.
    connector
        .start(getApplicationContext(), bundle, videoView, callbackWrapper);
  }

  @Override
  protected void exitPlayer(boolean force) {

  }

  @Override
  protected int getLayoutId() {
    return R.layout.hm_play_layout;
  }

  @Override
  protected void initContent(Bundle savedInstanceState) {
    // onCyStarted and onResume use videoView and connector without null checks, so this must run
    // before either of them.
    videoView = findViewById(R.id.gameView);
    connector = new CloudPhoneManager();

    callbackWrapper = new ConnectCallbackWrapper(new OnInitCallBackListener() {
      @Override
      public void success() {
        if (playCallback != null) {
          playCallback.onSuccess();
        }
        // Arms message 1 for 10 * 1000 = 10,000 ms after init success. onSuccess must arrive
        // within that window to cancel it.
        timeoutHandler.sendEmptyMessageDelayed(1, 10 * 1000);//10秒后未播流则超时
      }

      @Override
      public void fail(String s) {
        if (playCallback != null) {
          playCallback.onFailure(-1);
        }
        // An init failure reports 10009 with the SDK message and the line's deviceId. No timeout
        // is armed on this path.
        DataReport.getInstance().newEvent().setImmediate()
            .addExtra("errorMsg", s)
            .addExtra("deviceId",
                String.valueOf(ConfigHolder.getInstance().getLine().deviceId))
            .report(10009);
      }
    });

  }

  @Override
  public void onSystemUiVisibilityChange(int visibility) {
    // Any system UI visibility change, such as bars reappearing after a swipe, reapplies the
    // full-screen flags.
    enterDirectly();
  }

  @Override
  public void onError(ErrorType errorType, String s) {
    Logger.log("HmcpPlayActivity", "onError, errorType = " + errorType + ", s = " + s);
    //errorType为OTHER且内容为Argument exceptions的错误不做处理
    if (errorType == null || !errorType.name().equals("OTHER") || TextUtils.isEmpty(s) || !s
        .equals("Argument exceptions")) {
      exitPlayer(true);
      // Before onSuccess this counts as a failure to enter, so it reports 10009 and calls
      // playCallback.onFailure(-1). After onSuccess only a 10010 report and a dialog follow.
      if (!isStreaming) {
        DataReport.getInstance().newEvent().setImmediate()
            .addExtra("errorMsg", s)
            .addExtra("deviceId",
                String.valueOf(ConfigHolder.getInstance().getLine().deviceId))
            .report(10009);
        if (playCallback != null) {
          playCallback.onFailure(-1);
        }
        showTipDialog(String.format("进入云机失败：%s", s));
      } else {
        DataReport.getInstance().newEvent().setImmediate()
            .addExtra("errorMsg", s)
            .addExtra("deviceId",
                String.valueOf(ConfigHolder.getInstance().getLine().deviceId))
            .report(10010);
        showTipDialog(String.format("云机推流失败：%s", s));
      }
    }
  }

  @Override
  public void onSuccess() {
    Logger.log("HmcpPlayActivity", "SDK启动成功并且开始播流的回调 onSuccess");
    // Streaming has started, so the pending 10 s timeout is cancelled before it can report 10011.
    timeoutHandler.removeMessages(1);
    isStreaming = true;
  }

  @Override
  public void onExitQueue() {
    Logger.log("HmcpPlayActivity", "onExitQueue");
    finish();
  }

  @Override
  public void onMessage(com.privilin.hmcp.beans.Message message) {
    Logger.log("HmcpPlayActivity", "onMessage, " + message);
    if (message != null) {
      String payload = message.payload;

      Logger.log("HmcpPlayActivity", "message.payload = " + message.payload);

      //类型为4的消息中code为100时退出，其余消息交给云机处理
      if (message.type == 4 && !TextUtils.isEmpty(payload)) {
        MessagePayload messagePayload = JSONObject.parseObject(payload, MessagePayload.class);
        if (messagePayload.code == 100) {
          finish();
        }
      } else {
        handleCyMessage(message.payload);
      }
    }
  }

  @Override
  public void onSceneChanged(String s) {
    Logger.log("HmcpPlayActivity", "onSceneChanged, s = " + s);

    try {
      // A missing sceneId, extraInfo or field key throws JSONException, which the catch logs. An
      // unlisted sceneId simply matches no case.
      org.json.JSONObject jsonObject = new org.json.JSONObject(s);
      String sceneId = jsonObject.getString("sceneId");
      switch (sceneId) {
        case "init":
          break;
        case "crst":
          org.json.JSONObject crstJsonObject = jsonObject.getJSONObject("extraInfo");
          String source = crstJsonObject.getString("source");
          String des = crstJsonObject.getString("des");
          String method = crstJsonObject.getString("method");
          break;
        case "cred":
          jsonObject = jsonObject.getJSONObject("extraInfo");
          String result = jsonObject.getString("result");
          String cur_rate = jsonObject.getString("cur_rate");
          break;
        case "wait":
          break;
        case "mait":
          jsonObject = jsonObject.getJSONObject("extraInfo");
          String progress = jsonObject.getString("progress");
          break;
        case "crtp":
          jsonObject = jsonObject.getJSONObject("extraInfo");
          String minimum = jsonObject.getString("minimum");
          break;
        case "stop":
          jsonObject = jsonObject.getJSONObject("extraInfo");
          String reason = jsonObject.getString("reason");
          String interval = jsonObject.getString("interval");
          break;
        case "play":
          break;
        case "firstFrameArrival":
          break;
      }
    } catch (Exception e) {
      e.printStackTrace();
      Logger.log("HmcpPlayActivity", "onSceneChanged json 解析错误errorMessage ： " + e.getMessage());
    }
  }

  @Override
  public void onNetworkChanged(NetWorkState netWorkState) {
    Logger.log("HmcpPlayActivity", "onNetworkChanged " + netWorkState);
  }

  @Override
  public void onPlayStatus(int i, long l, String s) {
    Logger.log("HmcpPlayActivity", String.format("onPlayStatus, i=%d, l=%d, s=%s", i, l, s));
  }

  @Override
  public void HmcpPlayerStatusCallback(String s) {
    Logger.log("HmcpPlayActivity", "HmcpPlayerStatusCallback : " + s);
  }

  @Override
  public void onPlayerError(String s, String s1) {
    Logger.log("HmcpPlayActivity", "onPlayerError : " + s + ":" + s1);
  }


  /**
   * @param activity 设置的所在Activity
   */
  public boolean applyImmersiveStatusBar(Activity activity) {
    // On API 19–20 only a translucent status bar is set. On 21 and above, content is laid out
    // behind a transparent, system-drawn status bar. Below 19 nothing changes and the method
    // returns false.
    if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
      activity.getWindow()
          .addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      return true;
    } else if (Build.VERSION.SDK_INT >= 21) {
      Window window = activity.getWindow();
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      window.getDecorView()
          .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
              | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
      //根据上面设置是否对状态栏单独设置颜色
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(Color.TRANSPARENT);
      return true;
    } else {
      return false;
    }
  }

  private void enterDirectly() {
    int uiFlag;
    //4.4及以上使用沉浸式粘性模式隐藏状态栏与导航栏

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      uiFlag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
          | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
          | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
          | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
          | View.SYSTEM_UI_FLAG_FULLSCREEN
          | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    } else {
      uiFlag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
          | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
          | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
          | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
          | View.SYSTEM_UI_FLAG_FULLSCREEN
          | View.SYSTEM_UI_FLAG_LOW_PROFILE;
    }

    getWindow().getDecorView().setSystemUiVisibility(uiFlag);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Playback pause and resume follow the activity, so the stream view stops rendering while the
    // screen is hidden.
    videoView.onResume();

    DataReport.getInstance().onResume(this);
    // Session tracking is switched off in both onResume and onPause, so this screen never counts
    // toward report sessions.
    DataReport.getInstance().setSessionEnabled(false);

    Logger.log("HmcpPlayActivity", "onResume");
  }

  @Override
  protected void onPause() {
    super.onPause();

    Logger.log("HmcpPlayActivity", "onPause");
    videoView.onPause();

    DataReport.getInstance().onPause(this);
    DataReport.getInstance().setSessionEnabled(false);

    // Dropping the timeout here means no failure dialog is posted while paused. onResume does not
    // post it again.
    timeoutHandler.removeCallbacksAndMessages(null);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    Logger.log("HmcpPlayActivity", "onDestroy");
    // Cutting the delegate means an init result arriving after destroy no longer calls
    // playCallback or posts the timeout.
    timeoutHandler.removeCallbacksAndMessages(null);
    if (callbackWrapper != null) {
      callbackWrapper.release();
      callbackWrapper = null;
    }
    // Stopping and clearing the view last, after the handler and wrapper are released, leaves no
    // queued timeout or init callback that could reach it.
    if (videoView != null) {
      videoView.onStop();
      videoView = null;
    }
  }

  /**
   * Being a static nested class, it holds no implicit reference to the activity. Its only route
   * back to the activity is the delegate, which release() clears, after which callbacks are only
   * logged.
   */
  private static class ConnectCallbackWrapper implements OnInitCallBackListener {

    private OnInitCallBackListener delegate;

    public ConnectCallbackWrapper(OnInitCallBackListener delegate) {
      this.delegate = delegate;
    }

    @Override
    public void success() {
      Logger.log("HmcpPlayActivity", "manager.connect success");
      if (delegate != null) {
        delegate.success();
      }
    }

    @Override
    public void fail(String s) {
      Logger.log("HmcpPlayActivity", "manager.connect fail, msg = " + s);
      if (delegate != null) {
        delegate.fail(s);
      }
    }

    public void release() {
      this.delegate = null;
    }
  }
}
