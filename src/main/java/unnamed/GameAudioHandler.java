/*
 * Serves the game_audio channel with one SoundPool. Load answers only after the pool reports the
 * sample ready, while play answers at once. Each load's result waits in pendingLoads under the
 * sample id the pool returns, and onLoadComplete removes it and answers.
 */
package unnamed;

import android.media.SoundPool;

import com.oblalor.app.MainActivity;

import java.util.LinkedHashMap;

public final class GameAudioHandler implements ChannelBridge.Handler, SoundPool.OnLoadCompleteListener {
    /**
     * At most eight sounds play at once.
     */
    public final SoundPool player = new SoundPool.Builder().setMaxStreams(8).build();
    public final LinkedHashMap<Integer, MethodResult> pendingLoads = new LinkedHashMap<>();
    public final ChannelBridge channel;

    public GameAudioHandler(MainActivity activity, Messenger messenger) {
        channel = new ChannelBridge(messenger, "oblalor/game_audio");
        channel.setHandler(this);
        setHandler(this);
    }

    public void setHandler(SoundPool.OnLoadCompleteListener listener) {
        player.setOnLoadCompleteListener(listener);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodResult result) {
        switch (call.method) {
            case "load":
                // SoundPool.load returns the sample id at once and loads in the background, so
                // that id is also the key onLoadComplete later receives.
                pendingLoads.put(player.load((String) call.argument("path"), 1), result);
                return;
            case "play":
                // Plays at full left and right volume, priority 1, no loop and normal rate; the
                // answer is the stream id, which is zero when the pool cannot play.
                result.success(player.play((Integer) call.argument("soundId"), 1, 1, 1, 0, 1));
                return;
        }
        result.notImplemented();
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        MethodResult result = pendingLoads.remove(sampleId);
        // Completions for ids never requested here are ignored.
        if (result == null) {
            return;
        }
        // Status 0 means the sample loaded.
        if (status == 0) {
            result.success(sampleId);
        } else {
            result.error("GAME_AUDIO_LOAD_FAILED", "Sound could not be loaded", null);
        }
    }
}
