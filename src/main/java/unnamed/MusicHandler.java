package unnamed;

import android.os.Build;

import com.oblalor.app.MainActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The music channel: lists the device's tracks once the audio permission is granted. */
public final class MusicHandler implements ChannelBridge.Handler {
    public final MainActivity activity;
    public final int requestCode = 7053;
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
        if (this.activity.checkSelfPermission(permission) == 0) {
            this.executor.execute(new ResultTask(21, this, result));
        } else {
            this.pendingResult = result;
            this.activity.requestPermissions(new String[]{permission}, this.requestCode);
        }
    }
}
