/*
 * Sends a routeChanged call with no arguments to Dart over the activity's mic interruption channel
 * and expects no reply; once that channel is gone, as after destroy, it does nothing.
 */
package unnamed;

import com.oblalor.app.MainActivity;

public final class RouteListener implements Runnable {
    public final MainActivity activity;
    public final int id;

    public RouteListener(MainActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void run() {
        ChannelBridge channel = activity.micInterruptionChannel;
        if (channel != null) {
            channel.invoke("routeChanged", null, null);
        }
    }
}
