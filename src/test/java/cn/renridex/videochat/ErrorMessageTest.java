/*
 * Unit test of ErrorMessage.connectionErrorMsg against the app's string resources. It covers a
 * plain connection failure, auth failures judged by the authmod the server names against the
 * connection's own auth setting, and any other failure, with and without server info. One blank
 * Connection is reused, with its auth field set for each case.
 */
package cn.renridex.videochat;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import cn.renridex.videochat.entity.Connection;

import com.dorsara.libstream.Streamer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The message a failed outgoing connection shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorMessageTest {

    @Test
    public void messageFollowsTheStatusAndTheServersReply() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Connection connection = new Connection();
        JSONObject none = new JSONObject();
        assertEquals(context.getString(R.string.connection_status_fail),
                ErrorMessage.connectionErrorMsg(context, connection, Streamer.STATUS.CONN_FAIL, none));

        // An auth method the connection does not use means the server changed it; otherwise the
        // credentials were wrong.
        String changed = context.getString(R.string.connection_status, context.getString(R.string.unsupported_auth));
        String wrong = context.getString(R.string.connection_status_auth_fail);
        JSONObject adobe = new JSONObject().put("description", "authmod=adobe code=403 need auth");
        JSONObject llnw = new JSONObject().put("description", "authmod=llnw code=403 need auth");
        // Each row holds the connection's auth method, the server's reply and the expected
        // message. DEFAULT with authmod=adobe expects the unsupported-auth message; RTMP with the
        // same reply expects wrong credentials. A reply that names no authmod also counts as wrong
        // credentials.
        Object[][] cases = {
                {Streamer.AUTH.DEFAULT, adobe, changed},
                {Streamer.AUTH.DEFAULT, llnw, changed},
                {Streamer.AUTH.LLNW, adobe, changed},
                {Streamer.AUTH.RTMP, adobe, wrong},
                {Streamer.AUTH.AKAMAI, adobe, wrong},
                {Streamer.AUTH.LLNW, llnw, wrong},
                {Streamer.AUTH.RTMP, new JSONObject().put("description", "code=403"), wrong},
        };
        for (Object[] c : cases) {
            // Auth is stored as the enum's ordinal, which toConnectionConfig turns back into a
            // value through AUTH.values().
            connection.auth = ((Streamer.AUTH) c[0]).ordinal();
            // The row's auth and reply form the assertion message, so a failure names the row.
            assertEquals(c[0] + " " + c[1], c[2],
                    ErrorMessage.connectionErrorMsg(context, connection, Streamer.STATUS.AUTH_FAIL, (JSONObject) c[1]));
        }

        // Any other status: the server's info when there is some.
        assertEquals(context.getString(R.string.connection_status_unknown_fail),
                ErrorMessage.connectionErrorMsg(context, connection, Streamer.STATUS.UNKNOWN_FAIL, none));
        JSONObject info = new JSONObject().put("description", "stream busy");
        // With info present, the message embeds the whole JSON text of the info object, not only
        // its description.
        assertEquals(context.getString(R.string.connection_status_fail_with_info, info.toString()),
                ErrorMessage.connectionErrorMsg(context, connection, Streamer.STATUS.UNKNOWN_FAIL, info));
    }
}
