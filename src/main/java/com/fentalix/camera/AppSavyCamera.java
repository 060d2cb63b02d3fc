package com.fentalix.camera;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import unnamed.BaseActivity;

/** Takes one photo into the EXTRA_OUTPUT Uri; returns the file Uri as data and its path as "filePath". */
public class AppSavyCamera extends BaseActivity implements SurfaceHolder.Callback {
    public static final int CAMERA_PERMISSION = 124;
    public Camera camera;
    public SurfaceView preview;
    public Button captureButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        preview = new SurfaceView(this);
        captureButton = new Button(this);
        captureButton.setText("Capture");
        captureButton.setOnClickListener(v -> capture());
        root.addView(preview);
        root.addView(captureButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
        preview.getHolder().addCallback(this);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            Toast.makeText(this, "Camera permission denied", Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
        } else if (requestCode == CAMERA_PERMISSION) openCamera();
    }

    public void openCamera() {
        if (camera != null || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) return;
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(preview.getHolder());
            camera.startPreview();
        } catch (Exception e) {
            Toast.makeText(this, "Camera not available", Toast.LENGTH_LONG).show();
        }
    }

    public void capture() {
        if (camera == null) openCamera();
        if (camera != null) camera.takePicture(null, null, (data, cam) -> save(data));
    }

    public void save(byte[] jpeg) {
        Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        String path = getIntent().getStringExtra("fileAbsolutePath");
        try (OutputStream out = path != null ? new FileOutputStream(path) : getContentResolver().openOutputStream(output)) {
            out.write(jpeg);
        } catch (Exception e) {
            Toast.makeText(this, "Unable to save photo", Toast.LENGTH_LONG).show();
            return;
        }
        setResult(RESULT_OK, new Intent().setData(path != null ? Uri.fromFile(new File(path)) : output).putExtra("filePath", path));
        finish();
    }

    @Override public void surfaceCreated(SurfaceHolder holder) { openCamera(); }
    @Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }
    @Override public void surfaceDestroyed(SurfaceHolder holder) { }

    @Override
    public void onPause() {
        super.onPause();
        if (camera != null) { camera.release(); camera = null; }
    }
}
