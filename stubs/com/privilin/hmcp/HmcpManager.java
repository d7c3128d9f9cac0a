// Stand-in for the cloud-phone SDK com.privilin.hmcp (its missing classes; not served): the SDK's session-wide state: the resolution list and the running request manager.
package com.privilin.hmcp;

import com.privilin.hmcp.beans.RecommendInfo;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.business.HmcpRequestManager;

import java.util.List;

public class HmcpManager {
    private static HmcpManager instance;

    private List<ResolutionInfo> resolutionDatas;
    private HmcpRequestManager requestManager;

    public static synchronized HmcpManager getInstance() {
        if (instance == null) {
            instance = new HmcpManager();
        }
        return instance;
    }

    public void setResolutionDatas(int requestCode, List<ResolutionInfo> resolutions) {
        resolutionDatas = resolutions;
    }

    public List<ResolutionInfo> getResolutionDatas() {
        return resolutionDatas;
    }

    /** The request manager last made; HmcpRequestManager registers itself here. */
    public void setRequestManager(HmcpRequestManager manager) {
        requestManager = manager;
    }

    public void getCloudService(int confirm, int opType) {
        if (requestManager != null) {
            requestManager.getCloudService(confirm, opType);
        }
    }

    /** The stand-in has no recommendation service, so there is never a game to recommend. */
    public RecommendInfo getRecommendInfo() {
        return null;
    }
}
