package com.fentalix.webVideoPlayer.camera2;

import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import unnamed.BaseActivity;

/** Records a video into the file of the EXTRA_OUTPUT Uri; returns that Uri as data. */
public class Camera2Activity extends BaseActivity {
    public Camera camera;
    public MediaRecorder recorder;
    public SurfaceView preview;
    public Button recordButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        preview = new SurfaceView(this);
        recordButton = new Button(this);
        recordButton.setText("Record");
        recordButton.setOnClickListener(v -> { if (recorder == null) start(); else stop(); });
        root.addView(preview);
        root.addView(recordButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
    }

    public void start() {
        Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try {
            camera = Camera.open();
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
            recorder.setOutputFile(output.getPath());
            recorder.setPreviewDisplay(preview.getHolder().getSurface());
            recorder.prepare();
            recorder.start();
            recordButton.setText("Stop");
        } catch (Exception e) {
            release();
            Toast.makeText(this, "Unable to record video", Toast.LENGTH_LONG).show();
        }
    }

    public void stop() {
        try {
            recorder.stop();
            setResult(RESULT_OK, new Intent().setData((Uri) getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        } catch (RuntimeException e) {
            Toast.makeText(this, "Recording failed", Toast.LENGTH_LONG).show();
        }
        release();
        finish();
    }

    public void release() {
        if (recorder != null) { recorder.release(); recorder = null; }
        if (camera != null) { camera.lock(); camera.release(); camera = null; }
    }

    @Override
    public void onPause() {
        super.onPause();
        release();
    }
}
