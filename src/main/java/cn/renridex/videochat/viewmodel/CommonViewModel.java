/*
 * Holds app-wide state as LiveData values (organisation name and code, auth code, camera number,
 * tally data, toast messages) and saves the org name, org code, auth code and camera number
 * through SPStaticUtils. A new instance restores the org code and camera number from those
 * preferences. setCameraNo and setTalkbackOn also rewrite the active flags of the Connection and
 * IncomingConnection records stored in ObjectBox, so the camera choice and the talkback switch
 * reach the connection store. Setters that use setValue must run on the main thread, while
 * setToastMessage and setTally post their values and can be called from worker threads.
 */
package cn.renridex.videochat.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import cn.renridex.videochat.ObjectBox;
import cn.renridex.videochat.entity.Connection;
import cn.renridex.videochat.entity.IncomingConnection;

import com.blankj.utilcode.util.SPStaticUtils;

import io.objectbox.Box;

import java.util.List;

import org.json.JSONObject;

public class CommonViewModel extends ViewModel {
    /**
     * Starts on and lives only in memory; setTalkbackOn changes it, while setCameraNo only prints
     * it.
     */
    private boolean isTalkbackOn = true;
    private MutableLiveData<String> orgName = new MutableLiveData<>();
    private MutableLiveData<String> orgCode = new MutableLiveData<>();
    private MutableLiveData<String> authCode = new MutableLiveData<>();
    private MutableLiveData<Integer> cameraNo = new MutableLiveData<>();
    private MutableLiveData<JSONObject> tally = new MutableLiveData<>();
    public MutableLiveData<Boolean> isLiveOn = new MutableLiveData<>();
    // 错误消息
    private MutableLiveData<String> toastMessage = new MutableLiveData<>();

    public MutableLiveData<String> deviceInfo = new MutableLiveData<>();

    /**
     * Only org_code and camera_no are read back, with an empty string and 0 as defaults, so
     * orgName and authCode have no value until their setters run, even though those setters save
     * them.
     */
    public CommonViewModel() {
        System.out.println("CommonViewModel initial");
        orgCode.setValue(SPStaticUtils.getString("org_code",""));
        cameraNo.setValue(SPStaticUtils.getInt("camera_no",0));
    }

    public void setOrgName(String orgName) {
        this.orgName.setValue(orgName);
        SPStaticUtils.put("org_name", orgName);
    }

    public MutableLiveData<String> getOrgName() {
        return orgName;
    }

    public void setOrgCode(String orgCode) {
        System.out.println("setOrgCode:" + orgCode);
        this.orgCode.setValue(orgCode);
        SPStaticUtils.put("org_code", orgCode);
    }

    public MutableLiveData<String> getOrgCode() {
        return orgCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode.setValue(authCode);
        SPStaticUtils.put("auth_code", authCode);
    }

    public MutableLiveData<String> getAuthCode() {
        return authCode;
    }

    /**
     * postValue lets worker threads report errors; if several messages are posted before the main
     * thread runs, observers get only the last one.
     */
    public void setToastMessage(String message) {
        toastMessage.postValue(message);
    }

    public MutableLiveData<String> getToastMessage() {
        return toastMessage;
    }

    /**
     * cameraNo is unboxed in the comparisons below, so it must not be null. It is persisted so
     * the constructor restores it.
     */
    public void setCameraNo(Integer cameraNo) {
        this.cameraNo.setValue(cameraNo);
        SPStaticUtils.put("camera_no", cameraNo);
        System.out.println("isTalkbackOn:"+isTalkbackOn);
        // 设置对讲和回送
        Box<Connection> box = ObjectBox.get().boxFor(Connection.class);
        List<Connection> connections = box.getAll();
        Box<IncomingConnection> boxIncomingConnection = ObjectBox.get().boxFor(IncomingConnection.class);
        List<IncomingConnection> incomingConnectionList = boxIncomingConnection.getAll();
        // The loop runs over the outgoing list and reads the incoming list at the same index, so
        // it expects at least as many incoming connections as outgoing ones; each record is
        // written back as soon as its flag is set.
        for (int i = 0; i < connections.size(); i++) {
            Connection c = connections.get(i);
            // Exactly one outgoing connection is active, the one at index cameraNo. Every incoming
            // one except that index is active. With cameraNo = 1 and three of each, connection 1
            // is on, and incoming 0 and 2 are on.
            c.active = cameraNo == i;
            box.put(c);
            // for incoming connection
            IncomingConnection ic = incomingConnectionList.get(i);
            ic.active = cameraNo != i;
            boxIncomingConnection.put(ic);
        }
    }

    public MutableLiveData<Integer> getCameraNo() {
        return cameraNo;
    }

    /**
     * Every incoming connection takes the switch value, but only one outgoing connection is
     * changed; the others are saved again with their flags unchanged.
     */
    public void setTalkbackOn(boolean talkbackOn) {
        isTalkbackOn = talkbackOn;
        Box<IncomingConnection> boxIncomingConnection = ObjectBox.get().boxFor(IncomingConnection.class);
        List<IncomingConnection> incomingConnectionList = boxIncomingConnection.getAll();
        for (IncomingConnection ic : incomingConnectionList) {
            ic.active = talkbackOn;
            boxIncomingConnection.put(ic);
        }

        Box<Connection> box = ObjectBox.get().boxFor(Connection.class);
        List<Connection> connections = box.getAll();
        // Maps the camera number to the odd position 2*(cameraNo-1)+1: cameraNo 2 gives curIndex 1
        // and targets connection 3, while cameraNo 0 gives -1 and matches no connection.
        int curIndex = getCameraNo().getValue() - 1;
        System.out.println("size::"+connections.size() +" "+ getCameraNo().getValue());
        for (Connection c : connections) {
            int index = connections.indexOf(c);
            System.out.println("index::"+index);
            System.out.println("streamid:"+c.streamid);
            if (index == curIndex * 2 + 1) {
                c.active = talkbackOn;
            }
            box.put(c);
        }
    }

    public boolean isTalkbackOn() {
        return isTalkbackOn;
    }

    /**
     * Posted so a network thread can deliver it; unlike the codes, it is not saved to preferences.
     */
    public void setTally(JSONObject tally) {
        this.tally.postValue(tally);
    }

    public MutableLiveData<JSONObject> getTally() {
        return tally;
    }
}
