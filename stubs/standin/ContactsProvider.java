/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which the
 * Android host here lacks: a run or test registers it with
 * Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY) and adds
 * the phone's contacts with add(name, number). It answers PhoneLookup's DISPLAY_NAME for a
 * number, matched loosely by its trailing digits as the phone does (PhoneNumberUtils.compare),
 * and a picked contact's (content://com.android.contacts/data/phones/<id>) DISPLAY_NAME and NUMBER.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactsProvider extends ContentProvider {

    private static final List<String[]> sContacts = new ArrayList<>();

    /**
     * Adds a contact and answers the URI that the contact picker would hand back for it.
     */
    public static synchronized Uri add(String name, String number) {
        sContacts.add(new String[]{name, number});
        return ContentUris.withAppendedId(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, sContacts.size());
    }

    public static synchronized void clear() {
        sContacts.clear();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        List<String> segments = uri.getPathSegments();
        if (segments.get(0).equals(ContactsContract.PhoneLookup.CONTENT_FILTER_URI.getLastPathSegment())) {
            String number = uri.getLastPathSegment();
            for (String[] contact : sContacts) {
                if (PhoneNumberUtils.compare(contact[1], number)) {
                    addRow(cursor, projection, contact);
                }
            }
        } else {
            int index = (int) ContentUris.parseId(uri) - 1;
            if (index >= 0 && index < sContacts.size()) {
                addRow(cursor, projection, sContacts.get(index));
            }
        }
        return cursor;
    }

    private static void addRow(MatrixCursor cursor, String[] projection, String[] contact) {
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            row[i] = projection[i].equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? contact[1] : contact[0];
        }
        cursor.addRow(row);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
