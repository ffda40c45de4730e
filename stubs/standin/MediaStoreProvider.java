/*
 * Stand-in for the phone's media store (authority media), which the Android host here lacks: a
 * run or test registers it with Robolectric.setupContentProvider(MediaStoreProvider.class,
 * MediaStore.AUTHORITY). It answers a video's SIZE, selected by its DATA path, from the file's
 * real size; a missing file has no row.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class MediaStoreProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Video.VideoColumns.SIZE});
        File file = new File(selectionArgs[0]);
        if (file.isFile()) {
            cursor.addRow(new Object[]{file.length()});
        }
        return cursor;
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
