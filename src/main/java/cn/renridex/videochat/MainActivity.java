/*
 * Runs a video-chat screen that streams the local camera and microphone to the configured outgoing
 * connections and plays up to five incoming streams in a big slot and four small slots. The
 * preview surface callback, the permission result and onResume all lead to
 * createStreamer(SurfaceHolder), which builds the streamer around the listener made by
 * createStreamer(). Broadcasting starts with createConnections, and failed connections are retried
 * through RetryRunnable. maybeStopBroadcast ends the broadcast once no connection and no retry is
 * left. The connection maps, mBroadcastOn and mRetryPending are shared by these paths, which all
 * run on the main-looper handler. View-model observers rebuild the incoming players and refresh
 * the organisation name and live state.
 */
package cn.renridex.videochat;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.camera2.CameraMetadata;
import android.media.AudioManager;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.os.HandlerCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import cn.renridex.tencent_vpn.OkHttpUtils;
import cn.renridex.videochat.cameramanager.CameraInfo;
import cn.renridex.videochat.cameramanager.CameraListUtils;
import cn.renridex.videochat.cameramanager.CameraManager;
import cn.renridex.videochat.databinding.ActivityMainBinding;
import cn.renridex.videochat.entity.Connection;
import cn.renridex.videochat.entity.IncomingConnection;
import cn.renridex.videochat.fragment.OrgCodeFragment;
import cn.renridex.videochat.fragment.TvuFragment;
import cn.renridex.videochat.upgrade.custom.CustomUpdatePrompter;
import cn.renridex.videochat.util.SettingsUtils;
import cn.renridex.videochat.viewmodel.CommonViewModel;
import cn.renridex.videochat.viewmodel.ConnectionViewModel;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.tvunetworks.android.anywhere.routerlite.TVURouterManager;
import com.dorsara.libsldp.SldpPlayer;
import com.dorsara.libstream.AudioConfig;
import com.dorsara.libstream.ConnectionConfig;
import com.dorsara.libstream.FocusMode;
import com.dorsara.libstream.RistConfig;
import com.dorsara.libstream.SrtConfig;
import com.dorsara.libstream.Streamer;
import com.dorsara.libstream.StreamerGL;
import com.dorsara.libstream.StreamerGLBuilder;
import com.dorsara.libstream.VideoConfig;
import com.xuexiang.xupdate.XUpdate;

import io.objectbox.Box;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private static final int RETRY_TIMEOUT = 5000;
    private static final int MAX_RETRY_COUNT = 10;

    private Handler mHandler;

    private boolean mHasPermissions = false;
    private final boolean TALKBACK_LAYOUT = false;

    private static final int CAMERA_REQUEST = 1;

    /**
     * The landscape capture size. createStreamer swaps them for portrait.
     */
    private static final int mWidth = 1280;
    private static final int mHeight = 720;

    static final String TAG = "VideoChat";

    private ActivityMainBinding binding;


    /**
     * True from a successful start in broadcastClick until releaseConnections clears it;
     * RetryRunnable does nothing while it is false.
     */
    protected boolean mBroadcastOn;
    /**
     * Set to 0 when a streamer is built and back to -1 when it is released.
     */
    private int mStreamerTryCount = -1;
    private Timer mStreamerRetryTimer;
    int mPlayerConnectionId = -1;
    private int mPlayerTryCount = -1;

    private Timer mPlayerRetryTimer;

    protected Formatter mFormatter;

    private long mBroadcastStartTime;

    /**
     * Number of RetryRunnables queued on mHandler and not yet run; maybeStopBroadcast only ends
     * the broadcast when it is zero.
     */
    protected int mRetryPending;

    private boolean mUseBluetooth = false;

    protected Streamer.CAPTURE_STATE mVideoCaptureState = Streamer.CAPTURE_STATE.FAILED;
    protected Streamer.CAPTURE_STATE mAudioCaptureState = Streamer.CAPTURE_STATE.FAILED;
    protected boolean mUseCamera2;


    protected boolean mIsMuted;

    /**
     * Outgoing connections keyed by the id the streamer returned. createConnection adds entries to
     * this map and the two below together, and releaseConnection removes them together.
     */
    private final Map<Integer, Connection> mConnectionId = new HashMap<>();
    private final Map<Integer, Streamer.CONNECTION_STATE> mConnectionState = new HashMap<>();
    private final Map<Integer, ConnectionStatistics> mConnectionStatistics = new HashMap<>();

    private final FocusMode mFocusMode = new FocusMode();
    protected Streamer.CONCURRENT_CAMERA_MODE mConcurrentCameraMode = Streamer.CONCURRENT_CAMERA_MODE.OFF;

    private StreamerGL mStreamer;

    protected AlertDialog mAlert;
    protected Toast mToast;

    private Timer mUpdateStatisticsTimer;


    /**
     * The five player containers, where index 0 is the big slot and 1 to 4 are the small ones. The
     * swap listener reorders this list so that each index keeps naming the container now shown in
     * that slot.
     */
    private List<ConstraintLayout> players = new ArrayList<>();

    /**
     * Incoming players by slot index, filled in order by createStreamPlayers and swapped together
     * with players so that index 0 is always the unmuted big player.
     */
    private List<Player> streamPlayers = new ArrayList<>();

    /**
     * The frame, online indicator, surface and volume-button lists below keep the fixed binding
     * order and are only read when players are created.
     */
    private List<AspectFrameLayout> frameLayouts = new ArrayList<>();
    private List<LinearLayout> onlines = new ArrayList<>();

    private List<SurfaceView> surfaceViews = new ArrayList<>();

    private List<AppCompatImageView> btnVolumeSwitchs = new ArrayList<>();

    private TvuFragment tvuFragment;

    private OrgCodeFragment orgCodeFragment;

    private CommonViewModel commonViewModel;

    private ConnectionViewModel connectionViewModel;

    SldpPlayer mPlayer;
    SldpPlayer.PlayerListener mPlayerListener;

    /**
     * Posted to the main handler once a second by the statistics timer. It shows the time elapsed
     * since mBroadcastStartTime while any connection exists. For example, 3725 seconds after the
     * start, 3725 is passed to the formatter.
     */
    protected final Runnable mUpdateStatistics = new Runnable() {
        @Override
        public void run() {
            if (mStreamer == null) return;
            if (!mConnectionId.keySet().isEmpty()) {
                long currentTime = System.currentTimeMillis();
                long displaySeconds = (currentTime - mBroadcastStartTime) / 1000;
                String time = mFormatter.timeToString(displaySeconds);
                binding.broadcastTime.setText(time);
            }
        }
    };


    private AspectFrameLayout mPreviewFrame;
    private SurfaceHolder mHolder;
    private SurfaceView mPreviewSurfaceView;

    /**
     * Ties the streamer's life to the preview surface: it is created when the surface exists and
     * permissions are held, and released when the surface goes away.
     */
    private SurfaceHolder.Callback mPreviewHolderCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder sh) {
            // Ignores a second surface while one is held, so createStreamer never receives two
            // holders.
            if (mHolder != null) {
                Log.e(TAG, "SurfaceHolder already exists");
                return;
            }
            mHolder = sh;
            // Without permissions the streamer waits; onRequestPermissionsResult builds it with
            // the stored holder once access is granted.
            if (mHasPermissions) {
                createStreamer(mHolder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            Log.d(TAG, "New surface size: " + w + "x" + h);
            // Keeps the streamer's rendering size in step with the view after layout or rotation
            // changes.
            if (mStreamer != null) {
                mStreamer.setSurfaceSize(new Streamer.Size(w, h));
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder sh) {
            Log.e(TAG, "surfaceDestroyed");
            // The streamer draws into this surface, so the streamer is released together with it;
            // a later surfaceCreated or onResume builds it again.
            mHolder = null;
            releaseStreamer();
        }
    };

    /**
     * Click handler for the four small slots: a click moves that slot's view into the big area and
     * moves the current big view into the clicked small position. Each slot's index is read from
     * the view tag.
     */
    private final DoubleClickListener mSwapViews = new DoubleClickListener() {

        private boolean initial = true;


        private int click_index = 0;

        // Exchanges slots a and b in both lists. The tags are exchanged because the tag names the
        // slot, not the view. The view leaving the big area gets the click listener and the one
        // entering it loses it. The outgoing big player is muted and the incoming one unmuted, so
        // only the big slot plays sound.
        public void swap(int a, int b) {
            System.out.println("swap...");
            ConstraintLayout ca = players.get(a);
            ConstraintLayout cb = players.get(b);

            Object temp = ca.getTag();
            ca.setTag(cb.getTag());
            cb.setTag(temp);

            ca.setOnClickListener(mSwapViews);
            cb.setOnClickListener(null);

            players.set(a, cb);
            players.set(b, ca);

            Player pa = streamPlayers.get(a);
            Player pb = streamPlayers.get(b);

            pa.setMute(true);
            pb.setMute(false);

            streamPlayers.set(a, pb);
            streamPlayers.set(b, pa);

        }

        // Anchors the view to the parent's top and left, ends it at the 50% vertical guideline and
        // the 66% horizontal guideline, and keeps it at 16:9. This is the big-slot area.
        private void zoomIn(ConstraintSet constraintSet, int viewId) {
            System.out.println("zoomIn");
            System.out.println(findViewById(viewId));

            constraintSet.connect(viewId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            constraintSet.connect(viewId, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
            constraintSet.connect(viewId, ConstraintSet.RIGHT, binding.guidelineVertical50.getId(), ConstraintSet.LEFT);
            constraintSet.connect(viewId, ConstraintSet.BOTTOM, binding.guidelineHorizontal66.getId(), ConstraintSet.TOP);
            constraintSet.setDimensionRatio(viewId, "16:9");

        }

        // Places the view in the bottom row between the 66% guideline and the parent bottom. The
        // horizontal span follows the clicked slot: slot 1 runs from the parent left to the 25%
        // guideline, slot 2 from 25% to 50%, slot 3 from 50% to 75%, and slot 4 from 75% to the
        // parent right.
        private void zoomOut(ConstraintSet constraintSet, int viewId) {

            switch (click_index) {
                case 1:
                    constraintSet.connect(viewId, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
                    constraintSet.connect(viewId, ConstraintSet.RIGHT, binding.guidelineVertical25.getId(), ConstraintSet.RIGHT);
                    break;
                case 2:
                    constraintSet.connect(viewId, ConstraintSet.LEFT, binding.guidelineVertical25.getId(), ConstraintSet.LEFT);
                    constraintSet.connect(viewId, ConstraintSet.RIGHT, binding.guidelineVertical50.getId(), ConstraintSet.RIGHT);
                    break;
                case 3:
                    constraintSet.connect(viewId, ConstraintSet.LEFT, binding.guidelineVertical50.getId(), ConstraintSet.LEFT);
                    constraintSet.connect(viewId, ConstraintSet.RIGHT, binding.guidelineVertical75.getId(), ConstraintSet.RIGHT);
                    break;
                case 4:
                    constraintSet.connect(viewId, ConstraintSet.LEFT, binding.guidelineVertical75.getId(), ConstraintSet.LEFT);
                    constraintSet.connect(viewId, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
                    break;
            }
            constraintSet.connect(viewId, ConstraintSet.TOP, binding.guidelineHorizontal66.getId(), ConstraintSet.TOP);
            constraintSet.connect(viewId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            constraintSet.setDimensionRatio(viewId, "16:9");
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            // The tag holds the slot number as text. For example, a click on the view tagged "2"
            // gives click_index 2.
            click_index = Integer.valueOf(v.getTag().toString());
            System.out.println("click_index:" + click_index);
            // A slot with no Player has nothing to swap in.
            if (click_index >= streamPlayers.size()) {
                return;
            }

            // One ConstraintSet carries both moves and is applied once to the left container. For
            // slot 2, the clicked view takes the big area and the big view takes the second bottom
            // position; then swap(0, 2) updates the lists.
            ConstraintSet setA = new ConstraintSet();

            zoomIn(setA, players.get(click_index).getId());
            zoomOut(setA, players.get(0).getId());
            setA.applyTo(binding.leftMain);

            swap(0, click_index);
        }

        @Override
        public void onDoubleClick(View v) {
            Log.d(TAG, "onDoubleClick...");
        }
    };
    private String authCode;

    /**
     * Register results may arrive off the main thread. Both callbacks hop to the UI thread,
     * because LiveData.setValue and Toast must be called there.
     */
    private final OkHttpUtils.OnRegisterResultListener onRegisterResultListener = new OkHttpUtils.OnRegisterResultListener() {
        @Override
        public void onSuccess(String body) {
            runOnUiThread(() -> commonViewModel.deviceInfo.setValue(body));
        }

        @Override
        public void onFailed(String errMsg) {
            runOnUiThread(() -> Toast.makeText(MainActivity.this, errMsg, Toast.LENGTH_SHORT).show());
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e(TAG, "onCreate");

        // Keeps the screen on while this activity's window is shown, so the display does not sleep
        // during a call.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        System.out.println("height:::" + BarUtils.getNavBarHeight());


        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());


        // Streamer callbacks, retries and the statistics updates are all posted to this
        // main-looper handler, so the shared maps and counters are only touched on one thread.
        mHandler = new Handler(Looper.getMainLooper());
        mFormatter = new Formatter(this);

        // Index order defines slot numbers: 0 is the big player and 1 to 4 are the small ones.
        // Only the small slots get the swap listener, since clicking the big one has nothing to
        // swap.
        players.add(0, binding.bigPlayer);
        players.add(1, binding.smallPlayer1);
        players.add(2, binding.smallPlayer2);
        players.add(3, binding.smallPlayer3);
        players.add(4, binding.smallPlayer4);

        players.get(1).setOnClickListener(mSwapViews);
        players.get(2).setOnClickListener(mSwapViews);
        players.get(3).setOnClickListener(mSwapViews);
        players.get(4).setOnClickListener(mSwapViews);

        // Fragments are added only on a fresh start; after recreation the fragment manager
        // restores the ones already added, and adding again would duplicate them.
        if (savedInstanceState == null) {
            tvuFragment = new TvuFragment();
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction().add(R.id.tvu_fragment, tvuFragment, "tvu_fragment").commit();

            orgCodeFragment = new OrgCodeFragment();
            fm.beginTransaction().add(R.id.org_code_fragment, orgCodeFragment, "org_code_fragment").commit();
        }

        checkUpgrade();

        binding.btnFlip.setOnClickListener(view -> flipClick());

        binding.btnCapture.setOnClickListener(view -> broadcastClick());

        binding.btnMute.setOnClickListener(view -> muteClick());

        binding.changeCameraNo.setOnClickListener(view -> startActivity(new Intent(this, AuthActivity.class)));


        mPreviewFrame = binding.selfView;
        mPreviewSurfaceView = binding.selfSurface;


        frameLayouts.add(0, binding.bigFrame);
        frameLayouts.add(1, binding.smallFrame1);
        frameLayouts.add(2, binding.smallFrame2);
        frameLayouts.add(3, binding.smallFrame3);
        frameLayouts.add(4, binding.smallFrame4);

        onlines.add(0, binding.bigOnline);
        onlines.add(1, binding.smallOnline1);
        onlines.add(2, binding.smallOnline2);
        onlines.add(3, binding.smallOnline3);
        onlines.add(4, binding.smallOnline4);

        surfaceViews.add(0, binding.bigSurface);
        surfaceViews.add(1, binding.smallSurface1);
        surfaceViews.add(2, binding.smallSurface2);
        surfaceViews.add(3, binding.smallSurface3);
        surfaceViews.add(4, binding.smallSurface4);

        btnVolumeSwitchs.add(0, binding.btnVolumeSwitch);
        btnVolumeSwitchs.add(1, binding.btnVolumeSwitch1);
        btnVolumeSwitchs.add(2, binding.btnVolumeSwitch2);
        btnVolumeSwitchs.add(3, binding.btnVolumeSwitch3);
        btnVolumeSwitchs.add(4, binding.btnVolumeSwitch4);


        // The callback is registered before checkPermissions, so a granted permission can find
        // mHolder already set if the surface came first.
        mPreviewSurfaceView.getHolder().addCallback(mPreviewHolderCallback);

        checkPermissions();


        binding.orgName.setText(SPStaticUtils.getString("org_name"));

        authCode = SPStaticUtils.getString("auth_code");

        System.out.println("authCode::" + authCode);

        // Both view models are scoped to this activity. The connection model is linked to the
        // common one before the observers in subscribe are attached.
        commonViewModel = new ViewModelProvider(this).get(CommonViewModel.class);

        connectionViewModel = new ViewModelProvider(this).get(ConnectionViewModel.class);

        connectionViewModel.observe(this, commonViewModel);

        subscribe();

        // A new non-empty organisation name triggers a register request whose result goes to
        // deviceInfo; the check below sends the same request for a name saved earlier.
        commonViewModel.getOrgName().observe(this, s -> {
            if (!TextUtils.isEmpty(s)) {
                OkHttpUtils.Companion.request(MainActivity.this, s, onRegisterResultListener);
            }
        });
        if (!TextUtils.isEmpty(SPStaticUtils.getString("org_name"))) {
            OkHttpUtils.Companion.request(MainActivity.this, SPStaticUtils.getString("org_name"), onRegisterResultListener);
        }


    }


    @Override
    protected void onStart() {
        super.onStart();
        Log.e(TAG, "onStart");
        binding.audioLevelMeter.setChannels(1);
        binding.audioLevelMeter.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");

        // statistics display job
        mUpdateStatisticsTimer = new Timer();
        mUpdateStatisticsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                System.out.println("TimerTask.run");
                mHandler.post(mUpdateStatistics);
            }
        }, 1000, 1000);

        binding.audioLevelMeter.startAnimating();

        // Builds the listener that createStreamer(SurfaceHolder) passes to the builder, so it must
        // run before the holder overload.
        createStreamer();
        // A pause that left the preview surface alive gets no surfaceCreated, so the streamer is
        // built again here.
        if (mHasPermissions && (mHolder != null)) {
            createStreamer(mHolder);
        }

        // Loads the connections for the saved auth code; the connections observer in subscribe
        // then rebuilds the incoming players.
        connectionViewModel.initConnectionsV2(authCode, commonViewModel);


    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "onPause");

        binding.audioLevelMeter.pauseAnimating();

        if (mUpdateStatisticsTimer != null) {
            mUpdateStatisticsTimer.cancel();
            mUpdateStatisticsTimer = null;
        }

        // Releasing the streamer also releases every outgoing connection, and the players are torn
        // down too; onResume and the connections observer create them again.
        releaseStreamer();


        releaseStreamPlayers();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Forwards activity results to the router manager singleton so that it receives results of
        // flows it started.
        TVURouterManager.getTVURouterManager().onActivityResult(requestCode, resultCode, intent);
    }

    private Streamer.Listener mStreamListener;

    private void createStreamer() {
        System.out.println("createStreamer...");
        // Each call replaces the listener; a streamer built earlier keeps the one it was given.
        mStreamListener = new Streamer.Listener() {
            @Override
            public Handler getHandler() {
                // Supplies the main-thread handler to the streamer, which it uses for these
                // callbacks.
                return mHandler;
            }

            @Override
            public void onConnectionStateChanged(int connectionId, Streamer.CONNECTION_STATE state, Streamer.STATUS status, JSONObject info) {
                Log.d(TAG, "onConnectionStateChanged, connectionId=" + connectionId + ", state=" + state + ", status=" + status);
                if (mStreamer == null) return;
                // Ids not in mConnectionId, such as ones already released, are ignored so that
                // late events cannot restart retries.
                if (!mConnectionId.containsKey(connectionId)) {
                    return;
                }
                mConnectionState.put(connectionId, state);
                switch (state) {
                    case INITIALIZED:
                    case SETUP:
                    case RECORD: {
                        break;
                    }
                    // Resets the statistics of a connection when it reaches the connected state.
                    case CONNECTED: {
                        ConnectionStatistics statistics = mConnectionStatistics.get(connectionId);
                        if (statistics != null) {
                            statistics.init();
                        }
                        break;
                    }
                    // Any other state is treated as a lost connection. The connection is released
                    // and an error shown. Unless authentication failed, a retry is queued after 3
                    // s when the device reports a network or 10 s when it does not. The
                    // RetryRunnable class is used as the token, so releaseConnections can remove
                    // every queued retry at once.
                    default: {
                        Connection connection = mConnectionId.get(connectionId);
                        releaseConnection(connectionId);
                        showToast(ErrorMessage.connectionErrorMsg(MainActivity.this, connection, status, info));
                        if (status != Streamer.STATUS.AUTH_FAIL) {
                            int duration;
                            if (SettingsUtils.isConnected(MainActivity.this)) {
                                duration = 3000;
                            } else {
                                duration = 10000;
                            }
                            HandlerCompat.postDelayed(mHandler, new RetryRunnable(connection), RetryRunnable.class, duration);
                            mRetryPending++;
                        }
                        // Ends the broadcast when this was the last connection and no retry was
                        // queued, for example after an authentication failure.
                        maybeStopBroadcast();
                    }
                }
            }

            @Override
            public void onVideoCaptureStateChanged(Streamer.CAPTURE_STATE state) {
                Log.d(TAG, String.format("createStreamer.2 onVideoCaptureStateChanged %s", state.name()));
                mVideoCaptureState = state;
                // When the picturesAsPreviewed setting is on, front-camera mirroring is switched
                // off each time video capture starts.
                if ((state == Streamer.CAPTURE_STATE.STARTED) && (SettingsUtils.picturesAsPreviewed(MainActivity.this))) {
                    if (mStreamer != null) {
                        mStreamer.setFrontMirror(false, false);
                    }
                }
            }

            @Override
            public void onAudioCaptureStateChanged(Streamer.CAPTURE_STATE state) {
                Log.d(TAG, String.format("createStreamer.3 onAudioCaptureStateChanged %s", state.name()));
                mAudioCaptureState = state;
            }

            @Override
            public void onRecordStateChanged(Streamer.RECORD_STATE state, Uri uri, Streamer.SAVE_METHOD method) {
                Log.d(TAG, String.format("createStreamer.4 onRecordStateChanged %s", state.name()));
            }

            @Override
            public void onSnapshotStateChanged(Streamer.RECORD_STATE state, Uri uri, Streamer.SAVE_METHOD method) {
                Log.d(TAG, String.format("createStreamer.5 onSnapshotStateChanged %s", state.name()));
            }
        };
    }

    /**
     * Re-creates one failed connection after the delay chosen in onConnectionStateChanged. It
     * consumes one pending count, reconnects only if capture is running, and then lets
     * maybeStopBroadcast end the broadcast if nothing came back.
     */
    protected class RetryRunnable implements Runnable {
        private final Connection mConnection;

        public RetryRunnable(Connection connection) {
            mConnection = connection;
        }

        @Override
        public void run() {
            if (mBroadcastOn) {
                mRetryPending--;
                if (isStreamerReady()) {
                    createConnection(mConnection);
                }
                maybeStopBroadcast();
            }
        }
    }

    private void checkPermissions() {
        boolean hasVideoPermission = ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        boolean hasAudioPermission = ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        mHasPermissions = hasVideoPermission && hasAudioPermission;
        if (mHasPermissions) {
            return;
        }

        // Sizes the request to the missing permissions. With both missing the array has length 2,
        // holding CAMERA at 0 and RECORD_AUDIO at 1. With only audio missing it has length 1, and
        // RECORD_AUDIO goes to index 0.
        String[] permission = new String[(hasVideoPermission ? 0 : 1) + (hasAudioPermission ? 0 : 1)];
        int index = 0;

        if (!hasVideoPermission) {
            permission[index++] = android.Manifest.permission.CAMERA;
        }
        if (!hasAudioPermission) {
            permission[index] = android.Manifest.permission.RECORD_AUDIO;
        }

        ActivityCompat.requestPermissions(this, permission, CAMERA_REQUEST);
    }


    @Override
    public void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(code, permissions, grantResults);
        // A single denial of the camera request closes the activity, since streaming needs both
        // camera and microphone.
        if (code == CAMERA_REQUEST) {
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    finish();
                    return;
                }
            }
        }
        mHasPermissions = true;
        // the surface callback creates the streamer once the surface is ready
        if (mHolder != null) {
            createStreamer(mHolder);
        }
    }

    /**
     * Builds and starts the streamer once for the given preview surface; later calls return while
     * one exists. Capture size, codec, audio source, cameras and display rotation all go into the
     * builder. A failed build throws rather than leaving a half-configured activity.
     */
    void createStreamer(SurfaceHolder holder) {
        if (mStreamer != null) {
            return;
        }

        mUseCamera2 = false;


        List<CameraInfo> cameraList = CameraManager.getCameraList(this, mUseCamera2);
        // With no camera, or no active camera chosen by the settings, no streamer is built and
        // mStreamerTryCount stays unchanged.
        if (cameraList == null || cameraList.size() == 0) {
            showToast(getString(R.string.no_camera_found));
            return;
        }

        CameraInfo cameraInfo = SettingsUtils.getActiveCameraInfo(this, cameraList);
        if (cameraInfo == null) {
            return;
        }

        mStreamerTryCount = 0;

        StreamerGLBuilder builder = new StreamerGLBuilder();
        builder.setContext(this);
        builder.setListener(mStreamListener);
        builder.setSurface(holder.getSurface());
        // The surface size is read from the view at this moment; surfaceChanged updates it
        // afterwards.
        builder.setSurfaceSize(new Streamer.Size(mPreviewSurfaceView.getWidth(), mPreviewSurfaceView.getHeight()));

        int orientation = getResources().getConfiguration().orientation;

        builder.setCamera2(mUseCamera2);


        mFocusMode.antibandingMode = CameraMetadata.CONTROL_AE_ANTIBANDING_MODE_AUTO;
        mFocusMode.opticalStabilizationMode = CameraMetadata.LENS_OPTICAL_STABILIZATION_MODE_ON;
        mFocusMode.videoStabilizationMode = CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_ON;
        mFocusMode.noiseReductionMode = CameraMetadata.NOISE_REDUCTION_MODE_HIGH_QUALITY;
        builder.setFocusMode(mFocusMode);


        Streamer.Size videoSize = new Streamer.Size(mWidth, mHeight);
        System.out.println("videoSize");
        System.out.println(mConcurrentCameraMode);
        System.out.println(videoSize);


        VideoConfig videoConfig = new VideoConfig();
        // Outgoing video is HEVC at a constant 1,000,000 bits per second.
        videoConfig.bitRate = 1_000_000;
        videoConfig.type = "video/hevc";
        videoConfig.bitRateMode = MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR;


        // Portrait swaps the landscape constants, so 1280x720 becomes 720x1280; landscape keeps
        // 1280x720.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            builder.setVideoOrientation(StreamerGL.ORIENTATIONS.PORTRAIT);
            videoConfig.videoSize = new Streamer.Size(videoSize.height, videoSize.width);
        } else {
            builder.setVideoOrientation(StreamerGL.ORIENTATIONS.LANDSCAPE);
            videoConfig.videoSize = new Streamer.Size(videoSize.width, videoSize.height);
        }


        boolean frontFacingCamera = true;

        Streamer.Size res;
        // If the encoder does not support the requested size, the size returned by
        // verifyResolution is used instead and a dialog reports the requested one.
        Streamer.Size resTmp = SettingsUtils.verifyResolution(videoConfig.type, videoConfig.videoSize);
        if (!videoConfig.videoSize.equals(resTmp)) {
            String message = getString(R.string.unsupported_resolution, videoConfig.videoSize);
            showDialog(new AlertDialog.Builder(this)
                    .setTitle(R.string.unsupported_resolution_title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .setCancelable(true));
            res = resTmp;
        } else {
            res = videoConfig.videoSize;
        }

        videoConfig.videoSize = res;
        builder.setVideoConfig(videoConfig);


        AudioConfig audioConfig = new AudioConfig();
        // Captures audio with the voice-communication source.
        audioConfig.audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
        builder.setAudioConfig(audioConfig);

        // In single-camera mode, addCameras decides whether the flip button is shown. In
        // concurrent mode the flag stays true, and no streamer is built if no concurrent camera
        // set is found.
        if (mConcurrentCameraMode == Streamer.CONCURRENT_CAMERA_MODE.OFF) {
            frontFacingCamera = CameraListUtils.addCameras(this, builder, cameraList, cameraInfo, videoSize, mUseCamera2);
        } else {
            cameraInfo = CameraListUtils.addConcurrentCameras(this, builder, cameraList, videoSize, videoConfig.fps);
            if (cameraInfo == null) {
                return;
            }
        }
        binding.btnFlip.setVisibility(frontFacingCamera ? View.VISIBLE : View.INVISIBLE);


        Display display = getWindowManager().getDefaultDisplay();
        builder.setDisplayRotation(display.getRotation());


        double ratio = videoConfig.videoSize.getRatio();
        // Gives the preview frame the output ratio first; updatePreviewRatio later uses the active
        // camera's size.
        mPreviewFrame.setAspectRatio(ratio);


        mStreamer = builder.build();
        if (mStreamer == null) {
            throw new RuntimeException();
        }

        // Capture is started right after the build; the capture-state callbacks report when each
        // side is running.
        startAudioCapture();
        startVideoCapture();
        updatePreviewRatio();
    }

    /**
     * Tears down in a fixed order: retry timer, connections, recording, audio and video capture,
     * then the streamer itself. After this, mStreamer is null, so every guard in this class sees
     * no streamer.
     */
    protected void releaseStreamer() {
        if (mStreamer == null) return;
        if (mStreamerRetryTimer != null) {
            mStreamerRetryTimer.cancel();
            mStreamerRetryTimer = null;
        }
        mStreamerTryCount = -1;

        releaseConnections();
        mStreamer.stopRecord();
        mStreamer.stopAudioCapture();
        mStreamer.stopVideoCapture();
        mStreamer.release();
        mStreamer = null;
    }

    private String getFrontCamera() {
        String cameraId = "";
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i, cameraInfo);
            // If there is no front camera, an empty string is returned.
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = String.valueOf(i);
                break;
            }
        }
        return cameraId;
    }


    protected void startAudioCapture() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (mStreamer != null && am != null) {
            // In Bluetooth mode only the SCO link is requested here, and exceptions from that
            // request are swallowed; otherwise capture starts with mAudioCallback feeding the
            // level meter.
            if (mUseBluetooth) {
                try {
                    am.startBluetoothSco();
                } catch (Exception e) {
                }
            } else {
                mStreamer.startAudioCapture(mAudioCallback);
            }
        }
    }

    protected void startVideoCapture() {
        if (mStreamer == null) return;
        mStreamer.startVideoCapture();
    }


    /**
     * Muted shows the inverse background with the mute-on icon at full opacity; unmuted shows the
     * plain button at 30% opacity.
     */
    protected void updateMuteButton(boolean is_muted) {
        if (is_muted) {
            binding.btnMute.setAlpha(1.0f);
            binding.btnMute.setBackgroundResource(R.drawable.button_inverse);
            binding.btnMute.setImageResource(R.drawable.button_mute_on);
        } else {
            binding.btnMute.setAlpha(0.3f);
            binding.btnMute.setBackgroundResource(R.drawable.button);
            binding.btnMute.setImageResource(R.drawable.button_mute_off);
        }
    }

    /**
     * Matches the preview frame to the active camera's video size, which can change after a flip.
     */
    protected void updatePreviewRatio() {
        updatePreviewRatio(binding.selfView, mStreamer.getActiveCameraVideoSize());
    }

    /**
     * Returns without change when either argument is null.
     */
    protected void updatePreviewRatio(AspectFrameLayout previewFrame, Streamer.Size videoSize) {
        if ((previewFrame == null) || (videoSize == null)) return;
        double ratio = videoSize.getRatio();
        previewFrame.setAspectRatio(ratio);
    }

    protected void flipClick() {
        // Flipping is allowed only while video capture reports STARTED.
        if ((mStreamer != null) && (mVideoCaptureState == Streamer.CAPTURE_STATE.STARTED)) {
            System.out.println("flipClick");
            mStreamer.flip();
            updatePreviewRatio();
        }
    }

    protected void broadcastClick() {
        if (mStreamer == null) return;
        // Starting sets mBroadcastOn only when at least one connection was created. Stopping asks
        // for confirmation first and then releases all connections.
        if (!mBroadcastOn) {
            if (createConnections()) {
                mBroadcastOn = true;
                updateCaptureButton();
            }
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.alert_title)
                    .setMessage(R.string.stop_connecting)
                    .setNegativeButton(R.string.dialog_cancel_button, (dialog, which) -> {
                    })
                    .setPositiveButton(R.string.dialog_confirm_button, (dialog, which) -> releaseConnections())
                    .show();
        }
    }

    protected void muteClick() {
        System.out.println("mute.0");
        System.out.println(!mIsMuted);
        mute(!mIsMuted);
    }

    /**
     * The mute state changes only while audio capture is running; otherwise the request is dropped
     * and mIsMuted is left as it was.
     */
    protected void mute(boolean mute) {
        System.out.println("mute.1");
        if (mStreamer == null) return;
        System.out.println("mute.2");
        if (isAudioCaptureStarted()) {
            System.out.println("mute.3");
            mIsMuted = mute;
            System.out.println(mIsMuted);
            mStreamer.setSilence(mIsMuted);
            updateMuteButton(mIsMuted);
        }
    }

    /**
     * Any toast still shown is cancelled first, so messages replace each other instead of queuing;
     * nothing is shown while the activity is finishing.
     */
    protected void showToast(String msg) {
        if (!isFinishing()) {
            dismissToast();
            mToast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
            mToast.show();
        }
    }

    protected void showToast(int resourceId) {
        showToast(getString(resourceId));
    }

    protected void dismissToast() {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
    }

    /**
     * Any dialog still shown is replaced; nothing is shown while the activity is finishing.
     */
    protected void showDialog(AlertDialog.Builder builder) {
        if (!isFinishing()) {
            dismissDialog();
            mAlert = builder.show();
        }
    }

    private void dismissDialog() {
        if ((mAlert != null) && mAlert.isShowing()) {
            mAlert.dismiss();
        }
    }

    /**
     * Ready means a streamer exists and both captures report STARTED. Otherwise the user is told
     * to wait, or told that Bluetooth audio is unavailable when Bluetooth mode has no audio yet.
     */
    protected boolean isStreamerReady() {
        if (mStreamer == null) {
            return false;
        }

        if (!(isAudioCaptureStarted() && isVideoCaptureStarted())) {
            Log.d(TAG, "AudioCaptureState=" + mAudioCaptureState);
            Log.d(TAG, "VideoCaptureState=" + mVideoCaptureState);
            if (mUseBluetooth && !isAudioCaptureStarted()) {
                showToast(getString(R.string.no_bluetooth));
            } else {
                showToast(getString(R.string.please_wait));
            }
            return false;
        }

        return true;
    }

    protected boolean isAudioCaptureStarted() {
        return mAudioCaptureState == Streamer.CAPTURE_STATE.STARTED;
    }

    protected boolean isVideoCaptureStarted() {
        return mVideoCaptureState == Streamer.CAPTURE_STATE.STARTED;
    }


    /**
     * Opens every configured connection and starts the broadcast clock. Unless recording is
     * enabled, an empty list or a lack of network aborts first. Even then it fails if no
     * connection got an id.
     */
    protected boolean createConnections() {
        if (!isStreamerReady()) {
            return false;
        }

        List<Connection> connections = SettingsUtils.connections();

        boolean toRecord = SettingsUtils.record(this);
        if (!toRecord) {
            if (connections.isEmpty()) {
                showToast(getString(R.string.no_uri));
                return false;
            } else if (!SettingsUtils.isConnected(this)) {
                showToast(R.string.not_connected);
                return false;
            }
        }

        for (Connection connection : connections) {
            createConnection(connection);
        }

        if (mConnectionId.isEmpty()) {
            return false;
        }

        mBroadcastStartTime = System.currentTimeMillis();
        displayStatiscics(true);

        // Marks the session live, which disables the change-camera-number button through the
        // observer in subscribe.
        commonViewModel.isLiveOn.setValue(true);


        return true;
    }


    /**
     * Creates one outgoing connection by URI scheme: SRT, RIST, or the generic config for the
     * rest. An unsupported scheme is skipped silently. A returned id of -1 only shows a
     * retry-later message, and a malformed URI shows the parser's message.
     */
    protected void createConnection(Connection connection) {
        Uri uri = Uri.parse(connection.url);
        String scheme = uri.getScheme();
        if (!SettingsUtils.UriResult.isSupported(scheme)) {
            return;
        }
        try {
            int id;
            if (SettingsUtils.UriResult.isSrt(scheme)) {
                SrtConfig config = SettingsUtils.toSrtConfig(connection);
                // SRT maxbw values from 1 to 10499 are cleared to 0 with a warning. For example,
                // 8000 becomes 0, while 0 and 20000 pass unchanged.
                if ((config.maxbw > 0) && (config.maxbw < 10500)) {
                    config.maxbw = 0;
                    showToast(R.string.low_maxbw_warning);
                }
                id = mStreamer.createConnection(config);
            } else if (SettingsUtils.UriResult.isRist(scheme)) {
                RistConfig config = SettingsUtils.toRistConfig(connection);
                id = mStreamer.createConnection(config);
            } else {
                // RTMP with an HEVC encoder only shows a warning, and the connection is still
                // created.
                if (SettingsUtils.UriResult.isRtmp(scheme)) {
                    String videoCodecType = mStreamer.getVideoCodecType();
                    if (MediaFormat.MIMETYPE_VIDEO_HEVC.equals(videoCodecType)) {
                        // warn that RTMP does not support HEVC (H.265)
                        showToast(getString(R.string.hevc_over_rtmp_warning, connection.name));
                    }
                }
                ConnectionConfig config = SettingsUtils.toConnectionConfig(connection);
                id = mStreamer.createConnection(config);
            }
            if (id != -1) {
                mConnectionId.put(id, connection);
                mConnectionStatistics.put(id, new ConnectionStatistics());
            } else {
                showToast(getString(R.string.try_again_later, connection.name));
            }
        } catch (URISyntaxException e) {
            showToast(getString(R.string.connection_status_fail_with_info, e.getMessage()));
        }
    }

    protected void releaseConnections() {
        System.out.println("releaseConnections");
        mBroadcastOn = false;
        // Keys are copied to an array first because releaseConnection removes entries from this
        // map; removing while iterating over keySet would throw ConcurrentModificationException.
        int size = mConnectionId.size();
        Integer[] keys = new Integer[size];
        mConnectionId.keySet().toArray(keys);
        for (int i = 0; i < size; ++i) {
            releaseConnection(keys[i]);
        }
        // Queued RetryRunnables are removed with the pending count, so none runs in a later
        // broadcast and the counter cannot go negative.
        mHandler.removeCallbacksAndMessages(RetryRunnable.class);
        mRetryPending = 0;

        // Restores the idle controls: start button, audio unmuted, and the timer text hidden.
        updateCaptureButton();

        mute(false);
        displayStatiscics(false);

        commonViewModel.isLiveOn.setValue(false);
    }

    protected void releaseConnection(int id) {
        System.out.println("releaseConnection");
        System.out.println(mStreamer);
        System.out.println(id);
        // Does nothing without a streamer or for id -1; otherwise it drops the id from all three
        // maps before the streamer releases it.
        if ((mStreamer != null) && (id != -1)) {
            mConnectionId.remove(id);
            mConnectionState.remove(id);
            mConnectionStatistics.remove(id);
            mStreamer.releaseConnection(id);
            System.out.println("mStreamer stop");
        }
    }

    /**
     * Called after each failure and each retry; it releases the broadcast only when both the
     * connection map and the retry count are empty.
     */
    private void maybeStopBroadcast() {
        if (mConnectionId.isEmpty() && (mRetryPending == 0)) {
            releaseConnections();
        }
    }


    /**
     * Creates a Player for each incoming connection whose list position has a slot. With five
     * frames, positions 0 to 4 get players and any further entries are ignored. Insertion at index
     * relies on streamPlayers being cleared first, which releaseStreamPlayers does.
     */
    protected void createStreamPlayers() {
        Log.e(TAG, "createStreamPlayers");
        List<IncomingConnection> incommings = SettingsUtils.incommingConnections();

        for (IncomingConnection ic : incommings) {

            int index = incommings.indexOf(ic);
            System.out.println("index::" + index + " " + ic.streamid);


            if (index < frameLayouts.size()) {
                Player player = new Player(this, index, frameLayouts.get(index), ic, btnVolumeSwitchs.get(index), onlines.get(index));
                streamPlayers.add(index, player);
            }

        }

    }

    /**
     * Releases every player, removes its playback view from its layout so a rebuilt player can add
     * a fresh one, and empties the list.
     */
    protected void releaseStreamPlayers() {
        Log.e(TAG, "releaseStreamPlayers");
        for (Player player : streamPlayers) {
            Log.e(TAG, "uri:" + player.mUri);
            Log.e("Player", "releasePlayer.3");
            player.releasePlayer();
            player.mLayout.removeView(player.mPlaybackView);
        }

        streamPlayers.clear();
    }


    /**
     * Showing resets the timer text to "00:00:00" before the first one-second update; hiding
     * clears it.
     */
    protected void displayStatiscics(boolean show) {
        System.out.println("displayStatiscics");
        int visibility = show ? View.VISIBLE : View.INVISIBLE;
        binding.broadcastTime.setText(show ? "00:00:00" : "");
        binding.broadcastTime.setVisibility(visibility);
    }


    /**
     * Shows the stop label and stop icon while broadcasting, and the start label and icon
     * otherwise.
     */
    private void updateCaptureButton() {
        if (mBroadcastOn) {
            binding.captureStatus.setText("停止连线");
            binding.btnCapture.setImageResource(R.drawable.btn_stop);
        } else {
            binding.captureStatus.setText("开始连线");
            binding.btnCapture.setImageResource(R.drawable.btn_start);
        }
    }


    /**
     * Attaches the view-model observers. The org-name observer here only updates the label, while
     * the one in onCreate also sends the register request.
     */
    private void subscribe() {
        commonViewModel.getCameraNo().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer s) {
            }
        });

        commonViewModel.getOrgCode().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
            }
        });

        commonViewModel.getOrgName().observe(this, s -> binding.orgName.setText(s));


        // Any change to the stored connections rebuilds all incoming players, releasing the old
        // ones before new ones take their slots.
        connectionViewModel.connections.observe(this, new Observer<Box<Connection>>() {
            @Override
            public void onChanged(Box<Connection> connectionBox) {
                Log.e(TAG, "connections.onChanged");

                List<Connection> all = connectionBox.getAll();
                if (!all.isEmpty()) {
                    System.out.println(all.get(0).streamid);
                }


                releaseStreamPlayers();
                createStreamPlayers();
            }
        });

        commonViewModel.getToastMessage().observe(this, s -> {
            ToastUtils.showLong(s);
        });

        commonViewModel.isLiveOn.observe(this, isLiveOn -> {
            binding.changeCameraNo.setEnabled(!isLiveOn);
            binding.changeCameraNo.setAlpha(isLiveOn ? 0.5f : 1f);
        });


    }


    /**
     * Receives the captured audio buffers and passes the given byte range to the level meter for
     * display.
     */
    protected Streamer.AudioCallback mAudioCallback = new Streamer.AudioCallback() {
        @Override
        public void onAudioDelivered(int i, byte[] bytes, int frameCount, int audioFormat, int offsetInBytes, int sizeInBytes) {
            binding.audioLevelMeter.putBuffer(bytes, offsetInBytes, sizeInBytes);
        }
    };

    /**
     * Checks for an app update at start-up and shows the custom prompter when one is reported.
     */
    public void checkUpgrade() {
        XUpdate.newBuild(this)
                .updateUrl("https://media.example/app/update.video_chat/android")
                .updatePrompter(new CustomUpdatePrompter())
                .update();
    }


}
