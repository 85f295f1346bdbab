/*
 * Copies the service's lifecycle into the shared status, so the status call can report it; when no
 * start has created a status there is nothing to update.
 */
package unnamed;

import com.oblalor.app.VoiceRoomService;

/** Posted by the service on the main thread: 6 when it runs in the foreground, 5 when it is gone. */
public final class ServiceTask implements Runnable {
    public final int id;

    public ServiceTask(int id) {
        this.id = id;
    }

    @Override
    public void run() {
        ServiceStatus status = VoiceRoomService.serviceState;
        if (status == null) {
            return;
        }
        // Any id other than 6 counts as gone, giving inactive and STOPPED; an earlier error stays
        // in place.
        status.active = id == 6;
        status.state = id == 6 ? ServiceState.RUNNING : ServiceState.STOPPED;
    }
}
