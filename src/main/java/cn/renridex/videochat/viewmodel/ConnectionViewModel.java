/*
 * Fetches the stream URL list from the media server on a background thread and posts the parsed
 * ResponseModel. An observer on the main thread then rebuilds the ObjectBox Connection and
 * IncomingConnection stores from that response. observe must be called first so the observer
 * exists; after that, initConnections (using the stored org code) or initConnectionsV2 (using an
 * auth code) starts a request. Each successful response replaces all stored connections, publishes
 * the box through connections, and passes the org name and any error message to a CommonViewModel.
 */
package cn.renridex.videochat.viewmodel;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import cn.renridex.videochat.ObjectBox;
import cn.renridex.videochat.R;
import cn.renridex.videochat.entity.Connection;
import cn.renridex.videochat.entity.IncomingConnection;
import cn.renridex.videochat.model.ResponseModel;
import cn.renridex.videochat.model.UrlModel;
import cn.renridex.videochat.util.HttpUtil;

import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;

import io.objectbox.Box;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import okhttp3.FormBody;

public class ConnectionViewModel extends ViewModel {
    private final static String TAG = "ConnectionViewModel";
    /**
     * Carries the Box itself rather than a list, so observers read whatever it holds when they
     * query it.
     */
    public final MutableLiveData<Box<Connection>> connections = new MutableLiveData<>();
    public final MutableLiveData<ResponseModel> responseModel = new MutableLiveData<>();
    private Context context;

    /**
     * The context must be a LifecycleOwner. Its application context is kept for the string lookup
     * in initConnectionsV2, so call this before either init method.
     */
    public void observe(Context context, CommonViewModel commonViewModel) {
        this.context = context.getApplicationContext();
        System.out.println("ConnectionViewModel.observe ");
        System.out.println(commonViewModel);

        responseModel.observe((LifecycleOwner) context, (response) -> {
            System.out.println("responseModel.observe");
            // Both stores are cleared before the success check, so a failed response also leaves
            // no stored connections.
            Box<Connection> box = ObjectBox.get().boxFor(Connection.class);
            box.removeAll();
            Box<IncomingConnection> boxIncomingConnection = ObjectBox.get().boxFor(IncomingConnection.class);
            boxIncomingConnection.removeAll();

            if (response.isSuccess()) {
                ArrayList<UrlModel> list = response.getData();
                System.out.println(list);
                // build connections
                // Declared outside the loop, so an entry whose URL lacks "?streamid=" reuses the
                // previous entry's stream id, or "" for the first entry.
                String streamid = "";
                for (UrlModel urlModel : list) {
                    System.out.println(urlModel.getUrl());
                    System.out.println(urlModel.getActive());
                    String uri = "";
                    if (urlModel.getUrl().contains("?streamid=")) {
                        String[] parts = urlModel.getUrl().split("\\?streamid=");
                        uri = parts[0];
                        streamid = parts[1];
                    } else {
                        uri = urlModel.getUrl();
                    }

                    // request entries become incoming connections and publish entries become
                    // outgoing ones; an entry with any other mode is not stored.
                    switch (urlModel.getMode()) {
                        case "request":
                            IncomingConnection incomingConnection = new IncomingConnection();
                            // The display name is the entry's number followed by a fixed suffix.
                            incomingConnection.name = urlModel.getNumber() + "号机";
                            incomingConnection.url = uri;
                            incomingConnection.streamid = streamid;
                            incomingConnection.active = urlModel.getActive();
                            boxIncomingConnection.put(incomingConnection);
                            break;
                        case "publish":
                            Connection connection = new Connection();
                            connection.name = urlModel.getNumber() + "号机";
                            connection.url = uri;
                            connection.streamid = streamid;
                            connection.active = urlModel.getActive();
                            box.put(connection);
                            break;
                    }
                }


                connections.postValue(box);
                // The org name goes through CommonViewModel and is saved there, while the auth
                // code is written only to preferences, so CommonViewModel's authCode LiveData
                // keeps its old value.
                commonViewModel.setOrgName(response.getOrgName());

                SPStaticUtils.put("auth_code", response.getAuthCode());
            } else {
                // On failure the server message is logged and sent as a toast, and the stores stay
                // empty.
                Log.e(TAG, "response::" + response.getMessage());
                commonViewModel.setToastMessage(response.getMessage());
            }
        });
    }

    public void initConnections(Context context) {
        System.out.println("initConnections");

        String mOrgCode = SPStaticUtils.getString("org_code", "");
        Log.e("Player", "org_code:" + mOrgCode);
        // The org code is read before the thread starts, and the response is posted because this
        // runs off the main thread. On any IOException nothing is posted, so the observer does not
        // run; an unknown host is shown as a toast.
        Thread thread = new Thread(() -> {
            HttpUtil httpUtil = new HttpUtil();
            try {
                Gson gson = new Gson();
                // type[] and mode[] are sent as repeated form fields, asking for camera URLs in
                // both publish and request modes.
                FormBody requestBody = new FormBody.Builder()
                        .add("code", mOrgCode)
                        .add("type[]", "camera")
                        .add("mode[]","publish")
                        .add("mode[]","request")
                        .build();

                String res = httpUtil.post("https://media.videohub.example/api/url/urls", requestBody);
                ResponseModel resp = gson.fromJson(res, ResponseModel.class);
                responseModel.postValue(resp);
            } catch (UnknownHostException e) {
                ToastUtils.showLong(R.string.not_connected);
            } catch (IOException e) {
                Log.e(TAG, "exception:" + e.getMessage());
            }
        });
        thread.start();

    }

    /**
     * Follows the same flow as initConnections but sends the given auth code instead of the stored
     * org code, and reports an unknown host through CommonViewModel's toast message.
     */
    public void initConnectionsV2(String authCode,CommonViewModel commonViewModel) {
        System.out.println("initConnections");

        Log.e("Player", "auth_code:" + authCode);
        Thread thread = new Thread(() -> {
            HttpUtil httpUtil = new HttpUtil();
            try {
                Gson gson = new Gson();
                FormBody requestBody = new FormBody.Builder()
                        .add("auth_code", authCode)
                        .build();

                String res = httpUtil.post("https://media.videohub.example/api/org_code/urls", requestBody);
                System.out.println("response:");
                System.out.println(res);
                ResponseModel resp = gson.fromJson(res, ResponseModel.class);
                // Posted from the worker thread; the observer registered in observe then rebuilds
                // the stores on the main thread.
                responseModel.postValue(resp);
            } catch (UnknownHostException e) {
                // setToastMessage posts its value, so it can be called from this worker thread.
                commonViewModel.setToastMessage(context.getString(R.string.not_connected));
            } catch (IOException e) {
                Log.e(TAG, "exception:" + e.getMessage());
            }
        });
        thread.start();
    }

}
