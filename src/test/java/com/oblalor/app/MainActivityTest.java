package com.oblalor.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.*;
import android.database.*;
import android.media.*;
import android.net.Uri;
import android.os.*;
import android.os.Process;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.TimeUnit;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import unnamed.*;
import unnamed.AudioRouting;

/** Each job through MainActivity as Robolectric starts it, with Dart's calls through the messenger. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
    final AudioDeviceInfo headset = AudioDeviceInfoBuilder.newBuilder().setType(3).build();
    MainActivity activity;
    AudioManager audio;

    @Before
    public void start() {
        VoiceRoomService.isForegroundStarted = false;
        VoiceRoomService.serviceState = null;
        activity = controller.setup().get();
        audio = activity.getSystemService(AudioManager.class);
    }

    DartCall send(String channel, String method, Object... keysAndValues) {
        return DartCall.send(activity, "oblalor/" + channel, method, keysAndValues);
    }

    List<String> sent() {
        return activity.flutterEngine.dartExecutor.messenger.sent;
    }

    int flags() {
        return activity.getWindow().getAttributes().flags;
    }

    @Test
    public void startRegistersEveryChannelAndOneSystemPluginPerEngine() {
        EngineState.pluginsRegistered = false;
        for (int i = 0; i < 2; i++) {
            PluginBinding engine = Robolectric.buildActivity(MainActivity.class).setup().get().flutterEngine;
            assertTrue(EngineState.pluginsRegistered);
            assertEquals(Set.of(SystemPlugin.class), engine.pluginRegistry.plugins.keySet());
            assertEquals(12, engine.dartExecutor.messenger.handlers.size());
        }
    }

    @Test
    public void clientInfoReportsTheManifestVersion() {
        Map<?, ?> info = (Map<?, ?>) send("runtime", "clientInfo").value;
        assertEquals("android 1.0.0 1", info.get("platform") + " " + info.get("appVersion") + " " + info.get("build"));
        assertEquals("notImplemented", send("runtime", "other").error);
    }

    @Test
    public void snapshotReadsTheAudioManager() {
        shadowOf(audio).addOutputDevice(headset, false);
        shadowOf(audio).setAvailableCommunicationDevices(List.of(headset));
        audio.setCommunicationDevice(headset);
        audio.setSpeakerphoneOn(true);
        audio.setStreamVolume(0, 2, 0);
        Map<?, ?> snapshot = (Map<?, ?>) send("mic_interruptions", "snapshot").value;
        assertEquals(List.of(0, 3, true, 2, List.of(3)), List.of(snapshot.get("mode"), snapshot.get("routeType"),
                snapshot.get("speaker"), snapshot.get("voiceVolume"), snapshot.get("outputs")));
    }

    @Test
    public void resumeAndPauseFollowTheVoiceService() {
        assertTrue(sent().contains("oblalor/mic_interruptions foreground"));
        assertEquals(128, flags() & 128);
        assertEquals(3, activity.getVolumeControlStream());
        controller.pause();
        assertEquals(0, flags() & 128);
        VoiceRoomService.isForegroundStarted = true;
        controller.resume();
        assertEquals(0, activity.getVolumeControlStream());
        assertEquals(3, audio.getMode());
    }

    @Test
    public void routeEventsReachDart() {
        sent().clear();
        shadowOf(audio).addOutputDevice(headset, true);
        shadowOf(audio).callOnCommunicationDeviceChangedListeners(headset);
        VoiceRoomService.isForegroundStarted = true;
        AudioSessionManager.activate(activity);
        AudioSessionManager.activate(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.nCopies(3, "oblalor/mic_interruptions routeChanged"), sent());
    }

    @Test
    public void destroyDetachesListenersAndChannels() {
        Object callback = activity.audioDeviceCallback;
        Object listener = activity.communicationDeviceListener;
        ActivityController<MainActivity> newer = Robolectric.buildActivity(MainActivity.class).setup();
        controller.destroy();
        assertSame(newer.get().routeListener, AudioRouting.routeListener);
        assertEquals("notImplemented", send("mic_interruptions", "snapshot").error);
        assertFalse(((Set<?>) ReflectionHelpers.getField(shadowOf(audio), "audioDeviceCallbacks")).contains(callback));
        assertFalse(((Map<?, ?>) ReflectionHelpers.getField(shadowOf(audio), "registeredCommunicationDeviceChangedListeners")).containsKey(listener));
        newer.destroy();
        assertNull(AudioRouting.routeListener);
    }

    @Test
    public void newIntentReplacesTheIntent() {
        Intent intent = new Intent("open");
        controller.newIntent(intent);
        assertSame(intent, activity.getIntent());
    }

    @Test
    public void setSecureTogglesFlagSecure() {
        send("photo_privacy", "setSecure", "secure", true);
        assertEquals(8192, flags() & 8192);
        send("photo_privacy", "setSecure", "secure", false);
        assertEquals(0, flags() & 8192);
    }

    @Test
    public void effectsPlayOnePlayerEachUntilStopped() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/gift.mp4"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addException(DataSource.toDataSource("/bad.mp4"), new IOException("bad"));
        send("gift_effects", "play", "path", "/gift.mp4");
        MediaPlayer first = activity.primaryPlayer;
        send("gift_effects", "play", "path", "/gift.mp4");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(activity.primaryPlayer.isPlaying());
        send("entrance_effects", "play", "path", "/gift.mp4");
        assertTrue(activity.secondaryPlayer.isPlaying());
        send("entrance_effects", "stop");
        assertNull(activity.secondaryPlayer);
        assertEquals("EFFECT_FAILED", send("entrance_effects", "play", "path", "/bad.mp4").error);
        controller.pause().stop();
        assertNull(activity.primaryPlayer);
    }

    String status() {
        shadowOf(Looper.getMainLooper()).idle();
        return send("voice_background", "status").toString();
    }

    @Test
    public void voiceBackgroundStartsAndStopsTheService() {
        send("voice_background", "start", "microphone", true);
        assertEquals("{active=true, state=STARTING, error=null}", status());
        Intent intent = shadowOf(activity).getNextStartedService();
        assertTrue(intent.getBooleanExtra("microphone", false));
        ServiceController<VoiceRoomService> service = Robolectric.buildService(VoiceRoomService.class, intent).create().startCommand(0, 1);
        assertEquals("{active=true, state=RUNNING, error=null}", status());
        send("voice_background", "stop");
        assertEquals(intent.getComponent(), shadowOf(activity).getNextStoppedService().getComponent());
        assertEquals("{active=true, state=STOPPING, error=null}", status());
        service.destroy();
        assertEquals("{active=false, state=STOPPED, error=null}", status());
    }

    @Test
    public void voiceRoomServiceRunsInTheForeground() {
        ServiceController<VoiceRoomService> started = Robolectric.buildService(VoiceRoomService.class).create().startCommand(0, 1);
        VoiceRoomService service = started.get();
        assertEquals(2, service.getForegroundServiceType());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("oblalor_voice", notification.getChannelId());
        assertEquals(R.drawable.ic_notification, notification.getSmallIcon().getResId());
        started.withIntent(new Intent().putExtra("microphone", true)).startCommand(0, 2);
        started.withIntent(new Intent()).startCommand(0, 3);
        assertEquals(130, service.getForegroundServiceType());
        PowerManager.WakeLock lock = service.wakeLock;
        assertSame(ShadowPowerManager.getLatestWakeLock(), lock);
        assertTrue(lock.isHeld());
        started.destroy();
        assertFalse(lock.isHeld() || VoiceRoomService.isForegroundStarted || VoiceRoomService.microphoneActive);

        VoiceRoomService.serviceState = new ServiceStatus(true, ServiceState.STARTING);
        ServiceController<VoiceRoomService> failing = Robolectric.buildService(VoiceRoomService.class).create();
        shadowOf(failing.get()).setThrowInStartForeground(new IllegalStateException("denied"));
        failing.startCommand(0, 7);
        assertEquals("{active=false, state=STOPPING, error=denied}", status());
        assertEquals(7, shadowOf(failing.get()).getStopSelfId());
        failing.get().onTaskRemoved(null);
        assertTrue(shadowOf(failing.get()).isStoppedBySelf() && ShadowProcess.wasKilled(Process.myPid()));
    }

    /** MediaStore's rows: one image and one track, whatever the query. */
    public static final class Media extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.newRow().add("_id", 7).add("title", "Song").add("artist", "Band").add("duration", 1000);
            return cursor;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    // Delivered as Android delivers it, which also ends the request in flight.
    void permissionResult(int code, String permission, int... grants) {
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", code, -1, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", grants));
    }

    @Test
    public void galleryListsImagesOnceItsPermissionIsGranted() throws Exception {
        Robolectric.setupContentProvider(Media.class, "media");
        String images = "android.permission.READ_MEDIA_IMAGES";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(images);
        assertEquals("[content://media/external/images/media/7]", send("gallery", "loadGallery").await().toString());
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(images);
        DartCall granted = send("gallery", "loadGallery");
        assertEquals(7051, shadowOf(activity).getLastRequestedPermission().requestCode);
        permissionResult(7051, images, 0);
        assertEquals("[content://media/external/images/media/7]", granted.await().toString());
        DartCall denied = send("gallery", "loadGallery");
        permissionResult(7051, images);
        assertEquals("GALLERY_PERMISSION_DENIED", denied.error);
    }

    @Test
    public void musicListsTracksOnceItsPermissionIsGranted() throws Exception {
        Robolectric.setupContentProvider(Media.class, "media");
        int code = activity.musicHandler.requestCode;
        DartCall granted = send("music", "loadMusic");
        assertEquals(code, shadowOf(activity).getLastRequestedPermission().requestCode);
        permissionResult(code, "android.permission.READ_MEDIA_AUDIO", 0);
        assertEquals("[{uri=content://media/external/audio/media/7, title=Song, artist=Band, duration=1000}]", granted.await().toString());
        DartCall denied = send("music", "loadMusic");
        permissionResult(code, "android.permission.READ_MEDIA_AUDIO", -1);
        assertEquals("MUSIC_PERMISSION_DENIED", denied.error);
        DartCall cancelled = send("music", "loadMusic");
        controller.destroy();
        assertEquals("MUSIC_CANCELLED", cancelled.error);
    }

    @Test
    public void mediaPickerCopiesThePickedFile() throws Exception {
        Uri picked = Uri.parse("content://picked/1");
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream("photo".getBytes()));
        DartCall call = send("media_picker", "pickMedia");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT + " 7052", started.intent.getAction() + " " + started.requestCode);
        activity.onActivityResult(7052, -1, new Intent().setData(picked));
        assertEquals("photo", Files.readString(Path.of((String) call.await().value)));
        DartCall cancelled = send("media_picker", "pickMedia");
        activity.onActivityResult(7052, 0, null);
        assertEquals("null", cancelled.toString());
        DartCall dropped = send("media_picker", "pickMedia");
        controller.destroy();
        assertFalse(dropped.await().answered);
    }

    @Test
    public void videoPlaysThePreparedFile() throws Exception {
        ShadowMediaMetadataRetriever.addMetadata("/clip.mp4", 9, "5000");
        ShadowMediaMetadataRetriever.addMetadata("/clip.mp4", 18, "640");
        ShadowMediaMetadataRetriever.addMetadata("/clip.mp4", 19, "360");
        assertEquals("{duration=5000, width=640, height=360}", send("video", "prepare", "path", "/clip.mp4").await().toString());
        android.widget.VideoView view = activity.videoHandler.videoView;
        assertEquals("/clip.mp4", shadowOf(view).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
        controller.pause();
        assertEquals(ShadowVideoView.PAUSE, shadowOf(view).getCurrentVideoState());
        send("video", "close");
        assertNull(view.getParent());
        assertEquals("VIDEO_FAILED", send("video", "prepare", "path", "/missing.mp4").await().error);
        DartCall pending = send("video", "prepare", "path", "/clip.mp4");
        controller.destroy();
        assertEquals("error VIDEO_CANCELLED: Video hazırlama iptal edildi.", pending.await().toString());
    }

    @Test
    public void runtimeLogAppendsLinesUntilClosed() throws Exception {
        RuntimeHandler handler = activity.runtimeHandler;
        send("runtime_log", "append", "line", "one");
        assertEquals("null", send("runtime_log", "append", "line", "two").await().toString());
        controller.destroy();
        assertTrue(handler.executor.awaitTermination(2, TimeUnit.SECONDS));
        assertEquals(List.of("one", "two"), Files.readAllLines(new File(activity.getFilesDir(), "runtime.log").toPath()));
        assertThrows(IOException.class, () -> handler.writer.write("three"));
    }

    @Test
    public void gameAudioAnswersLoadsAndPlays() {
        SoundPool pool = activity.gameAudio.player;
        DartCall loaded = send("game_audio", "load", "path", "/hit.ogg");
        DartCall failed = send("game_audio", "load", "path", "/bad.ogg");
        DartCall waiting = send("game_audio", "load", "path", "/late.ogg");
        shadowOf(pool).notifyPathLoaded("/hit.ogg", true);
        shadowOf(pool).notifyPathLoaded("/bad.ogg", false);
        assertEquals("GAME_AUDIO_LOAD_FAILED", failed.error);
        assertTrue((Integer) send("game_audio", "play", "soundId", loaded.value).value > 0);
        assertTrue(shadowOf(pool).wasPathPlayed("/hit.ogg"));
        controller.destroy();
        assertEquals("GAME_AUDIO_CLOSED", waiting.error);
    }
}
