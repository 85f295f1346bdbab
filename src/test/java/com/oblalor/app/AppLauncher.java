package com.oblalor.app;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app under Robolectric and plays Dart: sends each call of the file named by -Dcalls
 * ("channel method key=value ..."), prints its answer and the calls the app made towards Dart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void run() throws Exception {
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        for (String line : Files.readAllLines(Path.of(System.getProperty("calls")))) {
            String[] words = line.trim().split("\\s+");
            if (words.length < 2) {
                continue;
            }
            ArrayList<Object> arguments = new ArrayList<>();
            for (int i = 2; i < words.length; i++) {
                String[] pair = words[i].split("=", 2);
                arguments.add(pair[0]);
                arguments.add(pair[1].matches("true|false") ? Boolean.valueOf(pair[1]) : pair[1].matches("-?\\d+") ? (Object) Integer.valueOf(pair[1]) : pair[1]);
            }
            System.out.println(line + " -> " + DartCall.send(app.get(), words[0], words[1], arguments.toArray()).await());
        }
        System.out.println("calls towards Dart: " + app.get().flutterEngine.dartExecutor.messenger.sent);
        app.destroy();
    }
}
