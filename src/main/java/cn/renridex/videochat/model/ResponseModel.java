/*
 * Gson fills these private fields by reflection and maps org_name and auth_code through
 * @SerializedName. A key missing from the reply leaves the field's default: success false, and the
 * strings and data null.
 */
package cn.renridex.videochat.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The backend's reply to the URL list calls:
 * {"success":true,"org_name":"...","auth_code":"...","data":[{"url":..,"active":..,"mode":..,"number":..}]}
 * or {"success":false,"message":"..."}.
 */
public class ResponseModel {
    private boolean success;
    private String message;
    @SerializedName("org_name")
    private String orgName;
    @SerializedName("auth_code")
    private String authCode;
    private ArrayList<UrlModel> data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getAuthCode() {
        return authCode;
    }

    /**
     * Returns the list object itself, which is null when the reply has no data key.
     */
    public ArrayList<UrlModel> getData() {
        return data;
    }
}
