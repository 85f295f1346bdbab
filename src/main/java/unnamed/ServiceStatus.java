/*
 * A mutable record of the voice service, shared through VoiceRoomService.serviceState and updated
 * by ChannelHandler, ServiceTask and ErrorTask.
 */
package unnamed;

public final class ServiceStatus {
    public boolean active;
    public ServiceState state;
    public Exception error;

    public ServiceStatus(boolean active, ServiceState state) {
        this.active = active;
        this.state = state;
    }
}
