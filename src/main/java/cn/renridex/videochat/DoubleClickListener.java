package cn.renridex.videochat;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that also tells a double click: a second click within DOUBLE_CLICK_MS of the
 * first calls onDoubleClick. Subclasses overriding onClick call super.onClick first.
 */
public abstract class DoubleClickListener implements View.OnClickListener {
    private static final long DOUBLE_CLICK_MS = 300;

    // 0 while no click waits for its second
    private long mLastClickTime;

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (mLastClickTime != 0 && now - mLastClickTime < DOUBLE_CLICK_MS) {
            mLastClickTime = 0;
            onDoubleClick(v);
        } else {
            mLastClickTime = now;
        }
    }

    public abstract void onDoubleClick(View v);
}
