package cn.renridex.videochat.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the level of captured audio as one bar per channel, rising from the bottom. putBuffer takes
 * 16-bit PCM (channels interleaved) on any thread; the level is the buffer's peak on a
 * -60..0 dBFS scale. While animating, the bars are redrawn each frame and fall back slowly after a
 * peak.
 */
public class AudioLevelMeter extends View {
    private static final long FRAME_MS = 40;
    private static final float MIN_DB = -60f;
    // how far a bar falls per frame, as part of its full height
    private static final float FALL_PER_FRAME = 0.05f;
    private static final float CLIP_LEVEL = 0.9f;

    private final Paint mPaint = new Paint();
    private final Object mLock = new Object();
    private int mChannels = 1;
    // latest buffer's level per channel, 0..1; written by putBuffer
    private float[] mLevels = new float[1];
    // level each bar shows, 0..1; main thread only
    private float[] mShown = new float[1];
    private boolean mAnimating;

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            synchronized (mLock) {
                for (int i = 0; i < mChannels; i++) {
                    mShown[i] = Math.max(mLevels[i], mShown[i] - FALL_PER_FRAME);
                }
            }
            invalidate();
            if (mAnimating) {
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public AudioLevelMeter(Context context) {
        super(context);
    }

    public AudioLevelMeter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChannels(int channels) {
        synchronized (mLock) {
            mChannels = channels;
            mLevels = new float[channels];
            mShown = new float[channels];
        }
        invalidate();
    }

    public void putBuffer(byte[] buffer, int offset, int size) {
        synchronized (mLock) {
            int[] peak = new int[mChannels];
            int sample = 0;
            for (int i = offset; i + 1 < offset + size; i += 2, sample++) {
                // little-endian 16-bit sample
                int value = Math.abs((short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8)));
                int channel = sample % mChannels;
                if (value > peak[channel]) {
                    peak[channel] = value;
                }
            }
            for (int c = 0; c < mChannels; c++) {
                mLevels[c] = toLevel(peak[c]);
            }
        }
    }

    /**
     * A peak sample value as 0..1 on the dBFS scale: 32768 is 1, MIN_DB and below 0.
     */
    private static float toLevel(int peak) {
        if (peak == 0) return 0;
        float db = (float) (20 * Math.log10(peak / 32768.0));
        return Math.max(0, 1 - db / MIN_DB);
    }

    public void startAnimating() {
        if (mAnimating) return;
        mAnimating = true;
        post(mFrame);
    }

    public void pauseAnimating() {
        mAnimating = false;
        removeCallbacks(mFrame);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float barWidth = (float) getWidth() / mShown.length;
        int height = getHeight();
        for (int i = 0; i < mShown.length; i++) {
            float level = mShown[i];
            mPaint.setColor(level > CLIP_LEVEL ? Color.RED : Color.GREEN);
            canvas.drawRect(i * barWidth, height * (1 - level), (i + 1) * barWidth, height, mPaint);
        }
    }
}
