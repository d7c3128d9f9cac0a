// Stand-in for the cloud-phone SDK com.privilin.hmcp (its missing classes; not served): the player's events to its UI controller: status JSON {"status": n, "data": "..."}.
package com.privilin.hmcp.listeners;

public interface HmcpUIListener {
    void HmcpPlayerStatus(String jsonData);

    void onExitQueue();

    void CloudServiceState(int state);

    void onSceneChanged(String operation);
}
