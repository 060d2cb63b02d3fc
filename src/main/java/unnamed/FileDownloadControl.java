/*
 * Builds a downloadable-file form control and drives the fetch, save and open of its file.
 * addControl inflates the layout, wires the download button and places it in the parent or in a
 * named panel. bindFileLinks then stores the link and file name as tags on that button and picks
 * an icon or an inline image preview through displayFile. A tap reads those tags back: video,
 * audio and image links open viewer activities, other files download through UrlDownloadTask, and
 * in the authenticated-stream storage mode the stream prefetched by AuthenticatedFetchTask is
 * saved by StreamSaveTask and then opened. Every path reads the instance fields that addControl
 * sets, so addControl must run first.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fentalix.ATTENDANCE.R;
import com.fentalix.datadesignstudio.FullScreenImageActivity;
import com.fentalix.datadesignstudio.MainActivity;
import com.fentalix.java_beans.ControlBean;
import com.fentalix.webVideoPlayer.WebVideoActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fields are transient, so Java serialization of the bean skips these views and runtime settings;
 * they are filled in by addControl.
 */
public class FileDownloadControl extends ControlBean {

    /**
     * Its view id is set to the control id so bindFileLinks can find it, and its tags carry the
     * file link, the file name, the caption text view and, in stream mode, the content length.
     */
    public transient ImageView downloadButton;
    public transient ViewGroup controlLayout;
    /**
     * The project's downloads directory plus PathUtils.PATH_SUFFIX; each target path is this
     * string followed directly by a file name, and isInsideDownloadDirectory checks paths against
     * it.
     */
    public transient String downloadDirectory;
    public transient Context context;
    public transient View separator;
    /**
     * Shown in place of the button icon, but only for image files when displayMode is "AS".
     */
    public transient ImageView previewImage;
    /**
     * Taken from the control's default values; "AS" enables the inline image preview and its
     * sizing, and the raw value is passed on to the video and image viewers.
     */
    public transient String displayMode;

    /**
     * Session role for the current project, passed to the repository when AuthenticatedFetchTask
     * refreshes its token.
     */
    public transient String projectFolder = "";

    @Override
    public String readControlValue(MainActivity mainActivity, ViewGroup parent, ControlBean c) {
        return null;
    }

    @Override
    public View createControl(Context context) {
        return null;
    }

    @Override
    public String createInputXml(MainActivity activity, ViewGroup parent, int serialNo) {
        return null;
    }

    @Override
    public void createControls(MainActivity activity, ControlBean control, ViewGroup parent, int serialNumber) {

    }

    @Override
    public String getControlValue() {
        return null;
    }

    /**
     * Must run on the main thread before bindFileLinks or any task, because it sets context,
     * controlLayout, downloadDirectory and displayMode. Returns the control id, which also becomes
     * the button's view id.
     */
    public int addControl(final BaseActivity activity, ViewGroup parent) {
        this.downloadDirectory = PathUtils.getDirectory(MainActivity.currentProject.getApplicationName(), PathUtils.StorageDir.downloads);
        downloadDirectory = downloadDirectory + PathUtils.PATH_SUFFIX;
        // Inflated without attaching, so that the block further down can add it either to a named
        // panel or to the parent.
        controlLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.laout_download, parent, false);
        downloadButton = controlLayout.findViewById(R.id.download_button);
        context = activity;
        downloadButton.setImageResource(R.drawable.down_arrow);

        previewImage = (ImageView) this.controlLayout.findViewById(R.id.preViewImage);

        TextView labelView = controlLayout.findViewById(R.id.download_caption);
        labelView.setText(ViewStyler.buildRequiredLabel(getControlCaption(), getMendatoryControl()));
        TextView valueView = controlLayout.findViewById(R.id.downloadFileName);

        separator = controlLayout.findViewById(R.id.seprator);

        // A null or empty caption hides both the label and the separator line.
        if (getControlCaption() == null || getControlCaption().equals("")) {
            separator.setVisibility(View.GONE);
            labelView.setVisibility(View.GONE);
        }

        // The text view takes the negated control id so it never shares the button's id; for
        // control id 7 the button is 7 and the text view is -7.
        valueView.setId(-getControlId());

        downloadButton.setId(getControlId());

        // The control object and the text view are stored on the button so bindFileLinks and
        // displayFile can reach them from the button alone.
        downloadButton.setTag(R.id.SERVER_CONTROL_ID, this);
        downloadButton.setTag(R.id.SECONDARY_VIEW, valueView);
        controlLayout.setTag("layout" + getControlId());
        this.displayMode = getControlDefaultValues();

        ViewStyler.applyCaptionStyle(labelView, this, activity);


        // This wrapper may be null; in that case the bare controlLayout is added instead.
        View formRequired = ViewUtils.createWrapperView(activity, this.controlLayout);

        projectFolder = MainActivity.sessionHelper.getRole(MainActivity.currentProject.getProjectId());

        // Does nothing until a link tag exists, which bindFileLinks or AuthenticatedFetchTask
        // sets.
        downloadButton.setOnClickListener(buttonView -> {
            Object tagObj = buttonView.getTag(R.id.SELECTED_FILE);
            String fileName = tagObj == null ? "" : tagObj.toString();
            Object linkObj = buttonView.getTag(R.id.DOWNLOAD_FILE_LINK);

            if (linkObj != null) {
                try {
                    // In this storage mode the link tag holds an InputStream, not a URL, and the
                    // content length tag is set alongside it by
                    // AuthenticatedFetchTask.onPostExecute. If no length tag is present, the tap
                    // does nothing.
                    if (MainActivity.currentProject.getStorage() != null && MainActivity.currentProject.getStorage().equalsIgnoreCase("Nuxeo")) {
                        if (buttonView.getTag(R.id.CONTENT_LENGTH) != null) {
                            long contentLength = (long) buttonView.getTag(R.id.CONTENT_LENGTH);
                            InputStream inputStream = (InputStream) linkObj;
                            saveStream(inputStream, fileName, activity, contentLength);
                        }
                    } else {
                        // The file type is chosen by substring match on the lowercased name, in
                        // this order: a name containing "mp4" goes to the video player even if it
                        // also contains "jpg", and "song.mp3" goes to the audio player.
                        String url;
                        url = (String) linkObj;

                        if (tagObj.toString().toLowerCase().contains("mp4")) {
                            Intent intent = new Intent(activity, WebVideoActivity.class);
                            intent.putExtra("videoData", url);
                            intent.putExtra("directory", downloadDirectory);
                            intent.putExtra("isDownloadEnable", displayMode);
                            intent.putExtra("fileName", tagObj.toString());
                            activity.startActivity(intent);
                        } else if (tagObj.toString().toLowerCase().contains("mp3") || tagObj.toString().toLowerCase().contains("m4a")) {
                            Intent intent = new Intent(activity, AudioPlayerActivity.class);
                            intent.putExtra("audioData", url);
                            intent.putExtra("fromWhere", tagObj.toString());
                            intent.putExtra("directory", downloadDirectory);
                            activity.startActivity(intent);
                        } else if (tagObj.toString().toLowerCase().contains("jpg") || tagObj.toString().toLowerCase().contains("png") || tagObj.toString().toLowerCase().contains("jpeg")) {
                            Intent intent = new Intent(activity, FullScreenImageActivity.class);
                            intent.putExtra("urlImage", linkObj.toString());
                            intent.putExtra("fromWhere", displayMode);
                            intent.putExtra("fileName", tagObj.toString());
                            activity.startActivity(intent);

                        } else if (!linkObj.toString().equalsIgnoreCase("") && fileName != null && (!fileName.isEmpty())) {
                            downloadFile(linkObj.toString(), fileName, activity);
                            Toast.makeText(activity.getBaseContext(), "File Name = " + fileName + ", File Url =" + linkObj, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(activity.getBaseContext(), "File url not available", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
        });

        // Extra settings are JSON; {"SEP-REQ":"N"} hides the separator. Malformed JSON is logged
        // and ignored.
        String extraSetting = getExtraSetting();
        if (extraSetting != null && !extraSetting.equalsIgnoreCase("")) {
            try {
                JSONObject actualResponse = new JSONObject(extraSetting);
                if (actualResponse.has("SEP-REQ")) {
                    if (actualResponse.getString("SEP-REQ").equalsIgnoreCase("N")) {
                        separator.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

        ViewStyler.hideCaptionIfHidden(this, labelView);

        // A visibility setting of "N" hides the whole control layout, although it is still added
        // to the parent below.
        if (getVisibility().equalsIgnoreCase("N")) {
            controlLayout.setVisibility(View.GONE);
        }

        // In "AS" mode, width and height are percentages of the screen. On a 1080 px wide screen,
        // a width of 50 gives 540 px; integer division drops any fraction.
        String widthPercent = this.getControlWidth(), heightPercent = this.getControlHeight();
        // Both sizes must be non-null, and numeric for the sizing to run; the image container is
        // then stacked vertically so the preview sits under the caption.
        if ((widthPercent != null) && (heightPercent != null)) {
            if (displayMode.equalsIgnoreCase("AS")) {
                if (StringUtils.isNumeric(widthPercent) && StringUtils.isNumeric(heightPercent)) {
                    LinearLayout.LayoutParams imagParams = new LinearLayout.LayoutParams(ViewUtils.getDisplayMetrics(activity).widthPixels * Integer.parseInt(widthPercent) / 100, ViewUtils.getDisplayMetrics(activity).heightPixels * Integer.parseInt(heightPercent) / 100);
                    previewImage.setLayoutParams(imagParams);
                    LinearLayout imageRunContainer = controlLayout.findViewById(R.id.imageRunContainer);
                    imageRunContainer.setOrientation(LinearLayout.VERTICAL);
                    previewImage.setAdjustViewBounds(true);
                }
            }
        }

        // Goes into the view tagged with the panel name when that view exists, else straight into
        // the parent.
        if (formRequired != null) {
            if (this.getPanelName() != null) {
                ViewGroup panelLayout = parent.findViewWithTag(this.getPanelName());
                if (panelLayout != null) {
                    panelLayout.addView(formRequired);
                } else {
                    parent.addView(formRequired);
                }
            } else {
                parent.addView(formRequired);
            }
        } else {
            if (this.getPanelName() != null) {
                ViewGroup panelLayout = parent.findViewWithTag(this.getPanelName());
                if (panelLayout != null) {
                    panelLayout.addView(controlLayout);
                } else {
                    parent.addView(controlLayout);
                }
            } else {
                parent.addView(controlLayout);
            }
        }

        // Unlike the "AS" sizing, this width applies in every mode and the height wraps its
        // content; at 1080 px screen width, a value of 80 gives 864 px.
        if (getControlWidth() != null && StringUtils.isNumeric(getControlWidth())) {
            LinearLayout mainContainerLayout = controlLayout.findViewById(R.id.mainContainer);
            mainContainerLayout.getLayoutParams().width = ViewUtils.getDisplayMetrics(activity).widthPixels * Integer.parseInt(getControlWidth()) / 100;
            mainContainerLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mainContainerLayout.requestLayout();
        }

        return getControlId();
    }

    @Override
    public void populateControl(ViewGroup parent, int tId, ArrayList<LinkedHashMap<String, String>> controlRows, final MainActivity mainActivity) {

    }

    public ViewGroup getControlLayout() {
        return this.controlLayout;
    }


    /**
     * Takes the URL in aurl[0] and the full target path in aurl[1]. Returns null on success or the
     * exception text on failure, which onPostExecute turns into a toast.
     */
    public class UrlDownloadTask extends AsyncTask<String, String, String> {

        public ProgressBar progressBar;


        @Override
        public String doInBackground(String... aurl) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            String outputFile = null;

            try {

                URL url = new URL(aurl[0]);
                String targetFileName = aurl[1];
                // The path is checked before any network connection is opened.
                if (!isInsideDownloadDirectory(targetFileName)) {
                    throw new IOException("File path outside download directory: " + targetFileName);
                }

                // This first connection only supplies the content length; the body is read through
                // url.openStream(), which opens a connection of its own.
                URLConnection conexion = url.openConnection();
                conexion.connect();

                int lenghtOfFile = conexion.getContentLength();
                conexion.getContentType();
                URLConnection.getFileNameMap();

                // download the file
                input = new BufferedInputStream(url.openStream());
                output = new FileOutputStream(targetFileName);
                outputFile = targetFileName;
                byte data[] = new byte[1024];
                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                ErrorLogger.log(e);
                // Both streams are closed and a partially written file is deleted; outputFile is
                // set only after the FileOutputStream opens, so a failure before that point
                // deletes nothing.
                closeQuietly(output);
                closeQuietly(input);
                if (outputFile != null) {
                    new File(outputFile).delete();
                }
                return e.toString();
            }

            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Looked up on the main thread before the background work starts, so that
            // onProgressUpdate has a bar to update.
            progressBar = controlLayout.findViewById(R.id.progressBar);

        }

        @Override
        public void onProgressUpdate(String... progress) {
            // The percentage travels as a string and is parsed back to an int here.
            progressBar.setProgress(Integer.parseInt(progress[0]));

        }

        @Override
        public void onPostExecute(String unused) {
            // A non-null result is the exception text from doInBackground, so the toast appears
            // only on failure.
            if (unused != null) {
                Toast.makeText(FileDownloadControl.this.context, "Download failed", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Fetches a file with the stored auth token and hands its body stream to the button. On 401 it
     * refreshes the token and starts a fresh task, at most once. This task then returns null, so its own
     * onPostExecute shows nothing and the retry does the display.
     */
    public class AuthenticatedFetchTask extends AsyncTask<Void, Void, InputStream> {
        /**
         * fileName is filled from the Content-Disposition header, and previewBytes is set only for
         * images fetched in "AS" mode.
         */
        public View view;
        public String fileUrl, formId;
        public ProgressBar progressBar;
        public String fileName = "";
        public long contentLength;
        /**
         * Set on the retry task only, so a second 401 response does not trigger another token
         * refresh.
         */
        private boolean retried;
        private byte[] previewBytes;

        public AuthenticatedFetchTask(String formId, String fileUrl, View view) {
            this.formId = formId;
            this.fileUrl = fileUrl;
            this.view = view;
        }

        @Override
        public InputStream doInBackground(Void... voids) {
            InputStream inputStream = null;

            AppPreferenceStore form = new AppPreferenceStore(FileDownloadControl.this.context);
            try {
                // The stored token is sent as the authorization value; after a refresh it holds
                // the "Bearer " prefix added below.
                HttpResponse fileResponse = FormUploadService.fetchWithAuthorization(form.getJwtToken(), fileUrl);
                if (fileResponse.code() == HttpURLConnection.HTTP_OK) {

                    System.out.println("response : " + fileResponse.body());
                    String fileNameHeader = fileResponse.headers().get("Content-Disposition");
                    // The name is the text after the first "="; a header of attachment;
                    // filename=report.pdf yields report.pdf.
                    if (fileNameHeader != null && fileNameHeader.toLowerCase().contains("filename")) {
                        fileName = fileNameHeader.split("=")[1];
                    }
                    // The body stream is returned unread, except for previewed images, whose body
                    // is read here so the preview and the save each get their own copy.
                    inputStream = ((okhttp3.ResponseBody) fileResponse.body()).byteStream();
                    contentLength = ((okhttp3.ResponseBody) fileResponse.body()).contentLength();
                    if (displayMode.equalsIgnoreCase("AS") && (fileName.toLowerCase().contains("jpg") || fileName.toLowerCase().contains("png") || fileName.toLowerCase().contains("jpeg"))) {
                        previewBytes = ((okhttp3.ResponseBody) fileResponse.body()).bytes();
                        inputStream = new ByteArrayInputStream(previewBytes);
                    }
                }
                // On 401, inputStream stays null, so this task's onPostExecute only hides the
                // progress bar.
                if (fileResponse.code() == HttpURLConnection.HTTP_UNAUTHORIZED && !retried) {
                    // the token has expired: request a new one and retry the fetch
                    AppSavyRepository repo = new AppSavyRepository(null, formId, form.getUserName(), form.getRegToken(),
                            projectFolder);

                    new HashMap<>();
                    HttpResponse<String> response;
                    try {
                        // The session response body is XML, parsed into a flat map whose
                        // access_token entry becomes the new stored token.
                        response = repo.fetchSessionInfo();
                        if (response.code() == HttpURLConnection.HTTP_OK) {
                            String xml = response.body();
                            Map map = new ProjectXmlParser().parseFlatMap(xml);
                            if (map != null) {
                                String authToken = (String) map.get("access_token");
                                form.saveJwtToken("Bearer " + authToken);

                                // The retry is posted to the main looper because an AsyncTask has
                                // to be created and executed on the main thread.
                                Handler mainHandler = new Handler(FileDownloadControl.this.context.getMainLooper());
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        AuthenticatedFetchTask sub = new AuthenticatedFetchTask(formId, fileUrl, view);
                                        // Marks the new task as the single retry before it starts.
                                        sub.retried = true;
                                        sub.execute();
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return inputStream;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Shown for the length of the fetch and hidden again in onPostExecute.
            progressBar = controlLayout.findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPostExecute(InputStream inputStream) {
            super.onPostExecute(inputStream);
            progressBar.setVisibility(View.GONE);
            if (inputStream != null) {
                // These three tags are what the click listener reads to save the stream later.
                view.setTag(R.id.DOWNLOAD_FILE_LINK, inputStream);
                view.setTag(R.id.SELECTED_FILE, fileName);
                view.setTag(R.id.CONTENT_LENGTH, contentLength);
                // The url argument "0" is non-empty so displayFile takes its preview branch. For
                // images, a fresh stream over previewBytes is decoded, so the stream stored in the
                // tag is not consumed.
                displayFile(fileName, "0", view, previewBytes != null ? new ByteArrayInputStream(previewBytes) : inputStream);
            }
        }
    }

    /**
     * Writes a stream that has already been fetched to a checked path inside downloadDirectory
     * while a progress dialog is shown, then opens the saved file. doInBackground always returns
     * null.
     */
    public class StreamSaveTask extends AsyncTask<String, String, String> {

        public InputStream inputStream;

        public String targetFileName;
        public ProgressDialog dialog;
        public long contentLength;

        public StreamSaveTask(InputStream inputStream, String targetPath, long contentLength) {
            this.inputStream = inputStream;
            this.targetFileName = targetPath;
            this.contentLength = contentLength;
        }

        @Override
        public String doInBackground(String... aurl) {
            int count;
            OutputStream output = null;

            try {
                long fileLength = this.contentLength;
                // The path is rejected before the output file is created, so nothing is written
                // outside the download directory.
                if (!isInsideDownloadDirectory(targetFileName)) {
                    throw new IOException("File path outside download directory: " + targetFileName);
                }
                // download the file
                output = new FileOutputStream(targetFileName);
                byte data[] = new byte[1024];
                long total = 0;

                while ((count = inputStream.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress("" + (int) ((total * 100) / fileLength));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                inputStream.close();
            } catch (Exception e) {
                // Failures are only logged; onPostExecute still dismisses the dialog and tries to
                // open the path.
                ErrorLogger.log(e);
                closeQuietly(output);
                closeQuietly(inputStream);
            }

            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Created on the main thread in onPreExecute and dismissed in onPostExecute.
            dialog = ProgressDialog.show(FileDownloadControl.this.context, null, "Processing ...", true);
        }

        @Override
        public void onProgressUpdate(String... progress) {
        }

        @Override
        public void onPostExecute(String unused) {
            dialog.dismiss();
            // openLocalFile only opens names that look like video, audio or images; for any other
            // file type, saving ends here.
            openLocalFile(targetFileName);
        }
    }

    @Override
    public boolean isMandatoryValid() {
        return false;
    }

    /**
     * Offers three choices for a name that already exists: Rename downloads under a timestamped
     * name, Override downloads to the same path, and Cancel does nothing.
     */
    public void showExistsDialog(BaseActivity activity, String fileName, String fileUrl) {
        AlertDialog.Builder existsBuilder = new AlertDialog.Builder(activity);
        existsBuilder.setMessage("File already Exists, Select Option");

        existsBuilder.setPositiveButton("Rename", (dialog, which) -> renameAndDownload(fileName, fileUrl, activity, dialog, which));

        existsBuilder.setNegativeButton("Override", (dialog, which) -> overrideDownload(fileUrl, fileName, dialog, which));

        existsBuilder.setNeutralButton("Cancel", (dialog, which) -> doNothing(dialog, which));
        AlertDialog existsDialog = existsBuilder.create();

        existsDialog.show();
    }

    private void renameAndDownload(String fileName, String fileUrl, BaseActivity activity, DialogInterface dialog, int which) {
        // Keeps only the first and last dot-separated parts: "report.v2.pdf" becomes "report" plus
        // the millis plus ".pdf". A name with no dot repeats itself as the extension, so "notes"
        // becomes "notes" plus the millis plus ".notes".
        String[] filenameArray = fileName.split("\\.");
        String extension = filenameArray[filenameArray.length - 1];
        fileName = filenameArray[0] + Calendar.getInstance().getTimeInMillis() + "." + extension;
        new UrlDownloadTask().execute(fileUrl, downloadDirectory + fileName);
        Toast.makeText(activity.getApplicationContext(), "request for override", Toast.LENGTH_LONG).show();
    }

    private void overrideDownload(String fileUrl, String fileName, DialogInterface dialog, int which) {
        // FileOutputStream truncates the existing file at this path before the new bytes are
        // written.
        new UrlDownloadTask().execute(fileUrl, downloadDirectory + fileName);
    }

    public static void doNothing(DialogInterface dialog, int which) {
    }

    /**
     * Reads index 0 of each value list as the link and index 2 as the display name. Every entry
     * writes its tags to the same button, so when there are several entries, the last one wins.
     * Requires addControl to have run first.
     */
    public void bindFileLinks(ArrayList<LinkedHashMap<String, ArrayList<String>>> fileLinks) {
        for (LinkedHashMap<String, ArrayList<String>> fileLink : fileLinks)
            for (Map.Entry<String, ArrayList<String>> entry : fileLink.entrySet()) {
                controlLayout.findViewById(getControlId()).setTag(R.id.DOWNLOAD_FILE_LINK, entry.getValue().get(0));
                View v = controlLayout.findViewById(getControlId());
                v.setTag(R.id.SELECTED_FILE, entry.getValue().get(2));
                v.setTag(entry.getValue().get(0));
                TextView textView = ((TextView) v.getTag(R.id.SECONDARY_VIEW));
                textView.setText(entry.getValue().get(2));

                String fileUrl = entry.getValue().get(0);
                // In stream storage mode, the identifier sent to the fetch task is the link text
                // after the first "=" up to the next "&"; for "...?id=abc&v=1" it is "abc".
                if (MainActivity.currentProject.getStorage() != null && MainActivity.currentProject.getStorage().equalsIgnoreCase("Nuxeo")) {
                    String fileName = entry.getValue().get(0);
                    if (entry.getValue().get(0).contains("=")) {
                        fileName = (entry.getValue().get(0).split("="))[1].split("&")[0];
                    }

                    AuthenticatedFetchTask runner = new AuthenticatedFetchTask(String.valueOf(getFormId()), fileName, v);
                    runner.execute();
                } else {
                    String fileName = entry.getValue().get(2);
                    // With no display name, the text after the first "=" is split on dots and the
                    // second piece is kept; "f=photo.jpg" gives "jpg", which is enough for
                    // displayFile to choose the image icon.
                    if (fileName.equalsIgnoreCase("") && entry.getValue().get(0).contains("=")) {
                        String[] nameParts = (((entry.getValue().get(0)).split("="))[1]).split("\\.", -1);
                        if (nameParts.length > 1) {
                            fileName = nameParts[1];
                        }
                    }

                    // A null stream makes displayFile load any image preview from the URL.
                    displayFile(fileName, fileUrl, v, null);
                }
            }
    }

    /**
     * Picks the button icon from the file name and, in "AS" mode, shows images in previewImage
     * instead of the icon. The url is only tested for emptiness when a stream is given.
     */
    public final void displayFile(String fileName, String url, View v, InputStream inputStream) {
        ImageView imageView = (ImageView) v;

        TextView textView = (TextView) v.getTag(R.id.SECONDARY_VIEW);
        List<String> list = Arrays.asList("mp4", "jpg", "png", "jpeg", "mp3", "m4a");
        // The text view is hidden in both branches; its text is set only when the name is not a
        // bare extension, so "photo.jpg" is set and "jpg" is not.
        if (!list.contains(fileName)) {
            textView.setText(fileName);
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.GONE);
        }
        if (fileName.toLowerCase().contains(".mp4")) {
            imageView.setImageResource(R.drawable.play_arrow);
        } else if (fileName.toLowerCase().contains("jpg") || fileName.toLowerCase().contains("png") || fileName.toLowerCase().contains("jpeg")) {
            imageView.setImageResource(R.drawable.image);
        } else if (fileName.toLowerCase().contains("mp3") || fileName.toLowerCase().contains("m4a")) {
            imageView.setImageResource(R.drawable.audio);
        } else {
            imageView.setImageResource(R.drawable.file);
        }

        // An empty url means there is nothing to preview, so the plain icon stays visible.
        if (!url.equalsIgnoreCase("")) {
            if (displayMode.equalsIgnoreCase("AS")) {
                if (fileName.toLowerCase().contains("jpg") || fileName.toLowerCase().contains("png") || fileName.toLowerCase().contains("jpeg")) {
                    imageView.setVisibility(View.GONE);
                    previewImage.setVisibility(View.VISIBLE);
                    // A supplied stream is decoded directly; otherwise Glide loads the URL with
                    // neither disk nor memory cache, an animated placeholder while loading and a
                    // fixed placeholder on error.
                    if (inputStream != null) {
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        previewImage.setAdjustViewBounds(true);
                        previewImage.setImageBitmap(bitmap);
                    } else {
                        try {
                            Glide.with(context)
                                    .load(url)
                                    .placeholder(R.drawable.progress_animation)
                                    .error(R.drawable.placeholder)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .skipMemoryCache(true)
                                    .into(previewImage);
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                        }
                    }
                    previewImage.setScaleType(ImageView.ScaleType.CENTER);
                } else {
                    previewImage.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                }
            } else {
                previewImage.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
            }

        } else {
            previewImage.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chooses a viewer by file name in the same order as the tap handler. Images open only if the
     * file exists, and any other type opens nothing.
     */
    public final void openLocalFile(String filePath) {
        File tobeOpen = new File(filePath);
        if (tobeOpen.getName().toLowerCase().contains("mp4")) {
            Intent intent = new Intent(context, WebVideoActivity.class);
            intent.putExtra("videoData", tobeOpen.toString());
            intent.putExtra("directory", downloadDirectory);
            intent.putExtra("isDownloadEnable", displayMode);
            intent.putExtra("fileName", tobeOpen.getName());
            context.startActivity(intent);
        } else if (tobeOpen.getName().toLowerCase().contains("mp3") || tobeOpen.getName().toLowerCase().contains("m4a")) {
            Intent intent = new Intent(context, AudioPlayerActivity.class);
            intent.putExtra("audioData", tobeOpen.toString());
            intent.putExtra("fromWhere", tobeOpen.getName());
            intent.putExtra("directory", downloadDirectory);
            context.startActivity(intent);
        } else {
            if ((tobeOpen.getName().toLowerCase().contains("jpg") || tobeOpen.getName().toLowerCase().contains("png") || tobeOpen.getName().toLowerCase().contains("jpeg")) && tobeOpen.exists()) {
                Intent intent = new Intent(context, FullScreenImageActivity.class);
                intent.putExtra("urlImage", tobeOpen.toString());
                intent.putExtra("fromWhere", displayMode);
                intent.putExtra("fileName", tobeOpen.getName());
                context.startActivity(intent);
            }
        }
    }

    /**
     * When the target already exists, the choice dialog decides what happens; otherwise the
     * download starts at once.
     */
    public final void downloadFile(String url, String fileName, BaseActivity activity) {
        if ((new File(downloadDirectory + fileName)).exists()) {
            showExistsDialog(activity, fileName, url);
            Toast.makeText(activity.getBaseContext(), "File Already Exist", Toast.LENGTH_LONG).show();
        } else {
            new UrlDownloadTask().execute(url, downloadDirectory + fileName);
        }
    }

    public final void saveStream(InputStream inputStream, String sourceFileName, BaseActivity activity, long contentLength) {
        // A name such as "../x" resolves outside the directory, so the stream is closed and
        // nothing is saved.
        if (!isInsideDownloadDirectory(downloadDirectory + sourceFileName)) {
            ErrorLogger.log(new IOException("File path outside download directory: " + sourceFileName));
            closeQuietly(inputStream);
            return;
        }
        // An existing file is opened as it is and the stream is closed unread.
        if ((new File(downloadDirectory + sourceFileName)).exists()) {
            closeQuietly(inputStream);
            openLocalFile(downloadDirectory + sourceFileName);
            Toast.makeText(activity.getBaseContext(), "File Already Exist", Toast.LENGTH_LONG).show();
        } else {
            new StreamSaveTask(inputStream, downloadDirectory + sourceFileName, contentLength).execute();
        }
    }

    /**
     * Canonical paths resolve ".." and links before comparing. The trailing separator stops base
     * "/d/files" from accepting "/d/files2/a". With base "/d/dl", "/d/dl/../x" resolves to "/d/x"
     * and is rejected; a resolution error also returns false.
     */
    private boolean isInsideDownloadDirectory(String targetPath) {
        try {
            String base = new File(downloadDirectory).getCanonicalPath();
            String target = new File(targetPath).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            ErrorLogger.log(e);
            return false;
        }
    }

    /**
     * A null argument is ignored, and errors thrown while closing are logged rather than thrown.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Hides the whole control layout, caption included.
     */
    @Override
    public void viewInvisible() {
        controlLayout.setVisibility(View.GONE);
    }

    @Override
    public void viewVisible() {
        controlLayout.setVisibility(View.VISIBLE);
    }
}
