/*
 * Serves as the base for the JSON-backed models, mapping between a JSONObject and a subclass's
 * accessors by reflection. Reading a record walks the subclass's own declared setters and matches
 * each to a JSON key by name. Writing a record walks the subclass's key list and calls the
 * matching public getters. An error on any single member is logged and skipped, so both directions
 * give a partial result rather than failing.
 */
package com.melvonix.qreeting.model;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class VDTObject {

    /**
     * Subclasses override this to list the keys getJsonRecord writes. This version returns null,
     * so getJsonRecord needs a subclass that overrides it.
     */
    public String[] getKEYS() {
        return null;
    }

    //region Constructor
    public VDTObject() {

    }

    /**
     * Runs while a subclass constructor is still inside its super call, so subclass fields must
     * not have initializers that would reset what this sets. A null record leaves every field at
     * its default.
     */
    public VDTObject(JSONObject jsonObject) {
        if (jsonObject != null) {
            updateWithRecord(jsonObject);
        }
    }
    //endregion

    //region Public Methods
    public JSONObject getJsonRecord() {
        // For each key, calls "get" plus the key, so "MobileNo" calls getMobileNo. Null results
        // are left out; a VDTUser holding only a mobile number therefore yields one entry.
        // getMethod finds only public methods.
        JSONObject jsonRecord = new JSONObject();

        for (String key : getKEYS()) {
            String selector = "get" + key;
            try {
                Method method = this.getClass().getMethod(selector);
                Object value = method.invoke(this);
                if (value != null) {
                    try {
                        jsonRecord.put(key, value);
                    } catch (JSONException e) {
                        Log.d(getClass().getSimpleName(), "JSONException for " + key);
                    }
                }

            } catch (NoSuchMethodException e) {
                Log.e(getClass().getSimpleName(), "NoSuchMethodException for " + selector);
            } catch (IllegalAccessException e) {
                Log.e(getClass().getSimpleName(), "IllegalAccessException for " + selector);
            } catch (InvocationTargetException e) {
                Log.e(getClass().getSimpleName(), "InvocationTargetException for " + selector);
            }
        }

        return jsonRecord;
    }

    public void updateWithRecord(JSONObject jsonRecord) {

        // getDeclaredMethods lists only the methods the concrete class itself declares, in no
        // fixed order; setters inherited from a parent class are not found.
        Method[] methods = this.getClass().getDeclaredMethods();

        for (Method m : methods) {
            if (m.getName().contains("set")) {
                // The key is the method name with every "set" removed: setDOB gives "DOB" and
                // setQRCodeID gives "QRCodeID". The lookup with has is case-sensitive.
                String fieldName = m.getName().replace("set", "");
                if (jsonRecord.has(fieldName)) {
                    try {
                        // The raw JSON value is passed, so its type must match the setter
                        // parameter, such as an Integer for setStatus. Keys absent from the record,
                        // and values of another type or null, leave the field unchanged.
                        m.invoke(this, jsonRecord.opt(fieldName));
                    } catch (IllegalArgumentException e) {
                        Log.e(getClass().getSimpleName(), "IllegalArgumentException for " + m.getName());
                    } catch (IllegalAccessException e) {
                        Log.e(getClass().getSimpleName(), "IllegalAccessException for " + m.getName());
                    } catch (InvocationTargetException e) {
                        Log.e(getClass().getSimpleName(), "InvocationTargetException for " + m.getName());
                    }
                }
            }
        }
    }
    //endregion
}
