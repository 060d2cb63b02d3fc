/*
 * A form control that shows a camera preview and captures a still photo of a face. The photo is
 * then used in one of three ways: searched in a Rekognition collection, registered into that
 * collection and uploaded to S3, or handed to the form's validation rules when the extra setting
 * selects NonAWS mode. createControls reads the control settings, picks credentials and a bucket
 * by application package, inflates the layout and, when permissions are present, calls bindViews
 * to start a preview and wire the buttons. In the preview path, the capture button calls
 * takePicture; the picture callback fills the static rawBitmap and scaledBitmap, which the
 * background tasks then read. Match results go into the parent and reference controls, and
 * resetCapture clears the bitmaps and restarts the camera.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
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

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.rekognition.AmazonRekognition;
import com.amazonaws.services.rekognition.AmazonRekognitionClient;
import com.amazonaws.services.rekognition.model.FaceMatch;
import com.amazonaws.services.rekognition.model.FaceRecord;
import com.amazonaws.services.rekognition.model.Image;
import com.amazonaws.services.rekognition.model.IndexFacesRequest;
import com.amazonaws.services.rekognition.model.IndexFacesResult;
import com.amazonaws.services.rekognition.model.SearchFacesByImageRequest;
import com.amazonaws.services.rekognition.model.SearchFacesByImageResult;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.fentalix.ATTENDANCE.R;
import com.fentalix.datadesignstudio.MainActivity;
import com.fentalix.java_beans.ControlBean;
import com.fentalix.java_beans.ValidationBean;

import androidx.core.content.ContextCompat;

import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import io.fotoapparat.view.CameraView;
import pub.devrel.easypermissions.EasyPermissions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class FaceScanBean extends ControlBean {
    /**
     * Static, so it is shared by every instance. It holds the decoded JPEG before rotation, and
     * its width plus height picks the JPEG quality in both background tasks.
     */
    public static Bitmap rawBitmap;
    /**
     * Static rotated copy of rawBitmap. It is the image shown in capturedImageView, sent to
     * Rekognition, encoded by encodeCapturedImage and saved for the S3 upload.
     */
    public static Bitmap scaledBitmap;
    /**
     * Set in createControls. Several methods cast it to MainActivity, so it must be one.
     */
    public transient Activity activity;
    public transient String bucketName = "YOUR_S3_BUCKET";
    public transient String bucketUrl = "https://storage.example/";
    public transient Camera camera = null;
    public transient CameraHelper cameraHelper;
    public transient LinearLayout cameraContainer;
    public transient CameraPreview cameraPreview;
    /**
     * Set in createControls to the project id plus "_17". The same string is used as s3KeyPrefix,
     * so collection and upload folder share a name.
     */
    public transient String collectionId = "";
    public transient int defaultPercent = 50;
    public transient String employeeId;
    public transient String fileExtension = ".jpg";
    public transient FrameLayout faceDetectLayout;
    public transient TextView faceModeText;
    public boolean faceAdded;
    /**
     * Chooses which camera startCameraPreview opens and whether a capture is rotated by 270 or 90
     * degrees. The switch button toggles it, and the two find methods overwrite it when they
     * succeed.
     */
    public boolean frontCamera = false;
    public String identityPoolId;
    public boolean initialized = false;
    /**
     * When true, the legacy Camera preview runs inside cameraContainer. When false, the CameraView
     * and CameraHelper path is shown instead, and capture goes through the exception branch of the
     * capture listener.
     */
    public transient boolean liveFace = true;
    public transient CameraView liveCameraView;
    public Regions region;
    public transient String s3KeyPrefix = "";
    public transient TextView similarityText;
    /**
     * Passed to Rekognition as the face-match threshold. createControls replaces it with the
     * control's max length when that lies between 50 and 95.
     */
    public transient float similarityThreshold = 70.0f;
    public transient ImageView switchCameraView;
    public transient LinearLayout rootLayout;
    public transient int screenHeight;
    public transient int screenWidth;
    public transient FrameLayout takePhotoLayout;
    public transient String userName;
    /**
     * Set only by readFaceScanMode. When true, the picture callback runs form validation instead
     * of any Rekognition call.
     */
    public boolean nonAwsMode;
    public boolean faceDetected = false;
    public transient int previewMode = 1;
    /**
     * Holds the face id of the last record indexed at registration, or "" when none was indexed.
     * getStoredValue returns it.
     */
    public transient String controlValue = "";
    /**
     * The capture button acts only while this is true. It is cleared right after a capture starts
     * and set again by a restart, reset or successful registration.
     */
    public transient boolean previewStarted = false;
    public transient ImageView capturedImageView;
    public transient ImageView resetCameraView;
    /**
     * Set when the control's show-select flag is "Y". It makes a capture register a face instead
     * of searching for one.
     */
    public transient boolean registerMode = false;
    public transient Camera.PictureCallback pictureCallback;
    public transient boolean uploadInProgress = false;
    public boolean captureEnabled = true;

    /**
     * Scans camera ids in ascending order and returns the first back-facing one, setting
     * frontCamera to false. If no back camera exists, it returns -1 and leaves frontCamera
     * unchanged.
     */
    public final int findBackCameraId() {
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int cameraId = 0; cameraId < numberOfCameras; cameraId++) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                this.frontCamera = false;
                return cameraId;
            }
        }
        return -1;
    }

    /**
     * Mirror of findBackCameraId: returns the first front-facing id and sets frontCamera to true,
     * or returns -1 without touching the flag.
     */
    public final int findFrontCameraId() {
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int cameraId = 0; cameraId < numberOfCameras; cameraId++) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                this.frontCamera = true;
                return cameraId;
            }
        }
        return -1;
    }

    /**
     * Parses this control's extra setting leniently as JSON. nonAwsMode is set only when
     * FACESCANMODE equals NonAWS, ignoring case. A parse error, a non-object, or a missing key is
     * swallowed by the empty catch, and the flag is never reset to false here.
     */
    public final void readFaceScanMode() {
        JsonReader jsonReader = new JsonReader(new StringReader(getExtraSetting()));
        jsonReader.setLenient(true);
        try {
            if (JsonParser.parseReader(jsonReader).getAsJsonObject().get("FACESCANMODE").getAsString().equalsIgnoreCase("NonAWS")) {
                this.nonAwsMode = true;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stores the display size in pixels. startCameraPreview uses the width for the container and
     * the height for its fallback sizing, so this must run before bindViews.
     */
    public final void readScreenSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.screenHeight = displayMetrics.heightPixels;
        this.screenWidth = displayMetrics.widthPixels;
    }

    /**
     * preRotate with filtering produces a new bitmap. For 90 or 270 degrees width and height swap,
     * so a 1280x720 capture becomes 720x1280.
     */
    public Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        matrix.preRotate(degrees);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        new Canvas(rotatedBitmap);
        return rotatedBitmap;
    }

    /**
     * Builds a validation bean for this control and evaluates its formulas against the activity's
     * container. Events are handled only when the evaluation returns the string "true", ignoring
     * case.
     */
    public final void runValidation() {
        ValidationBean validationBean = ((MainActivity) this.activity).createValidationBean();
        validationBean.setControlId(getControlId());
        validationBean.setContext((MainActivity) this.activity);
        ControlEventHandler controlEventHandler = new ControlEventHandler();
        if (controlEventHandler.evaluateFormulas(validationBean, ((MainActivity) this.activity).container).equalsIgnoreCase("true")) {
            controlEventHandler.handleEvents(((MainActivity) this.activity).container, validationBean);
        }
    }

    /**
     * Camera.open fails while a camera is still held, so any open camera is released first. The
     * old preview views are then removed before a new one is added.
     */
    public final void startCameraPreview() {
        stopCamera();
        this.cameraContainer.removeAllViews();
        try {
            if (this.frontCamera) {
                this.camera = Camera.open(findFrontCameraId());
            } else {
                this.camera = Camera.open(findBackCameraId());
            }
            // Display orientation comes from the current screen rotation, so the preview appears
            // upright.
            this.camera.setDisplayOrientation(DisplayUtils.getCameraDisplayOrientation(DisplayUtils.getDisplayRotation(this.activity), 0));
            try {
                // A target ratio of 1.0 picks the supported preview size closest to square. For
                // example, between 1280x720 (1.778) and 640x480 (1.333), 640x480 wins with a
                // difference of 0.333.
                Camera.Size previewSize = choosePreviewSize(this.camera.getParameters().getSupportedPreviewSizes(), 1.0f);
                float previewRatio = (float) previewSize.width / previewSize.height;
                // The still picture is matched to the preview's ratio, so the captured photo
                // frames what the user saw.
                Camera.Size pictureSize = choosePictureSize(this.camera.getParameters().getSupportedPictureSizes(), previewRatio);
                Camera.Parameters parameters = this.camera.getParameters();
                parameters.setPreviewSize(previewSize.width, previewSize.height);
                parameters.setPictureFormat(ImageFormat.JPEG);
                parameters.setPictureSize(pictureSize.width, pictureSize.height);
                this.camera.setParameters(parameters);
                ViewGroup.LayoutParams layoutParams = this.cameraContainer.getLayoutParams();
                // The preview size is landscape while the display is rotated to portrait, so width
                // over height gives the portrait height. Worked example: a 1280x720 preview gives
                // previewRatio of about 1.778, so a 1080-pixel-wide screen gets a container about 1920 high.
                layoutParams.height = (int) (this.screenWidth * previewRatio);
                layoutParams.width = this.screenWidth;
                this.cameraContainer.setLayoutParams(layoutParams);
            } catch (Exception e) {
                ViewGroup.LayoutParams layoutParams = this.cameraContainer.getLayoutParams();
                layoutParams.height = this.screenHeight - 100;
                layoutParams.width = this.screenWidth;
                this.cameraContainer.setLayoutParams(layoutParams);
                Camera.Parameters parameters = this.camera.getParameters();
                Camera.Size pictureSize = choosePictureSize(this.camera.getParameters().getSupportedPictureSizes(), 1.0f);
                if (pictureSize != null) {
                    parameters.setPictureSize(pictureSize.width, pictureSize.height);
                    this.camera.setParameters(parameters);
                }
            }
            // The preview view is added only after the parameters are applied. The picture
            // callback is rebuilt on each restart.
            this.cameraPreview = new CameraPreview(this.activity, this.camera);
            this.cameraContainer.addView(this.cameraPreview);
            this.camera.startPreview();
            this.previewStarted = true;
            this.pictureCallback = createPictureCallback();
        } catch (Exception e2) {
            Camera camera = this.camera;
            if (camera != null) {
                camera.stopPreview();
                this.camera.release();
            }
            this.camera = null;
            Toast.makeText(this.activity, "Error : " + e2.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public final Camera.Size choosePictureSize(List<Camera.Size> sizes, float targetRatio) {
        int bestIndex = -1;
        // Starting bestDiff at 2.1 means only ratios within 2.1 of the target can win. For a
        // target of 1.778, 1920x1080 has a difference of 0.0 and beats 1024x768 with 0.444.
        float bestDiff = 2.1f;
        int index = 0;
        for (Camera.Size size : sizes) {
            // Only sizes larger than 500 on both sides count, and sizes that are 2000 or more on
            // both sides are skipped. Among the rest, the closest aspect ratio to targetRatio wins, and ties
            // keep the earlier entry. If nothing qualifies, the first entry is returned, and an
            // empty list throws.
            if (size.width > 500 && size.height > 500 && (size.width < 2000 || size.height < 2000)) {
                float diff = (float) size.width / size.height - targetRatio;
                if (diff < 0.0f) {
                    diff *= -1.0f;
                }
                if (diff < bestDiff) {
                    bestDiff = diff;
                    bestIndex = index;
                }
            }
            index++;
        }
        if (bestIndex != -1) {
            return sizes.get(bestIndex);
        }
        return sizes.get(0);
    }

    /**
     * Unlike choosePictureSize, there is no size filter, so every entry competes. The strict
     * comparison keeps the earlier size on ties, and an empty list throws from sizes.get(0).
     */
    public final Camera.Size choosePreviewSize(List<Camera.Size> sizes, float targetRatio) {
        int bestIndex = -1;
        float bestDiff = 2.1f;
        int index = 0;
        for (Camera.Size size : sizes) {
            float diff = (float) size.width / size.height - targetRatio;
            if (diff < 0.0f) {
                diff *= -1.0f;
            }
            if (diff < bestDiff) {
                bestDiff = diff;
                bestIndex = index;
            }
            index++;
        }
        if (bestIndex != -1) {
            return sizes.get(bestIndex);
        }
        return sizes.get(0);
    }

    /**
     * Releases the camera and drops the preview reference. Removing the preview view is left to
     * the caller, which startCameraPreview does right after calling this.
     */
    public void stopCamera() {
        releaseCamera();
        if (this.cameraPreview != null) {
            this.cameraPreview = null;
        }
    }

    /**
     * The CameraHelper is stopped only in the non-live path. The preview callback is cleared
     * before release so no frame is delivered to a released camera.
     */
    public final void releaseCamera() {
        if (!this.liveFace && this.cameraHelper != null) {
            this.cameraHelper.stop();
        }
        if (this.camera != null) {
            this.camera.stopPreview();
            this.camera.setPreviewCallback(null);
            this.camera.release();
            this.camera = null;
        }
    }

    public final void markInitialized() {
        this.initialized = true;
    }

    public boolean isFaceAdded() {
        return this.faceAdded;
    }

    /**
     * The view must be the inflated face-scan layout, since every id is looked up in it.
     * Visibility switches between the live-preview container and the CameraView path, then the
     * matching camera starts, the control is marked initialized and the buttons are wired. The
     * capture listener calls this again on failure to rebuild everything.
     */
    public final void bindViews(View view) {
        this.capturedImageView = (ImageView) view.findViewById(R.id.capturedImageView);
        this.takePhotoLayout = (FrameLayout) view.findViewById(R.id.takePhotoLayout);
        this.switchCameraView = (ImageView) view.findViewById(R.id.switchCameraImageView);
        this.resetCameraView = (ImageView) view.findViewById(R.id.resetCameraImageView);
        this.similarityText = (TextView) view.findViewById(R.id.simPerTextView);
        this.faceModeText = (TextView) view.findViewById(R.id.faceModeTextView);
        this.cameraContainer = (LinearLayout) view.findViewById(R.id.cameraView);
        this.liveCameraView = (CameraView) view.findViewById(R.id.cameraViewLive);
        this.faceDetectLayout = (FrameLayout) view.findViewById(R.id.face_detect);
        if (!this.liveFace) {
            this.faceDetectLayout.setVisibility(View.VISIBLE);
            this.liveCameraView.setVisibility(View.VISIBLE);
            this.cameraContainer.setVisibility(View.GONE);
            this.cameraHelper = CameraHelper.create(null);
        } else {
            this.cameraContainer.setVisibility(View.VISIBLE);
            this.liveCameraView.setVisibility(View.GONE);
            this.faceDetectLayout.setVisibility(View.GONE);
        }
        if (this.nonAwsMode) {
            this.faceModeText.setText("Mode: NonAWS");
        }
        // Checked after the NonAWS label, so the register label wins when both modes are on.
        if (this.registerMode) {
            this.faceModeText.setText("Mode: Register");
        }
        if (!this.liveFace) {
            this.previewStarted = true;
            this.cameraHelper.start();
        } else {
            startCameraPreview();
        }
        markInitialized();
        setupClickListeners();
    }

    public final void setupClickListeners() {
        // Flips the camera choice. In the preview path, restarting the preview opens the other
        // camera, because startCameraPreview reads frontCamera.
        this.switchCameraView.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                FaceScanBean.this.frontCamera = !FaceScanBean.this.frontCamera;
                if (FaceScanBean.this.liveFace) {
                    FaceScanBean.this.startCameraPreview();
                } else {
                    FaceScanBean.this.cameraHelper.switchCamera();
                    FaceScanBean.this.cameraHelper.setListener(null);
                    FaceScanBean.this.uploadInProgress = true;
                }
            }
        });
        // The button is disabled at once and re-enabled one second later by the delayed runnable,
        // whatever the outcome. This throttles repeated taps.
        this.takePhotoLayout.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                boolean inputValid = true;
                FaceScanBean.this.takePhotoLayout.setEnabled(false);
                // Register mode needs a non-blank name from the parent control and a non-blank
                // employee id from the reference control. Otherwise a toast is shown and no
                // capture starts.
                if (FaceScanBean.this.registerMode) {
                    FaceScanBean.this.userName = FaceScanBean.this.resolveParentValue();
                    FaceScanBean.this.employeeId = FaceScanBean.this.resolveReferenceValue();
                    if (FaceScanBean.this.userName == null || (FaceScanBean.this.userName != null && FaceScanBean.this.userName.trim().length() == 0)) {
                        Toast.makeText(FaceScanBean.this.activity, "Please Enter Name.", Toast.LENGTH_SHORT).show();
                        inputValid = false;
                    } else if (FaceScanBean.this.employeeId == null || (FaceScanBean.this.employeeId != null && FaceScanBean.this.employeeId.trim().length() == 0)) {
                        Toast.makeText(FaceScanBean.this.activity, "Please Enter Employee-ID.", Toast.LENGTH_SHORT).show();
                        inputValid = false;
                    }
                }
                if (inputValid && FaceScanBean.this.previewStarted) {
                    try {
                        FaceScanBean.this.takePhotoLayout.setVisibility(View.GONE);
                        FaceScanBean.this.switchCameraView.setVisibility(View.GONE);
                        FaceScanBean.this.captureEnabled = false;
                        if (!FaceScanBean.this.liveFace) {
                            FaceScanBean.this.previewStarted = false;
                            // this mode has no capture handler; the catch below restores the view
                            throw new NullPointerException();
                        } else if (FaceScanBean.this.camera != null) {
                            // takePicture is asynchronous; the photo arrives later in
                            // pictureCallback. Clearing previewStarted right after makes further
                            // taps do nothing until the camera is restarted.
                            FaceScanBean.this.camera.takePicture(null, null, FaceScanBean.this.pictureCallback);
                        }
                        FaceScanBean.this.previewStarted = false;
                    } catch (Exception e) {
                        Toast.makeText(FaceScanBean.this.activity, "Please Open front Camera", Toast.LENGTH_SHORT).show();
                        FaceScanBean.this.takePhotoLayout.setEnabled(true);
                        FaceScanBean.this.takePhotoLayout.setVisibility(View.VISIBLE);
                        FaceScanBean.this.switchCameraView.setVisibility(View.VISIBLE);
                        FaceScanBean.this.bindViews(FaceScanBean.this.rootLayout);
                    }
                }
                // A Handler made with no argument posts to the current thread's looper, which is
                // the UI thread inside a click listener.
                new Handler().postDelayed(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        FaceScanBean.this.takePhotoLayout.setEnabled(true);
                    }
                }, 1000L);
            }
        });
        this.resetCameraView.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                FaceScanBean.this.resetCapture();
            }
        });
    }

    /**
     * Returns scaledBitmap as a single-line Base64 PNG. It throws if no capture is held.
     */
    public String encodeCapturedImage() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect. Base64.NO_WRAP gives
        // one line with no line breaks. scaledBitmap must be non-null.
        scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * The callback decodes the JPEG into rawBitmap and rotates it into scaledBitmap. If decoding
     * fails, scaledBitmap stays null. It then dispatches in a fixed order: NonAWS mode runs
     * validation, register mode indexes the face, and otherwise the face is searched.
     */
    public final Camera.PictureCallback createPictureCallback() {
        return new Camera.PictureCallback() {
            @Override // android.hardware.Camera.PictureCallback
            public void onPictureTaken(byte[] data, Camera camera) {
                FaceScanBean.this.takePhotoLayout.setVisibility(View.GONE);
                FaceScanBean.scaledBitmap = null;
                FaceScanBean.rawBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                // The front camera's image needs 270 degrees and the back camera's needs 90 to
                // appear upright in portrait.
                int rotation = FaceScanBean.this.frontCamera ? 270 : 90;
                if (FaceScanBean.rawBitmap != null) {
                    FaceScanBean.scaledBitmap = FaceScanBean.this.rotateBitmap(FaceScanBean.rawBitmap, rotation);
                    FaceScanBean.this.capturedImageView.setImageBitmap(FaceScanBean.scaledBitmap);
                }
                if (FaceScanBean.this.nonAwsMode) {
                    FaceScanBean.this.runValidation();
                } else if (FaceScanBean.this.registerMode) {
                    // Argument order matters: the employee id goes first and the name second,
                    // matching the indexes read in doInBackground.
                    new RegisterFaceTask().execute(FaceScanBean.this.employeeId, FaceScanBean.this.userName);
                } else {
                    new SearchFaceTask().execute(FaceScanBean.scaledBitmap);
                }
            }
        };
    }

    /**
     * Each call builds a new client with Cognito credentials for the configured identity pool and
     * region. For every package except the first one configured in createControls, the client is
     * pointed at the secondary region.
     */
    public final AmazonRekognition createRekognitionClient() {
        CognitoCachingCredentialsProvider cognitoCachingCredentialsProvider = new CognitoCachingCredentialsProvider(this.activity, this.identityPoolId, this.region);
        AmazonRekognitionClient amazonRekognitionClient = new AmazonRekognitionClient(cognitoCachingCredentialsProvider);
        if (!this.activity.getApplication().getPackageName().equalsIgnoreCase("com.fentalix.CHBEATBOOK")) {
            amazonRekognitionClient.setRegion(Region.getRegion(AwsConfig.secondaryRegion));
        }
        return amazonRekognitionClient;
    }

    /**
     * In the CameraHelper path, the camera is stopped and the linked controls are restored to
     * their last values. Both paths then clear the image, the similarity text and the shared
     * bitmaps, show the buttons and restart the camera. The preview path also blanks the linked
     * controls through applyFaceResult.
     */
    public final void resetCapture() {
        if (!this.liveFace) {
            stopCamera();
            this.previewStarted = true;
            applyFaceResultOrReset("", 0.0f);
        }
        this.capturedImageView.setImageBitmap(null);
        this.similarityText.setText("");
        rawBitmap = null;
        scaledBitmap = null;
        this.switchCameraView.setVisibility(View.VISIBLE);
        this.takePhotoLayout.setVisibility(View.VISIBLE);
        this.captureEnabled = true;
        if (!this.liveFace) {
            this.cameraHelper.start();
        } else {
            applyFaceResult("", 0.0f);
            startCameraPreview();
        }
    }

    /**
     * Runs searchFacesByImage off the UI thread. The non-cancelable dialog blocks the form from
     * onPreExecute until onPostExecute, and the result fields carry data between the two.
     */
    public class SearchFaceTask extends AsyncTask<Bitmap, String, String> {
        public SearchFacesByImageResult searchFacesByImageResult;
        public FaceMatch faceMatch;
        public Bitmap capturedBitmap;
        public ProgressDialog progressDialog;
        public Exception searchError;

        @Override // android.os.AsyncTask
        public void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = new ProgressDialog(FaceScanBean.this.activity);
            this.progressDialog.setCancelable(false);
            this.progressDialog.setMessage("Please Wait...");
            this.progressDialog.show();
        }

        @Override // android.os.AsyncTask
        public String doInBackground(Bitmap... bitmapArr) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // The quality depends on the unrotated size, whose width-plus-height sum equals the
            // rotated one. For example, 640x480 sums to 1120 and gives 60, 1280x720 sums to 2000
            // and gives 50, and 1920x1080 sums to 3000 and gives 40. A null rawBitmap counts as 0,
            // which gives 60.
            int widthPlusHeight = FaceScanBean.rawBitmap != null ? FaceScanBean.rawBitmap.getWidth() + FaceScanBean.rawBitmap.getHeight() : 0;
            if (widthPlusHeight <= 1500) {
                bitmapArr[0].compress(Bitmap.CompressFormat.JPEG, 60, byteArrayOutputStream);
            } else if (widthPlusHeight > 1500 && widthPlusHeight <= 2000) {
                bitmapArr[0].compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
            } else {
                bitmapArr[0].compress(Bitmap.CompressFormat.JPEG, 40, byteArrayOutputStream);
            }
            ByteBuffer imageBytes = ByteBuffer.wrap(byteArrayOutputStream.toByteArray());
            // Up to 10 matches at or above similarityThreshold are requested. Only the first entry
            // of the returned list is kept.
            SearchFacesByImageRequest searchRequest = new SearchFacesByImageRequest().withCollectionId(FaceScanBean.this.collectionId).withImage(new Image().withBytes(imageBytes)).withFaceMatchThreshold(FaceScanBean.this.similarityThreshold).withMaxFaces(10);
            AmazonRekognition rekognitionClient = FaceScanBean.this.createRekognitionClient();
            try {
                this.searchFacesByImageResult = rekognitionClient.searchFacesByImage(searchRequest);
                if (this.searchFacesByImageResult != null && this.searchFacesByImageResult.getFaceMatches().size() > 0) {
                    this.faceMatch = this.searchFacesByImageResult.getFaceMatches().get(0);
                }
            } catch (Exception e) {
                // The exception is kept so onPostExecute can report it on the UI thread, where
                // toasts are allowed.
                this.searchError = e;
            }
            return null;
        }

        @Override // android.os.AsyncTask
        public void onPostExecute(String str) {
            super.onPostExecute(str);
            try {
                this.progressDialog.dismiss();
            } catch (Exception e) {
            }
            if (this.searchError != null) {
                Toast.makeText(FaceScanBean.this.activity, "Error : " + this.searchError.getMessage(), Toast.LENGTH_SHORT).show();
                FaceScanBean.this.resetCapture();
            } else if (this.searchFacesByImageResult == null || this.faceMatch == null) {
                Toast.makeText(FaceScanBean.this.activity, FaceScanBean.this.activity.getString(R.string.face_not_registered), Toast.LENGTH_SHORT).show();
                FaceScanBean.this.resetCapture();
            } else {
                float similarity = this.faceMatch.getSimilarity();
                FaceScanBean.this.similarityText.setText(String.format("%.2f", Float.valueOf(similarity)) + " %");
                if (this.faceMatch.getFace() != null) {
                    FaceScanBean.this.applyFaceResult(this.faceMatch.getFace().getExternalImageId(), similarity);
                    if (this.capturedBitmap != null) {
                        FaceScanBean.this.capturedImageView.setImageBitmap(this.capturedBitmap);
                        FaceScanBean.this.previewStarted = true;
                    }
                } else {
                    Toast.makeText(FaceScanBean.this.activity, FaceScanBean.this.activity.getString(R.string.face_not_registered), Toast.LENGTH_SHORT).show();
                    FaceScanBean.this.resetCapture();
                }
            }
        }
    }

    /**
     * Indexes the captured face into the collection under the employee id, then uploads the same
     * image to S3. onPostExecute turns the outcome into a toast and the faceAdded flag.
     */
    public class RegisterFaceTask extends AsyncTask<String, String, String> {
        public IndexFacesResult indexFacesResult;
        public List<FaceRecord> faceRecords;
        public ProgressDialog progressDialog;
        public String imageKey = "";
        public boolean registered = false;
        public String userName = "";
        public String employeeId = "";

        @Override // android.os.AsyncTask
        public void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = new ProgressDialog(FaceScanBean.this.activity);
            this.progressDialog.setCancelable(false);
            this.progressDialog.setMessage("Please Wait...");
            this.progressDialog.show();
        }

        @Override // android.os.AsyncTask
        public String doInBackground(String... strArr) {
            // Index 0 is the employee id and index 1 is the name. A null argument throws before
            // the try block.
            this.userName = strArr[1].trim();
            this.employeeId = strArr[0].trim();
            this.imageKey = this.employeeId + FaceScanBean.this.fileExtension;
            // Starts true and is cleared only when the S3 upload fails. If indexFaces throws, it
            // stays true, indexFacesResult stays null, and onPostExecute reports the failure
            // through its second branch.
            this.registered = true;
            try {
                AmazonRekognition rekognitionClient = FaceScanBean.this.createRekognitionClient();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                int widthPlusHeight = FaceScanBean.rawBitmap.getWidth() + FaceScanBean.rawBitmap.getHeight();
                if (widthPlusHeight <= 1500) {
                    FaceScanBean.scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 60, byteArrayOutputStream);
                } else if (widthPlusHeight > 1500 && widthPlusHeight <= 2000) {
                    FaceScanBean.scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
                } else {
                    FaceScanBean.scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 40, byteArrayOutputStream);
                }
                ByteBuffer imageBytes = ByteBuffer.wrap(byteArrayOutputStream.toByteArray());
                // The employee id becomes the external image id, so a later search returns it as
                // the match's id for SearchFaceTask to show.
                this.indexFacesResult = rekognitionClient.indexFaces(new IndexFacesRequest().withImage(new Image().withBytes(imageBytes)).withCollectionId(FaceScanBean.this.collectionId).withExternalImageId(this.employeeId).withDetectionAttributes("DEFAULT"));
                this.faceRecords = this.indexFacesResult.getFaceRecords();
                FaceScanBean.this.controlValue = "";
                // When several faces are indexed, the last record's face id is the one kept. An
                // empty list leaves controlValue as "".
                for (FaceRecord faceRecord : this.faceRecords) {
                    FaceScanBean.this.controlValue = faceRecord.getFace().getFaceId();
                }
                // The image is uploaded only when at least one face was indexed, keyed as the
                // employee id plus fileExtension.
                if (this.indexFacesResult != null && this.faceRecords != null && this.faceRecords.size() > 0) {
                    FaceScanBean.this.previewStarted = true;
                    if (!FaceScanBean.this.uploadImageToS3(this.imageKey)) {
                        this.registered = false;
                    }
                }
            } catch (Exception e) {
            }
            return null;
        }

        /**
         * The branches are checked in order, and faceAdded becomes true only in the last one. For
         * example, an upload failure takes the first branch, and a successful call with no faces
         * takes the fourth branch.
         */
        @Override // android.os.AsyncTask
        public void onPostExecute(String str) {
            super.onPostExecute(str);
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                try {
                    this.progressDialog.dismiss();
                } catch (Exception e) {
                }
            }
            if (!this.registered) {
                Toast.makeText(FaceScanBean.this.activity, "Sorry! Unable to register.", Toast.LENGTH_SHORT).show();
                FaceScanBean.this.faceAdded = false;
            } else if (this.indexFacesResult == null) {
                Toast.makeText(FaceScanBean.this.activity, "Sorry! Unable to register.", Toast.LENGTH_SHORT).show();
                FaceScanBean.this.faceAdded = false;
            } else if (this.faceRecords == null) {
                Toast.makeText(FaceScanBean.this.activity, "Sorry! Unable to detect face.", Toast.LENGTH_SHORT).show();
                FaceScanBean.this.faceAdded = false;
            } else if (this.faceRecords != null && this.faceRecords.size() == 0) {
                Toast.makeText(FaceScanBean.this.activity, "Sorry! Unable to detect face.", Toast.LENGTH_SHORT).show();
                FaceScanBean.this.faceAdded = false;
            } else if (this.indexFacesResult == null || this.faceRecords == null || this.faceRecords.size() <= 0) {
                Toast.makeText(FaceScanBean.this.activity, "Face not detected. Focus camera on face.", Toast.LENGTH_SHORT).show();
                FaceScanBean.this.faceAdded = false;
            } else {
                Toast.makeText(FaceScanBean.this.activity, "Face has been added successfully.", Toast.LENGTH_SHORT).show();
                FaceScanBean.this.faceAdded = true;
            }
        }
    }

    /**
     * Looks up the parent control by id and returns its value only when it is an OtpTextControl;
     * any other type gives null. The reference id is parsed as well, so a non-numeric reference id
     * makes this throw NumberFormatException.
     */
    public String resolveParentValue() {
        int parentControlId = getParentControlId();
        Integer.parseInt(getREFRENCE_CONTROLS_ID());
        ControlBean controlBean = ((MainActivity) this.activity).controlsById.get(parentControlId);
        if (controlBean instanceof OtpTextControl) {
            return ((OtpTextControl) controlBean).getControlValue();
        }
        return null;
    }

    /**
     * Returns the value of the reference control when it is an OtpTextControl, DropDownBean or
     * LabelControl, and null for any other type. Unlike applyFaceResult, a non-numeric reference
     * id throws here instead of falling back to 0.
     */
    public String resolveReferenceValue() {
        getParentControlId();
        int referenceControlId = Integer.parseInt(getREFRENCE_CONTROLS_ID());
        ControlBean controlBean = ((MainActivity) this.activity).controlsById.get(referenceControlId);
        if (controlBean instanceof OtpTextControl) {
            return ((OtpTextControl) controlBean).getControlValue();
        }
        if (controlBean instanceof DropDownBean) {
            return ((DropDownBean) controlBean).getControlValue();
        }
        if (controlBean instanceof LabelControl) {
            return ((LabelControl) controlBean).getControlValue();
        }
        return null;
    }

    /**
     * Writes the text to the parent control and the similarity to the reference control. A
     * similarity of 0 or less blanks the reference. A non-numeric reference id falls back to
     * looking up id 0.
     */
    public void applyFaceResult(String text, float similarity) {
        int parentControlId = getParentControlId();
        int referenceControlId = 0;
        try {
            referenceControlId = Integer.parseInt(getREFRENCE_CONTROLS_ID());
        } catch (NumberFormatException e) {
        }
        ControlBean controlBean = ((MainActivity) this.activity).controlsById.get(parentControlId);
        ControlBean referenceControl = ((MainActivity) this.activity).controlsById.get(referenceControlId);
        if (controlBean instanceof OtpTextControl) {
            ((OtpTextControl) controlBean).setDisplayText(text);
        } else if (controlBean instanceof LabelControl) {
            ((LabelControl) controlBean).setLabelText(text);
        }
        if (referenceControl instanceof OtpTextControl) {
            OtpTextControl otpTextControl = (OtpTextControl) referenceControl;
            if (similarity > 0.0f) {
                otpTextControl.setDisplayText(String.valueOf(similarity));
            } else {
                otpTextControl.setDisplayText("");
            }
        } else if (referenceControl instanceof LabelControl) {
            LabelControl labelControl = (LabelControl) referenceControl;
            if (similarity > 0.0f) {
                labelControl.setLabelText(String.valueOf(similarity));
            } else {
                labelControl.setLabelText("");
            }
        }
    }

    /**
     * Like applyFaceResult, except that an OtpTextControl parent always gets back its last value.
     * An OtpTextControl reference with no similarity is also restored to its last value instead of
     * being blanked.
     */
    public final void applyFaceResultOrReset(String text, float similarity) {
        int parentControlId = getParentControlId();
        int referenceControlId = 0;
        try {
            referenceControlId = Integer.parseInt(getREFRENCE_CONTROLS_ID());
        } catch (NumberFormatException e) {
        }
        ControlBean controlBean = ((MainActivity) this.activity).controlsById.get(parentControlId);
        ControlBean referenceControl = ((MainActivity) this.activity).controlsById.get(referenceControlId);
        if (controlBean instanceof OtpTextControl) {
            OtpTextControl otpTextControl = (OtpTextControl) controlBean;
            otpTextControl.setDisplayText(otpTextControl.getLastValue());
        } else if (controlBean instanceof LabelControl) {
            ((LabelControl) controlBean).setLabelText(text);
        }
        if (referenceControl instanceof OtpTextControl) {
            OtpTextControl otpTextControl = (OtpTextControl) referenceControl;
            if (similarity > 0.0f) {
                otpTextControl.setDisplayText(String.valueOf(similarity));
            } else {
                otpTextControl.setDisplayText(otpTextControl.getLastValue());
            }
        } else if (referenceControl instanceof LabelControl) {
            LabelControl labelControl = (LabelControl) referenceControl;
            if (similarity > 0.0f) {
                labelControl.setLabelText(String.valueOf(similarity));
            } else {
                labelControl.setLabelText("");
            }
        }
    }

    // true when a required permission has not been granted yet
    public boolean hasCameraPermission() {
        // Before Android M, permissions are granted at install time, so nothing is missing. From
        // API 33 on, the camera and the three media-read permissions are checked; older versions
        // check the camera and external-storage read permissions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ContextCompat.checkSelfPermission(this.activity, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this.activity, "android.permission.READ_MEDIA_IMAGES") != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this.activity, "android.permission.READ_MEDIA_VIDEO") != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this.activity, "android.permission.READ_MEDIA_AUDIO") != PackageManager.PERMISSION_GRANTED;
        }
        return ContextCompat.checkSelfPermission(this.activity, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this.activity, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED;
    }

    @Override // com.fentalix.java_beans.ControlBean
    public View createControl(Context context) {
        return null;
    }

    @Override // com.fentalix.java_beans.ControlBean
    public void createControls(MainActivity mainActivity, ControlBean controlBean, ViewGroup viewGroup, int i) {
        this.activity = mainActivity;
        readFaceScanMode();
        if (MainActivity.currentProject != null) {
            // For example, a project id "P1" gives a collection and S3 folder named "P1_17".
            // Without a current project, both keep their initial values.
            this.collectionId = MainActivity.currentProject.getProjectId() + "_17";
            this.s3KeyPrefix = MainActivity.currentProject.getProjectId() + "_17";
        }
        String extraSetting = controlBean.getExtraSetting();
        // The liveface key is read only when an extra setting exists. Only "Y" is acted on, and it
        // sets liveFace to true.
        String liveFaceSetting = (extraSetting == null || extraSetting.equalsIgnoreCase("")) ? "" : ExtraSettingParser.getValue(extraSetting, "liveface");
        if (liveFaceSetting.equalsIgnoreCase("Y")) {
            this.liveFace = true;
        }
        // The application package name selects the identity pool, region and bucket. There are
        // three branches: two named packages and a default.
        if (this.activity.getApplication().getPackageName().equalsIgnoreCase("com.fentalix.CHBEATBOOK")) {
            this.identityPoolId = "YOUR_COGNITO_IDENTITY_POOL_ID_1";
            this.region = AwsConfig.primaryRegion;
            this.bucketName = "YOUR_S3_BUCKET";
        } else if (this.activity.getApplication().getPackageName().equalsIgnoreCase("com.fentalix.ATTENDANCE")) {
            this.identityPoolId = "YOUR_COGNITO_IDENTITY_POOL_ID_2";
            this.region = AwsConfig.secondaryRegion;
            this.bucketName = "YOUR_S3_BUCKET_2";
        } else {
            this.identityPoolId = "YOUR_COGNITO_IDENTITY_POOL_ID_3";
            this.region = AwsConfig.secondaryRegion;
            this.bucketName = "YOUR_S3_BUCKET";
        }
        String controlDefaultValues = controlBean.getControlDefaultValues();
        // A default value such as "65%" sets defaultPercent to 65. A value such as "abc%" fails to
        // parse and sets it to 50, and a value without "%" leaves it unchanged.
        if (controlDefaultValues != null && StringUtils.isValid(controlDefaultValues.trim()) && controlDefaultValues.contains("%")) {
            String percentText = controlDefaultValues.replace("%", "");
            try {
                this.defaultPercent = Integer.parseInt(percentText.trim());
            } catch (Exception e) {
                this.defaultPercent = 50;
            }
        }
        if (controlBean.getShowSelect() != null && controlBean.getShowSelect().trim().equalsIgnoreCase("Y")) {
            this.registerMode = true;
        }
        // The control's max length doubles as the match threshold when it lies between 50 and 95
        // inclusive. For example, 80 gives 80.0, while 40 keeps the default of 70.
        if (controlBean.getMaxLength() >= 50 && controlBean.getMaxLength() <= 95) {
            this.similarityThreshold = controlBean.getMaxLength();
        }
        readScreenSize();
        this.rootLayout = (LinearLayout) LayoutInflater.from(mainActivity).inflate(R.layout.layout_facescan, (ViewGroup) null);
        this.rootLayout.setTag("layout" + controlBean.getControlId());
        // A true result means a permission is missing. The layout is then hidden and permissions
        // are requested, and bindViews is skipped, so no camera starts here.
        if (hasCameraPermission()) {
            this.rootLayout.setVisibility(View.GONE);
            requestPermissions();
        } else {
            this.rootLayout.setVisibility(View.VISIBLE);
            View separatorLine = this.rootLayout.findViewById(R.id.horizontal_line_view);
            if (MainActivity.currentProject != null) {
                this.rootLayout.setBackgroundColor(MainActivity.currentProject.getCntlBgColor());
                separatorLine.setBackgroundColor(MainActivity.currentProject.getCntlBgStrokeColor());
            } else {
                this.rootLayout.setBackgroundColor(MainActivity.appSettings.getControlBgColor());
                separatorLine.setBackgroundColor(MainActivity.appSettings.getControlBgStrokeColor());
            }
            bindViews(this.rootLayout);
        }
        // The layout is added in both branches. A visibility of "N" hides it after it is added.
        viewGroup.addView(this.rootLayout);
        if (controlBean.getVisibility().equalsIgnoreCase("N")) {
            this.rootLayout.setVisibility(View.GONE);
        }
    }

    @Override // com.fentalix.java_beans.ControlBean
    public String createInputXml(MainActivity mainActivity, ViewGroup viewGroup, int i) {
        return "";
    }

    @Override // com.fentalix.java_beans.ControlBean
    public String readControlValue(MainActivity mainActivity, ViewGroup viewGroup, ControlBean controlBean) {
        return null;
    }

    @Override // com.fentalix.java_beans.ControlBean
    public void populateControl(ViewGroup viewGroup, int i, ArrayList<LinkedHashMap<String, String>> arrayList, MainActivity mainActivity) {
    }

    @Override // com.fentalix.java_beans.ControlBean
    public boolean isMandatoryValid() {
        return false;
    }

    @Override // com.fentalix.java_beans.ControlBean
    public String getControlValue() {
        return null;
    }

    /**
     * On API 33 and later, the media-read permissions replace the storage permission. The request
     * uses code 123 and is made only when at least one permission is missing.
     */
    public final void requestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE"};
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissions = new String[]{"android.permission.CAMERA", "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO", "android.permission.READ_MEDIA_IMAGES"};
            }
            if (!EasyPermissions.hasPermissions(this.activity, permissions)) {
                EasyPermissions.requestPermissions(this.activity, "Please grant permission to proceed forward.", 123, permissions);
            }
        }
    }

    public String getStoredValue() {
        return this.controlValue;
    }

    /**
     * Writes to the app's external pictures folder under a name prefixed with System.nanoTime.
     * JPEG quality depends on width plus height: 70 at 1500 or less, 60 up to 2000, 50 above, so
     * 720x1280 gives 60. Any exception returns null, and try-with-resources closes the stream.
     */
    public final File saveBitmapToFile(Bitmap bitmap, String fileName) {
        File externalFilesDir = this.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = new File(externalFilesDir, System.nanoTime() + "_" + fileName);
        try (OutputStream fileOutputStream = new FileOutputStream(file)) {
            int widthPlusHeight = bitmap.getWidth() + bitmap.getHeight();
            if (widthPlusHeight <= 1500) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fileOutputStream);
            } else if (widthPlusHeight > 1500 && widthPlusHeight <= 2000) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fileOutputStream);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream);
            }
            fileOutputStream.flush();
        } catch (Exception e) {
            file = null;
        }
        return file;
    }

    /**
     * Saves scaledBitmap to a file and uploads it with a private ACL under the prefix and file
     * name, for example "P1_17/E42.jpg". putObject blocks, so this must run off the UI thread, as
     * it does from RegisterFaceTask. It returns true only when no step throws.
     */
    public boolean uploadImageToS3(String fileName) {
        CannedAccessControlList cannedAccessControlList = CannedAccessControlList.Private;
        try {
            File imageFile = saveBitmapToFile(scaledBitmap, fileName);
            CognitoCachingCredentialsProvider cognitoCachingCredentialsProvider = new CognitoCachingCredentialsProvider(this.activity, this.identityPoolId, this.region);
            AmazonS3Client amazonS3Client = new AmazonS3Client(cognitoCachingCredentialsProvider);
            amazonS3Client.setRegion(Region.getRegion(this.region));
            PutObjectRequest putObjectRequest = new PutObjectRequest(this.bucketName, this.s3KeyPrefix.trim() + "/" + fileName, imageFile);
            putObjectRequest.withCannedAcl(cannedAccessControlList);
            putObjectRequest.withGeneralProgressListener(new ProgressListener() {
                @Override // com.amazonaws.event.ProgressListener
                public void progressChanged(ProgressEvent progressEvent) {
                }
            });
            amazonS3Client.putObject(putObjectRequest);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override // com.fentalix.java_beans.ControlBean
    public void viewInvisible() {
        this.rootLayout.setVisibility(View.GONE);
    }

    @Override // com.fentalix.java_beans.ControlBean
    public void viewVisible() {
        this.rootLayout.setVisibility(View.VISIBLE);
    }
}
