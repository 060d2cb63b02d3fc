package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.fentalix.ATTENDANCE.R;
import com.fentalix.camera.AppSavyCamera;
import com.fentalix.datadesignstudio.FullScreenImageActivity;
import com.fentalix.datadesignstudio.InputActivity;
import com.fentalix.datadesignstudio.MainActivity;
import com.fentalix.datadesignstudio.WritingPadActivity;
import com.fentalix.java_beans.ChieldControlBean;
import com.fentalix.java_beans.ControlBean;
import com.fentalix.java_beans.ControlBeanEvent;
import com.fentalix.java_beans.ProjectBean;
import com.fentalix.java_beans.ProjectLanguages;
import com.fentalix.java_beans.ValidationBean;
import com.fentalix.webVideoPlayer.WebVideoActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FormGridAdapter extends RecyclerView.Adapter<FormGridAdapter.GridViewHolder> {
    /**
     * Shared by every adapter instance and used only by the date picker. The pattern gives a
     * two-digit day, a three-letter English month abbreviation and a four-digit year separated by
     * hyphens, and the US locale fixes the month names whatever the device language is.
     */
    public static final transient SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
    /**
     * Overwritten by each constructor with the server user id read from preferences, and "0" until
     * the first adapter is built. It goes into every generated upload file name and is passed to
     * the camera activity, so all adapters share the value read last.
     */
    public static String appSavyId = "0";
    /**
     * Points at gridValues at the moment a capture, pick or recording starts; the setters run just
     * before the external activity is launched so this state is already in place when the result
     * comes back.
     */
    public ArrayList<Map<Integer, String>> pageData;
    /**
     * Set to the fileTags map itself, not a copy, just before a capture or pick starts, so later
     * changes to fileTags are visible through this field as well.
     */
    public HashMap<String, String> uploadTags;
    /**
     * Uri of the file the last video, handwriting or camera capture writes to; image capture
     * stores a content Uri from FileProvider, while video and handwriting store file Uris.
     */
    public transient Uri outputUri;
    /**
     * Holds a recorder only between a successful startRecording and stopRecording; both the
     * prepare failure path and stopRecording release it and set the field back to null.
     */
    public transient MediaRecorder mediaRecorder;
    /**
     * Only one player exists at a time, because playAudio releases the previous player before
     * creating a new one.
     */
    public transient MediaPlayer mediaPlayer;
    /**
     * Recomputed from the screen width in every GridViewHolder constructor and then used to size
     * and place that holder's positioned cells.
     */
    public int columnWidth;
    /**
     * Directory prefix, ending with the path separator, for every local download and recording
     * path. It is null until a download cell is tapped or a recording starts, and each of those
     * overwrites it with its own directory.
     */
    public transient String downloadDirectory;
    /**
     * Created on first bind. It maps a position to the holder last bound there, so one recycled
     * holder can be recorded under several positions.
     */
    public Map<Integer, GridViewHolder> viewHolders;
    /**
     * Index of bound widgets keyed by control id, the word grid and the row position, so control
     * 42 in row 3 is "42grid3". The same string is set as the view tag, and removeRowViewsFor
     * renumbers the keys after a row is deleted.
     */
    public Map<String, View> gridViews;
    /**
     * View that started the last capture, pick or recording; it links a returned result to the
     * cell that asked for it.
     */
    public View currentView;
    /**
     * Row index of the last image or upload cell tapped. The click listeners set it, and it is
     * republished through setCurrentPosition before an external activity starts.
     */
    public long currentPosition;
    /**
     * Child control ids that have an On Label Click event. collectLabelClickIds only appends to
     * it, so ids gathered for one parent control stay in the list for holders built later.
     */
    public ArrayList<Integer> labelClickIds = new ArrayList<>();
    /**
     * Set on each user dropdown choice to the control id, a dot and the row position, for example
     * "42.3".
     */
    public String selectedKey = "";
    /**
     * Remembers the watcher currently attached to each bound EditText so that a rebind can detach
     * it. Without it, a recycled EditText would keep writing into the row it was first bound to as
     * well as into its new row.
     */
    private final Map<EditText, TextWatcher> textWatchers = new HashMap<>();
    /**
     * Placeholder used as the only dropdown option when a stored option list is empty, and stored
     * for dropdowns by buildGridValues.
     */
    public transient String selectPrompt = "--Select--";
    /**
     * Adapter position of the single checked box for check boxes in single-choice mode; -1 means
     * no row has been chosen yet.
     */
    public int checkedPosition = -1;
    public final transient int rowHeight = 100;
    public Context context;
    /**
     * Row data shared with the caller by reference. Each row maps a control name to a value list
     * whose first element is the value shown. Deleting a row removes it from this list directly,
     * and getItemCount reads this list's size.
     */
    public ArrayList<LinkedHashMap<String, ArrayList<String>>> rows;
    public boolean editable;
    public String formTitle;
    /**
     * Column definitions. Their order decides the build order in GridViewHolder, and their names
     * are matched against row keys on bind, ignoring case.
     */
    public ArrayList<ChieldControlBean> childControls;
    public GridTextControl formControl;
    public ArrayList<ControlBeanEvent> eventList;
    public ViewGroup parentView;
    /**
     * Per-cell display values keyed by control id, underscore and row position, for example
     * "42_3". Dropdown, radio, image and download cells write here, upload cells read from it, and
     * removeRowTagsFor renumbers it after a delete.
     */
    public transient HashMap<String, String> fileTags;
    /**
     * One empty map per initial row; rows added later get no entry here.
     */
    public transient ArrayList<HashMap<String, String>> rowMaps;
    /**
     * Per-row map from control id to initial value, built once in the constructor and null when
     * there are no child controls; it becomes pageData when an external activity is started.
     */
    public ArrayList<Map<Integer, String>> gridValues;
    public transient String tagKey;
    /**
     * Request code registered for this grid's control id and used for every startActivityForResult
     * in this class, so captures, picks and uploads from any row all return under the same code.
     */
    public final int requestCode;
    public final String authToken;

    /**
     * Keeps the passed lists and maps by reference rather than copying them, so edits made here
     * are visible to the caller. Besides storing fields, it registers the request code for
     * formControl and replaces MainActivity.sessionHelper with a new preference store as a side
     * effect.
     */
    public FormGridAdapter(Context con, ArrayList<LinkedHashMap<String, ArrayList<String>>> rows, boolean editable, String formTitle, ArrayList<ChieldControlBean> childControls, GridTextControl formControl, ArrayList<ControlBeanEvent> eventList, ViewGroup view, FormSettings formSettings, HashMap<String, String> tags, String tagKey, String auth) {
        this.context = con;
        this.rows = rows;
        this.editable = editable;
        this.formTitle = formTitle;
        this.childControls = childControls;
        this.formControl = formControl;
        this.eventList = eventList;
        this.parentView = view;
        this.fileTags = tags;
        this.rowMaps = new ArrayList<>();
        // Creates one empty map per incoming row so rowMaps starts index-aligned with rows.
        for (int i = 0; i < rows.size(); i++) {
            HashMap<String, String> rowMap = new HashMap<>();
            this.rowMaps.add(rowMap);
        }
        // buildGridValues reads only its arguments and selectPrompt, which is already initialized,
        // so it can run before the remaining fields are set.
        this.gridValues = buildGridValues(rows, childControls);
        this.tagKey = tagKey;
        // addInStartActivityMapping returns the code under which results for this control arrive;
        // every launch below reuses it.
        requestCode = ControlBean.addInStartActivityMapping(formControl.getControlId());
        // Replaces both the static session helper and the static user id, so the adapter
        // constructed last decides the id used in file names for all instances.
        appSavyId = (MainActivity.sessionHelper = new AppPreferenceStore(con)).getServerUserId();
        this.authToken = auth;
    }

    /**
     * Dialog callback adapter. The dialog and the button index are ignored, and the file at
     * fileName is opened in a viewer activity.
     */
    private void openFileView(String fileName, DialogInterface dialog, int which) {
        openFile(fileName, (BaseActivity) context);
    }

    /**
     * Shared negative-button handler that only closes the dialog.
     */
    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Builds a new name from the first dot-separated part, the current time in milliseconds and
     * the last part, so "report.pdf" becomes "report" plus the millis plus ".pdf". For "a.b.pdf"
     * the middle part is dropped, and a name with no dot reuses the whole name as its extension.
     */
    private void renameAndDownload(String fileName, String uri, BaseActivity context, DialogInterface dialog, int which) {
        String[] total = fileName.split("\\.");
        String fileExtension = total[total.length - 1];
        String tempName = total[0] + Calendar.getInstance().getTimeInMillis() + "." + fileExtension;
        // The download runs in the background and writes into the download directory under the new
        // name, leaving the existing file untouched.
        new FileDownloadTask().execute(uri, downloadDirectory + tempName);
        Toast.makeText(context.getApplicationContext(), "request for override", Toast.LENGTH_LONG).show();
    }

    /**
     * Downloads to the existing path, so the FileOutputStream in FileDownloadTask truncates the
     * old file and replaces its contents.
     */
    private void overrideDownload(String uri, String fileName, DialogInterface dialog, int which) {
        new FileDownloadTask().execute(uri, downloadDirectory + fileName);
    }

    /**
     * Opens the copy already in the download directory instead of downloading it again.
     */
    private void viewExistingFile(String fileName, BaseActivity context, DialogInterface dialog, int which) {
        openFile(downloadDirectory + fileName, context);
    }

    /**
     * Records which cell is capturing, targets a new file in the app's internal files directory,
     * and starts the system video recorder under requestCode if the camera permission is held.
     * Without that permission only a permission request is made, and the user must tap again to
     * capture.
     */
    public final void captureVideo(ImageView imageView) {
        // Gives the view a new id from its identity hash taken modulo 65535, so the id lies
        // strictly between -65535 and 65535.
        imageView.setId(System.identityHashCode(imageView) % 65535);
        // Attaches the owning grid control to the view under item_key, next to the current view
        // and paging state published below.
        imageView.setTag(R.id.item_key, formControl);
        currentView = imageView;
        setCurrentView(imageView);
        setCurrentPosition(currentPosition);
        // pageData and uploadTags are published before launching, because the result only arrives
        // after this activity has been paused.
        setPageData(gridValues);
        setUploadTags(fileTags);
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        String fileName = FileNameFactory.buildFileNameForTag(PathUtils.StorageDir.uploads, MainActivity.currentProject.getApplicationName(), appSavyId);
        // A file Uri into internal storage. The Uri is also tagged on the view and stored as
        // outputUri so the captured file can be located afterwards.
        Uri uri = Uri.fromFile(new File(context.getFilesDir(), fileName.trim()));
        imageView.setTag(R.id.SERVER_CONTROL_TAG_NAME, uri);
        setOutputUri(uri);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Replaces the process VM policy with an empty one, which drops any StrictMode VM checks
        // set earlier, including the check that reports file Uris passed to other apps.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        BaseActivity activity = (BaseActivity) context;
        String[] permission = new String[]{Manifest.permission.CAMERA};
        // Only the camera permission is checked here. Permission request code 123 is used for
        // every request in this class.
        if (PermissionHelper.hasPermissions(context, permission)) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            PermissionHelper.requestPermissions(activity, activity.getResources().getString(R.string.camera_permission_message), 123, permission);
        }
    }

    /**
     * Same bookkeeping as captureVideo, but it opens the in-app writing pad with a file Uri for
     * its output and starts it without any permission check.
     */
    public final void captureHandwriting(ImageView imageView) {
        imageView.getId();
        imageView.setId(System.identityHashCode(imageView) % 65535);
        imageView.setTag(R.id.item_key, formControl);
        currentView = imageView;
        setCurrentView(imageView);
        setCurrentPosition(currentPosition);
        setPageData(gridValues);
        setUploadTags(fileTags);
        Intent intent = new Intent(imageView.getContext(), WritingPadActivity.class);
        // Uses buildFileName rather than the tag variant used for video, so the two capture kinds
        // get their names from different builders.
        String fileName = FileNameFactory.buildFileName(PathUtils.StorageDir.uploads, MainActivity.currentProject.getApplicationName(), appSavyId);
        Uri photoURI = Uri.fromFile(new File(context.getFilesDir(), fileName.trim()));
        imageView.setTag(R.id.SERVER_CONTROL_TAG_NAME, photoURI);
        setOutputUri(photoURI);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        ((BaseActivity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Decides how an image cell gets its content from uploadType, the control's default value. A
     * value without commas is matched exactly, ignoring case: Image, Video and file launch capture
     * or picking, Audio only reveals the recording row, and anything else, WritingPad included,
     * falls back to image capture. A comma list instead opens a chooser with one entry per word
     * found in it, so "Image,Audio" shows the image and audio entries.
     */
    public final void chooseUploadSource(final ImageView imageView, String uploadType, final LinearLayout audioControl, final ChieldControlBean fileUploadControl) {
        if (!uploadType.contains(",")) {
            if (uploadType.equalsIgnoreCase("Image")) {
                // The recording row is hidden for every non-audio choice, so controls left from an
                // earlier audio choice do not stay visible.
                audioControl.setVisibility(View.GONE);
                captureImage(imageView);
            } else if (uploadType.equalsIgnoreCase("Video")) {
                audioControl.setVisibility(View.GONE);
                captureVideo(imageView);
            } else if (uploadType.equalsIgnoreCase("file")) {
                audioControl.setVisibility(View.GONE);
                pickFile(imageView, fileUploadControl);
            } else if (uploadType.equalsIgnoreCase("Audio")) {
                audioControl.setVisibility(View.VISIBLE);
            } else {
                captureImage(imageView);
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(imageView.getContext());
            builder.setTitle(R.string.selectFile);
            // Inflated with no parent, so the root's layout parameters from XML are not applied;
            // the bottom padding is set in code instead.
            View alertView = LayoutInflater.from(context).inflate(R.layout.upload_chooser, null);
            alertView.setPadding(0, 0, 0, 32);

            final LinearLayout imageLayout = (LinearLayout) alertView.findViewById(R.id.imageLL);
            final LinearLayout videoLayout = (LinearLayout) alertView.findViewById(R.id.videoLL);
            final LinearLayout audioLayout = (LinearLayout) alertView.findViewById(R.id.AudioLL);
            final LinearLayout fileLayout = (LinearLayout) alertView.findViewById(R.id.fileLL);
            final LinearLayout handWriteLayout = (LinearLayout) alertView.findViewById(R.id.writingPadLL);

            // Entries are matched by substring in the lowercased list, so each word can appear
            // anywhere and in any case. Entries that are not named keep the visibility the layout
            // gives them.
            if (uploadType.toLowerCase().contains("image".toLowerCase())) {
                imageLayout.setVisibility(View.VISIBLE);
            }
            if (uploadType.toLowerCase().contains("writingpad".toLowerCase())) {
                handWriteLayout.setVisibility(View.VISIBLE);
            }
            if (uploadType.toLowerCase().contains("video".toLowerCase())) {
                videoLayout.setVisibility(View.VISIBLE);
            }
            if (uploadType.toLowerCase().contains("audio".toLowerCase())) {
                audioLayout.setVisibility(View.VISIBLE);
            }
            if (uploadType.toLowerCase().contains("file".toLowerCase())) {
                fileLayout.setVisibility(View.VISIBLE);
            }
            // Created before the listeners so each handler can dismiss it. The custom view is
            // attached afterwards with setView, which still takes effect because the dialog has
            // not been shown yet.
            final AlertDialog alertDialog = builder.create();
            imageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    captureImage(imageView);
                    audioControl.setVisibility(View.GONE);
                }
            });

            handWriteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    captureHandwriting(imageView);
                    audioControl.setVisibility(View.GONE);
                }
            });
            videoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    captureVideo(imageView);
                    audioControl.setVisibility(View.GONE);
                }
            });
            // Audio needs the microphone permission before the recording row is shown. If it is
            // missing a request is made and the row stays as it was.
            audioLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    BaseActivity activity = (BaseActivity) context;
                    String[] permission = new String[]{Manifest.permission.RECORD_AUDIO};
                    if (PermissionHelper.hasPermissions(context, permission)) {
                        showAudioLayout(imageView, audioControl);
                    } else {
                        PermissionHelper.requestPermissions(activity, activity.getResources().getString(R.string.camera_permission_message), 123, permission);
                    }
                }
            });

            fileLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    pickFile(imageView, fileUploadControl);
                    audioControl.setVisibility(View.GONE);
                }
            });

            alertDialog.setView(alertView);
            alertDialog.show();
        }
    }

    /**
     * Creates an empty file under a generated name in internal storage. If a file with that name
     * exists, createNewFile returns false, which is ignored, and the existing file is returned.
     */
    public final File createUploadFile() throws IOException {
        String fileName = FileNameFactory.buildFileName(PathUtils.StorageDir.uploads, MainActivity.currentProject.getApplicationName(), appSavyId);
        File file = new File(context.getFilesDir(), fileName);
        file.createNewFile();
        return file;
    }

    /**
     * Result dialog for downloads. With isView set, a View File button opens fileName as a local
     * path, and OK only closes the dialog.
     */
    public final void showMessageDialog(final BaseActivity context, final String fileName, final String message, final boolean isView) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(message);
        if (isView) {
            alertDialogBuilder.setPositiveButton("View File", (dialog, which) -> openFileView(fileName, dialog, which));
        }
        alertDialogBuilder.setNegativeButton("OK", (dialog, which) -> dismissDialog(dialog, which));
        alertDialogBuilder.create().show();
    }

    /**
     * Returns null rather than an empty map for an empty list, because the map is only created
     * inside the loop; buildGridValues relies on that null to return null itself. When two
     * controls share a name, the id of the later one wins.
     */
    public final Map<String, Integer> buildControlIdMap(ArrayList<ChieldControlBean> controls) {
        Map<String, Integer> map = null;
        for (ChieldControlBean bean : controls) {
            if (map == null) {
                map = new HashMap<>();
            }
            // dropdowns are keyed by type as well so they can be told apart from other controls
            if (bean.getControlType().equalsIgnoreCase("DROPDOWNLIST")) {
                map.put(bean.getControlType() + "_" + bean.getControlName(), bean.getControlId());
                continue;
            }
            map.put(bean.getControlName(), bean.getControlId());
        }
        return map;
    }

    /**
     * Each matching event's control string is split on dots and its second part parsed as an id,
     * so "12.345" adds 345. The ids are appended to the shared labelClickIds list, which is also
     * the return value.
     */
    public final ArrayList<Integer> collectLabelClickIds(int controlId) {
        for (int i = 0; i < eventList.size(); i++) {
            if (eventList.get(i).getEventName().equalsIgnoreCase("On Label Click") && eventList.get(i).getControlId() == controlId) {
                String[] parts = String.valueOf(eventList.get(i).getEventControl(null)).split("\\.");
                labelClickIds.add(Integer.valueOf(parts[1]));
            }
        }
        return labelClickIds;
    }

    public Uri getOutputUri() {
        return outputUri;
    }

    /**
     * Turns named row data into per-row maps from control id to initial value. Plain controls get
     * their first stored value, while dropdown names map to selectPrompt. For example, ids {Name:
     * 7, DROPDOWNLIST_City: 9} and a row {Name: [abc], City: [x]} give {7: "abc", 9:
     * "--Select--"}.
     */
    public ArrayList<Map<Integer, String>> buildGridValues(ArrayList<LinkedHashMap<String, ArrayList<String>>> rows, ArrayList<ChieldControlBean> controls) {
        Map<String, Integer> controlIds = buildControlIdMap(controls);
        // With no child controls there is nothing to key by, so the whole result is null rather
        // than a list of empty maps.
        if (controlIds == null) {
            return null;
        }
        ArrayList<Map<Integer, String>> result = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            Map<Integer, String> values = new HashMap<>();
            for (Map.Entry<String, ArrayList<String>> entry : rows.get(i).entrySet()) {
                ArrayList<String> value = entry.getValue();
                String key = entry.getKey();
                // A key containing # adds nothing to the row's map; the loop moves on to the next
                // key.
                if (key.contains("#")) {
                    String[] parts = key.split("#");
                    for (Map.Entry<String, Integer> idEntry : controlIds.entrySet()) {
                        if (parts[0].equalsIgnoreCase(idEntry.getValue().toString())) {
                            Integer.parseInt(parts[0]);
                            value.get(1);
                            break;
                        }
                    }
                    continue;
                }
                // One name can match both a plain control and a dropdown entry, in which case both
                // ids are set.
                if (controlIds.containsKey(key)) {
                    values.put(controlIds.get(key).intValue(), value.get(0));
                }
                if (controlIds.containsKey("DROPDOWNLIST_" + key)) {
                    values.put(controlIds.get("DROPDOWNLIST_" + key).intValue(), selectPrompt);
                }
            }
            result.add(values);
        }
        return result;
    }

    public ArrayList<Map<Integer, String>> getPageData() {
        return pageData;
    }

    /**
     * Shows and returns the text for an input cell. A multilingual value is JSON mapping a
     * language id to text. A single entry under 0 is used as it is; otherwise the selected
     * language wins, then the default language, then key 0. For example {"1":"Hello","2":"Hola"}
     * with selected language 2 shows "Hola". Any parse failure is logged and the raw string is
     * shown.
     */
    public final String setMultilingualText(ArrayList<String> values, EditText editText, boolean isMultilingual) {
        Integer defaultKey = 0;
        String rawValue = values.get(0);
        if (!isMultilingual) {
            editText.setText(rawValue);
            return rawValue;
        }
        ProjectLanguages languages = ControlBean.getpLang();
        String text;
        try {
            Type type = new TypeToken<Map<Integer, String>>() {}.getType();
            Map<Integer, String> map = new Gson().fromJson(rawValue, type);
            // A map whose only key is 0 holds language-neutral text, so no language lookup is
            // needed.
            if (map.size() == 1 && map.containsKey(defaultKey)) {
                text = map.get(defaultKey);
            } else {
                if (map.containsKey(languages.getSelectedLanguageId())) {
                    String selectedText = map.get(languages.getSelectedLanguageId());
                    // The whole map is kept on the view so the text watcher can serialize every
                    // language back into the row, not only the one shown.
                    editText.setTag(R.id.MULTILINGUAL_INPUT_DATA, map);
                    editText.setText(selectedText);
                    return selectedText;
                }
                if (map.containsKey(languages.getDefaultLanguageId())) {
                    String defaultText = map.get(languages.getDefaultLanguageId());
                    editText.setTag(R.id.MULTILINGUAL_INPUT_DATA, map);
                    editText.setText(defaultText);
                    return defaultText;
                }
                // Falls back to key 0; if that key is absent too, the text is null and the box is
                // shown empty.
                text = map.get(defaultKey);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
            editText.setText(rawValue);
            return rawValue;
        }
        editText.setText(text);
        return text;
    }

    public long getCurrentPosition() {
        return currentPosition;
    }

    public String getSelectedKey() {
        return selectedKey;
    }

    public View getCurrentView() {
        return currentView;
    }

    /**
     * Requires context to be a MainActivity, since both the context and the current form id are
     * taken from it. Callers fill in the control, child control and positions before dispatching.
     */
    public ValidationBean createValidationBean() {
        ValidationBean validationBean = new ValidationBean();
        validationBean.setBeanEventArrayList(eventList);
        validationBean.setContext((MainActivity) context);
        validationBean.setFormId(((MainActivity) context).currentForm.getFormId());
        return validationBean;
    }

    public Map<String, View> getGridViews() {
        return gridViews;
    }

    /**
     * Only the exact value No caption, in any case, hides the caption; every other position leaves
     * it visible.
     */
    public final void hideIfNoCaption(String valuePosition, TextView textView) {
        if (valuePosition.equalsIgnoreCase("No caption")) {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false and hides the container for controls marked N, which tells the caller not to
     * attach it. The control's widgets are still registered in controlViews, so binding still
     * finds them.
     */
    public final boolean applyRowVisibility(final ArrayList<ChieldControlBean> controls, int index, RelativeLayout row) {
        boolean status = true;
        if (controls.get(index).getIsVisible().equalsIgnoreCase("N")) {
            row.setVisibility(View.GONE);
            status = false;
        }
        return status;
    }

    /**
     * Fills the row's views from rows.get(position), then attaches listeners that write edits back
     * into formControl.getRows() at the same position.
     */
    @Override
    public void onBindViewHolder(final GridViewHolder holder, final int position) {
        // Local to this bind. It collects label text and the checked radio id for this row, and
        // the dropdown and radio listeners keep updating it after bind returns.
        final HashMap<String, String> row = new HashMap<>();
        if (viewHolders == null) {
            viewHolders = new HashMap<>();
        }
        // Overwrites any holder recorded earlier for this position.
        viewHolders.put(position, holder);

        // dataType is assigned only for TIME and DATETIME boxes, and labelKey and labelView only
        // for labels; dropdowns bound later in the same row read the label values.
        String dataType = "";
        String labelKey = "";
        TextView labelView = null;

        // Each row entry is compared with every child control by name, ignoring case. Entries with
        // no matching control are skipped, and a control missing from the row keeps whatever a
        // previous bind put into its widgets.
        for (Map.Entry<String, ArrayList<String>> entry : rows.get(position).entrySet()) {
            for (int i = 0; i < childControls.size(); i++) {
                String key = entry.getKey();
                if (childControls.get(i).getControlName().equalsIgnoreCase(key)) {
                    String caption;
                    if (childControls.get(i).getCaption() != null) {
                        caption = childControls.get(i).getCaption().toString();
                    } else {
                        caption = childControls.get(i).getControlName().toString();
                    }
                    if (childControls.get(i).getControlType().equalsIgnoreCase("TEXTBOX")) {
                        ArrayList<String> valueBean = entry.getValue();
                        // The widget is the one GridViewHolder stored under this control name, so
                        // the names in rows and in childControls must match the names used at
                        // build time.
                        final EditText editText = (EditText) holder.controlViews.get(childControls.get(i).getControlName());
                        boolean isMultilingual = childControls.get(i).isMultilingualChild();
                        // The previous watcher is detached before the text is set. Otherwise
                        // setMultilingualText below would fire the watcher of the row this
                        // EditText was last bound to and copy this row's value into that row.
                        TextWatcher oldWatcher = textWatchers.remove(editText);
                        if (oldWatcher != null) {
                            editText.removeTextChangedListener(oldWatcher);
                        }
                        setMultilingualText(valueBean, editText, isMultilingual);
                        if (gridViews == null) {
                            gridViews = new HashMap<>();
                        }
                        // Registered under the same string that becomes the view's tag, so control
                        // 42 in row 3 is "42grid3", and handlers can parse the control id back out
                        // of the tag.
                        gridViews.put(childControls.get(i).getControlId() + "grid" + position, editText);
                        editText.setTag(childControls.get(i).getControlId() + "grid" + position);

                        final int index = i;
                        if (isMultilingual) {
                            // multilingual values are edited in a separate screen
                            editText.setFocusable(false);
                            editText.setClickable(true);
                            editText.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View view, MotionEvent motionEvent) {
                                    // Only the finger-up event opens the editor, and returning
                                    // true consumes it so no click or focus follows. InputActivity
                                    // receives the beans through static setters before it starts.
                                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                                        InputActivity.setBeans(formControl, childControls.get(index), index, editText);
                                        context.startActivity(new Intent(context, InputActivity.class));
                                        return true;
                                    }
                                    return false;
                                }
                            });
                        }

                        // NUMERIC and INTEGER both allow digits only, and DECIMAL adds a decimal
                        // point; other data types keep the input type set when the holder was
                        // built.
                        if (childControls.get(i).getDataType().equalsIgnoreCase("NUMERIC")) {
                            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                        } else if (childControls.get(i).getDataType().equalsIgnoreCase("INTEGER")) {
                            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                        } else if (childControls.get(i).getDataType().equalsIgnoreCase("DECIMAL")) {
                            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        } else if (childControls.get(i).getDataType().equalsIgnoreCase("TIME") || childControls.get(i).getDataType().equalsIgnoreCase("DATETIME")) {
                            // TIME and DATETIME boxes take no typing. Focus and the keyboard are
                            // turned off, and a picker dialog opened by the click listener fills
                            // the value instead.
                            dataType = childControls.get(i).getDataType();
                            editText.setClickable(true);
                            editText.setFocusable(false);
                            editText.setInputType(InputType.TYPE_NULL);

                            // hideSoftInputFromWindow needs a window token. When nothing has
                            // focus, a new unattached View stands in, and its token is null.
                            InputMethodManager imm = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            Activity activity = (BaseActivity) this.context;
                            View view = activity.getCurrentFocus();
                            if (view == null) {
                                view = new View(activity);
                            }
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                        // Captured as a final copy because the listener outlives this loop
                        // iteration.
                        final String dataTypeSnapshot = dataType;

                        editText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Calendar calendar = Calendar.getInstance();
                                // The 11-character limit replaces every other filter on the box,
                                // including the special-character filter from setupInputFilters.
                                // The dialog runs in 12-hour mode but writes the 24-hour numbers
                                // without zero padding, so 9:05 PM becomes "21:5:00".
                                if (dataTypeSnapshot.equalsIgnoreCase("TIME")) {
                                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                                    int mHour = calendar.get(Calendar.HOUR_OF_DAY);
                                    int mMinute = calendar.get(Calendar.MINUTE);
                                    TimePickerDialog timePickerDialog = new TimePickerDialog(editText.getContext(),
                                            new TimePickerDialog.OnTimeSetListener() {
                                                @Override
                                                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                                    editText.setText(hourOfDay + ":" + minute + ":00");
                                                }
                                            }, mHour, mMinute, false);
                                    timePickerDialog.show();
                                } else if (dataTypeSnapshot.equalsIgnoreCase("DATETIME")) {
                                    // Only a date is picked, even for DATETIME. The month is
                                    // zero-based as Calendar expects, so it goes straight into
                                    // cal.set.
                                    int mYear = calendar.get(Calendar.YEAR);
                                    int mMonth = calendar.get(Calendar.MONTH);
                                    int mDay = calendar.get(Calendar.DAY_OF_MONTH);
                                    DatePickerDialog datePickerDialog = new DatePickerDialog(view.getContext(),
                                            new DatePickerDialog.OnDateSetListener() {
                                                @Override
                                                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                                    Calendar cal = Calendar.getInstance();
                                                    cal.set(year, monthOfYear, dayOfMonth);
                                                    // The formatted text is parsed back with the same
                                                    // pattern before it is shown; a parse failure is
                                                    // logged and leaves the box unchanged.
                                                    String formatdate = dateFormat.format(cal.getTime());
                                                    try {
                                                        Date date = dateFormat.parse(formatdate);
                                                        Calendar.getInstance().setTime(date);
                                                        editText.setText(formatdate);
                                                    } catch (Exception ex) {
                                                        ErrorLogger.log(ex);
                                                    }
                                                }
                                            }, mYear, mMonth, mDay);
                                    datePickerDialog.show();
                                }
                            }
                        });
                        // Focus changes go to MainActivity's shared grid listener, so context must
                        // be a MainActivity.
                        editText.setOnFocusChangeListener(((MainActivity) context).gridFocusListener);

                        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                                // Done on the keyboard clears focus, which reaches the focus
                                // listener above; returning true stops the default Done handling.
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    editText.clearFocus();
                                    return true;
                                }
                                return false;
                            }
                        });

                        // Writes every change into formControl.getRows() at the position captured
                        // at bind time, as a one-element list. Multilingual boxes store the JSON
                        // of the full language map kept in the view tag rather than the text
                        // shown.
                        TextWatcher rowWatcher = new TextWatcher() {
                            @Override
                            public void afterTextChanged(Editable s) {
                                ArrayList<String> cellValue = new ArrayList<String>();
                                if (childControls.get(index).isMultilingualChild()) {
                                    cellValue.add(InputActivity.toJson((Map) editText.getTag(R.id.MULTILINGUAL_INPUT_DATA)));
                                } else {
                                    cellValue.add(s.toString());
                                }
                                // Failures such as a missing row at this position are logged, and
                                // the edit is not stored.
                                try {
                                    ((LinkedHashMap) formControl.getRows().get(position)).put(childControls.get(index).getControlName(), cellValue);
                                } catch (Exception ex) {
                                    ErrorLogger.log(ex);
                                }
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }
                        };
                        editText.addTextChangedListener(rowWatcher);
                        // Recorded so the next bind of this EditText can remove this watcher
                        // first.
                        textWatchers.put(editText, rowWatcher);
                    } else if (childControls.get(i).getControlType().equalsIgnoreCase("LABEL")) {
                        // The value widget is filled from the stored value. Its shown text becomes
                        // the row map entry and is remembered as labelKey and labelView for
                        // dropdowns bound after it in the same row.
                        ArrayList<String> value = entry.getValue();
                        boolean isMultilingual = childControls.get(i).isMultilingualChild();
                        View view = holder.controlViews.get(childControls.get(i).getControlName());
                        if (view instanceof TextView) {
                            labelView = (TextView) view;
                            applyMultilingualCaption(value, labelView, isMultilingual);
                            if (gridViews == null) {
                                gridViews = new HashMap<>();
                            }
                            gridViews.put(childControls.get(i).getControlId() + "grid" + position, labelView);
                            labelView.setTag(childControls.get(i).getControlId() + "grid" + position);
                            String labelText = labelView.getText().toString();
                            labelKey = childControls.get(i).getControlName();
                            row.put(labelKey, labelText);
                        }
                        final TextView clickedLabel = labelView;
                        final int index = i;
                        // A tap writes the label's current text back into the row, then dispatches
                        // the grid's events with this row as every position field.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ArrayList<String> labelValues = new ArrayList<String>();
                                labelValues.add(clickedLabel.getText().toString());
                                try {
                                    ((LinkedHashMap) formControl.getRows().get(position)).put(childControls.get(index).getControlName(), labelValues);
                                } catch (Exception ex) {
                                    ErrorLogger.log(ex);
                                }
                                final ValidationBean validationBean = createValidationBean();
                                validationBean.setControlId(formControl.getControlId());
                                // The child control id comes from the tag, so "42grid3" split on
                                // grid gives "42".
                                validationBean.setChildControlId(Integer.parseInt(view.getTag().toString().split("grid")[0]));
                                validationBean.setBeanEventArrayList(eventList);
                                validationBean.setPosition(String.valueOf(position));
                                validationBean.setContext((MainActivity) context);
                                validationBean.setControlClickPosition(String.valueOf(position));
                                validationBean.setGridPositionClick(String.valueOf(position));
                                new ControlEventHandler().handleEvents(parentView, validationBean);
                            }
                        });
                    } else if (childControls.get(i).getControlType().equalsIgnoreCase("BUTTON")) {
                        // Caption and id are set on every bind. The id is the control id, which
                        // the click handler reads back as the child control id.
                        Button buttonLayout;
                        View v = holder.controlViews.get(childControls.get(i).getControlName());
                        if (v instanceof Button) {
                            buttonLayout = (Button) v;
                            buttonLayout.setText(caption);
                            if (gridViews == null) {
                                gridViews = new HashMap<>();
                            }
                            gridViews.put(childControls.get(i).getControlId() + "grid" + position, buttonLayout);
                            buttonLayout.setTag(childControls.get(i).getControlId() + "grid" + position);
                            buttonLayout.setId(childControls.get(i).getControlId());
                        } else {
                            buttonLayout = null;
                        }
                        // Replaces the listener set when the holder was built. Events run only
                        // when evaluateFormulas returns the text true, ignoring case.
                        buttonLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                view.setFocusable(true);
                                view.requestFocus();
                                final ValidationBean validationBean = createValidationBean();
                                validationBean.setControlId(formControl.getControlId());
                                validationBean.setBeanEventArrayList(eventList);
                                validationBean.setGridPositionClick(String.valueOf(position));
                                validationBean.setControlClickPosition(String.valueOf(position));
                                validationBean.setChildControlId(view.getId());
                                validationBean.setPosition(String.valueOf(position));
                                ControlEventHandler eventHandler = new ControlEventHandler();
                                String afterFormula = eventHandler.evaluateFormulas(validationBean, parentView);
                                if (afterFormula.equalsIgnoreCase("true")) {
                                    eventHandler.handleEvents(parentView, validationBean);
                                }
                            }
                        });
                    } else if (childControls.get(i).getControlType().equalsIgnoreCase("IMAGE")) {
                        // IMAGE cell. Sources are tried in order: a file already chosen for this
                        // cell, then a server value, then a local content URI or absolute path.
                        final ChieldControlBean profileControl = childControls.get(i);
                        ArrayList<String> value = entry.getValue();
                        // The matching progress bar was stored under the control name plus
                        // progressBar when the holder was built.
                        final ImageView imageView = (ImageView) holder.controlViews.get(childControls.get(i).getControlName());
                        String rowKey = childControls.get(i).getControlId() + "grid" + position;
                        if (gridViews == null) {
                            gridViews = new HashMap<>();
                        }
                        gridViews.put(childControls.get(i).getControlId() + "grid" + position, imageView);
                        final ProgressBar progressBar = (ProgressBar) holder.controlViews.get(childControls.get(i).getControlName() + "progressBar");
                        imageView.setTag(rowKey);
                        // A file Uri recorded on the grid control for this exact cell key takes
                        // priority over the stored value.
                        Uri fileUri = formControl.getFileUri(rowKey);
                        String imageUrl = value.get(0);
                        if (fileUri != null) {
                            try {
                                Bitmap bitmapImage;
                                // The stream is closed by try-with-resources. The decoded bitmap
                                // is squeezed to 150 by 150 pixels without keeping its aspect
                                // ratio, and a null decode leaves the previous image in place.
                                try (InputStream in = imageView.getContext().getContentResolver().openInputStream(fileUri)) {
                                    bitmapImage = BitmapFactory.decodeStream(in);
                                }
                                if (bitmapImage != null) {
                                    imageView.setImageBitmap(Bitmap.createScaledBitmap(bitmapImage, 150, 150, true));
                                }
                            } catch (Exception ex) {
                                ErrorLogger.log(ex);
                            }
                            progressBar.setVisibility(View.GONE);
                        } else if (!imageUrl.startsWith("/") && !imageUrl.startsWith("content:")) {
                            String url;
                            if (!imageUrl.contains("https://") && !imageUrl.contains("http://") && !imageUrl.contains("ftp://")) {
                                url = ServerConfig.baseUrl + "File_Handler?FILE=" + imageUrl;
                            } else {
                                url = imageUrl;
                            }
                            if (StringUtils.hasText(imageUrl)) {
                                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                // Disk caching keeps all versions while the memory cache is
                                // skipped, so each bind reads from disk or the network. Both
                                // listener methods hide the spinner and return false, so Glide
                                // still applies the image or its own error handling.
                                Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        progressBar.setVisibility(View.GONE);
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        progressBar.setVisibility(View.GONE);
                                        return false;
                                    }
                                }).into(imageView);
                            } else {
                                // An empty server value shows the generic image icon instead of
                                // loading anything.
                                imageView.setImageResource(R.drawable.image);
                                progressBar.setVisibility(View.GONE);
                            }
                        } else {
                            progressBar.setVisibility(View.GONE);
                            // For local values, the Uri is tagged on the view and the resolved
                            // file name picks the preview by substring: jpg, png or jpeg shows the
                            // image itself, mp3 or m4a the audio icon, mp4 the video icon, and
                            // anything else the file icon.
                            Uri uri = Uri.parse(imageUrl);
                            imageView.setTag(R.id.SERVER_CONTROL_TAG_NAME, uri);
                            String realPath = FileTypeChecker.resolveFilePath(context, uri);
                            File file = new File(realPath);
                            if (file.getName().toLowerCase().contains("jpg") || file.getName().toLowerCase().contains("png") || file.getName().toLowerCase().contains("jpeg")) {
                                imageView.setImageURI(uri);
                                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            } else {
                                if (file.getName().toLowerCase().contains("mp3") || file.getName().toLowerCase().contains("m4a"))
                                    imageView.setImageResource(R.drawable.audio);
                                else if (file.getName().toLowerCase().contains("mp4"))
                                    imageView.setImageResource(R.drawable.video_icon);
                                else
                                    imageView.setImageResource(R.drawable.file);
                            }
                        }
                        // Runs after all three branches, so an empty stored value always ends with
                        // the generic image icon.
                        if (imageUrl.equalsIgnoreCase("")) {
                            imageView.setImageResource(R.drawable.image);
                        }
                        // controlContainers holds the audio recording row built for this image
                        // control. If that entry is not a LinearLayout, the holder's audioControls
                        // field, which holds the last one built, is used.
                        View controlContainer = holder.controlContainers.get(childControls.get(i).getControlName());
                        final LinearLayout finalholderLayout = controlContainer instanceof LinearLayout ? (LinearLayout) controlContainer : holder.audioControls;
                        final int index = i;
                        // This listener replaces the build-time one and uses the bind position
                        // instead of reading the adapter position at tap time.
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                currentPosition = position;
                                String defaultValue = childControls.get(index).getDefaultValue();
                                chooseUploadSource(imageView, defaultValue, finalholderLayout, profileControl);
                            }
                        });

                        // Records the cell in three places: the grid control's row values get the
                        // tagged Uri or null, fileTags gets its text or an empty string, and the
                        // row data gets the stored value.
                        row.put(childControls.get(i).getControlName(), imageUrl);
                        ArrayList<String> valList = new ArrayList<>();
                        valList.add(imageUrl);
                        try {
                            formControl.getRowValues().put(childControls.get(i).getControlId() + "grid" + position, imageView.getTag(R.id.SERVER_CONTROL_TAG_NAME));
                            Object tag = imageView.getTag(R.id.SERVER_CONTROL_TAG_NAME);
                            fileTags.put(childControls.get(i).getControlId() + "_" + position, tag == null ? "" : tag.toString());
                            ((LinkedHashMap) formControl.getRows().get(position)).put(childControls.get(i).getControlName(), valList);
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                        }
                    } else if (childControls.get(i).getControlType().equalsIgnoreCase("DROPDOWNLIST")) {
                        final int finalI = i;
                        Spinner dynamicSpinner = (Spinner) holder.controlViews.get(childControls.get(i).getControlName());
                        // The numeric id adds the position to the control id, so control 42 in row
                        // 3 gives 45, and ids from different controls and rows can coincide. The
                        // string tag keeps the distinct "42grid3" form.
                        dynamicSpinner.setId(childControls.get(i).getControlId() + position);
                        dynamicSpinner.setTag(childControls.get(i).getControlId() + "grid" + position);

                        if (gridViews == null) {
                            gridViews = new HashMap<>();
                        }
                        gridViews.put(childControls.get(i).getControlId() + "grid" + position, dynamicSpinner);
                        ArrayList<String> value = entry.getValue();

                        // default_ is the configured option list, split on commas.
                        String[] default_ = childControls.get(i).getDefaultValue().split(",");

                        String storedValue = value.get(0);
                        for (int j = 0; j < default_.length; j++) {
                            if (!storedValue.isEmpty()) {
                                default_[j].equalsIgnoreCase(storedValue);
                            }
                        }

                        // The stored value is itself a comma list. If it is empty the configured
                        // options are shown; otherwise the stored list is. For example, a stored
                        // "" splits into one empty string and falls back to default_, while a
                        // stored "P,Q" shows P and Q.
                        String[] enums_ = value.get(0).split(",");
                        boolean isContains_;
                        if (enums_.length == 1 && enums_[0].equalsIgnoreCase("")) {
                            isContains_ = false;
                        } else {
                            isContains_ = true;
                        }

                        if (isContains_) {
                            // A stored value made only of commas splits into an empty array, which
                            // still counts as a stored list, so it is replaced by the single
                            // placeholder option.
                            if (enums_.length == 0 || enums_[0].equalsIgnoreCase("")) {
                                enums_ = new String[]{selectPrompt};
                            }
                            dynamicSpinner.setAdapter(new ArrayAdapter<String>(this.context, android.R.layout.simple_spinner_item, enums_));
                        } else {
                            dynamicSpinner.setAdapter(new ArrayAdapter<String>(this.context, android.R.layout.simple_spinner_item, default_));
                        }

                        // the first selection is fired by the spinner itself while binding and is skipped
                        final int[] counter = new int[1];
                        // A one-element array lets the anonymous listener update the count.
                        counter[0] = 0;
                        final HashMap<String, String> finalRow = row;
                        final String finalLabelKey = labelKey;
                        final TextView finalLabelView = labelView;
                        dynamicSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int n, long id) {
                                // A real choice updates fileTags with the option text, selectedKey
                                // and the grid control's row values. It then evaluates formulas
                                // and runs events with the chosen index as the click position and
                                // the option text as the button text.
                                if (counter[0] > 0) {
                                    if (view != null) {
                                        view.setFocusableInTouchMode(true);
                                        view.requestFocus();
                                    }
                                    fileTags.put(childControls.get(finalI).getControlId() + "_" + position, parent.getItemAtPosition(n).toString());
                                    selectedKey = childControls.get(finalI).getControlId() + "." + position;
                                    formControl.getRowValues().put(childControls.get(finalI).getControlId() + "grid" + position, parent.getItemAtPosition(n).toString());

                                    // Copies the latest label text into the row map, but only when
                                    // a label was bound earlier in this row.
                                    if (finalLabelView != null && !finalLabelKey.equalsIgnoreCase("")) {
                                        finalRow.put(finalLabelKey, finalLabelView.getText().toString());
                                    }
                                    final ValidationBean validationBean = createValidationBean();
                                    validationBean.setChildControlId(childControls.get(finalI).getControlId());
                                    validationBean.setControlId(formControl.getControlId());
                                    validationBean.setBeanEventArrayList(eventList);
                                    validationBean.setPosition(String.valueOf(position));
                                    validationBean.setGridPositionClick(String.valueOf(position));
                                    validationBean.setControlClickPosition(String.valueOf(n));
                                    validationBean.setButtonText("" + parent.getItemAtPosition(n));
                                    ControlEventHandler eventHandler = new ControlEventHandler();
                                    // walk up from the spinner to the form container
                                    ViewGroup formContainer = (ViewGroup) parent.getParent().getParent().getParent().getParent().getParent()
                                            .getParent().getParent().getParent().getParent().getParent();
                                    eventHandler.evaluateFormulas(validationBean, formContainer);
                                    eventHandler.handleEvents(formContainer, validationBean);
                                } else {
                                    counter[0] = counter[0] + 1;
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });

                        // The previous choice is restored by matching its text from fileTags
                        // against the shown options, ignoring case. The last match wins, and no
                        // match selects index 0.
                        String row_position = fileTags.get(childControls.get(i).getControlId() + "_" + position);
                        int selectedIndex = 0;
                        String[] options = isContains_ ? enums_ : default_;
                        for (int j = 0; j < options.length; j++) {
                            if (options[j].equalsIgnoreCase(row_position)) {
                                selectedIndex = j;
                            }
                        }
                        // When the stored list has exactly two items, the second is selected
                        // whatever fileTags says, so "P,Q" selects Q. Animation is off in both
                        // cases.
                        if (enums_.length != 2) {
                            dynamicSpinner.setSelection(selectedIndex, false);
                        } else {
                            dynamicSpinner.setSelection(1, false);
                        }
                    } else if (childControls.get(i).getControlType().equalsIgnoreCase("CHECKBOX")) {
                        // The id is set to the row position only, so check boxes of different
                        // controls in one row share an id.
                        CheckBox checkBox = (CheckBox) holder.controlViews.get(childControls.get(i).getControlName());
                        checkBox.setId(position);
                        if (gridViews == null) {
                            gridViews = new HashMap<>();
                        }
                        gridViews.put(childControls.get(i).getControlId() + "grid" + position, checkBox);
                        // The old listener is removed first, so the setChecked calls below do not
                        // fire it and write into another row.
                        checkBox.setOnCheckedChangeListener(null);
                        // Check boxes under this parent control act as a single choice across
                        // rows. A tap records the row and redraws every row, and each bind checks
                        // only the box whose position equals checkedPosition.
                        if (childControls.get(i).getParentControlId() == 81178) {
                            checkBox.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    checkedPosition = holder.getAdapterPosition();
                                    notifyDataSetChanged();
                                }
                            });
                            if (checkedPosition == position) {
                                checkBox.setChecked(true);
                            } else {
                                checkBox.setChecked(false);
                            }
                        } else {
                            // Otherwise a configured default of Y checks the box, then a non-empty
                            // stored value overrides it by its first letter, so "yes" checks and
                            // "No" unchecks. An empty value keeps the default.
                            if (childControls.get(i).getDefaultValue().equalsIgnoreCase("Y")) {
                                checkBox.setChecked(true);
                            } else {
                                checkBox.setChecked(false);
                            }
                            ArrayList<String> value = entry.getValue();
                            if (!value.get(0).equalsIgnoreCase("")) {
                                if (value.get(0).toLowerCase().charAt(0) == 'y') {
                                    checkBox.setChecked(true);
                                } else {
                                    checkBox.setChecked(false);
                                }
                            }
                        }

                        // The shown state is written back as Y or N during bind, so rows hold a
                        // value even for boxes the user never touches; failures are ignored.
                        ArrayList<String> check = new ArrayList<>();
                        if (!checkBox.isChecked()) {
                            check.add("N");
                            try {
                                ((LinkedHashMap) formControl.getRows().get(position)).put(childControls.get(i).getControlName(), check);
                            } catch (Exception ex) {
                            }
                        } else {
                            check.add("Y");
                            try {
                                ((LinkedHashMap) formControl.getRows().get(position)).put(childControls.get(i).getControlName(), check);
                            } catch (Exception ex) {
                            }
                        }

                        final int index = i;
                        // Attached after the state is set, so only user changes or later
                        // programmatic changes reach it.
                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                ArrayList<String> cellValue = new ArrayList<>();
                                if (!isChecked) {
                                    cellValue.add("N");
                                    try {
                                        ((LinkedHashMap) formControl.getRows().get(position)).put(childControls.get(index).getControlName(), cellValue);
                                    } catch (Exception ex) {
                                    }
                                } else {
                                    cellValue.add("Y");
                                    try {
                                        ((LinkedHashMap) formControl.getRows().get(position)).put(childControls.get(index).getControlName(), cellValue);
                                    } catch (Exception ex) {
                                    }
                                }
                            }
                        });
                    } else if (childControls.get(i).getControlType().equalsIgnoreCase("RADIOBUTTON")) {
                        // The group's numeric id is the row position, and its tag is the
                        // "<controlId>grid<position>" string.
                        final RadioGroup radioGroup = (RadioGroup) holder.controlViews.get(childControls.get(i).getControlName());
                        radioGroup.setTag(childControls.get(i).getControlId() + "grid" + position);
                        radioGroup.setId(position);
                        MainActivity con = (MainActivity) context;
                        if (gridViews == null) {
                            gridViews = new HashMap<>();
                        }
                        gridViews.put(childControls.get(i).getControlId() + "grid" + position, radioGroup);

                        // While MainActivity is loading, holder.radioButton, the last radio button
                        // built for this holder, is checked if its text matches the override text
                        // for this grid.
                        if (con.isLoading) {
                            String overRideText = con.getOverrideText(formControl);
                            if (overRideText != null && holder.radioButton.getText().toString().equalsIgnoreCase(overRideText)) {
                                holder.radioButton.setChecked(true);
                            }
                        }

                        final HashMap<String, String> finalRow = row;
                        final int index = i;
                        // Stores the checked button's view id, not its text, in the row map and
                        // the row data, while the text goes to fileTags. If nothing is checked the
                        // id is -1, findViewById returns null, and the resulting exception is
                        // ignored after the row data was already written.
                        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                int selectedId = radioGroup.getCheckedRadioButtonId();
                                finalRow.put(childControls.get(index).getControlName(), String.valueOf(radioGroup.getCheckedRadioButtonId()));
                                try {
                                    ArrayList<String> cellValue = new ArrayList<>();
                                    cellValue.add(String.valueOf(radioGroup.getCheckedRadioButtonId()));
                                    ((LinkedHashMap) formControl.getRows().get(position)).put(childControls.get(index).getControlName(), cellValue);
                                    RadioButton radioButton = (RadioButton) radioGroup.findViewById(selectedId);
                                    fileTags.put(childControls.get(index).getControlId() + "_" + position, radioButton.getText().toString());
                                } catch (Exception e) {
                                }
                            }
                        });
                    } else if (childControls.get(i).getControlType().equalsIgnoreCase("FILEUPLOAD")) {
                        // Every upload button shows Select File and takes the parent control's id,
                        // so all upload buttons of one grid share that id until tapped; the
                        // per-cell tag keeps rows apart.
                        Button buttonLayout = (Button) holder.controlViews.get(childControls.get(i).getControlName());
                        buttonLayout.setText("Select File");
                        buttonLayout.setId(childControls.get(i).getParentControlId());
                        buttonLayout.setTag(childControls.get(i).getControlId() + "grid" + position);
                        if (gridViews == null) {
                            gridViews = new HashMap<>();
                        }
                        gridViews.put(childControls.get(i).getControlId() + "grid" + position, buttonLayout);
                        // Copies the fileTags entry for exactly this control and row into the row
                        // data; every other entry is skipped.
                        if (!fileTags.isEmpty()) {
                            for (Map.Entry<String, String> fileTag : fileTags.entrySet()) {
                                String value = fileTags.get(fileTag.getKey());
                                fileTag.getKey().split("_");
                                if (!fileTag.getKey().equals(childControls.get(i).getControlId() + "_" + position)) {
                                    continue;
                                }
                                try {
                                    ArrayList<String> cellValue = new ArrayList<>();
                                    cellValue.add(String.valueOf(value));
                                    ((LinkedHashMap) formControl.getRows().get(position)).put(childControls.get(i).getControlName(), cellValue);
                                } catch (Exception ex) {
                                }
                            }
                        }

                        buttonLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A new id is given at tap time, then the view and row are
                                // recorded before the picker starts.
                                view.setId(System.identityHashCode(view) % 65535);
                                currentView = view;
                                currentPosition = position;
                                // Without mounted external storage, the tap only shows a message.
                                if (!DocumentUploadControl.isStorageMounted()) {
                                    Toast.makeText(view.getContext(), "Memory card not available", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                Intent browserIntent = new Intent();
                                browserIntent.setType("*/*");
                                browserIntent.setAction(Intent.ACTION_GET_CONTENT);

                                setCurrentView(currentView);
                                setCurrentPosition(currentPosition);
                                setPageData(gridValues);
                                setUploadTags(fileTags);
                                BaseActivity activity = (BaseActivity) context;
                                String[] permissions;
                                // On Android 13 and later the three media read permissions are
                                // required; earlier versions use READ_EXTERNAL_STORAGE.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    permissions = new String[]{Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES};
                                } else {
                                    permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
                                }

                                if (PermissionHelper.hasPermissions(context, permissions)) {
                                    activity.startActivityForResult(browserIntent, requestCode);
                                } else {
                                    PermissionHelper.requestPermissions(activity, activity.getResources().getString(R.string.camera_permission_message), 123, permissions);
                                }
                            }
                        });
                    } else if (childControls.get(i).getControlType().equalsIgnoreCase("DOWNLOAD_FILE")) {
                        // Download cells take one of three paths: the storage mode checked through
                        // getStorage, a server value, or a local path or content Uri.
                        final ImageView downloadFile = (ImageView) holder.controlViews.get(childControls.get(i).getControlName());
                        final ArrayList<String> downloadValue = entry.getValue();
                        if (gridViews == null) {
                            gridViews = new HashMap<>();
                        }
                        gridViews.put(childControls.get(i).getControlId() + "grid" + position, downloadFile);
                        final ProgressBar progressBar = (ProgressBar) holder.controlViews.get(childControls.get(i).getControlName() + "progressBar");
                        String uri = downloadValue.get(0);
                        // In the storage mode compared here, server values are fetched right away
                        // by a FileStreamTask in pageLoad mode. The file name is cut from the
                        // query, so "x?FILE=a.pdf&y=1" gives "a.pdf", and the form id is passed as
                        // the task's baseUrl.
                        if (MainActivity.currentProject.getStorage() != null && MainActivity.currentProject.getStorage().equalsIgnoreCase("Nuxeo")) {
                            if (!uri.startsWith("/") && !uri.startsWith("content:")) {
                                downloadFile.setImageResource(R.drawable.placeholder);
                                downloadFile.setTag(R.id.SELECTED_FILE, "");
                                downloadFile.setTag(R.id.DOWNLOAD_FILE_LINK, "");
                                String fileName;
                                if (uri.contains("=")) {
                                    fileName = uri.split("=")[1].split("&")[0];
                                } else {
                                    fileName = uri;
                                }
                                MainActivity con = (MainActivity) context;
                                new FileStreamTask(String.valueOf(con.currentForm.getFormId()), fileName, downloadFile, childControls.get(i).getIsLabel(), progressBar, "pageLoad").execute();
                            } else {
                                // Local content is shown directly, and both tags hold the resolved
                                // file's path and its lowercased name.
                                progressBar.setVisibility(View.GONE);
                                Uri getUri = Uri.parse(uri);
                                downloadFile.setImageURI(getUri);
                                String realPath = FileTypeChecker.resolveFilePath(context, getUri);
                                File file = new File(realPath);
                                downloadFile.setTag(childControls.get(i).getControlId() + "grid" + position);
                                downloadFile.setTag(R.id.DOWNLOAD_FILE_LINK, file.toString());
                                downloadFile.setTag(R.id.SELECTED_FILE, file.getName().toLowerCase());
                            }
                        } else if (!uri.startsWith("/") && !uri.startsWith("content:")) {
                            // Bare names become a File_Handler request with an empty file name.
                            // Full addresses take the last path segment as the name, so the path
                            // "/files/doc.pdf" gives "doc.pdf". A non-empty third stored value
                            // overrides the name.
                            String fileName;
                            String url = uri;
                            if (!uri.contains("https://") && !uri.contains("http://") && !uri.contains("ftp://")) {
                                url = ServerConfig.baseUrl + "File_Handler?FILE=" + uri;
                                fileName = "";
                            } else {
                                try {
                                    String[] pathSegments = new URL(uri).getPath().split("/");
                                    fileName = pathSegments[pathSegments.length - 1];
                                } catch (Exception e) {
                                    ErrorLogger.log(e);
                                    fileName = "";
                                }
                            }
                            downloadFile.setTag(R.id.DOWNLOAD_FILE_LINK, url);
                            if (downloadValue.size() > 2 && !downloadValue.get(2).equalsIgnoreCase("")) {
                                fileName = downloadValue.get(2);
                            }
                            downloadFile.setTag(R.id.SELECTED_FILE, fileName);
                            // The icon is picked from the name by substring, and an empty name
                            // ends with the placeholder.
                            if (fileName.toLowerCase().contains("mp4")) {
                                downloadFile.setImageResource(R.drawable.play_arrow);
                            } else if (fileName.toLowerCase().contains("mp3") || fileName.toLowerCase().contains("m4a")) {
                                downloadFile.setImageResource(R.drawable.audio);
                            } else if (fileName.toLowerCase().contains("jpg") || fileName.toLowerCase().contains("png") || fileName.toLowerCase().contains("jpeg")) {
                                downloadFile.setImageResource(R.drawable.image);
                            } else {
                                downloadFile.setImageResource(R.drawable.file);
                            }
                            if (fileName.equalsIgnoreCase("")) {
                                downloadFile.setImageResource(R.drawable.placeholder);
                            }

                            // A real thumbnail is loaded only when isLabel is AS and the name
                            // looks like an image, with a 30-second timeout; otherwise the spinner
                            // is hidden at once.
                            if (childControls.get(i).getIsLabel().equalsIgnoreCase("AS") && (fileName.toLowerCase().contains("jpg") || fileName.toLowerCase().contains("png") || fileName.toLowerCase().contains("jpeg"))) {
                                Glide.with(context).applyDefaultRequestOptions(new RequestOptions().timeout(30000)).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        progressBar.setVisibility(View.GONE);
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        progressBar.setVisibility(View.GONE);
                                        return false;
                                    }
                                }).into(downloadFile);
                            } else {
                                progressBar.setVisibility(View.GONE);
                            }
                        } else {
                            // For local values, the Uri and the lowercased resolved name are
                            // tagged, and only images are shown as themselves.
                            Uri getUri = Uri.parse(uri);
                            String filePath = FileTypeChecker.resolveFilePath(context, getUri);
                            File file = new File(filePath);
                            String.valueOf(file);
                            downloadFile.setTag(R.id.DOWNLOAD_FILE_LINK, getUri);
                            downloadFile.setTag(R.id.SELECTED_FILE, file.getName().toLowerCase());
                            if (file.getName().toLowerCase().contains("jpg") || file.getName().toLowerCase().contains("png") || file.getName().toLowerCase().contains("jpeg")) {
                                downloadFile.setImageURI(getUri);
                            } else {
                                if (file.getName().toLowerCase().contains("mp3") || file.getName().toLowerCase().contains("m4a"))
                                    downloadFile.setImageResource(R.drawable.audio);
                                else if (file.getName().toLowerCase().contains("mp4"))
                                    downloadFile.setImageResource(R.drawable.video_icon);
                                else
                                    downloadFile.setImageResource(R.drawable.file);
                            }
                            progressBar.setVisibility(View.GONE);
                        }

                        final int chiledPosition = i;
                        downloadFile.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Reads the link and name tagged at bind time, and the download
                                // directory is recomputed on each tap. An empty name skips all
                                // opening, but the link is still written into the row data below.
                                final Object link = view.getTag(R.id.DOWNLOAD_FILE_LINK);
                                final String fileName = view.getTag(R.id.SELECTED_FILE).toString();
                                downloadDirectory = PathUtils.buildDirectory(MainActivity.currentProject.getApplicationName(), PathUtils.StorageDir.downloads) + PathUtils.pathSeparator;
                                if (fileName != null && !fileName.equalsIgnoreCase("")) {
                                    // In the special storage mode the file is fetched again in
                                    // onClick mode, which saves and then opens it. Otherwise
                                    // video, audio and images go to their in-app viewers, and
                                    // other types are downloaded.
                                    if (MainActivity.currentProject.getStorage() != null && MainActivity.currentProject.getStorage().equalsIgnoreCase("Nuxeo")) {
                                        MainActivity con = (MainActivity) context;
                                        new FileStreamTask(String.valueOf(con.currentForm.getFormId()), link.toString(), downloadFile, childControls.get(chiledPosition).getIsLabel(), progressBar, "onClick").execute();
                                    } else if (fileName.toLowerCase().contains("mp4")) {
                                        Intent intent = new Intent(context, WebVideoActivity.class);
                                        intent.putExtra("videoData", link.toString());
                                        intent.putExtra("directory", downloadDirectory);
                                        intent.putExtra("isDownloadEnable", childControls.get(chiledPosition).getIsLabel());
                                        intent.putExtra("fileName", fileName);
                                        context.startActivity(intent);
                                    } else if (fileName.toLowerCase().contains("mp3") || fileName.toLowerCase().contains("m4a")) {
                                        Intent intent = new Intent(context, AudioPlayerActivity.class);
                                        intent.putExtra("audioData", link.toString());
                                        intent.putExtra("fromWhere", fileName);
                                        intent.putExtra("directory", downloadDirectory);
                                        context.startActivity(intent);
                                    } else if (fileName.toLowerCase().contains("jpg") || fileName.toLowerCase().contains("png") || fileName.toLowerCase().contains("jpeg")) {
                                        Intent intent = new Intent(context, FullScreenImageActivity.class);
                                        intent.putExtra("urlImage", link.toString());
                                        intent.putExtra("fromWhere", childControls.get(chiledPosition).getIsLabel());
                                        intent.putExtra("fileName", fileName);
                                        context.startActivity(intent);
                                    } else {
                                        fileName.split("\\.");
                                        if (link != null && !link.toString().equalsIgnoreCase("")) {
                                            // downloadFile checks that the name stays inside the
                                            // download directory and asks the user what to do if
                                            // the file already exists.
                                            downloadFile(link.toString(), fileName, (BaseActivity) context);
                                            Toast.makeText(context, " File Name :" + fileName + " Url =" + link, Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(context, "File url not available", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                                try {
                                    ArrayList<String> list = new ArrayList<>();
                                    list.add(String.valueOf(link));
                                    ((LinkedHashMap) formControl.getRows().get(position)).put(childControls.get(chiledPosition).getControlName(), list);
                                } catch (Exception ex) {
                                }
                            }
                        });

                        // The selected name goes into the grid control's row values and into
                        // fileTags; a missing tag makes toString throw, and that exception is
                        // ignored.
                        try {
                            formControl.getRowValues().put(childControls.get(i).getControlId() + "grid" + position, downloadFile.getTag(R.id.SELECTED_FILE));
                            fileTags.put(childControls.get(i).getControlId() + "_" + position, downloadFile.getTag(R.id.SELECTED_FILE).toString());
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        }
        // The long-press does not consume the event, so other handlers still see it. It sets the
        // grid focus listener on the row and, only when the grid control's height setting is y,
        // opens the row action dialog.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MainActivity con = (MainActivity) context;
                holder.itemView.setOnFocusChangeListener(con.gridFocusListener);
                if (formControl.getControlHeight().equalsIgnoreCase("y")) {
                    showRowActions(position);
                }
                return false;
            }
        });
    }

    /**
     * Inflated without a parent, so the root keeps its own layout params. Each new holder then
     * builds the full control tree for every child control.
     */
    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_new_adaptor, null);
        return new GridViewHolder(view);
    }

    /**
     * Shows a dialog to delete the row or, on the last row only, to add one, so with 3 rows the
     * add button appears for position 2.
     */
    public final void showRowActions(final int position) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("Action");
        View view = LayoutInflater.from(context).inflate(R.layout.add_delete_layout, null);
        alertDialogBuilder.setView(view);
        Button addBtn = (Button) view.findViewById(R.id.addBTN);
        addBtn.setVisibility(View.GONE);
        Button deleteBtn = (Button) view.findViewById(R.id.deleteBTN);
        if (rows.size() == position + 1)
            addBtn.setVisibility(View.VISIBLE);
        final AlertDialog alertDialog = alertDialogBuilder.create();

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                fireAddRowEvent();
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: the row is removed first, then the view and tag indexes are
                // shifted down, and only then are the removal and the shifted range announced, so
                // rebinds see consistent keys.
                rows.remove(position);
                removeRowViewsFor(position);
                removeRowTagsFor(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, rows.size() - position);
                Toast.makeText(context, "Item Deleted", Toast.LENGTH_SHORT).show();
                alertDialog.dismiss();
                // run the ON_ROW_DELETE events of the current form
                for (int i = 0; i < eventList.size(); i++) {
                    // Each event that matches is evaluated with this grid's control id and the
                    // deleted row's index.
                    ControlBeanEvent event = eventList.get(i);
                    if (event.getFormId() == ((MainActivity) context).currentForm.getFormId()
                            && event.getEventTag().equals("ON_ROW_DELETE")) {
                        event.getFormula();
                        String eventControl = String.valueOf(event.getEventControlString());
                        eventControl.split("\\.");
                        ValidationBean validationBean = createValidationBean();
                        // The position field carries the event's control string rather than a row
                        // number.
                        validationBean.setPosition(eventControl);
                        validationBean.setControlId(formControl.getControlId());
                        validationBean.setGridPositionClick(String.valueOf(position));
                        validationBean.setControlClickPosition(String.valueOf(position));
                        ControlEventHandler eventHandler = new ControlEventHandler();
                        // Events run only when formula evaluation returns true.
                        if (eventHandler.evaluateFormulas(validationBean, parentView).equalsIgnoreCase("true")) {
                            eventHandler.handleEvents(parentView, validationBean);
                        }
                    }
                }
            }
        });
        alertDialog.show();
    }

    @Override
    public void onViewRecycled(GridViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * Offers three ways to handle a name clash: download under a time-stamped name, overwrite the
     * existing file, or open the existing one.
     */
    public final void promptFileExists(final BaseActivity context, final String fileName, final String uri) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage("File already Exists, Select Option");
        alertDialogBuilder.setPositiveButton("Rename", (dialog, which) -> renameAndDownload(fileName, uri, context, dialog, which));
        alertDialogBuilder.setNegativeButton("Override", (dialog, which) -> overrideDownload(uri, fileName, dialog, which));
        alertDialogBuilder.setNeutralButton("View File", (dialog, which) -> viewExistingFile(fileName, context, dialog, which));
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Opens a local path in a viewer app using a file Uri and a MIME type guessed from the
     * extension. Only a missing viewer is caught, and it shows a message.
     */
    public final void openFile(String fileName, BaseActivity context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(fileName);
            Uri uri = Uri.fromFile(file);
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String ext = MimeTypeMap.getFileExtensionFromUrl(fileName);
            // A name without a known extension yields a null type, and the intent is sent with the
            // Uri alone.
            String type = ext != null ? mime.getMimeTypeFromExtension(ext) : "";
            intent.setDataAndType(uri, type);
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ErrorLogger.log(ex);
            Toast.makeText(context.getApplicationContext(), "No Suitable Application Found For specified file ", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the caption's value position to the RelativeLayout rule that places the input next to
     * the caption: Left gives RIGHT_OF, Right gives ALIGN_PARENT_RIGHT, Top gives START_OF, Bottom
     * gives BELOW, and anything else gives RIGHT_OF. Callers pass inRow as isMultiLine, which
     * forces RIGHT_OF, so Bottom gives BELOW in a positioned grid but RIGHT_OF in a stacked one.
     * It also styles the caption as a side effect.
     */
    public final int computeLabelRule(final ChieldControlBean controlBean, TextView textview_, boolean isMultiLine, View inputControl, RelativeLayout.LayoutParams layout) {
        String valuePosition = controlBean.getValuePosition();
        int rule;
        if (valuePosition.equalsIgnoreCase("Left")) {
            rule = RelativeLayout.RIGHT_OF;
        } else if (valuePosition.equalsIgnoreCase("Right")) {
            rule = RelativeLayout.ALIGN_PARENT_RIGHT;
        } else if (valuePosition.equalsIgnoreCase("Top")) {
            rule = RelativeLayout.START_OF;
        } else if (valuePosition.equalsIgnoreCase("Bottom")) {
            rule = RelativeLayout.BELOW;
        } else {
            valuePosition.equalsIgnoreCase("center");
            rule = RelativeLayout.RIGHT_OF;
        }

        // Stacked layouts always place the value to the right of the caption.
        rule = (!isMultiLine) ? rule : RelativeLayout.RIGHT_OF;
        // The base style is applied first and extra settings after it, so any CAPTION-FONT values
        // override the 14sp black sans-serif default.
        textview_.setTypeface(Typeface.SANS_SERIF);

        hideIfNoCaption(valuePosition, textview_);
        textview_.setTextSize(14.0F);
        textview_.setTextColor(Color.BLACK);
        applyCaptionStyle(controlBean, textview_);
        return rule;
    }

    /**
     * Records the image cell as the current target and reveals its recording row; nothing is
     * recorded until the record button is tapped.
     */
    public final void showAudioLayout(ImageView imageView, LinearLayout audioControl) {
        currentView = imageView;
        setCurrentView(imageView);
        setCurrentPosition(currentPosition);
        setPageData(gridValues);
        setUploadTags(fileTags);
        audioControl.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    // drops the tags of a deleted row and shifts the tags of the following rows up by one
    public final void removeRowTagsFor(int position) {
        // Example: deleting row 1 with keys 5_0, 5_1, 5_2 and 7_2 removes 5_1, then renames 5_2
        // and 7_2 to 5_1 and 7_1. The underscore in the suffix keeps row 1 from matching a key
        // like 5_11.
        ArrayList<String> removedKeys = new ArrayList<>();
        for (Map.Entry<String, String> entry : fileTags.entrySet()) {
            if (entry.getKey().endsWith("_" + position)) {
                removedKeys.add(entry.getKey());
            }
        }
        for (int i = 0; i < removedKeys.size(); i++) {
            fileTags.remove(removedKeys.get(i));
        }
        // Rows are shifted in ascending order, so each target slot has already been emptied, by
        // the deletion or by the previous shift, and nothing is overwritten.
        int next = position + 1;
        // The loop runs as many times as there are tags. Moves keep the size unchanged, and each
        // pass handles one later row.
        for (int i = 0; i < fileTags.size(); i++) {
            ArrayList<String> shiftedKeys = new ArrayList<>();
            for (Map.Entry<String, String> entry : fileTags.entrySet()) {
                if (entry.getKey().endsWith("_" + next)) {
                    shiftedKeys.add(entry.getKey());
                }
            }
            for (int j = 0; j < shiftedKeys.size(); j++) {
                String value = fileTags.remove(shiftedKeys.get(j));
                // The part before the first underscore is kept as the control id when the key is
                // rebuilt.
                String[] parts = shiftedKeys.get(j).split("_");
                fileTags.put(parts[0] + "_" + (next - 1), value.toString());
            }
            next++;
        }
    }

    /**
     * Every row reports the same id, 0.
     */
    @Override
    public long getItemId(int position) {
        return 0L;
    }

    // drops the views of a deleted row and shifts the views of the following rows up by one
    public final void removeRowViewsFor(int position) {
        // Same shifting as removeRowTagsFor, applied to the "<id>grid<row>" keys. Deleting row 1
        // turns 42grid2 into 42grid1, while 42grid11 is untouched because it does not end with
        // grid1.
        ArrayList<String> removedKeys = new ArrayList<>();
        for (Map.Entry<String, View> entry : gridViews.entrySet()) {
            if (entry.getKey().endsWith("grid" + position)) {
                removedKeys.add(entry.getKey());
            }
        }
        for (int i = 0; i < removedKeys.size(); i++) {
            gridViews.remove(removedKeys.get(i));
        }
        int next = position + 1;
        for (int i = 0; i < gridViews.size(); i++) {
            ArrayList<String> shiftedKeys = new ArrayList<>();
            for (Map.Entry<String, View> entry : gridViews.entrySet()) {
                if (entry.getKey().endsWith("grid" + next)) {
                    shiftedKeys.add(entry.getKey());
                }
            }
            for (int j = 0; j < shiftedKeys.size(); j++) {
                View view = gridViews.remove(shiftedKeys.get(j));
                // Splitting on grid keeps the control id in front of the new position.
                String[] parts = shiftedKeys.get(j).split("grid");
                gridViews.put(parts[0] + "grid" + (next - 1), view);
            }
            next++;
        }
    }

    /**
     * For a downloaded project, the caption colour comes from the control's CAPTION-FONT-COLOR
     * setting when set, otherwise from the project. The background is a drawable with the
     * project's selected and unselected colours, a stroke width of 1 and a radius of 50, and any
     * failure falls back to the default button style. Other projects use theme colours.
     */
    public final void styleActionButton(Context context, ProjectBean currentProject, Button button, ChieldControlBean control) {
        if (currentProject != null && currentProject.isDownloded()) {
            try {
                String captionColor = ExtraSettingParser.getValue(control.getExtraSetting(), "CAPTION-FONT-COLOR");
                if (!captionColor.equalsIgnoreCase("")) {
                    button.setTextColor(Color.parseColor(captionColor));
                } else {
                    button.setTextColor(currentProject.getBtnTextColor());
                }
                button.setBackground(DrawableFactory.createDrawable(currentProject.getBtnBgSelStateColor(), currentProject.getBtnBgSelStateColor(),
                        currentProject.getBtnBgUnselStateColor(), currentProject.getBtnBgUnselStateColor(), 1, currentProject.getBtnStrokeColor(),
                        50.0F));
            } catch (Exception e) {
                ViewStyler.applyDefaultButtonStyle(context, button);
            }
        } else {
            ThemeColors themeColors = new ThemeColors(context);
            button.setBackground(DrawableFactory.createDrawable(themeColors.getPrimaryColor(), themeColors.getPrimaryColor(), themeColors.getSecondaryColor(), themeColors.getSecondaryColor(), 1, themeColors.getStrokeColor(), 50.0F));
            button.setTextColor(themeColors.getTextColor());
        }
    }

    /**
     * Only the center position replaces the caption's layout params, with wrap-content size and
     * vertical centering; other positions keep whatever params the caller set.
     */
    public final void centerCaption(TextView textView, String valuePosition) {
        if (valuePosition.equalsIgnoreCase("center")) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            textView.setLayoutParams(params);
        }
    }

    /**
     * Called on the main thread after a page-load fetch. It tags the link, name and length on the
     * download view, picks an icon by name, and for AS cells with image names decodes the open
     * stream straight into the view. The caller closes the stream.
     */
    public final void showDownloadedFile(String fileName, String key, View _direct, InputStream inputstream, long length, String fileLink) {
        ImageView downloadFile = (ImageView) _direct;
        downloadFile.setTag(R.id.DOWNLOAD_FILE_LINK, fileLink);
        downloadFile.setTag(R.id.SELECTED_FILE, fileName);
        downloadFile.setTag(R.id.CONTENT_LENGTH, Long.valueOf(length));
        if (fileName.toLowerCase().contains("mp4")) {
            downloadFile.setImageResource(R.drawable.play_arrow);
        } else if (fileName.toLowerCase().contains("mp3") || fileName.toLowerCase().contains("m4a")) {
            downloadFile.setImageResource(R.drawable.audio);
        } else if (fileName.toLowerCase().contains("jpg") || fileName.toLowerCase().contains("png") || fileName.toLowerCase().contains("jpeg")) {
            downloadFile.setImageResource(R.drawable.image);
        } else {
            downloadFile.setImageResource(R.drawable.file);
        }
        if (key.equalsIgnoreCase("AS") && (fileName.toLowerCase().contains("jpg") || fileName.toLowerCase().contains("png")
                || fileName.toLowerCase().contains("jpeg")) && inputstream != null) {
            downloadFile.setImageBitmap(BitmapFactory.decodeStream(inputstream));
        }
    }

    public void setOutputUri(Uri uri) {
        this.outputUri = uri;
    }

    public void setPageData(ArrayList<Map<Integer, String>> pageData) {
        this.pageData = pageData;
    }

    /**
     * Download buttons get an icon from the name, checked case-sensitively and in this order: mp4,
     * then mp3 or m4a, then jpg or png, and otherwise the download icon. All other control types
     * get the upload icon. The icon is scaled to 80 by 80 pixels and placed to the right of the
     * text.
     */
    public final void setupFileButton(Context context, Button button, String controlType, String fileName) {
        Bitmap bitmap;
        if (controlType.equalsIgnoreCase("DOWNLOAD_FILE")) {
            int icon;
            if (fileName.contains("mp4")) {
                icon = R.drawable.play_arrow;
            } else if (!fileName.contains("mp3") && !fileName.contains("m4a")) {
                icon = !fileName.contains("jpg") && !fileName.contains("png") ? R.drawable.grid_download : R.drawable.image;
            } else {
                icon = R.drawable.audio;
            }
            bitmap = BitmapFactory.decodeResource(context.getResources(), icon);
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.grid_upload);
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 80, 80, false);
        button.setCompoundDrawablesWithIntrinsicBounds(null, null, new BitmapDrawable(context.getResources(), scaled), null);
        button.setCompoundDrawablePadding(16);
    }

    /**
     * Fills a label from its stored value. A non-multilingual label shows the default-language
     * entry of a non-empty JSON map and the raw string otherwise. A multilingual label shows the
     * selected language, then the default one, and keeps its old text when neither exists. Plain
     * text such as Hello is not a JSON map, so parsing throws and the raw string is shown.
     */
    public final void applyMultilingualCaption(ArrayList<String> values, TextView textView, boolean isMultilingual) {
        String rawValue = values.get(0);
        try {
            Type type = new TypeToken<Map<Integer, String>>() {}.getType();
            Map<Integer, String> map = new Gson().fromJson(rawValue, type);
            ProjectLanguages languages = ControlBean.getpLang();
            if (!isMultilingual) {
                // An empty JSON object or a null parse result also shows the raw string.
                if (map != null && !map.isEmpty()) {
                    textView.setText(map.get(Integer.valueOf(languages.getDefaultLanguageId())));
                } else {
                    textView.setText(rawValue);
                }
            } else if (map.containsKey(languages.getSelectedLanguageId())) {
                String text = map.get(languages.getSelectedLanguageId());
                textView.setTag(R.id.MULTILINGUAL_INPUT_DATA, map);
                textView.setText(text);
            } else if (map.containsKey(languages.getDefaultLanguageId())) {
                String text = map.get(languages.getDefaultLanguageId());
                textView.setTag(R.id.MULTILINGUAL_INPUT_DATA, map);
                textView.setText(text);
            }
        } catch (Exception e) {
            textView.setText(rawValue);
        }
    }

    public void setCurrentPosition(long position) {
        this.currentPosition = position;
    }

    public void setUploadTags(HashMap<String, String> uploadTags) {
        this.uploadTags = uploadTags;
    }

    /**
     * Applies CAPTION-FONT-SIZE, CAPTION-FONT-COLOR and CAPTION-FONT-STYLE from the control's JSON
     * settings. Blank or "{}" settings do nothing, malformed JSON is logged, and an unknown style
     * name resets the style to normal.
     */
    public final void applyCaptionStyle(ChieldControlBean controlBean, TextView textView) {
        if (controlBean.getExtraSetting() != null && StringUtils.hasText(controlBean.getExtraSetting())
                && !controlBean.getExtraSetting().equalsIgnoreCase("{}")) {
            try {
                JSONObject jsonObj = new JSONObject(controlBean.getExtraSetting());
                if (jsonObj.has("CAPTION-FONT-SIZE")) {
                    textView.setTextSize(jsonObj.getInt("CAPTION-FONT-SIZE"));
                }
                if (jsonObj.has("CAPTION-FONT-COLOR")) {
                    textView.setTextColor(Color.parseColor(jsonObj.getString("CAPTION-FONT-COLOR")));
                }
                if (jsonObj.has("CAPTION-FONT-STYLE")) {
                    if (jsonObj.getString("CAPTION-FONT-STYLE").equalsIgnoreCase("BOLD")) {
                        textView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                    } else if (jsonObj.getString("CAPTION-FONT-STYLE").equalsIgnoreCase("ITALIC")) {
                        textView.setTypeface(Typeface.SANS_SERIF, Typeface.ITALIC);
                    } else if (jsonObj.getString("CAPTION-FONT-STYLE").equalsIgnoreCase("BOLD_ITALIC")) {
                        textView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC);
                    } else {
                        textView.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                    }
                }
            } catch (JSONException ex) {
                ErrorLogger.log(ex);
            }
        }
    }

    public void setCurrentView(View view) {
        currentView = view;
    }

    /**
     * Opens a saved file in the matching in-app viewer by name substring: mp4 as video, mp3 or m4a
     * as audio, and jpg, png or jpeg as an image. Other types open nothing.
     */
    public final void openLocalFile(String fileSD, String fieldName) {
        File file = new File(fileSD);
        if (file.getName().toLowerCase().contains("mp4")) {
            Intent intent = new Intent(context, WebVideoActivity.class);
            intent.putExtra("videoData", file.toString());
            intent.putExtra("directory", downloadDirectory);
            intent.putExtra("isDownloadEnable", fieldName);
            intent.putExtra("fileName", file.getName());
            context.startActivity(intent);
        } else if (file.getName().toLowerCase().contains("mp3") || file.getName().toLowerCase().contains("m4a")) {
            Intent intent = new Intent(context, AudioPlayerActivity.class);
            intent.putExtra("audioData", file.toString());
            intent.putExtra("fromWhere", file.getName());
            intent.putExtra("directory", downloadDirectory);
            context.startActivity(intent);
        } else if (file.getName().toLowerCase().contains("jpg") || file.getName().toLowerCase().contains("png") || file.getName().toLowerCase().contains("jpeg")) {
            Intent intent = new Intent(context, FullScreenImageActivity.class);
            intent.putExtra("urlImage", file.toString());
            intent.putExtra("fromWhere", fieldName);
            intent.putExtra("fileName", file.getName());
            context.startActivity(intent);
        }
    }

    /**
     * Resolves both paths canonically, which removes .. parts and follows links, and requires the
     * target to lie below the base directory. For base /d/dl, "a.pdf" passes, "../x" resolves to
     * /d/x and fails, and an empty name resolves to the base itself, which lacks the trailing
     * separator and fails. An IOException also fails.
     */
    private boolean isInsideDownloadDirectory(String fileName) {
        try {
            String base = new File(downloadDirectory).getCanonicalPath();
            String target = new File(downloadDirectory + fileName).getCanonicalPath();
            // The separator is appended so that a sibling such as /d/dl2 cannot match the prefix
            // /d/dl.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Refuses names that escape the download directory, asks the user when the file exists, and
     * otherwise starts a background download.
     */
    public final void downloadFile(String uri, String fileName, BaseActivity context) {
        if (!isInsideDownloadDirectory(fileName)) {
            Toast.makeText(context.getBaseContext(), "File Download Failed", Toast.LENGTH_LONG).show();
            return;
        }
        String localFileName = downloadDirectory + fileName;
        File file = new File(localFileName);
        if (file.exists()) {
            promptFileExists(context, fileName, uri);
        } else {
            Toast.makeText(context.getBaseContext(), "File Download Started", Toast.LENGTH_LONG).show();
            new FileDownloadTask().execute(uri, localFileName);
        }
    }

    /**
     * Builds one row with every child control mapped to a single empty string and hands it to
     * MainActivity.applyControlData for this grid's control id.
     */
    public final void fireAddRowEvent() {
        ArrayList<LinkedHashMap<String, ArrayList<String>>> rows = new ArrayList<>();
        ArrayList<ChieldControlBean> chieldControlBeanList = formControl.getChildControl();
        LinkedHashMap<String, ArrayList<String>> map = new LinkedHashMap<>();
        for (int h = 0; h < chieldControlBeanList.size(); h++) {
            ArrayList<String> values = new ArrayList<>();
            values.add("");
            map.put(chieldControlBeanList.get(h).getControlName(), values);
        }
        rows.add(map);
        MainActivity con = (MainActivity) context;
        con.applyControlData(rows, formControl.getControlId(), String.valueOf(formControl.getControlId()), "", "-3");
    }

    /**
     * Plays the recording named in the play button's tag from downloadDirectory, which
     * startRecording set to the uploads directory. prepare runs synchronously, and an IOException
     * releases the new player and resets the field, leaving the buttons unchanged.
     */
    public final void playAudio(ImageView playButton, ImageView stopButton) {
        String tag = (String) playButton.getTag();
        String path = downloadDirectory + tag;
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        MediaPlayer player = mediaPlayer = new MediaPlayer();
        try {
            player.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();
            stopButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
        } catch (IOException e) {
            Log.e("LOG_TAG", "prepare() failed");
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Reads ALLOWED-EXTENSION from the control's JSON settings. A null or malformed setting or a
     * missing key ends in an exception and the empty string.
     */
    public final String getAllowedExtensions(ChieldControlBean fileUploadControl) {
        String extraSetting = fileUploadControl.getExtraSetting();
        try {
            return JsonParser.parseString(extraSetting).getAsJsonObject().get("ALLOWED-EXTENSION").getAsString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Records microphone audio into the uploads directory under a timestamped name. The name is
     * kept on the play button for playAudio, the file Uri is tagged on the image view as its
     * upload value, and downloadDirectory is pointed at the uploads directory.
     */
    public final void startRecording(ImageView playButton, ImageView imageView, ImageView recordButton, ImageView pauseButton, ImageView stopButton) {
        String fileName = FileNameFactory.buildTimestampName(MainActivity.sessionHelper.getServerUserId());
        playButton.setTag(fileName);
        downloadDirectory = PathUtils.buildDirectory(MainActivity.currentProject.getApplicationName(), PathUtils.StorageDir.uploads) + PathUtils.pathSeparator;
        String filePath = downloadDirectory + fileName;
        File file = new File(filePath);
        // MediaRecorder needs the source, output format, output file and encoder set in this order
        // before prepare; the format chosen is a 3GPP container with AAC audio.
        imageView.setTag(R.id.SERVER_CONTROL_TAG_NAME, Uri.fromFile(file));
        (mediaRecorder = new MediaRecorder()).setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setOutputFile(filePath);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        Toast.makeText(context, "Recording Start", Toast.LENGTH_SHORT).show();
        try {
            if (file.exists())
                file.createNewFile();
            // If prepare fails, the recorder is released and the method returns before start,
            // leaving the buttons as they were. On success the record button hides and the pause
            // button, which stops recording, is shown.
            mediaRecorder.prepare();
            recordButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
        } catch (IOException e) {
            ErrorLogger.log(e);
            mediaRecorder.release();
            mediaRecorder = null;
            return;
        }
        mediaRecorder.start();
    }

    /**
     * Builds the input filters for a text box: a length limit from the grid control's maximum
     * length, plus a filter that rejects special characters not listed under ALLOWEDCHARS. Every S
     * is stripped from the allowed list, so "S@#" allows @ and #. Missing or bad JSON leaves no
     * characters allowed.
     */
    public final void setupInputFilters(String extraSetting, EditText editText) {
        String allowed = "";
        if (extraSetting != null) {
            try {
                if (!extraSetting.equalsIgnoreCase("")) {
                    allowed = new JSONObject(extraSetting).optString("ALLOWEDCHARS").replaceAll("S", "");
                }
            } catch (Exception e) {
            }
        }
        final String allowedChars = allowed;
        // rejects special characters unless they are explicitly allowed
        InputFilter specialCharFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Scans only the inserted characters. At the first rejected one it keeps the part
                // before it, so inserting "ab$cd" with $ rejected inserts "ab". Returning null
                // accepts the insertion unchanged.
                for (int i = start; i < end; i++) {
                    String specialCharacter = ControlBean.getSpecialCharacter();
                    Character character = source.charAt(i);
                    if (specialCharacter.indexOf(character.charValue()) >= 0 && allowedChars.indexOf(character.charValue()) < 0) {
                        return source.subSequence(start, i);
                    }
                }
                return null;
            }
        };
        // setFilters replaces earlier filters, so this call sets the box's full filter set until
        // the TIME picker replaces it.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(formControl.getMaxLength()), specialCharFilter});
    }

    /**
     * Releases the player if one exists and swaps the stop button back to play.
     */
    public final void stopPlayback(ImageView playButton, ImageView stopButton) {
        if (mediaPlayer != null) mediaPlayer.release();
        playButton.setVisibility(View.VISIBLE);
        stopButton.setVisibility(View.GONE);
    }

    /**
     * Same bookkeeping as captureVideo, then opens the in-app camera with a FileProvider content
     * Uri for a new file in internal storage. The absolute path is also tagged on the view and
     * passed as an extra, together with the uploads directory and the user id. Nothing happens if
     * no activity resolves or the file cannot be created.
     */
    public final void captureImage(ImageView imageView) {
        imageView.getId();
        imageView.setId(System.identityHashCode(imageView) % 65535);
        imageView.setTag(R.id.item_key, formControl);
        currentView = imageView;
        setCurrentView(imageView);
        setCurrentPosition(currentPosition);
        setPageData(gridValues);
        setUploadTags(fileTags);

        Intent intent = new Intent(context, AppSavyCamera.class);

        if (intent.resolveActivity(context.getPackageManager()) != null) {
            // An empty root path means the app directories have not been created yet.
            if (PathUtils.rootPath.equals("")) {
                PathUtils.createDirectory(MainActivity.currentProject.getApplicationName(), context);
            }
            File photoFile;
            try {
                photoFile = createUploadFile();
            } catch (IOException ex) {
                ex.printStackTrace();
                photoFile = null;
            }
            if (photoFile != null) {
                // The content Uri becomes both the view's upload value and outputUri.
                Uri photoURI = FileProvider.getUriForFile(context, "com.fentalix.ATTENDANCE.fileprovider", photoFile);

                imageView.setTag(R.id.SERVER_CONTROL_TAG_NAME, photoURI);
                imageView.setTag(R.id.v, photoFile.getAbsolutePath());
                setOutputUri(photoURI);
                intent.putExtra("output", photoURI);
                intent.putExtra("fileAbsolutePath", photoFile.getAbsolutePath());
                intent.putExtra("directory", PathUtils.buildDirectory(MainActivity.currentProject.getApplicationName(), PathUtils.StorageDir.uploads) + PathUtils.pathSeparator);
                intent.putExtra("appSavyId", appSavyId);

                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

                BaseActivity activity = (BaseActivity) context;
                String[] permission;
                // This path checks the media read permissions rather than the camera permission
                // that captureVideo checks.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    permission = new String[]{Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES};
                } else {
                    permission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
                }
                if (PermissionHelper.hasPermissions(context, permission)) {
                    Toast.makeText(context.getApplicationContext(), "Opening camera", Toast.LENGTH_SHORT).show();
                    activity.startActivityForResult(intent, requestCode);
                } else {
                    PermissionHelper.requestPermissions(activity, activity.getResources().getString(R.string.camera_permission_message), 123, permission);
                }
            }
        }
    }

    /**
     * MediaRecorder.stop throws RuntimeException when no valid audio was captured. The catch logs
     * it and releases the recorder.
     */
    public final void stopRecording(ImageView playButton, ImageView recordButton, ImageView pauseButton) {
        // Buttons are updated only on success; after a failure the recorder is released, but the
        // pause button stays visible.
        try {
            mediaRecorder.stop();
            mediaRecorder.release();
            mediaRecorder = null;
            Toast.makeText(context, "Recording Stop", Toast.LENGTH_SHORT).show();
            playButton.setVisibility(View.VISIBLE);
            recordButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
        } catch (Exception e) {
            ErrorLogger.log(e);
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
        }
    }

    /**
     * Records the image cell and checks storage. It then calls DocumentPicker.open with the
     * allowed extensions and, if read permission is held, also starts an ACTION_OPEN_DOCUMENT
     * chooser for any type, both under requestCode.
     */
    public final void pickFile(ImageView imageView, ChieldControlBean fileUploadControl) {
        currentView = imageView;
        if (!DocumentUploadControl.isStorageMounted()) {
            Toast.makeText(imageView.getContext(), "Memory card not available", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent browserIntent = new Intent();
        browserIntent.setType("*/*");
        browserIntent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        final BaseActivity activity = (BaseActivity) context;
        setCurrentView(currentView);
        setCurrentPosition(currentPosition);
        setPageData(gridValues);
        setUploadTags(fileTags);
        DocumentPicker.open(context, requestCode, getAllowedExtensions(fileUploadControl));

        String[] permission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permission = new String[]{Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES};
        } else {
            permission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        if (PermissionHelper.hasPermissions(context, permission)) {
            activity.startActivityForResult(browserIntent, requestCode);
        } else {
            PermissionHelper.requestPermissions(activity, activity.getResources().getString(R.string.camera_permission_message), 123, permission);
        }
    }

    /**
     * Refuses names that escape the download directory and closes the stream. If the file exists,
     * it is opened as it is and the stream is left unread; otherwise FileSaveTask copies the
     * stream and opens the result.
     */
    public final void saveStreamToFile(final InputStream _is, String fileName, long totalSize, final String fieldName) {
        if (!isInsideDownloadDirectory(fileName)) {
            try {
                _is.close();
            } catch (IOException e) {
                ErrorLogger.log(e);
            }
            Toast.makeText(context, "File Download Failed", Toast.LENGTH_LONG).show();
            return;
        }
        File file = new File(downloadDirectory + fileName);
        if (file.exists()) {
            openLocalFile(downloadDirectory + fileName, fieldName);
            Toast.makeText(context, "File Already Exist", Toast.LENGTH_LONG).show();
        } else {
            new FileSaveTask(_is, downloadDirectory + fileName, totalSize, fieldName).execute();
        }
    }

    /**
     * Builds one row's widgets for every child control when the holder is created and keeps them
     * by control name for onBindViewHolder. Widgets for hidden controls are created and registered
     * but not attached.
     */
    public class GridViewHolder extends RecyclerView.ViewHolder {
        /**
         * Becomes true at the first control whose alignment cannot be parsed and stays true for
         * the rest of the build, so every later control goes into the vertical column instead of
         * the positioned row.
         */
        public boolean inRow = false;
        /**
         * Pixel height of one alignment row; vertical spans multiply it.
         */
        public int cellHeight = 90;
        public CardView cardView;
        public ViewGroup container;
        public RelativeLayout rowLayout;
        public LinearLayout columnLayout;
        public RelativeLayout gridLayout;
        public Map<String, View> controlViews;
        public Map<String, View> controlContainers;
        public LinearLayout.LayoutParams columnParams;
        public Button actionButton;
        public RadioGroup radioGroup;
        public RadioButton radioButton;
        public LinearLayout checkBoxRow;
        public ProgressBar imageProgress;
        public LinearLayout audioControls;
        public ImageView playButton;
        public ImageView pauseButton;
        public ImageView recordButton;
        public ImageView stopButton;
        public Button fileButton;
        public Spinner dropdown;
        public ImageView downloadImage;
        public ProgressBar downloadProgress;

        public GridViewHolder(View v) {
            super(v);
            cardView = (CardView) v.findViewById(R.id.gridCard);
            container = (ViewGroup) v.findViewById(R.id.contianer);
            // Shared adapter field recomputed for each holder: a sixth of the screen width less 50
            // pixels, cut to 90 percent for horizontal grids. On a 1080-pixel screen that is 1030
            // / 6 = 171, or 153 when horizontal.
            columnWidth = (ViewUtils.getDisplayMetrics((Activity) context).widthPixels - 50) / 6;
            if (formControl.getGridOrientation().equalsIgnoreCase("HORIZONTAL")) {
                columnWidth = (columnWidth * 90) / 100;
            }
            rowLayout = new RelativeLayout(context);
            columnLayout = new LinearLayout(context);
            gridLayout = new RelativeLayout(context);
            controlViews = new LinkedHashMap<>();
            controlContainers = new LinkedHashMap<>();
            // Controls are built in childControls order, which also decides their stacking order
            // in the column.
            for (int i = 0; i < childControls.size(); i++) {
                // alignment is "row:column:rowSpan:columnSpan"; without it the controls are stacked vertically
                String[] positions = childControls.get(i).getTextAlignment().split(":");
                RelativeLayout.LayoutParams autoLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                int top = 0, left = 0, vSpan = 0, hSpan = 0;
                try {
                    top = Integer.parseInt(positions[0]);
                    left = Integer.parseInt(positions[1]);
                    vSpan = Integer.parseInt(positions[2]);
                    hSpan = Integer.parseInt(positions[3]);
                    // For "1:2:1:3" with 171-pixel columns, the cell is 513 by 90 pixels, offset
                    // 342 from the left and 90 from the top.
                    autoLayout = new RelativeLayout.LayoutParams(columnWidth * hSpan, cellHeight * vSpan);
                    autoLayout.setMargins(left * columnWidth, top * cellHeight, 0, 0);
                } catch (Exception ex) {
                    // Any parse failure, whether too few parts or a non-number, switches to
                    // stacked layout. The column params are made once per holder: 90 percent of
                    // the screen width less 50, by the card height, for horizontal grids, and
                    // match-parent otherwise.
                    if (columnParams == null) {
                        if (formControl.getGridOrientation().equalsIgnoreCase("HORIZONTAL")) {
                            columnParams = new LinearLayout.LayoutParams((ViewUtils.getDisplayMetrics((Activity) context).widthPixels - 50) * 90 / 100, cardView.getLayoutParams().height);
                        } else {
                            columnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        }
                    }
                    columnLayout.setLayoutParams(columnParams);
                    if (columnLayout != null) {
                        columnLayout.setOrientation(LinearLayout.VERTICAL);
                    }
                    inRow = true;
                }
                String caption;
                if (childControls.get(i).getCaption() != null) {
                    caption = childControls.get(i).getCaption().toString();
                } else {
                    caption = childControls.get(i).getControlName().toString();
                }
                // A text box is a caption and an EditText inside one RelativeLayout, with the
                // input placed against the caption by computeLabelRule.
                if (childControls.get(i).getControlType().equalsIgnoreCase("TEXTBOX")) {
                    RelativeLayout parent = new RelativeLayout(context);
                    parent.setLayoutParams(autoLayout);
                    parent.setPadding(4, 4, 4, 4);
                    TextView textView = new TextView(context);
                    textView.setText(caption.toString() + " : ");
                    // The caption's id is the control id, which the rule from computeLabelRule
                    // uses as the anchor for the input.
                    textView.setId(childControls.get(i).getControlId());

                    EditText editText = new EditText(context);
                    // Filters are set first; for time boxes, the picker on bind replaces them.
                    setupInputFilters(childControls.get(i).getExtraSetting(), editText);
                    centerCaption(textView, childControls.get(i).getValuePosition());

                    editText.setBackgroundResource(R.drawable.edit_background);
                    editText.setPadding(32, 0, 32, 0);

                    // The EditText, not the caption, is stored under the control name for binding.
                    controlViews.put(childControls.get(i).getControlName(), editText);
                    if (childControls.get(i).getDataType().equalsIgnoreCase("NUMERIC")) {
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    } else if (childControls.get(i).getDataType().equalsIgnoreCase("INTEGER")) {
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    } else if (childControls.get(i).getDataType().equalsIgnoreCase("DECIMAL")) {
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    }

                    ViewStyler.applyEditTextColors(context, MainActivity.currentProject, editText);
                    ViewStyler.applyEditTextColors(context, MainActivity.currentProject, editText);

                    textView.setText(caption + " : ");

                    RelativeLayout.LayoutParams textViewInputControlLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    textViewInputControlLayout.addRule(computeLabelRule(childControls.get(i), textView, inRow, editText, autoLayout), textView.getId());
                    editText.setLayoutParams(textViewInputControlLayout);

                    parent.addView(textView);
                    parent.addView(editText);
                    if (applyRowVisibility(childControls, i, parent)) {
                        if (inRow) {
                            columnLayout.addView(parent);
                        } else {
                            rowLayout.addView(parent);
                        }
                    }
                } else if (childControls.get(i).getControlType().equalsIgnoreCase("LABEL")) {
                    // A label cell shows a caption and a value view, and controlViews holds the
                    // value view.
                    RelativeLayout parent = new RelativeLayout(context);
                    parent.setLayoutParams(autoLayout);
                    parent.setTag(Integer.valueOf(childControls.get(i).getControlId()));
                    parent.setPadding(4, 4, 4, 4);

                    TextView textView = new TextView(context);
                    textView.setId(childControls.get(i).getControlId());
                    TextView valueView = new TextView(context);
                    valueView.setEllipsize(TextUtils.TruncateAt.END);
                    centerCaption(textView, childControls.get(i).getValuePosition());
                    textView.setText(caption.toString() + " : ");
                    controlViews.put(childControls.get(i).getControlName(), valueView);
                    // Collects label-click targets for the parent control; value views of those
                    // children get a grey highlight with white text.
                    collectLabelClickIds(childControls.get(i).getParentControlId());

                    // labels with an "On Label Click" event are highlighted
                    for (int j = 0; j < labelClickIds.size(); j++) {
                        if (labelClickIds.get(j).intValue() == childControls.get(i).getControlId()) {
                            valueView.setBackgroundColor(Color.GRAY);
                            valueView.setPadding(4, 0, 4, 0);
                            valueView.setTextColor(Color.WHITE);
                        }
                    }
                    double width = 0.0;
                    // VALUE-FONT settings and CAPTION-WIDTH are read only when the grid is not
                    // FIXEDHEADER and the control has non-empty settings; a JSON error resets the
                    // width to 0.
                    if (!formControl.getGridOrientation().equalsIgnoreCase("FIXEDHEADER") && childControls.get(i).getExtraSetting() != null && StringUtils.hasText(childControls.get(i).getExtraSetting()) && !childControls.get(i).getExtraSetting().equalsIgnoreCase("{}")) {
                        try {
                            JSONObject jsonObj = new JSONObject(childControls.get(i).getExtraSetting());
                            if (jsonObj.has("VALUE-FONT-SIZE"))
                                valueView.setTextSize(jsonObj.getInt("VALUE-FONT-SIZE"));
                            if (jsonObj.has("VALUE-FONT-COLOR")) {
                                valueView.setTextColor(Color.parseColor(jsonObj.getString("VALUE-FONT-COLOR")));
                            }
                            if (jsonObj.has("VALUE-FONT-STYLE")) {
                                if (jsonObj.getString("VALUE-FONT-STYLE").equalsIgnoreCase("BOLD")) {
                                    valueView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                                } else if (jsonObj.getString("VALUE-FONT-STYLE").equalsIgnoreCase("ITALIC")) {
                                    valueView.setTypeface(Typeface.SANS_SERIF, Typeface.ITALIC);
                                } else if (jsonObj.getString("VALUE-FONT-STYLE").equalsIgnoreCase("BOLD_ITALIC")) {
                                    valueView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC);
                                } else {
                                    valueView.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                                }
                            }
                            if (jsonObj.has("CAPTION-WIDTH")) {
                                width = jsonObj.getDouble("CAPTION-WIDTH");
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            ErrorLogger.log(ex);
                            width = 0.0;
                        }
                    }

                    // With settings and a Left, Right or center position, stacked grids place the
                    // value by rule, while positioned grids split the row by CAPTION-WIDTH. All
                    // other cases place the value by rule.
                    if (childControls.get(i).getExtraSetting() != null && StringUtils.hasText(childControls.get(i).getExtraSetting()) && !childControls.get(i).getExtraSetting().equalsIgnoreCase("{}")) {
                        if (childControls.get(i).getValuePosition().equalsIgnoreCase("Left") || childControls.get(i).getValuePosition().equalsIgnoreCase("Right") || childControls.get(i).getValuePosition().equalsIgnoreCase("center")) {
                            if (inRow) {
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                layoutParams.addRule(computeLabelRule(childControls.get(i), textView, inRow, valueView, layoutParams), textView.getId());
                                valueView.setLayoutParams(layoutParams);
                                parent.addView(textView);
                                parent.addView(valueView);
                            } else {
                                // caption and value side by side, split by the configured caption width
                                LinearLayout rows = new LinearLayout(context);
                                rows.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                                rows.setWeightSum(1);

                                LinearLayout.LayoutParams textViewInputControlLayout;
                                LinearLayout.LayoutParams valueViewInputControlLayout;
                                // A CAPTION-WIDTH of 30 gives the caption weight 0.3 and the value
                                // 0.7 out of the weight sum 1; a width of 0 lets both wrap their
                                // content.
                                if (width == 0.0) {
                                    textViewInputControlLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                    valueViewInputControlLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                } else {
                                    textViewInputControlLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                                    textViewInputControlLayout.weight = (float) (width / 100);
                                    valueViewInputControlLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                                    valueViewInputControlLayout.weight = (float) (1 - (width / 100));
                                }

                                textView.setLayoutParams(textViewInputControlLayout);
                                textView.setGravity(Gravity.CENTER_VERTICAL);
                                rows.addView(textView);

                                valueView.setLayoutParams(valueViewInputControlLayout);
                                valueView.setGravity(Gravity.CENTER_VERTICAL);
                                rows.addView(valueView);

                                applyCaptionStyle(childControls.get(i), textView);
                                hideIfNoCaption(childControls.get(i).getValuePosition(), textView);
                                parent.addView(rows);
                            }
                        } else {
                            RelativeLayout.LayoutParams gradviewInputControlLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            gradviewInputControlLayout.addRule(computeLabelRule(childControls.get(i), textView, inRow, valueView, gradviewInputControlLayout), textView.getId());
                            valueView.setLayoutParams(gradviewInputControlLayout);
                            parent.addView(textView);
                            parent.addView(valueView);
                        }
                    } else {
                        RelativeLayout.LayoutParams gradviewInputControlLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        gradviewInputControlLayout.addRule(computeLabelRule(childControls.get(i), textView, inRow, valueView, gradviewInputControlLayout), textView.getId());
                        valueView.setLayoutParams(gradviewInputControlLayout);
                        parent.addView(textView);
                        parent.addView(valueView);
                    }

                    if (applyRowVisibility(childControls, i, parent)) {
                        if (inRow) {
                            columnLayout.addView(parent);
                        } else {
                            rowLayout.addView(parent);
                        }
                    }
                } else if (childControls.get(i).getControlType().equalsIgnoreCase("BUTTON")) {
                    // Button cells hold a single styled button whose id is the control id.
                    RelativeLayout parent = new RelativeLayout(context);
                    parent.setLayoutParams(autoLayout);
                    parent.setPadding(0, 0, 0, 0);
                    RelativeLayout.LayoutParams launactionButtonLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                    // actionButton is overwritten for each button control, so it ends up holding
                    // the last one built.
                    actionButton = new Button(context);
                    actionButton.setPadding(32, 0, 32, 0);
                    launactionButtonLayout.setMargins(0, 0, 0, 0);
                    actionButton.setLayoutParams(launactionButtonLayout);
                    actionButton.setBackgroundColor(Color.WHITE);
                    actionButton.setText(caption);
                    actionButton.setId(childControls.get(i).getControlId());
                    controlViews.put(childControls.get(i).getControlName(), actionButton);
                    parent.addView(actionButton);
                    styleActionButton((MainActivity) context, MainActivity.currentProject, actionButton, childControls.get(i));

                    // Build-time click handler that uses the adapter position at tap time;
                    // onBindViewHolder replaces it with a handler that uses the bind position.
                    actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            view.setFocusable(true);
                            view.requestFocus();
                            final ValidationBean validationBean = createValidationBean();
                            validationBean.setControlId(formControl.getControlId());
                            validationBean.setBeanEventArrayList(eventList);
                            validationBean.setGridPositionClick(String.valueOf(GridViewHolder.this.getAdapterPosition()));
                            validationBean.setControlClickPosition(String.valueOf(GridViewHolder.this.getAdapterPosition()));
                            validationBean.setChildControlId(view.getId());
                            validationBean.setPosition(String.valueOf(GridViewHolder.this.getAdapterPosition()));
                            ControlEventHandler eventHandler = new ControlEventHandler();
                            String afterFormula = eventHandler.evaluateFormulas(validationBean, parentView);
                            if (afterFormula.equalsIgnoreCase("true")) {
                                eventHandler.handleEvents(parentView, validationBean);
                            }
                        }
                    });

                    if (applyRowVisibility(childControls, i, parent)) {
                        if (inRow) {
                            columnLayout.addView(parent);
                        } else {
                            rowLayout.addView(parent);
                        }
                    }
                } else if (childControls.get(i).getControlType().equalsIgnoreCase("RADIOBUTTON")) {
                    // Radio cells place a group of options next to a caption.
                    RelativeLayout parent = new RelativeLayout(context);
                    parent.setLayoutParams(autoLayout);
                    TextView textView = new TextView(context);
                    centerCaption(textView, childControls.get(i).getValuePosition());
                    textView.setId(childControls.get(i).getControlId());
                    textView.setText(caption);
                    radioGroup = new RadioGroup(context);
                    // One radio button is created per comma-separated option of the default value.
                    String[] enums_ = childControls.get(i).getDefaultValue().split(",");
                    for (int p = 0; p < enums_.length; p++) {
                        radioButton = new RadioButton(context);
                        formControl.getControlTagName();
                        radioButton.setText(enums_[p]);

                        if (MainActivity.currentProject != null) {
                            radioButton.setTextColor(MainActivity.currentProject.getLabelTextColor());
                        } else {
                            radioButton.setTextColor(MainActivity.appSettings.getLabelColor());
                        }

                        radioGroup.addView(radioButton);
                        final MainActivity con = (MainActivity) context;
                    }

                    // performClick checks the first option, so each new group starts with a choice
                    // made.
                    if (radioGroup.getChildCount() > 0) {
                        radioGroup.getChildAt(0).performClick();
                    } else {
                        radioGroup.clearCheck();
                    }
                    RelativeLayout.LayoutParams radoButtonLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    radoButtonLayout.addRule(computeLabelRule(childControls.get(i), textView, inRow, radioGroup, autoLayout), textView.getId());
                    radioGroup.setLayoutParams(radoButtonLayout);
                    // The radioGroup and radioButton fields end up holding the last group and
                    // button built.
                    controlViews.put(childControls.get(i).getControlName(), radioGroup);
                    parent.addView(radioGroup);
                    parent.addView(textView);
                    if (applyRowVisibility(childControls, i, parent)) {
                        if (inRow) {
                            columnLayout.addView(parent);
                        } else {
                            rowLayout.addView(parent);
                        }
                    }
                } else if (childControls.get(i).getControlType().equalsIgnoreCase("CHECKBOX")) {
                    // Check box cells place a horizontal row of boxes next to a caption;
                    // FIXEDHEADER grids show the caption without the colon.
                    RelativeLayout parent = new RelativeLayout(context);
                    parent.setLayoutParams(autoLayout);

                    TextView textView = new TextView(context);
                    textView.setId(childControls.get(i).getControlId());
                    centerCaption(textView, childControls.get(i).getValuePosition());
                    checkBoxRow = new LinearLayout(context);
                    if (!formControl.getGridOrientation().equalsIgnoreCase("FIXEDHEADER")) {
                        textView.setText(caption.toString() + " : ");
                    } else {
                        textView.setText(caption.toString());
                    }
                    checkBoxRow.setOrientation(LinearLayout.HORIZONTAL);
                    // One check box is created per comma-separated default value, but controlViews
                    // keeps only the last one under the control name.
                    String tempData = childControls.get(i).getDefaultValue();
                    String[] values = tempData.split(",");
                    final CheckBox[] checkBox = new CheckBox[1];
                    for (int j = 0; j < values.length; j++) {
                        checkBox[0] = new CheckBox(context);
                        controlViews.put(childControls.get(i).getControlName(), checkBox[0]);
                        formControl.getControlTagName();
                        // Row and column tags come from the alignment parse and keep whatever was
                        // read before a failure, so "2:3" leaves row 2 and column 3.
                        checkBox[0].setTag(R.id.ROW, Integer.valueOf(top));
                        checkBox[0].setTag(R.id.COLUMN, Integer.valueOf(left));
                        checkBox[0].setText("");
                        if (MainActivity.currentProject != null) {
                            checkBox[0].setTextColor(MainActivity.currentProject.getLabelTextColor());
                        } else {
                            checkBox[0].setTextColor(MainActivity.appSettings.getLabelColor());
                        }

                        checkBoxRow.addView(checkBox[0]);
                    }
                    RelativeLayout.LayoutParams checkBoxInputControlLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    checkBoxInputControlLayout.addRule(computeLabelRule(childControls.get(i), textView, inRow, checkBoxRow, autoLayout), textView.getId());
                    checkBoxRow.setLayoutParams(checkBoxInputControlLayout);
                    parent.addView(textView);
                    parent.addView(checkBoxRow);
                    if (applyRowVisibility(childControls, i, parent)) {
                        if (inRow) {
                            columnLayout.addView(parent);
                        } else {
                            rowLayout.addView(parent);
                        }
                    }
                } else if (childControls.get(i).getControlType().equalsIgnoreCase("IMAGE")) {
                    // Image cells combine a rounded card with the image and a spinner overlay, a
                    // hidden audio recording row, and a caption.
                    final ChieldControlBean profileControl = childControls.get(i);
                    RelativeLayout parent = new RelativeLayout(context);
                    parent.setLayoutParams(autoLayout);
                    parent.setPadding(4, 4, 4, 4);
                    TextView textView = new TextView(context);
                    centerCaption(textView, childControls.get(i).getValuePosition());

                    textView.setText(caption);
                    // The caption takes the negated control id so it does not clash with the image
                    // view, which uses the positive id.
                    textView.setId(-childControls.get(i).getControlId());

                    String valuePosition = childControls.get(i).getValuePosition();
                    final ImageView imageView = new ImageView(context);
                    ViewGroup imageProgressLayout = new RelativeLayout(context);
                    imageProgress = new ProgressBar(context);
                    imageProgressLayout.addView(imageProgress);
                    RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(100, 100);
                    progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    imageProgress.setLayoutParams(progressParams);

                    imageView.setId(childControls.get(i).getControlId());

                    RelativeLayout imageHolder = new RelativeLayout(context);
                    LinearLayout audioRow = new LinearLayout(context);
                    audioRow.setTag(childControls.get(i).getControlId() + "audioLL" + i);

                    // recording controls, shown when "Audio" is chosen as upload source
                    audioControls = new LinearLayout(context);
                    audioControls.setVisibility(View.GONE);
                    LinearLayout.LayoutParams audioLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    LinearLayout.LayoutParams recordParams = new LinearLayout.LayoutParams(100, 100);
                    LinearLayout.LayoutParams playParams = new LinearLayout.LayoutParams(100, 100);
                    LinearLayout.LayoutParams pauseParams = new LinearLayout.LayoutParams(100, 100);
                    LinearLayout.LayoutParams stopParams = new LinearLayout.LayoutParams(100, 100);
                    playButton = new ImageView(context);
                    pauseButton = new ImageView(context);
                    recordButton = new ImageView(context);
                    stopButton = new ImageView(context);
                    playButton.setVisibility(View.GONE);
                    recordButton.setImageResource(R.drawable.record_icon);
                    recordButton.setBackgroundColor(Color.BLACK);
                    recordButton.setLayoutParams(recordParams);
                    recordButton.setPadding(8, 8, 16, 8);
                    recordParams.setMargins(16, 8, 16, 8);
                    playButton.setImageResource(R.drawable.play_icon);
                    playButton.setBackgroundColor(Color.BLACK);
                    playButton.setLayoutParams(playParams);
                    playButton.setPadding(16, 16, 16, 16);
                    playParams.setMargins(16, 8, 16, 8);
                    pauseButton.setImageResource(R.drawable.pause_icon);
                    pauseButton.setBackgroundColor(Color.BLACK);
                    pauseButton.setLayoutParams(pauseParams);
                    pauseButton.setPadding(16, 16, 16, 16);
                    pauseParams.setMargins(16, 8, 16, 8);
                    stopButton.setImageResource(R.drawable.stop);
                    stopButton.setBackgroundColor(Color.BLACK);
                    stopButton.setLayoutParams(pauseParams);
                    stopButton.setPadding(20, 20, 20, 20);
                    stopParams.setMargins(16, 8, 16, 8);
                    audioControls.addView(recordButton);
                    audioControls.addView(pauseButton);
                    audioControls.addView(playButton);
                    audioControls.addView(stopButton);
                    audioControls.setOrientation(LinearLayout.HORIZONTAL);
                    audioControls.setLayoutParams(audioLayoutParams);

                    CardView itemImageCard = new CardView(context);
                    itemImageCard.addView(imageView);
                    itemImageCard.setRadius(40.0F);
                    // The four audio buttons map to starting recording, stopping recording,
                    // playing and stopping playback.
                    recordButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startRecording(playButton, imageView, recordButton, pauseButton, stopButton);
                        }
                    });
                    pauseButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            stopRecording(playButton, recordButton, pauseButton);
                        }
                    });
                    playButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            playAudio(playButton, stopButton);
                        }
                    });
                    stopButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            stopPlayback(playButton, stopButton);
                        }
                    });

                    LinearLayout.LayoutParams cardParams;
                    RelativeLayout.LayoutParams gradviewInputControlLayout;
                    // Positioned grids let the image fill its cell, centred vertically; stacked
                    // grids use a holder 100 pixels high.
                    if (!inRow) {
                        gradviewInputControlLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        cardParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        gradviewInputControlLayout.addRule(RelativeLayout.CENTER_VERTICAL);
                    } else {
                        gradviewInputControlLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 100);
                        cardParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    }
                    itemImageCard.addView(imageProgressLayout);
                    itemImageCard.setLayoutParams(cardParams);
                    audioRow.setLayoutParams(cardParams);
                    gradviewInputControlLayout.addRule(computeLabelRule(childControls.get(i), textView, inRow, imageHolder, autoLayout), textView.getId());
                    imageHolder.setLayoutParams(gradviewInputControlLayout);
                    final int index = i;
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // At tap time, the tag is rebuilt from the current adapter position
                            // before a source is chosen.
                            currentPosition = GridViewHolder.this.getAdapterPosition();
                            imageView.setTag(childControls.get(index).getControlId() + "grid" + GridViewHolder.this.getAdapterPosition());
                            String defaultValue = childControls.get(index).getDefaultValue();
                            chooseUploadSource(imageView, defaultValue, audioControls, profileControl);
                        }
                    });
                    audioRow.addView(audioControls);
                    audioRow.addView(itemImageCard);
                    imageHolder.addView(audioRow);

                    // Registered under the name, under the name plus progressBar, and as the
                    // container of its audio row, matching the lookups in onBindViewHolder.
                    controlViews.put(childControls.get(i).getControlName(), imageView);
                    controlViews.put(childControls.get(i).getControlName() + "progressBar", imageProgress);
                    controlContainers.put(childControls.get(i).getControlName(), audioControls);
                    parent.addView(textView);
                    parent.addView(imageHolder);
                    if (applyRowVisibility(childControls, i, parent)) {
                        if (inRow) {
                            columnLayout.addView(parent);
                        } else {
                            rowLayout.addView(parent);
                        }
                    }
                } else if (childControls.get(i).getControlType().equalsIgnoreCase("FILEUPLOAD")) {
                    // Upload cells hold one styled button next to a caption.
                    RelativeLayout parent = new RelativeLayout(context);
                    parent.setLayoutParams(autoLayout);
                    parent.setPadding(0, 0, 0, 0);
                    TextView textView = new TextView(context);
                    textView.setId(childControls.get(i).getControlId());
                    textView.setText(caption);
                    centerCaption(textView, childControls.get(i).getValuePosition());
                    RelativeLayout.LayoutParams buttonParms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                    fileButton = new Button(context);
                    fileButton.setPadding(32, 0, 32, 0);
                    buttonParms.setMargins(0, 0, 0, 0);
                    fileButton.setLayoutParams(buttonParms);
                    // An empty name gives the upload icon, since this is not a download control.
                    setupFileButton(context, fileButton, childControls.get(i).getControlType(), "");
                    controlViews.put(childControls.get(i).getControlName(), fileButton);

                    RelativeLayout.LayoutParams textViewInputControlLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    textViewInputControlLayout.addRule(computeLabelRule(childControls.get(i), textView, inRow, fileButton, autoLayout), textView.getId());
                    styleActionButton((MainActivity) context, MainActivity.currentProject, fileButton, childControls.get(i));
                    fileButton.setLayoutParams(textViewInputControlLayout);
                    parent.addView(textView);
                    parent.addView(fileButton);

                    if (applyRowVisibility(childControls, i, parent)) {
                        if (inRow) {
                            columnLayout.addView(parent);
                        } else {
                            rowLayout.addView(parent);
                        }
                    }
                } else if (childControls.get(i).getControlType().equalsIgnoreCase("DROPDOWNLIST")) {
                    // Dropdown cells wrap the spinner in a bordered layout placed against the
                    // caption.
                    RelativeLayout parent = new RelativeLayout(context);
                    parent.setLayoutParams(autoLayout);
                    parent.setPadding(4, 4, 4, 4);
                    dropdown = new Spinner(context);

                    TextView textView = new TextView(context);
                    textView.setText(caption);
                    textView.setId(childControls.get(i).getControlId());
                    centerCaption(textView, childControls.get(i).getValuePosition());

                    RelativeLayout spinnerLayout = new RelativeLayout(context);
                    // The wrapper's id is the control's index in childControls, not its control
                    // id.
                    spinnerLayout.setId(i);
                    spinnerLayout.setBackgroundResource(R.drawable.edit_background);
                    RelativeLayout.LayoutParams spinnerLayoutInputControlLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    spinnerLayoutInputControlLayout.addRule(computeLabelRule(childControls.get(i), textView, inRow, dropdown, autoLayout), textView.getId());
                    spinnerLayoutInputControlLayout.setMargins(8, 0, 0, 0);
                    spinnerLayout.setLayoutParams(spinnerLayoutInputControlLayout);
                    spinnerLayout.addView(dropdown);

                    parent.addView(textView);
                    parent.addView(spinnerLayout);
                    boolean isVisible = applyRowVisibility(childControls, i, parent);
                    // Registered even when hidden, so binding still finds the spinner.
                    controlViews.put(childControls.get(i).getControlName(), dropdown);
                    if (isVisible) {
                        if (inRow) {
                            columnLayout.addView(parent);
                        } else {
                            rowLayout.addView(parent);
                        }
                    }
                } else if (childControls.get(i).getControlType().equalsIgnoreCase("DOWNLOAD_FILE")) {
                    // Download cells show an icon or a thumbnail in a rounded card with a spinner
                    // overlay.
                    RelativeLayout parent = new RelativeLayout(context);
                    parent.setLayoutParams(autoLayout);
                    parent.setPadding(4, 4, 4, 4);
                    downloadImage = new ImageView(context);
                    TextView textView = new TextView(context);
                    centerCaption(textView, childControls.get(i).getValuePosition());
                    textView.setId(childControls.get(i).getControlId());
                    CardView downloadCard = new CardView(context);
                    downloadCard.addView(downloadImage);
                    downloadCard.setRadius(40.0F);
                    ViewGroup progressLayout = new RelativeLayout(context);
                    downloadProgress = new ProgressBar(context);
                    progressLayout.addView(downloadProgress);
                    RelativeLayout.LayoutParams pBarLayout = new RelativeLayout.LayoutParams(100, 100);
                    pBarLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
                    downloadProgress.setLayoutParams(pBarLayout);
                    RelativeLayout.LayoutParams cardLayout;
                    // Cells not marked AS get a 100-pixel icon card. AS cells fill their cell with
                    // a cropped image in positioned grids, or use a 100-pixel card in stacked
                    // ones.
                    if (!childControls.get(i).getIsLabel().equalsIgnoreCase("AS")) {
                        cardLayout = new RelativeLayout.LayoutParams(100, 100);
                        cardLayout.addRule(RelativeLayout.CENTER_VERTICAL);
                        cardLayout.addRule(computeLabelRule(childControls.get(i), textView, inRow, downloadImage, autoLayout), textView.getId());
                    } else if (!inRow) {
                        cardLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        downloadImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        cardLayout.addRule(computeLabelRule(childControls.get(i), textView, inRow, downloadImage, autoLayout), textView.getId());
                    } else {
                        cardLayout = new RelativeLayout.LayoutParams(100, 100);
                        cardLayout.addRule(computeLabelRule(childControls.get(i), textView, inRow, downloadImage, autoLayout), textView.getId());
                    }
                    downloadCard.addView(progressLayout);
                    downloadCard.setLayoutParams(cardLayout);
                    textView.setText(caption);
                    parent.addView(textView);
                    parent.addView(downloadCard);
                    MainActivity activity = (MainActivity) context;
                    boolean isVisible = applyRowVisibility(childControls, i, parent);
                    controlViews.put(childControls.get(i).getControlName(), downloadImage);
                    controlViews.put(childControls.get(i).getControlName() + "progressBar", downloadProgress);
                    if (isVisible) {
                        if (inRow) {
                            columnLayout.addView(parent);
                        } else {
                            rowLayout.addView(parent);
                        }
                    }
                }
            }
            // Only one layout is attached: the positioned row when no fallback happened or the
            // column stayed empty, and otherwise the column alone.
            if (!inRow) {
                container.addView(rowLayout);
            } else if (columnLayout.getChildCount() == 0) {
                container.addView(rowLayout);
            } else {
                container.addView(columnLayout);
            }
        }
    }

    /**
     * Fetches a file with the stored token. A 401 refreshes the token and starts a new task, at
     * most once.
     */
    public class FileStreamTask extends AsyncTask<Void, Void, InputStream> {
        /**
         * Content length reported by the response; -1 when the length is unknown.
         */
        public long fileLength;
        public ProgressDialog progressDialog;
        /**
         * Filled from Content-Disposition; it stays empty when that header is absent or has no
         * filename.
         */
        public String fileName = "";
        /**
         * Both callers pass the form id here, and it is handed to the repository when the token is
         * refreshed.
         */
        public String baseUrl;
        /**
         * Key sent to the fetch: the page-load caller passes a name cut from the stored value, and
         * the click caller passes the tagged link.
         */
        public String fileUrl;
        public View _direct;
        /**
         * The cell's isLabel value. AS enables image previews, and the value is passed on as the
         * field name when saving.
         */
        public String key;
        public ProgressBar progressBar;
        /**
         * pageLoad shows the result in the cell; any other mode saves it to a file.
         */
        public String loadmode;
        /**
         * Set only on the task created after a refresh, so a second 401 does not trigger another
         * refresh.
         */
        private boolean retried;

        public FileStreamTask(String baseUrl, String fileUrl, View direct, String key, ProgressBar progressBar, String loadmode) {
            this.baseUrl = baseUrl;
            this.fileUrl = fileUrl;
            this._direct = direct;
            this.key = key;
            this.progressBar = progressBar;
            this.loadmode = loadmode;
        }

        @Override
        public InputStream doInBackground(Void... params) {
            // Runs off the main thread and returns the open body stream, or null after any non-OK
            // response or failure.
            AppPreferenceStore appPreferences = new AppPreferenceStore(context);
            InputStream is = null;
            try {
                HttpResponse<okhttp3.ResponseBody> response = FormUploadService.fetchWithAuthorization(appPreferences.getJwtToken(), fileUrl);

                // Only a 200 response yields a stream; other codes fall through, and 401 is
                // handled next.
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    String contentDisposition = response.headers().get("Content-Disposition");
                    // Everything after the first "=" becomes the name, quotes included. A missing
                    // header leaves the name empty.
                    if (contentDisposition != null && contentDisposition.toLowerCase().contains("filename")) {
                        fileName = contentDisposition.split("=")[1];
                    }
                    is = response.body().byteStream();
                    // The stream stays open and is handed to onPostExecute, which closes it or
                    // passes it on.
                    fileLength = response.body().contentLength();
                }
                // the token has expired: refresh it and retry the request
                if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED && !retried) {
                    // Builds a repository from the stored user id, the registration token and the
                    // adapter's auth token to request a new session.
                    AppSavyRepository repository = new AppSavyRepository(null, baseUrl, appPreferences.getServerUserId(), appPreferences.getRegToken(), authToken);
                    HashMap<String, String> headers = new HashMap<>();
                    HttpResponse<String> sessionResponse = repository.fetchSessionInfo();
                    if (sessionResponse.code() == HttpURLConnection.HTTP_OK) {
                        String getResponse = sessionResponse.body();
                        Map result = new ProjectXmlParser().parseObjectMap(getResponse);
                        if (result != null) {
                            // The new token is saved with the Bearer prefix so the retry sends it.
                            appPreferences.saveJwtToken("Bearer " + (String) result.get("access_token"));
                            // The retry is posted to the main looper because an AsyncTask must be
                            // started from the main thread; this task itself still returns null.
                            new Handler(context.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    FileStreamTask retryTask = new FileStreamTask(baseUrl, fileUrl, _direct, key, progressBar, loadmode);
                                    retryTask.retried = true;
                                    retryTask.execute();
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
            }
            // Every failure, network errors included, ends with a null result and no message to
            // the user.
            return is;
        }

        /**
         * Closes the dialog and the spinner, and a null stream ends there. In pageLoad mode the
         * stream is shown in the cell and closed here; otherwise saveStreamToFile takes ownership
         * of it.
         */
        @Override
        public void onPostExecute(InputStream inputStream) {
            super.onPostExecute(inputStream);
            progressDialog.dismiss();
            progressBar.setVisibility(View.GONE);
            if (inputStream != null) {
                if (loadmode.equalsIgnoreCase("pageLoad")) {
                    showDownloadedFile(fileName, key, _direct, inputStream, fileLength, fileUrl);
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                } else {
                    saveStreamToFile(inputStream, fileName, fileLength, key);
                }
            }
        }

        /**
         * The dialog is created before the background work, so it exists when onPostExecute
         * dismisses it.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context, null, "Processing ...", true);
        }
    }

    /**
     * Downloads a URL to the local path given as the two execute arguments, showing a horizontal
     * progress dialog during the download and a result dialog at the end.
     */
    public class FileDownloadTask extends AsyncTask<String, String, String> {
        public String completeFilePath;
        /**
         * Created together with the task on the calling thread, and shown in onPreExecute.
         */
        public ProgressDialog progressDialog = new ProgressDialog(context);

        @Override
        public String doInBackground(String... f_url) {
            try {
                // The first connection is used only for the content length; the bytes are read
                // through a second stream from url.openStream.
                URL url = new URL(f_url[0]);
                completeFilePath = f_url[1];
                URLConnection conection = url.openConnection();
                // The message change is posted to the main thread, because views must not be
                // changed from this worker thread.
                new Handler(context.getMainLooper()).post(() -> progressDialog.setMessage("Downloading : " + url));
                conection.connect();
                int lengthOfFile = conection.getContentLength();
                conection.getContentType();
                URLConnection.getFileNameMap();

                try (InputStream input = new BufferedInputStream(url.openStream());
                     OutputStream output = new FileOutputStream(completeFilePath)) {

                    // Copies in 1 KB chunks and reports the percentage, so after 1024 of 2048
                    // bytes it publishes 50.
                    byte[] data = new byte[1024];

                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        publishProgress("" + (int) ((total * 100) / lengthOfFile));
                        output.write(data, 0, count);
                    }

                    output.flush();
                }
            } catch (Exception e) {
                // Any failure is logged and returns null, which leads to the failure dialog.
                ErrorLogger.log(e);
                return null;
            }

            return completeFilePath;
        }

        /**
         * Uses the returned path, where null means failure, to choose between a dialog with a View
         * File button and a plain failure message.
         */
        @Override
        public void onPostExecute(String completeFilePath) {
            progressDialog.cancel();

            if (completeFilePath != null) {
                showMessageDialog((BaseActivity) context, completeFilePath, "File Downloaded Successfully", true);
            } else {
                showMessageDialog((BaseActivity) context, completeFilePath, "File Download Failed", false);
            }
        }

        @Override
        public void onProgressUpdate(String... progress) {
            // Each published string is a whole percentage, parsed back to an int.
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        public void onPreExecute() {
            // Set up on the main thread before the download: horizontal style, indeterminate, and
            // not cancellable.
            super.onPreExecute();
            progressDialog.setMessage("Downloading Files ");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Copies an already open stream into fileSD, then opens the file if the copy succeeded.
     */
    public class FileSaveTask extends AsyncTask<String, String, String> {
        public ProgressDialog progressDialog;
        public InputStream _is;
        public String fileSD;
        public long totalSize;
        public String fieldName;

        public FileSaveTask(InputStream inputStream, String fileSD, long length, String fieldName) {
            _is = inputStream;
            this.fileSD = fileSD;
            totalSize = length;
            this.fieldName = fieldName;
        }

        @Override
        public String doInBackground(String... args) {
            // try-with-resources closes both streams whatever happens; reading uses _is, which is
            // the same stream as input.
            try (InputStream input = _is; OutputStream output = new FileOutputStream(fileSD)) {
                long length = totalSize;

                byte[] data = new byte[1024];

                long total = 0;
                int count;
                while ((count = _is.read(data)) != -1) {
                    total += count;
                    // Progress is computed per 1 KB chunk, but onProgressUpdate is empty, so only
                    // the spinner dialog is visible.
                    publishProgress("" + (int) ((total * 100) / length));
                    output.write(data, 0, count);
                }

                output.flush();
                return fileSD;
            } catch (Exception e) {
                ErrorLogger.log(e);
                // A failed copy deletes the partial file and returns null.
                new File(fileSD).delete();
            }
            return null;
        }

        @Override
        public void onPostExecute(String s) {
            // Closes the dialog and opens the saved file only after a successful copy.
            progressDialog.dismiss();
            if (s != null) {
                openLocalFile(fileSD, fieldName);
            }
        }

        @Override
        public void onProgressUpdate(String... progress) {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Spinner dialog shown before the copy and closed in onPostExecute.
            progressDialog = ProgressDialog.show(context, null, "Processing ...", true);
        }
    }
}
