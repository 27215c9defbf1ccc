// Stand-in for the XUpdate library, which is not served here: handed to the prompter; its
// download gives the APK address to the system (ACTION_VIEW).
package com.xuexiang.xupdate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Updater {
    private final Context mContext;

    Updater(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void startDownload(UpdateEntity updateEntity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateEntity.getDownloadUrl()));
        mContext.startActivity(intent);
    }
}
