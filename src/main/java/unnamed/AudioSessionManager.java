package unnamed;

import android.content.Context;
import android.media.AudioManager;

import com.oblalor.app.VoiceRoomService;

public final class AudioSessionManager {
    // MODE_IN_COMMUNICATION (3) while the voice room runs, else MODE_NORMAL (0); only a change
    // of mode changes the route.
    public static void activate(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService("audio");
        int mode = VoiceRoomService.isForegroundStarted ? 3 : 0;
        if (audioManager.getMode() != mode) {
            audioManager.setMode(mode);
            AudioRouting.routeChanged();
        }
    }
}
