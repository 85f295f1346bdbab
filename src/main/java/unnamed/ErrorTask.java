/*
 * Stores a service failure in the shared VoiceRoomService status, so the next status call on the
 * voice background channel reports its message.
 */
package unnamed;

import com.oblalor.app.VoiceRoomService;

/** Posted by the service on the main thread: 15 records a failure after it reached the foreground. */
public final class ErrorTask implements Runnable {
    public final Exception error;
    public final int id;

    public ErrorTask(Exception error, int id) {
        this.error = error;
        this.id = id;
    }

    @Override
    public void run() {
        ServiceStatus status = VoiceRoomService.serviceState;
        // Other ids are dropped, and so are errors that arrive before any start has created a
        // status.
        if (status != null && id == 15) {
            status.error = error;
        }
    }
}
