package com.veltevio.cloudmachine.config;

import com.veltevio.cloudmachine.config.ApkDirs;

public class AppConfig2 {
    /**
     * 数据上报
     */
    public static String dataReportUrl;

    /**
     * 获取游戏列表
     */
    public static String gameListUrl;

    /**
     * 挂机操作
     */
    public static String guajiOperationUrl;

    /**
     * 修改密码
     */
    public static String pwdUrl;

    //获取云币状态
    public static String yunbiStatusUrl;

    /**
     * 协议
     */
    public static String protocolsUrl;

    /**
     * 公告
     */
    public static String noteUrl;


    /**
     * 兑换
     */
    public static String exchangeUrl;


    /**
     * 问卷调查
     */
    public static String questionnaireUrl;



    /**
     * 消息列表
     */
    public static String messageUrl;


    /**
     * 消息拉取上报
     */
    public static String msgPushReportUrl;
    
    /**
     * 提示
     */
    public static String tipsUrl;

    private static String payUrl;
    private static String packageFightUrl;

    /**
     * 升级
     */
    public static String updateUrl;

    public static void init() {
        String domain;
        if (AppConfig.testMode) {
            domain = "http://test.api.cloudapp.example";
            dataReportUrl = "http://192.168.6.121:1214/app/datareport.php";
            gameListUrl = "http://api.guaji.testing.cloudapp.example/ygj_game_list";
            guajiOperationUrl = "http://api.guaji.testing.cloudapp.example/GuaJiOperation.php";
            payUrl = "http://m.guaji.testing.cloudapp.example/charges.html";
            yunbiStatusUrl = "http://api.guaji.testing.cloudapp.example/ygj_yunbi_status";
            pwdUrl = "http://test.m.gamehub.example/yfpwd/";
            exchangeUrl = "http://m.guaji.testing.cloudapp.example/exchange.html";
            packageFightUrl = "http://m.guaji.testing.cloudapp.example/packageFight.html?comboId=%s&comboName=%s";
            messageUrl = "http://api.guaji.testing.cloudapp.example/guaji_message";
            msgPushReportUrl = "http://api.guaji.testing.cloudapp.example/client_msg_push_report";
            tipsUrl = "http://api.guaji.testing.cloudapp.example/guaji_tips";
        } else {
            domain = "http://api.cloudapp.example";
            dataReportUrl = "http://dr.app.cloudapp.example/datareport.php";
            gameListUrl = "http://api.guaji.cloudapp.example/ygj_game_list";
            guajiOperationUrl = "http://api.guaji.cloudapp.example/GuaJiOperation.php";
            payUrl = "http://pay.guaji.cloudapp.example/charges.html";
            yunbiStatusUrl = "http://api.guaji.cloudapp.example/ygj_yunbi_status";
            pwdUrl = "http://m.gamehub.example/yfpwd/";
            exchangeUrl = "http://yy.cloudapp.example/exchange.html";
            packageFightUrl = "http://yy.cloudapp.example/packageFight.html?comboId=%s&comboName=%s";
            messageUrl = "http://api.guaji.cloudapp.example/guaji_message";
            msgPushReportUrl = "http://api.guaji.cloudapp.example/client_msg_push_report";
            tipsUrl = "http://api.guaji.cloudapp.example/guaji_tips";
        }

        noteUrl = "https://www.zybuluo.com/example-team/note/1156240";
        protocolsUrl = "http://yy.cloudapp.example/protocols.html";
        updateUrl = domain + "/update.php";


        questionnaireUrl = "https://wj.qq.com/s/2176239/4a73/";
    }

    public static String getPackageFightUrl(int comboId, String comboName) {
        return String.format(packageFightUrl, comboId, comboName);
    }

    public static String getChargesUrl() {
        return String.format(payUrl + "?channel_id=%s", ApkDirs.channelId);
    }

    public static String getOpenCmUrl(int channelId, String originChannelId) {

        return String.format("http://api.cloudapp.example/open_cm.php?channelid=%d&version=%s", channelId, originChannelId);
    }


}
