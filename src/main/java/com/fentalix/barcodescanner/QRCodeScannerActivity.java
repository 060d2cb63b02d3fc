/*
 * Activity that reads a barcode of any format with the back camera and returns the first non-empty
 * value to its caller as the SCAN_RESULT extra with RESULT_OK. onCreate builds the detector and
 * the camera source. The camera starts only once the preview surface exists, after a permission
 * check that may ask for camera access with request code 200. Detection batches are posted to the
 * UI thread, where the resultHandled flag lets only the first non-empty batch finish the activity.
 * The camera stops when the surface goes away and is released in onDestroy.
 */
package com.fentalix.barcodescanner;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.fentalix.ATTENDANCE.R;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

import unnamed.BaseActivity;
import unnamed.PermissionChecker;

public class QRCodeScannerActivity extends BaseActivity {

    public SurfaceView surfaceView  = null;
    public CameraSource cameraSource = null;
    /**
     * Set once a batch is acted on, so later batches posted before the activity closes see it and
     * return.
     */
    public boolean resultHandled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scan);

        surfaceView = findViewById(R.id.surface_view);

        setupScanner();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cameraSource != null) {
            cameraSource.release();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // 200 matches the request code passed in requestPermission.
            case 200:
                // An empty result array counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), "Permission Granted", Toast.LENGTH_SHORT).show();
                    startCamera();
                } else {
                    Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_SHORT).show();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // If access is still missing, a dialog offers to ask again. OK repeats the
                        // request; Cancel just closes the dialog and the preview stays without a
                        // camera.
                        if (PermissionChecker.checkSelfPermission(QRCodeScannerActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            showPermissionDialog("You need to allow access permissions", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        requestCameraPermission(QRCodeScannerActivity.this);
                                    }
                                }
                            });
                            return;
                        }
                    }

                }
                break;
        }
    }

    public final void setupScanner() {
        // ALL_FORMATS lets the detector report any supported barcode type, not only QR codes.
        Detector<Barcode> detector =
                new BarcodeDetector.Builder(this)
                        .setBarcodeFormats(Barcode.ALL_FORMATS)
                        .build();

        // The 1920x1080 preview size is only a request; the camera source picks a supported size
        // near it.
        cameraSource = new CameraSource.Builder(this, detector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(1920, 1080)
                .setAutoFocusEnabled(true)
                .build();

        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Starting needs the surface holder, so the camera is started here rather than in
                // onCreate.
                tryStartCamera(QRCodeScannerActivity.this);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Stopping here frees the camera when the preview goes away. A new surface
                // triggers surfaceCreated, which starts it again.
                cameraSource.stop();
            }
        });

        detector.setProcessor(new Detector.Processor<Barcode>() {
            private void handleDetections(SparseArray<Barcode> detections) {
                if (detections.size() != 0 && !resultHandled) {
                    resultHandled = true;

                    // When several codes are seen at once, only the one at index 0 is used.
                    Barcode barcode = detections.valueAt(0);
                    if (!TextUtils.isEmpty(barcode.displayValue)) {
                        Intent intent = new Intent();
                        intent.putExtra("SCAN_RESULT", barcode.displayValue);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Toast.makeText(QRCodeScannerActivity.this, R.string.invalid_qr_code, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            }

            @Override
            public void release() {

            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();

                // Detections arrive from the camera source's processing thread. Posting to the
                // view moves the handling onto the UI thread, where toasts and finish run and
                // where resultHandled is read and written.
                surfaceView.post(() -> handleDetections(barcodes));
            }
        });
    }

    public final void startCamera() {
        try {
            // Without camera permission this returns without starting the camera; an IOException
            // from start is only logged.
            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            cameraSource.start(surfaceView.getHolder());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void requestPermission() {
        ActivityCompat.requestPermissions(QRCodeScannerActivity.this,
                new String[]{Manifest.permission.CAMERA}, 200);
    }

    public final void checkPermissionAndStart() {
        int result = PermissionChecker.checkSelfPermission(QRCodeScannerActivity.this, Manifest.permission.CAMERA);
        if (result != PackageManager.PERMISSION_GRANTED) {
            requestPermission();
        } else {
            startCamera();
        }
    }

    public final void showPermissionDialog(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(QRCodeScannerActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * These static helpers only forward to, or read from, the given instance.
     */
    public static void tryStartCamera(QRCodeScannerActivity scannerActivity) {
        scannerActivity.checkPermissionAndStart();
    }

    public static void requestCameraPermission(QRCodeScannerActivity scannerActivity) {
        scannerActivity.requestPermission();
    }

    public static CameraSource getCameraSource(QRCodeScannerActivity scannerActivity) {
        return scannerActivity.cameraSource;
    }

    public static boolean isResultHandled(QRCodeScannerActivity scannerActivity) {
        return scannerActivity.resultHandled;
    }

    public static void setResultHandled(QRCodeScannerActivity scannerActivity, boolean handled) {
        scannerActivity.resultHandled = handled;
    }
}
