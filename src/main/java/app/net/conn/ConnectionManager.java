/*
 * Watches connectivity from a background thread and, on API 21 and later, can ask the system for a
 * cellular network with internet access. The monitor thread calls refreshNetworkState about once a
 * second, and that sets statusChanged when the stored mobile or Wi-Fi state differs. On a change
 * the loop unregisters networkCallback and posts a MobileReconnectTask to the main looper.
 * forceMobileConnection registers that same callback, and stopMonitoring clears the flag and joins
 * the thread.
 */
package app.net.conn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.net.conn.util.LogUtil;

public class ConnectionManager {
    /**
     * Written by startMonitoring and stopMonitoring on the caller's thread and read by the monitor
     * loop; volatile makes the false from stopMonitoring visible so the loop ends.
     */
    public volatile boolean monitoring;
    public ConnectivityManager connectivityManager;
    public TelephonyManager telephonyManager;
    public Thread monitorThread = null;
    /**
     * Cellular transport plus internet capability; built only on API 21+ and null otherwise, a
     * case forceMobileConnection never reaches.
     */
    public NetworkRequest networkRequest;
    /**
     * Set to true only after requestNetwork is issued in forceMobileConnection, and back to false
     * when disableMobileConnection unregisters it; the mobile branch there returns false while it
     * is false.
     */
    public boolean cellularBound = false;

    public NetworkRequest.Builder networkRequestBuilder;

    /**
     * Last mobile and Wi-Fi states seen by refreshNetworkState; both start false, so a first poll
     * that finds an active connection counts as a change.
     */
    public boolean mobileConnected = false;

    public boolean wifiConnected = false;
    public boolean statusChanged = false;
    public int cellularRetryCount = 0;
    public int unbindRetryCount = 0;

    private static final String TAG = "TVUConnManager";
    /**
     * Handler and task are created lazily by the monitor thread at the first change and reused;
     * posting to the main looper runs the task on the main thread.
     */
    public Handler handler;
    public Runnable disconnectTask;

    /**
     * Caches both system services; builder and request stay null below API 21.
     */
    public ConnectionManager(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            networkRequestBuilder = new NetworkRequest.Builder();
            networkRequestBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            networkRequestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
            networkRequest = networkRequestBuilder.build();
        }
    }

    public ConnectivityManager.NetworkCallback networkCallback =  new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Log.d(TAG, "onAvailable:" + connectivityManager.getNetworkCapabilities(network));
            }
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            Log.d(TAG, "onLost: " + network.toString());
            if (unbindRetryCount == 0) {
                Log.i(TAG, "onLost: remove CELLUAR network binding");
                unbindRetryCount = 0;
            } else {
                unbindRetryCount++;
            }
        }
    };

    /**
     * If unregisterNetworkCallback throws, for example for a callback that is not registered, the
     * exception is printed and cellularBound keeps its old value.
     */
    public final void disableMobileConnection() {
        LogUtil.log(TAG, "disableMobileConnection: ");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback);
                cellularBound = false;
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    public void stopMonitoring(boolean disableMobile) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.e(TAG, "OS version < 21, disable multiple link feature");
            return;
        }
        // The flag must drop before join or join would block forever; the thread ends after its
        // current sleep, up to one second, or five in the error path.
        monitoring = false;

        try {
            if (monitorThread != null) {
                monitorThread.join();
                Log.d(TAG, "wait TVU conn manager exit successfully");
            }
        } catch(InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }

        if (disableMobile) {
            disableMobileConnection();
        }

        monitorThread = null;
    }

    /**
     * Does nothing below API 21. The flag is set first, so if the previous thread is still alive
     * it keeps looping and no second thread starts.
     */
    public void startMonitoring() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.e(TAG, "OS version < 21, disable multiple link feature");
            return;
        }
        monitoring = true;
        if (monitorThread == null || monitorThread.isAlive() == false) {
            monitorThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    Thread.currentThread().setName("Thread-connManager");

                    // Each pass polls, handles a change, then sleeps one second; any exception, an
                    // interrupt during that sleep included, is logged and followed by a five
                    // second pause.
                    while (monitoring) {
                        try {
                            refreshNetworkState(ConnectionManager.this);
                            if (statusChanged == true) {
                                disableMobileConnection();
                                //增加防抖
                                if (handler == null) {
                                    handler = new Handler(Looper.getMainLooper());
                                }
                                if (disconnectTask == null) {
                                    disconnectTask = new MobileReconnectTask(ConnectionManager.this);
                                }
                                // Removing the pending run restarts the two second delay on each
                                // change: changes at 0 s and 1 s drop the run due at 2 s, and only
                                // the one due at 3 s runs.
                                handler.removeCallbacks(disconnectTask);
                                handler.postDelayed(disconnectTask, 2000);
                                statusChanged = false;
                            }

                            Thread.sleep(1000);
                        } catch (Exception e) {
                            Log.e(TAG, "startMobileConnection: " + e.getMessage());
                            try {
                                Thread.sleep(5000);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }
            });
            monitorThread.start();
        }
    }

    /**
     * Static helper that updates the given manager's fields; with no connected active network both
     * states come out false.
     */
    public static void refreshNetworkState(ConnectionManager connectionManager) {
        boolean mobileState = false, wifiState = false;
        NetworkInfo networkInfo = connectionManager.connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            // From API 26 the mobile state follows whether mobile data is enabled, not which
            // network is active, so active Wi-Fi with data enabled yields mobile true and wifi
            // true. Earlier versions need a ready SIM and a data state other than disconnected.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mobileState = connectionManager.telephonyManager.isDataEnabled();
            }
            else if ((connectionManager.telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) &&
                (connectionManager.telephonyManager.getDataState() != TelephonyManager.DATA_DISCONNECTED)) {
                mobileState = true;
            }

            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                wifiState = true;
            }
        }

        // statusChanged is only ever set here; the monitor loop clears it.
        if (connectionManager.mobileConnected != mobileState || connectionManager.wifiConnected != wifiState) {
            connectionManager.statusChanged = true;
            connectionManager.mobileConnected = mobileState;
            connectionManager.wifiConnected = wifiState;

        }
        Log.d(TAG, "mobile connected?" + connectionManager.mobileConnected + ", wifi connected?" + connectionManager.wifiConnected + ", status changed?" + connectionManager.statusChanged);

    }

    /**
     * Returns false below API 21, without a connectivity service, or with no network connected or
     * connecting. With a cellular active network it returns false unless cellularBound is set. For
     * any other type, such as Wi-Fi, it requests the cellular network through networkCallback
     * while cellularRetryCount is 0, and returns true.
     */
    public static boolean  forceMobileConnection (ConnectionManager connectionManager) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        if (connectionManager.connectivityManager == null) {
            Log.e(TAG, "ConnectivityManager is null, can not try to force a mobile connection");
            return false;
        }

        boolean connected = false;
        NetworkInfo networkInfo = connectionManager.connectivityManager.getActiveNetworkInfo();
        connected = networkInfo != null && networkInfo.isConnectedOrConnecting();
        if (!connected) {
            Log.e(TAG, "no network connect to internet");
            return false;
        } else {
            if ((networkInfo != null) && (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) ) {
                Log.d(TAG, "Connection:type is TYPE_MOBILE");
                if (!connectionManager.cellularBound) {
                    Log.d(TAG, "do not bind to CELLULAR, no need to remove the binding");
                    return false;
                }
                if (connectionManager.unbindRetryCount == 0) {
                    Log.i(TAG, "remove CELLUAR network binding");
                    connectionManager.unbindRetryCount = 0;
                } else {
                    connectionManager.unbindRetryCount++;
                }

            } else {
                if (connectionManager.cellularRetryCount == 0) {
                    connectionManager.connectivityManager.requestNetwork(connectionManager.networkRequest, connectionManager.networkCallback);
                    connectionManager.cellularBound = true;
                    connectionManager.cellularRetryCount = 0;
                    Log.i(TAG, "requestNetwork CELLULAR");
                }else {
                    connectionManager.cellularRetryCount++;
                }
            }
        }

        return true;
    }
}
