/*
 * Checks the model classes against their JSON records. A VDTMessage rebuilt from its own record,
 * or read back from a Parcel, must give the same JSON text. Values of an unexpected type or null
 * are dropped from the record, and an acknowledgement without a code still yields an API error
 * with its message. The test runs under Robolectric only for Parcel, without AppTest's host.
 */
package com.melvonix.qreeting.model;

import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class VDTObjectTest {

    /**
     * ID is a string while CanOverwrite and Status are numbers, the types the third test shows are
     * kept.
     */
    private static final String MESSAGE = "{\"ID\":\"7\",\"Message\":\"Hi\",\"Subject\":\"\",\"Type\":\"\",\"TypeDesc\":\"\","
            + "\"FileExtension\":\".jpg\",\"CanOverwrite\":1,\"FileUrl\":\"http://127.0.0.1/files/a.jpg\",\"Latitude\":\"3.1\","
            + "\"Longitude\":\"101.6\",\"PostedDate\":\"2026-12-17 10:00\",\"QRCodeID\":\"QRT-1001\",\"Receiver\":\"60198765432\","
            + "\"Sender\":\"60123456789\",\"Status\":1}";

    @Test
    public void aMessageAndAnAnnouncementRoundTripThroughTheirJsonRecords() throws Exception {
        JSONObject json = new JSONObject(MESSAGE);
        // The JSON text is compared, so the rebuilt record must list the same keys with the same
        // values in the same order.
        assertEquals(json.toString(), new VDTMessage(new VDTMessage(json).getJsonRecord()).getJsonRecord().toString());
        // Same length means no key of the input is lost and none is added.
        assertEquals(json.length(), new VDTMessage(json).getJsonRecord().length());

        JSONObject announcement = new JSONObject("{\"Type\":\"0\",\"TypeDesc\":\"Promotion\",\"Subject\":\"S\",\"Message\":\"M\","
                + "\"FileExtension\":\".png\",\"Url\":\"http://127.0.0.1/files/b.png\"}");
        assertEquals(announcement.toString(), new VDTAnnouncement(announcement).getJsonRecord().toString());
    }

    @Test
    public void aMessageRoundTripsThroughAParcel() throws Exception {
        VDTMessage message = new VDTMessage(new JSONObject(MESSAGE));
        Parcel parcel = Parcel.obtain();
        message.writeToParcel(parcel, 0);
        // The parcel must be rewound before reading, or createFromParcel would start after the
        // written data.
        parcel.setDataPosition(0);
        VDTMessage copy = VDTMessage.CREATOR.createFromParcel(parcel);
        assertEquals(message.getJsonRecord().toString(), copy.getJsonRecord().toString());

        // A record without CanOverwrite or Status checks that missing values are still missing
        // after the parcel instead of coming back as defaults.
        VDTMessage withoutFlags = new VDTMessage(new JSONObject("{\"ID\":\"8\",\"Message\":\"Hi\"}"));
        parcel = Parcel.obtain();
        withoutFlags.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        copy = VDTMessage.CREATOR.createFromParcel(parcel);
        assertEquals("{\"ID\":\"8\",\"Message\":\"Hi\"}", copy.getJsonRecord().toString());
    }

    @Test
    public void valuesOfAnotherTypeOrNullAreSkippedAndAMissingCodeIsAnError() throws Exception {
        // A numeric ID, a null Message and Status 3000000000, above int's maximum of 2147483647,
        // are all dropped, leaving only Sender.
        VDTMessage message = new VDTMessage(new JSONObject("{\"ID\":7,\"Message\":null,\"Status\":3000000000,\"Sender\":\"60123456789\"}"));
        assertEquals("{\"Sender\":\"60123456789\"}", message.getJsonRecord().toString());

        VDTAcknowledgement acknowledgement = new VDTAcknowledgement(new JSONObject("{\"Message\":\"Server busy\"}"));
        // The record has no code, yet getAPIError returns an error carrying the server's message.
        assertEquals("Server busy", acknowledgement.getAPIError().getMessage());
    }
}
