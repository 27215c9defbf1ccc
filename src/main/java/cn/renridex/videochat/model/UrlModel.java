package cn.renridex.videochat.model;

/**
 * One stream address of the organisation: mode "publish" (this camera sends to url) or "request"
 * (this device plays url); number is the camera it belongs to.
 */
public class UrlModel {
    private String url;
    private boolean active;
    private String mode;
    private int number;

    public String getUrl() {
        return url;
    }

    public boolean getActive() {
        return active;
    }

    public String getMode() {
        return mode;
    }

    public int getNumber() {
        return number;
    }

    @Override
    public String toString() {
        return "UrlModel{number=" + number + ", mode=" + mode + ", active=" + active + ", url=" + url + "}";
    }
}
