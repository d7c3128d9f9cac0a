/*
 * A WebSocket signalling client for one peer connection, whose work all runs as tasks on a private
 * HandlerThread. connectToRoom creates the channel, connects to roomUrl and registers. Outgoing
 * SDP and ICE messages are JSON of the form {eventName, data} carrying hippoClientId as socketId.
 * Incoming messages are dispatched by eventName to SignalingEvents. roomState moves from NEW to
 * CONNECTED and then to CLOSED or ERROR, and errors reach the listener only once.
 */
package com.fennoro.player;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

public final class WebSocketRTCClient implements AppRTCClient, WebSocketChannelClient.WebSocketChannelEvents {
  /**
   * ERROR is sticky: reportError notifies only on the first move into it.
   */
  private enum ConnectionState { NEW, CONNECTED, CLOSED, ERROR }

  private static final String TAG = "WSRTCClient";

  private final AppRTCClient.SignalingEvents events;
  /**
   * Every field below is read and written from this handler's thread, which serialises connect,
   * send, receive and disconnect.
   */
  private final Handler handler;
  private WebSocketChannelClient wsClient;
  private ConnectionState roomState;
  private RoomConnectionParameters connectionParameters;
  private String messageUrl;
  private boolean initiator;

  /**
   * Set from the first id in the "connections" array of a "_peers" message. Until then it is null,
   * and JSONObject.put with a null value leaves socketId out.
   */
  private String hippoClientId;

  public WebSocketRTCClient(AppRTCClient.SignalingEvents events) {
    this.events = events;
    roomState = ConnectionState.NEW;
    // The thread is started here and stopped only by disconnectFromRoom, so each instance owns one
    // thread until then.
    final HandlerThread handlerThread = new HandlerThread(TAG);
    handlerThread.start();
    handler = new Handler(handlerThread.getLooper());
  }

  @Override
  public void connectToRoom(AppRTCClient.RoomConnectionParameters connectionParameters) {
    // Stored on the caller's thread and read later on the handler thread.
    this.connectionParameters = connectionParameters;
    handler.post(new Runnable() {
      @Override
      public void run() {
        connectToRoomInternal();
      }
    });
  }

  @Override
  public void disconnectFromRoom() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        disconnectFromRoomInternal();
        // Quitting the looper in the same task discards anything still queued, such as a
        // reportError posted during disconnect.
        handler.getLooper().quit();
      }
    });
  }

  private void connectToRoomInternal() {
    // Created on the handler thread with the same handler, so channel events arrive on this
    // looper.
    this.wsClient = new WebSocketChannelClient(handler, this);

    // Posted as its own task, so it runs after this one returns with wsClient already assigned.
    handler.post(new Runnable() {
      @Override
      public void run() {
        signalingParametersReadyHippo();
      }
    });
  }

  // Disconnect from room.
  private void disconnectFromRoomInternal() {
    Log.d(TAG, "Disconnect. Room state: " + roomState);
    roomState = ConnectionState.CLOSED;
    if (wsClient != null) {
      wsClient.disconnect(true);
    }
  }

  private void signalingParametersReadyHippo() {
    Log.d(TAG, "Room connection completed.");
    messageUrl = connectionParameters.roomUrl;
    // Starts as initiator; an incoming offer later flips it to false.
    initiator = true;
    roomState = ConnectionState.CONNECTED;

    // Connect to the signaling server and register.
    wsClient.connect(messageUrl);
    // Registration follows connect. onWebSocketMessage drops every message until the channel
    // reports REGISTERED.
    wsClient.register("0", "0");
  }

  // Send local offer SDP to the other participant.
  @Override
  public void sendOfferSdp(final SessionDescription sdp) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        Log.d(TAG, "sendOfferSdp");
        // Only the offer checks the room state; answers and ICE candidates are sent in any state.
        if (roomState != ConnectionState.CONNECTED) {
          reportError("Sending offer SDP in non connected state.");
          return;
        }
        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();
        JSONObject sdpdata = new JSONObject();
        // The message looks like
        // {"eventName":"__offer","data":{"sdp":{"type":"offer","sdp":...},"socketId":id}}.
        jsonPut(json, "eventName", "__offer");
        jsonPut(sdpdata, "type", "offer");
        jsonPut(sdpdata, "sdp", sdp.description);
        jsonPut(data, "sdp", sdpdata);
        jsonPut(data, "socketId", hippoClientId);
        jsonPut(json, "data", data);

        Log.d(TAG, "sendOfferSdp " + json.toString());

        wsClient.send(json.toString());
      }
    });
  }

  // Send local answer SDP to the other participant.
  @Override
  public void sendAnswerSdp(final SessionDescription sdp) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();
        JSONObject sdpdata = new JSONObject();
        // Same shape as the offer, with type "answer".
        jsonPut(json, "eventName", "__answer");
        jsonPut(sdpdata, "sdp", sdp.description);
        jsonPut(sdpdata, "type", "answer");
        jsonPut(data, "sdp", sdpdata);
        jsonPut(data, "socketId", hippoClientId);
        jsonPut(json, "data", data);
        wsClient.send(json.toString());
      }
    });
  }

  // Send Ice candidate to the other participant.
  @Override
  public void sendLocalIceCandidate(final IceCandidate candidate) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        Log.d(TAG, "sendLocalIceCandidate");
        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();
        jsonPut(json, "eventName", "__ice_candidate");
        jsonPut(data, "socketId", hippoClientId);
        // The label is the m-line index. Unlike toJsonCandidate, no sdpMid is sent.
        jsonPut(data, "label", candidate.sdpMLineIndex);
        jsonPut(data, "candidate", candidate.sdp);
        jsonPut(json, "data", data);
        wsClient.send(json.toString());
      }
    });
  }

  // Send removed ICE candidates to the other participant.
  @Override
  public void sendLocalIceCandidateRemovals(final IceCandidate[] candidates) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        Log.d(TAG, "sendLocalIceCandidateRemovals");
        JSONObject json = new JSONObject();
        // Uses a different shape from the other sends: a "type" key and a candidates array, with
        // no eventName or socketId.
        jsonPut(json, "type", "remove-candidates");
        JSONArray jsonArray = new JSONArray();
        for (final IceCandidate candidate : candidates) {
          jsonArray.put(toJsonCandidate(candidate));
        }
        jsonPut(json, "candidates", jsonArray);
        wsClient.send(json.toString());
      }
    });
  }

  // --------------------------------------------------------------------
  // WebSocketChannelEvents interface implementation.
  // All events are called by WebSocketChannelClient on a local looper thread
  // (passed to WebSocket client constructor).
  @Override
  public void onWebSocketMessage(final String msg) {
    // Messages arriving before registration completes are logged and dropped, not queued.
    if (wsClient.getState() != WebSocketChannelClient.WebSocketConnectionState.REGISTERED) {
      Log.e(TAG, "Got WebSocket message in non registered state.");
      return;
    }
    try {
      JSONObject json = new JSONObject(msg);

      String eventName = json.getString("eventName");
      // A missing eventName or data throws JSONException, which ends in reportError.
      String data = json.getString("data");
      int type = -1;
      // Incoming names use a single leading underscore, where outgoing ones use two. Unknown names
      // keep type -1 and fall to the default log.
      switch (eventName) {
        case "_peers":
          type = 0;
          break;
        case "_answer":
          type = 1;
          break;
        case "_offer":
          type = 2;
          break;
        case "_ice_candidate":
          type = 3;
          break;
      }
      switch (type){
        case 0:
          // An empty "connections" array throws JSONException, leaving hippoClientId unchanged.
          hippoClientId = new JSONObject(data).getJSONArray("connections").getString(0);
          break;
        case 1:
          if (initiator) {
            // getString also accepts a nested object by returning its JSON text, which is then
            // parsed again.
            JSONObject sdpJson = new JSONObject(new JSONObject(data).getString("sdp"));
            SessionDescription sdp = new SessionDescription(
                SessionDescription.Type.fromCanonicalForm("answer"), sdpJson.getString("sdp"));
            events.onRemoteDescription(sdp);
          } else {
            // An answer arriving after this side received an offer is reported as an error.
            reportError("Received answer for call initiator: " + msg);
          }
          break;
        case 2:
          Log.e(TAG, "Received offer: " + msg);
          JSONObject sdpJson = new JSONObject(new JSONObject(data).getString("sdp"));
          SessionDescription sdp = new SessionDescription(
              SessionDescription.Type.fromCanonicalForm("offer"), sdpJson.getString("sdp"));
          List<PeerConnection.IceServer> iceServers = new LinkedList<PeerConnection.IceServer>();
          // The offer becomes SignalingParameters with an empty ICE server list and initiator
          // false, plus the stored client id, room URL and remote offer. Clearing initiator
          // afterwards makes later answers errors.
          SignalingParameters parameters = new SignalingParameters(iceServers, false, hippoClientId, connectionParameters.roomUrl, null,
              sdp, null);
          events.onConnectedToRoom(parameters);
          initiator = false;
          break;
        case 3:
          JSONObject candidateJson = new JSONObject(data);
          IceCandidate candidate = toJavaCandidateHippo(candidateJson);
          events.onRemoteIceCandidate(candidate);
          break;
        default:
          Log.e(TAG, "Unexpected WebSocket message: " + msg);
      }
    } catch (JSONException e) {
      reportError("WebSocket message JSON parsing error: " + e.toString());
    }
  }

  @Override
  public void onWebSocketClose() {
    // Forwarded as-is; roomState is not changed here.
    events.onChannelClose();
  }

  @Override
  public void onWebSocketError(final String description) {
    reportError("WebSocket error: " + description);
  }

  // --------------------------------------------------------------------
  // Helper functions.
  private void reportError(final String errorMessage) {
    Log.e(TAG, errorMessage);
    handler.post(new Runnable() {
      @Override
      public void run() {
        // Runs as a later task on the handler thread, so only the first error reaches the listener
        // and later ones are only logged.
        if (roomState != ConnectionState.ERROR) {
          roomState = ConnectionState.ERROR;
          events.onChannelError(errorMessage);
        }
      }
    });
  }

  // Put a |key|->|value| mapping in |json|.
  private static void jsonPut(JSONObject json, String key, Object value) {
    try {
      json.put(key, value);
    } catch (JSONException e) {
      // Wraps the checked exception so the message builders inside runnables need no try blocks.
      throw new RuntimeException(e);
    }
  }

  // Converts a Java candidate to a JSONObject.
  private JSONObject toJsonCandidate(final IceCandidate candidate) {
    JSONObject json = new JSONObject();
    jsonPut(json, "label", candidate.sdpMLineIndex);
    jsonPut(json, "id", candidate.sdpMid);
    jsonPut(json, "candidate", candidate.sdp);
    return json;
  }


  // Converts a JSON candidate to a Java object.
  private IceCandidate toJavaCandidateHippo(JSONObject json) throws JSONException {
    // The sdpMid is always "video", whatever the label. A missing label or candidate throws
    // JSONException.
    return new IceCandidate("video",
        json.getInt("label"), json.getString("candidate"));
  }
}
