/*
 * Lists the voice service's lifecycle stages; the status call sends the current constant's name to
 * Dart.
 */
package unnamed;

public enum ServiceState {
    STARTING, RUNNING, STOPPING, STOPPED
}
