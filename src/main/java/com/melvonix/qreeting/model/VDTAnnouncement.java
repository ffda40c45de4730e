/*
 * Holds one announcement as six string fields with plain getters and setters. It names the JSON
 * keys it uses through getKEYS for the VDTObject base, which receives the JSON object in the
 * constructor.
 */
package com.melvonix.qreeting.model;

import org.json.JSONObject;

/**
 * One item of GetAnnouncement's "Data". Type "0" opens only after a QR scan.
 */
public class VDTAnnouncement extends VDTObject {
    /**
     * These are the capitalized JSON names, in the same order as the fields below: Type goes with
     * mType and so on, down to Url with mUrl.
     */
    private static final String [] KEYS = {
            "Type",
            "TypeDesc",
            "Subject",
            "Message",
            "FileExtension",
            "Url"
    };

    //region Fields
    private String mType;
    private String mTypeDesc;
    private String mSubject;
    private String mMessage;
    private String mFileExtension;
    private String mUrl;
    //endregion

    public VDTAnnouncement(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public String[] getKEYS() {
        // This returns the shared static array itself, so a caller that writes into it changes it
        // for every instance.
        return KEYS;
    }

    //region Getters, Setters
    public String getType() {
        return mType;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    public String getTypeDesc() {
        return mTypeDesc;
    }

    public void setTypeDesc(String mTypeDesc) {
        this.mTypeDesc = mTypeDesc;
    }

    public String getSubject() {
        return mSubject;
    }

    public void setSubject(String mSubject) {
        this.mSubject = mSubject;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    public String getFileExtension() {
        return mFileExtension;
    }

    public void setFileExtension(String mFileExtension) {
        this.mFileExtension = mFileExtension;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }
    //endregion
}
