// Stand-in for the cloud-phone SDK com.privilin.hmcp (its missing classes; not served): the configure reply.
package com.privilin.hmcp.beans;

import java.util.List;

public class ConfigureResult extends BaseResult {
    public List<CommonMeta> setDataInfo;
    public List<CommonMeta> interactiveTalkInfo;
    public List<SwitchInfo> switchInfo;
    public List<ResolutionInfo> resolutionInfo;
    public List<TipsInfo> tipsInfo;
}
