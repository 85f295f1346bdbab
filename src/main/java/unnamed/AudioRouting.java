/*
 * Lets audio code report a route change to whichever RouteListener is installed, and does nothing
 * while none is installed.
 */
package unnamed;

public final class AudioRouting {
    public static RouteListener routeListener;

    public static void routeChanged() {
        // The field is read once into a local, so a listener cleared between the check and the
        // call cannot cause a NullPointerException.
        RouteListener listener = routeListener;
        if (listener != null) {
            listener.run();
        }
    }
}
