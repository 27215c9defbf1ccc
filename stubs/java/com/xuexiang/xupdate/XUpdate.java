// Stand-in for the XUpdate library, which is not served here: newBuild(context).updateUrl(url)
// .updatePrompter(prompter).update() asks the URL with OkHttp on a worker thread and calls the
// prompter on the main thread when the reply names a newer version code than the installed one.
package com.xuexiang.xupdate;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class XUpdate {
    private static final String TAG = "XUpdate";

    private XUpdate() {
    }

    public static Builder newBuild(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context mContext;
        private String mUpdateUrl;
        private UpdatePrompter mUpdatePrompter;

        Builder(Context context) {
            mContext = context;
        }

        public Builder updateUrl(String updateUrl) {
            mUpdateUrl = updateUrl;
            return this;
        }

        public Builder updatePrompter(UpdatePrompter updatePrompter) {
            mUpdatePrompter = updatePrompter;
            return this;
        }

        /**
         * Reply: {"code":0,"versionCode":..,"versionName":..,"updateContent":..,"downloadUrl":..}.
         * A failed request, another code, or a version code not above the installed one: nothing.
         */
        public void update() {
            int installedVersionCode;
            try {
                installedVersionCode = installedVersionCode();
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "update check: " + e.getMessage());
                return;
            }
            Request request = new Request.Builder().url(mUpdateUrl).build();
            new OkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    Log.e(TAG, "update check failed: " + e.getMessage());
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    String body = response.body().string();
                    response.close();
                    try {
                        JSONObject json = new JSONObject(body);
                        if (json.optInt("code", -1) != 0) {
                            Log.e(TAG, "update check answered: " + body);
                            return;
                        }
                        UpdateEntity entity = new UpdateEntity(json.getInt("versionCode"),
                                json.getString("versionName"), json.optString("updateContent"),
                                json.getString("downloadUrl"));
                        if (entity.getVersionCode() <= installedVersionCode) {
                            Log.d(TAG, "no newer version: " + entity.getVersionCode());
                            return;
                        }
                        Updater updater = new Updater(mContext);
                        new Handler(Looper.getMainLooper()).post(() -> mUpdatePrompter.showPrompt(entity, updater));
                    } catch (JSONException e) {
                        Log.e(TAG, "update check: " + e.getMessage());
                    }
                }
            });
        }

        @SuppressWarnings("deprecation")
        private int installedVersionCode() throws PackageManager.NameNotFoundException {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        }
    }
}
