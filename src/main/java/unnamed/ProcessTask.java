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
        PickHandler pickHandler = (PickHandler) this.handler;
        if (this.id == 10) {
            Object answer;
            try (InputStream in = pickHandler.activity.getContentResolver().openInputStream((Uri) this.value)) {
                File file = File.createTempFile("pick", null, pickHandler.activity.getCacheDir());
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                answer = file.getPath();
            } catch (Exception e) {
                answer = e;
            }
            pickHandler.activity.runOnUiThread(new ProcessTask(pickHandler, answer, this.result, 11));
            return;
        }
        if (pickHandler.cancelled) {
            return;
        }
        pickHandler.pendingResult = null;
        if (this.value instanceof String) {
            ((MethodResult) this.result).success(this.value);
        } else {
            ((MethodResult) this.result).error("PICK_FAILED", String.valueOf(this.value), null);
        }
    }
}
