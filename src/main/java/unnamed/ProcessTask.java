/*
 * Carries picker and gallery results across threads. Id 10 runs on the picker's executor, copies
 * the picked content into a fresh cache file and posts id 11 with either the file path or the
 * exception. Id 11, also posted by ResultTask 8 with a list of image URIs, answers the waiting
 * call unless the handler was cancelled. The fields are plain Objects because the two ids store
 * different things in them.
 */
package unnamed;

import android.net.Uri;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** 10 copies a picked URI into the cache dir on the picker's executor; 11 answers on the main thread. */
public final class ProcessTask implements Runnable {
    public final Object handler;
    public final Object value;
    public final Object result;
    public final int id;

    public ProcessTask(Object handler, Object value, Object result, int id) {
        this.handler = handler;
        this.value = value;
        this.result = result;
        this.id = id;
    }

    @Override
    public void run() {
        switch (id) {
            case 10: {
                PickHandler pickHandler = (PickHandler) handler;
                Object answer;
                // try-with-resources closes the input stream whether or not the copy succeeds.
                try (InputStream in = pickHandler.activity.getContentResolver().openInputStream((Uri) value)) {
                    // createTempFile gives each pick a unique name with the default .tmp suffix,
                    // so repeated picks never overwrite each other.
                    File file = File.createTempFile("pick", null, pickHandler.activity.getCacheDir());
                    // createTempFile has already created the empty file, so without
                    // REPLACE_EXISTING the copy would fail with FileAlreadyExistsException.
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    answer = file.getPath();
                } catch (Exception e) {
                    // Any failure, including a URI that cannot be opened, is carried forward as
                    // the answer instead of being thrown on the worker thread.
                    answer = e;
                }
                pickHandler.activity.runOnUiThread(new ProcessTask(handler, answer, result, 11));
                return;
            }
            case 11: {
                PickHandler pickHandler = (PickHandler) handler;
                // After the activity's destroy, the call stays unanswered.
                if (pickHandler.cancelled) {
                    return;
                }
                pickHandler.pendingResult = null;
                // An exception's string form, its class name plus message, becomes the PICK_FAILED
                // message; any other value, a path or a list, is a success.
                if (value instanceof Exception) {
                    ((MethodResult) result).error("PICK_FAILED", String.valueOf(value), null);
                } else {
                    ((MethodResult) result).success(value);
                }
                return;
            }
        }
    }
}
