package com.fennoro.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.ServerHost;

/**
 * The player's view of the network. It resolves the dispatch server (a name that worked on this
 * network is kept in the net-info preferences and reused), reads the Wi-Fi and mobile state,
 * pings, and sends shell commands to the card's command port. The no-argument getters give what
 * the last getNetworkType / getIpFromDns call found.
 */
public final class Network {
    private static final String TAG = "Network";
    private static final String PREFS = "fennoro_net_info";
    private static final String KEY_HOST = "host";
    private static final String KEY_IP = "ip";
    private static final String KEY_NET = "net";
    private static final String KEY_REQUEST_NUM = "request_num";
    private static final String NO_IP = "0.0.0.0";
    private static final int TIMEOUT_MS = 5000;
    private static final Pattern IPV4 = Pattern.compile(
            "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    private static final Pattern PING_TIME = Pattern.compile("time[=<]([\\d.]+) ?ms");

    private static String cardIp = NO_IP;
    private static int cardPort;
    private static volatile int netType;
    private static volatile String netKey = "";
    private static volatile String bssid;
    private static volatile int operator;
    private static volatile String operatorName;
    /** 0 name lookup, 1 given as an address, 5 local cache (the player's dispatch types). */
    private static volatile int resolveDns = -1;
    private static volatile String resolvedHost;
    private static volatile String resolvedIp;
    private static volatile int requestNum;
    private static int pingCount;
    private static int pingLost;
    private static double pingTotalMs;

    private Network() {
    }

    // ---- addresses ----

    public static boolean isIp(String text) {
        return text != null && IPV4.matcher(text).matches();
    }

    /**
     * The IPv4 address of host; a null, empty or "0.0.0.0" host means the dispatch server
     * Const.FENNORO_SRV_URL (which follows the server-host setting). An address is returned as
     * it is; a name is looked up, unless the net-info cache holds it for this same network.
     * Returns null when the name does not resolve.
     */
    public static String getIpFromDns(Context context, String host) {
        if (host == null || host.isEmpty() || host.equals(NO_IP)) {
            host = ServerHost.host(Const.FENNORO_SRV_URL);
        }
        getNetworkType(context);
        resolvedHost = host;
        resolvedIp = null;
        if (isIp(host)) {
            resolveDns = 1;
            resolvedIp = host;
            return host;
        }
        SharedPreferences prefs = prefs(context);
        String cached = prefs.getString(KEY_IP, null);
        if (cached != null && host.equals(prefs.getString(KEY_HOST, null)) && netKey.equals(prefs.getString(KEY_NET, null))) {
            resolveDns = 5;
            resolvedIp = cached;
            return cached;
        }
        try {
            for (InetAddress address : InetAddress.getAllByName(host)) {
                if (address instanceof Inet4Address) {
                    resolveDns = 0;
                    resolvedIp = address.getHostAddress();
                    return resolvedIp;
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "resolve " + host + " failed: " + e);
        }
        return null;
    }

    public static int getResolveDns() {
        return resolveDns;
    }

    /** Where the card takes shell commands (sendCmdToFennoro); "0.0.0.0", 0 while no session. */
    public static synchronized void setFennoroCardAddress(String ip, int port) {
        cardIp = ip;
        cardPort = port;
    }

    /**
     * Sends one shell command line (UTF-8, ending in a newline) to the card's command port on a
     * new thread, then tells handler 10 when it was delivered or 11 when it was not.
     */
    public static void sendCmdToFennoro(final String cmd, final Handler handler) {
        final String ip;
        final int port;
        synchronized (Network.class) {
            ip = cardIp;
            port = cardPort;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean sent = false;
                if (port > 0 && isIp(ip) && !ip.equals(NO_IP)) {
                    Socket socket = new Socket();
                    try {
                        socket.connect(new InetSocketAddress(ip, port), TIMEOUT_MS);
                        OutputStream out = socket.getOutputStream();
                        out.write((cmd + "\n").getBytes(Const.ENCODE_FORMAT_STRING));
                        out.flush();
                        sent = true;
                    } catch (IOException e) {
                        Log.e(TAG, "send cmd to " + ip + ":" + port + " failed: " + e);
                    } finally {
                        try {
                            socket.close();
                        } catch (IOException e) {
                            Log.e(TAG, "close cmd socket: " + e);
                        }
                    }
                }
                handler.sendEmptyMessage(sent ? 10 : 11);
            }
        }, "fennoro-cmd").start();
    }

    /** A public IPv4 address this device holds itself, else "0.0.0.0" (behind NAT, say). */
    public static String getInternetIp() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isSiteLocalAddress()
                            && !address.isLinkLocalAddress() && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "list interfaces: " + e);
        }
        return NO_IP;
    }

    // ---- network state ----

    /** 0 none, 1 Wi-Fi, 2 mobile, 3 another kind (Ethernet, ...); also records the network. */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        int type;
        if (info == null || !info.isConnected()) {
            type = Const.TYPE_NONE;
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            type = Const.TYPE_WIFI;
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            type = Const.TYPE_MOBILE;
        } else {
            type = 3;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = tm == null ? null : tm.getSimOperator();
        operator = operatorOf(simOperator);
        operatorName = operator == 1 ? "移动" : operator == 2 ? "联通" : operator == 3 ? "电信"
                : tm != null && tm.getNetworkOperatorName() != null && !tm.getNetworkOperatorName().isEmpty()
                ? tm.getNetworkOperatorName() : "未知";
        bssid = type == Const.TYPE_WIFI ? getBSSIDString(context) : null;
        netKey = type == Const.TYPE_WIFI ? type + "/" + getWifiName(context) + "/" + bssid : type + "/" + simOperator;
        netType = type;
        return type;
    }

    public static int getNetType() {
        return netType;
    }

    public static String getWifiName(Context context) {
        WifiInfo info = wifiInfo(context);
        String ssid = info == null ? null : info.getSSID();
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static String getWifiIp(Context context) {
        WifiInfo info = wifiInfo(context);
        return info == null ? null : intToIp(info.getIpAddress());
    }

    /** The access point's BSSID, or null when Android hides it (Const.DEFAULT_MAC) or has none. */
    public static String getBSSIDString(Context context) {
        WifiInfo info = wifiInfo(context);
        String value = info == null ? null : info.getBSSID();
        return value == null || value.equals(Const.DEFAULT_MAC) ? null : value;
    }

    public static String getBssid() {
        return bssid;
    }

    /** 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 other or no SIM. */
    public static int getOperator() {
        return operator;
    }

    public static String getOperatorResolveName() {
        return operatorName;
    }

    /** No location service is named in the app: the province is not known here. */
    public static String getProvince() {
        return null;
    }

    /** No location service is named in the app: the city is not known here. */
    public static String getCity() {
        return null;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // ---- requests and pings ----

    /** Counts one more session request in the preferences. */
    public static void getAndUpdateRequestNum(Context context) {
        SharedPreferences prefs = prefs(context);
        requestNum = prefs.getInt(KEY_REQUEST_NUM, 0) + 1;
        prefs.edit().putInt(KEY_REQUEST_NUM, requestNum).apply();
    }

    public static int getRequestNum() {
        return requestNum;
    }

    /** Round-trip time to ip in ms, or -1 without a reply; also counted in the ping test. */
    public static double getPingDelay(String ip) {
        double delay = ping(ip);
        synchronized (Network.class) {
            pingCount++;
            if (delay < 0) {
                pingLost++;
            } else {
                pingTotalMs += delay;
            }
        }
        return delay;
    }

    /** Round-trip time to the Wi-Fi gateway in ms, or -1. */
    public static double getPingGateway(Context context) {
        WifiManager wm = wifiManager(context);
        int gateway = wm == null || wm.getDhcpInfo() == null ? 0 : wm.getDhcpInfo().gateway;
        return gateway == 0 ? -1 : ping(intToIp(gateway));
    }

    /** Ping test so far (getPingDelay): mean delay in ms of the answered pings. */
    public static synchronized double getTestSpeed() {
        return pingCount > pingLost ? pingTotalMs / (pingCount - pingLost) : 0;
    }

    /** Ping test so far: the share of pings without a reply. */
    public static synchronized double getTestDrops() {
        return pingCount > 0 ? (double) pingLost / pingCount : 0;
    }

    /** Ping test so far: the number of pings. */
    public static synchronized double getTestOrders() {
        return pingCount;
    }

    // ---- net-info preferences ----

    /** Keeps the server address last resolved, for this network, as the next session's cache. */
    public static void saveNetInfoToSharedPreferences(Context context) {
        if (resolvedHost == null || resolvedIp == null) {
            return;
        }
        prefs(context).edit().putString(KEY_HOST, resolvedHost).putString(KEY_IP, resolvedIp)
                .putString(KEY_NET, netKey).apply();
    }

    public static void clearNetInfoToSharedPreferences(Context context) {
        prefs(context).edit().remove(KEY_HOST).remove(KEY_IP).remove(KEY_NET).apply();
    }

    // ---- helpers ----

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static WifiManager wifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private static WifiInfo wifiInfo(Context context) {
        WifiManager wm = wifiManager(context);
        return wm == null ? null : wm.getConnectionInfo();
    }

    /** Android keeps IPv4 addresses as little-endian ints: 0x0100A8C0 is 192.168.0.1. */
    private static String intToIp(int ip) {
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >>> 24);
    }

    private static int operatorOf(String simOperator) {
        if (simOperator == null || !simOperator.startsWith("460") || simOperator.length() < 5) {
            return 0;
        }
        String mnc = simOperator.substring(3);
        if (mnc.equals("00") || mnc.equals("02") || mnc.equals("04") || mnc.equals("07") || mnc.equals("08")) {
            return 1;
        } else if (mnc.equals("01") || mnc.equals("06") || mnc.equals("09")) {
            return 2;
        } else if (mnc.equals("03") || mnc.equals("05") || mnc.equals("11")) {
            return 3;
        }
        return 0;
    }

    /** One ping with a 1 s wait; where there is no ping command, a timed reachability check. */
    private static double ping(String ip) {
        if (ip == null) {
            return -1;
        }
        Process process = null;
        try {
            process = new ProcessBuilder("ping", "-c", "1", "-W", "1", ip).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            for (String line; (line = reader.readLine()) != null; ) {
                Matcher m = PING_TIME.matcher(line);
                if (m.find()) {
                    return Double.parseDouble(m.group(1));
                }
            }
            return -1;
        } catch (IOException e) {
            try {
                long start = System.nanoTime();
                return InetAddress.getByName(ip).isReachable(1000) ? (System.nanoTime() - start) / 1e6 : -1;
            } catch (IOException e2) {
                return -1;
            }
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
