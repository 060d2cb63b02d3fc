/*
 * Implements a form control that attaches a captured image, video, audio recording, picked
 * document, writing pad output or finger scan, or hands off to a face-scan or liveness helper, the
 * kind being chosen by the control's default value. addControl inflates the layout and wires its
 * buttons. Each launcher starts an activity or picker and records the expected output on
 * previewImage as two view tags: a Uri under SERVER_CONTROL_TAG_NAME and a path string under
 * R.id.v. onFileSelected then takes the returned Uri and path, straightens and recompresses
 * images, enforces the 30 MB limit and draws a preview. The getters read the chosen file back
 * through those same tags, branching on the default value again.
 */
package unnamed;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.google.gson.JsonParser;

import com.fentalix.ATTENDANCE.R;
import com.fentalix.camera.AppSavyCamera;
import com.fentalix.datadesignstudio.MainActivity;
import com.fentalix.datadesignstudio.WritingPadActivity;
import com.fentalix.fingerscanner.FingerScanActivity;
import com.fentalix.java_beans.ControlBean;
import com.fentalix.java_beans.ProjectBean;
import com.fentalix.java_beans.ValidationBean;
import com.fentalix.webVideoPlayer.camera2.Camera2Activity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Every branch here is driven by ControlBean getters such as the default value, control ID, width,
 * height and panel name. Most instance state is held in transient view references that only
 * addControl fills in, so most methods expect addControl to have run first for a control that is
 * neither face-scan nor liveness.
 */
public class FileUploadControl extends ControlBean {

    /**
     * Set by loadAllowedExtensions, and true only when the extra setting parsed and held an
     * ALLOWED-EXTENSION value. Unlike most fields here it is not transient, so Java serialization
     * and Gson's default settings include it.
     */
    public boolean extensionsAllowed;
    /**
     * Extension filter handed to DocumentPicker.open. It stays empty unless loadAllowedExtensions
     * finds a value.
     */
    public transient String allowedExtensions = "";
    /**
     * Created by addControl only for face-scan controls. getBase64Value, getUploadedPath,
     * getStoredPath and getFileUri delegate to it for that type.
     */
    public transient CameraPreviewController faceScanHelper;
    /**
     * Created by addControl only for liveness controls. The getters ask it for the captured path
     * or result instead of reading previewImage.
     */
    public transient LivenessHelper livenessHelper;
    public transient LinearLayout recordContainer, imageCaptureContainer;
    public transient LinearLayout layoutView;
    /**
     * Views found in addControl. previewImage carries the chosen file's Uri and path in its two
     * tags between the launchers, onFileSelected and the getters.
     */
    public transient ImageView playButton, recordButton, stopButton, stopPlayingButton, previewImage;
    /**
     * Exists only between beginRecording and finishRecording. It is set to null after release, so
     * each recording builds a new one.
     */
    public transient MediaRecorder audioRecorder;
    /**
     * Built anew by each playRecording call, and released by releasePlayer or when playback fails.
     */
    public transient MediaPlayer audioPlayer;
    /**
     * Directory, with its trailing suffix, that playRecording puts in front of the file name kept
     * in playButton's tag. beginRecording writes it, and so does the in-app camera launch.
     */
    public transient String recordingDirectory;
    /**
     * The control's inflated layout, assigned near the end of addControl. showTagDialog,
     * compressImage, onFileSelected and getSelectedTagValue all look up views or a context through
     * it.
     */
    public transient ViewGroup containerView;
    /**
     * Request code used by requestRecordPermissions when it asks for microphone access.
     */
    public final transient int permissionRequestCode = 100;
    /**
     * Static hand-off slot. setFingerScanResult stores a scan result, and the next onFileSelected
     * call on a FINGER control copies it and clears it, so each result is used once.
     */
    public static transient FingerScanResult fingerScanResult;
    /**
     * Rotation in degrees, set by compressImage from the EXIF orientation. For an orientation code
     * the switch does not list, it keeps its last value.
     */
    public int imageRotation = 0;

    /**
     * Static, so every instance shares it. addControl overwrites it with the session's server user
     * ID, and upload, video and audio file names are built from it.
     */
    public static String appSavyId = "0";

    /**
     * Default values that select the face-scan and liveness paths; every comparison against them
     * ignores case.
     */
    public static transient String faceScanType = "faceScan", livenessType = "LIVENESS";

    /**
     * Filled from fingerScanResult by onFileSelected. getXValue, getYValue and getBase64Value
     * return these, or an empty string when one is null.
     */
    public transient String fingerCode, fingerScore, fingerTemplate;

    /**
     * Set by addControl before any button handler can run. The recording, permission and chooser
     * code use it as their context.
     */
    public transient BaseActivity hostActivity;
    /**
     * Set true by launchFilePicker, launchCamera2, finishRecording, and by onFileSelected after an
     * image preview; nothing in this class sets it back to false. Until it is true,
     * getUploadedPath returns an empty path.
     */
    public transient boolean fileSelected;

    /**
     * Stores the result for the next onFileSelected call. A second call before that replaces the
     * first result.
     */
    public static void setFingerScanResult(FingerScanResult fingerScanResult_) {
        fingerScanResult = fingerScanResult_;
    }

    /**
     * Builds a File in the app's private files directory, named by FileNameFactory for the uploads
     * directory. It only forms the path and does not create the file on disk.
     */
    public static File createUploadFile(BaseActivity activity) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String imageFileName= FileNameFactory.create(PathUtils.StorageDir.uploads,MainActivity.currentProject.getApplicationName(),appSavyId);

        return new File(activity.getFilesDir(), imageFileName);
    }
    /**
     * Reads the Uri on the view's SERVER_CONTROL_TAG_NAME tag and does nothing if there is none.
     * The path tag is pointed at a file in the app's files directory that carries the document's
     * display name. That name is checked by FileTypeChecker and the size is checked against the 30
     * MB limit; if either check fails, both tags are cleared so the file is no longer attached.
     * Otherwise an icon or a thumbnail is chosen from the extension.
     */
    public static void loadFileThumbnail(View v, Context activityContext, String base64) {
        ImageView imageView = (ImageView) v;
        String ext;
        //Handle intent
        Uri fileUri = (Uri) imageView .getTag(R.id.SERVER_CONTROL_TAG_NAME);
        if (fileUri != null) {


            String fileName=DocumentPicker.getName(activityContext,fileUri);
            File file = new File(activityContext.getFilesDir(), fileName);
            imageView.setTag(R.id.v, file.getAbsolutePath());
            if (FileTypeChecker.isSupported(file.getName())) {
                boolean sizeFlag = isFileSizeAllowed(fileUri,imageView);
                if (sizeFlag) {
                    try {
                        // The extension comes from the Uri's MIME type, falling back to the text
                        // after the last dot. A null result is handled below by treating the file
                        // as an image.
                        ext=getFileExtension(activityContext,fileUri);
                        if(ext!=null) {

                            LinearLayout.LayoutParams layoutParams;
                            int w = 150, h = 150;
                            layoutParams = new LinearLayout.LayoutParams(w, h);
                            // These are substring tests. Any extension containing mp4 gets the
                            // play icon, and jpeg also passes the jpg test.
                            if (ext.contains("mp4")) {
                                imageView.setImageResource(R.drawable.play_arrow);
                            } else if (ext.contains("mp3") || ext.contains("m4a")) {
                                imageView.setImageResource(R.drawable.audio);
                            } else if (ext.contains("jpg") || ext.contains("png") || ext.contains("jpeg")) {
                                Bitmap bitmap = MediaStore.Images.Media.getBitmap(imageView.getContext().getContentResolver(), fileUri);

                                try {
                                    // Before the view is laid out, these return 0.
                                    // createScaledBitmap rejects a zero size, so the exception
                                    // reaches the outer catch and no thumbnail is set.
                                    w = imageView.getWidth();
                                    h = imageView.getHeight();
                                } catch (Exception e) {
                                    w = 150;
                                    h = 150;
                                }
                                bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
                                imageView.setImageBitmap(bitmap);



                            } else {
                                imageView.setImageResource(R.drawable.file);

                            }

                        }
                        else{

                            LinearLayout.LayoutParams layoutParams;
                            int w = 150, h = 150;
                            layoutParams = new LinearLayout.LayoutParams(w, h);

                            // With no extension, the file is decoded as an image at a fixed 150 by
                            // 150. A file that is not an image ends in the catch below.
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(imageView.getContext().getContentResolver(), fileUri);
                            bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
                            imageView.setImageBitmap(bitmap);


                        }


                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }


                } else {
                    Toast.makeText(activityContext, "Files More than 30 MB not Supported", Toast.LENGTH_LONG).show();
                    // Clearing both tags drops the rejected file's URI and path from the view.
                    imageView.setTag(R.id.SERVER_CONTROL_TAG_NAME,null);
                    imageView.setTag(R.id.v,null);
                }
            } else {
                // Clears both tags in the same way as the size case, here for a name that
                // FileTypeChecker rejects.
                Toast.makeText(activityContext, "Files not Supported", Toast.LENGTH_LONG).show();
                imageView.setTag(R.id.SERVER_CONTROL_TAG_NAME,null);
                imageView.setTag(R.id.v,null);
            }
        }
    }
    /**
     * Maps the Uri's MIME type to an extension through MimeTypeMap, so image/png gives png. If
     * there is no mapping, the real path is resolved and the text after the last dot is used. On
     * an exception, the current value is returned: an empty string if the failure came before the
     * MIME lookup finished, or null if it came from the path fallback.
     */
    public static String getFileExtension(Context context,Uri uri) {

        String extension = "";
        try {
            ContentResolver contentResolver = context.getContentResolver();
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri));
            if (extension == null) {
                String filePath = FileTypeChecker.resolvePath(context, uri);
                File file = new File(filePath);
                // This takes the text after the last dot, so "a.tar.gz" yields "gz". A name
                // without a dot yields null.
                String name = file.getName();
                int dot = name.lastIndexOf('.');
                return dot < 0 ? null : name.substring(dot + 1);
            } else {
                return extension;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        return extension;
    }
    /**
     * Returns false only when a path is known and that file is larger than the limit. An
     * unresolvable Uri falls back to the view's R.id.v tag. With no path at all, or with a missing
     * file, which reports length 0, the size is allowed.
     */
    public static boolean isFileSizeAllowed(Uri imageUri,View view) {
        String fileName = null;
        try {
            fileName = FileTypeChecker.resolvePath(view.getContext(), imageUri);

        }
        catch (Exception e){
            fileName= (String) view.getTag(R.id.v);
        }
        if (fileName != null) {
            File f = new File(fileName);
            String name = f.getName();
            long fileSize = f.length();

            // 31457280 is 30 × 1024 × 1024. The test is strictly greater, so a file of 31,457,280
            // bytes passes and one of 31,457,281 bytes fails.
            if (fileSize > 31457280) {
                return false;
            }
        }
        return true;

    }

    /**
     * Starts the system camera only if some app handles ACTION_IMAGE_CAPTURE. The output file is
     * placed in the app's files directory and exposed through a FileProvider content Uri so the
     * other app can write to it. The Uri and the absolute path are stored on bImage's tags before
     * launch, so they are already set when the result comes back.
     */
    public static void captureImage(View bImage, BaseActivity activity, int requestCode) {
        Intent intent_upload = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (intent_upload.resolveActivity(activity.getPackageManager()) != null) {
            //Handle intent
            if(PathUtils.rootPath.equals("")){
                PathUtils.init(MainActivity.currentProject.getApplicationName(),activity);
            }
            File file = null;
            // An IOException leaves file null, and the method then launches nothing.
            try {
                file = createUploadFile(activity);
            } catch (IOException e) {

            }
            if (file != null) {

                Uri fileUri = FileProvider.getUriForFile(activity,"com.fentalix.datadesignstudio.fileprovider", file);
                bImage.setTag(R.id.SERVER_CONTROL_TAG_NAME, fileUri);
                bImage.setTag(R.id.v, file.getAbsolutePath());
                intent_upload.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                intent_upload.putExtra("fileAbsolutePath",file.getAbsolutePath());
                intent_upload.putExtra("directory",PathUtils.getDirectory(MainActivity.currentProject.getApplicationName(),PathUtils.StorageDir.uploads)+PathUtils.PATH_SUFFIX);
                intent_upload.putExtra("appSavyId",appSavyId);


                // From Android 13 (TIRAMISU), the per-media READ_MEDIA permissions take the place
                // of READ_EXTERNAL_STORAGE, so the list depends on the SDK level.
                String[] permissions= (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ? new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.READ_MEDIA_VIDEO,
                        Manifest.permission.READ_MEDIA_AUDIO,
                        Manifest.permission.READ_MEDIA_IMAGES} : new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE};


                boolean hasCameraPermission= EasyPermissions.hasPermissions(activity,permissions);


                // If any permission is missing, the camera is not started. EasyPermissions asks
                // for the permissions under code 123, and the capture has to be triggered again
                // after they are granted.
                if(hasCameraPermission){
                    activity.startActivityForResult(intent_upload, requestCode);
                }else{

                    EasyPermissions.requestPermissions(activity,
                            activity.getResources().getString(R.string.camera_permission_message),
                            123,
                            permissions);

                }


            }
        }
    }


    /**
     * Starts the system video recorder without EXTRA_OUTPUT, so the recorder app chooses where to
     * save. The result comes back to the activity under requestCode.
     */
    public static void captureVideo(View v, BaseActivity activity, int requestCode) {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        activity.startActivityForResult(takeVideoIntent, requestCode);
    }

    /**
     * Builds one checkbox per tag stored in AppPreferenceStore, each tagged with its key so the OK
     * handler can find it again. On OK, the integer values of the checked tags are summed and
     * stored on the control's view under SELECTED_TAG_VALUES, where getSelectedTagValue reads
     * them. With tags {A: 1, B: 2, C: 4} and A and C checked, the result is 5. A value that is not
     * an integer makes parseInt throw inside the click handler.
     */
    public void showTagDialog(BaseActivity activity) {

        final Dialog dialog = new Dialog(containerView.getContext());

        AppPreferenceStore formStorage = new AppPreferenceStore(activity);
        final Map<String, Object> tags;

        // With no stored tags, the dialog shows no checkboxes and OK stores 0.
        if (formStorage.getDocTags() == null) {
            tags = new HashMap<String, Object>();

        } else {
            tags = formStorage.getDocTags();

        }
        dialog.setContentView(R.layout.custom_tag_layout_dialog);
        dialog.setTitle("Select File Tag");
        final ViewGroup tagContainer = (ViewGroup) dialog.findViewById(R.id.custom_dialog);
        for (Map.Entry<String, Object> entry : tags.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            //Create and add  tag Checkbox
            CheckBox cb = new CheckBox(activity);
            cb.setTag(key);
            cb.setText(key);
            tagContainer.addView(cb);
        }
        dialog.show();
        Button okButton = (Button) dialog.findViewById(R.id.tag_ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                int result = 0;
                for (Map.Entry<String, Object> element : tags.entrySet()) {
                    String key = element.getKey();
                    Object value = element.getValue();
                    CheckBox cb = (CheckBox) tagContainer.findViewWithTag(key);
                    if (cb.isChecked()) {
                        result += Integer.parseInt(value.toString());
                    }
                }
                // Uses the same lookup as getSelectedTagValue, the first view under containerView
                // with this control's ID, so the writer and the reader agree on the view.
                containerView.findViewById(getControlId()).setTag(R.id.SELECTED_TAG_VALUES, result);
                Toast.makeText(activity, "Tag value = " + result, Toast.LENGTH_LONG).show();
                dialog.dismiss();

            }
        });

    }

    /**
     * Returns the control's payload as text: the liveness result, the face-scan image, or the
     * finger template, chosen by the default value. For any other type, the file behind
     * previewImage's Uri is decoded as a bitmap, re-encoded as JPEG at quality 100, and
     * Base64-encoded without line breaks. Because of the re-encoding, the result does not hold the
     * original file's bytes.
     */
    public String getBase64Value() {
        if (this.getControlDefaultValues().equalsIgnoreCase(livenessType)) {
            return livenessHelper.getLivenessResult();
        }
        else
        if (this.getControlDefaultValues().equalsIgnoreCase(faceScanType)) {
            return faceScanHelper.toBase64();
        }
        else if(this.getControlDefaultValues().equalsIgnoreCase("FINGER")){
             // An empty string means no scan template has been received yet.
             if(fingerTemplate!=null)
                 return  fingerTemplate;
            else
                return "";
        }
        else {
            Uri fileUri = (Uri) previewImage.getTag(R.id.SERVER_CONTROL_TAG_NAME);

            String filePath=FileTypeChecker.resolvePath(previewImage.getContext(),fileUri);
            File selectedFile=new File(filePath);

            String base64 = null;


            FileInputStream in = null;
            try {
                in = new FileInputStream(selectedFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            Bitmap imageFile = BitmapFactory.decodeStream(in);
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            imageFile.compress(Bitmap.CompressFormat.JPEG, 100, stream);

            byte[] byte_arr = stream.toByteArray();
            try {
                System.gc();
                base64 = Base64.encodeToString(byte_arr, Base64.NO_WRAP);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {

                // If encoding runs out of memory, the bitmap is compressed again at quality 50 and
                // that smaller array is encoded instead.
                ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
                imageFile.compress(Bitmap.CompressFormat.JPEG, 50, stream2);
                byte[] byte_arr2 = stream2.toByteArray();
                base64 = Base64.encodeToString(byte_arr2, Base64.NO_WRAP);
            }
            return base64;

        }
    }

    /**
     * Reserves an empty file in the app's files directory and stores its file Uri and bare file
     * name on previewImage. It then starts the finger scan activity with that Uri as EXTRA_OUTPUT.
     * Unlike captureImage, the R.id.v tag gets the name rather than an absolute path. A failed
     * createNewFile is ignored, and the Uri is still passed.
     */
    public final void launchFingerScan(int requestCode, BaseActivity activity) {
        Intent intent=new Intent(activity, FingerScanActivity.class);

        String name=FileNameFactory.create(PathUtils.StorageDir.uploads,MainActivity.currentProject.getApplicationName(),appSavyId);
        File f=new File(activity.getFilesDir(),name);
        if(!f.exists())
            try {
                f.createNewFile();
            }
            catch (IOException ioe){

            }
        Uri tempUri=Uri.fromFile(f);

        previewImage.setTag(R.id.SERVER_CONTROL_TAG_NAME, tempUri);
        previewImage.setTag(R.id.v, name);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
        activity.startActivityForResult(intent,requestCode);
    }
    /**
     * Returns the finger score as text, or an empty string before any scan has been received.
     */
    public String getYValue() {
        if(fingerScore==null)
            return "";
        return fingerScore+"";
    }

    /**
     * Returns the finger code, or an empty string before any scan has been received.
     */
    public String getXValue() {
        if(fingerCode==null)
            return "";
        return  fingerCode;
    }

    /**
     * Rewrites the image at the given path in place: rotated upright from its EXIF orientation,
     * downsampled when large, and saved as JPEG at quality 100. A null or empty path falls back to
     * the R.id.v tag. Any failure, such as a file that is not an image, is logged, and true is
     * returned either way.
     */
    public boolean compressImage(String selectedImagePath) {

        if(selectedImagePath==null || selectedImagePath.equalsIgnoreCase(""))
            selectedImagePath=getTagPath();
        try {


            // Asks the media scanner to index the file. The scan runs asynchronously and its
            // callback is empty, so the steps below do not wait for it.
            MediaScannerConnection.scanFile(containerView.getContext(), new String[]{selectedImagePath}, null, new MediaScannerConnection.OnScanCompletedListener() {

                public void onScanCompleted(String path, Uri uri) {


                }

            });
            // getAttributeInt returns the default of 1, meaning upright, when the file has no
            // Orientation tag.
            ExifInterface exifInterface=new ExifInterface(selectedImagePath);
            int orientation = exifInterface.getAttributeInt("Orientation", 1);

            // EXIF orientation codes
            switch (orientation) {
                // In EXIF, 6 means the image must turn 90 degrees clockwise, 3 means 180 and 8
                // means 270. The mirrored codes 2, 4, 5 and 7 are not listed, so they keep the
                // previous imageRotation.
                case 6:
                    imageRotation = 90;
                    break;
                case 3:
                    imageRotation = 180;
                    break;
                case 8:
                    imageRotation = 270;
                    break;
                case 1:
                    imageRotation = 0;
                    break;
                case 0:
                    imageRotation = 0;
                    break;
            }
            File imageFile = new File(selectedImagePath);
            File imageFileOriginal = new File(hostActivity.getFilesDir(), selectedImagePath);
            long fileSize = imageFile.length();
            // The integer division happens before the float conversion. For a 3,000,000 byte file,
            // sizeKb is 2929, which is over 1000, so sampleSize becomes (int)(2929 / 500.0) = 5.
            // Files of 1000 KB or less decode at full size.
            float sizeKb = fileSize / 1024;
            float sampleSize = 1;
            if (sizeKb > 1000) {
                sizeKb = (int) (sizeKb / 500);
                sampleSize = sizeKb;
            }


            System.gc();
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(selectedImagePath, opts);

            opts.inJustDecodeBounds = false;
            // BitmapFactory rounds inSampleSize down to a power of two, so a value of 5 decodes at
            // a quarter of the width and height.
            opts.inSampleSize = (int) sampleSize;
            Bitmap bmp = BitmapFactory.decodeFile(selectedImagePath, opts);
            // At 90 or 270 degrees, the rotated bitmap has its width and height swapped.
            bmp = rotateBitmap(bmp, imageRotation);
            // Opening the FileOutputStream truncates the source file, so the decoded and rotated
            // bitmap must already be in memory at this point.
            OutputStream outPutStream = new FileOutputStream(imageFile);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, outPutStream);

            outPutStream.flush();
            outPutStream.close();
            // Recycling frees the pixel memory, so bmp must not be drawn after this.
            bmp.recycle();


            return true;
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return true;
    }
    /**
     * Returns the resolved path of previewImage's Uri, or an empty string when there is no Uri or
     * it cannot be resolved.
     */
    public String getSelectedFilePath() {
        Uri fileUri = (Uri)previewImage.getTag(R.id.SERVER_CONTROL_TAG_NAME);
        if (fileUri == null) {
            return "";
        }
        String filePath = FileTypeChecker.resolvePath(previewImage.getContext(),fileUri);
        if(filePath ==null)
            return "";
        return filePath;
    }

    @Override
    public View createControl(Context activityContext) {
        return null;
    }

    @Override
    public void createControls(MainActivity activity, ControlBean child, ViewGroup containerView, int rightMargin) {

    }

    @Override
    public String getControlValue() {
        return null;
    }



    /**
     * Takes the first response row and uses the value of its first key as an image URL. The image
     * is downloaded, decoded and shown in the view tagged iv plus this control's tag name. A
     * Base64 JPEG copy is appended to the activity's controlValues under the control ID;
     * Base64.DEFAULT adds line breaks, unlike getBase64Value. An empty response list throws before
     * the try; failures inside the try, such as a bad URL, are logged and reported in a toast.
     */
    @Override
    public void populateControl(ViewGroup containerView, int id, ArrayList<LinkedHashMap<String, String>> response, MainActivity activity) {
        LinkedHashMap<String, String> url = response.get(0);
        Set<String> key = url.keySet();
        String tagKey = key.iterator().next();
        String imgUrl = url.get(tagKey);
        try{
            URL imageUrl = new URL(imgUrl);
            Bitmap bitmap;
            try (InputStream imgStream = imageUrl.openStream()) {
                bitmap = BitmapFactory.decodeStream(imgStream);
            }
            ControlBean child = activity.controlsById.get(id);
            ImageView iv = (ImageView) containerView.findViewWithTag("iv" + child.getControlTagName());
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] byte_arr = stream.toByteArray();
            String image_str = Base64.encodeToString(byte_arr, Base64.DEFAULT);
            activity.controlValues.append(child.getControlId(), image_str);
            iv.setImageBitmap(bitmap);
        }catch (Exception ex){
            ErrorLogger.log(ex);
            Toast.makeText(activity, "Unable to download " + tagKey + " image", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Only RECORD_AUDIO is checked; recording proceeds when it alone is granted.
     */
    public final boolean hasAudioPermission() {
        int result = ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.RECORD_AUDIO);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests microphone and storage access under permissionRequestCode, with the result going to
     * hostActivity. Recording starts only when the record button is pressed again.
     */
    public final void requestRecordPermissions() {

        String[] permission = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        ActivityCompat.requestPermissions(hostActivity, permission, permissionRequestCode);

    }

    /**
     * Plays recordingDirectory plus the file name that beginRecording stored in playButton's tag,
     * and swaps the play button for the stop-playing button. prepare runs synchronously before
     * start. On failure, the player is released and a toast is shown.
     */
    public final void playRecording() {
        String recordedFullPath = this.recordingDirectory + (String) playButton.getTag();
        audioPlayer = new MediaPlayer();
        try {
            audioPlayer.setDataSource(recordedFullPath);
            audioPlayer.prepare();
            audioPlayer.start();
            stopPlayingButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
        } catch (Exception e) {
            ErrorLogger.log(e);
            audioPlayer.release();
            Toast.makeText(hostActivity, "Unable to play recording", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Creates a new audio file name and stores it in playButton's tag for playRecording.
     * previewImage's Uri tag is pointed at the file so the getters see the recording.
     * MediaRecorder needs this order of calls: audio source, output format, output file and
     * encoder, prepare, then start; a call out of order throws IllegalStateException.
     */
    public final void beginRecording() {
        String audioFileName = FileNameFactory.createAudioName(appSavyId);
        playButton.setTag(audioFileName);
        recordingDirectory = PathUtils.getDirectory(MainActivity.currentProject.getApplicationName(), PathUtils.StorageDir.uploads) + PathUtils.PATH_SUFFIX;
        String audioAbsoluteFileName = this.recordingDirectory + audioFileName;
        File tempAudio = new File(audioAbsoluteFileName);
        Uri tempUri = Uri.fromFile(tempAudio);
        previewImage.setTag(R.id.SERVER_CONTROL_TAG_NAME, tempUri);


        audioRecorder = new MediaRecorder();
        audioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        audioRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        audioRecorder.setOutputFile(audioAbsoluteFileName);
        audioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        Toast.makeText(hostActivity, "Recording Start", Toast.LENGTH_SHORT).show();

        try {
            if (tempAudio.exists()) {
                tempAudio.createNewFile();
            }

            audioRecorder.prepare();
            recordButton.setVisibility(View.GONE);
            stopButton.setVisibility(View.VISIBLE);
            stopPlayingButton.setVisibility(View.GONE);

            // R.id.v is updated only after prepare succeeds, while the Uri tag above has already
            // changed.
            previewImage.setTag(R.id.v, tempAudio.getAbsolutePath());

        } catch (IOException e) {
            ErrorLogger.log(e);
            // Releasing the recorder, setting it to null and returning keeps start from running on
            // a recorder that failed to prepare.
            audioRecorder.release();
            audioRecorder = null;
            Toast.makeText(hostActivity, "Unable to start recording", Toast.LENGTH_SHORT).show();
            return;
        }
        audioRecorder.start();
    }

    /**
     * Releases the current player and shows the play button again. The next playRecording call
     * builds a new player.
     */
    public final void releasePlayer() {
        audioPlayer.release();
        playButton.setVisibility(View.VISIBLE);
        stopPlayingButton.setVisibility(View.GONE);
    }

    /**
     * Stops and releases the recorder, marks a file as selected and restores the buttons. It then
     * builds a ValidationBean for this control and runs ControlEventHandler over the activity's
     * container, so events tied to this control run once the recording exists. Any exception, for
     * example from stop when nothing was recorded, is printed and the remaining steps are skipped.
     */
    public final void finishRecording() {

        try {
            audioRecorder.stop();
            audioRecorder.release();
            audioRecorder = null;
            fileSelected = true;
            playButton.setVisibility(View.VISIBLE);
            recordButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
            Toast.makeText(hostActivity, "Recording Stop", Toast.LENGTH_SHORT).show();


            //Create Validation Bean
            MainActivity activity = (MainActivity) hostActivity;
            // hostActivity is cast to MainActivity. Any other host throws ClassCastException,
            // which the catch below absorbs.
            ValidationBean vb = activity.createValidationBean();
            vb.setControlId(getControlId());
            ControlEventHandler eventHandler = new ControlEventHandler();
            eventHandler.handleEvents(activity.container, vb);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Returns previewImage's R.id.v path tag, or an empty string when the tag is unset or empty.
     */
    public final String getTagPath() {
        String key = (String) previewImage.getTag(R.id.v);
        if (key != null && !key.equals("")) {

            return key;
        }
        return "";
    }

    @Override
    public boolean isMandatoryValid() {

        return false;
    }

    @Override
    public String createInputXml(MainActivity activity, ViewGroup containerView, int level) {
        return null;
    }

    /**
     * Face-scan and liveness controls ask their helper for the path. For other types, the R.id.v
     * tag is returned only after fileSelected is true; before that, or when the tag is empty, the
     * result is an empty string.
     */
    public String getUploadedPath() {
        if (this.getControlDefaultValues().equalsIgnoreCase(livenessType)) {
            return livenessHelper.getCapturedPath();
        }
        else if (this.getControlDefaultValues().equalsIgnoreCase(faceScanType)) {
            return faceScanHelper.saveImageToFile();
        } else {
            String key = (String) previewImage.getTag(R.id.v);
            if (!fileSelected) {

                return "";
            } else {
                if (key != null && !key.equals("")) {
                    return key;
                }
                return "";

            }

        }
    }

    /**
     * Uses the same branches as getUploadedPath but skips the fileSelected check, so the raw tag
     * is returned and may be null.
     */
    public String getStoredPath() {
        if (this.getControlDefaultValues().equalsIgnoreCase(livenessType)) {
            return livenessHelper.getCapturedPath();
        }
        else if (this.getControlDefaultValues().equalsIgnoreCase(faceScanType)) {
            return faceScanHelper.saveImageToFile();
        } else {
            String key = (String) previewImage.getTag(R.id.v);
            return key;
        }
    }

    /**
     * For face-scan and liveness controls, wraps the helper's path in a file Uri. Otherwise it
     * returns previewImage's Uri tag, which is null when nothing has been chosen.
     */
    public Uri getFileUri() {
        if (this.getControlDefaultValues().equalsIgnoreCase(livenessType)) {
            String path = livenessHelper.getCapturedPath();
            File f = new File(path);
            return Uri.fromFile(f);
        }
        else if (this.getControlDefaultValues().equalsIgnoreCase(faceScanType)) {
            String path = faceScanHelper.saveImageToFile();
            File f = new File(path);
            return Uri.fromFile(f);
        } else {

            Uri fileUri = (Uri) previewImage.getTag(R.id.SERVER_CONTROL_TAG_NAME);


            return fileUri;
        }
    }

    /**
     * Returns the sum that showTagDialog stored. It returns 0 for helper-based controls and when
     * no tags have been chosen.
     */
    public Integer getSelectedTagValue() {
        if (this.getControlDefaultValues().equalsIgnoreCase(livenessType)) {
            return 0;
        }
        else if (this.getControlDefaultValues().equalsIgnoreCase(faceScanType)) {
            return 0;
        } else {
            View upload = containerView.findViewById(getControlId());
            Object intobj = upload.getTag(R.id.SELECTED_TAG_VALUES);
            if (intobj == null)
                return 0;
            // The tag holds the Integer boxed by showTagDialog, which this cast unboxes.
            int tag_value_int = (int) intobj;
            return tag_value_int;

        }

    }

    /**
     * Rotates the whole bitmap by the given degrees with filtering off. createBitmap moves the
     * rotated result back to start at 0,0. For 0 degrees the matrix is the identity.
     */
    public final Bitmap rotateBitmap(Bitmap bitmap, int rotationAngleDegree) {
        Matrix matrix = new Matrix();

        matrix.postRotate(rotationAngleDegree);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        return rotatedBitmap;
    }

    /**
     * Takes the result of a launcher. For FINGER controls it first consumes the pending static
     * scan result. The file is then compressed, the tags are updated when a path is given, the
     * size is checked against 30 MB, and a preview is drawn: an icon for video or audio, a 150 by
     * 150 thumbnail for images, and a generic icon for anything else.
     */
    public void onFileSelected(Uri uri, String filePath) {



        if(this.getControlDefaultValues().equalsIgnoreCase("FINGER")){
            if(fingerScanResult!=null){
                fingerTemplate=fingerScanResult.getTemplate();
                fingerCode=fingerScanResult.getCode();
                fingerScore=fingerScanResult.getScore()+"";
                fingerScanResult=null;
            }

        }

        // compressImage runs before any type check. For a file that is not an image, it logs the
        // decode failure and the flow carries on.
        compressImage(filePath);

        // With a null path, the tags set by the launcher are kept and used below.
        if (filePath != null) {
            previewImage.setTag(R.id.SERVER_CONTROL_TAG_NAME, uri);
            previewImage.setTag(R.id.v, filePath);
        }
        Uri fileUri = (Uri) previewImage.getTag(R.id.SERVER_CONTROL_TAG_NAME);
        boolean sizeFlag = isFileSizeAllowed(fileUri,previewImage);
        if (sizeFlag) {

        //file added
            String mimeType=""+fileUri;
        String path = fileUri.getPath();
        if (mimeType.contains("mp4"))
            previewImage.setImageResource(R.drawable.video_icon);
        else if (mimeType.contains("mp3") || mimeType.contains("m4a"))
            previewImage.setImageResource(R.drawable.audio);
        else if (mimeType.contains("jpg") || mimeType.contains("png") || mimeType.contains("jpeg"))
        {

            try {
                MediaScannerConnection.scanFile(containerView.getContext(), new String[]{fileUri.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {

                    public void onScanCompleted(String path, Uri uri) {

                    }

                });
                Bitmap bitmap;
                // Decoding through the content resolver works for both file and content Uris;
                // try-with-resources closes the stream.
                try (InputStream in = containerView.getContext().getContentResolver().openInputStream(fileUri)) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
                // fileSelected is set here only when decoding produced a bitmap.
                if (bitmap != null) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                    previewImage.setImageBitmap(bitmap);
                    fileSelected = true;
                }
            } catch (Exception e) {
                ErrorLogger.log(e);

            }


        } else
            previewImage.setImageResource(R.drawable.file);
    }
        else{
            // Only a toast is shown; the tags set above remain on previewImage.
            Toast.makeText(hostActivity, "Files More than 30 MB not Supported", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows a dialog with one row for each media kind named in controlDefaultValue, matched by
     * substring and ignoring case, so Image,Audio shows the image and audio rows. Rows that are
     * not named keep the visibility set in the layout. Each row dismisses the dialog and then
     * routes like the single-type cases in addControl: in-app camera, Camera2 video, the audio
     * recorder panel, or the document picker.
     */
    public final void buildUploadChooser(View uploadButton, int activityMappingId, BaseActivity activity, String controlDefaultValue) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(uploadButton.getContext());
        builder.setTitle(R.string.selectFile);
        LayoutInflater inflater = LayoutInflater.from(hostActivity);
        View customLayout = inflater.inflate(R.layout.upload_chooser, null);
        customLayout.setPadding(0, 0, 0, 32);
        final LinearLayout imageLL = (LinearLayout) customLayout.findViewById(R.id.imageLL);
        final LinearLayout videoLL = (LinearLayout) customLayout.findViewById(R.id.videoLL);
        final LinearLayout audioLL = (LinearLayout) customLayout.findViewById(R.id.AudioLL);
        final LinearLayout fileLL = (LinearLayout) customLayout.findViewById(R.id.fileLL);
        if (controlDefaultValue.toLowerCase().contains("image".toLowerCase()))
            imageLL.setVisibility(View.VISIBLE);
        if (controlDefaultValue.toLowerCase().contains("video".toLowerCase()))
            videoLL.setVisibility(View.VISIBLE);
        if (controlDefaultValue.toLowerCase().contains("audio".toLowerCase()))
            audioLL.setVisibility(View.VISIBLE);
        if (controlDefaultValue.toLowerCase().contains("file".toLowerCase()))
            fileLL.setVisibility(View.VISIBLE);

        final AlertDialog dialog = builder.create();
        imageLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                recordContainer.setVisibility(View.GONE);
                previewImage.setVisibility(View.VISIBLE);
                launchAppSavyCamera(activityMappingId, activity);

            }
        });
        videoLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                recordContainer.setVisibility(View.GONE);
                previewImage.setVisibility(View.VISIBLE);
                // The video launch takes its request code from uploadButton, not from
                // activityMappingId.
                launchCamera2(uploadButton, activity);

            }
        });
        audioLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The audio row launches nothing. It swaps the preview for the recording buttons,
                // and recording starts from recordButton.
                recordContainer.setVisibility(View.VISIBLE);
                previewImage.setVisibility(View.GONE);

            }
        });
        fileLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                recordContainer.setVisibility(View.GONE);
                previewImage.setVisibility(View.VISIBLE);
                launchFilePicker(uploadButton, activityMappingId);

            }
        });

        // Calling setView on the created dialog before show still installs the custom layout.
        dialog.setView(customLayout);
        dialog.show();

    }

    /**
     * Derives a request code from the button's identity hash code modulo 0xFFFF, which keeps its
     * magnitude below 65535, and also uses that code as the button's view ID. The control ID is
     * stored on the button, and fileSelected is set before anything is picked. DocumentPicker then
     * opens with allowedExtensions as its filter.
     */
    public final void launchFilePicker(View uploadButton, int requestCode) {
        int resourceId = System.identityHashCode(uploadButton);
        int enCode = resourceId % 0xFFFF;
        uploadButton.setId(enCode);
        uploadButton.setTag(R.id.CONTROL_ID_FOR_EXECUTE_GET_LOCATION, this.getControlId());
        fileSelected = true;
        DocumentPicker.open(uploadButton.getContext(), enCode, this.allowedExtensions);

    }

    /**
     * Starts the in-app Camera2 activity with a file Uri in the app's files directory as
     * EXTRA_OUTPUT. That Uri is stored in previewImage's Uri tag but not in its path tag. The
     * request code and view ID come from the button, in the same way as launchFilePicker.
     */
    public final void launchCamera2(View uploadButton, BaseActivity activity) {
        fileSelected = true;
        Intent intent_upload = new Intent(activity, Camera2Activity.class);
        int resourceId = System.identityHashCode(uploadButton);
        int enCode = resourceId % 0xFFFF;
        uploadButton.setId(enCode);
        uploadButton.setTag(R.id.CONTROL_ID_FOR_EXECUTE_GET_LOCATION, this.getControlId());


        String videoFileName = FileNameFactory.createVideoName(appSavyId);
        File videoFile = new File(activity.getFilesDir(), videoFileName);
        Uri videoUri = Uri.fromFile(videoFile);
        previewImage.setTag(R.id.SERVER_CONTROL_TAG_NAME, videoUri);
        intent_upload.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);

         StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());


        // This is the same SDK split as in captureImage, with RECORD_AUDIO added to both lists.
        String[] permissions= (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ? new String[]{Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.RECORD_AUDIO,                } : new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                };


        boolean hasCameraPermission= EasyPermissions.hasPermissions(activity,permissions);


        // Unless every permission is granted, the activity is not started. The request uses code
        // 123, as in captureImage.
        if(hasCameraPermission){
            activity.startActivityForResult(intent_upload, enCode);
        }else{

            EasyPermissions.requestPermissions(activity,
                    activity.getResources().getString(R.string.camera_permission_message),
                    123,
                    permissions);

        }
    }

    /**
     * Starts the in-app camera activity. Its extras are a FileProvider Uri for a new upload file,
     * that file's absolute path, the uploads directory and the user ID. No permission check is
     * made, and previewImage's tags are not set. As a side effect, recordingDirectory is set to
     * the uploads directory.
     */
    public final void launchAppSavyCamera(int requestCode, BaseActivity activity) {
        Intent cameraIntent=new Intent(activity,AppSavyCamera.class);
        if(PathUtils.rootPath.equals("")){
            PathUtils.init(MainActivity.currentProject.getApplicationName(),activity);
        }
        File file = null;
        try {
            // An IOException leaves file null, and then no activity is started.
            file = createUploadFile(activity);
        } catch (IOException e) {

        }
        if (file != null) {

            Uri fileUri = FileProvider.getUriForFile(activity,"com.fentalix.ATTENDANCE.fileprovider", file);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            cameraIntent.putExtra("fileAbsolutePath",file.getAbsolutePath());
            recordingDirectory=PathUtils.getDirectory(MainActivity.currentProject.getApplicationName(),PathUtils.StorageDir.uploads)+PathUtils.PATH_SUFFIX;
            cameraIntent.putExtra("directory",recordingDirectory);
            cameraIntent.putExtra("appSavyId",appSavyId);
            activity.startActivityForResult(cameraIntent,requestCode);
        }
    }

    /**
     * Follows launchFingerScan step for step but starts the writing pad activity. An empty file is
     * reserved, and its Uri and bare name are stored on previewImage and passed as EXTRA_OUTPUT.
     */
    public final void launchWritingPad(int requestCode, BaseActivity activity) {
        Intent intent=new Intent(activity, WritingPadActivity.class);
        String name=FileNameFactory.create(PathUtils.StorageDir.uploads,MainActivity.currentProject.getApplicationName(),appSavyId);
        File f=new File(activity.getFilesDir(),name);
        if(!f.exists())
            try {
                f.createNewFile();
            }
            catch (IOException ioe){

            }
        Uri tempUri=Uri.fromFile(f);

        previewImage.setTag(R.id.SERVER_CONTROL_TAG_NAME, tempUri);
        previewImage.setTag(R.id.v, name);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
        activity.startActivityForResult(intent,requestCode);
    }

    /**
     * Hides layoutView when it is set, and otherwise containerView, which addControl sets to the
     * inflated layout. If neither is set, nothing happens.
     */
    @Override
    public void viewInvisible() {
        if(layoutView!=null) {
            layoutView.setVisibility(View.GONE);
        }
        else if (containerView != null) {
            containerView.setVisibility(View.GONE);
        }
    }

    /**
     * Reverses viewInvisible, using the same preference for layoutView over containerView.
     */
    @Override
    public void viewVisible() {
        if(layoutView!=null) {
            layoutView.setVisibility(View.VISIBLE);
        }
        else if (containerView != null) {
            containerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads ALLOWED-EXTENSION from the control's extra setting, which must be a JSON object. A
     * null or malformed setting, a missing key, or an object or array value throws. That leaves
     * extensionsAllowed false and allowedExtensions unchanged, which starts out empty.
     */
    public final void loadAllowedExtensions() {
        String extraSetting = this.getExtraSetting();
        try {
            this.allowedExtensions = JsonParser.parseString(extraSetting).getAsJsonObject().get("ALLOWED-EXTENSION").getAsString();
            this.extensionsAllowed = true;
        } catch (Exception e) {
            this.extensionsAllowed = false;
        }
    }

    @Override
    public String readControlValue(MainActivity activity, ViewGroup cView, ControlBean activityControl) {
        return null;
    }

    /**
     * Builds the control into containerView and returns its control ID. Face-scan and liveness
     * types hand off to their helper and return at once, so the layout, hostActivity, previewImage
     * and recording views stay unset for them. Other types inflate layout_image and apply the
     * caption and colours. They then wire the record, play and tag buttons and route the main
     * button by default value. Finally they attach the layout to its panel or container and size
     * the preview.
     */
    public int addControl(BaseActivity activity, ViewGroup containerView) {
        ViewGroup layout = null;
        if (this.getControlDefaultValues().equalsIgnoreCase(faceScanType)) {
            faceScanHelper = new CameraPreviewController();
            faceScanHelper.createView((MainActivity)activity, this, containerView, 0);
            return getControlId();
        }
        else if (this.getControlDefaultValues().equalsIgnoreCase(livenessType)) {
            livenessHelper = new LivenessHelper();
            livenessHelper.start((MainActivity)activity, this, containerView, 0);
            return getControlId();
        }
        // Extensions are loaded here, before any click can reach launchFilePicker, which reads
        // allowedExtensions.
        loadAllowedExtensions();
        layout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.layout_image, containerView, false);
        final View horizontalLineView = (View) layout.findViewById(R.id.horizontal_line_view);
        layout.setTag("layout" + getControlId());

        TextView view = MainActivity.showCaptionView((LinearLayout) layout, ((MainActivity) activity).currentForm.getTextViewLabelOrientation());
        view.setTag(getLevelTagName());
        view.setText(this.getControlCaption());
        // Every button handler below uses hostActivity, so it is set before any of them can fire.
        hostActivity = activity;

        //Apply project designing part
        ProjectBean currentProject = MainActivity.currentProject;
        // Project colours take priority when a project is loaded. Otherwise the app settings
        // supply the background and line colours.
        if (currentProject != null) {
            layout.setBackgroundColor(currentProject.getCntlBgColor());
            horizontalLineView.setBackgroundColor(MainActivity.currentProject.getCntlBgStrokeColor());
        } else {
            layout.setBackgroundColor(MainActivity.appSettings.getBackgroundColor());
            horizontalLineView.setBackgroundColor(MainActivity.appSettings.getStrokeColor());
        }


        imageCaptureContainer = (LinearLayout) layout.findViewById(R.id.imageCaptureContainer);
        recordContainer = (LinearLayout) layout.findViewById(R.id.recordContainer);
        playButton = (ImageView) layout.findViewById(R.id.play);
        stopButton = (ImageView) layout.findViewById(R.id.stop);
        recordButton = (ImageView) layout.findViewById(R.id.record);
        stopPlayingButton = (ImageView) layout.findViewById(R.id.stopPlaying);
        // playButton and previewImage both get the control ID as their view ID. A lookup by that
        // ID under containerView returns whichever comes first in the layout.
        playButton.setId(getControlId());


        // Play and stop-playing stay hidden until a recording exists; finishRecording shows play
        // again.
        playButton.setVisibility(View.GONE);
        stopPlayingButton.setVisibility(View.GONE);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                playRecording();
            }
        });

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without microphone permission, this click only requests it.
                if (hasAudioPermission()) {
                    beginRecording();

                } else {

                    requestRecordPermissions();
                }
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishRecording();
            }
        });
        stopPlayingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                releasePlayer();
            }
        });

        //This method called to setup the Panel of  controls.
        View panelView = ViewUtils.attachPanel(activity, layout);


        ViewStyler.applyLabelTextColor(activity,MainActivity.currentProject,view);
        //Change Caption Style
        ViewStyler.applyCaptionStyle(view,this,activity);

        previewImage = (ImageView) layout.findViewById(R.id.imageView1);
        ImageButton docTagButton = (ImageButton) layout.findViewById(R.id.imgDocTag);

        // The tag button is hidden when showSelect is N; any other value keeps it visible.
        if (this.getShowSelect().equalsIgnoreCase("N")) {
            docTagButton.setVisibility(View.GONE);
        }


        previewImage.setId(getControlId());
        previewImage.setTag("imageView" + getControlId());
        // Registers the control ID in ControlBean's start-activity mapping and returns the code
        // passed to the launchers below.
        final int activityMappingId = ControlBean.addInStartActivityMapping(getControlId());
        ImageView bImage = (ImageView) layout.findViewById(R.id.button1);
        bImage.setTag("imageButton" + getControlId());
        if (this.getControlDefaultValues().equalsIgnoreCase("WritingPad")) {
            bImage.setImageResource(R.drawable.writer1);
        }
        // Overwrites the static user ID that all instances share, so every file name built
        // afterwards uses the session's server user.
        appSavyId = MainActivity.sessionHelper.getServerUserId();

        ProjectBean project = MainActivity.currentProject;

        if (project != null) {

            // With a project loaded, the button background is white; otherwise it takes the app
            // settings' button colour.
            bImage.setBackgroundColor(Color.WHITE);


        } else {
            bImage.setBackgroundColor(MainActivity.appSettings.getButtonColor());


        }

        // Routes on the default value as read at click time. A single value picks one launcher,
        // ignoring case, and any unknown value falls back to the in-app camera. A value containing
        // a comma opens buildUploadChooser instead.
        bImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String temp = getControlDefaultValues();


                if (!temp.contains(",")) {

                    if (temp.equalsIgnoreCase("Image")) {
                        recordContainer.setVisibility(View.GONE);
                        previewImage.setVisibility(View.VISIBLE);
                        launchAppSavyCamera(activityMappingId,activity);


                    } else if (temp.equalsIgnoreCase("Video")) {
                        recordContainer.setVisibility(View.GONE);
                        previewImage.setVisibility(View.VISIBLE);
                        // previewImage is passed as the button, so it takes the derived request
                        // code as its new view ID.
                        launchCamera2(previewImage, activity);



                    } else if (temp.equalsIgnoreCase("file")) {
                        recordContainer.setVisibility(View.GONE);
                        previewImage.setVisibility(View.VISIBLE);
                        launchFilePicker(previewImage, activityMappingId);


                    } else if (temp.equalsIgnoreCase("Audio")) {
                        recordContainer.setVisibility(View.VISIBLE);
                        previewImage.setVisibility(View.GONE);

                    } else if (temp.equalsIgnoreCase("WritingPad")) {

                        launchWritingPad(activityMappingId, activity);

                    } else if(temp.equalsIgnoreCase("FINGER")){
                        launchFingerScan(activityMappingId,activity);
                    }
                    else {
                        launchAppSavyCamera(activityMappingId, activity);


                    }


                } else {
                    //Build UploadChooser
                    buildUploadChooser(previewImage, activityMappingId, activity, temp);
                }

            }

        });

        docTagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTagDialog(activity);
            }
        });
        // Maintain container view

        this.containerView = layout;
        //Add layout
        if (panelView != null) {
            // containerView here is the parameter, which hides the field just set to the layout.
            // The view goes into the panel whose tag equals the panel name when that panel exists,
            // and otherwise straight into the container.
            if (this.getPanelName() != null) {
                ViewGroup fldPanel = (ViewGroup) containerView.findViewWithTag(this.getPanelName());
                if (fldPanel != null) {

                    fldPanel.addView(panelView);

                } else {

                    containerView.addView(panelView);
                }
            } else
                containerView.addView(panelView);
        } else {
            if (this.getPanelName() != null) {
                ViewGroup fldPanel = (ViewGroup) containerView.findViewWithTag(this.getPanelName());
                if (fldPanel != null) {
                    fldPanel.addView(layout);
                } else
                    containerView.addView(layout);

            } else
                containerView.addView(layout);
        }
        // A visibility of N hides the inner layout; when a panel view wraps it, the panel itself
        // stays visible.
        if (this.getVisibility().equalsIgnoreCase("N")) {
            layout.setVisibility(ViewGroup.GONE);
        }

        // Set Width and height
        String w;
        // A width of 100 is treated as 50 percent.
        if (this.getControlWidth().equalsIgnoreCase("100")) {
            w = "50";
        } else {
            w = this.getControlWidth();
        }

        String h = this.getControlHeight();
        if (w != null && h != null) {


            try {
                // Non-numeric sizes skip sizing entirely, and the preview keeps the size from the
                // layout.
                if (StringUtils.isNumeric(w) && StringUtils.isNumeric(h)) {
                    LinearLayout.LayoutParams layoutParams;

                    // Width and height are percentages of the screen. With w 40 and h 20 on a 1080
                    // by 2340 screen, the preview is 432 by 468 pixels. Multiplying before
                    // dividing keeps integer division from dropping the percentage early.
                    layoutParams = new LinearLayout.LayoutParams(ViewUtils.getScreenMetrics(activity).widthPixels * Integer.parseInt(w) / 100,
                            ViewUtils.getScreenMetrics(activity).heightPixels * Integer.parseInt(h) / 100);

                    previewImage.setLayoutParams(layoutParams);
                    previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    param.gravity = Gravity.CENTER_VERTICAL;
                    bImage.setLayoutParams(param);
                }


            } catch (Exception e) {
                // Reached when sizing throws, for example when parseInt or the screen metrics call
                // fails. The preview then falls back to 200 by 150 with centre crop.
                previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                LinearLayout.LayoutParams layoutParams;
                layoutParams = new LinearLayout.LayoutParams(200, 150);

                previewImage.setLayoutParams(layoutParams);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                param.gravity = Gravity.CENTER_VERTICAL;
                bImage.setLayoutParams(param);
            }
        }
        return getControlId();
    }


}
