/*
 * Routes a tapped banner to a screen according to its numeric data type. Type 101 opens the
 * channel selection screen for the banner's game item, type 102 opens the "web" route with the
 * banner URL, and any other type is logged and shown as an unsupported jump. onBannerClick is the
 * public entry and passes through dispatchBannerClick to handleBannerClick. Both the entry and the
 * handler catch Exception, so a failing banner does not throw into the caller.
 */
package com.veltevio.cloudmachine.base;

import android.content.Context;

import com.veltevio.cloudmachine.proto.BannerProto;
import com.veltevio.cloudmachine.proto.ComboProto;
import com.veltevio.cloudmachine.item.AllGameItem;
import com.veltevio.cloudmachine.dd.ChannelSelectActivity;
import com.veltevio.cloudmachine.util.ToastUtil2;
import com.veltevio.cloudmachine.log.Logger;
import com.veltevio.cloudmachine.module.common.AppNavigator;
import com.veltevio.router_lib.Router;

/**
 * Bannner 集中点击处理
 *
 */

public class BannerClickHandler {

    public static void onBannerClick(Context context, BannerProto.BannerInfo bannerInfo, int pos) {
        if(context == null || bannerInfo == null) {
            return ;
        }
        try {
            // The dispatcher always hands -1 as the position to the handler.
            dispatchBannerClick(context, bannerInfo);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private static void dispatchBannerClick(Context context, BannerProto.BannerInfo bannerInfo) {
        handleBannerClick(context, bannerInfo, -1);
    }

    private static void handleBannerClick(Context context, BannerProto.BannerInfo bannerInfo, int pos) {
        if(context == null || bannerInfo == null) {
            return ;
        }
        try {

            Logger.log("BannerClickEvent", "dataType==>"+ bannerInfo.getDataType().getNumber());
            Logger.log("BannerClickEvent", "BannerId==>" + bannerInfo.getBannerId());

            // The switch uses the enum's wire number, so the case labels are the raw numbers sent
            // by the server rather than enum constants.
            switch (bannerInfo.getDataType().getNumber()) {
                case 101: //商品详情
                    ComboProto.GameItem gameBaseInfo = bannerInfo.getGameInfo();
                    if(gameBaseInfo != null) {
                            AllGameItem allGameItem = new AllGameItem();
                            allGameItem.setInfo(gameBaseInfo);
                            // The screen is started from AppNavigator's top activity, not from the
                            // context that was passed in.
                            ChannelSelectActivity.start(AppNavigator.getTopActivity(), allGameItem );
                    } else {
                        Logger.log("BannerClickEvent", "YGJGameBaseInfo is null");
                    }
                    break;
                case 102: //外部链接

                    // The URL is passed to the "web" route under the "webview_url" key, and this
                    // navigation does use the given context.
                    Router.build("web").withString("webview_url", bannerInfo.getUrl()).navigate(context);
                    break;
                default:
                    Logger.log("BannerClickEvent", "banner dataType 解析不了 " + bannerInfo.getDataType() );
                    ToastUtil2.show("不支持的跳转！");
                    break;
            }

        } catch (Exception e) {
            Logger.log("BannerClickEvent", "Banner click Exception " + e.getMessage());
            ToastUtil2.show("不支持的跳转！");
            e.printStackTrace();
        }
    }

}
