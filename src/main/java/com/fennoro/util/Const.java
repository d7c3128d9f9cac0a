/*
 * Constant table shared across the SDK: platform strings, server host names and HTTP DNS
 * endpoints, SDK version tags, default region names, integer message codes for connection, stream,
 * card, command and login events, bitrate levels, SDK run states, runtime limits and network
 * types. Every member is a public static final primitive or string, so the compiler inlines the
 * value into callers, and changing one means rebuilding those callers. The message codes from 1000
 * to 2002 are grouped by topic rather than by number, and no two of them share a value; a new code
 * should keep it that way.
 */
package com.fennoro.util;

public class Const {
	/*平台常量定义*/
	public static final String NULLSTRING           = "null";
	public static final String DEFAULT_MAC          = "02:00:00:00:00:00";
	/**
	 * A charset name that String.getBytes and the java.nio charset lookups accept; every Java
	 * platform is required to support UTF-8.
	 */
	public static final String ENCODE_FORMAT_STRING = "UTF-8";

	//服务器地址
	public static final String FENNORO_SRV_URL = "cloud.vendor.example"; 	//流控服务器
	/**
	 * FENNORO_SRV_URL and FENNORO_ADNIPPOOL_URL are bare host names with no scheme or path, unlike
	 * the two HTTP DNS entries below, which are full http URLs.
	 */
	public static final String FENNORO_ADNIPPOOL_URL = "adnips.vendor.example"; 	//运营服务器地址池
	public static final String FENNORO_LCLOUD_URL ="http://httpdns.vendor.example/lcwebservice/LcloudHttpdnsServlet";  //Httpdns服务器

	/**
	 * Uses the same servlet path as FENNORO_LCLOUD_URL, so the primary and backup entries differ
	 * only in host.
	 */
	public static final String FENNORO_LCLOUD_URL_BACKUP ="http://httpdns1.vendor.example/lcwebservice/LcloudHttpdnsServlet";//备份域名
	/**
	 * The plain and OTT version tags end in the same numeric suffix; changing one without the
	 * other makes them disagree.
	 */
	public static final String ANDROID_SDK_VERSION ="LG-Android-SDK-2.1.16";
	public static final String ANDROID_OTT_SDK_VERSION ="LG-Android-OTT-SDK-2.1.16";
	
	//设置默认地域和城市
	public static final String DEFAULT_PROVINCE  = "NoProvince";
	public static final String DEFAULT_CITY 	 = "NoCity";

	/*SDK 错误码系列*/
	//链接失败
	public static final int MSG_CONNECT_ERR           = 1000;
	public static final int MSG_LOGIN_ERR             = 1001;
	public static final int MSG_NAT_THROUGH_ERR       = 1002;
	public static final int MSG_REQUEST_TS_ERR        = 1003;
	/**
	 * MSG_OPEN_TS_ERROR sits with the connection failures but takes 1008, past the 1004 and 1005
	 * of the next group, so the groups do not form numeric ranges.
	 */
	public static final int MSG_OPEN_TS_ERROR		  = 1008;

	//Close/Exception
	public static final int USER_EXIT_PLAY            = 1004;
	public static final int SYS_KEYCODE_BACK          = 1005;
	/**
	 * MSG_OPEN_OK opens the 11xx block. The readstream codes after it run from 1101 to 1115; 1103
	 * is listed under streamcontrol, and 1106 and 1107 are not defined here.
	 */
	public static final int MSG_OPEN_OK			      = 1100;

	//readstream
	public static final int MSG_STREAM_MONITOR        = 1101;
	public static final int MSG_TS_READY              = 1102;
	public static final int MSG_STREAM_FEC	          = 1104;
	public static final int MSG_RESOLVE_LOCATION	  = 1105;
	/**
	 * MSG_GET_LOCATION_FAILED is 1110 while MSG_RESOLVE_LOCATION is 1105, so a failure code is not
	 * a fixed offset from its success code.
	 */
	public static final int MSG_GET_LOCATION_FAILED   = 1110;
	public static final int MSG_GET_INTERNETIP	      = 1108;
	public static final int MSG_GET_INTERNETIP_FAILED = 1109;
	public static final int MSG_SOFT_DECODE	          = 1112;
	/**
	 * MSG_HARD_DECODE, 1111, is numerically below MSG_SOFT_DECODE, 1112, even though it is
	 * declared after it.
	 */
	public static final int MSG_HARD_DECODE	          = 1111;
	public static final int MSG_SDK_HEART	          = 1113;
	public static final int MSG_TS_CUT_WAIT	          = 1114;
	public static final int MSG_WEBRTC_STATUS	      = 1115;
	public static final int  BITRATE_LEVEL_HIGH       = 0x03;
	public static final int  BITRATE_LEVEL_MEDIUM     = 0x02;
	public static final int  BITRATE_LEVEL_LOW        = 0x01;
	public static final int  BITRATE_LEVEL_AUTO       = 0x00;
	/**
	 * The bitrate levels run from AUTO 0 through LOW 1, MEDIUM 2 and HIGH 3 up to ULTRA 4; ULTRA
	 * is listed last but is the largest value. RunParams starts at HIGH.
	 */
	public static final int  BITRATE_LEVEL_ULTRA      = 0x04;

	//streamcontrol
	public static final int MSG_STREAM_DELAY          = 1103;
	/**
	 * The streamcontrol group mixes 1103 with codes from 1009 to 1045, so a code's group cannot be
	 * read from its number.
	 */
	public static final int MSG_APP_START_ERROR  	  = 1040;
	public static final int MSG_TS_START_ERROR     	  = 1042;
	public static final int MSG_WEB_CONNECT_CARD_ERROR          = 1044;
	public static final int MSG_CARD_APP_INSTALL_FAILED         = 1045;
	public static final int MSG_EVENT_START_ERROR               = 1043;
	public static final int MSG_DJS_END                         = 1020;
	public static final int MSG_APP_DOWN                        = 1021;
	public static final int MSG_APP_EXIT                        = 1009;
	public static final int MSG_SERVER_UNREACHABLE    = 1016;
	public static final int MSG_NETWORK_CHANGE        = 1017;
	public static final int MSG_IDLE_LONGTIME        = 1018;
	public static final int MSG_SERVER_TIMEOUT        = 1019;

	//Application Packages status
	public static final int MSG_MAINTAIN_ERR          = 1012;
	public static final int MSG_APP_CRASH             = 1011;
	public static final int MSG_TIMEOUT_ERR           = 1013;
	public static final int MSG_PARAMS_ERR            = 1015;
	public static final int MSG_APPKEY_NONE           = 1014;
	public static final int MSG_APPID_ERR           = 1022;
	public static final int MSG_CMD_ERR           = 1023;


	//运营服务器错误码
	public static final int MSG_OPEN_CAMERA           = 1200;
	public static final int MSG_CLOSE_CAMERA          = 1201;
	public static final int MSG_SENSOR_START          = 1210;
	public static final int MSG_SENSOR_STOP           = 1211;
	public static final int MSG_PASS_THROUGH          = 1220; //透传数据回调

	//USB Card service run state callback
	public static final int MSG_CONNECT_CARD_TIMEOUT  = 1025;
	public static final int MSG_CONNECT_CARD_ERR      = 1027;
	public static final int MSG_WAIT_CARD_TIMEOUT     = 1026;
	public static final int MSG_WEB_RECYCLE          = 1024;
	public static final int MSG_SWITCH_BACK           = 1028;
	public static final int MSG_CARD_IN_USE             = 1034;
	public static final int MSG_CARD_IN_RESET           = 1041;
	public static final int MSG_CARD_IN_REBOOT         = 1032;
	//USB Card service run state callback
	public static final int MSG_CARD_IN_CLEAN         = 1033;
	public static final int MSG_CLIENT_OFFLINE        = 1035;
	//CONNECT_CARD_ERR >> 主机与云端握手失败（SDK主动断开）
	//JOIN_CHANNEL_ERR >> 云端挤踢后断开（SDK被动执行WEB回收时断开）
	//EXCEPTION_ERR >> 连接：正常断开
	public static final int USER_EXIT_FOR_BAD         = 1031;
	public static final int USER_EXIT_BUT_GOOD        = 1036;
	public static final int CONNECT_WEB_TIMEOUT       = 1006;

	//服务状态码
	public static final int MSG_CMD_THROUGH_EXEC_FAIL   = 1037;
	public static final int MSG_CMD_THROUGH_TIMEOUT     = 1038;
	public static final int MSG_CMD_THROUGH_RESULT_FAIL = 1039;


	//服务状态码
	public static final int MSG_WEBGL_NOSUPPORT = 1029;
	public static final int MSG_WEBVIEW_VERSION = 1030;
	/**
	 * MSG_LOGIN_PROGRESS, 2002, follows REQUEST_IMAGE 2000 and TAKE_PHOTO 2001 in the 2000 block,
	 * though it is declared before them.
	 */
	public static final int MSG_LOGIN_PROGRESS  = 2002;

	//打开图片上传函数调用
	public static final int REQUEST_IMAGE    = 2000;
	public static final int TAKE_PHOTO    = 2001;

	//程序运行参数
	//运行线程检测询问间隔(单位:秒)
	public static final int  MAX_PING_TIMES         = 12;
	//最大录像时间(单位:秒)
	public static final int  MAX_RECORD_SECS        = 5;
	//最大云画面卡断次数
	public static final int  MAX_STREAM_CUT         = 10;
	//最大云画面卡断时长
	public static final int  STREAM_CUT_TIMEOUT     = 60;
	//WebRTC插件帧率0计次
	public static final int  MAX_FPS_ZERO     	    = 60;
	//云游戏模式
	public static final int SDK_STATUS_STOP         = 1300;
	/**
	 * The SDK states 1300 to 1305 are consecutive, and SDK_RECV_PASSTHROUGH 1306 continues the
	 * same run.
	 */
	public static final int SDK_STATUS_START        = 1301;
	public static final int SDK_STATUS_PREPARE      = 1302;
	public static final int SDK_STATUS_RUNNING      = 1303;
	public static final int SDK_STATUS_CUTDOWN      = 1304;
	public static final int SDK_STATUS_DROPFRAME    = 1305;
	public static final int SDK_RECV_PASSTHROUGH    = 1306;
	//网络类型
	public static final int  RUNNIG_TIME_FOR_GOOD   = 300;
	/**
	 * TYPE_NONE 0, TYPE_WIFI 1 and TYPE_MOBILE 2 make up the network type set.
	 */
	public static final int  TYPE_MOBILE            = 2;
	public static final int  TYPE_WIFI              = 1;
	public static final int  TYPE_NONE              = 0;
	/**
	 * TS_ERROR_EXIT, 1007, fills the gap between CONNECT_WEB_TIMEOUT 1006 and MSG_OPEN_TS_ERROR
	 * 1008, although it is declared among the runtime limits.
	 */
	public static final int  TS_ERROR_EXIT          = 1007;
	public static final int  LOW_FPS_VALUE          = 10;
	public static final int  BAD_FRAME_FACTOR       = 5;
	/**
	 * SDK_PLATFORM is 0, the same value as TYPE_NONE and BITRATE_LEVEL_AUTO, so a raw 0 cannot
	 * tell these kinds apart.
	 */
	public static final int  SDK_PLATFORM       = 0;
}
