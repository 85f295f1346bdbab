/*
 * Keeps the process in the foreground for audio playback and, once requested, microphone capture.
 * Each start command posts an ongoing notification, promotes the service with the matching
 * foreground type and holds a partial wake lock. Static flags carry the foreground and microphone
 * state across starts, and MainActivity reads them to choose its volume stream. A start failure
 * either marks the shared serviceState as stopping or, once the service is in the foreground,
 * posts an error task to the main thread. onDestroy releases the lock, resets both flags and posts
 * a task of its own.
 */
package com.oblalor.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;

import unnamed.ErrorTask;
import unnamed.ServiceState;
import unnamed.ServiceStatus;
import unnamed.ServiceTask;

public final class VoiceRoomService extends Service {
    /**
     * Set once startForeground succeeds and cleared in onDestroy; it decides how a start failure
     * is handled and is read by MainActivity.onResume.
     */
    public static boolean isForegroundStarted;
    /**
     * Sticky across starts: once the microphone type is granted, later starts keep it even without
     * the extra, until onDestroy resets the flag.
     */
    public static boolean microphoneActive;
    public static ServiceStatus serviceState;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public PowerManager.WakeLock wakeLock;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        stopSelf();
        // Removing the task from recents stops the service and then kills the whole process, not
        // just this service.
        Process.killProcess(Process.myPid());
    }

    @Override
    public void onDestroy() {
        PowerManager.WakeLock wakeLock = this.wakeLock;
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        this.wakeLock = null;
        isForegroundStarted = false;
        microphoneActive = false;
        super.onDestroy();
        // Posted after super.onDestroy, so the task runs on a later main-loop turn, when both
        // flags are already reset.
        mainHandler.post(new ServiceTask(5));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            startVoiceForeground(intent);
            mainHandler.post(new ServiceTask(6));
        } catch (Exception e) {
            // Before the service reaches the foreground, the failure is recorded in the shared
            // status (when one is set) and only this start id is stopped; once in the foreground,
            // the service keeps running and the error is posted to the main thread.
            if (!isForegroundStarted) {
                ServiceStatus status = serviceState;
                if (status != null) {
                    status.active = false;
                    status.state = ServiceState.STOPPING;
                    status.error = e;
                }
                stopSelf(startId);
            } else {
                mainHandler.post(new ErrorTask(e, 15));
            }
        }
        // Not sticky: if the process is killed, the system does not recreate the service until it
        // gets a new start.
        return START_NOT_STICKY;
    }

    public final void startVoiceForeground(Intent intent) {
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        int foregroundType = ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK;
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(new NotificationChannel("oblalor_voice", "Sesli oda", NotificationManager.IMPORTANCE_LOW));
        }
        Intent launchIntent = Intent.makeMainActivity(new ComponentName(this, MainActivity.class)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tapping the notification reopens MainActivity; FLAG_IMMUTABLE is required for
        // PendingIntents from API 31, and FLAG_UPDATE_CURRENT refreshes an existing one.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 4101, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notificationBuild = (Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(this, "oblalor_voice") : new Notification.Builder(this))
                .setContentTitle("KORVANA sesli oda")
                .setContentText("Ses bağlantın devam ediyor. Odaya dönmek için dokun.")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .setCategory("call")
                .build();
        // The first start promotes with the playback type alone, and startForeground then runs
        // again below, possibly with the microphone type, so a first start makes both calls.
        if (!isForegroundStarted) {
            if (Build.VERSION.SDK_INT >= 29) {
                startForeground(4101, notificationBuild, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            } else {
                startForeground(4101, notificationBuild);
            }
            isForegroundStarted = true;
        }
        // Media playback (2), plus microphone (128) once the microphone has been requested.
        if (microphoneActive || (intent != null && intent.getBooleanExtra("microphone", false))) {
            foregroundType = ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK | ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE;
        }
        if (Build.VERSION.SDK_INT >= 29) {
            startForeground(4101, notificationBuild, foregroundType);
        } else {
            startForeground(4101, notificationBuild);
        }
        isForegroundStarted = true;
        microphoneActive = (foregroundType & ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE) != 0;
        // Acquired once per service instance with no timeout; because it is not reference counted,
        // the single release in onDestroy frees it however many starts came before.
        if (this.wakeLock == null) {
            PowerManager.WakeLock lock = getSystemService(PowerManager.class).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "KORVANA:VoiceRoom");
            lock.setReferenceCounted(false);
            lock.acquire();
            this.wakeLock = lock;
        }
    }
}
