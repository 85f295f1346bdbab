/*
 * Acts as both the outgoing call and its reply handler. send puts a method call on the engine's
 * messenger with this object as the reply, and await spins the main looper until the reply lands.
 * The three reply methods record the outcome, folding errors into value as code and message, so
 * toString gives one printable answer. launch drives a whole app from a file named by the calls
 * system property, printing each line's answer and finally the calls the app sent to Dart.
 */
package com.oblalor.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.concurrent.locks.LockSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import unnamed.MethodResult;

/** Plays Dart: a call through the engine's messenger and its answer; launch plays a file of calls. */
@RunWith(RobolectricTestRunner.class)
public final class DartCall implements MethodResult {
    public boolean answered;
    public Object value;
    public String error;

    public static DartCall send(MainActivity activity, String channel, String method, Object... keysAndValues) {
        HashMap<Object, Object> arguments = new HashMap<>();
        // Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException on
        // the missing value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        DartCall call = new DartCall();
        activity.flutterEngine.dartExecutor.messenger.send(channel, method, arguments, call);
        return call;
    }

    // Runs the main looper until an answer from a worker thread is in, five seconds at most.
    public DartCall await() {
        // 1000 rounds, each idling the looper and then parking 5 ms; idling runs the runOnUiThread
        // posts that carry worker answers.
        for (int i = 0; i < 1000 && !answered; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(5000000);
        }
        return this;
    }

    public void success(Object value) {
        answered = true;
        this.value = value;
    }

    public void error(String code, String message, Object details) {
        // An error counts as an answer, with value set to code: message, so notImplemented prints
        // as notImplemented: null.
        success(code + ": " + message);
        error = code;
    }

    public void notImplemented() {
        error("notImplemented", null, null);
    }

    public String toString() {
        return answered ? String.valueOf(value) : "(no answer yet)";
    }

    @Test
    public void launch() throws Exception {
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        for (String line : Files.readAllLines(Path.of(System.getProperty("calls")))) {
            // Splits on runs of spaces or equals signs, so oblalor/video prepare path=/clip.mp4
            // yields channel, method, then the key path and the value /clip.mp4.
            String[] words = line.trim().split("[ =]+");
            Object[] arguments = new Object[Math.max(0, words.length - 2)];
            for (int i = 0; i < arguments.length; i++) {
                String word = words[i + 2];
                // true and false become Booleans and whole numbers become Integers; everything
                // else stays a string.
                arguments[i] = word.matches("true|false") ? Boolean.valueOf(word) : word.matches("-?\\d+") ? (Object) Integer.valueOf(word) : word;
            }
            // A line with fewer than two words prints with an empty answer and sends nothing.
            System.out.println(line + " -> " + (words.length < 2 ? "" : send(app.get(), words[0], words[1], arguments).await()));
        }
        System.out.println("calls towards Dart: " + app.get().flutterEngine.dartExecutor.messenger.sent);
        app.destroy();
    }
}
