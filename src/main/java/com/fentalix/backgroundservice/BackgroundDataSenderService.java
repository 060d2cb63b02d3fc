package com.fentalix.backgroundservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.DataUploadTimer;

public class BackgroundDataSenderService  extends Service {

    public static boolean running=false;

    public IBinder binder;

    @Override
    public void onCreate() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The flag keeps a repeated start command from starting the shared timer a second time.
        if(!DataUploadTimer.timerTicked) {
            DataUploadTimer.getInstance(getApplicationContext()).start();
        }
        return START_STICKY;
    }
    @Override
    public void onDestroy() {
        running=false;
        if(DataUploadTimer.getInstance(getApplicationContext())!=null) {
            DataUploadTimer.getInstance(getApplicationContext()).cancel();
            // Clearing the flag lets the next onStartCommand start the timer again after it is
            // cancelled here.
            DataUploadTimer.timerTicked=false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is not called on later binds.
        return false;
    }

    @Override
    public void onRebind(Intent intent) {

    }
}
