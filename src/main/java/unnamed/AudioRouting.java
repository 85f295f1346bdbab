package unnamed;

/** Reaches the current activity's route listener from code that has no activity at hand. */
public final class AudioRouting {
    public static RouteListener routeListener;

    public static void routeChanged() {
        RouteListener listener = routeListener;
        if (listener != null) {
            listener.run();
        }
    }
}
