// Stand-in for the XUpdate library, which is not served here: the newer version the update
// URL answered with.
package com.xuexiang.xupdate;

public class UpdateEntity {
    private final int mVersionCode;
    private final String mVersionName;
    private final String mUpdateContent;
    private final String mDownloadUrl;

    public UpdateEntity(int versionCode, String versionName, String updateContent, String downloadUrl) {
        mVersionCode = versionCode;
        mVersionName = versionName;
        mUpdateContent = updateContent;
        mDownloadUrl = downloadUrl;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public String getUpdateContent() {
        return mUpdateContent;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }
}
