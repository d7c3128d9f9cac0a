/*
 * Turns script-runner callbacks into small JSON command messages and sends them through the video
 * view given at construction. Each callback builds a JSONObject with a "cmd" field, plus a
 * timestamp, script id or session values. It passes the string form to sendScriptMessage, which
 * sends it as a PAY_TYPE message. Exceptions from building or sending are caught and logged inside
 * each callback, so none reaches the runner. With a null video view, messages are logged but not
 * sent.
 */
package com.veltevio.cloudmachine.cloudphone.launch;

import com.veltevio.cloudmachine.cloudline.ConfigHolder;
import com.veltevio.cloudmachine.cloudline.CyScriptRunner;
import com.veltevio.cloudmachine.session.UserSession;
import com.veltevio.cloudmachine.log.Logger;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.listeners.OnSendMessageListener;
import com.privilin.hmcp.widgets.CloudPhoneVideoView;

import org.json.JSONObject;

public class CloudScriptManager implements CyScriptRunner.ScriptListener {

  /**
   * Set once in the constructor and never reassigned; when null, sendScriptMessage logs each
   * message and drops it.
   */
  private CloudPhoneVideoView videoView;

  public CloudScriptManager(CloudPhoneVideoView videoView) {
    this.videoView = videoView;
  }

  @Override
  public void onRetry() {
    try {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("cmd", "query_script");
      // The timestamp is wall-clock milliseconds at build time, e.g. a value near 1.7e12, not a
      // sequence number.
      jsonObject.put("timestamp", System.currentTimeMillis());

      String message = jsonObject.toString();
      sendScriptMessage(message, "query");
    } catch (Exception e) {
      e.printStackTrace();
      Logger.log("HmRunCyScriptMgr", "query error message : " + e.getMessage());
    }
  }

  @Override
  public void onRunScript(int scriptId) {
    try {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("cmd", "run_script");
      // The script id is sent as a JSON number exactly as the runner passed it, with no range
      // check here.
      jsonObject.put("script_id", scriptId);
      jsonObject.put("timestamp", System.currentTimeMillis());

      String message = jsonObject.toString();
      sendScriptMessage(message, "runScript");
    } catch (Exception e) {
      e.printStackTrace();
      Logger.log("HmRunCyScriptMgr", "runScript error message : " + e.getMessage());
    }
  }

  @Override
  public void onRestartApp() {
    Logger.log("HmRunCyScriptMgr", "海马云重启游戏 restartApp");
    try {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("cmd", "restart_app");
      jsonObject.put("uin", UserSession.getInstance().getUin());
      jsonObject.put("key", UserSession.getInstance().getKey());
      Logger.log("HmRunCyScriptMgr", "uin : " + UserSession.getInstance().getUin());
      // restart_app carries the session uin and key, and the current line's packageName as "pkg".
      // With no current line the lookup throws and is only logged.
      jsonObject.put("pkg", ConfigHolder.getInstance().getLine().packageName);

      String message = jsonObject.toString();
      sendScriptMessage(message, "restartApp");
    } catch (Exception e) {
      Logger.log("HmRunCyScriptMgr", "海马云重启游戏 Eception : " + e.getMessage());
    }
  }

  @Override
  public void onStopScript() {
    try {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("cmd", "stop_script");
      jsonObject.put("timestamp", System.currentTimeMillis());

      String message = jsonObject.toString();
      sendScriptMessage(message, "stopScript");
    } catch (Exception e) {
      e.printStackTrace();
      Logger.log("HmRunCyScriptMgr", "stopScript error message : " + e.getMessage());
    }
  }

  /**
   * The callers get nothing back, and the listener only logs the success flag and text it
   * receives. A message that fails to send is therefore neither retried nor reported to the
   * runner.
   */
  public void sendScriptMessage(String msg, String cmdName) {
    Logger.log("HmRunCyScriptMgr", "send msg = " + msg);
    if (videoView != null) {
      videoView.sendMessage(msg, MessageType.PAY_TYPE, new OnSendMessageListener() {
        @Override
        public void result(boolean b, String s) {
          Logger.log("HmRunCyScriptMgr", "sendMsgToCy rusult , b = " + b + ", s=" + s);
        }
      });
    }
  }


  /**
   * When the runner reports it has started, an upload_log command with a timestamp is sent.
   */
  @Override
  public void onStarted() {
    try {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("cmd", "upload_log");
      jsonObject.put("timestamp", System.currentTimeMillis());
      sendScriptMessage(jsonObject.toString(), "testUploadLog");
    } catch (Exception e) {
      Logger.log("HmRunCyScriptMgr", "testUploadLog, ex = " + e.getMessage());
    }
  }

  /**
   * When it stops, a toast command with fixed content text is sent.
   */
  @Override
  public void onStopped() {
    try {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("cmd", "toast");
      jsonObject.put("content", "fromCm-Hm");
      sendScriptMessage(jsonObject.toString(), "testCyVersion");
    } catch (Exception e) {
      Logger.log("HmRunCyScriptMgr", "testCyVersion, ex = " + e.getMessage());
    }
  }

  /**
   * When it finishes, stop_guaji is sent with no other fields, not even a timestamp.
   */
  @Override
  public void onFinished() {
    try {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("cmd", "stop_guaji");
      sendScriptMessage(jsonObject.toString(), "testCyVersion");
    } catch (Exception e) {
      Logger.log("HmRunCyScriptMgr", "testStopGame, ex = " + e.getMessage());
    }
  }
}
