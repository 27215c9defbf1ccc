package cn.renridex.videochat;

/**
 * Statistics of one outgoing connection, counted from when it connected.
 */
public class ConnectionStatistics {
    private long mStartTime;

    /**
     * Starts the count; called when the connection reports CONNECTED.
     */
    public void init() {
        mStartTime = System.currentTimeMillis();
    }
}
