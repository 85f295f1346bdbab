/*
 * Hosts the Flutter screen and wires up its native side. setupChannels builds the method-channel
 * handlers and audio-device listeners from one engine binding and keeps them in fields, which the
 * lifecycle callbacks use later. Permission and activity results are routed by request code to
 * whichever pick or music handler holds a pending Dart result, and that handler's executor does
 * the work. Pause and resume toggle video playback and the keep-screen-on flag, onStop releases
 * the media players, and onDestroy unregisters listeners, answers or drops pending results and
 * shuts the executors down in a fixed order. The two static handlers answer with maps describing
 * audio routing state and app and device info.
 */
package com.oblalor.app;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.concurrent.ExecutorService;

import unnamed.BaseActivity;
import unnamed.ChannelBridge;
import unnamed.ChannelHandler;
import unnamed.CloseTask;
import unnamed.CommDeviceListener;
import unnamed.DeviceCallback;
import unnamed.GalleryRequest;
import unnamed.GameAudioHandler;
import unnamed.KeyValue;
import unnamed.MapUtil;
import unnamed.MethodCall;
import unnamed.MethodResult;
import unnamed.MusicHandler;
import unnamed.PendingResult;
import unnamed.PickHandler;
import unnamed.PluginBinding;
import unnamed.ProcessTask;
import unnamed.ResultTask;
import unnamed.RouteListener;
import unnamed.RuntimeHandler;
import unnamed.AudioRouting;
import unnamed.AudioSessionManager;
import unnamed.FlutterSetup;
import unnamed.Strings;
import unnamed.SystemPlugin;
import unnamed.VideoHandler;

public final class MainActivity extends BaseActivity {
    /**
     * Kept as a field, unlike the other channels, because onResume sends it a foreground notice
     * and onDestroy detaches its handler.
     */
    public ChannelBridge micInterruptionChannel;
    /**
     * Released and nulled by onStop through releasePrimaryPlayer; nothing in this class assigns
     * it.
     */
    public MediaPlayer primaryPlayer;
    /**
     * Released and nulled by onStop through releaseSecondaryPlayer.
     */
    public MediaPlayer secondaryPlayer;
    public MusicHandler musicHandler;
    public GameAudioHandler gameAudio;
    public VideoHandler videoHandler;
    public RuntimeHandler runtimeHandler;
    public PickHandler mediaPickHandler;
    public PickHandler galleryPermissionHandler;
    /**
     * The same instance must be kept, because onDestroy unregisters it by reference.
     */
    public DeviceCallback audioDeviceCallback;
    public CommDeviceListener communicationDeviceListener;
    /**
     * Also published in the static AudioRouting.routeListener slot, which onDestroy clears only
     * while it still holds this instance.
     */
    public RouteListener routeListener;
    public final LinkedHashSet activeSessions = new LinkedHashSet();

    public final void setupChannels(PluginBinding flutterEngine) {
        // Engine-wide initialization runs only while the static EngineState flag is unset.
        if (!EngineState.pluginsRegistered) {
            FlutterSetup.ensureInitialized(flutterEngine);
        }
        // The system plugin is added only when the registry has no entry for its class, so running
        // setup again on the same engine does not register it twice.
        if (!flutterEngine.pluginRegistry.plugins.containsKey(SystemPlugin.class)) {
            flutterEngine.pluginRegistry.add(new SystemPlugin());
        }
        this.videoHandler = new VideoHandler(this, Objects.requireNonNull(flutterEngine.dartExecutor.messenger));
        this.runtimeHandler = new RuntimeHandler(this, Objects.requireNonNull(flutterEngine.dartExecutor.messenger));

        // Each channel gets a ChannelHandler built with this activity and a distinct index from 0
        // to 5; bridges other than the mic channel are not stored anywhere.
        new ChannelBridge(flutterEngine.dartExecutor.messenger, "oblalor/runtime").setHandler(new ChannelHandler(0, this));
        new ChannelBridge(flutterEngine.dartExecutor.messenger, "oblalor/photo_privacy").setHandler(new ChannelHandler(1, this));
        this.micInterruptionChannel = new ChannelBridge(flutterEngine.dartExecutor.messenger, "oblalor/mic_interruptions");
        this.micInterruptionChannel.setHandler(new ChannelHandler(2, this));

        AudioManager audioManager = (AudioManager) getSystemService("audio");
        this.audioDeviceCallback = new DeviceCallback(this);
        // Callbacks are delivered through a main-looper handler, so the device callback runs on
        // the UI thread.
        audioManager.registerAudioDeviceCallback(this.audioDeviceCallback, new Handler(Looper.getMainLooper()));

        // Communication-device listeners exist only from API 31; on older versions the field stays
        // null and onDestroy skips the removal.
        if (Build.VERSION.SDK_INT >= 31) {
            this.communicationDeviceListener = new CommDeviceListener(this, 1);
            audioManager.addOnCommunicationDeviceChangedListener(getMainExecutor(), this.communicationDeviceListener);
        }

        this.routeListener = new RouteListener(this, 1);
        // Static slot, so the listener outlives this activity unless onDestroy clears it.
        AudioRouting.routeListener = this.routeListener;

        this.musicHandler = new MusicHandler(this, Objects.requireNonNull(flutterEngine.dartExecutor.messenger));
        this.gameAudio = new GameAudioHandler(this, Objects.requireNonNull(flutterEngine.dartExecutor.messenger));

        // The two pick handlers differ only in the trailing mode argument; request codes 7051 and
        // 7052 in the result callbacks choose between them.
        this.galleryPermissionHandler = new PickHandler(this, Objects.requireNonNull(flutterEngine.dartExecutor.messenger), 0);
        this.mediaPickHandler = new PickHandler(this, Objects.requireNonNull(flutterEngine.dartExecutor.messenger), 2);

        new ChannelBridge(flutterEngine.dartExecutor.messenger, "oblalor/gift_effects").setHandler(new ChannelHandler(3, this));
        new ChannelBridge(flutterEngine.dartExecutor.messenger, "oblalor/entrance_effects").setHandler(new ChannelHandler(4, this));
        new ChannelBridge(flutterEngine.dartExecutor.messenger, "oblalor/voice_background").setHandler(new ChannelHandler(5, this));
    }

    @Override
    public final void onRequestPermissionsResult(int code, String[] permissions, int[] grants) {
        PickHandler pickHandler = this.galleryPermissionHandler;
        if (pickHandler == null || code != 7051) {
            MusicHandler musicHandler = this.musicHandler;
            if (musicHandler == null || code != musicHandler.requestCode) {
                super.onRequestPermissionsResult(code, permissions, grants);
                return;
            }
            MethodResult pending = musicHandler.pendingResult;
            // Cleared before dispatch, so a second result for the same code finds nothing pending
            // and does nothing.
            musicHandler.pendingResult = null;
            if (pending != null) {
                // Only the first grant is read; an empty grants array, which a cancelled request
                // delivers, counts as denied.
                if (grants.length != 0 && grants[0] == PackageManager.PERMISSION_GRANTED) {
                    musicHandler.executor.execute(new ResultTask(21, musicHandler, pending));
                    return;
                }
                pending.error("MUSIC_PERMISSION_DENIED", "Music access denied", null);
            }
        } else {
            // Boxed so that an empty grants array becomes null and falls into the denied branch.
            Integer grant = grants.length == 0 ? null : grants[0];
            if (grant == null || grant != PackageManager.PERMISSION_GRANTED) {
                GalleryRequest pending = (GalleryRequest) pickHandler.pendingResult;
                if (pending != null) {
                    pending.result.error("GALLERY_PERMISSION_DENIED", "Gallery permission required", null);
                }
                // Cleared even when nothing was pending, so the next request starts with an empty
                // slot.
                pickHandler.pendingResult = null;
                return;
            }
            GalleryRequest pending = (GalleryRequest) pickHandler.pendingResult;
            if (pending != null) {
                // On a grant, pendingResult is left set here and the queued task receives the same
                // request object.
                pickHandler.executor.execute(new ResultTask(8, pending, pickHandler));
            }
        }
    }

    @Override
    public final void onPause() {
        // Pauses any video and drops keep-screen-on; onResume adds the flag back.
        VideoHandler videoHandler = this.videoHandler;
        if (videoHandler != null) {
            VideoView videoView = videoHandler.videoView;
            if (videoView != null) {
                videoView.pause();
            }
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onPause();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        PickHandler pickHandler = this.mediaPickHandler;
        if (pickHandler != null && requestCode == 7052) {
            MethodResult pending = (MethodResult) pickHandler.pendingResult;
            // With no pending Dart call the result is swallowed, and the superclass is not called
            // either.
            if (pending == null) {
                return;
            }
            Uri data = intent != null ? intent.getData() : null;
            // Only a successful pick that carries a data URI is processed, on the handler's
            // executor; a cancel or a missing URI is answered with success(null), so Dart sees
            // null rather than an error.
            if (resultCode == RESULT_OK && data != null) {
                pickHandler.executor.execute(new ProcessTask(pickHandler, data, pending, 10));
                return;
            }
            pickHandler.pendingResult = null;
            pending.success(null);
            return;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    public final void releaseSecondaryPlayer() {
        MediaPlayer mediaPlayer = this.secondaryPlayer;
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // Nulled after release, so a repeated call finds null and never releases the same player
        // twice.
        this.secondaryPlayer = null;
    }

    @Override
    public final void onStop() {
        GameAudioHandler handler = this.gameAudio;
        if (handler != null) {
            // Detaches the game audio handler before both players are released; the game audio
            // object itself survives until onDestroy.
            handler.setHandler(null);
        }
        releasePrimaryPlayer();
        releaseSecondaryPlayer();
        super.onStop();
    }

    @Override
    public final void onResume() {
        super.onResume();
        AudioSessionManager.activate(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ChannelBridge channelBridge = this.micInterruptionChannel;
        if (channelBridge != null) {
            // Tells Dart over the mic channel that the app is in the foreground; this is skipped
            // before setupChannels runs or after onDestroy, when the field is null.
            channelBridge.invoke("foreground", null, null);
        }
        // Hardware volume keys follow the call stream while VoiceRoomService's static flag says it
        // is in the foreground, and the music stream otherwise.
        setVolumeControlStream(VoiceRoomService.isForegroundStarted ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);
    }

    @Override
    public final void onDestroy() {
        // Tears down in order: system audio listeners first, then the static route slot, then each
        // handler, answering pending Dart results where the handler keeps them; every field is
        // nulled so that a second pass finds nothing.
        AudioManager audioManager = (AudioManager) getSystemService("audio");

        DeviceCallback audioDeviceCallback = this.audioDeviceCallback;
        if (audioDeviceCallback != null) {
            audioManager.unregisterAudioDeviceCallback(audioDeviceCallback);
        }
        if (Build.VERSION.SDK_INT >= 31) {
            CommDeviceListener communicationDeviceListener = this.communicationDeviceListener;
            if (communicationDeviceListener != null) {
                audioManager.removeOnCommunicationDeviceChangedListener(communicationDeviceListener);
            }
        }

        this.audioDeviceCallback = null;
        this.communicationDeviceListener = null;
        // Clears the static slot only while it still holds this activity's listener, so a listener
        // installed by a newer instance is kept.
        if (AudioRouting.routeListener == this.routeListener) {
            AudioRouting.routeListener = null;
        }
        this.routeListener = null;
        ChannelBridge channelBridge = this.micInterruptionChannel;
        if (channelBridge != null) {
            channelBridge.setHandler(null);
        }
        this.micInterruptionChannel = null;
        RuntimeHandler runtimeHandler = this.runtimeHandler;
        if (runtimeHandler != null) {
            runtimeHandler.channel.setHandler(null);
            ExecutorService executorService = runtimeHandler.executor;
            // The close task is queued before shutdown(), which still runs tasks already queued,
            // so the close runs after any work in flight.
            executorService.execute(new CloseTask(runtimeHandler, 26));
            executorService.shutdown();
        }
        this.runtimeHandler = null;
        VideoHandler videoHandler = this.videoHandler;
        if (videoHandler != null) {
            // Bumps cancelCount before failing the pending request; the later shutdownNow also
            // interrupts running work and discards queued tasks.
            videoHandler.cancelCount++;
            videoHandler.fail("VIDEO_CANCELLED", "Video hazırlama iptal edildi.");
            videoHandler.close();
            videoHandler.channel.setHandler(null);
            videoHandler.executor.shutdownNow();
        }
        this.videoHandler = null;
        PickHandler mediaPickHandler = this.mediaPickHandler;
        if (mediaPickHandler != null) {
            // Pending pick results are dropped here without a reply, unlike the game audio and
            // music results below.
            mediaPickHandler.cancelled = true;
            mediaPickHandler.channel.setHandler(null);
            mediaPickHandler.executor.shutdown();
            mediaPickHandler.pendingResult = null;
        }
        this.mediaPickHandler = null;
        PickHandler galleryPermissionHandler = this.galleryPermissionHandler;
        if (galleryPermissionHandler != null) {
            galleryPermissionHandler.cancelled = true;
            galleryPermissionHandler.channel.setHandler(null);
            galleryPermissionHandler.executor.shutdown();
            galleryPermissionHandler.pendingResult = null;
        }
        this.galleryPermissionHandler = null;
        GameAudioHandler gameAudioHandler = this.gameAudio;
        if (gameAudioHandler != null) {
            gameAudioHandler.setHandler(null);
            // Every load still waiting is failed with GAME_AUDIO_CLOSED before the map is cleared
            // and the player released.
            for (PendingResult pendingResult : gameAudioHandler.pendingLoads.values()) {
                pendingResult.error("GAME_AUDIO_CLOSED", "Player closed", null);
            }
            gameAudioHandler.pendingLoads.clear();
            gameAudioHandler.player.release();
            gameAudioHandler.channel.setHandler(null);
        }
        this.gameAudio = null;
        MusicHandler musicHandler = this.musicHandler;
        if (musicHandler != null) {
            MethodResult pending = musicHandler.pendingResult;
            if (pending != null) {
                // A music permission request still waiting is failed with MUSIC_CANCELLED.
                pending.error("MUSIC_CANCELLED", "Activity closed", null);
            }
            musicHandler.pendingResult = null;
            musicHandler.executor.shutdown();
        }
        this.musicHandler = null;

        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls see it; the voice service's notification
        // relaunches this activity with SINGLE_TOP and CLEAR_TOP, which can arrive here.
        setIntent(intent);
    }

    public final void releasePrimaryPlayer() {
        MediaPlayer mediaPlayer = this.primaryPlayer;
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        this.primaryPlayer = null;
    }

    public static void handleAudioSnapshot(MainActivity activity, MethodCall methodCall, MethodResult methodResult) {
        // Only the snapshot method is served; any other name gets notImplemented.
        if (!methodCall.method.equals("snapshot")) {
            methodResult.notImplemented();
            return;
        }
        AudioManager audioManager = (AudioManager) activity.getSystemService("audio");
        // Reading the communication device needs API 31, so routeType is null on older versions or
        // when no device is set.
        AudioDeviceInfo communicationDevice = Build.VERSION.SDK_INT >= 31 ? audioManager.getCommunicationDevice() : null;
        // BLUETOOTH_CONNECT is a runtime permission only from API 31, so older versions report
        // true.
        boolean bluetoothPermission = Build.VERSION.SDK_INT < 31 || activity.checkSelfPermission("android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED;
        AudioDeviceInfo[] inputDevices = audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS);
        // Device lists are reduced to their AudioDeviceInfo type constants, one entry per device,
        // with duplicates kept.
        ArrayList inputs = new ArrayList<>(inputDevices.length);
        for (AudioDeviceInfo info : inputDevices) {
            inputs.add(Integer.valueOf(info.getType()));
        }
        AudioDeviceInfo[] outputDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        ArrayList outputs = new ArrayList<>(outputDevices.length);
        for (AudioDeviceInfo info : outputDevices) {
            outputs.add(Integer.valueOf(info.getType()));
        }
        // Mode, speakerphone state, voice-call volume with its maximum, and system mic mute are
        // read from AudioManager at call time.
        methodResult.success(MapUtil.mapOf(new KeyValue[]{
                new KeyValue("platform", "android"),
                new KeyValue("mode", Integer.valueOf(audioManager.getMode())),
                new KeyValue("routeType", communicationDevice != null ? Integer.valueOf(communicationDevice.getType()) : null),
                new KeyValue("speaker", Boolean.valueOf(audioManager.isSpeakerphoneOn())),
                new KeyValue("bluetoothPermission", Boolean.valueOf(bluetoothPermission)),
                new KeyValue("voiceVolume", Integer.valueOf(audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL))),
                new KeyValue("voiceVolumeMax", Integer.valueOf(audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL))),
                new KeyValue("systemMicMuted", Boolean.valueOf(audioManager.isMicrophoneMute())),
                new KeyValue("inputs", inputs),
                new KeyValue("outputs", outputs)
        }));
    }

    public static void handleClientInfo(MainActivity activity, MethodCall methodCall, MethodResult methodResult) {
        try {
            if (!methodCall.method.equals("clientInfo")) {
                methodResult.notImplemented();
                return;
            }
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            // getLongVersionCode needs API 28; older versions fall back to the int versionCode
            // widened to long, and both reach Dart as a string.
            long longVersionCode = Build.VERSION.SDK_INT >= 28 ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
            // A null versionName is replaced, so appVersion is never null.
            methodResult.success(MapUtil.mapOf(new KeyValue[]{
                    new KeyValue("platform", "android"),
                    new KeyValue("model", Strings.join(Build.MANUFACTURER, " ", Build.MODEL)),
                    new KeyValue("osVersion", Build.VERSION.RELEASE),
                    new KeyValue("appVersion", packageInfo.versionName != null ? packageInfo.versionName : ""),
                    new KeyValue("build", String.valueOf(longVersionCode))
            }));
        } catch (Throwable thrown) {
            // getPackageInfo declares a checked exception; sneakyThrow rethrows it unchanged
            // rather than wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
