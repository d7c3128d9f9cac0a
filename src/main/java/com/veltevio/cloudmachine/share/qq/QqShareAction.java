/*
 * Shares ShareFactory's current content to a QQ chat. It calls share() with the Qzone flag off,
 * and the name "QQ" goes out as the "plat" extra.
 */
package com.veltevio.cloudmachine.share.qq;

import com.veltevio.cloudmachine.share.model.ShareAction;
import com.veltevio.cloudmachine.util.AppContext;
import com.veltevio.share.ShareFactory;

public class QqShareAction extends QqShareBase implements ShareAction {
    @Override
    public void execute() {
        share(AppContext.getContext(), false, ShareFactory.getInstance().getShareContent());
    }

    @Override
    public String getPlatformName() {
        return "QQ";
    }
}
