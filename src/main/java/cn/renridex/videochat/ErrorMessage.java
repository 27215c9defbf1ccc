package cn.renridex.videochat;

import android.content.Context;

import cn.renridex.videochat.entity.Connection;

import com.dorsara.libstream.Streamer;

import org.json.JSONObject;

/**
 * Turns a Streamer status into a user-facing string.
 */
public final class ErrorMessage {
    /**
     * Obtain connection error message based on passed status and connection info.
     * We also can parse error message from server and in case of unsupported auth type show
     * different message to the user (instead of wrong login/password).
     *
     * @param context used to load strings
     * @param connection is instance of Connection
     * @param status is Streamer status
     * @param message is error info
     * @return error message string
     */
    public static String connectionErrorMsg(Context context,
                                            Connection connection, Streamer.STATUS status,
                                            JSONObject message) {
        String errMsg;
        if (status == Streamer.STATUS.CONN_FAIL) {
            errMsg = context.getString(R.string.connection_status_fail);
        } else if (status == Streamer.STATUS.AUTH_FAIL) {
            // For AUTH_FAIL the server reply must be non-null; its text is searched for the auth
            // method.
            String mess = message.toString();
            // Connection.auth holds an enum ordinal, so reordering Streamer.AUTH changes these
            // checks. The server asking for adobe auth while the connection uses neither RTMP nor
            // AKAMAI, or for llnw while it is not LLNW, means the method changed server-side. That
            // case is reported instead of wrong credentials.
            boolean authRejected =
                    (mess.contains("authmod=adobe") && (connection.auth != Streamer.AUTH.RTMP.ordinal()) && (connection.auth != Streamer.AUTH.AKAMAI.ordinal()))
                            || (mess.contains("authmod=llnw") && (connection.auth != Streamer.AUTH.LLNW.ordinal()));
            if (authRejected) {
                // auth type was changed on server side
                errMsg = context.getString(R.string.connection_status,
                        context.getString(R.string.unsupported_auth));
            } else {
                errMsg = context.getString(R.string.connection_status_auth_fail);
            }
        } else {
            // length() counts keys, so an empty JSON object gives the generic unknown-failure
            // text.
            if (message.length() == 0) {
                errMsg = context.getString(R.string.connection_status_unknown_fail);
            } else {
                errMsg = context.getString(R.string.connection_status_fail_with_info,
                        message.toString());
            }
        }
        return errMsg;
    }
}
