/*
 * Represents a user built either from a JSON record or from a mobile number alone. The seven keys
 * each have a getter and setter of the same name, so a record produced by getJsonRecord can be
 * passed back to updateWithRecord to restore the same values.
 */
package com.melvonix.qreeting.model;

import org.json.JSONObject;

public class VDTUser extends VDTObject{

    private static final String [] KEYS = {
            "DOB",
            "FullName",
            "Gender",
            "MobileNo",
            "RegistrationDate",
            "State",
            "Status"
    };

    //region Fields
    private String mDOB;
    private String mFullName;
    private String mGender;
    private String mMobileNo;
    private String mRegistrationDate;
    private String mState;
    private Integer mStatus;
    //endregion

    //region Constructor
    public VDTUser(String mobileNo) {
        // Passing null skips record parsing, so only the mobile number is set. The other six
        // fields stay null, and getJsonRecord then yields just MobileNo.
        super(null);
        mMobileNo = mobileNo;
    }

    public VDTUser(JSONObject jsonObject) {
        super(jsonObject);
    }
    //endregion

    @Override
    public String[] getKEYS() {
        return KEYS;
    }

    //region Getters, Setters
    public String getDOB() {
        return mDOB;
    }

    public void setDOB(String mDOB) {
        this.mDOB = mDOB;
    }

    public String getFullName() {
        return mFullName;
    }

    public void setFullName(String mFullName) {
        this.mFullName = mFullName;
    }

    public String getGender() {
        return mGender;
    }

    public void setGender(String mGender) {
        this.mGender = mGender;
    }

    public String getMobileNo() {
        return mMobileNo;
    }

    public void setMobileNo(String mMobileNo) {
        this.mMobileNo = mMobileNo;
    }

    public String getRegistrationDate() {
        return mRegistrationDate;
    }

    public void setRegistrationDate(String mRegistrationDate) {
        this.mRegistrationDate = mRegistrationDate;
    }

    public String getState() {
        return mState;
    }

    public void setState(String mState) {
        this.mState = mState;
    }

    public Integer getStatus() {
        return mStatus;
    }

    /**
     * Receives the raw JSON value from updateWithRecord. A whole number within int range arrives
     * as an Integer and fits; a string, a decimal or a larger number fails the invoke, is logged,
     * and leaves mStatus unchanged.
     */
    public void setStatus(Integer mStatus) {
        this.mStatus = mStatus;
    }
    //endregion

}
