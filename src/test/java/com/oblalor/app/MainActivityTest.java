/*
 * Exercises MainActivity through its channels as Dart would, under Robolectric, with each test
 * building a fresh activity through controller. Calls go out with send, or with answer, which
 * waits for the reply. sent() lists what the app sent back to Dart after running queued
 * main-thread work. Many checks compare whole strings, which works because the app builds its
 * answers as insertion-ordered maps.
 */
package com.oblalor.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.media.*;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import unnamed.*;
import unnamed.AudioRouting;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
    /**
     * A wired headset, device type 3, used as an output in the audio tests.
     */
    final AudioDeviceInfo headset = AudioDeviceInfoBuilder.newBuilder().setType(3).build();
    MainActivity activity;
    AudioManager audio;

    @Before
    public void start() {
        // Static service fields outlive a test in the same JVM, so they are reset before setup and
        // the activity starts as if no service had run.
        VoiceRoomService.isForegroundStarted = false;
        VoiceRoomService.serviceState = null;
        activity = controller.setup().get();
        audio = activity.getSystemService(AudioManager.class);
    }

    DartCall send(String channel, String method, Object... keysAndValues) {
        return DartCall.send(activity, "oblalor/" + channel, method, keysAndValues);
    }

    String answer(String channel, String method, Object... keysAndValues) {
        return send(channel, method, keysAndValues).await().toString();
    }

    List<String> sent() {
        // Runs posted main-thread work first, so messages queued by listeners are included.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.flutterEngine.dartExecutor.messenger.sent;
    }

    int flag(int flag) {
        // Masks the window's flags, for example 128 keep-screen-on or 8192 FLAG_SECURE, so the
        // result is either the flag or 0.
        return activity.getWindow().getAttributes().flags & flag;
    }

    @Test
    public void startRegistersChannelsAndOneSystemPluginPerEngine() {
        EngineState.pluginsRegistered = false;
        // Two activities are built in a row after the flag is cleared; each engine must still hold
        // exactly one SystemPlugin, keyed by its class, and twelve channel handlers, one per
        // channel these tests call.
        for (int i = 0; i < 2; i++) {
            PluginBinding engine = Robolectric.buildActivity(MainActivity.class).setup().get().flutterEngine;
            assertEquals("[class unnamed.SystemPlugin] 12", engine.pluginRegistry.plugins.keySet() + " " + engine.dartExecutor.messenger.handlers.size());
        }
    }

    @Test
    public void clientInfoReportsTheManifestVersion() {
        // The runtime channel, ChannelHandler id 0, answers clientInfo and rejects any other
        // method as notImplemented.
        assertEquals("{platform=android, model=robolectric robolectric, osVersion=15, appVersion=1.0.0, build=1}", answer("runtime", "clientInfo"));
        assertEquals("notImplemented: null", answer("runtime", "other"));
    }

    @Test
    public void snapshotReadsTheAudioManager() {
        // Stream 0 is the voice call stream, here at 2 of 7; the headset shows up as output type
        // 3, and no inputs are listed.
        shadowOf(audio).addOutputDevice(headset, false);
        audio.setSpeakerphoneOn(true);
        audio.setStreamVolume(0, 2, 0);
        assertEquals("{platform=android, mode=0, routeType=null, speaker=true, bluetoothPermission=false, voiceVolume=2, "
                + "voiceVolumeMax=7, systemMicMuted=false, inputs=[], outputs=[3]}", answer("mic_interruptions", "snapshot"));
    }

    @Test
    public void resumeAndPauseFollowTheVoiceService() {
        // After setup the app has told Dart it is in the foreground, keeps the screen on and sends
        // volume keys to the music stream, 3.
        assertTrue(sent().contains("oblalor/mic_interruptions foreground") && flag(128) == 128 && activity.getVolumeControlStream() == 3);
        controller.pause();
        assertEquals(0, flag(128));
        // With the service marked as started, resume switches volume keys to the voice call
        // stream, 0, and the mode to in-communication, 3.
        VoiceRoomService.isForegroundStarted = true;
        controller.resume();
        assertEquals("0 3", activity.getVolumeControlStream() + " " + audio.getMode());
    }

    @Test
    public void routeEventsReachDart() {
        sent().clear();
        // Three messages are expected: from the device callback when the headset is added, from
        // the communication device listener, and from the first activate, which changes the mode;
        // the second activate finds the mode already set and stays silent.
        shadowOf(audio).addOutputDevice(headset, true);
        shadowOf(audio).callOnCommunicationDeviceChangedListeners(headset);
        VoiceRoomService.isForegroundStarted = true;
        AudioSessionManager.activate(activity);
        AudioSessionManager.activate(activity);
        assertEquals(Collections.nCopies(3, "oblalor/mic_interruptions routeChanged"), sent());
    }

    @Test
    public void destroyDetachesListenersAndChannels() {
        Object callback = activity.audioDeviceCallback, listener = activity.communicationDeviceListener;
        controller.destroy();
        // After destroy, the mic interruption channel no longer answers with a snapshot.
        assertEquals("notImplemented: null", answer("mic_interruptions", "snapshot"));
        ShadowAudioManager shadow = shadowOf(audio);
        // Reads the shadow's private registries by reflection to confirm that both audio listeners
        // were unregistered.
        assertFalse(AudioRouting.routeListener != null || ((Set<?>) ReflectionHelpers.getField(shadow, "audioDeviceCallbacks")).contains(callback)
                || ((Map<?, ?>) ReflectionHelpers.getField(shadow, "registeredCommunicationDeviceChangedListeners")).containsKey(listener));
    }

    @Test
    public void newIntentReplacesTheIntent() {
        Intent intent = new Intent("open");
        controller.newIntent(intent);
        assertSame(intent, activity.getIntent());
    }

    @Test
    public void setSecureTogglesFlagSecure() {
        // The handler answers synchronously, so the flag can be checked without an await.
        send("photo_privacy", "setSecure", "secure", true);
        assertEquals(8192, flag(8192));
        send("photo_privacy", "setSecure", "secure", false);
        assertEquals(0, flag(8192));
    }

    @Test
    public void effectsPlayOnePlayerEachUntilStopped() {
        // Media info is registered for /a.mp4 only, so the shadow player accepts it and rejects
        // /b.mp4, which gives EFFECT_FAILED below.
        ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource("/a.mp4"), new ShadowMediaPlayer.MediaInfo());
        send("gift_effects", "play", "path", "/a.mp4");
        MediaPlayer first = activity.primaryPlayer;
        send("gift_effects", "play", "path", "/a.mp4");
        send("entrance_effects", "play", "path", "/a.mp4");
        // The second gift released the first player, while the entrance effect plays in its own
        // slot beside the new gift.
        assertTrue(shadowOf(first).getState() == ShadowMediaPlayer.State.END && activity.primaryPlayer.isPlaying() && activity.secondaryPlayer.isPlaying());
        send("entrance_effects", "stop");
        assertNull(activity.secondaryPlayer);
        assertEquals("EFFECT_FAILED", send("entrance_effects", "play", "path", "/b.mp4").error);
    }

    String status() {
        // Runs any ServiceTask the service has posted before asking, so the status reflects it.
        shadowOf(Looper.getMainLooper()).idle();
        return answer("voice_background", "status");
    }

    @Test
    public void voiceBackgroundStartsAndStopsTheService() {
        send("voice_background", "start", "microphone", true);
        // start has marked the status before the service exists.
        assertEquals("{active=true, state=STARTING, error=null}", status());
        Intent intent = shadowOf(activity).getNextStartedService();
        assertTrue(intent.getBooleanExtra("microphone", false));
        // Starting the service posts ServiceTask 6, which turns the status to RUNNING.
        var service = Robolectric.buildService(VoiceRoomService.class, intent).create().startCommand(0, 1);
        assertEquals("{active=true, state=RUNNING, error=null}", status());
        send("voice_background", "stop");
        assertEquals(intent.getComponent(), shadowOf(activity).getNextStoppedService().getComponent());
        // Destroying the service posts ServiceTask 5, which leaves the status inactive and
        // STOPPED.
        service.destroy();
        assertEquals("{active=false, state=STOPPED, error=null}", status());
    }

    @Test
    public void voiceRoomServiceRunsInTheForeground() {
        var started = Robolectric.buildService(VoiceRoomService.class).create().startCommand(0, 1);
        VoiceRoomService service = started.get();
        var shown = shadowOf(service).getLastForegroundNotification();
        // Without the microphone extra, the service runs as type 2, media playback, on the
        // oblalor_voice notification channel.
        assertEquals("2 oblalor_voice " + R.drawable.ic_notification, service.getForegroundServiceType() + " " + shown.getChannelId() + " " + shown.getSmallIcon().getResId());
        // The microphone start raises the type to 130, media playback plus microphone, and the
        // later start without the extra keeps it there.
        started.withIntent(new Intent().putExtra("microphone", true)).startCommand(0, 2).withIntent(new Intent()).startCommand(0, 3);
        PowerManager.WakeLock lock = service.wakeLock;
        assertTrue(service.getForegroundServiceType() == 130 && lock == ShadowPowerManager.getLatestWakeLock() && lock.isHeld());
        started.destroy();
        // Destroy releases the wake lock and clears the static flags.
        assertFalse(lock.isHeld() || VoiceRoomService.isForegroundStarted || VoiceRoomService.microphoneActive);
    }

    // Answers the request in flight as Android does, which also ends it.
    String permissionResult(DartCall call, int code, int... grants) {
        assertEquals(code, shadowOf(activity).getLastRequestedPermission().requestCode);
        // An empty grants array counts as a denial; the names array only needs the matching
        // length.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", code, -1, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[grants.length])
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", grants));
        return call.await().toString();
    }

    @Test
    public void galleryListsImagesOnceItsPermissionIsGranted() {
        Uri image = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        // Without a grant, the gallery answers with its permission error.
        assertEquals("GALLERY_PERMISSION_DENIED: Gallery permission required", permissionResult(send("gallery", "loadGallery"), 7051));
        // Once the permission is granted, loadGallery lists the inserted image's URI from the
        // worker thread.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        assertEquals("[" + image + "]", answer("gallery", "loadGallery"));
    }

    @Test
    public void musicListsTracksOnceItsPermissionIsGranted() {
        ContentValues track = new ContentValues();
        track.put("title", "Song");
        track.put("duration", 1000);
        Uri uri = activity.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, track);
        // Grant code 0 is PERMISSION_GRANTED; artist was never set, so it comes back null.
        assertEquals("[{uri=" + uri + ", title=Song, artist=null, duration=1000}]", permissionResult(send("music", "loadMusic"), 7053, 0));
    }

    @Test
    public void mediaPickerCopiesThePickedFile() throws Exception {
        Uri picked = Uri.parse("content://picked/1");
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream("photo".getBytes()));
        DartCall call = send("media_picker", "pickMedia");
        var started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT + " 7052", started.intent.getAction() + " " + started.requestCode);
        // Result -1 is RESULT_OK; the picked stream is copied, and the answer is the cache file's
        // path, whose content is read back.
        activity.onActivityResult(7052, -1, new Intent().setData(picked));
        assertEquals("photo", Files.readString(Path.of(call.await().toString())));
        call = send("media_picker", "pickMedia");
        // A cancel, code 0 with no data, answers null at once, which prints differently from an
        // unanswered call.
        activity.onActivityResult(7052, 0, null);
        assertEquals("null", call.toString());
    }

    @Test
    public void videoPlaysThePreparedFile() {
        // Keys 9, 18 and 19 are duration, width and height, the values VideoTask reads.
        ShadowMediaMetadataRetriever.addMetadata("/clip.mp4", 9, "5000");
        ShadowMediaMetadataRetriever.addMetadata("/clip.mp4", 18, "640");
        ShadowMediaMetadataRetriever.addMetadata("/clip.mp4", 19, "360");
        assertEquals("{duration=5000, width=640, height=360}", answer("video", "prepare", "path", "/clip.mp4"));
        var view = activity.videoHandler.videoView;
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
        send("video", "close");
        assertNull(view.getParent());
        // /missing.mp4 has no metadata, so parsing fails and VideoTask answers VIDEO_FAILED.
        assertEquals("VIDEO_FAILED", send("video", "prepare", "path", "/missing.mp4").await().error);
        DartCall pending = send("video", "prepare", "path", "/clip.mp4");
        // Destroying the activity while a prepare waits answers it with VIDEO_CANCELLED.
        controller.destroy();
        assertEquals("VIDEO_CANCELLED", pending.await().error);
    }

    @Test
    public void runtimeLogAppendsLinesUntilClosed() throws Exception {
        RuntimeHandler handler = activity.runtimeHandler;
        // Not awaited: the single executor runs it before the second append, so awaiting that one
        // covers both.
        send("runtime_log", "append", "line", "one");
        assertEquals("null", answer("runtime_log", "append", "line", "two"));
        controller.destroy();
        // Waits for the handler's executor to drain after destroy before the file is read.
        handler.executor.awaitTermination(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(List.of("one", "two"), Files.readAllLines(new File(activity.getFilesDir(), "runtime.log").toPath()));
        // The writer is closed by then, so a further write throws.
        assertThrows(IOException.class, () -> handler.writer.write("three"));
    }

    @Test
    public void gameAudioAnswersLoadsAndPlays() {
        ShadowSoundPool pool = shadowOf(activity.gameAudio.player);
        DartCall loaded = send("game_audio", "load", "path", "/hit.ogg");
        DartCall failed = send("game_audio", "load", "path", "/bad.ogg");
        // Simulates load completion: success answers the first call with its sample id, and
        // failure answers the second with GAME_AUDIO_LOAD_FAILED.
        pool.notifyPathLoaded("/hit.ogg", true);
        pool.notifyPathLoaded("/bad.ogg", false);
        assertEquals("GAME_AUDIO_LOAD_FAILED", failed.error);
        // play answers with a stream id above zero when the pool played the loaded sample.
        assertTrue((Integer) send("game_audio", "play", "soundId", loaded.value).value > 0 && pool.wasPathPlayed("/hit.ogg"));
    }
}
