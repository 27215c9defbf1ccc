package cn.renridex.tencent_vpn;

import android.content.Context;
import android.provider.Settings;

import cn.renridex.videochat.util.HttpUtil;

import java.io.IOException;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers this device with its organisation on the backend. Callers reach it as
 * OkHttpUtils.Companion.request(...).
 */
public class OkHttpUtils {
    private static final String REGISTER_URL = "https://media.videohub.example/api/device/register";

    public static final Companion Companion = new Companion();

    public interface OnRegisterResultListener {
        void onSuccess(String body);

        void onFailed(String message);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Posts org_name and device_id (ANDROID_ID) on a worker thread. The reply
         * {"success":true,"data":{...}} goes whole to onSuccess; {"success":false,"message":..}
         * gives onFailed(message), as does a failed call. Both run on the worker thread.
         */
        public void request(Context context, String orgName, OnRegisterResultListener listener) {
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            new Thread(() -> {
                FormBody body = new FormBody.Builder()
                        .add("org_name", orgName)
                        .add("device_id", deviceId)
                        .build();
                try {
                    String res = new HttpUtil().post(REGISTER_URL, body);
                    JSONObject json = new JSONObject(res);
                    if (json.optBoolean("success")) {
                        listener.onSuccess(res);
                    } else {
                        listener.onFailed(json.optString("message"));
                    }
                } catch (IOException | JSONException e) {
                    listener.onFailed(e.getMessage());
                }
            }).start();
        }
    }
}
