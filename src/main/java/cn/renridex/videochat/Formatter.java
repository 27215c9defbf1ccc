package cn.renridex.videochat;

import android.content.Context;

import androidx.core.os.ConfigurationCompat;

import java.util.Locale;

/**
 * Formats values for display in the context's locale.
 */
public class Formatter {
    private final Locale mLocale;

    public Formatter(Context context) {
        mLocale = ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0);
    }

    /**
     * Seconds as HH:MM:SS, e.g. 3725 gives 01:02:05.
     */
    public String timeToString(long seconds) {
        return String.format(mLocale, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }
}
