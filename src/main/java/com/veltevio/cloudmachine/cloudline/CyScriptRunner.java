/*
 * Tracks the running state of a remote script on one device line and sends start, stop,
 * status-query and app-control commands to it as JSON through CmCyBridge. runScript and stopScript
 * record a request state, send a command, then start a thread that polls query_script every 3
 * seconds until the expected running flag appears or the state changes. Answers reach syncState,
 * from a query whose echoed timestamp matches, or handleResult; both update the shared flags,
 * cancel any pending timeout and post ScriptStatusEvent on EventBus. When polling runs out, the
 * state moves to its exhausted value and the main-looper handler posts a timeout event 10 seconds
 * later unless an answer arrives first.
 */
package com.veltevio.cloudmachine.cloudline;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.veltevio.cloudmachine.proto.ClearProtocol;
import com.veltevio.cloudmachine.net.NetCallback;
import com.veltevio.cloudmachine.net.Response;
import com.veltevio.cloudmachine.bridge.CmCyBridge;
import com.veltevio.cloudmachine.session.UserSession;
import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.cloudmachine.util.ThreadUtils;
import com.veltevio.cloudmachine.script.ScriptStatusEvent;

import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton; the request state, running flags, listener and poll threads are shared
 * by every caller and by the background poll threads.
 */
public class CyScriptRunner {
  /**
   * Volatile so the double-checked locking in getInstance never hands out a partly built object.
   */
  private static volatile CyScriptRunner instance;

  // 0: idle, 1: run requested, 2: stop requested, 3: run polling exhausted, 4: stop polling exhausted
  private AtomicInteger state = new AtomicInteger(0);
  /**
   * Becomes true once any status answer has arrived; reset() and the timeout message set it back
   * to false.
   */
  private boolean statusQueried = false;

  /**
   * Volatile because the poll threads read it in their loop conditions while answers write it from
   * other threads.
   */
  private volatile boolean scriptRunning = false;

  /**
   * Receives failure and lifecycle notifications; cancelThreads sets it to null, so every use
   * first checks for null.
   */
  private ScriptListener listener;

  /**
   * The most recent poll threads; a new request replaces the reference without stopping an earlier
   * thread.
   */
  private Thread startThread, stopThread;

  public static CyScriptRunner getInstance() {
    if (instance == null) {
      synchronized (CyScriptRunner.class) {
        if (instance == null) {
          instance = new CyScriptRunner();
        }
      }
    }
    return instance;
  }

  private CyScriptRunner() {}

  /**
   * Clears only the two flags; the request state and any pending timeout message are left as they
   * are.
   */
  public void reset() {
    this.statusQueried = false;
    this.scriptRunning = false;
  }

  public boolean isStatusQueried() {
    return statusQueried;
  }

  public boolean isScriptRunning() {
    return scriptRunning;
  }

  /**
   * isRun says whether the result answers a run request. A run result that arrives while a stop is
   * pending (state 2 or 4) is dropped, and a stop result that arrives while a run is pending
   * (state 1 or 3) is dropped. Any other result is accepted, and the event is tagged 1 for a run
   * request, 2 for a stop request and 0 when nothing was pending.
   */
  public void handleResult(boolean running, boolean isRun) {
    if (isRun && (state.get() == 2 || state.get() == 4)) {
      Logger.log("RunCyScriptMgr", "出现了一种情况：请求停止脚本时，却收到了运行脚本的结果，这种情况可能是由于：厂商透传延时导致的，因此，直接忽略这个结果");
      return;
    }
    if (!isRun && (state.get() == 1 || state.get() == 3)) {
      Logger.log("RunCyScriptMgr", "出现了一种情况：请求停止脚本时，却收到了运行脚本的结果，这种情况可能是由于：厂商透传延时导致的，因此，直接忽略这个结果");
      return;
    }

    statusQueried = true;
    scriptRunning = running;

    handler.removeMessages(1);

    switch (state.get()) {
      case 1: // 启动脚本后的查询
      case 3:
        EventBus.getDefault().post(new ScriptStatusEvent().setRunning(scriptRunning).setFrom(1));
        break;

      case 2: // 停止脚本后的查询
      case 4:
        EventBus.getDefault().post(new ScriptStatusEvent().setRunning(scriptRunning).setFrom(2));
        break;

      default:
        EventBus.getDefault().post(new ScriptStatusEvent().setRunning(scriptRunning).setFrom(0));
        break;
    }

    // Every accepted result ends the request, whatever running value it carried.
    state.set(0);
  }

  /**
   * Posts a plain from-0 status event for every answer, then decides whether that answer also
   * completes a pending request.
   */
  public void syncState(boolean statusQueried, boolean running) {
    this.statusQueried = statusQueried;
    this.scriptRunning = running;

    handler.removeMessages(1);

    EventBus.getDefault().post(new ScriptStatusEvent().setRunning(scriptRunning).setFrom(0));

    switch (state.get()) {
      // During active run polling only a running answer completes the request; a not-running
      // answer leaves state at 1 so the poll loop keeps going.
      case 1:
        if (scriptRunning) {
          state.set(0);
          EventBus.getDefault().post(new ScriptStatusEvent().setRunning(scriptRunning).setFrom(1));
        }
        break;

      // The mirror case for stop: only a not-running answer completes it.
      case 2:
        if (!scriptRunning) {
          state.set(0);
          EventBus.getDefault().post(new ScriptStatusEvent().setRunning(scriptRunning).setFrom(2));
        }
        break;

      // Once polling is exhausted (3 or 4), any answer ends the wait and is reported as the
      // request's outcome, even if it is not the hoped-for value.
      case 3:
        state.set(0);
        EventBus.getDefault().post(new ScriptStatusEvent().setRunning(scriptRunning).setFrom(1));
        break;

      case 4:
        state.set(0);
        EventBus.getDefault().post(new ScriptStatusEvent().setRunning(scriptRunning).setFrom(2));
        break;

      default:
        break;
    }
  }

  /**
   * State is set before the command is sent so that answers arriving during the send are already
   * judged as belonging to a run request.
   */
  public void runScript(final int scriptId) {
    state.set(1);

    try {
      JSONObject json = new JSONObject();
      json.put("cmd", "run_script");
      json.put("script_id", scriptId);
      json.put("uin", UserSession.getInstance().getUin());
      json.put("key", UserSession.getInstance().getKey());
      Logger.log("RunCyScriptMgr", "uin : " + UserSession.getInstance().getUin());
      Logger.log("RunCyScriptMgr", "KEY : ***");
      json.put("timestamp", System.currentTimeMillis());
      // The target is the device id of the currently configured line, turned into a string; a
      // failed send reports the script id back through onRunScript.
      sendCommand(ConfigHolder.getInstance().getLine().deviceId + "", json, new ResultCallback() {
        @Override
        public void onResult(boolean success) {
          if (!success && listener != null) {
            listener.onRunScript(scriptId);
          }
        }
      });
    } catch (Exception e) {
      Logger.log("RunCyScriptMgr", e.getMessage());
    }

    // The loop makes up to 10 rounds of a 3-second sleep followed by a query, so polling lasts
    // about 30 seconds. It ends early once scriptRunning is true or another request or an answer
    // has changed the state.
    startThread = new Thread(new Runnable() {
      @Override
      public void run() {
        int count = 10;
        while (count-- > 0) {
          ThreadUtils.sleep(3 * 1000);
          if (scriptRunning || state.get() != 1) {
            break;
          }
          pollScriptStatus(1);
        }

        // compareAndSet moves to 3 only if no answer or stop request has changed state 1 in the
        // meantime. Example: polling ends after 30 s with state still 1, so the timeout is armed
        // for 10 s later and one final query goes out.
        if (!scriptRunning && state.compareAndSet(1, 3)) {
          handler.sendEmptyMessageDelayed(1, 10 * 1000);
          scheduleQuery();
        }
      }
    });

    startThread.start();
  }

  /**
   * Clears no flags first; the poll loop relies on scriptRunning still being true to keep waiting
   * for it to turn false.
   */
  public void stopScript() {
    state.set(2);

    try {
      JSONObject json = new JSONObject();
      json.put("cmd", "stop_script");
      json.put("timestamp", System.currentTimeMillis());
      sendCommand(ConfigHolder.getInstance().getLine().deviceId + "", json, new ResultCallback() {
        @Override
        public void onResult(boolean success) {
          if (!success && listener != null) {
            listener.onStopScript();
          }
        }
      });
    } catch (Exception e) {
      Logger.log("RunCyScriptMgr", e.getMessage());
    }

    stopThread = new Thread(new Runnable() {
      @Override
      public void run() {
        int count = 10;
        while (count-- > 0) {
          ThreadUtils.sleep(3 * 1000);
          // Stops early once the script reports not running or the state no longer shows a pending
          // stop.
          if (!scriptRunning || state.get() != 2) {
            break;
          }

          pollScriptStatus(1);
        }

        // Arms the timeout only if the script still reports running and no other request or answer
        // has changed state 2.
        if (scriptRunning && state.compareAndSet(2, 4)) {
          handler.sendEmptyMessageDelayed(1, 10 * 1000);
          scheduleQuery();
        }
      }
    });

    stopThread.start();
  }

  /**
   * Masks the key value wherever it appears in the logged JSON; the unmasked JSON is what gets
   * sent.
   */
  public void sendCommand(String target, JSONObject json, final ResultCallback callback) {
    String cmdLog = json.toString();
    String key = json.optString("key");
    if (!TextUtils.isEmpty(key)) {
      cmdLog = cmdLog.replace(key, "***");
    }
    Logger.log("RunCyScriptMgr", "cm to cy cmd =" + cmdLog);
    if (!CmCyBridge.sendPassUserInfo(target, json.toString(), new NetCallback() {
      @Override
      public void onSuccess(Response response) {
        // A response counts as success only when its decoded ClearResponse is present with code 0;
        // anything else goes through the same failure path.
        ClearProtocol.ClearResponse ch = (ClearProtocol.ClearResponse) response.data;
        if (ch != null && ch.getCode() == 0) {
          Logger.log("RunCyScriptMgr", "cy to cm resp = " + ch.getCyResponse().getContent());
          if (callback != null) {
            callback.onResult(true);
          }
        } else {
          onFailure(response);
        }
      }

      @Override
      public void onFailure(Response response) {
        ClearProtocol.ClearResponse ch = (ClearProtocol.ClearResponse) response.data;
        if (ch != null) {
          Logger.log("RunCyScriptMgr", "proto error code : " + ch.getCode());
          if (!TextUtils.isEmpty(ch.getMsg())) {
            Logger.log("RunCyScriptMgr", "proto error message: " + ch.getMsg());
          }
        } else {
          Logger.log("RunCyScriptMgr", "proto is null, result code " + response.code);
        }
        if (callback != null) {
          callback.onResult(false);
        }
      }

      @Override
      public void onProgress(int dwProgress, int dwMax) {}
    }) && callback != null) {
      callback.onResult(false);
    }
  }

  /**
   * Sends one status query; a failed query tells the listener through onRetry and changes no
   * state.
   */
  private void pollScriptStatus(int state) {
    queryScriptFromServer(new QueryCallback() {
      @Override
      public void onResult(boolean success) {
        if (!success && listener != null) {
          listener.onRetry();
        }
      }
    });
  }

  /**
   * Sends repair_login_problem for the line's package; the result is only logged and the listener
   * is not told.
   */
  public void repairLogin(){
    try {
      Logger.log("RunCyScriptMgr", "repairLogin");
      JSONObject json = new JSONObject();
      json.put("cmd", "repair_login_problem");
      json.put("pkg", ConfigHolder.getInstance().getLine().packageName);
      Logger.log("RunCyScriptMgr", "json : " + json.toString());
      sendCommand(ConfigHolder.getInstance().getLine().deviceId + "", json, new ResultCallback() {
        @Override
        public void onResult(final boolean success) {
          Logger.log("RunCyScriptMgr", "sendSocketCmdToCy isSucc : " + success);
        }
      });
    } catch (Exception e) {
      Logger.log("RunCyScriptMgr", "repairLogin, ex = " + e.getMessage());
    }
  }

  public void restartApp() {
    try {
      Logger.log("RunCyScriptMgr", "testRestartApp");
      JSONObject json = new JSONObject();
      json.put("cmd", "restart_app");
      json.put("pkg", ConfigHolder.getInstance().getLine().packageName);
      Logger.log("RunCyScriptMgr", "game pkg : " + ConfigHolder.getInstance().getLine().packageName);

      // white_pkgs is added only when at least one white-list package is configured.
      if(ConfigHolder.getInstance().getLine().whiteListPackages != null && ConfigHolder.getInstance().getLine().whiteListPackages.size() > 0){
        JSONArray nodes = new JSONArray();
        for(String node : ConfigHolder.getInstance().getLine().whiteListPackages){
          Logger.log("RunCyScriptMgr", "while pkg : " + node);
          nodes.put(node);
        }
        json.put("white_pkgs", nodes);
      }

      Logger.log("RunCyScriptMgr", "json : " + json.toString());
      sendCommand(ConfigHolder.getInstance().getLine().deviceId + "", json, new ResultCallback() {
        @Override
        public void onResult(final boolean success) {
          Logger.log("RunCyScriptMgr", "sendSocketCmdToCy isSucc : " + success);
          // A failed send is reported through onRestartApp.
          if (!success && listener != null) {
            listener.onRestartApp();
          }
        }
      });
    } catch (Exception e) {
      Logger.log("RunCyScriptMgr", "reStartApp, ex = " + e.getMessage());
    }
  }

  public void notifyStarted() {
    if (listener != null) {
      listener.onStarted();
    }
  }

  public void notifyStopped() {
    if (listener != null) {
      listener.onStopped();
    }
  }

  public void notifyFinished() {
    if (listener != null) {
      listener.onFinished();
    }
  }

  public void setListener(ScriptListener listener) {
    this.listener = listener;
  }

  /**
   * Runs on the main looper. Message 1 is the request timeout. It clears state, running and statusQueried,
   * then posts a timeout event. handleResult and syncState remove it when an answer comes.
   */
  private Handler handler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 1:
          state.set(0);
          scriptRunning = false;
          statusQueried = false;
          EventBus.getDefault().post(new ScriptStatusEvent().setRequestTimeOut(true));
          break;
        default:
          break;
      }
    }
  };

  /**
   * Sends one extra status query after polling is exhausted; its answer arrives through syncState
   * like any other.
   */
  public void scheduleQuery() {
    pollScriptStatus(4);
  }

  /**
   * The current time goes into the query as a token that the reply must echo.
   */
  private void queryScriptFromServer(final QueryCallback callback) {
    final JSONObject json = new JSONObject();
    final long timestamp = System.currentTimeMillis();

    try {
      json.put("cmd", "query_script");
      json.put("timestamp", timestamp);
    } catch (JSONException e) {
      e.printStackTrace();
      Logger.log("RunCyScriptMgr", "jsonObject invoke put method error");
      if (callback != null) {
        callback.onResult(false);
      }
      return;
    }

    Logger.log("RunCyScriptMgr", "cm to cy cmd =" + json.toString());
    boolean isNetWorkError = !CmCyBridge.sendPassUserInfo(ConfigHolder.getInstance().getLine().deviceId + "", json.toString(), new NetCallback() {
      @Override
      public void onSuccess(Response response) {
        Logger.log("RunCyScriptMgr", "queryScriptFromServer success");
        ClearProtocol.ClearResponse ch = (ClearProtocol.ClearResponse) response.data;
        if (ch != null && ch.getCode() == 0) {
          boolean running;
          long resTimeStamp;
          try {
            JSONObject jsonObject = new JSONObject(ch.getCyResponse().getContent());
            Logger.log("RunCyScriptMgr", "queryScriptFromServer response : " + jsonObject.toString());
            running = jsonObject.getBoolean("running");
            resTimeStamp = jsonObject.getLong("timestamp");
          } catch (JSONException e) {
            Logger.log("RunCyScriptMgr", e.getMessage());
            if (callback != null) {
              callback.onResult(false);
            }
            return;
          }
          // A reply whose timestamp differs from the one sent answers some other query, so it is
          // counted as a failure and does not touch the state. Example: this query sent 5000 and
          // the reply carries 2000, so onResult(false) is called and syncState is skipped.
          if (timestamp != resTimeStamp) {
            Logger.log("RunCyScriptMgr", "queryTimeStamp != resTimeStamp");
            if (callback != null) {
              callback.onResult(false);
            }
          }else {
            // The callback is told about success before syncState runs, so the listener hears of
            // it before the state changes.
            if (callback != null) {
              callback.onResult(true);
            }

            syncState(true, running);
          }
        } else {
          onFailure(response);
        }
      }

      @Override
      public void onFailure(Response response) {
        ClearProtocol.ClearResponse ch = (ClearProtocol.ClearResponse) response.data;
        if (ch != null) {
          Logger.log("RunCyScriptMgr", "proto error code : " + ch.getCode());
          if (!TextUtils.isEmpty(ch.getMsg())) {
            Logger.log("RunCyScriptMgr", "proto error message: " + ch.getMsg());
          }
        } else {
          Logger.log("RunCyScriptMgr", "proto is null, result code " + response.code);
        }
        Logger.log("RunCyScriptMgr", "queryScriptFromServer error(onFailure invoke)");
        if (callback != null) {
          callback.onResult(false);
        }
      }

      @Override
      public void onProgress(int dwProgress, int dwMax) {
        // do nothing
      }
    });

    // Covers a command that was never dispatched; no NetCallback method is called for it.
    if (isNetWorkError) {
      Logger.log("RunCyScriptMgr", "queryScriptFromServer network error");
      if (callback != null) {
        callback.onResult(false);
      }
    }
  }

  /**
   * Sets the listener to null first so that late callbacks reach no one, then interrupts whichever
   * poll threads are still alive.
   */
  public void cancelThreads() {
    try {
      listener = null;
      if (stopThread != null && stopThread.isAlive() && !stopThread.isInterrupted()) {
        stopThread.interrupt();
      }
      if (startThread != null && startThread.isAlive() && !startThread.isInterrupted()) {
        startThread.interrupt();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Reports whether a command was dispatched and answered with code 0.
   */
  interface ResultCallback {
    void onResult(boolean success);
  }

  private interface QueryCallback {
    void onResult(boolean success);
  }

  /**
   * Hook for the owner of this runner: the onRunScript, onStopScript, onRestartApp and onRetry
   * methods report failed commands or queries, and the other three are forwarded from the notify
   * methods.
   */
  public interface ScriptListener {
    void onStarted();

    void onRunScript(int scriptId);

    void onStopped();

    void onStopScript();

    void onFinished();

    void onRestartApp();

    void onRetry();
  }
}
