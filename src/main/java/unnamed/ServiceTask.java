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
        switch (this.id) {
            case 5:
                status.active = false;
                status.state = ServiceState.STOPPED;
                break;
            case 6:
                status.active = true;
                status.state = ServiceState.RUNNING;
                break;
        }
    }
}
