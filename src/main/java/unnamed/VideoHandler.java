/*
 * Serves the video channel. prepare puts a full-screen VideoView over the activity and reads the
 * clip's metadata on a worker thread through VideoTask, whose main-thread half starts playback and
 * answers; close removes the view. The waiting result sits in pendingResult until VideoTask
 * answers it or fail reports an error. Each task captures cancelCount, so a stale task can tell it
 * no longer applies, and only the metadata read runs on the executor.
 */
package unnamed;

import android.view.ViewGroup;
import android.widget.VideoView;

import com.oblalor.app.MainActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class VideoHandler implements ChannelBridge.Handler {
    public final MainActivity activity;
    public final ChannelBridge channel;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public VideoView videoView;
    // Moved by the activity's onDestroy, so a prepare that finishes later answers nothing.
    public int cancelCount;
    public MethodResult pendingResult;

    public VideoHandler(MainActivity activity, Messenger messenger) {
        this.activity = activity;
        channel = new ChannelBridge(messenger, "oblalor/video");
        channel.setHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodResult result) {
        if (call.method.equals("close")) {
            close();
            result.success(null);
            return;
        }
        if (!call.method.equals("prepare")) {
            result.notImplemented();
            return;
        }
        String path = call.argument("path");
        // Any earlier view is removed first, so only one VideoView is attached at a time.
        close();
        pendingResult = result;
        videoView = new VideoView(activity);
        videoView.setVideoPath(path);
        // MATCH_PARENT in both directions makes the view cover the whole content area.
        activity.addContentView(videoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The current cancelCount travels with the task; if it has moved by the time the answer
        // arrives, VideoTask drops it.
        executor.execute(new VideoTask(0, this, cancelCount, path));
    }

    /**
     * Answers at most once: the result is cleared before the error is sent, so a repeat call finds
     * nothing.
     */
    public void fail(String code, String message) {
        MethodResult result = pendingResult;
        pendingResult = null;
        if (result != null) {
            result.error(code, message, null);
        }
    }

    /**
     * Stops playback before detaching; once the view is gone, another close is a no-op.
     */
    public void close() {
        VideoView view = videoView;
        if (view != null) {
            view.stopPlayback();
            ((ViewGroup) view.getParent()).removeView(view);
        }
        videoView = null;
    }
}
