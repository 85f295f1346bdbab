package unnamed;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;

import com.oblalor.app.MainActivity;
import com.oblalor.app.VoiceRoomService;

/**
 * Handler of the activity's six named channels: 0 runtime, 1 photo privacy, 2 mic interruptions,
 * 3 gift effects, 4 entrance effects and 5 voice background.
 */
public final class ChannelHandler implements ChannelBridge.Handler {
    public final int id;
    public final MainActivity activity;

    public ChannelHandler(int id, MainActivity activity) {
        this.id = id;
        this.activity = activity;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodResult result) {
        switch (this.id) {
            case 0:
                MainActivity.handleClientInfo(this.activity, call, result);
                return;
            case 1:
                if (!call.method.equals("setSecure")) {
                    break;
                }
                // FLAG_SECURE keeps private photos out of screenshots and the recents list.
                if (Boolean.TRUE.equals(call.argument("secure"))) {
                    this.activity.getWindow().addFlags(8192);
                } else {
                    this.activity.getWindow().clearFlags(8192);
                }
                result.success(null);
                return;
            case 2:
                MainActivity.handleAudioSnapshot(this.activity, call, result);
                return;
            case 3:
            case 4:
                if (call.method.equals("play")) {
                    play(call.argument("path"), result);
                    return;
                }
                if (!call.method.equals("stop")) {
                    break;
                }
                releasePlayer();
                result.success(null);
                return;
            case 5:
                voiceBackground(call, result);
                return;
        }
        result.notImplemented();
    }

    private void releasePlayer() {
        if (this.id == 3) {
            this.activity.releasePrimaryPlayer();
        } else {
            this.activity.releaseSecondaryPlayer();
        }
    }

    // A new effect replaces the one still playing on the same channel.
    private void play(String path, MethodResult result) {
        releasePlayer();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (Exception e) {
            player.release();
            result.error("EFFECT_FAILED", e.getMessage(), null);
            return;
        }
        if (this.id == 3) {
            this.activity.primaryPlayer = player;
        } else {
            this.activity.secondaryPlayer = player;
        }
        result.success(null);
    }

    private void voiceBackground(MethodCall call, MethodResult result) {
        Intent intent = new Intent(this.activity, VoiceRoomService.class);
        ServiceStatus status = VoiceRoomService.serviceState;
        switch (call.method) {
            case "start":
                VoiceRoomService.serviceState = new ServiceStatus(true, ServiceState.STARTING);
                intent.putExtra("microphone", Boolean.TRUE.equals(call.argument("microphone")));
                // From API 26 a background start must promise startForeground.
                if (Build.VERSION.SDK_INT >= 26) {
                    this.activity.startForegroundService(intent);
                } else {
                    this.activity.startService(intent);
                }
                result.success(null);
                return;
            case "stop":
                this.activity.stopService(intent);
                if (status != null) {
                    status.state = ServiceState.STOPPING;
                }
                result.success(null);
                return;
            case "status":
                // Before the first start there is no status: the service is stopped.
                if (status == null) {
                    status = new ServiceStatus(false, ServiceState.STOPPED);
                }
                result.success(MapUtil.mapOf(new KeyValue[]{
                        new KeyValue("active", Boolean.valueOf(status.active)),
                        new KeyValue("state", status.state.name()),
                        new KeyValue("error", status.error != null ? status.error.getMessage() : null)
                }));
                return;
        }
        result.notImplemented();
    }
}
