// Stand-in for the cloud-phone SDK com.privilin.hmcp (its missing classes; not served): what the request layer tells the video view.
package com.privilin.hmcp.business;

import com.privilin.hmcp.beans.IntroImageInfo;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.TipsInfo;

import java.util.HashMap;
import java.util.List;

public interface OnHmcpSaasRequestListener {
    void onReceiveMetaInfos(int requestCode, HashMap<String, String> metaInfos, List<TipsInfo> tipsInfo,
                            List<ResolutionInfo> resolutionInfo, IntroImageInfo introImageInfo);
}
