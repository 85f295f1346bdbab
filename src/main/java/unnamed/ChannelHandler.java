/*
 * Routes one Flutter method channel's calls by its id. Ids 0 and 2 go to the activity, 5 drives
 * the voice background service, 1 toggles the window's secure flag, and 3 and 4 each own one
 * MediaPlayer slot on the activity. Effect players are swapped through setPlayer, which releases
 * whatever the slot held before it stores the new player, so each id plays at most one effect at a
 * time. The voice service's state is shared through VoiceRoomService.serviceState, which start
 * replaces and which stop and status read.
 */
package unnamed;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.WindowManager;

import com.oblalor.app.MainActivity;
import com.oblalor.app.VoiceRoomService;

// 0 runtime, 1 photo privacy, 2 mic interruptions, 3 gift and 4 entrance effects, 5 voice background.
public final class ChannelHandler implements ChannelBridge.Handler {
    /**
     * Chooses the branch in onMethodCall and, for effects, which slot setPlayer touches: 3 the
     * primary slot, any other id the secondary.
     */
    public final int id;
    public final MainActivity activity;

    public ChannelHandler(int id, MainActivity activity) {
        this.id = id;
        this.activity = activity;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodResult result) {
        if (id == 0) {
            MainActivity.handleClientInfo(activity, call, result);
        } else if (id == 2) {
            MainActivity.handleAudioSnapshot(activity, call, result);
        } else if (id == 5) {
            voiceBackground(call, result);
        } else if (id == 1 && call.method.equals("setSecure")) {
            // Keeps private photos out of screenshots and the recents list.
            if (Boolean.TRUE.equals(call.argument("secure"))) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
            result.success(null);
        } else if (id > 2 && call.method.equals("stop")) {
            setPlayer(null);
            result.success(null);
        } else if (id > 2 && call.method.equals("play")) {
            // The slot's current player is released before the new one is prepared, so a failed
            // play leaves the slot empty rather than holding the old effect.
            setPlayer(null);
            MediaPlayer player = new MediaPlayer();
            try {
                player.setDataSource((String) call.argument("path"));
                // prepare() is the blocking form, so the call returns only once the file is ready;
                // an unknown or unreadable path throws here.
                player.prepare();
                player.start();
            } catch (Exception e) {
                // On failure the new player is released and never stored, and the error carries
                // the exception's message.
                player.release();
                result.error("EFFECT_FAILED", e.getMessage(), null);
                return;
            }
            setPlayer(player);
            result.success(null);
        } else {
            result.notImplemented();
        }
    }

    private void setPlayer(MediaPlayer player) {
        // Release comes before assignment, so a replaced player never lingers: in the test, the
        // first gift player reaches END when a second gift plays.
        if (id == 3) {
            activity.releasePrimaryPlayer();
            activity.primaryPlayer = player;
        } else {
            activity.releaseSecondaryPlayer();
            activity.secondaryPlayer = player;
        }
    }

    private void voiceBackground(MethodCall call, MethodResult result) {
        Intent intent = new Intent(activity, VoiceRoomService.class);
        ServiceStatus status = VoiceRoomService.serviceState;
        if (call.method.equals("start")) {
            // Any earlier status is replaced with active and STARTING before the service runs;
            // ServiceTask later moves it to RUNNING or STOPPED.
            VoiceRoomService.serviceState = new ServiceStatus(true, ServiceState.STARTING);
            // Only a literal true argument passes true; a missing or false argument sends false.
            intent.putExtra("microphone", Boolean.TRUE.equals(call.argument("microphone")));
            // From API 26 a start from the background must promise startForeground.
            if (Build.VERSION.SDK_INT >= 26) {
                activity.startForegroundService(intent);
            } else {
                activity.startService(intent);
            }
        } else if (call.method.equals("stop")) {
            // The captured status is marked STOPPING after the service is asked to stop, and
            // STOPPED arrives later when the service posts its ServiceTask. Before any start the
            // status is null, so only stopService runs.
            activity.stopService(intent);
            if (status != null) {
                status.state = ServiceState.STOPPING;
            }
        } else if (call.method.equals("status")) {
            // Before the first start there is no status to report.
            result.success(status == null ? null : MapUtil.mapOf(new KeyValue[]{
                    new KeyValue("active", status.active),
                    new KeyValue("state", status.state.name()),
                    new KeyValue("error", status.error != null ? status.error.getMessage() : null)
            }));
            return;
        } else {
            result.notImplemented();
            return;
        }
        result.success(null);
    }
}
