/*
 * Splits a video prepare into a metadata read off the main thread and a start on it. Id 0 reads
 * duration, width and height, turns any failure into the answer itself and posts id 1 with the
 * same cancelCount. Id 1 drops the answer if the handler's count has moved, reports a non-map
 * answer as VIDEO_FAILED, and otherwise starts the view and answers with the map.
 */
package unnamed;

import android.media.MediaMetadataRetriever;

import java.util.Map;

/** 0 reads a video's duration and size on the executor; 1 starts it and answers on the main thread. */
public final class VideoTask implements Runnable {
    public final int id;
    public final VideoHandler handler;
    public final int cancelCount;
    public final Object value;

    public VideoTask(int id, VideoHandler handler, int cancelCount, Object value) {
        this.id = id;
        this.handler = handler;
        this.cancelCount = cancelCount;
        this.value = value;
    }

    @Override
    public void run() {
        if (id == 0) {
            Object answer;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // The inner try releases the retriever whether or not the read fails; the outer
                // catch turns every failure, missing metadata included, into the answer.
                try {
                    retriever.setDataSource((String) value);
                    // extractMetadata returns strings, so each is parsed, and a missing key yields
                    // null, which makes the parse throw and fails the prepare. In the test, 5000,
                    // 640 and 360 become {duration=5000, width=640, height=360}.
                    answer = MapUtil.mapOf(new KeyValue[]{
                            new KeyValue("duration", Long.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))),
                            new KeyValue("width", Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH))),
                            new KeyValue("height", Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)))
                    });
                } finally {
                    retriever.release();
                }
            } catch (Exception e) {
                answer = e;
            }
            handler.activity.runOnUiThread(new VideoTask(1, handler, cancelCount, answer));
            return;
        }
        // A mismatch means the handler was cancelled after this prepare began.
        if (handler.cancelCount != cancelCount) {
            return;
        }
        if (!(value instanceof Map)) {
            // The exception's string form becomes the message.
            handler.fail("VIDEO_FAILED", String.valueOf(value));
            return;
        }
        handler.videoView.start();
        MethodResult result = handler.pendingResult;
        // Cleared before answering, so a later fail or prepare finds no waiting call.
        handler.pendingResult = null;
        result.success(value);
    }
}
