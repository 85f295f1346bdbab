package com.oblalor.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.HashMap;
import unnamed.MethodResult;

/** Plays Dart for the tests and the launcher: one call through the engine's messenger, and its answer. */
public final class DartCall implements MethodResult {
    public boolean answered;
    public Object value;
    public String error;

    public static DartCall send(MainActivity activity, String channel, String method, Object... keysAndValues) {
        HashMap<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        DartCall call = new DartCall();
        activity.flutterEngine.dartExecutor.messenger.send(channel, method, arguments, call);
        return call;
    }

    // Runs the main looper until an answer from a worker thread is in, two seconds at most.
    public DartCall await() throws InterruptedException {
        for (int i = 0; i < 400 && !answered; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return this;
    }

    public void success(Object value) {
        answered = true;
        this.value = value;
    }

    public void error(String code, String message, Object details) {
        success(message);
        error = code;
    }

    public void notImplemented() {
        error("notImplemented", null, null);
    }

    public String toString() {
        return !answered ? "(no answer yet)" : error != null ? "error " + error + ": " + value : String.valueOf(value);
    }
}
