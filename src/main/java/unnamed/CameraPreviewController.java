/*
 * Drives an embedded photo-capture control with face checking: createView inflates the layout and
 * checks permissions, and when they are granted bindViews finds the views, starts the preview and
 * wires the buttons. startCamera opens the front or back camera, picks preview and picture sizes
 * by aspect ratio and attaches a CameraPreview. A shutter tap takes a picture, and the callback
 * rotates it and runs face detection. Only when a face is found does it show the photo, run the
 * control's validation and stop the camera. toBase64 and saveImageToFile read the resulting
 * processedBitmap, and resetCapture clears it and restarts the camera.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.fentalix.ATTENDANCE.R;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;
import com.fentalix.datadesignstudio.MainActivity;
import com.fentalix.java_beans.ControlBean;
import com.fentalix.java_beans.ValidationBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class CameraPreviewController {
    public transient Activity activity;
    public transient LinearLayout rootLayout,cameraContainer;
    public transient ImageView capturedImageView;
    public transient Camera camera = null;
    public transient ImageView switchCameraImageView,resetCameraImageView;
    public transient FrameLayout takePhotoLayout;
    public transient TextView simPerTextView, faceModeTextView;
    public transient CameraPreview cameraPreview;
    /**
     * useFrontCamera picks which camera startCamera opens and the rotation the picture callback
     * applies; findFrontCameraId and findBackCameraId also set it to match the camera they find.
     * canCapture is cleared on a shutter tap and set again by resetCapture.
     */
    public boolean useFrontCamera = false, canCapture = true;
    /**
     * Display size in pixels, filled by readScreenSize and used by startCamera to size the preview
     * container.
     */
    public transient int screenWidth, screenHeight;
    public transient Camera.PictureCallback pictureCallback;
    public transient String filePrefix = "";
    /**
     * True only after startPreview has returned. The shutter takes a picture only while it is true
     * and clears it at once, so further taps do nothing until startCamera succeeds again.
     */
    public transient boolean previewActive = false;
    public transient String imageExtension = ".jpg";
    /**
     * Built in createView; the picture callback hands it to FaceDetection.getClient for every
     * photo, so it must be set before the first capture.
     */
    public FaceDetectorOptions detectorOptions;
    /**
     * Per instance, so each control keeps its own last captured image; toBase64 and
     * saveImageToFile read processedBitmap.
     */
    public transient Bitmap rawBitmap, processedBitmap;
    public String pendingText = "";
    public transient ControlBean control;
    public InputImage inputImage;
    /** The accepted photo already written, and its file, so that one photo gives one file. */
    public transient Bitmap savedBitmap;
    public transient String savedPath;
    /**
     * Returns the control to its pre-capture state: clears the shown photo and text, drops both
     * bitmaps, shows the switch and shutter buttons and reopens the camera. Because
     * processedBitmap becomes null, toBase64 and saveImageToFile have no photo until a new one is
     * accepted.
     */
    public final void resetCapture(){
        capturedImageView.setImageBitmap(null);
        simPerTextView.setText("");
        rawBitmap = null;processedBitmap = null;
        switchCameraImageView.setVisibility(View.VISIBLE);
        takePhotoLayout.setVisibility(View.VISIBLE);
        canCapture = true;
       
        startCamera();
    }


    /**
     * Opens the selected camera and starts the preview. Any failure along the way releases the
     * camera, leaves camera null and shows the exception message in a toast.
     */
    public final void startCamera() {
        // Releases any camera still held from an earlier start before opening again, as the switch
        // button relies on.
        stopCamera();
        // Removes the previous CameraPreview view so only the new one sits in the container.
        cameraContainer.removeAllViews();
        try {
            if (useFrontCamera) {
                camera = Camera.open(findFrontCameraId());
            } else {
                camera = Camera.open(findBackCameraId());
            }
            int rotation = DisplayUtils.getDisplayRotation(activity);
            int orientation = DisplayUtils.getCameraDisplayOrientation(rotation, 0);
            // This rotates only the on-screen preview; the JPEG bytes given to the picture
            // callback are not rotated by it, which is why that callback rotates the bitmap
            // itself.
            camera.setDisplayOrientation(orientation);
            int previewWidth = 0, previewHeight = 0;
            float ratio = 1f;

            try {
                // Target ratio 1 picks the preview size closest to square: of 640x480 (1.333) and
                // 1280x720 (1.778), 640x480 wins with distance 0.333 against 0.778.
                Camera.Size previewSize = chooseClosestPreviewSize(camera.getParameters().getSupportedPreviewSizes(), 1f);

                previewWidth = previewSize.width;
                previewHeight = previewSize.height;

                ratio = (float) previewWidth / (float) previewHeight;

                // The picture size is matched to the preview's ratio so the photo has the same
                // shape as the preview.
                Camera.Size pictureSize = chooseCaptureSize(camera.getParameters().getSupportedPictureSizes(), ratio);

                Camera.Parameters parameters = camera.getParameters();
                parameters.setPreviewSize(previewWidth, previewHeight);
                parameters.setPictureFormat(ImageFormat.JPEG);
                parameters.setPictureSize(pictureSize.width, pictureSize.height);
                camera.setParameters(parameters);

                ViewGroup.LayoutParams layoutParams = cameraContainer.getLayoutParams();
                // Height follows the preview ratio across the full width: a 1080-pixel-wide screen
                // with ratio 1.333 gives a container 1440 pixels high.
                layoutParams.height = (int) (screenWidth * ratio);
                layoutParams.width = screenWidth;

                cameraContainer.setLayoutParams(layoutParams);

            } catch (Exception ex) {
                // Fallback when choosing or applying sizes throws: the container nearly fills the
                // screen (height minus 100 pixels), and only a picture size nearest to square is
                // set, so the camera's default preview size stays.
                ViewGroup.LayoutParams layoutParams = cameraContainer.getLayoutParams();
                layoutParams.height = screenHeight - 100;
                layoutParams.width = screenWidth;
                cameraContainer.setLayoutParams(layoutParams);
                Camera.Parameters parameters = camera.getParameters();
                Camera.Size pictureSize = chooseCaptureSize(camera.getParameters().getSupportedPictureSizes(), 1f);
                if (pictureSize != null) {
                    parameters.setPictureSize(pictureSize.width, pictureSize.height);
                    camera.setParameters(parameters);
                }
            }
            // The preview view is built only after the parameters are applied, and previewActive
            // turns true only once startPreview has returned.
            cameraPreview = new CameraPreview(activity, camera);
            cameraContainer.addView(cameraPreview);
            camera.startPreview();
            previewActive = true;
            // A new picture callback is made on each start; the shutter listener passes this field
            // to takePicture.
            pictureCallback = createPictureCallback();
        } catch (Exception ex) {
            // Releases a camera that was opened before the failure, so it is not left held.
            if (camera != null) {
                camera.stopPreview();
                camera.release();
            }
            camera = null;
            Toast.makeText(activity, "Error : " + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stops the preview, detaches any preview callback and releases the camera. The null check
     * makes repeated calls harmless, and camera is null afterwards.
     */
    public final void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    /**
     * Drops the cameraPreview reference after releasing the camera; the view itself stays in
     * cameraContainer until startCamera clears it.
     */
    public void stopCamera() {
        releaseCamera();
        if (cameraPreview != null) {
            cameraPreview = null;
        }
    }

    private final static int REQUEST_PERMISSION_ACTIVATION_ID = 123;
    /**
     * From API 23 on, asks for the same camera and media or storage read permissions that
     * needsPermissions checks, and only when one is missing. The answer goes to the activity under
     * REQUEST_PERMISSION_ACTIVATION_ID.
     */
    public final void requestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissions = new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_MEDIA_VIDEO, android.Manifest.permission.READ_MEDIA_AUDIO, android.Manifest.permission.READ_MEDIA_IMAGES};
            } else {
                permissions = new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE};
            }
            if(!EasyPermissions.hasPermissions(activity,permissions)){
                EasyPermissions.requestPermissions(activity, "Please grant permission to proceed forward.", REQUEST_PERMISSION_ACTIVATION_ID, permissions);
            }
        }
    }

    /**
     * Returns a new filtered bitmap turned by angle degrees. For 90 or 270 the sides swap, so a
     * 1600x1200 photo comes back 1200x1600.
     */
    public Bitmap rotateBitmap(Bitmap source, float angle) {

        int width = source.getWidth();
        int height = source.getHeight();
        Matrix matrix = new Matrix();
        matrix.preRotate(angle);

        Bitmap retBitmap = Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
        Canvas canvas = new Canvas(retBitmap);
        return retBitmap;
    }

    /**
     * Writes only after a photo was accepted, which is when the shutter is GONE. Otherwise it
     * returns "". Any exception, including a missing processedBitmap, also yields "". A photo is
     * written once, named by the current time in milliseconds; later calls return that file until
     * a new capture or a reset.
     */
    public String saveImageToFile() {
        if(takePhotoLayout.getVisibility() == View.GONE){
            if (processedBitmap != null && processedBitmap == savedBitmap && new File(savedPath).exists()) return savedPath;
            FileOutputStream fOut = null;
            File imageFile = new File(activity.getFilesDir(),System.currentTimeMillis() + ".jpg");
            // Removes a file left under the same millisecond name so the new photo replaces it.
            if(imageFile.exists()) imageFile.delete();
            try {
                fOut = new FileOutputStream(imageFile);
                processedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
                fOut.close();
                // savedBitmap and savedPath are set only after a complete write, so a failed write
                // is never reused.
                savedBitmap = processedBitmap;
                return savedPath = imageFile.getAbsolutePath();
            } catch (Exception ex) {
                ex.printStackTrace();
                if (fOut != null) {
                    try { fOut.close(); } catch (Exception ignored) { }
                }
                return "";
            }
        }
        return "";
    }


    /**
     * Runs the validation tied to this control. It builds a ValidationBean for the control's id,
     * evaluates the formulas against the activity's container, and fires the events only when the
     * result is "true" in any letter case. activity must be a MainActivity, or the cast throws.
     */
    public final void saveValidation() {
        MainActivity mainActivity = (MainActivity) activity;
        ValidationBean validationBean = mainActivity.createValidationBean();
        validationBean.setControlId(control.getControlId());
        validationBean.setContext(mainActivity);
        ControlEventHandler eventHandler = new ControlEventHandler();
        String result = eventHandler.evaluateFormulas(validationBean,mainActivity.container);
        if(result.equalsIgnoreCase("true")){
            eventHandler.handleEvents(mainActivity.container,validationBean);
        }
    }

    /**
     * Stores the default display's size in pixels. createView calls this before bindViews, so
     * startCamera has the sizes when it sizes the container.
     */
    public final void readScreenSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
    }

    /**
     * Encodes the current photo as PNG in one Base64 line with no line breaks. With no photo,
     * processedBitmap is null and the compress call throws.
     */
    public  String  toBase64(){
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        processedBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.NO_WRAP);
    }

    /**
     * Wires the three buttons. bindViews calls this after startCamera, and calling it again
     * replaces the listeners.
     */
    public final void setListeners(){
        switchCameraImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // startCamera reads this flag, so flipping it and restarting opens the other
                // camera.
                useFrontCamera = !useFrontCamera;
                CameraPreviewController.this.startCamera();
            }
        });
        takePhotoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shutter is disabled at once and re-enabled one second later below, so a
                // quick double tap cannot start a second capture.
                takePhotoLayout.setEnabled(false);
                if (previewActive) {
                    try {
                        // The shutter and switch buttons are hidden before the picture is taken;
                        // the picture callback shows the shutter again only when no face is found.
                        takePhotoLayout.setVisibility(View.GONE);
                        switchCameraImageView.setVisibility(View.GONE);
                        canCapture = false;
                        if (camera != null) {
                            camera.takePicture(null, null, pictureCallback);
                        }
                        previewActive = false;
                    } catch (Exception ex) {
                        Toast.makeText(CameraPreviewController.this.activity, "Please Open front Camera", Toast.LENGTH_SHORT).show();
                        takePhotoLayout.setEnabled(true);
                        takePhotoLayout.setVisibility(View.VISIBLE);
                        switchCameraImageView.setVisibility(View.VISIBLE);
                        bindViews(rootLayout);
                    }
                }
                // The Handler posts to the looper of the thread that handled the click.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        takePhotoLayout.setEnabled(true);
                    }
                }, 1000);
            }
        });
        resetCameraImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetCapture();
            }
        });
    }

    /**
     * Builds the control's view, binds it when permissions are granted and adds it to
     * parentLayout.
     */
    public void createView(final MainActivity activity, final ControlBean control, ViewGroup parentLayout, int cntlIndex) {
        // Releases any camera this controller already holds before the view is rebuilt.
        stopCamera();
        detectorOptions = new FaceDetectorOptions.Builder()
                .setPerformanceMode(2)
                .setLandmarkMode(2)
                .setClassificationMode(2)
                .build();
        LayoutInflater inflater = LayoutInflater.from(activity);
        rootLayout = (LinearLayout)inflater.inflate(R.layout.layout_on_screen_camera, null);
        // The tag is "layout" followed by the control id, e.g. "layout7" for id 7.
        rootLayout.setTag("layout" + control.getControlId());
        // control and activity are set before readScreenSize and needsPermissions, which read
        // activity, and before bindViews, which reads the caption.
        this.control = control;
        this.activity = activity;
        readScreenSize();

        // Without the permissions the layout is hidden and no views are bound, so no camera opens
        // here; only the permission request is made.
        if (needsPermissions()) {
            rootLayout.setVisibility(View.GONE);
            requestPermissions();
        } else {
            rootLayout.setVisibility(View.VISIBLE);
            View horizontalLineView = rootLayout.findViewById(R.id.horizontal_line_view);
            // Colors come from the current project when one is set, and from the app settings
            // otherwise.
            if (MainActivity.currentProject != null) {
                rootLayout.setBackgroundColor(MainActivity.currentProject.getCntlBgColor());
                horizontalLineView.setBackgroundColor(MainActivity.currentProject.getCntlBgStrokeColor());
            } else {
                rootLayout.setBackgroundColor(MainActivity.appSettings.getControlBgColor());
                horizontalLineView.setBackgroundColor(MainActivity.appSettings.getControlBgStrokeColor());
            }
            bindViews(rootLayout);
        }
        parentLayout.addView(rootLayout);

        // A visibility of "N", in any letter case, hides the control after it was added,
        // overriding the permission branch.
        if (control.getVisibility().equalsIgnoreCase("N")) {
            rootLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the child views of layout and shows the control's caption, then starts the camera
     * and sets the listeners. control must already be set.
     */
    public final void bindViews(View layout) {
        capturedImageView = (ImageView)layout.findViewById(R.id.capturedImageView);
        takePhotoLayout = (FrameLayout)layout.findViewById(R.id.takePhotoLayout);
        switchCameraImageView = (ImageView)layout.findViewById(R.id.switchCameraImageView);
        resetCameraImageView = layout.findViewById(R.id.resetCameraImageView);
        simPerTextView = (TextView)layout.findViewById(R.id.simPerTextView);
        faceModeTextView = (TextView)layout.findViewById(R.id.faceModeTextView);
        cameraContainer = (LinearLayout) layout.findViewById(R.id.cameraView);
        faceModeTextView.setText(control.getControlCaption());
        startCamera();
        setListeners();
    }

    /**
     * Returns the index of the first back-facing camera and sets useFrontCamera to false so the
     * flag matches. With none it returns -1 and leaves the flag alone.
     */
    public final int findBackCameraId() {
        Camera.CameraInfo info = null;
        int cameraCount = Camera.getNumberOfCameras();
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            info = new Camera.CameraInfo();
            Camera.getCameraInfo(camIdx, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                useFrontCamera = false;
                return camIdx;
            }
        }
        return -1;
    }

    /**
     * The same search for the first front-facing camera; a match sets useFrontCamera to true.
     */
    public final int findFrontCameraId() {
        Camera.CameraInfo info = null;
        int cameraCount = Camera.getNumberOfCameras();
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            info = new Camera.CameraInfo();
            Camera.getCameraInfo(camIdx, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                useFrontCamera = true;
                return camIdx;
            }
        }
        return -1;
    }

    // Picks the size closest to the aspect ratio among sizes above 500px that are not 2000px or more on both sides.
    public final Camera.Size chooseCaptureSize(
            final List<Camera.Size> pictureSizes,
            final float aspectRatio) {
        // Because the best distance starts at 2.1, a size whose ratio is 2.1 or more away is never
        // picked. Ties keep the earlier size, and if none qualifies the first listed size is
        // returned; an empty list makes get(0) throw. With target 1.333, 1600x1200 (distance 0)
        // beats 1920x1080 (0.444), and 4000x3000 is skipped because both sides reach 2000.
        Camera.Size closestSize = null;
        float closestAspectRatio = 2.1f;
        int index = -1, closestIndex = -1;
        for (final Camera.Size s : pictureSizes) {
            ++index;
            if (s.width > 500 && s.height > 500 && (s.width < 2000 || s.height < 2000)) {
                float ar = (float) s.width / (float) s.height;
                float distanceOfArFromTarget = (ar - aspectRatio);
                if (distanceOfArFromTarget < 0) distanceOfArFromTarget *= -1;
                if (distanceOfArFromTarget < closestAspectRatio) {
                    closestAspectRatio = distanceOfArFromTarget;
                    closestIndex = index;
                }
            }
        }
        if (closestIndex != -1) {
            closestSize = pictureSizes.get(closestIndex);
        } else {
            closestSize = pictureSizes.get(0);
        }
        return closestSize;
    }

    /**
     * The same nearest-ratio search as chooseCaptureSize, but over every preview size with no size
     * limits.
     */
    public final Camera.Size chooseClosestPreviewSize(
            final List<Camera.Size> previewSizes,
            final float aspectRatio) {
        Camera.Size closestSize = null;
        float closestAspectRatio = 2.1f;
        int index = -1, closestIndex = -1;
        for (final Camera.Size s : previewSizes) {
            ++index;
            float ar = (float) s.width / (float) s.height;
            float distanceOfArFromTarget = (ar - aspectRatio);
            if (distanceOfArFromTarget < 0) distanceOfArFromTarget *= -1;
            if (distanceOfArFromTarget < closestAspectRatio) {
                closestAspectRatio = distanceOfArFromTarget;
                closestIndex = index;
            }
        }
        if (closestIndex != -1) {
            closestSize = previewSizes.get(closestIndex);
        } else {
            closestSize = previewSizes.get(0);
        }
        return closestSize;
    }

    /**
     * Builds the callback that handles each JPEG from takePicture; it decodes and rotates the
     * photo and then drives face detection.
     */
    public final Camera.PictureCallback createPictureCallback() {
        return new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // Cleared first, so a photo that fails to decode leaves no earlier bitmap behind.
                processedBitmap = null;
                rawBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                int angle;
                // The angle is fixed per camera, 270 for the front one and 90 for the back one,
                // whatever the device orientation.
                if (useFrontCamera) {
                    angle = 270;
                } else {
                    angle = 90;
                }
                if (rawBitmap != null) {
                    processedBitmap = CameraPreviewController.this.rotateBitmap(rawBitmap, angle);
                    // The detector gets the unrotated rawBitmap plus the angle, so it applies the
                    // rotation itself, while the screen shows the already rotated processedBitmap.
                    inputImage = InputImage.fromBitmap(rawBitmap, angle);
                    // Run face detection; the photo is kept only when at least one face is found.
                    final FaceDetector detector = FaceDetection.getClient(detectorOptions);
                    // A detector client is made for each photo and closed in both listeners.
                    detector.process(
                                        inputImage).addOnSuccessListener(
                                new OnSuccessListener<List<Face>>() {
                                    @Override
                                    public void onSuccess(List<Face> faces) {
                                        detector.close();
                                        if(faces.size() > 0){
                                            // With a face, the rotated photo is shown and the
                                            // shutter stays hidden, which saveImageToFile treats
                                            // as accepted. Validation then runs and the camera is
                                            // released.
                                            capturedImageView.setImageBitmap(processedBitmap);
                                            takePhotoLayout.setVisibility(View.GONE);
                                            saveValidation();
                                            CameraPreviewController.this.stopCamera();
                                        }else {
                                            // With no face, the shutter shows again and the photo
                                            // is not displayed, though processedBitmap still holds
                                            // it.
                                            takePhotoLayout.setVisibility(View.VISIBLE);
                                            Toast.makeText(activity,"No Face Detected",Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                })
                        .addOnFailureListener(
                                new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                      // On a detection error the detector is closed and the error
                                      // is only logged; the buttons stay as the tap left them.
                                      detector.close();
                                      e.printStackTrace();
                                    }
                                });
                }
            }
        };
    }

    /**
     * Below API 23 counts as granted here, matching requestPermissions, which asks from API 23 on.
     */
    public boolean needsPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // True if any of the four is missing; this is the same set requestPermissions asks for
            // on these versions.
            return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED;
        } else {
            return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
        }
    }
}
