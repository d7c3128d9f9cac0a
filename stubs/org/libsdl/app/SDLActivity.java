// Stand-in for org.libsdl.app.SDLActivity (not served): the Java face of the native streaming
// player as com.fennoro.player.FennoroFragment calls it. There is no native player: login and the
// stream request are checked against their inputs only, the card address is the login server's
// (standin.StandInCard stands for both), and starting the native stream posts the player's
// "stream ready" (1100) and "player started" (1102) to the handler.
package org.libsdl.app;

import android.os.Handler;

public class SDLActivity {
    private static int bitrateLevel;

    private final Handler handler;
    private final int decodeType;
    private String servIp;
    private int servPort;
    private String boxNo;
    private String slotNo;
    private long deviceId;
    private boolean loggedIn;
    private boolean streamRequested;
    private boolean streamStarted;
    private volatile boolean playing;
    private String replyMsg = "";
    private String city = "";
    private String province;
    private String bssid;
    private String lastPicture;
    private int exitStatus;

    public SDLActivity(Handler handler, int decodeType) {
        this.handler = handler;
        this.decodeType = decodeType;
    }

    public static void PlayerBitrateCtrl(int level) {
        bitrateLevel = level;
    }

    /** 0 when the inputs name a server, an app key and an app id; else the player's error code. */
    public int loginToWeb(String ip, int port, String userId, String appkey, int appid, int natEnv,
                          int loginType, String boxNo, String slotNo, int useWebrtc, long deviceId) {
        loggedIn = false;
        if (ip == null || ip.isEmpty() || port <= 0) {
            replyMsg = "no login server";
            return -1;
        }
        if (appkey == null || appkey.isEmpty()) {
            replyMsg = "no app key";
            return -3;
        }
        if (appid <= 0) {
            replyMsg = "bad app id " + appid;
            return -4;
        }
        servIp = ip;
        servPort = port;
        this.boxNo = boxNo;
        this.slotNo = slotNo;
        this.deviceId = deviceId;
        replyMsg = "";
        loggedIn = true;
        return 0;
    }

    public int udpThroughNat() {
        return loggedIn ? 0 : -1;
    }

    public int requestTsStream(String appParam) {
        if (!loggedIn) {
            replyMsg = "not logged in";
            return -1;
        }
        streamRequested = true;
        return 0;
    }

    public String getReplyMsg() {
        return replyMsg;
    }

    /** The stand-in never answers a login with maintenance, so there is no duration to give. */
    public String getMaintainDuration() {
        return "";
    }

    /** The node's city: the one the app gave with setLocation. */
    public String getCurrentLGCity() {
        return city;
    }

    public String getCardIP() {
        return servIp;
    }

    public int getCardPort() {
        return servPort;
    }

    public int getCardBoxNo() {
        return parse(boxNo);
    }

    public int getCardSlotNo() {
        return parse(slotNo);
    }

    public int getCardSerial() {
        return (int) deviceId;
    }

    private static int parse(String number) {
        try {
            return number == null ? 0 : Integer.parseInt(number.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void initRecord(String packageName, String appName, String androidId) {
    }

    public void setSpeedResult(double speed, double dropRate, double orders) {
    }

    public void setPhoneInfo(int netType, int dnsType, String model, String version) {
    }

    public void setInternetIp(String ip) {
    }

    public void setPhoneOperator(int operator, String operatorName) {
    }

    public void setRequestNum(int requestNum) {
    }

    public void setShieldType(int shieldType) {
    }

    public void setLocation(String city, String province, String bssid) {
        this.city = city;
        this.province = province;
        this.bssid = bssid;
    }

    public void setLoginValues(long iceDelay, long callDelay) {
    }

    public void setDelayValues(int avg, int max, int min) {
    }

    public void setFluxValues(long totalFlux, long lostPackets, long recvdPackets) {
    }

    public void setExitStatus(int exitStatus) {
        this.exitStatus = exitStatus;
    }

    /** Native path: the first start after a granted stream request reports 1100 and 1102. */
    public void startApp() {
        if (!streamRequested) {
            return;
        }
        playing = true;
        if (!streamStarted) {
            streamStarted = true;
            handler.sendEmptyMessage(1100);
            handler.sendEmptyMessage(1102);
        }
    }

    public void startRender() {
    }

    public void stopRender() {
    }

    /** WebRTC path: the call is up, the player counts as playing. */
    public void startWorkThread() {
        playing = true;
    }

    public void reInitPlayer() {
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Sends a picture file from external storage to the card; the stand-in keeps its name. */
    public void sendPicture(String fileName) {
        lastPicture = fileName;
    }

    public void exit(int flag) {
        playing = false;
    }

    public void webrtcExit(int flag) {
        playing = false;
    }

    public void onDestroy() {
        playing = false;
        loggedIn = false;
        streamRequested = false;
    }
}
