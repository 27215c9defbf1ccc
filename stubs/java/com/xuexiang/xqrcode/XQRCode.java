// Stand-in for the XQRCode scanner library, which can't be had here: the camera scanner is a
// device. startScan starts the scan for a result; whoever answers the scan intent (the device, or
// a test) hands back extras result_type (1 scanned, 2 failed) and result_data (the text read).
package com.xuexiang.xqrcode;

import android.content.Intent;

import androidx.fragment.app.Fragment;

public class XQRCode {
    private static final String ACTION_SCAN = "com.xuexiang.xqrcode.SCAN";

    /**
     * The result arrives in fragment.onActivityResult with requestCode.
     */
    public static void startScan(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(ACTION_SCAN), requestCode);
    }
}
