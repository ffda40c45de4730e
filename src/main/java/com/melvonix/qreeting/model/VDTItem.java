/*
 * Describes an item parsed from a JSON record. The constructor hands the record to the base class,
 * which finds each setter this class declares and passes in the raw value under the key equal to
 * the setter name without "set". Fields the record lacks, or whose value type does not match the
 * setter, stay null. Accessors then read and write the fields directly.
 */
package com.melvonix.qreeting.model;

import org.json.JSONObject;

public class VDTItem extends VDTObject {
    private static final String [] KEYS = {
            "CanOverwrite",
            "FlavourTypeName",
            "PackagingTypeName",
            "QRCodeID",
            "TotalScanned",
            "ValidDay",
            "IsMsgAttached"
    };

    //region Fields
    private Integer mCanOverwrite;
    private String mFlavourTypeName;
    private Integer mNoExpiry;
    private String mPackagingTypeName;
    private String mQRCodeID;
    private Integer mTotalScanned;
    private Integer mValidDay;
    private Integer mIsMsgAttached;
    //endregion

    public VDTItem(JSONObject jsonObject) {
        // The base constructor fills the fields before this body runs; they carry no initializers,
        // so the parsed values survive, whereas an initializer such as = 0 would overwrite them
        // once super returns. Because setNoExpiry is declared here, a "NoExpiry" key in the record
        // is read as well.
        super(jsonObject);
    }

    public Integer getCanOverwrite() {
        return mCanOverwrite;
    }

    public void setCanOverwrite(Integer mCanOverwrite) {
        this.mCanOverwrite = mCanOverwrite;
    }

    public String getFlavourTypeName() {
        return mFlavourTypeName;
    }

    public void setFlavourTypeName(String mFlavourTypeName) {
        this.mFlavourTypeName = mFlavourTypeName;
    }

    public Integer getNoExpiry() {
        return mNoExpiry;
    }

    public void setNoExpiry(Integer mNoExpiry) {
        this.mNoExpiry = mNoExpiry;
    }

    public String getPackagingTypeName() {
        return mPackagingTypeName;
    }

    public void setPackagingTypeName(String mPackagingTypeName) {
        this.mPackagingTypeName = mPackagingTypeName;
    }

    public String getQRCodeID() {
        return mQRCodeID;
    }

    public void setQRCodeID(String mQRCodeID) {
        this.mQRCodeID = mQRCodeID;
    }

    public Integer getTotalScanned() {
        return mTotalScanned;
    }

    public void setTotalScanned(Integer mTotalScanned) {
        this.mTotalScanned = mTotalScanned;
    }

    public Integer getValidDay() {
        return mValidDay;
    }

    public void setValidDay(Integer mValidDay) {
        this.mValidDay = mValidDay;
    }

    public Integer getIsMsgAttached() {
        return mIsMsgAttached;
    }

    public void setIsMsgAttached(Integer mIsMsgAttached) {
        this.mIsMsgAttached = mIsMsgAttached;
    }
}
