package cn.renridex.videochat.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraCharacteristics;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.preference.PreferenceManager;

import cn.renridex.videochat.ObjectBox;
import cn.renridex.videochat.cameramanager.CameraInfo;
import cn.renridex.videochat.entity.Connection;
import cn.renridex.videochat.entity.Connection_;
import cn.renridex.videochat.entity.IncomingConnection;
import cn.renridex.videochat.entity.IncomingConnection_;

import com.dorsara.libstream.ConnectionConfig;
import com.dorsara.libstream.RistConfig;
import com.dorsara.libstream.SrtConfig;
import com.dorsara.libstream.Streamer;

import inet.ipaddr.HostName;
import inet.ipaddr.IPAddress;

import io.objectbox.query.Query;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

/**
 * The stored connections and settings, and the configs built from them.
 */
public final class SettingsUtils {
    // default SharedPreferences keys
    private static final String KEY_RECORD = "record";
    private static final String KEY_PICTURES_AS_PREVIEWED = "pictures_as_previewed";

    private SettingsUtils() {
    }

    /**
     * The active outgoing connections, in the order they were stored.
     */
    public static List<Connection> connections() {
        try (Query<Connection> query = ObjectBox.get().boxFor(Connection.class)
                .query(Connection_.active.equal(true)).build()) {
            return query.find();
        }
    }

    /**
     * The active incoming connections, in the order they were stored.
     */
    public static List<IncomingConnection> incommingConnections() {
        try (Query<IncomingConnection> query = ObjectBox.get().boxFor(IncomingConnection.class)
                .query(IncomingConnection_.active.equal(true)).build()) {
            return query.find();
        }
    }

    public static boolean record(Context context) {
        return prefs(context).getBoolean(KEY_RECORD, false);
    }

    public static boolean picturesAsPreviewed(Context context) {
        return prefs(context).getBoolean(KEY_PICTURES_AS_PREVIEWED, false);
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * URL schemes: rtmp and rtmps, srt and rist can be published to; sldp and sldps only played.
     */
    public static final class UriResult {
        private UriResult() {
        }

        public static boolean isSupported(String scheme) {
            return isRtmp(scheme) || isSrt(scheme) || isRist(scheme);
        }

        public static boolean isRtmp(String scheme) {
            return "rtmp".equalsIgnoreCase(scheme) || "rtmps".equalsIgnoreCase(scheme);
        }

        public static boolean isSrt(String scheme) {
            return "srt".equalsIgnoreCase(scheme);
        }

        public static boolean isRist(String scheme) {
            return "rist".equalsIgnoreCase(scheme);
        }

        public static boolean isSldp(String scheme) {
            return "sldp".equalsIgnoreCase(scheme) || "sldps".equalsIgnoreCase(scheme);
        }
    }

    /**
     * Host and port from the url (IPv6 literals in full expanded form, as Player does), the rest
     * from the connection's fields.
     */
    public static SrtConfig toSrtConfig(Connection connection) throws URISyntaxException {
        URI uri = new URI(connection.url);
        SrtConfig config = new SrtConfig();
        IPAddress ip = new HostName(uri.getHost()).asAddress();
        if ((ip != null) && ip.isIPv6()) {
            config.host = ip.toFullString();
        } else {
            config.host = uri.getHost();
        }
        config.port = uri.getPort();
        config.mode = Streamer.MODE.values()[connection.mode];
        config.connectMode = connection.srtMode;
        config.passphrase = connection.passphrase;
        config.pbkeylen = connection.pbkeylen;
        config.latency = connection.latency;
        config.maxbw = connection.maxbw;
        config.streamid = connection.streamid;
        config.retransmitalgo = connection.retransmitalgo;
        return config;
    }

    public static RistConfig toRistConfig(Connection connection) throws URISyntaxException {
        RistConfig config = new RistConfig();
        config.uri = new URI(connection.url).toString();
        config.mode = Streamer.MODE.values()[connection.mode];
        config.profile = connection.ristProfile;
        return config;
    }

    public static ConnectionConfig toConnectionConfig(Connection connection) throws URISyntaxException {
        ConnectionConfig config = new ConnectionConfig();
        config.uri = new URI(connection.url).toString();
        config.mode = Streamer.MODE.values()[connection.mode];
        config.auth = Streamer.AUTH.values()[connection.auth];
        config.username = connection.username;
        config.password = connection.password;
        return config;
    }

    /**
     * The first back camera, else the first one; null for an empty list.
     */
    public static CameraInfo getActiveCameraInfo(Context context, List<CameraInfo> cameraList) {
        for (CameraInfo info : cameraList) {
            if (info.lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
                return info;
            }
        }
        return cameraList.isEmpty() ? null : cameraList.get(0);
    }

    /**
     * Keeps the size when an encoder of the type takes it. Otherwise returns the largest size of
     * the same shape that the first encoder of the type takes; the size as given when there is no
     * such encoder.
     */
    public static Streamer.Size verifyResolution(String type, Streamer.Size size) {
        Streamer.Size other = null;
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder() || !supportsType(info, type)) {
                continue;
            }
            MediaCodecInfo.VideoCapabilities caps = info.getCapabilitiesForType(type).getVideoCapabilities();
            if (caps == null) {
                continue;
            }
            if (caps.isSizeSupported(size.width, size.height)) {
                return size;
            }
            if (other == null) {
                other = largestSupported(caps, size);
            }
        }
        return other != null ? other : size;
    }

    private static boolean supportsType(MediaCodecInfo info, String type) {
        for (String t : info.getSupportedTypes()) {
            if (t.equalsIgnoreCase(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the widths down from the requested one in the encoder's width steps, each with the
     * height that keeps the shape; for example 720x1280 on an encoder that takes up to 1920x1080
     * gives 608x1080.
     */
    private static Streamer.Size largestSupported(MediaCodecInfo.VideoCapabilities caps, Streamer.Size size) {
        int widthAlign = caps.getWidthAlignment();
        int heightAlign = caps.getHeightAlignment();
        int maxWidth = Math.min(size.width, caps.getSupportedWidths().getUpper());
        for (int w = maxWidth / widthAlign * widthAlign; w >= caps.getSupportedWidths().getLower(); w -= widthAlign) {
            int h = (int) ((long) w * size.height / size.width) / heightAlign * heightAlign;
            if (caps.isSizeSupported(w, h)) {
                return new Streamer.Size(w, h);
            }
        }
        return null;
    }
}
