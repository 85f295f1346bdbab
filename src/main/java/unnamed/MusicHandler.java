/*
 * Serves loadMusic on the music channel. With the audio read permission granted, it lists tracks
 * on a single worker thread; otherwise it holds the result and asks for permission with request
 * code 7053. The listing itself is ResultTask 21, which answers on the main thread, and the test
 * shows a later grant delivering the same list.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.os.Build;

import com.oblalor.app.MainActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class MusicHandler implements ChannelBridge.Handler {
    public final MainActivity activity;
    public final int requestCode = 7053;
    /**
     * One worker thread, so listings run one after another and off the main thread.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public MethodResult pendingResult;

    public MusicHandler(MainActivity activity, Messenger messenger) {
        this.activity = activity;
        new ChannelBridge(messenger, "oblalor/music").setHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodResult result) {
        if (!call.method.equals("loadMusic")) {
            result.notImplemented();
            return;
        }
        // READ_MEDIA_AUDIO replaced the storage permission in API 33.
        String permission = Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_AUDIO" : "android.permission.READ_EXTERNAL_STORAGE";
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            executor.execute(new ResultTask(21, this, result));
        } else {
            // Kept until the permission answer for requestCode arrives.
            pendingResult = result;
            activity.requestPermissions(new String[]{permission}, requestCode);
        }
    }
}
