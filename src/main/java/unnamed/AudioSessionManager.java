/*
 * Sets the audio mode to match the voice service: communication mode while VoiceRoomService has
 * started in the foreground, normal mode otherwise. A route change is reported only when the mode
 * actually moves.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;

import com.oblalor.app.VoiceRoomService;

public final class AudioSessionManager {
    public static void activate(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService("audio");
        int mode = VoiceRoomService.isForegroundStarted ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL;
        // A second activate with the same service state does nothing, so no duplicate routeChanged
        // reaches Dart.
        if (audioManager.getMode() != mode) {
            audioManager.setMode(mode);
            AudioRouting.routeChanged();
        }
    }
}
