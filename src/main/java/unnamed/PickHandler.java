/*
 * Lets Dart read the device's images or pick one media file, depending on kind. The gallery path
 * checks the image permission, then either lists images on the worker thread through ResultTask 8
 * or asks for permission with code 7051. The picker path opens the system content chooser with
 * code 7052. On either path the waiting result stays in pendingResult until ProcessTask 11 clears
 * and answers it on the main thread, unless cancelled is set.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.oblalor.app.MainActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Kind 0 serves the gallery channel, kind 2 the media picker. */
public final class PickHandler implements ChannelBridge.Handler {
    public final MainActivity activity;
    public final int kind;
    public final ChannelBridge channel;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Holds a GalleryRequest for the gallery and a MethodResult for the picker, hence the Object
     * type.
     */
    public Object pendingResult;
    // Set in the activity's onDestroy: the handler's tasks then answer nothing.
    public boolean cancelled;

    public PickHandler(MainActivity activity, Messenger messenger, int kind) {
        this.activity = activity;
        this.kind = kind;
        // Any kind other than 0 gets the media picker channel name.
        channel = new ChannelBridge(messenger, kind == 0 ? "oblalor/gallery" : "oblalor/media_picker");
        channel.setHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodResult result) {
        if (kind == 0 && call.method.equals("loadGallery")) {
            // Stored on both branches, so it is also set while the permission answer is awaited.
            GalleryRequest request = new GalleryRequest(result);
            pendingResult = request;
            // READ_MEDIA_IMAGES replaced the storage permission in API 33.
            String permission = Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_IMAGES" : "android.permission.READ_EXTERNAL_STORAGE";
            if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                executor.execute(new ResultTask(8, request, this));
            } else {
                activity.requestPermissions(new String[]{permission}, 7051);
            }
        } else if (kind == 2 && call.method.equals("pickMedia")) {
            pendingResult = result;
            Intent intent = new Intent("android.intent.action.GET_CONTENT").setType("*/*").putExtra("android.intent.extra.MIME_TYPES", new String[]{"image/*", "video/*"});
            activity.startActivityForResult(intent, 7052);
        } else {
            result.notImplemented();
        }
    }
}
