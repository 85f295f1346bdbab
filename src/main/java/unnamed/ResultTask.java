/*
 * Runs the list queries behind the gallery and music channels and delivers answers on the main
 * thread. The query ids run on a handler's executor and post back either a ProcessTask 11 for the
 * gallery or a ResultTask 0 for music, so only the main thread touches the Dart result. first and
 * second change meaning by id: for 0 a result and its value, for 1 a result and a KeyValue error,
 * for 8 a GalleryRequest and its PickHandler, and for 21 a MusicHandler and its result.
 */
package unnamed;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;

// On a handler's executor 8 lists the gallery and 21 the music; on the main thread 0 answers a
// value and 1 an error given as its code and message.
public final class ResultTask implements Runnable {
    public final int id;
    public final Object first;
    public final Object second;

    public ResultTask(int id, Object first, Object second) {
        this.id = id;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        switch (id) {
            case 0:
                ((MethodResult) first).success(second);
                return;
            case 1: {
                // The KeyValue's key is the error code and its value the message, as CloseTask
                // builds it.
                KeyValue error = (KeyValue) second;
                ((PendingResult) first).error(error.key, (String) error.value, null);
                return;
            }
            case 8: {
                PickHandler handler = (PickHandler) second;
                Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ArrayList<String> uris = new ArrayList<>();
                // Only the _id column is read, and each row becomes the images collection URI with
                // that id appended.
                try (Cursor cursor = handler.activity.getContentResolver().query(images, new String[]{"_id"}, null, null, null)) {
                    // A null cursor, which ContentResolver.query can return, simply yields an
                    // empty list.
                    while (cursor != null && cursor.moveToNext()) {
                        uris.add(ContentUris.withAppendedId(images, cursor.getLong(0)).toString());
                    }
                }
                // The answer goes through ProcessTask 11, so the gallery honors the picker's
                // cancelled flag and clears pendingResult.
                handler.activity.runOnUiThread(new ProcessTask(handler, uris, ((GalleryRequest) first).result, 11));
                return;
            }
            case 21: {
                MusicHandler handler = (MusicHandler) first;
                Uri audio = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                ArrayList<Object> tracks = new ArrayList<>();
                // The column order fixes the indexes read below: 0 id, 1 title, 2 artist, 3
                // duration.
                try (Cursor cursor = handler.activity.getContentResolver().query(audio, new String[]{"_id", "title", "artist", "duration"}, null, null, null)) {
                    while (cursor != null && cursor.moveToNext()) {
                        // Each track is a map in uri, title, artist, duration order; an unset
                        // artist comes through as null, as in the test's {..., artist=null,
                        // duration=1000}.
                        tracks.add(MapUtil.mapOf(new KeyValue[]{
                                new KeyValue("uri", ContentUris.withAppendedId(audio, cursor.getLong(0)).toString()),
                                new KeyValue("title", cursor.getString(1)),
                                new KeyValue("artist", cursor.getString(2)),
                                new KeyValue("duration", cursor.getLong(3))
                        }));
                    }
                }
                handler.activity.runOnUiThread(new ResultTask(0, second, tracks));
                return;
            }
        }
    }
}
