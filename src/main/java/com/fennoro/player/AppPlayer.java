/*
 * Holds the connection settings for one streaming session and turns them into a launch Bundle.
 * Each of the four constructors normalises the same inputs. A missing uuid or appParam becomes the
 * string "null", double quotes in appParam become single quotes, and the port falls back to 10078.
 * init must run before the bundle is used. It resolves the server address through Network, picks
 * an app key and stores the listener in RunParams. It then fills a bundle whose key names depend
 * on RunParams.getStreamType(). init writes the resolved address and key back into mSevIp and
 * mAppKey, so a later call starts from those values.
 */
package com.fennoro.player;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.fennoro.util.Network;
import com.fennoro.util.RunParams;

public final class AppPlayer {
	/**
	 * Treated by init as "no address", the same as null or a non-IP string.
	 */
	private final String DEFAULT_IP = "0.0.0.0";
    private int mAppid;
	private String mSevIp;
    private final int mSevPort;
    /**
     * mBoxno and mSlotno default to "0", and mDeviceID defaults to 0, in every constructor that
     * does not take them.
     */
    private String mBoxno;
    private String mSlotno;
    private long mDeviceID;
    private final String mUuid;
    private final String mAppParam;
    private String mAppKey;

    /**
     * Leaves mSevIp null, so init always sends it through Network.getIpFromDns before building the
     * bundle.
     */
    public AppPlayer(int appid, String uuid, String appParam) {
        mAppid = appid;
        mBoxno = "0";
        mSlotno = "0";
        mDeviceID = 0;

        // Both null and the literal "null" store the string "null", so the bundle never carries a
        // null uuid.
        if (uuid != null && !uuid.equals("null")) {
            mUuid = uuid;
        } else {
            mUuid = "null";
        }

        // An empty, null or "null" appParam becomes "null". Any other value has every double quote
        // swapped for a single quote, e.g. {"a":1} becomes {'a':1}.
        if (appParam != null && appParam.length() > 0
                && !appParam.equals("null")) {
            appParam = appParam.replace('\"','\'');
            mAppParam = appParam;
        } else {
            mAppParam = "null";
        }

        mSevIp = null;
        // A fixed default port, the same value the other constructors use when given port <= 0.
        mSevPort = 10078;
    }

    public AppPlayer(int appid, String uuid, String appParam, String hostname, int port) {
        mAppid = appid;
        mBoxno = "0";
        mSlotno = "0";
        mDeviceID = 0;

        if (uuid != null && !uuid.equals("null")) {
            mUuid = uuid;
        } else {
            mUuid = "null";
        }


        if (appParam != null && appParam.length() > 0
                && !appParam.equals("null")) {
            appParam = appParam.replace('\"','\'');
            mAppParam = appParam;
        } else {
            mAppParam = "null";
        }


        // A zero or negative port falls back to 10078, e.g. port -1 gives 10078.
        if (port > 0) {
            mSevPort = port;
        } else {
            mSevPort = 10078;
        }

        // The hostname may be a name or an IP literal; init resolves it when Network.isIp rejects
        // it.
        mSevIp = hostname;
    }

    /**
     * Takes a device id; box and slot numbers stay "0".
     */
    public AppPlayer(int appid, String uuid, String appParam, String ip, int port, long deviceID) {
        mAppid = appid;
        if (uuid != null && !uuid.equals("null")) {
            mUuid = uuid;
        } else {
            mUuid = "null";
        }

        if (appParam != null && appParam.length() > 0
                && !appParam.equals("null")) {
            appParam = appParam.replace('\"','\'');
            mAppParam = appParam;
        } else {
            mAppParam = "null";
        }

        mSevIp = ip;

        if (port > 0) {
            mSevPort = port;
        } else {
            mSevPort = 10078;
        }

        mBoxno = "0";
        mSlotno = "0";
        mDeviceID = deviceID;
    }

    /**
     * Takes box and slot numbers stored exactly as given; the device id stays 0.
     */
    public AppPlayer(int appid, String uuid, String appParam, String ip, int port, String boxno, String slotno) {
        mAppid = appid;
        if (uuid != null && !uuid.equals("null")) {
            mUuid = uuid;
        } else {
            mUuid = "null";
        }

        if (appParam != null && appParam.length() > 0
                && !appParam.equals("null")) {
            appParam = appParam.replace('\"','\'');
            mAppParam = appParam;
        } else {
            mAppParam = "null";
        }

        mSevIp = ip;

        if (port > 0) {
            mSevPort = port;
        } else {
            mSevPort = 10078;
        }

        mBoxno = boxno;
        mSlotno = slotno;
        mDeviceID = 0;
    }

    /**
     * Returns null when no usable IP results or the listener is null, and otherwise a bundle ready
     * to hand on.
     */
    public Bundle init(Context context, FennoroFragment.FennoroListener fennoroListener, String appKey) {
        Network.setFennoroCardAddress("0.0.0.0", 0);
        // Any address that is not a usable IP literal is replaced by the DNS result, which
        // persists, so a second init on a resolved instance skips the lookup.
        if (mSevIp == null || mSevIp.equals(DEFAULT_IP) || !Network.isIp(mSevIp)) {
            mSevIp = Network.getIpFromDns(context, mSevIp);
            Log.v("dns", "resolve result: " + mSevIp);
        } else {
            // Called for its effect only; the returned network type is discarded.
            Network.getNetworkType(context);
        }
        // Checked again after resolution. Failing here returns before the key or listener is
        // touched.
        if (mSevIp == null || mSevIp.equals(DEFAULT_IP) || !Network.isIp(mSevIp)) {
            Log.v("dns", "m_sevIp is null");
            return null;
        }

        Bundle intentExtras = new Bundle();

        // The key comes from the argument first, then from manifest meta-data FENNORO_APPKEY, else
        // "fennoro_appkey_none". If the package lookup throws, mAppKey keeps its previous value,
        // which is null on the first call.
        if (appKey != null) {
            mAppKey = appKey;
        } else {
            try {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null && applicationInfo.metaData != null) {
                    mAppKey = applicationInfo.metaData.getString("FENNORO_APPKEY");
                }
                if (mAppKey == null) {
                    mAppKey = "fennoro_appkey_none";
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Checked after the key is resolved, so a null listener still updates mAppKey but yields
        // no bundle.
        if (fennoroListener == null) {
            Log.e("init", "FennoroListener can not be null");
            return null;
        }
        // The listener goes to RunParams, not into the bundle, so whatever reads the bundle must
        // get it from there.
        RunParams.setFennoroListener(fennoroListener);

        // Type 0 uses short keys and also adds the package name. Any other type uses prefixed keys
        // plus fixed media settings, without the package name.
        if (RunParams.getStreamType() == 0) {
            intentExtras.putString("sevip", mSevIp);
            intentExtras.putInt("sevport", mSevPort);
            intentExtras.putInt("appid", mAppid);
            intentExtras.putString("appkey", mAppKey);
            intentExtras.putString("boxno", mBoxno);
            intentExtras.putString("slotno", mSlotno);
            intentExtras.putLong("deviceid", mDeviceID);
            intentExtras.putString("packname", context.getPackageName());
            intentExtras.putString("uuid", mUuid);
            intentExtras.putString("appparam", mAppParam);
        } else {
            // Hardware decoding is requested only when RunParams reports decode type 1.
            boolean useHardWareCodec = false;
            if (RunParams.getDecodeType() == 1) {
                useHardWareCodec = true;
            }
            /********************
             * video params start
             * *******************/
            intentExtras.putInt("org.appspot.apprtc.VIDEO_BITRATE", 300);
            // The video and audio codec, bitrate and switch values below are constants, not taken
            // from the constructors.
            intentExtras.putString("org.appspot.apprtc.VIDEOCODEC", "H264");
            intentExtras.putBoolean("org.appspot.apprtc.HWCODEC", useHardWareCodec);
            intentExtras.putBoolean("org.appspot.apprtc.FLEXFEC", false);
            intentExtras.putBoolean("org.appspot.apprtc.NOAUDIOPROCESSING", true);
            intentExtras.putBoolean("org.appspot.apprtc.AECDUMP", false);
            intentExtras.putBoolean("org.appspot.apprtc.OPENSLES", false);
            intentExtras.putBoolean("org.appspot.apprtc.DISABLE_BUILT_IN_AEC", false);
            intentExtras.putBoolean("org.appspot.apprtc.DISABLE_BUILT_IN_AGC", false);
            intentExtras.putBoolean("org.appspot.apprtc.DISABLE_BUILT_IN_NS", false);
            intentExtras.putBoolean("org.appspot.apprtc.ENABLE_LEVEL_CONTROL", false);
            intentExtras.putInt("org.appspot.apprtc.AUDIO_BITRATE", 48);
            intentExtras.putString("org.appspot.apprtc.AUDIOCODEC", "OPUS");
            intentExtras.putBoolean("org.appspot.apprtc.TRACING", false);
            intentExtras.putInt("org.appspot.apprtc.RUNTIME", 0);
            intentExtras.putBoolean("org.appspot.apprtc.DATA_CHANNEL_ENABLED", false);
            /********************
             * video params end
             * *******************/

            /****************************
             * hippo params start
             * **************************/

            intentExtras.putString("org.appspot.apprtc.IP", mSevIp);
            // Carries the same identifiers as the type-0 branch under prefixed names. The uuid
            // goes under USERID.
            intentExtras.putInt("org.appspot.apprtc.PORT", mSevPort);
            intentExtras.putInt("org.appspot.apprtc.APPID", mAppid);
            intentExtras.putString("org.appspot.apprtc.BOXNO", mBoxno);
            intentExtras.putString("org.appspot.apprtc.SLOTNO", mSlotno);
            intentExtras.putLong("org.appspot.apprtc.DEVICEID", mDeviceID);
            intentExtras.putString("org.appspot.apprtc.APPKEY", mAppKey);
            intentExtras.putString("org.appspot.apprtc.USERID", mUuid);
            intentExtras.putString("org.appspot.apprtc.APPPARAM", mAppParam);

            /****************************
             * hippo params end
             * **************************/
        }

        return intentExtras;
    }
}
