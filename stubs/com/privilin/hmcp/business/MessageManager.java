// Stand-in for the cloud-phone SDK com.privilin.hmcp (its missing classes; not served): the message channel to the cloud phone's app, over the access WebSocket. Out: {"type": "<MessageType>", "payload": "..."}; in: beans.Message JSON, handed to the hosting activity when it is an HmcpPlayerListener.
package com.privilin.hmcp.business;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privilin.hmcp.beans.Message;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.listeners.OnSendMessageListener;
import com.privilin.hmcp.utils.LogUtils;

public class MessageManager implements IWebSocket.Callback {
    private static final String TAG = "MessageManager";

    private final IWebSocket webSocket;
    private final HmcpPlayerListener listener;

    public MessageManager(Context context, IWebSocket webSocket) {
        this.webSocket = webSocket;
        this.listener = context instanceof HmcpPlayerListener ? (HmcpPlayerListener) context : null;
        webSocket.addCallback(this);
    }

    public void sendMessage(String payload, MessageType type, OnSendMessageListener resultListener) {
        JSONObject envelope = new JSONObject();
        envelope.put("type", type.name());
        envelope.put("payload", payload);
        String text = envelope.toJSONString();
        boolean sent = webSocket.sendTextMessage(WebSocketManager.WebSocketType.TYPE_ACCESS, text);
        if (resultListener != null) {
            resultListener.result(sent, sent ? text : "message channel not open");
        }
    }

    @Override
    public void onOpen(WebSocketManager.WebSocketType type) {
    }

    @Override
    public void onMessage(WebSocketManager.WebSocketType type, String text) {
        if (type != WebSocketManager.WebSocketType.TYPE_ACCESS || listener == null) {
            return;
        }
        Message message;
        try {
            message = JSON.parseObject(text, Message.class);
        } catch (RuntimeException e) {
            LogUtils.e(TAG, "not a message: " + text);
            return;
        }
        if (message != null) {
            listener.onMessage(message);
        }
    }

    @Override
    public void onClose(WebSocketManager.WebSocketType type, String reason) {
    }
}
