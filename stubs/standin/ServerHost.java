// Stand-in support (not outside code): the one setting that points every server host at this machine,
// the stand-ins' and the app's own (its config classes: AppConfig2, config2/config3 ServerUrls). The
// system property "cloudmachine.server.host" holds "host" or "host:port"; unset, every host stays as
// the code names it.
package standin;

public final class ServerHost {
    public static final String PROPERTY = "cloudmachine.server.host";

    private ServerHost() {
    }

    /** The setting's value ("host" or "host:port"), or null when unset. */
    public static String get() {
        String value = System.getProperty(PROPERTY);
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    /** The host part of the setting, or defaultHost when unset. */
    public static String host(String defaultHost) {
        String value = get();
        if (value == null) {
            return defaultHost;
        }
        int colon = value.lastIndexOf(':');
        return colon > 0 ? value.substring(0, colon) : value;
    }

    /** The port of the setting, or defaultPort when unset or given without a port. */
    public static int port(int defaultPort) {
        String value = get();
        int colon = value == null ? -1 : value.lastIndexOf(':');
        return colon > 0 ? Integer.parseInt(value.substring(colon + 1)) : defaultPort;
    }

    /**
     * An http(s) URL with its scheme and host replaced by "http://" and the setting (the stand-in
     * servers on this machine speak plain HTTP); the URL itself when the setting is unset. The rest
     * of the URL is kept as it is, format templates ("...?id=%s") too.
     * Example: https://cloud-api.example/phone//7 with 127.0.0.1:8080 gives
     * http://127.0.0.1:8080/phone//7.
     */
    public static String redirect(String url) {
        String value = get();
        int scheme = url == null ? -1 : url.indexOf("://");
        if (value == null || scheme < 0) {
            return url;
        }
        int hostStart = scheme + 3;
        int hostEnd = hostStart;
        while (hostEnd < url.length() && "/?#".indexOf(url.charAt(hostEnd)) < 0) {
            hostEnd++;
        }
        return "http://" + value + url.substring(hostEnd);
    }
}
