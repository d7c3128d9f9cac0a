/*
 * Turns a share outcome code into a localized message through toString(). The code is 1 for
 * cancel, 2 for success, 3 for failure and 4 for an app that isn't installed. subCode is read only
 * when the code is 4, to pick which app's message to show.
 */
package com.veltevio.cloudmachine.share.model;

import com.veltevio.cloudmachine.util.AppContext;
import com.veltevio.share.R;

public class ShareResult {
    private int subCode;
    private int code;

    public int getCode () {
        return code;
    }

    public ShareResult setCode (int code) {
        this.code = code;
        return this;
    }

    public ShareResult setSubCode (int code) {
        subCode = code;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // Any code outside 1 to 4, including the default 0, gives an empty string.
        switch (code) {
            case 1:
                stringBuilder.append(AppContext.getContext().getResources().getString(R.string.share_cancel));
                break;
            case 2:
                stringBuilder.append(AppContext.getContext().getResources().getString(R.string.share_suc));
                break;
            case 3:
                stringBuilder.append(AppContext.getContext().getResources().getString(R.string.share_failed));
                break;
            case 4:
                // For example, code 4 with subCode 5 or 6 gives the QQ not-installed message, 2 or
                // 4 gives WeChat, and 1 gives Weibo. Any other subCode, including an unset 0,
                // gives "".
                switch (subCode) {
                    case 1:
                        stringBuilder.append(AppContext.getContext().getResources().getString(R.string.share_not_install_weibo));
                        break;
                    case 2:
                    case 4:
                        stringBuilder.append(AppContext.getContext().getResources().getString(R.string.share_not_install_wechat));
                        break;
                    case 5:
                    case 6:
                        stringBuilder.append(AppContext.getContext().getResources().getString(R.string.share_not_install_qq));
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;

        }
        return stringBuilder.toString();
    }
}
