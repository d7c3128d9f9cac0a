/*
 * Holds, in static form, the command templates sent to the cloud device, a table turning session
 * error codes into Chinese text, and helpers that name SDK statuses and launch play. The static
 * initializer fills the templates, and callers such as LongRunScriptManager pass them to
 * String.format. Their placeholders must be given in order. The first three templates use ljy_
 * key=value pairs joined by #, while the script templates are complete am broadcast shell
 * commands. openScriptActivity hands its request over through ConfigHolder before starting
 * PlayActivity.
 */
package com.veltevio.cloudmachine.script;

import android.content.Context;
import android.content.Intent;

import com.fennoro.util.Const;
import com.veltevio.cloudmachine.cloudline.CloudLine;
import com.veltevio.cloudmachine.cloudline.ConfigHolder;
import com.veltevio.cloudmachine.play.PlayActivity;

import java.util.HashMap;
import java.util.Map;

public class ScriptMessages {
    /**
     * Holds codes 1000 to 1045 except 1030; it is filled only in the static block below.
     */
    private static Map<Integer, String> errorMessages = new HashMap<>();
    /**
     * The templates are public, static and not final, so any code can replace them after class
     * loading.
     */
    @Deprecated
    public static String authCommand;
    public static String passUserInfoCommand;
    public static String testCommand;
    public static String runScriptCommand;
    public static String stopScriptCommand;
    public static String queryScriptCommand;

    static {
        errorMessages.put(1000, "登录服务器失败");
        errorMessages.put(1001, "服务器调度失败");
        errorMessages.put(1002, "NAT穿透失败");
        errorMessages.put(1003, "请求推流失败");
        errorMessages.put(1004, "用户退出试玩");
        errorMessages.put(1005, "用户按回退键退出");
        errorMessages.put(1006, "连接网管超时");
        errorMessages.put(1007, "断流退出");
        errorMessages.put(1008, "解析流失败");
        errorMessages.put(1009, "App退出导致结束服务");
        errorMessages.put(1010, "丢帧严重退出");
        errorMessages.put(1011, "游戏异常退出");
        errorMessages.put(1012, "服务器维护中");
        errorMessages.put(1013, "等待超时退出");
        errorMessages.put(1014, "KEY验证无效");
        errorMessages.put(1015, "参数错误");
        errorMessages.put(1016, "网络不可达");
        errorMessages.put(1017, "网络环境变更");
        errorMessages.put(1018, "长时间空闲退出");
        errorMessages.put(1019, "网管调度超时");
        errorMessages.put(1020, "倒计时结束");
        errorMessages.put(1021, "App已下架");
        errorMessages.put(1022, "Appid不存在");
        errorMessages.put(1023, "通讯命令错误");
        errorMessages.put(1024, "网管强制回收");
        errorMessages.put(1025, "连接板卡失败");
        errorMessages.put(1026, "等待板卡回应超时");
        errorMessages.put(1027, "连接板卡错误");
        errorMessages.put(1028, "切入后台");
        errorMessages.put(1029, "浏览器不支持");
        errorMessages.put(1031, "丢帧严重导致用户主动退出");
        errorMessages.put(1032, "板卡重启中");
        errorMessages.put(1033, "板卡清理中");
        errorMessages.put(1034, "板卡使用中");
        errorMessages.put(1035, "客户端离线超时");
        errorMessages.put(1036, "退出前丢帧严重但网络质量尚可");
        errorMessages.put(1037, "初始化启动参数透传执行失败");
        errorMessages.put(1038, "初始化启动参数透传等待结果超时");
        errorMessages.put(1039, "初始化启动参数透传返回结果为失败");
        errorMessages.put(1040, "云端app启动失败");
        errorMessages.put(1041, "云端主机正在重置");
        errorMessages.put(1042, "云端主机启动推流失败");
        errorMessages.put(1043, "云端事件接收进程启动失败");
        errorMessages.put(1044, "网管连接云端主机失败");
        errorMessages.put(1045, "云端板卡APP安装未完成");


        // Placeholders in order: need_result (%d), token, pkg, uin (%d for an --el long), key and
        // name.
        authCommand = "ljy_param_type=0#ljy_need_result=%d#ljy_param_value=-a com.android.fennoro.StatusChangeReceiver" +
                " --es cmd auth --es token %s --es pkg %s --el uin %d --es key %s --es name %s --es xxx yyy";
        // need_result is fixed at 0 here and the -f 0x10000000 flag is added, leaving pkg, uin,
        // key and name to fill.
        passUserInfoCommand = "ljy_param_type=0#ljy_need_result=0#ljy_param_value=-a com.android.fennoro.StatusChangeReceiver" +
                " -f 0x10000000 --es cmd pass_user_info_game_info --es pkg %s --el uin %d --es key %s --es name %s --es xxx yyy";
        testCommand = "ljy_param_type=0#ljy_need_result=%d#ljy_param_value=-a com.android.fennoro.StatusChangeReceiver" +
                " -f 0x10000000 --es cmd test --es pkg %s --el uin %d --es key %s --es name %s --es xxx yyy";
        // Of the script commands, only run (an int script id via --ei) and query (a long timestamp
        // via --el) take an argument.
        runScriptCommand = "am broadcast -a com.android.fennoro.StatusChangeReceiver -f 0x10000000 --es cmd run_script --ei script_id %d";
        stopScriptCommand = "am broadcast -a com.android.fennoro.StatusChangeReceiver -f 0x10000000 --es cmd stop_script";
        queryScriptCommand = "am broadcast -a com.android.fennoro.StatusChangeReceiver -f 0x10000000 --es cmd query_script --el timestamp %d";
    }

    public static String getErrorMessage(int code) {
        // A listed code returns its text; an unlisted one such as 1030 gives "其他错误1030".
        return errorMessages.containsKey(code) ? errorMessages.get(code) : "其他错误" + code;
    }

    public static String getSdkStatusName(int status) {
        // Any value that matches none of the six Const cases keeps "unknow"; these cases compile
        // only if the Const values are constants.
        String statusName = "unknow";
        switch (status) {
            case Const.SDK_STATUS_STOP:
                statusName = "SDK_STATUS_STOP";
                break;
            case Const.SDK_STATUS_START:
                statusName = "SDK_STATUS_START";
                break;
            case Const.SDK_STATUS_PREPARE:
                statusName = "SDK_STATUS_PREPARE";
                break;
            case Const.SDK_STATUS_RUNNING:
                statusName = "SDK_STATUS_RUNNING";
                break;
            case Const.SDK_STATUS_CUTDOWN:
                statusName = "SDK_STATUS_CUTDOWN";
                break;
            case Const.SDK_STATUS_DROPFRAME:
                statusName = "SDK_STATUS_DROPFRAME";
                break;
            default:
                break;
        }
        return statusName;
    }

    public static void openScriptActivity(LongJingYunRequest request, Context context) {
        Intent intent = new Intent(context, PlayActivity.class);
        // The intent has no extras, so the request reaches the activity only through the
        // ConfigHolder singleton, set before the start.
        ConfigHolder.getInstance().setLine(request);
        context.startActivity(intent);
    }

    /**
     * A CloudLine that also carries an app id, a uuid and a prepared user-info command string.
     */
    public static class LongJingYunRequest extends CloudLine {
        public int appId = 0;
        public String uuid = "";
        public String userInfoCommand = "";

        /**
         * The three extra arguments are stored as given, so a null uuid or command replaces the ""
         * defaults.
         */
        public LongJingYunRequest(boolean newOrder, long deviceId, String appName, String packageName,
                                  String token, boolean testEnter, int appId, String uuid, String userInfoCommand, Listener listener) {
            // This line type has no white-list packages.
            super(newOrder, deviceId, appName, packageName, token, null, testEnter, listener);
            this.appId = appId;
            this.uuid = uuid;
            this.userInfoCommand = userInfoCommand;
        }

        @Override
        public LineType resolveType() {
            // Marks this line as LONGJINGYUN for code that handles plain CloudLine values.
            return LineType.LONGJINGYUN;
        }
    }
}
