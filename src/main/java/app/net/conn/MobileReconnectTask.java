package app.net.conn;

import app.net.conn.util.LogUtil;

/**
 * Posted by ConnectionManager's monitor 2 s after the last network flip: asks for the cellular
 * link again.
 */
public class MobileReconnectTask implements Runnable {
    private static final String TAG = "MobileReconnectTask";
    private final ConnectionManager connectionManager;

    public MobileReconnectTask(ConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
    }

    @Override
    public void run() {
        boolean forced = ConnectionManager.forceMobileConnection(connectionManager);
        LogUtil.log(TAG, "forceMobileConnection: " + forced);
    }
}
