// Stand-in for the cloud-phone SDK com.privilin.hmcp (its missing classes; not served): scene changes told to the app's player listener as {"sceneId": ...} JSON.
package com.privilin.hmcp.business;

import android.content.Context;

import com.privilin.hmcp.listeners.HmcpPlayerListener;

public class SendSceneState {
    /** The opening titles (ad or picture) are over and the game plays: scene "play". */
    public static void completePlayingTitles(Context context, HmcpPlayerListener listener) {
        if (listener != null) {
            listener.onSceneChanged("{\"sceneId\":\"play\"}");
        }
    }
}
