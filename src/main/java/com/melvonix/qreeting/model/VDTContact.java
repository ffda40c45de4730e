/*
 * Holds a contact's name and number as two plain strings, set and read through accessors, with no
 * JSON mapping or parceling of its own.
 */
package com.melvonix.qreeting.model;

public class VDTContact {

    private String mContactName;
    private String mContactNumber;

    public void setContactName(String contactName) {
        mContactName = contactName;
    }

    public String getContactName() {
        return mContactName;
    }

    public void setContactNumber(String contactNumber) {
        mContactNumber = contactNumber;
    }

    public String getContactNumber() {
        return mContactNumber;
    }
}
