package unnamed;

import android.media.SoundPool;

import com.oblalor.app.MainActivity;

import java.util.LinkedHashMap;

/** The game audio channel: short sounds loaded into one SoundPool and played by id. */
public final class GameAudioHandler implements ChannelBridge.Handler, SoundPool.OnLoadCompleteListener {
    public final SoundPool player = new SoundPool.Builder().setMaxStreams(8).build();
    // Each load's result waits here, by sound id, until the pool reports the load.
    public final LinkedHashMap<Integer, MethodResult> players = new LinkedHashMap<>();
    public final ChannelBridge channel;

    public GameAudioHandler(MainActivity activity, Messenger messenger) {
        this.channel = new ChannelBridge(messenger, "oblalor/game_audio");
        this.channel.setHandler(this);
        setHandler(this);
    }

    public void setHandler(SoundPool.OnLoadCompleteListener listener) {
        this.player.setOnLoadCompleteListener(listener);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodResult result) {
        switch (call.method) {
            case "load":
                this.players.put(Integer.valueOf(this.player.load((String) call.argument("path"), 1)), result);
                return;
            case "play":
                Integer soundId = call.argument("soundId");
                result.success(Integer.valueOf(this.player.play(soundId.intValue(), 1f, 1f, 1, 0, 1f)));
                return;
        }
        result.notImplemented();
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        MethodResult result = this.players.remove(Integer.valueOf(sampleId));
        if (result == null) {
            return;
        }
        if (status == 0) {
            result.success(Integer.valueOf(sampleId));
        } else {
            result.error("GAME_AUDIO_LOAD_FAILED", "Sound could not be loaded", null);
        }
    }
}
