/*
 * Turns each audio device addition or removal into one routeChanged message to Dart through
 * RouteListener, whichever devices changed; in the test, adding a headset output produces exactly
 * one such message.
 */
package unnamed;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;

import com.oblalor.app.MainActivity;

public final class DeviceCallback extends AudioDeviceCallback {
    public final MainActivity activity;

    public DeviceCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAudioDevicesAdded(AudioDeviceInfo[] devices) {
        new RouteListener(activity, 1).run();
    }

    @Override
    public void onAudioDevicesRemoved(AudioDeviceInfo[] devices) {
        new RouteListener(activity, 1).run();
    }
}
