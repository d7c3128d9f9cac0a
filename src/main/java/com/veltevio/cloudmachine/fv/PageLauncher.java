package com.veltevio.cloudmachine.fv;

import android.content.Context;

import com.veltevio.cloudmachine.fu.PageParams;
import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.cloudmachine.module.common.SimpleWebViewActivity;

/**
 * Opens a page of the SDK's list in the web page: type 0 a link (banner, notice), type 1 a news
 * item, shown under its title.
 */
public class PageLauncher {

    public static void launch(Context context, int type, PageParams params) {
        Logger.log("PageLauncher", "type " + type + ", url " + params.getUrl());
        SimpleWebViewActivity.start(context, params.getUrl(), params.getTitle());
    }
}
