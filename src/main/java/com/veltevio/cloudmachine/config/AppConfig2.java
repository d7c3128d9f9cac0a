/*
 * Builds the app's table of web and API endpoints in static fields. init() picks one of two host
 * sets from AppConfig.testMode, then sets the hosts shared by both sets. It derives the
 * domain-based paths, including four in ApiUrls, and passes every address through
 * ServerHost.redirect. Finally it points the service fields at the already-redirected URLs. The
 * getters format private templates on demand, so init() must run before any field is read; until
 * then the fields are null, and formatting a null template throws.
 */
package com.veltevio.cloudmachine.config;

import com.veltevio.cloudmachine.config.ApkDirs;
import com.veltevio.cloudmachine.constants.ApiUrls;

import standin.ServerHost;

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

    /**
     * Private because they are format templates with placeholders; read them through the getters
     * below, which fill them in.
     */
    private static String payUrl;
    private static String packageFightUrl;

    /**
     * 升级
     */
    public static String updateUrl;

    /**
     * 帮助、解冻教程
     */
    public static String helpUrl;
    public static String TUTORIAL_URL;

    /**
     * Also templates, filled by getAddMachineUrl and getRenewUrl.
     */
    private static String addMachineUrl;
    private static String renewUrl;

    /**
     * 数据上报的应用 key
     */
    public static String reportAppKey = "";

    /**
     * 各命令请求发往的服务（NetManager.sendRequest）：4044 云币与订单、4011 挂机操作、4011 提示与活动、
     * 4010 游戏与挂机列表、4100 消息、3127 昵称、3100 账号、升级
     */
    public static String ORDER_SERVICE;
    /**
     * Several services share one address: CLEAR_SERVICE, NICKNAME_SERVICE and ACCOUNT_SERVICE all
     * resolve to guajiOperationUrl in init.
     */
    public static String CLEAR_SERVICE;
    public static String CLEAR_STATUS_SERVICE;
    public static String GAME_RECORD_SERVICE;
    public static String NOTIFICATION_SERVICE;
    public static String NICKNAME_SERVICE;
    public static String ACCOUNT_SERVICE;
    public static String UPDATE_SERVICE;

    public static void init() {
        // Used only as the base for the update endpoint and the four ApiUrls paths, each of which
        // appends a script name to it.
        String domain;
        // Checked on every call, so calling init again after flipping testMode rebuilds the whole
        // table.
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

        // Unlike the branch above, these addresses are the same in test and production.
        noteUrl = "https://www.zybuluo.com/example-team/note/1156240";
        protocolsUrl = "http://yy.cloudapp.example/protocols.html";
        // In production this is the production domain followed by /update.php, and it is
        // redirected further below.
        updateUrl = domain + "/update.php";


        questionnaireUrl = "https://wj.qq.com/s/2176239/4a73/";
        helpUrl = "http://yy.cloudapp.example/help.html";
        TUTORIAL_URL = "http://yy.cloudapp.example/unfreeze.html";
        addMachineUrl = "http://yy.cloudapp.example/addMachine.html?channel_id=%s";
        renewUrl = "http://yy.cloudapp.example/renew.html?comboId=%d&cardNo=%s";
        ApiUrls.appListUrl = domain + "/app_list.php";
        ApiUrls.feedbackUrl = domain + "/feedback.php";
        ApiUrls.guideConfigUrl = domain + "/guide_config.php";
        ApiUrls.scriptListUrl = domain + "/script_list.php";

        // The server-host setting (standin.ServerHost) points every host above at this machine.
        dataReportUrl = ServerHost.redirect(dataReportUrl);
        gameListUrl = ServerHost.redirect(gameListUrl);
        guajiOperationUrl = ServerHost.redirect(guajiOperationUrl);
        payUrl = ServerHost.redirect(payUrl);
        yunbiStatusUrl = ServerHost.redirect(yunbiStatusUrl);
        pwdUrl = ServerHost.redirect(pwdUrl);
        exchangeUrl = ServerHost.redirect(exchangeUrl);
        packageFightUrl = ServerHost.redirect(packageFightUrl);
        messageUrl = ServerHost.redirect(messageUrl);
        msgPushReportUrl = ServerHost.redirect(msgPushReportUrl);
        tipsUrl = ServerHost.redirect(tipsUrl);
        noteUrl = ServerHost.redirect(noteUrl);
        protocolsUrl = ServerHost.redirect(protocolsUrl);
        updateUrl = ServerHost.redirect(updateUrl);
        questionnaireUrl = ServerHost.redirect(questionnaireUrl);
        helpUrl = ServerHost.redirect(helpUrl);
        TUTORIAL_URL = ServerHost.redirect(TUTORIAL_URL);
        addMachineUrl = ServerHost.redirect(addMachineUrl);
        renewUrl = ServerHost.redirect(renewUrl);
        // ApiUrls fields belong to another class but are rewritten in place here, so other readers
        // of ApiUrls see the redirected values.
        ApiUrls.appListUrl = ServerHost.redirect(ApiUrls.appListUrl);
        ApiUrls.feedbackUrl = ServerHost.redirect(ApiUrls.feedbackUrl);
        ApiUrls.guideConfigUrl = ServerHost.redirect(ApiUrls.guideConfigUrl);
        ApiUrls.scriptListUrl = ServerHost.redirect(ApiUrls.scriptListUrl);

        // Assigned after the redirect block so every service alias carries the redirected address;
        // moved above it, they would keep the unredirected hosts.
        ORDER_SERVICE = yunbiStatusUrl;
        CLEAR_SERVICE = guajiOperationUrl;
        CLEAR_STATUS_SERVICE = tipsUrl;
        GAME_RECORD_SERVICE = gameListUrl;
        NOTIFICATION_SERVICE = messageUrl;
        NICKNAME_SERVICE = guajiOperationUrl;
        ACCOUNT_SERVICE = guajiOperationUrl;
        UPDATE_SERVICE = updateUrl;
    }

    /**
     * Fills the %s with ApkDirs.channelId at call time, so a channel id set after init is still
     * used.
     */
    public static String getAddMachineUrl() {
        return String.format(addMachineUrl, ApkDirs.channelId);
    }

    /**
     * comboId fills the %d and cardNo the %s, in that order; for example, 3 and "A1" produce
     * comboId=3 and cardNo=A1 in the query.
     */
    public static String getRenewUrl(int comboId, String cardNo) {
        return String.format(renewUrl, comboId, cardNo);
    }

    /**
     * comboName is inserted as given, with no URL encoding.
     */
    public static String getPackageFightUrl(int comboId, String comboName) {
        return String.format(packageFightUrl, comboId, comboName);
    }

    /**
     * The channel query is appended to the already-redirected payUrl, so ServerHost.redirect never
     * sees that parameter.
     */
    public static String getChargesUrl() {
        return String.format(payUrl + "?channel_id=%s", ApkDirs.channelId);
    }

    /**
     * Does not depend on init: the template is redirected on every call, then channelId fills %d
     * and originChannelId fills the version %s.
     */
    public static String getOpenCmUrl(int channelId, String originChannelId) {

        return String.format(ServerHost.redirect("http://api.cloudapp.example/open_cm.php?channelid=%d&version=%s"), channelId, originChannelId);
    }


}
