package com.melvonix.qreeting.model;

import com.melvonix.network.volley.APTJsonVolleyError;

import org.json.JSONObject;

public class VDTAcknowledgement extends VDTObject {
    private static final String [] KEYS = {
            "Code",
            "Message"
    };

    //region Fields
    private Integer mCode;
    private String mMessage;
    //endregion

    public VDTAcknowledgement(JSONObject jsonObject) {
        super(jsonObject);
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    public Integer getCode() {
        return mCode;
    }

    public void setCode(Integer mCode) {
        this.mCode = mCode;
    }

    /**
     * Code 1001 counts as success and yields null. Any other code, or none, turns the server message
     * into an error for the caller.
     */
    public APTJsonVolleyError getAPIError() {
        if (Integer.valueOf(1001).equals(getCode())) {
            return null;
        } else {
            return new APTJsonVolleyError(getMessage());
        }
    }
}
