/*
 * Models a message between two parties, built from a JSON record through the base class's setter
 * lookup, empty, or from a Parcel. getKEYS names the fields the base class turns back into JSON.
 * writeToParcel and the Parcel constructor carry the same fifteen fields between components in one
 * fixed order. getCorrespondent asks the REST API singleton for the current user and picks
 * whichever party is not that user.
 */
package com.melvonix.qreeting.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.melvonix.qreeting.api.VDTRestAPI;

import org.json.JSONObject;

public class VDTMessage extends VDTObject implements Parcelable {
    private static final String [] KEYS = {
            "ID",
            "Message",
            "Subject",
            "Type",
            "TypeDesc",
            "FileExtension",
            "CanOverwrite",
            "FileUrl",
            "Latitude",
            "Longitude",
            "PostedDate",
            "QRCodeID",
            "Receiver",
            "Sender",
            "Status"
    };

    //region Public Static Attributes
    public static final int MESSAGE_STATUS_VIEWED = 0;
    /**
     * getStatus() returns an Integer that may be null, so compare it with these values using
     * equals or after a null check rather than by unboxing.
     */
    public static final int MESSAGE_STATUS_UNREAD = 1;
    //endregion

    //region Fields
    private String mID;
    private String mMessage;
    private String mSubject;
    private String mType;
    private String mTypeDesc;
    private String mFileExtension;
    private Integer mCanOverwrite;
    private String mFileUrl;
    private String mLatitude;
    private String mLongitude;
    private String mPostedDate;
    private String mQRCodeID;
    private String mReceiver;
    private String mSender;
    private Integer mStatus;
    //endregion

    //region Constructor
    public VDTMessage(JSONObject jsonObject) {
        // As in the base constructor, fields are set while super runs; none has an initializer, so
        // nothing resets them afterwards.
        super(jsonObject);
    }

    /**
     * Leaves every field null.
     */
    public VDTMessage() {}

    /**
     * Reads the fifteen fields in exactly the order writeToParcel writes them; moving or adding a
     * field on one side alone shifts every later value. readValue returns null where null was
     * written, so the two Integer fields can come back null.
     */
    public VDTMessage(Parcel in) {
        mID = in.readString();
        mMessage = in.readString();
        mSubject = in.readString();
        mType = in.readString();
        mTypeDesc = in.readString();
        mFileExtension = in.readString();
        mCanOverwrite = (Integer) in.readValue(Integer.class.getClassLoader());
        mFileUrl = in.readString();
        mLatitude = in.readString();
        mLongitude = in.readString();
        mPostedDate = in.readString();
        mQRCodeID = in.readString();
        mReceiver = in.readString();
        mSender = in.readString();
        mStatus = (Integer) in.readValue(Integer.class.getClassLoader());
    }
    //endregion

    @Override
    public String[] getKEYS() {
        // getJsonRecord calls "get" plus each key here by reflection, so every entry needs a
        // public no-argument getter with that exact suffix; "ID" maps to getID.
        return KEYS;
    }

    //region Getters, Setters
    public String getID() {
        return mID;
    }

    public void setID(String mID) {
        this.mID = mID;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    public String getSubject() {
        return mSubject;
    }

    public void setSubject(String mSubject) {
        this.mSubject = mSubject;
    }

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

    public String getFileExtension() {
        return mFileExtension;
    }

    public void setFileExtension(String mFileExtension) {
        this.mFileExtension = mFileExtension;
    }

    public Integer getCanOverwrite() {
        return mCanOverwrite;
    }

    public void setCanOverwrite(Integer mCanOverwrite) {
        this.mCanOverwrite = mCanOverwrite;
    }

    public String getFileUrl() {
        return mFileUrl;
    }

    public void setFileUrl(String mFileUrl) {
        this.mFileUrl = mFileUrl;
    }

    public String getLatitude() {
        return mLatitude;
    }

    public void setLatitude(String mLatitude) {
        this.mLatitude = mLatitude;
    }

    public String getLongitude() {
        return mLongitude;
    }

    public void setLongitude(String mLongitude) {
        this.mLongitude = mLongitude;
    }

    public String getPostedDate() {
        return mPostedDate;
    }

    public void setPostedDate(String mPostedDate) {
        this.mPostedDate = mPostedDate;
    }

    public String getQRCodeID() {
        return mQRCodeID;
    }

    public void setQRCodeID(String mQRCodeID) {
        this.mQRCodeID = mQRCodeID;
    }

    public String getReceiver() {
        return mReceiver;
    }

    public void setReceiver(String mReceiver) {
        this.mReceiver = mReceiver;
    }

    public String getSender() {
        return mSender;
    }

    public void setSender(String mSender) {
        this.mSender = mSender;
    }

    public Integer getStatus() {
        return mStatus;
    }

    public void setStatus(Integer mStatus) {
        this.mStatus = mStatus;
    }
    //endregion

    //region Public Methods
    public String getCorrespondent(Context context) {
        // Returns the other party. If the current user's mobile number is "555" and the sender is
        // "555", the receiver is returned; with any other sender, the sender is returned. With no
        // current user the result is null.
        VDTUser user = VDTRestAPI.getInstance(context).getCurrentUser();
        if (user != null) {
            return user.getMobileNo().equals(getSender()) ? getReceiver() : getSender();
        } else {
            return null;
        }
    }

    //region Parcelable
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * The Parcelable framework uses this to rebuild messages: single ones through the Parcel
     * constructor, and arrays through newArray, whose slots start null.
     */
    public static final Creator<VDTMessage> CREATOR = new Creator<VDTMessage>() {

        @Override
        public VDTMessage createFromParcel(Parcel in) {
            return new VDTMessage(in);
        }

        @Override
        public VDTMessage[] newArray(int size) {
            return new VDTMessage[size];
        }
    };

    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the Parcel constructor field for field.
        dest.writeString(mID);
        dest.writeString(mMessage);
        dest.writeString(mSubject);
        dest.writeString(mType);
        dest.writeString(mTypeDesc);
        dest.writeString(mFileExtension);
        // writeValue keeps a null mCanOverwrite or mStatus, as a message without them has.
        dest.writeValue(mCanOverwrite);
        dest.writeString(mFileUrl);
        dest.writeString(mLatitude);
        dest.writeString(mLongitude);
        dest.writeString(mPostedDate);
        dest.writeString(mQRCodeID);
        dest.writeString(mReceiver);
        dest.writeString(mSender);
        dest.writeValue(mStatus);
    }
    //endregion

    //endregion
}
