/*
 * Forwards every communication-device change to RouteListener, which tells Dart the route changed;
 * the new device itself is not passed on.
 */
package unnamed;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import com.oblalor.app.MainActivity;

public final class CommDeviceListener implements AudioManager.OnCommunicationDeviceChangedListener {
    public final MainActivity activity;
    public final int id;

    public CommDeviceListener(MainActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void onCommunicationDeviceChanged(AudioDeviceInfo device) {
        new RouteListener(activity, id).run();
    }
}
