/*
 * Shares ShareFactory's current content to Qzone. It calls share() with the Qzone flag set, and
 * getPlatformName() supplies the "plat" extra that ShareToQQActivity requires.
 */
package com.veltevio.cloudmachine.share.qq;

import com.veltevio.cloudmachine.share.model.ShareAction;
import com.veltevio.cloudmachine.util.AppContext;
import com.veltevio.share.ShareFactory;

public class QZoneShareAction extends QqShareBase implements ShareAction {
    @Override
    public void execute() {
        share(AppContext.getContext(), true, ShareFactory.getInstance().getShareContent());
    }

    @Override
    public String getPlatformName() {
        return "QQ空间";
    }
}
