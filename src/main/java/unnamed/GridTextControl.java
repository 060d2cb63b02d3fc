/*
 * Renders a form grid whose columns are child control definitions and whose data is a list of
 * rows, each row a map from column name to a list of strings whose first element is the cell
 * value. createControls must run first: it stores the host activity, builds the layout through
 * createGridView and registers the view under the control id. bindRows then fills the grid, either
 * by building nested views row by row for FIXEDHEADER grids or by merging into the rows list
 * shared with a RecyclerView adapter. collectRowValues reads the cells back into a map keyed
 * "<childId>#<n>" for saving, and returns null when a mandatory check fails. File cells are wired
 * to download, view, capture, pick and audio-record helpers, with three AsyncTask subclasses doing
 * network and disk work off the UI thread, while dropdown options sit in a static map shared by
 * every instance.
 */
package unnamed;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.fentalix.ATTENDANCE.R;
import com.fentalix.datadesignstudio.FullScreenImageActivity;
import com.fentalix.datadesignstudio.InputActivity;
import com.fentalix.datadesignstudio.MainActivity;
import com.fentalix.java_beans.ChieldControlBean;
import com.fentalix.java_beans.ControlBean;
import com.fentalix.java_beans.ControlBeanEvent;
import com.fentalix.java_beans.ProjectBean;
import com.fentalix.java_beans.UploadMapping;
import com.fentalix.java_beans.ValidationBean;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds both the view tree built for one grid control and the data behind it, so one instance is
 * both model and controller for its grid. Fields marked transient are left out of any Java
 * serialization of the bean; they include the activity, the views and the cached row state, which
 * only make sense while the form is on screen.
 */
public class GridTextControl extends ControlBean {
    public transient ArrayList<LinkedHashMap<String, ArrayList<String>>> rowBuffer;
    public transient boolean enabled = true;
    /**
     * Copied from the activity's current form in createControls and stamped onto every
     * UploadMapping that collectRowValues queues, together with formId below.
     */
    public String formName;
    public int formId;
    /**
     * Null until the first non-empty bind of a non-FIXEDHEADER grid, when bindRows creates it over
     * the shared rows list. Later binds only notify it, so its constructor arguments come from
     * that first bind. Before each rebind its tagKey is copied into lastState.
     */
    public transient FormGridAdapter adapter;
    public String pendingTitle = "";
    /**
     * In FIXEDHEADER mode, counts the rows built as views so far. It is the suffix of every cell
     * tag "<childId>grid<rowIndex>", it is added to child ids to form view ids, and
     * collectRowValues walks rows 0 to rowIndex-1. bindRows and populateControl reset it to 0
     * whenever they clear the container.
     */
    public int rowIndex;
    /**
     * Maps an event key to its bind mode; getBindMode reads it and answers "O" for keys never
     * stored.
     */
    public HashMap<String, String> valueMap = new HashMap<>();
    /**
     * Set by collectRowValues at the start of each pass and raised on the first failed mandatory
     * check; hasValidationError exposes it.
     */
    public boolean validationFailed = false;
    /**
     * After createGridView this is the same view as layoutView; the FIXEDHEADER branch of bindRows
     * searches it for the header and row containers.
     */
    public transient ViewGroup rootView;
    /**
     * The form container the grid was attached to. It is passed to checkbox validation, to the
     * formula evaluator for execute conditions and to the adapter.
     */
    public transient ViewGroup parentGroup;
    /**
     * Set by setCurrentEvent. Its page size becomes pageSize, and its control id is sent with each
     * paging request.
     */
    public transient ControlBeanEvent currentEvent;

    /**
     * No-op handler for the OK button of the download result dialog; an AlertDialog button
     * dismisses the dialog by itself, so nothing else has to happen here.
     */
    public static void onDialogCancel(DialogInterface dialog, int which) {
    }

    /**
     * Dependent dropdown selections keyed "<childControlId>_<row>", filled by bindRows when a
     * dropdown column is merged. syncRowValues copies them into rowValues under
     * "<childControlId>grid<row>", and the same map object is handed to the adapter.
     */
    public transient HashMap<String, String> dependentValues = new HashMap<>();
    public transient RecyclerView recyclerView;
    /**
     * Static, so dropdown options outlive the grid that loaded them and are shared across all
     * GridTextControl instances.
     */
    public static LinkedHashMap<Integer, LinkedHashMap<String, String>> dropdownOptions = new LinkedHashMap<>();

    /**
     * Positive button of the success dialog from showDownloadResult: opens the saved file in an
     * external viewer chosen by its extension.
     */
    private void onViewFileClick(String filePath, DialogInterface dialog, int which) {
        openFileWithViewer(filePath , activity);
    }

    /**
     * Returns null for a control id that putDropdownOptions never stored; bindRows checks for null
     * and for an empty map before using the result.
     */
    public static LinkedHashMap<String, String> getDropdownOptions(int controlId) {
        return dropdownOptions.get(controlId);
    }

    /**
     * Rename choice of the file-exists dialog: a millisecond timestamp is inserted after the first
     * dot-separated part, so "report.pdf" is saved as "report<millis>.pdf" next to the existing
     * file instead of over it.
     */
    private void renameAndDownload(String fileName, String url, BaseActivity activity, DialogInterface dialog, int which) {
        String[] parts = fileName.split("\\.");
        String extension = parts[parts.length - 1];
        String newName = parts[0] + Calendar.getInstance().getTimeInMillis() + (parts.length > 1 ? "." + parts[1] : "");
        new FileDownloadTask().execute(new String[]{url, directory + newName});
        Toast.makeText(activity.getApplicationContext(), "request for override", Toast.LENGTH_LONG).show();
    }

    /**
     * Override choice: downloads again to the same path; FileOutputStream truncates the existing
     * file before writing.
     */
    private void overwriteAndDownload(String url, String fileName, DialogInterface dialog, int which) {
        new FileDownloadTask().execute(new String[]{url, directory + fileName});
    }

    /**
     * View choice: opens the copy already in the download directory without fetching anything.
     */
    private void viewExistingFile(String fileName, BaseActivity activity, DialogInterface dialog, int which) {
        openFileWithViewer(directory + fileName, activity);
    }

    /**
     * Requests the page after currentPage, but only while the device is online. The new number is
     * held in pendingPage and is committed to currentPage by bindRows once the rows arrive. For
     * example, with pagingUrl "...page=[PAGENO]" and currentPage 2, the request goes to
     * "...page=3".
     */
    private void onNextPage(View view) {
        if (NetworkUtil.isOnline(activity)) {
            pendingPage = currentPage + 1;
            String url = pagingUrl.replace("[PAGENO]", String.valueOf(pendingPage));

            activity.new DataFetchTask().execute(new String[]{url, "", currentEvent.getControlId() + "", "-1"});
        }
    }

    /**
     * Mirror of onNextPage for the previous page; updatePagingButtons hides the Prev button on
     * page 1, so this is only reachable from page 2 or later.
     */
    private void onPrevPage(View view) {
        if (NetworkUtil.isOnline(activity)) {
            pendingPage = currentPage - 1;
            String url = pagingUrl.replace("[PAGENO]", String.valueOf(pendingPage));
            System.out.println("Generated paging xml " + url);
            activity.new DataFetchTask().execute(new String[]{url, "", currentEvent.getControlId() + "", "-1"});
        }
    }

    /**
     * Tap handler for a DOWNLOAD_FILE cell. It reads the link and file name that bindRows or
     * showDownloadedFile stored as keyed tags on the tapped view. With the special storage mode,
     * the link tag holds either a fetched InputStream or a local path. Otherwise the file name
     * decides the viewer.
     */
    private void onFileItemClick(ArrayList items, int index, ImageView imageView, View clickedView) {

        Object linkTag = clickedView.getTag(R.id.DOWNLOAD_FILE_LINK);
        Object fileTag = clickedView.getTag(R.id.SELECTED_FILE);
        String fileName = fileTag.toString();

        // An empty file name means the cell never got a file, so the tap does nothing.
        if (fileName != null && !fileName.equalsIgnoreCase("")) {

            // Special storage mode, chosen by the project's storage setting. Here files come from
            // FileFetchTask or from local paths instead of from a plain download URL.
            if (MainActivity.currentProject.getStorage() != null && MainActivity.currentProject.getStorage().equalsIgnoreCase("Nuxeo")) {

                // The tag holds an InputStream only after FileFetchTask has delivered the file
                // through showDownloadedFile. Otherwise it still holds a local path string, which
                // is opened directly.
                if (linkTag instanceof InputStream) {
                    InputStream inputStream = (InputStream) clickedView.getTag(R.id.DOWNLOAD_FILE_LINK);
                    long contentLength = (long) clickedView.getTag(R.id.CONTENT_LENGTH);
                    playOrDownload(inputStream, fileName, activity, contentLength, (ChieldControlBean) items.get(index));
                } else {
                    openMediaFile(new File(String.valueOf(clickedView.getTag(R.id.DOWNLOAD_FILE_LINK))).getAbsolutePath(), ((ChieldControlBean) items.get(index)).getIsLabel());
                }
            } else {

                // The checks are substring tests made in a fixed order, so a name containing "mp4"
                // anywhere goes to the video player even if it also contains "jpg".
                if (fileName.toLowerCase().contains("mp4")) {
                    Intent i = new Intent(activity, WebVideoActivity.class);
                    i.putExtra("videoData", linkTag.toString());
                    i.putExtra("directory", directory);
                    i.putExtra("isDownloadEnable", ((ChieldControlBean) items.get(index)).getIsLabel());
                    i.putExtra("fileName", fileName);
                    activity.startActivity(i);

                } else {

                    // Audio goes to AudioPlayerActivity on this path, while openMediaFile sends
                    // mp3 and m4a to WebVideoActivity.
                    if (fileName.toLowerCase().contains("mp3") || fileName.toLowerCase().contains("m4a")) {
                        Intent i = new Intent(activity, AudioPlayerActivity.class);
                        i.putExtra("audioData", linkTag.toString());
                        i.putExtra("fromWhere", fileName);
                        i.putExtra("directory", directory);
                        activity.startActivity(i);

                    } else {

                        if (fileName.toLowerCase().contains("jpg") || fileName.toLowerCase().contains("png") || fileName.toLowerCase().contains("jpeg")) {
                            Intent i = new Intent(activity, FullScreenImageActivity.class);
                            i.putExtra("urlImage", linkTag.toString());
                            i.putExtra("fromWhere", ((ChieldControlBean) items.get(index)).getIsLabel());
                            i.putExtra("fileName", fileName);
                            activity.startActivity(i);
                        } else {
                            fileName.split("\\.");
                            // Any other type is downloaded to the download directory. If the link
                            // tag is empty, only a message is shown.
                            if (linkTag != null && !linkTag.toString().equalsIgnoreCase("")) {
                                downloadAndOpen(linkTag.toString(), fileName, activity);
                                Toast.makeText(imageView.getContext(), " File Name :" + fileName + " Url =" + linkTag, Toast.LENGTH_LONG).show();

                            } else {
                                Toast.makeText(imageView.getContext(), "File url not available", Toast.LENGTH_LONG).show();

                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Opens a local file with whatever app handles its MIME type. The type comes from the
     * extension of the path, via MimeTypeMap. If no app is registered, ActivityNotFoundException
     * is logged and shown as a toast instead of propagating.
     */
    public static void openFileWithViewer(String filePath, BaseActivity activity) {

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(filePath);
            Uri fileUri = Uri.fromFile(file);
            String ext = MimeTypeMap.getFileExtensionFromUrl(filePath);
            String type;
            if (ext != null) {
                // For an unknown extension getMimeTypeFromExtension returns null, and the intent
                // is then sent with a null type.
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            } else {
                type = "";
            }

            intent.setDataAndType(fileUri, type);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ErrorLogger.log(e);
            Toast.makeText(activity.getApplicationContext(), "No Suitable Application Found For specified file ", Toast.LENGTH_LONG).show();


        }
    }

    /**
     * Folder path ending in the separator, used as a prefix for file names. createGridView and
     * downloadAndOpen set it to the downloads folder, and startRecording switches it to the
     * uploads folder. playRecording and playOrDownload resolve names against whichever value it
     * holds at that moment.
     */
    public transient String directory;
    /**
     * Copy of the adapter's tagKey taken just before each rebind.
     */
    public transient String lastState = "";
    /**
     * Cell values flattened by bindRows. Keys are the column name, "<childId>#<row>", and raw "#"
     * keys or option keys from fetched rows. getFlatValue does a case-insensitive lookup over it.
     */
    public transient LinkedHashMap<String, String> flatValues = new LinkedHashMap<>();

    /**
     * These static accessors and the call* forwarders below let the anonymous listeners and inner
     * task classes reach this grid through an explicit GridTextControl argument. Each one only
     * reads or writes the matching field, or forwards to the matching instance method.
     */
    public static MainActivity getActivity(GridTextControl grid) {
        return grid.activity;
    }

    public static ArrayList getEvents(GridTextControl grid) {
        return grid.events;
    }

    public static int getRowIndex(GridTextControl grid) {
        return grid.rowIndex;

    }

    /**
     * Turns fetched rows into the option map for one dropdown column. From each row only the keys
     * containing "#" are used: element 0 becomes the option key and element 1 its label. For
     * example, rows {"5#0":["1","Red"]} and {"5#1":["2","Blue"]} give
     * {"--Select--":"--Select--","1":"Red","2":"Blue"}. An empty rows list stores an empty map
     * without the prompt, which bindRows treats as having no options and so falls back to the
     * default values.
     */
    public static void putDropdownOptions(int controlId, ArrayList<LinkedHashMap<String, ArrayList<String>>> rows) {
        LinkedHashMap<String, String> optionsMap = new LinkedHashMap<>();

        for (int i = 0; i < rows.size(); i++) {
            LinkedHashMap<String, ArrayList<String>> rowMap = rows.get(i);

            // Put again for every row, but re-inserting an existing key leaves a LinkedHashMap's
            // order unchanged, so the prompt stays first.
            optionsMap.put("--Select--", "--Select--");

            for (Map.Entry<String, ArrayList<String>> entry : rowMap.entrySet()) {
                String key = entry.getKey();
                if (key.contains("#")) {
                    ArrayList<String> resultList = entry.getValue();
                    // Each "#" value list must hold at least two elements. A repeated option key
                    // keeps its first position but takes the label from the later row.
                    optionsMap.put(resultList.get(0), resultList.get(1));
                }
            }

        }
        // Replaces any options stored earlier for this control id, for all instances, since the
        // map is static.
        dropdownOptions.put(controlId, optionsMap);
    }

    public static String getProjectKey(GridTextControl grid) {
        return grid.projectKey;
    }

    public static ViewGroup getParentGroup(GridTextControl grid) {
        return grid.parentGroup;
    }

    public static void setRowIndex(GridTextControl grid, int rowIndex) {
        grid.rowIndex = rowIndex;
    }

    /**
     * Asks for the same two permissions that hasStoragePermissions checks, with request code 100.
     * The record tap that triggered the request does not start recording; a later tap does, once
     * both permissions are granted.
     */
    public final void requestRecordPermissions() {

        ActivityCompat.requestPermissions(activity, new String[]{
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
    }

    public static void triggerPermissionRequest(GridTextControl grid) {
        grid.requestRecordPermissions();
    }

    public static void callSetupImageSlot(GridTextControl grid, View view) {
        grid.setupImageSlot(view);
    }

    public static void callLaunchFilePicker(GridTextControl grid, View view) {
        grid.launchFilePicker(view);
    }

    public static void callSetupVideoSlot(GridTextControl grid, View view) {
        grid.setupVideoSlot(view);
    }

    public static void callShowUploadChooser(GridTextControl grid, View anchorView, String extras, LinearLayout row) {
        grid.showUploadChooser(anchorView, extras, row);
    }

    public static void callShowDownloadedFile(GridTextControl grid, String fileName, String mode, View previewView, InputStream stream, long size) {
        grid.showDownloadedFile(fileName, mode, previewView, stream, size);
    }

    public static void callOpenMediaFile(GridTextControl grid, String path, String mode) {
        grid.openMediaFile(path, mode);
    }

    public static void callPlayRecording(GridTextControl grid, ImageView playButton, ImageView stopButton) {
        grid.playRecording(playButton, stopButton);
    }

    public static void callStartRecording(GridTextControl grid, ImageView playButton, ImageView filePreview, ImageView startButton, ImageView pauseButton, ImageView stopButton) {
        grid.startRecording(playButton, filePreview, startButton, pauseButton, stopButton);
    }

    public static void callReleasePlayer(GridTextControl grid, ImageView playButton, ImageView stopButton) {
        grid.releasePlayer(playButton, stopButton);
    }

    public static void callStopRecording(GridTextControl grid, ImageView playButton, ImageView startButton, ImageView pauseButton) {
        grid.stopRecording(playButton, startButton, pauseButton);
    }

    /**
     * Stores the bind mode for an event key, as read by getBindMode. bindRows treats "A" as append
     * and "O" as replace.
     */
    public void putValue(String key,String value){
        valueMap.put(key, value);

    }

    /**
     * Builds a single row with an empty string for every child column, in child order, and hands
     * it to the activity under this grid's view id and control id. createControls calls it when
     * the control height attribute is "Y", so the grid opens with one blank row.
     */
    public final void registerChildControls(){
        ArrayList<LinkedHashMap<String, ArrayList<String>>> rows = new ArrayList<>();
        ArrayList<ChieldControlBean> childs = getChildControl();
        LinkedHashMap<String, ArrayList<String>> row = new LinkedHashMap<>();
        for(int i=0;i<childs.size();i++){
            ArrayList<String> value = new ArrayList<>();
            value.add("");
            row.put(childs.get(i).getControlName(), value);
        }

        rows.add(row);
        activity.applyControlData(rows, layoutView.getId(),String.valueOf(getControlId()),"","-1");
    }
    public transient ArrayList<LinkedHashMap<String, ArrayList<String>>> rowsCache = new ArrayList<>();

    public transient ArrayList<HashMap<String,String>> rowMaps = new ArrayList<>();

    /**
     * Returns the live map, not a copy, so callers see and change the same entries that
     * syncRowValues and the adapter use.
     */
    public HashMap<String, String> getDependentValues() {
        return dependentValues;
    }

    /**
     * Root of the inflated grid layout. Its id is the control id, which lets activity.controlsById
     * and findViewById(controlId) reach it.
     */
    public transient ViewGroup layoutView;

    public transient MainActivity activity;

    /**
     * Same list object as activity.controlEvents, assigned by reference in createControls.
     */
    public ArrayList<ControlBeanEvent> events;
    public ArrayList<ControlBean> controls;

    /**
     * Returns null: the grid's views are built in createControls, which also needs the activity
     * and the parent group.
     */
    @Override
    public View createControl(Context c) {

        return null;
    }

    @Override
    public void createControls(MainActivity activity, ControlBean controlBean, ViewGroup parentGroup, int id) {
        this.activity = activity;
        this.events = activity.controlEvents;
        this.controls = activity.controls;
        formId = activity.currentForm.getFormId();
        formName = activity.currentForm.getFormName();
        rowIndex = 0;
        rowBuffer = new ArrayList<>();

        // Kept separately as a BaseActivity so launchFilePicker can start the picker for a result
        // from this activity.
        hostActivity = activity;
        layoutView = createGridView(activity, controlBean);
        // A string tag alongside the numeric id, so the grid can also be found with
        // findViewWithTag("layout" + controlId).
        layoutView.setTag("layout" + controlBean.getControlId());

        // Overwrites the activity's childControls with this grid's columns, so when a form has
        // several grids, the one created last is what the activity holds.
        activity.childControls = controlBean.getChildControl();
        // The user's role in the current project. It is passed on to the adapter and to the token
        // refresh in FileFetchTask.
        projectKey = MainActivity.sessionHelper.getRole(MainActivity.currentProject.getProjectId());
        // A panel name makes the grid a child of the view tagged with that name. If no such view
        // exists under parentGroup, the grid falls back to the parent itself.
        if (getPanelName() != null) {
            ViewGroup panelView = parentGroup.findViewWithTag(getPanelName());
            if (panelView != null) {
                panelView.addView(layoutView);
            } else {
                parentGroup.addView(layoutView);
            }
        } else {
            parentGroup.addView(layoutView);
        }
        // Registered under the layout id, which createGridView set to the control id, so lookups
        // by control id find this bean.
        activity.controlsById.append(layoutView.getId(), controlBean);

        // Hidden at creation when visibility is "N". bindRows makes the layout visible again only
        // when visibility is "Y".
        if (controlBean.getVisibility().equalsIgnoreCase("N")) {
            layoutView.setVisibility(View.GONE);
        }
        this.parentGroup = parentGroup;
        // Form type "C" fills the grid from the add-to-cart values saved in the session for the
        // current project, through the activity's index-based populate call.
        if (controlBean.getFormType().equalsIgnoreCase("C")) {

            ArrayList<LinkedHashMap<String, String>> controlValuesList = MainActivity.sessionHelper.getAddToCart(MainActivity.projectId);

            activity.isCancelled = true;

            activity.populateControlByIndex(controlValuesList, layoutView.getId());

        }
        // the control height attribute doubles as a flag for creating an initial empty row
        if(controlBean.getControlHeight().equalsIgnoreCase("Y")){
            this.registerChildControls();
        }

    }

    @Override
    public String createInputXml(MainActivity activity, ViewGroup viewGroup, int id) {
        return null;
    }

    /**
     * Rows expected per page. The constructor sets it to 100 and setCurrentEvent replaces it with
     * the event's page size. updatePagingButtons compares the received row count against it.
     */
    public transient int pageSize;
    /**
     * Page whose rows are on screen. It only changes when bindRows commits pendingPage for grids
     * not marked for saving.
     */
    public transient int currentPage;
    /**
     * Page most recently requested by onNextPage or onPrevPage, waiting for its rows.
     */
    public transient int pendingPage;
    public transient String pagingUrl = "";

    /**
     * Shows or hides Next and Prev from the current page and the number of rows just received.
     * With pageSize 100: page 1 with 100 rows shows only Next; page 1 with 40 rows shows neither;
     * page 3 with 40 rows shows only Prev; page 3 with 100 rows shows both. A last page that is
     * exactly full still shows Next.
     */
    public final void updatePagingButtons(ArrayList<LinkedHashMap<String, ArrayList<String>>> pageRows, ViewGroup mainView) {

        LinearLayout linearLayout = (LinearLayout) mainView.findViewById(R.id.gridPaging);

        Button btnNext = (Button) linearLayout.findViewById(R.id.btnNext);
        btnNext.setVisibility(View.VISIBLE);
        Button btnPrev = (Button) linearLayout.findViewById(R.id.btnPrev);
        if (currentPage == 1 && pageRows.size() >= pageSize) {
            btnPrev.setVisibility(View.GONE);
            btnNext.setVisibility(View.VISIBLE);
        } else {
            if (currentPage == 1) {
                btnNext.setVisibility(View.GONE);
                btnPrev.setVisibility(View.GONE);
            } else {
                if (currentPage > 1 && pageRows.size() < pageSize) {
                    btnNext.setVisibility(View.GONE);
                    btnPrev.setVisibility(View.VISIBLE);
                } else {
                    btnNext.setVisibility(View.VISIBLE);
                    btnPrev.setVisibility(View.VISIBLE);
                }
            }
        }

        // The listeners are set again on every call; setOnClickListener replaces the earlier one,
        // so repeated binds do not stack handlers.
        btnNext.setOnClickListener(v -> onNextPage(v));
        btnPrev.setOnClickListener(v -> onPrevPage(v));


    }

    /**
     * Paging defaults for a grid with no event yet: 100 rows per page, starting at page 1, with no
     * paging URL.
     */
    public GridTextControl() {
        super();
        this.pageSize = 100;
        this.currentPage = 1;
        this.pendingPage = 1;
        this.pagingUrl = "";
    }

    /**
     * A new event restarts paging at page 1 and adopts the event's page size. Call it before the
     * first page is fetched, since onNextPage and onPrevPage read the control id from this event.
     */
    public void setCurrentEvent(ControlBeanEvent currentEvent) {
        this.currentEvent = currentEvent;
        this.pageSize = currentEvent.getPageSize();
        this.currentPage = 1;
        this.pendingPage = 1;
    }

    /**
     * Value of an "EVENT_CONTROL" entry seen in the last single-column fill by bindRows.
     */
    public transient String eventControl;
    /**
     * Value of an "AC_ID" entry from the last single-column fill. bindRows matches it against
     * event query ids to find an execute condition.
     */
    public transient String acId;
    public final transient int maxRows = 100;
    /**
     * Backing data of a RecyclerView grid, and the same list object given to the adapter. In
     * FIXEDHEADER mode bindRows points it at the caller's list instead. Each row maps a column
     * name to a list whose element 0 is the cell value.
     */
    public transient ArrayList<LinkedHashMap<String, ArrayList<String>>> rows = new ArrayList<>();
    /**
     * Per-cell values keyed "<childId>grid<row>", rebuilt by syncRowValues. collectRowValues reads
     * image, dropdown and download cells from here rather than from rows.
     */
    public transient HashMap<String, Object> rowValues = new HashMap<>();
    /**
     * Keyed file URIs stored through putFileUri. A full replace in bindRows clears them along with
     * the rows.
     */
    public transient HashMap<String, Uri> fileUris = new HashMap<>();
    public transient HashMap<String, String> extras = new HashMap<>();
    public transient HashMap<String, String> extraValues = new HashMap<>();
    /**
     * Per-column flag in collectRowValues: whether the row had an entry for the current child. If
     * not, the child's key is saved as an empty string.
     */
    public transient boolean matched = false;
    public transient String projectKey = "";
    public transient BaseActivity hostActivity;
    public transient TextView captionView;
    /**
     * First entry of dropdowns built from default values. collectRowValues treats a mandatory
     * dropdown still showing it as unanswered.
     */
    public String selectPrompt = "--Select--";
    /**
     * Incremented once per CHECKBOX column built in FIXEDHEADER mode. Every checkbox of that
     * column gets this number as its view id, so the id is shared, while lookups go by tag.
     */
    public int checkboxGroupId = 0;

    /**
     * Inflates the grid layout and prepares it for the orientation. FIXEDHEADER swaps in a nested
     * layout, with a different file below API 22, and takes its height from the default value as a
     * screen percentage. HORIZONTAL and the default vertical style give the recycler a
     * LinearLayoutManager. FIXEDHEADER leaves layoutManager unset, since bindRows fills that style
     * by building views directly.
     */
    public ViewGroup createGridView(Context context, ControlBean control) {
        layoutView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.grid_demo, null);
        layoutView.setId(control.getControlId());
        recyclerView = layoutView.findViewById(R.id.recycler);
        // Every download is saved under the application's downloads folder; the trailing separator
        // lets file names be appended directly.
        directory = PathUtils.buildPath(MainActivity.currentProject.getApplicationName(), PathUtils.StorageDir.downloads) + PathUtils.separator;
        if (control.getGridOrientation().equalsIgnoreCase("FIXEDHEADER")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                layoutView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_grid_parent_v, null);
                layoutView.setId(control.getControlId());
                LinearLayout.LayoutParams params;
                try {
                    // The default value holds a percentage such as "40%". Splitting on "%" leaves
                    // "40". Text that is not numeric falls to the catch block and keeps
                    // wrap-content height.
                    String[] parts = control.getControlDefaultValues().split("%");
                    int percent = Integer.parseInt(parts[0]);
                    int height = ViewUtils.getScreenMetrics((Activity) context).heightPixels;
                    // Integer arithmetic on a screen of 1920 pixels at 35% gives 1920*35/100 = 672
                    // pixels.
                    params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (height * percent / 100));
                    layoutView.setLayoutParams(params);
                } catch (Exception ignored) {
                    params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutView.setLayoutParams(params);
                }
            } else {
                layoutView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_grid_parent_v_below_22, null);
                layoutView.setId(control.getControlId());
            }
        } else if (control.getGridOrientation().equalsIgnoreCase("HORIZONTAL")) {
            layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setId(control.getControlId());
        } else {
            layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setId(control.getControlId());
            try {
                // Here the control height is read as a percentage of the screen height. Values
                // that are not numbers, such as the "Y" flag createControls checks, and values of
                // zero or less leave the layout's own height in place.
                int percent = Integer.parseInt(control.getControlHeight());

                if (percent > 0) {
                    int height = ViewUtils.getScreenMetrics((Activity) context).heightPixels;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (height * percent / 100));
                    layoutView.setLayoutParams(params);
                }
            } catch (Exception ignored) {
            }


        }
        // Kept in rootView as well, which bindRows uses to find the header and row containers.
        rootView = layoutView;
        return rootView;
    }


    /**
     * Reports the result of a FileDownloadTask. The "View File" button is added only when
     * isSuccess is true, since filePath is null on failure.
     */
    public void showDownloadResult(BaseActivity activity, final String filePath, String message, boolean isSuccess) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setMessage(message);
        if (isSuccess) {
            alertDialogBuilder.setPositiveButton("View File", (dialog, which) -> onViewFileClick(filePath, dialog, which));
        }
        alertDialogBuilder.setNegativeButton("OK", (dialog, which) -> onDialogCancel(dialog, which));
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public ArrayList<LinkedHashMap<String, ArrayList<String>>> getRows() {
        return rows;
    }

    /**
     * Finds the value of the child whose id equals controlId in row index by matching its control
     * name against the row's keys. Returns "" when no child matches or when rows is null. index
     * must be below rows.size().
     */
    public String findChildValue(int controlId, int index) {
        ArrayList<LinkedHashMap<String, ArrayList<String>>> localRows = rows;
        if (localRows != null && index >= 0) {
            LinkedHashMap<String, ArrayList<String>> row = localRows.get(index);
            for (Map.Entry<String, ArrayList<String>> entry : row.entrySet()) {
                for (int i = 0; i < getChildControl().size(); i++) {
                    if (entry.getKey().equalsIgnoreCase(getChildControl().get(i).getControlName())
                            && getChildControl().get(i).getControlId() == controlId) {
                        return entry.getValue().get(0);
                    }
                }
            }
        }
        return "";
    }


    public HashMap<String, Object> getRowValues() {
        return rowValues;
    }

    public String getBindMode(String key) {
        try {
            String value = valueMap.get(key);
            if (value == null) return "O";
            return value;
        } catch (Exception ignored) {
        }
        return "O";
    }

    /**
     * Linear, case-insensitive scan. The first key in insertion order that matches wins, and "" is
     * returned when nothing matches.
     */
    public String getFlatValue(String key) {
        for (Map.Entry<String, String> entry : flatValues.entrySet())
            if (entry.getKey().equalsIgnoreCase(key)) return entry.getValue();
        return "";
    }

    public Uri getFileUri(String key) {
        return fileUris.get(key);
    }

    public boolean hasValidationError() {
        return validationFailed;
    }

    /**
     * Offered by downloadAndOpen when the target file already exists. Rename saves a timestamped
     * copy, Override downloads over it, and View File opens the existing copy.
     */
    public void showFileExistsOptions(BaseActivity activity, String fileName, String url) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setMessage("File already Exists, Select Option");
        alertDialogBuilder.setPositiveButton("Rename", (dialog, which) -> renameAndDownload(fileName, url, activity, dialog, which));
        alertDialogBuilder.setNegativeButton("Override", (dialog, which) -> overwriteAndDownload(url, fileName, dialog, which));
        alertDialogBuilder.setNeutralButton("View File", (dialog, which) -> viewExistingFile(fileName, activity, dialog, which));
        alertDialogBuilder.create().show();
    }

    /**
     * Binds rows to the grid: FIXEDHEADER grids are built as nested views, other
     * orientations merge the rows into the list backing the recycler view adapter.
     */
    public void bindRows(ArrayList<LinkedHashMap<String, ArrayList<String>>> newRows, boolean append, String eventKey,
            String childControlId, int parentControlId, String requestTag, String rowPosition) {
        // FIXEDHEADER style: rows become real views. The grid's rows field now refers to the
        // caller's list itself.
        if (getGridOrientation().equalsIgnoreCase("FIXEDHEADER")) {
            rows = newRows;
            if (getVisibility().equalsIgnoreCase("Y")) {
                layoutView.setVisibility(View.VISIBLE);
            }
            // An empty result clears the drawn rows unless appending, hides the header and
            // returns. The paging update at the end of this method is skipped in that case.
            if (newRows.size() == 0) {
                LinearLayout root = (LinearLayout) rootView;
                View scrollView = root.findViewById(R.id.HscrollView1);
                LinearLayout header = (LinearLayout) root.findViewById(R.id.grid_header);
                ViewGroup container = (LinearLayout) scrollView.findViewById(R.id.linear_layout_in_HScroll_View);
                if (!append) {
                    container.removeAllViews();
                    rowIndex = 0;
                }
                header.setVisibility(View.GONE);
                return;
            }
            LinearLayout root = (LinearLayout) rootView;
            LinearLayout container = (LinearLayout) root.findViewById(R.id.HscrollView1)
                    .findViewById(R.id.linear_layout_in_HScroll_View);
            // Old rows are cleared only for a non-append bind whose stored mode is "O". Mode "A"
            // keeps them and the new rows go after them.
            if (!append && getBindMode(eventKey).equalsIgnoreCase("O")) {
                container.removeAllViews();
                rowIndex = 0;
            }
            ArrayList<ChieldControlBean> childControls = getChildControl();
            // The header is built only when no rows are drawn yet, so appended batches do not
            // repeat it.
            if (getGridOrientation().equalsIgnoreCase("FIXEDHEADER") && rowIndex == 0) {
                LinearLayout header = (LinearLayout) root.findViewById(R.id.grid_header);
                if (getBindMode(eventKey).equalsIgnoreCase("O")) {
                    header.removeAllViews();
                    rowIndex = 0;
                }
                header.setBackgroundColor(MainActivity.currentProject.getFormHeadingColor());
                // The header is labelled from childControls by position while walking the first
                // row's entries, so the first row must not have more entries than there are
                // children.
                Iterator<Map.Entry<String, ArrayList<String>>> iterator = newRows.get(0).entrySet().iterator();
                // If the first child has a width, widths are read as percentages of a weight sum
                // of 100. Otherwise each column gets equal weight over the number of columns.
                if (StringUtils.hasValue(childControls.get(0).getWidth())) {
                    header.setWeightSum(100.0F);
                } else {
                    header.setWeightSum(newRows.get(0).entrySet().size());
                }
                int column = 0;
                while (iterator.hasNext()) {
                    TextView headerText = new TextView(root.getContext());
                    if (StringUtils.hasValue(childControls.get(column).getWidth())) {
                        // A width of "25" on a screen 1080 pixels wide gives 0.25 * 1080 = 270
                        // pixels for this header cell.
                        double widthRatio = Double.parseDouble(childControls.get(column).getWidth()) / 100.0;
                        headerText.setLayoutParams(new LinearLayout.LayoutParams((int) (activity.getResources()
                                .getDisplayMetrics().widthPixels * widthRatio), ViewGroup.LayoutParams.MATCH_PARENT, 1.0F));
                    } else {
                        // Columns without a width default to half the screen, so a FIXEDHEADER
                        // grid with more than two such columns is wider than the screen and
                        // scrolls sideways.
                        headerText.setLayoutParams(new LinearLayout.LayoutParams((int) (activity.getResources()
                                .getDisplayMetrics().widthPixels * 0.5), ViewGroup.LayoutParams.MATCH_PARENT, 1.0F));
                    }
                    // An invisible column's header takes no space and no weight, so the visible
                    // headers stay aligned with the visible cells below.
                    if (!childControls.get(column).getIsVisible().equalsIgnoreCase("Y")) {
                        headerText.setVisibility(View.GONE);
                        headerText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.0F));
                    }
                    headerText.setTextColor(Color.DKGRAY);
                    headerText.setSingleLine(false);
                    headerText.setTextSize(15.0F);
                    headerText.setGravity(4);
                    iterator.next().getKey();
                    headerText.setText((childControls.get(column).getCaption() != null
                            ? childControls.get(column).getCaption().toString()
                            : childControls.get(column).getControlName().toString()) + ":");
                    headerText.setPadding(5, 5, 5, 5);
                    header.setVisibility(View.VISIBLE);
                    headerText.setEms(7);
                    headerText.setMaxLines(5);
                    header.addView(headerText);
                    column++;
                }
            }
            // Each new row gets a container tagged "gridItem<rowIndex>". rowIndex keeps counting
            // across appended batches, so tags stay unique within the grid.
            for (int i = 0; i < newRows.size(); i++) {
                LinkedHashMap<String, ArrayList<String>> row = newRows.get(i);
                LinearLayout rowContainer = (LinearLayout) LayoutInflater.from(container.getContext())
                        .inflate(R.layout.layout_grid_parent_container, null);
                rowContainer.setTag("gridItem" + rowIndex);
                View divider = rowContainer.findViewById(R.id.horizontal_line_view);
                LinearLayout rowLayout = new LinearLayout(container.getContext());
                if (StringUtils.hasValue(childControls.get(0).getWidth())
                        && !getGridOrientation().equalsIgnoreCase("VERTICAL")
                        && !getGridOrientation().equalsIgnoreCase("HORIZONTAL")) {
                    rowLayout.setWeightSum(100.0F);
                } else {
                    rowLayout.setWeightSum(row.entrySet().size());
                }
                if (MainActivity.currentProject != null && !getGridOrientation().equalsIgnoreCase("FIXEDHEADER")) {
                    divider.setVisibility(View.GONE);
                    container.setBackgroundColor(Color.parseColor("#E0EEEE"));
                    rowContainer.setBackgroundResource(R.drawable.background_card);
                    ViewGroup.MarginLayoutParams params;
                    if (getGridOrientation().equalsIgnoreCase("HORIZONTAL")) {
                        params = new LinearLayout.LayoutParams((int) (activity.getResources().getDisplayMetrics().widthPixels
                                * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    params.setMargins(10, 5, 10, 5);
                    rowContainer.setLayoutParams(params);
                }
                if (getGridOrientation().equalsIgnoreCase("FIXEDHEADER")) {
                    // Even rows use the project's grid colour and odd rows a shade of it, giving
                    // striped rows.
                    if (i % 2 == 0) {
                        rowContainer.setBackgroundColor(MainActivity.currentProject.getGridBackgroundColor());
                    } else {
                        // alternate rows get a slightly lighter or darker shade of the grid colour
                        float[] hsv = new float[3];
                        Color.colorToHSV(MainActivity.currentProject.getGridBackgroundColor(), hsv);
                        double brightness = hsv[2];
                        // Brightness above 0.5 is lowered by 0.1, otherwise raised: a value of 0.8
                        // becomes 0.7, and 0.3 becomes 0.4.
                        hsv[2] = (float) (brightness > 0.5 ? brightness - 0.1 : brightness + 0.1);
                        rowContainer.setBackgroundColor(Color.HSVToColor(hsv));
                    }
                }
                // position numbers the cells of this row from 1 for view tags, and cellIndex
                // counts them from 0 for the checkbox ROW tag.
                int position = 1;
                int cellIndex = 0;
                // Cells follow the row's key order, not the children's order. A key that matches
                // no child gets no cell, and a key matching a child case-insensitively produces
                // that child's cell.
                for (Map.Entry<String, ArrayList<String>> entry : row.entrySet()) {
                    for (int j = 0; j < childControls.size(); j++) {
                        if (childControls.get(j).getControlName().equalsIgnoreCase(entry.getKey().toString())) {
                            String caption = childControls.get(j).getCaption() != null
                                    ? childControls.get(j).getCaption().toString()
                                    : childControls.get(j).getControlName().toString();
                            View cell = (LinearLayout) LayoutInflater.from(root.getContext())
                                    .inflate(R.layout.layout_grid_child_items, null);
                            LinearLayout itemLayout = (LinearLayout) cell.findViewById(R.id.linearLayoutitem);
                            TextView keyText = (TextView) cell.findViewById(R.id.item_key);
                            TextView valueText = (TextView) cell.findViewById(R.id.item_value);
                            EditText editText = (EditText) cell.findViewById(R.id.editText);
                            ImageView imagePreview = new ImageView(rowContainer.getContext());
                            Spinner spinner = (Spinner) cell.findViewById(R.id.spinner);
                            LinearLayout checkboxLayout = (LinearLayout) cell.findViewById(R.id.linear_grid_checkbox);
                            LinearLayout recordLayout = new LinearLayout(activity);
                            LinearLayout mediaLayout = new LinearLayout(activity);
                            Button fileButton = new Button(rowContainer.getContext());
                            ViewStyler.applyLabelTextColor(rowLayout.getContext(), MainActivity.currentProject, keyText);
                            ViewStyler.applyLabelTextColor(rowLayout.getContext(), MainActivity.currentProject, valueText);
                            keyText.setTag("textView_tagitemKey" + i + position);
                            if (StringUtils.hasValue(childControls.get(j).getWidth())
                                    && !getGridOrientation().equalsIgnoreCase("VERTICAL")
                                    && !getGridOrientation().equalsIgnoreCase("HORIZONTAL")) {
                                double widthRatio = Double.parseDouble(childControls.get(j).getWidth()) / 100.0;
                                cell.setLayoutParams(new LinearLayout.LayoutParams((int) (activity.getResources()
                                        .getDisplayMetrics().widthPixels * widthRatio), ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
                            } else {
                                cell.setLayoutParams(new LinearLayout.LayoutParams((int) (activity.getResources()
                                        .getDisplayMetrics().widthPixels * 0.5), ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
                            }
                            rowLayout.setOrientation(LinearLayout.VERTICAL);
                            // In FIXEDHEADER mode the header row already shows the caption, so
                            // each cell hides its own key label and is laid out in one horizontal
                            // line.
                            if (getGridOrientation().equalsIgnoreCase("FIXEDHEADER")) {
                                valueText.setEms(7);
                                editText.setEms(5);
                                divider.setVisibility(View.GONE);
                                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                                itemLayout.setOrientation(LinearLayout.VERTICAL);
                                keyText.setVisibility(View.GONE);
                            }
                            // A value position of "Right" puts the label and its value side by
                            // side; anything else stacks them.
                            if (childControls.get(j).getValuePosition().equalsIgnoreCase("Right")) {
                                itemLayout.setOrientation(LinearLayout.HORIZONTAL);
                            } else {
                                itemLayout.setOrientation(LinearLayout.VERTICAL);
                            }
                            if (j > 0 && !getGridOrientation().equalsIgnoreCase("FIXEDHEADER")
                                    && childControls.get(j).getRowNumber() == childControls.get(j - 1).getRowNumber()) {
                                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                                valueText.setEms(10);
                                valueText.setMaxLines(20);
                            }
                            // An invisible child still gets a cell, with zero width and zero
                            // weight and its inputs hidden. Its tags therefore exist and
                            // collectRowValues can still read it.
                            if (!childControls.get(j).getIsVisible().equalsIgnoreCase("Y")) {
                                cell.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0F));
                                keyText.setVisibility(View.GONE);
                                valueText.setVisibility(View.GONE);
                                editText.setVisibility(View.GONE);
                                spinner.setVisibility(View.GONE);
                                checkboxLayout.setVisibility(View.GONE);
                            }
                            // IMAGE cells combine a preview that opens the upload chooser with an
                            // audio strip of record, pause, play and stop buttons. The strip stays
                            // hidden until the audio option is chosen.
                            boolean isImage = childControls.get(j).getControlType().equalsIgnoreCase("IMAGE");
                            ViewGroup cellGroup = itemLayout;
                            if (isImage) {
                                ViewGroup.LayoutParams imageParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 150);
                                imagePreview.setLayoutParams(imageParams);
                                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                imagePreview.setImageResource(R.drawable.camera_img);
                                ArrayList<String> value = entry.getValue();
                                keyText.setText(caption.toString());
                                valueText.setVisibility(View.GONE);
                                String imagePath = value.get(0);
                                // Values starting with "/" or "content:" are treated as local
                                // URIs. Anything else keeps the camera placeholder.
                                if (!imagePath.startsWith("/") && !imagePath.startsWith("content:")) {
                                    imagePreview.setImageResource(R.drawable.camera_img);
                                } else {
                                    imagePreview.setLayoutParams(new LinearLayout.LayoutParams(150, 150));
                                    Uri uri = Uri.parse(imagePath);
                                    // The parsed Uri is stored on the preview. That is how a value
                                    // loaded from rows survives into collectRowValues without
                                    // being picked again.
                                    imagePreview.setTag(R.id.SERVER_CONTROL_TAG_NAME, uri);
                                    String path = FileTypeChecker.resolveFilePath(activity, uri);
                                    File file = new File(path);
                                    // The icon is chosen by substring tests on the resolved file
                                    // name. Only image names show the file itself; audio, video
                                    // and other files get fixed icons.
                                    if (file.getName().toLowerCase().contains("jpg")
                                            || file.getName().toLowerCase().contains("png")
                                            || file.getName().toLowerCase().contains("jpeg")) {
                                        imagePreview.setImageURI(uri);
                                    } else if (file.getName().toLowerCase().contains("mp3")
                                            || file.getName().toLowerCase().contains("m4a")) {
                                        imagePreview.setImageResource(R.drawable.audio);
                                    } else if (file.getName().toLowerCase().contains("mp4")) {
                                        imagePreview.setImageResource(R.drawable.video_icon);
                                    } else {
                                        imagePreview.setImageResource(R.drawable.file);
                                    }
                                }
                                // Hidden until the user chooses audio in showUploadChooser, which
                                // is the only choice that shows it.
                                recordLayout.setVisibility(View.GONE);
                                RelativeLayout.LayoutParams recordLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                ViewGroup.MarginLayoutParams recordParams = new LinearLayout.LayoutParams(100, 100);
                                ViewGroup.MarginLayoutParams playParams = new LinearLayout.LayoutParams(100, 100);
                                ViewGroup.MarginLayoutParams pauseParams = new LinearLayout.LayoutParams(100, 100);
                                ViewGroup.MarginLayoutParams stopParams = new LinearLayout.LayoutParams(100, 100);
                                mediaLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                ImageView playButton = new ImageView(activity);
                                ImageView pauseButton = new ImageView(activity);
                                ImageView recordButton = new ImageView(activity);
                                ImageView stopButton = new ImageView(activity);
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
                                stopButton.setPadding(16, 16, 16, 16);
                                stopParams.setMargins(16, 8, 16, 8);
                                recordLayout.addView(recordButton);
                                recordLayout.addView(pauseButton);
                                recordLayout.addView(playButton);
                                stopButton.setVisibility(View.GONE);
                                recordLayout.addView(stopButton);
                                recordLayout.setOrientation(LinearLayout.HORIZONTAL);
                                recordLayout.setLayoutParams(recordLayoutParams);
                                mediaLayout.addView(imagePreview);
                                mediaLayout.addView(recordLayout);
                                // Starts recording only with both permissions granted, otherwise
                                // requests them. The play button is passed as startRecording's
                                // first parameter, so the generated file name lands on its tag,
                                // which playRecording later reads.
                                recordButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (GridTextControl.this.hasStoragePermissions()) {
                                            callStartRecording(GridTextControl.this, playButton, imagePreview, recordButton, pauseButton, stopButton);
                                        } else {
                                            triggerPermissionRequest(GridTextControl.this);
                                        }
                                    }
                                });
                                // The pause button calls stopRecording. That stops and releases
                                // the recorder, so the recording is finished here rather than
                                // paused for resuming.
                                pauseButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        callStopRecording(GridTextControl.this, playButton, recordButton, pauseButton);
                                    }
                                });
                                // Plays the file named by the play button's tag from the current
                                // directory. After a recording, startRecording has set that
                                // directory to the uploads folder.
                                playButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        callPlayRecording(GridTextControl.this, playButton, stopButton);
                                    }
                                });
                                // Releases the player, then shows the play button again and hides
                                // stop.
                                stopButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        callReleasePlayer(GridTextControl.this, playButton, stopButton);
                                    }
                                });
                                // Tag format "<childId>grid<rowIndex>", for example "12grid3" for
                                // child 12 in row 3. collectRowValues finds the cell by this exact
                                // string.
                                imagePreview.setTag(childControls.get(j).getControlId() + "grid" + rowIndex);
                                // The child's default value lists the allowed upload kinds, for
                                // example "image,audio". showUploadChooser shows a choice for each
                                // of the words image, video, audio and file found in it.
                                String uploadTypes = childControls.get(j).getDefaultValue();
                                imagePreview.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        callShowUploadChooser(GridTextControl.this, view, uploadTypes, recordLayout);
                                    }
                                });
                                cellGroup.addView(mediaLayout);
                            }
                            // FILEUPLOAD cells show a "Select File" button carrying the same
                            // "<childId>grid<row>" tag that collectRowValues looks up.
                            if (childControls.get(j).getControlType().equalsIgnoreCase("FILEUPLOAD")) {
                                fileButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).addRule(RelativeLayout.RIGHT_OF, R.id.item_value);
                                keyText.setText(caption.toString());
                                valueText.setVisibility(View.GONE);
                                fileButton.setText("Select File");
                                fileButton.setTag(childControls.get(j).getControlId() + "grid" + rowIndex);
                                fileButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The identity hash modulo 0xFFFF becomes both the view id
                                        // and the picker's request code, so the code that comes
                                        // back also names this view.
                                        int id = System.identityHashCode(view) % 0xFFFF;
                                        view.setId(id);
                                        // The picker is not opened at all without mounted storage;
                                        // only a toast is shown.
                                        if (!DocumentUploadControl.isStorageMounted()) {
                                            Toast.makeText(view.getContext(), "Memory card not available", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        DocumentPicker.open(getActivity(GridTextControl.this), id, "");
                                    }
                                });
                                cellGroup.addView(fileButton);
                            } else if (childControls.get(j).getControlType().equalsIgnoreCase("TEXTBOX")) {
                                // The view id is the numeric sum of child id and row, so child 40
                                // in row 2 gets id 42. Lookups go by the string tag set next, not
                                // by this id.
                                int textId = childControls.get(j).getControlId() + rowIndex;
                                editText.setId(textId);
                                editText.setTag(childControls.get(j).getControlId() + "grid" + rowIndex);
                                // Multilingual text cannot be typed in place. On finger-up,
                                // InputActivity is opened with this grid, the child, its index and
                                // this EditText handed over through setBeans. Returning true
                                // consumes the touch.
                                if (childControls.get(j).isMultilingualChild()) {
                                    editText.setFocusable(false);
                                    editText.setClickable(true);
                                    final int childIndex = j;
                                    editText.setOnTouchListener(new View.OnTouchListener() {
                                        @Override
                                        public boolean onTouch(View view, MotionEvent motionEvent) {
                                            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                                                InputActivity.setBeans(GridTextControl.this, childControls.get(childIndex), childIndex, editText);
                                                getActivity(GridTextControl.this)
                                                        .startActivity(new Intent(getActivity(GridTextControl.this), InputActivity.class));
                                                return true;
                                            }
                                            return false;
                                        }
                                    });
                                }
                                if (childControls.get(j).getDataType().equalsIgnoreCase("NUMERIC")) {
                                    // DECIMAL adds TYPE_NUMBER_FLAG_DECIMAL to TYPE_CLASS_NUMBER,
                                    // allowing a decimal point.
                                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                                } else if (childControls.get(j).getDataType().equalsIgnoreCase("INTEGER")) {
                                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                                } else if (childControls.get(j).getDataType().equalsIgnoreCase("DECIMAL")) {
                                    editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                                } else if (childControls.get(j).getDataType().equalsIgnoreCase("TIME")) {
                                    Calendar calendar = Calendar.getInstance();
                                    editText.setFocusable(false);
                                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                                    editText.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            int hour = calendar.get(Calendar.HOUR_OF_DAY);
                                            int minute = calendar.get(Calendar.MINUTE);
                                            new TimePickerDialog(editText.getContext(),
                                                    new TimePickerDialog.OnTimeSetListener() {
                                                @Override
                                                public void onTimeSet(TimePicker picker, int selectedHour, int selectedMinute) {
                                                    // Hour and minute are not zero-padded, so 9:05 is
                                                    // written as "9:5:00". The length filter caps the
                                                    // text at 11 characters.
                                                    editText.setText(selectedHour + ":" + selectedMinute + ":00");
                                                }
                                            }, hour, minute, false).show();
                                        }
                                    });
                                }
                                editText.setVisibility(View.VISIBLE);
                                ViewStyler.applyEditTextColors(rowLayout.getContext(), MainActivity.currentProject, editText);
                                ViewStyler.applyEditTextColors(rowLayout.getContext(), MainActivity.currentProject, editText);
                                valueText.setVisibility(View.GONE);
                                if (!getGridOrientation().equalsIgnoreCase("FIXEDHEADER")) {
                                    keyText.setText(caption.toString() + " : ");
                                    editText.setTypeface(null, 1);
                                } else {
                                    keyText.setText(caption.toString());
                                }
                                editText.setText(entry.getValue().get(0));
                                // Every grid text box shares the activity's focus listener. The
                                // editor action below clears focus for one IME action and consumes
                                // it, which makes that listener see the focus loss.
                                editText.setOnFocusChangeListener(activity.gridFocusListener);
                                editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                    @Override
                                    public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                                        if (actionId == 6) {
                                            editText.clearFocus();
                                            return true;
                                        }
                                        return false;
                                    }
                                });
                            } else if (childControls.get(j).getControlType().equalsIgnoreCase("DROPDOWNLIST")) {
                                spinner.setId(childControls.get(j).getControlId() + rowIndex);
                                spinner.setTag(childControls.get(j).getControlId() + "grid" + rowIndex);
                                spinner.setVisibility(View.VISIBLE);
                                valueText.setVisibility(View.GONE);
                                keyText.setText(caption.toString() + " : ");
                                ArrayList<String> value = entry.getValue();
                                // When putDropdownOptions stored options for this child, the cell
                                // value is read as an option key: with {"--Select--","1"->"Red"}
                                // and value "1" the label "Red" is selected at index 1.
                                if (getDropdownOptions(childControls.get(j).getControlId()) != null
                                        && !getDropdownOptions(childControls.get(j).getControlId()).isEmpty()) {
                                    LinkedHashMap<String, String> options = getDropdownOptions(childControls.get(j).getControlId());
                                    String selected = options.get(value.get(0));
                                    ArrayList<String> optionList = new ArrayList<>(options.values());
                                    int selectedIndex = optionList.indexOf(selected);
                                    spinner.setAdapter(new ArrayAdapter<>(rowLayout.getContext(),
                                            android.R.layout.simple_spinner_item, optionList));
                                    spinner.setSelection(selectedIndex);
                                } else {
                                    // Otherwise the options come from the child's comma-separated
                                    // default value, after the prompt. For "Low,High" the list is
                                    // [--Select--, Low, High]. A stored value "High" that is found
                                    // among them is selected at position 2; a missing or empty
                                    // value leaves the prompt.
                                    String[] items = childControls.get(j).getDefaultValue().split(",");
                                    String current = value.get(0);
                                    boolean found = false;
                                    // The match ignores case, but getPosition below needs the
                                    // exact text, so the value must also match in case to be
                                    // selected.
                                    for (int k = 0; k < items.length; k++) {
                                        if (items[k].equalsIgnoreCase(current)) {
                                            found = true;
                                        }
                                    }
                                    if (current != null && !current.isEmpty() && found) {
                                        LinkedHashMap<String, String> options = new LinkedHashMap<>();
                                        String prompt = selectPrompt;
                                        options.put(prompt, prompt);
                                        for (int k = 0; k < items.length; k++) {
                                            String item = items[k];
                                            options.put(item, item);
                                        }
                                        ArrayList<String> optionList = new ArrayList<>(options.values());
                                        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(rowLayout.getContext(),
                                                android.R.layout.simple_spinner_item, optionList);
                                        spinner.setAdapter(spinnerAdapter);
                                        spinner.setSelection(spinnerAdapter.getPosition(current));
                                    } else {
                                        LinkedHashMap<String, String> options = new LinkedHashMap<>();
                                        String prompt = selectPrompt;
                                        options.put(prompt, prompt);
                                        for (int k = 0; k < items.length; k++) {
                                            String item = items[k];
                                            options.put(item, item);
                                        }
                                        ArrayList<String> optionList = new ArrayList<>(options.values());
                                        spinner.setAdapter(new ArrayAdapter<>(rowLayout.getContext(),
                                                android.R.layout.simple_spinner_item, optionList));
                                    }
                                }
                            } else if (childControls.get(j).getControlType().equalsIgnoreCase("LABEL")) {
                                valueText.setId(childControls.get(j).getControlId() + rowIndex);
                                if (!getGridOrientation().equalsIgnoreCase("FIXEDHEADER")) {
                                    keyText.setText(caption.toString() + " : ");
                                } else {
                                    keyText.setText(caption.toString());
                                }
                                if (getGridOrientation().equalsIgnoreCase("VERTICAL")) {
                                    valueText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                    valueText.setEms(10);
                                }
                                valueText.setTag(childControls.get(j).getControlId() + "grid" + rowIndex);
                                // In FIXEDHEADER mode collectRowValues reads LABEL cells back from
                                // this text through the tag set above.
                                valueText.setText(entry.getValue().get(0));
                                if (!getGridOrientation().equalsIgnoreCase("FIXEDHEADER")) {
                                    valueText.setTypeface(null, 1);
                                }
                            } else if (childControls.get(j).getControlType().equalsIgnoreCase("CHECKBOX")) {
                                // One checkbox is inflated for each comma-separated item of the
                                // default value, and they all share the tag "<childId>grid<row>".
                                // collectRowValues reads the first one findViewWithTag meets.
                                checkboxLayout.setVisibility(View.VISIBLE);
                                if (!getGridOrientation().equalsIgnoreCase("FIXEDHEADER")) {
                                    keyText.setText(caption.toString() + " : ");
                                } else {
                                    keyText.setText(caption.toString());
                                }
                                valueText.setVisibility(View.GONE);
                                String[] options = childControls.get(j).getDefaultValue().split(",");
                                for (int k = 0; k < options.length; k++) {
                                    View checkboxView = (LinearLayout) LayoutInflater.from(rowContainer.getContext())
                                            .inflate(R.layout.layout_checkbox_control, null);
                                    CheckBox checkBox = (CheckBox) checkboxView.findViewById(R.id.checkBox1);
                                    getControlTagName();
                                    checkBox.setTag(childControls.get(j).getControlId() + "grid" + rowIndex);
                                    // ROW carries the cell's index within its row, and COLUMN
                                    // carries the row's index i within this batch of newRows. The
                                    // listener sends COLUMN as the position.
                                    checkBox.setTag(R.id.ROW, Integer.valueOf(cellIndex));
                                    checkBox.setTag(R.id.COLUMN, Integer.valueOf(i));
                                    checkBox.setId(checkboxGroupId);
                                    checkBox.setText("");
                                    ProjectBean project = MainActivity.currentProject;
                                    if (project != null) {
                                        checkBox.setTextColor(project.getLabelTextColor());
                                    } else {
                                        checkBox.setTextColor(MainActivity.appSettings.getLabelColor());
                                    }
                                    // A default value of exactly "Y" starts the box checked. A
                                    // non-empty stored value then decides by its first letter:
                                    // "Yes" or "y" checks it, "N" unchecks it, and "" keeps the
                                    // default.
                                    if (childControls.get(j).getDefaultValue().equalsIgnoreCase("Y")) {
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
                                    final int childIndex = j;
                                    // Each change runs the grid's event validation for this child
                                    // and row through ControlEventHandler against the parent
                                    // group. The new checked state is not placed in the
                                    // ValidationBean.
                                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                                            View checkedView = (CheckBox) button;
                                            ((Integer) checkedView.getTag(R.id.ROW)).intValue();
                                            int column = (Integer) checkedView.getTag(R.id.COLUMN);
                                            ValidationBean validationBean = new ValidationBean();
                                            validationBean.setControlId(GridTextControl.this.getControlId());
                                            validationBean.setBeanEventArrayList(getEvents(GridTextControl.this));
                                            validationBean.setFormId(GridTextControl.this.getFormId());
                                            validationBean.setPosition(String.valueOf(column));
                                            validationBean.setContext(getActivity(GridTextControl.this));
                                            validationBean.setGridPositionClick(String.valueOf(column));
                                            validationBean.setChildControlId(childControls.get(childIndex).getControlId());
                                            new ControlEventHandler().validate(validationBean, getParentGroup(GridTextControl.this));
                                        }
                                    });
                                    checkboxLayout.addView(checkboxView);
                                }
                                checkboxGroupId++;
                            } else if (childControls.get(j).getControlType().equalsIgnoreCase("RADIOBUTTON")) {
                                // The radio group takes the child's id, and each button takes its
                                // option index as id. In edit mode the button whose text equals
                                // the saved value is checked; otherwise the first option is
                                // checked.
                                RadioGroup radioGroup = (RadioGroup) cell.findViewById(R.id.radioGrid1);
                                radioGroup.setTag(childControls.get(j));
                                radioGroup.setId(childControls.get(j).getControlId());
                                String[] options = childControls.get(j).getDefaultValue().split(",");
                                for (int k = 0; k < options.length; k++) {
                                    RadioButton radioButton = new RadioButton(activity);
                                    radioButton.setId(k);
                                    String tagName = getControlTagName() + k;
                                    radioButton.setTag("gridText" + tagName);
                                    radioButton.setText(options[k]);
                                    ProjectBean project = MainActivity.currentProject;
                                    if (project != null) {
                                        radioButton.setTextColor(project.getLabelTextColor());
                                    } else {
                                        radioButton.setTextColor(MainActivity.appSettings.getLabelColor());
                                    }
                                    radioGroup.addView(radioButton);
                                    MainActivity mainActivity = activity;
                                    if (mainActivity.isEditMode) {
                                        String savedValue = entry.getValue().get(0);
                                        if (savedValue != null && radioButton.getText().toString().equalsIgnoreCase(savedValue)) {
                                            radioButton.setChecked(true);
                                        }
                                    } else if (k == 0) {
                                        radioButton.setChecked(true);
                                    }
                                }
                            } else if (childControls.get(j).getControlType().equalsIgnoreCase("DOWNLOAD_FILE")) {
                                // DOWNLOAD_FILE cells start with the control name as file name and
                                // the default value as link. The branches below replace both
                                // according to storage mode and whether the value is a local path.
                                ImageView downloadButton = (ImageView) cell.findViewById(R.id.btnDwnld);
                                downloadButton.setLayoutParams(new LinearLayout.LayoutParams(100, 100));
                                valueText.setVisibility(View.GONE);
                                keyText.setText(childControls.get(j).getControlName());
                                downloadButton.setVisibility(View.VISIBLE);
                                downloadButton.setTag(R.id.SELECTED_FILE, childControls.get(j).getControlName());
                                downloadButton.setTag(R.id.DOWNLOAD_FILE_LINK, childControls.get(j).getDefaultValue());
                                ArrayList<String> value = entry.getValue();
                                String fileRef = value.get(0);
                                if (MainActivity.currentProject.getStorage() != null
                                        && MainActivity.currentProject.getStorage().equalsIgnoreCase("Nuxeo")) {
                                    // A remote reference containing "=" is cut down to the text
                                    // between the first "=" and the next "&": "doc?id=abc&x=1"
                                    // becomes "abc". FileFetchTask is given the form id as its
                                    // first argument, and later fills in the tags through
                                    // showDownloadedFile.
                                    if (!fileRef.startsWith("/") && !fileRef.startsWith("content:")) {
                                        if (fileRef.contains("=")) {
                                            fileRef = fileRef.split("=")[1].split("&")[0];
                                        }
                                        new FileFetchTask(String.valueOf(activity.currentForm.getFormId()), fileRef, downloadButton,
                                                childControls.get(j).getIsLabel()).execute();
                                    } else {
                                        // Local paths, starting with "/" or "content:", are shown
                                        // at once and resolved to a file path for the link and
                                        // name tags.
                                        Uri uri = Uri.parse(fileRef);
                                        downloadButton.setImageURI(uri);
                                        String path = FileTypeChecker.resolveFilePath(activity, uri);
                                        File file = new File(path);
                                        downloadButton.setTag(R.id.DOWNLOAD_FILE_LINK, file.toString());
                                        downloadButton.setTag(R.id.SELECTED_FILE, file.getName().toLowerCase());
                                    }
                                } else if (!fileRef.startsWith("/") && !fileRef.startsWith("content:")) {
                                    // The download URL is built from the server base and the
                                    // stored reference. The display name comes from the third
                                    // element of the cell's value list and is "" when that element
                                    // is absent.
                                    String url = ServerConfig.baseUrl + "File_Handler?FILE=" + fileRef;
                                    downloadButton.setTag(R.id.DOWNLOAD_FILE_LINK, url);
                                    String fileName;
                                    if (value.size() > 2) {
                                        fileName = value.get(2);
                                    } else {
                                        fileName = "";
                                    }
                                    downloadButton.setTag(R.id.SELECTED_FILE, fileName);
                                    if (fileName.toLowerCase().contains("mp4")) {
                                        downloadButton.setImageResource(R.drawable.play_arrow);
                                    } else if (fileName.toLowerCase().contains("mp3") || fileName.toLowerCase().contains("m4a")) {
                                        downloadButton.setImageResource(R.drawable.audio);
                                    } else if (fileName.toLowerCase().contains("jpg") || fileName.toLowerCase().contains("png")
                                            || fileName.toLowerCase().contains("jpeg")) {
                                        downloadButton.setImageResource(R.drawable.image);
                                    } else {
                                        downloadButton.setImageResource(R.drawable.file);
                                    }
                                    // Display mode "AS" with an image name loads the image itself
                                    // through Glide, with an animated placeholder. Outside
                                    // FIXEDHEADER the image fills the cell.
                                    if (childControls.get(j).getIsLabel().equalsIgnoreCase("AS")
                                            && (fileName.toLowerCase().contains("jpg") || fileName.toLowerCase().contains("png")
                                            || fileName.toLowerCase().contains("jpeg"))) {
                                        if (!getGridOrientation().equalsIgnoreCase("FIXEDHEADER")) {
                                            downloadButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                            downloadButton.setScaleType(ImageView.ScaleType.FIT_XY);
                                        }
                                        Glide.with(activity).load(url)
                                                .placeholder(R.drawable.progress_animation).into(downloadButton);
                                    }
                                } else {
                                    Uri uri = Uri.parse(fileRef);
                                    String path = FileTypeChecker.resolveFilePath(activity, uri);
                                    File file = new File(path);
                                    downloadButton.setTag(R.id.DOWNLOAD_FILE_LINK, String.valueOf(file));
                                    String fileName = file.getName().toLowerCase();
                                    downloadButton.setTag(R.id.SELECTED_FILE, fileName);
                                    if (file.getName().toLowerCase().contains("jpg")
                                            || file.getName().toLowerCase().contains("png")
                                            || file.getName().toLowerCase().contains("jpeg")) {
                                        downloadButton.setImageResource(R.drawable.image);
                                    } else if (file.getName().toLowerCase().contains("mp3")
                                            || file.getName().toLowerCase().contains("m4a")) {
                                        downloadButton.setImageResource(R.drawable.audio);
                                    } else if (file.getName().toLowerCase().contains("mp4")) {
                                        downloadButton.setImageResource(R.drawable.video_icon);
                                    } else {
                                        downloadButton.setImageResource(R.drawable.file);
                                    }
                                    if (childControls.get(j).getIsLabel().equalsIgnoreCase("AS")
                                            && (fileName.toLowerCase().contains("jpg") || fileName.toLowerCase().contains("png")
                                            || fileName.toLowerCase().contains("jpeg"))) {
                                        if (!getGridOrientation().equalsIgnoreCase("FIXEDHEADER")) {
                                            downloadButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                            downloadButton.setScaleType(ImageView.ScaleType.FIT_XY);
                                        }
                                        downloadButton.setImageURI(uri);
                                    }
                                }
                                final int childIndex = j;
                                // Taps go to onFileItemClick, which reads the keyed tags set
                                // above.
                                downloadButton.setOnClickListener(v -> onFileItemClick(childControls, childIndex, downloadButton, v));
                                // This plain tag is separate from the keyed tags set above, so
                                // both survive.
                                downloadButton.setTag(childControls.get(j).getControlId() + "grid" + rowIndex);
                            } else {
                                // Unhandled control types show "--" for both label and value.
                                keyText.setText("--");
                                valueText.setText("--");
                            }
                            cell.setTag("child_view_tag" + i + position);
                            rowLayout.addView(cell);
                            position++;
                            cellIndex++;
                        }
                    }
                }
                // rowIndex advances once per row, even when none of the row's keys matched a
                // child.
                rowIndex++;
                rowContainer.addView(rowLayout);
                if (rowContainer.getChildCount() > 0) {
                    rowContainer.setTag("RootView" + i);
                    container.addView(rowContainer);
                }
            }
            // The activity's errorCount is set to the number of rows drawn so far.
            activity.errorCount = rowIndex;
        } else {
            // RecyclerView style: rows are merged into the shared list and the adapter is
            // notified.
            if (getVisibility().equalsIgnoreCase("Y")) {
                layoutView.setVisibility(View.VISIBLE);
            }
            new ArrayList<>();
            // With no new rows, a full reload in replace mode empties the grid, its file URIs and
            // the adapter. Append modes change nothing, and a single-column fill returns
            // untouched. The paging update at the end is skipped.
            if (newRows.size() == 0) {
                LinearLayout root = (LinearLayout) rootView;
                if (childControlId.equalsIgnoreCase("")) {
                    if (rowPosition.equalsIgnoreCase("-3")) {
                        rows.addAll(newRows);
                    } else if (getBindMode(eventKey).equalsIgnoreCase("A")) {
                        rows.addAll(newRows);
                    } else {
                        rows.clear();
                        rows.addAll(newRows);
                        fileUris.clear();
                        RecyclerView.Adapter gridAdapter = adapter;
                        if (gridAdapter != null) {
                            gridAdapter.notifyDataSetChanged();
                        }
                    }
                }
                return;
            }
            // The caption is set up again on every non-empty bind, and is hidden when the caption
            // type is "DO NOT SHOW".
            TextView caption = captionView = MainActivity.showCaptionView((LinearLayout) layoutView,
                    activity.currentForm.getTextViewLabelOrientation());
            ViewStyler.applyLabelTextColor(activity, MainActivity.currentProject, caption);
            ViewStyler.applyCaptionStyle(captionView, this, activity);
            captionView.setTag(getLevelTagName());
            captionView.setText(ViewStyler.buildRequiredLabel(getControlCaption(), getMendatoryControl()));
            ViewStyler.applyLabelTextColor(activity, MainActivity.currentProject, captionView);
            ViewStyler.applyCaptionStyle(captionView, this, activity);
            if (getCaptionType().equalsIgnoreCase("DO NOT SHOW")) {
                captionView.setVisibility(View.GONE);
            }
            ArrayList<ChieldControlBean> childControls = getChildControl();
            StringBuilder optionsBuilder = new StringBuilder();
            new ArrayList<>();
            // An empty childControlId means the whole grid is being reloaded. rowPosition "-3" and
            // a stored mode of "A" append the new rows. Anything else, including the "O" that
            // getBindMode returns for an unknown key, replaces all rows and drops the per-row file
            // URIs.
            if (childControlId.equalsIgnoreCase("")) {
                if (rowPosition.equalsIgnoreCase("-3")) {
                    rows.addAll(newRows);
                } else if (getBindMode(eventKey).equalsIgnoreCase("A")) {
                    rows.addAll(newRows);
                } else {
                    rows.clear();
                    rows.addAll(newRows);
                    fileUris.clear();
                }
            }
            String controlType = "";
            String mode = "";
            String controlName = "";
            // For a single-column fill, the target child is the one whose id matches
            // childControlId under parentControlId. If none matches, controlType, controlName and
            // mode stay "".
            if (!childControlId.isEmpty()) {
                for (int i = 0; i < childControls.size(); i++) {
                    ChieldControlBean child = childControls.get(i);
                    if (child.getParentControlId() == parentControlId && String.valueOf(child.getControlId()).equalsIgnoreCase(childControlId)) {
                        controlType = child.getControlType();
                        controlName = child.getControlName();
                        mode = child.getMode();
                        break;
                    }
                }
            }
            // A full reload flattens every cell into flatValues twice, under the column name and
            // under "<childId>#<row>". For example, "Qty" holding "5" in row 2 for child 7 stores
            // "Qty"->"5" and "7#2"->"5". Because the column-name key is shared by all rows, the
            // last row's value is what stays under it.
            if (childControlId.equalsIgnoreCase("")) {
                for (int i = 0; i < rows.size(); i++) {
                    for (Map.Entry<String, ArrayList<String>> entry : rows.get(i).entrySet()) {
                        ArrayList<String> value = entry.getValue();
                        flatValues.put(entry.getKey(), value.get(0));
                        for (int j = 0; j < childControls.size(); j++) {
                            ChieldControlBean child = childControls.get(j);
                            if (child.getControlName().equalsIgnoreCase(entry.getKey())) {
                                flatValues.put(child.getControlId() + "#" + i, value.get(0));
                            }
                        }
                    }
                }
                // carry dependent dropdown values over from the previous row to the newly added one
                if (rows.size() > 1) {
                    LinkedHashMap<String, ArrayList<String>> previousRow = rows.get(rows.size() - 2);
                    LinkedHashMap<String, ArrayList<String>> lastRow = rows.get(rows.size() - 1);
                    for (Map.Entry<String, ArrayList<String>> entry : previousRow.entrySet()) {
                        for (Map.Entry<String, ArrayList<String>> lastEntry : lastRow.entrySet()) {
                            if (entry.getKey().equalsIgnoreCase(lastEntry.getKey())) {
                                for (int j = 0; j < childControls.size(); j++) {
                                    if (lastEntry.getKey().equalsIgnoreCase(childControls.get(j).getControlName())
                                            && childControls.get(j).getControlType().equalsIgnoreCase("DROPDOWNLIST")) {
                                        ArrayList<String> list = new ArrayList<>();
                                        String selected = lastEntry.getValue().get(0);
                                        // && binds tighter than ||. The previous row's value is
                                        // copied when the child's mode is neither "A" nor "", or
                                        // when the new row's cell is empty.
                                        if (!childControls.get(j).getMode().equalsIgnoreCase("A")
                                                && !childControls.get(j).getMode().equalsIgnoreCase("")
                                                || lastEntry.getValue().get(0).equalsIgnoreCase("")) {
                                            list.add(entry.getValue().get(0));
                                        } else {
                                            // Otherwise the new row's selection is recorded as a
                                            // dependent value, and a real selection is appended:
                                            // previous "Red," with selection "Blue" becomes
                                            // "Red,Blue,". If the previous value already contains
                                            // the selection, it is kept as is.
                                            dependentValues.put(childControls.get(j).getControlId() + "_" + (rows.size() - 1), selected);
                                            StringBuilder valueBuilder = new StringBuilder();
                                            if (selected.equalsIgnoreCase("--Select--")) {
                                                // A prompt selection skips the put below and leaves
                                                // the new row's cell as it was.
                                                continue;
                                            }
                                            if (entry.getValue().get(0).contains(selected)) {
                                                list = new ArrayList<>();
                                                list.add(entry.getValue().get(0));
                                            } else {
                                                list.add(String.valueOf(valueBuilder.append(entry.getValue().get(0))
                                                        .append(selected).append(",")));
                                            }
                                        }
                                        lastRow.put(lastEntry.getKey(), list);
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Single-column fill: the incoming rows are reduced to one string, joined. For a
                // dropdown it is the comma list "--Select--,a,b,"; for other types it is the first
                // row's value under "<childControlId>#0".
                ArrayList<String> list = new ArrayList<>();
                optionsBuilder.append("--Select--,");
                String joined = String.valueOf(optionsBuilder);
                String firstValue = "";
                for (int i = 0; i < newRows.size(); i++) {
                    LinkedHashMap<String, ArrayList<String>> row = newRows.get(i);
                    String optionKey = "";
                    int column = 0;
                    for (Map.Entry<String, ArrayList<String>> entry : row.entrySet()) {
                        ArrayList<String> value = entry.getValue();
                        if (entry.getKey().contains("#")) {
                            flatValues.put(entry.getKey(), value.get(0));
                            // A "#" entry holding one element uses that element as the option;
                            // with more elements, element 1, the label, is used.
                            if (controlType.equalsIgnoreCase("DROPDOWNLIST")) {
                                if (value.size() == 1) {
                                    list.add(value.get(0));
                                    optionsBuilder.append(value.get(0));
                                    optionsBuilder.append(",");
                                    joined = String.valueOf(optionsBuilder);
                                } else {
                                    list.add(value.get(1));
                                    optionsBuilder.append(value.get(1));
                                    optionsBuilder.append(",");
                                    joined = String.valueOf(optionsBuilder);
                                }
                            } else if (i == 0) {
                                firstValue = row.get(childControlId + "#" + i).get(0);
                            }
                        } else if (entry.getKey().equalsIgnoreCase("EVENT_CONTROL")) {
                            eventControl = value.get(0);
                        } else if (entry.getKey().equalsIgnoreCase("AC_ID")) {
                            acId = value.get(0);
                        } else if (controlType.equalsIgnoreCase("DROPDOWNLIST")) {
                            if (column == 1) {
                                String label = entry.getValue().get(0);
                                optionsBuilder.append(label);
                                optionsBuilder.append(",");
                                joined = String.valueOf(optionsBuilder);
                                flatValues.put(optionKey, label);
                            } else {
                                optionKey = entry.getValue().get(0);
                            }
                            column++;
                        }
                    }
                }
                if (!controlType.equalsIgnoreCase("DROPDOWNLIST")) {
                    joined = firstValue;
                }
                // "-1" writes the joined value into the matching column of every existing row.
                // When acId names an event that has an execute condition, only rows where
                // FormulaEngine evaluates that condition, with the row index, to "true" are
                // changed.
                if (rowPosition.equalsIgnoreCase("-1")) {
                    FormulaEngine evaluator = new FormulaEngine();
                    boolean hasCondition = false;
                    for (int i = 0; i < rows.size(); i++) {
                        LinkedHashMap<String, ArrayList<String>> row = rows.get(i);
                        for (Map.Entry<String, ArrayList<String>> entry : row.entrySet()) {
                            if (entry.getKey().equalsIgnoreCase(controlName)) {
                                ControlBeanEvent event;
                                if (acId != null) {
                                    event = null;
                                    for (int k = 0; k < activity.controlEvents.size(); k++) {
                                        event = activity.controlEvents.get(k);
                                        if (event.getExecute_Condition() != null
                                                && (acId.equalsIgnoreCase(String.valueOf(event.getQueryId()))
                                                && StringUtils.hasValue(event.getExecute_Condition()))) {
                                            hasCondition = true;
                                            break;
                                        }
                                    }
                                } else {
                                    event = null;
                                }
                                if (hasCondition) {
                                    if (evaluator.buildOperandValues(parentGroup, activity.controlsById, event.getExecute_Condition(), String.valueOf(i))
                                            .equalsIgnoreCase("true")) {
                                        ArrayList<String> newValue = new ArrayList<>();
                                        newValue.add(joined);
                                        row.put(entry.getKey(), newValue);
                                    }
                                } else if (controlType.equalsIgnoreCase("DROPDOWNLIST")) {
                                    ArrayList<String> newValue = new ArrayList<>();
                                    if ((mode.equalsIgnoreCase("A") || mode.equalsIgnoreCase(""))
                                            && !entry.getValue().get(0).equalsIgnoreCase("")) {
                                        String[] parts = joined.split(",");
                                        if (parts.length == 2) {
                                            dependentValues.put(childControlId + "_" + i, parts[1]);
                                        }
                                        StringBuilder valueBuilder = new StringBuilder();
                                        for (int k = 0; k < parts.length; k++) {
                                            if (!parts[k].equalsIgnoreCase("--Select--")) {
                                                if (entry.getValue().get(0).contains(parts[k])) {
                                                    newValue = new ArrayList<>();
                                                    newValue.add(entry.getValue().get(0));
                                                } else {
                                                    valueBuilder.append(entry.getValue().get(0));
                                                    valueBuilder.append(parts[k]);
                                                    valueBuilder.append(",");
                                                    newValue.add(String.valueOf(valueBuilder));
                                                }
                                            }
                                        }
                                    } else {
                                        // Without a merge, the whole option list, such as
                                        // "--Select--,Red,Blue,", replaces the cell.
                                        newValue.add(joined);
                                    }
                                    row.put(entry.getKey(), newValue);
                                } else {
                                    ArrayList<String> newValue = new ArrayList<>();
                                    newValue.add(joined);
                                    row.put(entry.getKey(), newValue);
                                }
                            }
                        }
                    }
                } else {
                    // Any other rowPosition is parsed as a row index, which must exist in rows,
                    // and only that row's matching column is replaced.
                    LinkedHashMap<String, ArrayList<String>> row = rows.get(Integer.parseInt(rowPosition));
                    for (Map.Entry<String, ArrayList<String>> entry : row.entrySet()) {
                        if (entry.getKey().equalsIgnoreCase(controlName)) {
                            ArrayList<String> newValue = new ArrayList<>();
                            newValue.add(joined);
                            row.put(entry.getKey(), newValue);
                        }
                    }
                }
            }
            int firstVisible;
            // The scroll position and the pixel offset of the first visible row are saved before
            // notifying, so the list can be put back where the user left it.
            if (adapter != null) {
                firstVisible = layoutManager.findFirstVisibleItemPosition();
                lastState = adapter.tagKey;
                rowMaps.clear();
            } else {
                firstVisible = 0;
            }
            // rowValues is refreshed from the merged rows before the adapter rebinds, which resets
            // dropdown entries to the prompt unless a dependent value overrides them.
            syncRowValues();
            // The view cache is sized to hold every row's views, so scrolled-away rows are not
            // rebound.
            recyclerView.setItemViewCacheSize(rows.size());
            View firstChild = recyclerView.getChildAt(0);
            int offset;
            if (firstChild == null) {
                offset = 0;
            } else {
                offset = firstChild.getTop() - recyclerView.getPaddingTop();
            }
            // The notification mirrors the merge above. Appends ("-3", or a stored mode of "A")
            // take the first two branches. A full replace or a "-1" column fill
            // takes the generic path. A single-row fill targets rowPosition.
            if (adapter != null) {
                if (childControlId.equalsIgnoreCase("")) {
                    if (rowPosition.equalsIgnoreCase("-3")) {
                        // Appends announce only the new tail: with 25 rows after merging 5 new
                        // ones, items 20 to 24 are reported as inserted.
                        adapter.notifyItemRangeInserted(rows.size() - newRows.size(), newRows.size());
                    } else if (getBindMode(eventKey).equalsIgnoreCase("A")) {
                        adapter.notifyItemRangeInserted(rows.size() - newRows.size(), newRows.size());
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else if (rowPosition.equalsIgnoreCase("-1")) {
                    adapter.notifyDataSetChanged();
                } else {
                    // A single-row fill refreshes only that row, so the rest of the list keeps its
                    // views.
                    adapter.notifyItemChanged(Integer.parseInt(rowPosition));
                    adapter.notifyItemRangeChanged(Integer.parseInt(rowPosition), 1);
                }
            } else {
                // The first non-empty bind creates the adapter over the same rows and
                // dependentValues objects, so later merges into them are visible to it. append,
                // eventKey and requestTag are taken from this first bind only.
                FormGridAdapter gridAdapter = adapter = new FormGridAdapter(activity, rows, append, eventKey, childControls, this,
                        events, parentGroup, new FormSettings() {}, dependentValues, requestTag, projectKey);
                recyclerView.setAdapter(gridAdapter);
            }
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            activity.errorCount = rows.size();
            // findFirstVisibleItemPosition returns -1 when nothing is visible, and no scroll is
            // restored then.
            if (firstVisible != -1) {
                layoutManager.scrollToPositionWithOffset(firstVisible, offset);
            }
        }
        // Only grids not marked for saving page: the requested page becomes current and the
        // buttons are set from the size of this batch.
        if (getToBeSaved().equalsIgnoreCase("N")) {
            currentPage = pendingPage;
            updatePagingButtons(newRows, layoutView);
        }
    }

    /**
     * Reads every cell into a map keyed "<childId>#<n>" for saving, and queues an UploadMapping
     * with dbKey as unique id for each file cell. It returns null once any mandatory check fails.
     * FIXEDHEADER grids are read from their views by tag; others are read from the rows and
     * rowValues of the grid registered under controlId.
     */
    public LinkedHashMap<String, String> collectRowValues(MainActivity activity, int controlId, String dbKey, LinearLayout linLayout) {

        if (getGridOrientation().equalsIgnoreCase("FIXEDHEADER")) {
            LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
            validationFailed = false;

            // sno counts cells across all rows, not rows. With three children, the second child of
            // row 1 is saved as "<childId>#4".
            int sno = 0;
            ArrayList<ChieldControlBean> childControls = getChildControl();
            // A break on a failed check leaves only the inner children loop. Later rows are still
            // read, and the null return comes at the end.
            for (int i = 0; i <= rowIndex - 1; i++) {

                for (int j = 0; j < childControls.size(); j++) {

                    if (childControls.get(j).getControlType().equalsIgnoreCase("LABEL")) {

                        // The cell is found by the "<childId>grid<row>" tag that bindRows gave it;
                        // the error is shown on that view.
                        TextView textView = (TextView) linLayout.findViewWithTag(childControls.get(j).getControlId() + "grid" + i);
                        if (childControls.get(j).getMandatory().equalsIgnoreCase("Y") && textView.getText().toString().equalsIgnoreCase("")) {
                            textView.setError(childControls.get(j).getCaption() + " is Mandatory");
                            textView.setFocusable(true);
                            validationFailed = true;
                            break;
                        } else {
                            linkedHashMap.put(childControls.get(j).getControlId() + "#" + sno, textView.getText().toString());
                        }
                    } else {
                        if (childControls.get(j).getControlType().equalsIgnoreCase("TEXTBOX")) {

                            EditText editText = (EditText) linLayout.findViewWithTag(childControls.get(j).getControlId() + "grid" + i);
                            if (childControls.get(j).isMultilingualChild()) {
                                Map wordKeyWithTranslations = (Map) editText.getTag(R.id.MULTILINGUAL_INPUT_DATA);
                            }

                            if (childControls.get(j).getMandatory().equalsIgnoreCase("Y") && editText.getText().toString().equalsIgnoreCase("")) {
                                editText.setError(childControls.get(j).getCaption() + " is Mandatory");
                                editText.setFocusable(true);
                                validationFailed = true;
                                break;
                            } else {
                                linkedHashMap.put(childControls.get(j).getControlId() + "#" + sno, editText.getText().toString());
                            }
                        } else {
                            if (childControls.get(j).getControlType().equalsIgnoreCase("DROPDOWNLIST")) {
                                Spinner spinner = (Spinner) linLayout.findViewWithTag(childControls.get(j).getControlId() + "grid" + i);

                                // A mandatory dropdown still on the prompt fails, and the error is
                                // shown on the selected item's view.
                                if (childControls.get(j).getMandatory().equalsIgnoreCase("Y") && spinner.getSelectedItem().toString().equalsIgnoreCase("--Select--")) {
                                    ((TextView) spinner.getSelectedView()).setError(childControls.get(j).getCaption() + " is Mandatory");
                                    spinner.setFocusable(true);
                                    validationFailed = true;
                                    break;
                                } else {
                                    linkedHashMap.put(childControls.get(j).getControlId() + "#" + sno, spinner.getSelectedItem().toString());
                                }

                            } else {
                                if (childControls.get(j).getControlType().equalsIgnoreCase("CHECKBOX")) {
                                    // Only the first checkbox carrying the tag is read, and it is
                                    // saved as "Y" or "N".
                                    CheckBox checkBox = linLayout.findViewWithTag(childControls.get(j).getControlId() + "grid" + i);
                                    if (checkBox.isChecked()) {
                                        linkedHashMap.put(childControls.get(j).getControlId() + "#" + sno, "Y");
                                    } else {
                                        linkedHashMap.put(childControls.get(j).getControlId() + "#" + sno, "N");
                                    }
                                } else {

                                    if (childControls.get(j).getControlType().equalsIgnoreCase("IMAGE")) {
                                        ImageView imageView = linLayout.findViewWithTag(childControls.get(j).getControlId() + "grid" + i);

                                        if (imageView != null) {
                                            // The Uri under SERVER_CONTROL_TAG_NAME is set by
                                            // bindRows for local images and by startRecording for
                                            // recordings. Without it the cell is saved as an empty
                                            // string, unless the cell is mandatory.
                                            Object filePath = imageView.getTag(R.id.SERVER_CONTROL_TAG_NAME);
                                            if (filePath != null) {
                                                Uri fileUri = (Uri) filePath;

                                                // Only the file name is saved in the cell value. The
                                                // Uri and the resolved path go into the
                                                // UploadMapping, which is added to the activity's
                                                // upload list.
                                                String path = FileTypeChecker.resolveFilePath(this.activity.getApplicationContext(), fileUri);
                                                File file = new File(path);
                                                if (childControls.get(j).getMandatory().equalsIgnoreCase("Y") && fileUri.toString().equalsIgnoreCase("")) {
                                                    Toast.makeText(activity, "Image In grid is Mandatory", Toast.LENGTH_LONG).show();
                                                    validationFailed = true;
                                                    break;
                                                } else {
                                                    linkedHashMap.put(childControls.get(j).getControlId() + "#" + sno, file.getName());
                                                    UploadMapping uploadMapping = new UploadMapping();
                                                    uploadMapping.setControlId(getControlId());
                                                    uploadMapping.setFormId(formId);
                                                    uploadMapping.setUniqueId(dbKey + "");
                                                    uploadMapping.setFileName(file.getName());
                                                    uploadMapping.setFileUri(fileUri);
                                                    uploadMapping.setFormName(formName);
                                                    uploadMapping.setChildControlId(childControls.get(j).getControlId());
                                                    uploadMapping.setFilePath(path);
                                                    this.activity.uploadMappings.add(uploadMapping);
                                                    int docTag = 0;
                                                    // Setting the tag value after the add still reaches
                                                    // the queued entry, since the list holds the same
                                                    // object.
                                                    uploadMapping.setDocTagValue(docTag);
                                                }
                                            } else if (childControls.get(j).getMandatory().equalsIgnoreCase("Y")) {
                                                Toast.makeText(activity, "Image In grid is Mandatory", Toast.LENGTH_LONG).show();
                                                validationFailed = true;
                                                break;
                                            } else {
                                                linkedHashMap.put(childControls.get(j).getControlId() + "#" + sno, "");
                                            }
                                        } else {
                                            linkedHashMap.put(childControls.get(j).getControlId() + "#" + sno, "");
                                        }
                                    } else {
                                        // The file button carries the chosen Uri and path as keyed
                                        // tags. Without the Uri tag the cell counts as empty,
                                        // which fails only when the cell is mandatory.
                                        if (childControls.get(j).getControlType().equalsIgnoreCase("FILEUPLOAD")) {
                                            View fileItem = linLayout.findViewWithTag(childControls.get(j).getControlId() + "grid" + i);
                                            Object selectedUri = fileItem.getTag(R.id.SELECTED_FILE_URI);
                                            Uri fileUri;
                                            String filePath;
                                            if (selectedUri != null) {
                                                fileUri = (Uri) fileItem.getTag(R.id.SELECTED_FILE_URI);
                                                filePath = fileItem.getTag(R.id.SELECTED_FILE).toString();
                                            } else {
                                                fileUri = null;
                                                filePath = "";
                                            }
                                            if (childControls.get(j).getMandatory().equalsIgnoreCase("Y") && (fileUri == null || filePath.toString().equalsIgnoreCase(""))) {
                                                Toast.makeText(activity, "Select File is Mandatory", Toast.LENGTH_LONG).show();
                                                validationFailed = true;
                                                break;
                                            } else {
                                                if (fileUri != null && !filePath.toString().equalsIgnoreCase("")) {
                                                    File file = new File(filePath);
                                                    linkedHashMap.put(childControls.get(j).getControlId() + "#" + sno, file.getName());
                                                    UploadMapping uploadMapping = new UploadMapping();
                                                    uploadMapping.setControlId(getControlId());
                                                    uploadMapping.setFormId(formId);
                                                    uploadMapping.setFormName(formName);
                                                    uploadMapping.setUniqueId(dbKey + "");
                                                    uploadMapping.setFileName(file.getName());
                                                    uploadMapping.setFileUri(fileUri);
                                                    uploadMapping.setFilePath(filePath);
                                                    this.activity.uploadMappings.add(uploadMapping);
                                                    int docTag = 0;
                                                    uploadMapping.setDocTagValue(docTag);
                                                } else {
                                                    linkedHashMap.put(childControls.get(j).getControlId() + "#" + sno, "");
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    }
                    sno++;
                }
            }

            if (validationFailed) {
                return null;
            }

            return linkedHashMap;
        } else {
            LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
            // The rows are read from the grid registered under controlId, while the columns come
            // from this grid's children.
            ControlBean controlBean = activity.controlsById.get(controlId);
            if (controlBean instanceof GridTextControl) {
                validationFailed = false;

                ArrayList<LinkedHashMap<String, ArrayList<String>>> gridRows = ((GridTextControl) controlBean).getRows();
                ArrayList<ChieldControlBean> childControls = getChildControl();
                for (int rowIndex = 0; rowIndex < gridRows.size(); rowIndex++) {

                    LinkedHashMap<String, ArrayList<String>> row = gridRows.get(rowIndex);

                    // Once a check fails, later rows are skipped. A break here leaves only the
                    // entry loop, so the remaining children of the current row are still stored.
                    if (!validationFailed) {

                        for (int j = 0; j < childControls.size(); j++) {
                            matched = false;

                            for (Map.Entry<String, ArrayList<String>> entry : row.entrySet()) {

                                if (entry.getKey().equalsIgnoreCase(childControls.get(j).getControlName())) {
                                    ArrayList<String> value = entry.getValue();
                                    matched = true;

                                    if (childControls.get(j).getControlType().equalsIgnoreCase("CHECKBOX")) {
                                        // Any value other than "Y", ignoring case, is saved as
                                        // "N".
                                        if (value.get(0).equalsIgnoreCase("Y")) {
                                            linkedHashMap.put(childControls.get(j).getControlId() + "#" + rowIndex, "Y");
                                        } else {
                                            linkedHashMap.put(childControls.get(j).getControlId() + "#" + rowIndex, "N");
                                        }
                                    } else {
                                        if (childControls.get(j).getControlType().equalsIgnoreCase("LABEL")) {
                                            if (childControls.get(j).getMandatory().equalsIgnoreCase("Y") && value.get(0).equalsIgnoreCase("")) {
                                                Toast.makeText(activity, childControls.get(j).getCaption() + " is Mandatory at index " + rowIndex, Toast.LENGTH_SHORT).show();
                                                validationFailed = true;
                                                break;
                                            }
                                            linkedHashMap.put(childControls.get(j).getControlId() + "#" + rowIndex, value.get(0));
                                        } else {
                                            if (childControls.get(j).getControlType().equalsIgnoreCase("TEXTBOX")) {
                                                if (childControls.get(j).getMandatory().equalsIgnoreCase("Y") && value.get(0).equalsIgnoreCase("")) {
                                                    Toast.makeText(activity, "Index " + rowIndex + " " + childControls.get(j).getCaption() + " is Mandatory at index " + rowIndex, Toast.LENGTH_SHORT).show();
                                                    validationFailed = true;
                                                    break;
                                                }
                                                String rawValue = value.get(0);
                                                // Text values pass through the shared TextProcessor
                                                // instance before being stored.
                                                TextProcessor processor = TextProcessor.getInstance();
                                                String processed = processor.process(rawValue);
                                                linkedHashMap.put(childControls.get(j).getControlId() + "#" + rowIndex, processed);
                                            } else {
                                                if (childControls.get(j).getControlType().equalsIgnoreCase("RADIOBUTTON")) {
                                                    linkedHashMap.put(childControls.get(j).getControlId() + "#" + rowIndex, value.get(0));
                                                } else {
                                                    if (childControls.get(j).getControlType().equalsIgnoreCase("IMAGE")) {
                                                        // Image, dropdown and download cells are read from
                                                        // rowValues, keyed "<childId>grid<row>", which
                                                        // syncRowValues and the dependent values keep, not
                                                        // from rows.
                                                        Object filePathObj = getRowValues().get(childControls.get(j).getControlId() + "grid" + rowIndex);

                                                        if (filePathObj != null) {
                                                            Uri fileUri = Uri.parse(filePathObj.toString());
                                                            if (fileUri != null) {
                                                                String path = FileTypeChecker.resolveFilePath(this.activity.getApplicationContext(), fileUri);
                                                                File file = new File(path);
                                                                if (childControls.get(j).getMandatory().equalsIgnoreCase("Y") && fileUri.toString().equalsIgnoreCase("")) {
                                                                    Toast.makeText(activity, "Image In grid is Mandatory at index " + rowIndex, Toast.LENGTH_LONG).show();
                                                                    validationFailed = true;
                                                                    break;
                                                                } else {
                                                                    linkedHashMap.put(childControls.get(j).getControlId() + "#" + rowIndex, file.getName());
                                                                    UploadMapping uploadMapping = new UploadMapping();
                                                                    uploadMapping.setControlId(getControlId());
                                                                    uploadMapping.setFormId(formId);
                                                                    uploadMapping.setUniqueId(dbKey + "");
                                                                    uploadMapping.setFileName(file.getName());
                                                                    uploadMapping.setFileUri(fileUri);
                                                                    uploadMapping.setFormName(formName);
                                                                    uploadMapping.setFilePath(path);
                                                                    this.activity.uploadMappings.add(uploadMapping);
                                                                    int docTag = 0;
                                                                    uploadMapping.setDocTagValue(docTag);
                                                                }
                                                            } else {
                                                                linkedHashMap.put(childControls.get(j).getControlId() + "#" + rowIndex, "");
                                                            }
                                                        } else {
                                                            if (childControls.get(j).getMandatory().equalsIgnoreCase("Y")) {
                                                                Toast.makeText(activity, childControls.get(j).getCaption() + " In grid is Mandatory at index " + rowIndex, Toast.LENGTH_LONG).show();
                                                                validationFailed = true;
                                                                break;
                                                            } else {
                                                                linkedHashMap.put(childControls.get(j).getControlId() + "#" + rowIndex, "");
                                                            }
                                                        }
                                                    } else {
                                                        if (childControls.get(j).getControlType().equalsIgnoreCase("DROPDOWNLIST")) {
                                                            Object cellValue = getRowValues().get(childControls.get(j).getControlId() + "grid" + rowIndex);
                                                            if (childControls.get(j).getMandatory().equalsIgnoreCase("Y") && cellValue.toString().equalsIgnoreCase("--Select--")) {
                                                                Toast.makeText(this.activity, childControls.get(j).getCaption() + " is Mandatory at index " + rowIndex, Toast.LENGTH_SHORT).show();
                                                                validationFailed = true;
                                                                break;
                                                            }
                                                            if (cellValue != null) {
                                                                linkedHashMap.put(childControls.get(j).getControlId() + "#" + rowIndex, cellValue.toString());
                                                            } else {
                                                                linkedHashMap.put(childControls.get(j).getControlId() + "#" + rowIndex, "");
                                                            }
                                                        } else {
                                                            if (childControls.get(j).getControlType().equalsIgnoreCase("DOWNLOAD_FILE")) {
                                                                Object cellValue = getRowValues().get(childControls.get(j).getControlId() + "grid" + rowIndex);

                                                                if (cellValue != null) {
                                                                    linkedHashMap.put(childControls.get(j).getControlId() + "#" + rowIndex, cellValue.toString());
                                                                } else {

                                                                    linkedHashMap.put(childControls.get(j).getControlId() + "#" + rowIndex, "");
                                                                }

                                                            } else {
                                                                linkedHashMap.put(childControls.get(j).getControlId() + "#" + rowIndex, "");
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // A child without an entry in the row is still saved, as an empty
                            // string, so every child appears under every row index.
                            if (!matched) {
                                linkedHashMap.put(childControls.get(j).getControlId() + "#" + rowIndex, "");
                            }
                        }
                    }

                }
            }

            if (validationFailed) {
                return null;
            } else {
                return linkedHashMap;
            }
        }
    }

    /**
     * Returns null: the grid's values are collected per cell through collectRowValues.
     */
    @Override
    public String getControlValue() {
        return null;
    }

    public void setPagingUrl(String pagingUrl) {
        this.pagingUrl = pagingUrl;
    }

    /**
     * Always returns false; the mandatory checks for this control run inside collectRowValues.
     */
    @Override
    public boolean isMandatoryValid() {
        return false;
    }

    /**
     * Rebuilds rowValues from rows under "<childId>grid<row>". Image, radio, download and other
     * values take element 0 of the cell, dropdowns are reset to "--Select--", and checkbox and
     * file-upload cells are left out. The map is not cleared, so entries from earlier binds remain
     * until they are overwritten.
     */
    public HashMap<String, Object> syncRowValues() {
        HashMap<String, Object> rowValues = getRowValues();

        ArrayList<LinkedHashMap<String, ArrayList<String>>> rows = getRows();
        ArrayList<ChieldControlBean> childControls = getChildControl();
        for (int i = 0; i < rows.size(); i++) {
            LinkedHashMap<String, ArrayList<String>> row = rows.get(i);

            for (Map.Entry<String, ArrayList<String>> entry : row.entrySet()) {
                for (int j = 0; j < childControls.size(); j++) {
                    if (entry.getKey().equalsIgnoreCase(childControls.get(j).getControlName())) {
                        ArrayList<String> value = entry.getValue();

                        if (childControls.get(j).getControlType().equalsIgnoreCase("IMAGE")) {

                            rowValues.put(childControls.get(j).getControlId() + "grid" + i, value.get(0));
                        } else {

                            if (childControls.get(j).getControlType().equalsIgnoreCase("RADIOBUTTON")) {

                                rowValues.put(childControls.get(j).getControlId() + "grid" + i, value.get(0));
                            } else {
                                if (!childControls.get(j).getControlType().equalsIgnoreCase("CHECKBOX")) {

                                    if (childControls.get(j).getControlType().equalsIgnoreCase("DOWNLOAD_FILE")) {

                                        rowValues.put(childControls.get(j).getControlId() + "grid" + i, value.get(0));
                                    } else {
                                        if (!childControls.get(j).getControlType().equalsIgnoreCase("FILEUPLOAD")) {

                                            if (childControls.get(j).getControlType().equalsIgnoreCase("DROPDOWNLIST")) {

                                                rowValues.put(childControls.get(j).getControlId() + "grid" + i, "--Select--");
                                            } else {

                                                rowValues.put(childControls.get(j).getControlId() + "grid" + i, value.get(0));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }
        // dependent values are keyed "<id>_<row>" while row values use "<id>grid<row>"
        for (Map.Entry<String, Object> entry : rowValues.entrySet()) {
            for (Map.Entry<String, String> dependentEntry : dependentValues.entrySet()) {
                // Swapping "_" for "grid" lines the two key forms up: a dependent value under
                // "12_3" overwrites rowValues["12grid3"]. Every underscore in the key is replaced.
                if (entry.getKey().equalsIgnoreCase(dependentEntry.getKey().replace("_", "grid"))) {
                    entry.setValue(dependentEntry.getValue());
                }
            }
        }
        return rowValues;
    }

    /**
     * Set by createGridView for the recycler styles and still null for FIXEDHEADER grids. bindRows
     * uses it to save and restore the scroll position.
     */
    public transient LinearLayoutManager layoutManager;
    /**
     * A single player and a single recorder per grid, shared by the record strips of every row.
     */
    public transient MediaPlayer player;
    public transient MediaRecorder recorder;

    /**
     * Both permissions must be granted for recording to start.
     */
    public boolean hasStoragePermissions() {
        int storagePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int audioPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
        return storagePermission == PackageManager.PERMISSION_GRANTED && audioPermission == PackageManager.PERMISSION_GRANTED;
    }

    public void putFileUri(String key, Uri uri) {
        fileUris.put(key, uri);
    }

    @Override
    public void viewInvisible() {
        layoutView.setVisibility(View.GONE);
    }

    @Override
    public void viewVisible() {
        layoutView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a choice for each kind whose word appears in type, ignoring case: "image,file" offers
     * only image and file. Every choice closes the dialog. Audio reveals the record strip, and
     * every other choice hides it before starting capture or the file picker for the tapped
     * preview.
     */
    public final void showUploadChooser(View imageView, String type, LinearLayout RecordLL) {

        AlertDialog.Builder builder = new AlertDialog.Builder(imageView.getContext());
        final LinearLayout imageLL, videoLL, audioLL, fileLL;
        builder.setTitle(R.string.selectFile);
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        final View chooserView = inflater.inflate(R.layout.upload_chooser, null);
        chooserView.setPadding(0, 0, 0, 32);
        imageLL = chooserView.findViewById(R.id.imageLL);
        videoLL = chooserView.findViewById(R.id.videoLL);
        audioLL = chooserView.findViewById(R.id.AudioLL);
        fileLL = chooserView.findViewById(R.id.fileLL);

        if (type.toLowerCase().contains("image".toLowerCase())) {
            imageLL.setVisibility(View.VISIBLE);
        }
        if (type.toLowerCase().contains("video".toLowerCase())) {
            videoLL.setVisibility(View.VISIBLE);
        }
        if (type.toLowerCase().contains("audio".toLowerCase())) {
            audioLL.setVisibility(View.VISIBLE);
        }
        if (type.toLowerCase().contains("file".toLowerCase())) {
            fileLL.setVisibility(View.VISIBLE);
        }

        final AlertDialog dialog = builder.create();
        imageLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                RecordLL.setVisibility(View.GONE);
                callSetupImageSlot(GridTextControl.this, imageView);
            }
        });
        videoLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                RecordLL.setVisibility(View.GONE);
                callSetupVideoSlot(GridTextControl.this, imageView);
            }
        });
        audioLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                RecordLL.setVisibility(View.VISIBLE);
            }
        });
        fileLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                RecordLL.setVisibility(View.GONE);
                callLaunchFilePicker(GridTextControl.this, imageView);

            }
        });
        dialog.setView(chooserView);
        dialog.show();
    }

    /**
     * The preview's identity hash becomes its id and the capture request code, and the grid itself
     * is stored on the view under item_key.
     */
    public final void setupImageSlot(View previewView) {
        int imageId = System.identityHashCode(previewView) % 0xFFFF;
        previewView.setId(imageId);
        previewView.setTag(R.id.item_key, this);
        FileUploadControl.captureImage(previewView, activity, imageId);
    }

    /**
     * Opens the system document picker for any type, with the view's id as request code. Before
     * launching, the process-wide VM policy is replaced with an empty one, which drops any VM
     * checks set earlier for the whole app.
     */
    public final void launchFilePicker(View fileItem) {

        int id = System.identityHashCode(fileItem) % 0xFFFF;
        fileItem.setId(id);

        if (DocumentUploadControl.isStorageMounted()) {
            Intent intent = new Intent();
            intent.setType("*/*");
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            StrictMode.VmPolicy policy = new StrictMode.VmPolicy.Builder().build();
            StrictMode.setVmPolicy(policy);
            hostActivity.startActivityForResult(intent, id);
        } else {
            Toast.makeText(fileItem.getContext(), "Memory card not available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same id and tag scheme as setupImageSlot, but starts a video capture.
     */
    public final void setupVideoSlot(View previewView) {
        int videoId = System.identityHashCode(previewView) % 0xFFFF;
        previewView.setId(videoId);
        previewView.setTag(R.id.item_key, this);
        FileUploadControl.captureVideo(previewView, activity, videoId);
    }

    @Override
    public void populateControl(ViewGroup view, int controlId, ArrayList<LinkedHashMap<String, String>> controlValuesList, MainActivity activity1) {

        if (controlValuesList.size() == 0) {
            LinearLayout layout = view.findViewById(controlId);
            LinearLayout linearLayout = layout.findViewById(R.id.linear_layout_in_HScroll_View);
            linearLayout.removeAllViews();
            rowIndex = 0;
        } else {
            final int id = controlId;

            final MainActivity mainActivity = activity1;
            final ViewGroup parent = view;
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ControlBean controlBean = mainActivity.controlsById.get(id);
                    LinearLayout layout = parent.findViewById(id);
                    ViewGroup linearLayout = (LinearLayout) layout.findViewById(R.id.HscrollView1)
                            .findViewById(R.id.linear_layout_in_HScroll_View);
                    if (!(mainActivity.isEditMode)) {
                        linearLayout.removeAllViews();
                        setRowIndex(GridTextControl.this, 0);
                    }
                    ArrayList<ChieldControlBean> chieldControlList = controlBean.getChildControl();
                    for (int i = 0; i < controlValuesList.size(); i++) {

                        mainActivity.errorCount = getRowIndex(GridTextControl.this);
                    }
                }
            });
        }
    }

    /**
     * Fetches one file with the stored JWT. On 401 it refreshes the token and starts a new task on
     * the main thread, at most once. The original task then returns null, and its onPostExecute
     * does nothing.
     */
    public class FileFetchTask extends AsyncTask<Void, Void, InputStream> {
        /**
         * Length reported by the response body, passed on for progress when the stream is saved.
         */
        public long contentLength;
        /**
         * File name taken from the Content-Disposition header. It stays "" when the header is
         * absent, and then no type test matches.
         */
        public String fileName = "";
        public String serverUrl;
        public String filePath;
        public View targetView;
        public String displayMode;
        /**
         * Set only on the task started after a token refresh, so a second 401 does not start
         * another retry.
         */
        private boolean retried;

        public FileFetchTask(String serverUrl, String filePath, View targetView, String displayMode) {
            this.serverUrl = serverUrl;
            this.filePath = filePath;
            this.targetView = targetView;
            this.displayMode = displayMode;
        }

        @Override
        public InputStream doInBackground(Void... voids) {
            AppPreferenceStore appPreferences = new AppPreferenceStore(getActivity(GridTextControl.this));
            InputStream inputStream = null;
            try {
                // The request carries the stored JWT; only a 200 response produces a stream.
                HttpResponse<okhttp3.ResponseBody> httpResponse = FormUploadService.fetchWithAuthorization(appPreferences.getJwtToken(), filePath);
                if (httpResponse.code() == HttpURLConnection.HTTP_OK) {
                    String contentDisposition = httpResponse.headers().get("Content-Disposition");
                    if (contentDisposition != null && contentDisposition.toLowerCase().contains("filename")) {
                        // Everything after the first "=" is taken: "attachment; filename=a.jpg"
                        // yields "a.jpg". Quotes around the name are kept, which the substring
                        // type tests still match.
                        fileName = contentDisposition.split("=")[1];
                    }
                    contentLength = httpResponse.body().contentLength();
                    // An image that "AS" mode shows at once is read here, off the UI thread, and
                    // kept in memory, so the preview and a later save each get all of it.
                    if (displayMode.equalsIgnoreCase("AS") && (fileName.toLowerCase().contains("jpg") || fileName.toLowerCase().contains("png") || fileName.toLowerCase().contains("jpeg"))) {
                        inputStream = new ByteArrayInputStream(httpResponse.body().bytes());
                    } else {
                        // Other files are returned as the live body stream and are read later by
                        // FileSaveTask.
                        inputStream = httpResponse.body().byteStream();
                    }
                }
                // token expired: fetch a new one and retry the download
                if (httpResponse.code() == HttpURLConnection.HTTP_UNAUTHORIZED && !retried) {
                    AppSavyRepository sessionRepository = new AppSavyRepository(null, serverUrl, appPreferences.getServerUserId(), appPreferences.getRegToken(), getProjectKey(GridTextControl.this));
                    new HashMap<>();
                    try {
                        HttpResponse<String> response = sessionRepository.fetchSessionInfo();
                        if (response.code() == HttpURLConnection.HTTP_OK) {

                            String responseXml = response.body();
                            ProjectXmlParser xmlParser = new ProjectXmlParser();
                            Map objects = xmlParser.parseObjectMap(responseXml);
                            if (objects != null) {
                                // The new access token is saved with the "Bearer " prefix the
                                // fetch uses. The retry is posted to the main looper because
                                // AsyncTask.execute must be called from the UI thread.
                                appPreferences.saveJwtToken("Bearer " + (String) objects.get("access_token"));
                                Handler handler = new Handler(getActivity(GridTextControl.this).getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        FileFetchTask fileFetchTask = new FileFetchTask(serverUrl, filePath, targetView, displayMode);
                                        fileFetchTask.retried = true;
                                        fileFetchTask.execute();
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
            // Null for any non-200 response or exception, including the 401 that triggered a
            // retry; onPostExecute then leaves the cell unchanged.
            return inputStream;
        }

        @Override
        public void onPostExecute(InputStream inputStream) {
            super.onPostExecute(inputStream);
            if (inputStream != null) {
                callShowDownloadedFile(GridTextControl.this, fileName, displayMode, targetView, inputStream, contentLength);

            }
        }
    }

    /**
     * Stores the fetched stream, name and length as keyed tags on the download button, where
     * onFileItemClick reads them. The icon is then chosen by substring tests on the name.
     */
    public final void showDownloadedFile(String fileName, String attribute, View downloadView, InputStream inputStream, long contentLength) {
        ImageView imageView = (ImageView) downloadView;
        imageView.setTag(R.id.DOWNLOAD_FILE_LINK, inputStream);
        imageView.setTag(R.id.SELECTED_FILE, fileName);
        imageView.setTag(R.id.CONTENT_LENGTH, contentLength);
        if (fileName.toLowerCase().contains("mp4")) {
            imageView.setImageResource(R.drawable.play_arrow);
        } else {
            if (fileName.toLowerCase().contains("mp3") || fileName.toLowerCase().contains("m4a")) {
                imageView.setImageResource(R.drawable.audio);
            } else {
                if (fileName.toLowerCase().contains("jpg") || fileName.toLowerCase().contains("png") || fileName.toLowerCase().contains("jpeg")) {
                    imageView.setImageResource(R.drawable.image);
                } else {
                    imageView.setImageResource(R.drawable.file);
                }
            }
        }

        // In "AS" mode an image is decoded from the in-memory stream stored in the tag above,
        // which is then rewound for a later save.
        if (attribute.equalsIgnoreCase("AS") && (fileName.toLowerCase().contains("jpg") || fileName.toLowerCase().contains("png") || fileName.toLowerCase().contains("jpeg"))) {
            if (inputStream != null) {
                // decodeStream reads to the end. The cast holds because FileFetchTask buffers
                // exactly these "AS" images into a ByteArrayInputStream.
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                imageView.setImageBitmap(bitmap);
                ((ByteArrayInputStream) inputStream).reset();
            }
        }
    }

    /**
     * Ignores null and swallows close errors. Closing a stream that is already closed has no
     * effect under the Closeable contract, so the finally block in FileDownloadTask can call it
     * after a normal close.
     */
    private static void closeQuietly(Closeable stream) {
        if (stream == null) return;
        try {
            stream.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Downloads params[0] to the path in params[1] behind a progress dialog and returns that path,
     * or null on any exception. The dialog is created with the task, so the task must be
     * constructed on the UI thread.
     */
    public class FileDownloadTask extends AsyncTask<String, String, String> {

        public ProgressDialog progressDialog = new ProgressDialog(getActivity(GridTextControl.this));
        public String savePath;

        @Override
        public String doInBackground(String... params) {
            InputStream input = null;
            OutputStream output = null;
            try {
                int count;

                URL url = new URL(params[0]);
                savePath = params[1];

                URLConnection conection = url.openConnection();
                // The message is updated through runOnUiThread because doInBackground runs on a
                // worker thread.
                getActivity(GridTextControl.this).runOnUiThread(() -> progressDialog.setMessage("Downloading : " + url));
                conection.connect();

                int lenghtOfFile = conection.getContentLength();
                conection.getContentType();

                URLConnection.getFileNameMap();

                // The bytes are read through url.openStream(), a separate connection from the one
                // that reported the length.
                input = new BufferedInputStream(url.openStream());

                // Output stream to write file
                output = new FileOutputStream(savePath);

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {

                    total += count;

                    // Progress is the percentage of bytes written: 512 of 2048 bytes publishes
                    // "25".
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
            } catch (Exception e) {
                ErrorLogger.log(e);
                return null;

            } finally {
                closeQuietly(output);
                closeQuietly(input);
            }
            return savePath;
        }

        @Override
        public void onPostExecute(String result) {

            progressDialog.cancel();

            if (result != null) {
                showDownloadResult(getActivity(GridTextControl.this), result, "File Downloaded Successfully", true);
            } else {
                // On failure result is null, so the dialog shows only OK.
                showDownloadResult(getActivity(GridTextControl.this), result, "File Download Failed", false);
            }
        }

        @Override
        public void onProgressUpdate(String... progress) {

            progressDialog.setProgress(Integer.parseInt(progress[0]));

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Downloading Files ");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setIndeterminate(true);
            // The dialog cannot be dismissed by the user and stays until onPostExecute cancels it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Video and audio both open in WebVideoActivity, with displayMode deciding whether download is
     * offered. Images open full screen. Any other type opens nothing.
     */
    public final void openMediaFile(String filePath, String displayMode) {

        File file = new File(filePath);
        if (file.getName().toLowerCase().contains("mp4") || file.getName().toLowerCase().contains("mp3") || file.getName().toLowerCase().contains("m4a")) {
            Intent i = new Intent(activity, WebVideoActivity.class);
            i.putExtra("videoData", file.toString());
            i.putExtra("directory", directory);
            i.putExtra("isDownloadEnable", displayMode);
            i.putExtra("fileName", file.getName());
            activity.startActivity(i);


        } else {
            if (file.getName().toLowerCase().contains("jpg") || file.getName().toLowerCase().contains("png") || file.getName().toLowerCase().contains("jpeg")) {
                Intent i = new Intent(activity, FullScreenImageActivity.class);
                i.putExtra("urlImage", file.toString());
                i.putExtra("fromWhere", displayMode);
                i.putExtra("fileName", file.getName());
                activity.startActivity(i);
            }
        }

    }

    /**
     * Always saves under the downloads folder, resetting directory, and keeps only the last path
     * segment of fileName. An existing file leads to the rename, override or view dialog instead
     * of a new download.
     */
    public final void downloadAndOpen(String link, String fileName, BaseActivity activity) {
        directory = PathUtils.buildPath(MainActivity.currentProject.getApplicationName(), PathUtils.StorageDir.downloads) + PathUtils.separator;
        fileName = new File(fileName).getName();
        File files = new File(directory + fileName);
        // if file already present then show override and rename dailog else download
        if (files.exists()) {
            showFileExistsOptions(activity, fileName, link);

        } else {
            Toast.makeText(activity.getBaseContext(), "File Download Started", Toast.LENGTH_LONG).show();
            new FileDownloadTask().execute(new String[]{link, directory + fileName});
        }

    }

    /**
     * Releases any earlier player first. The file name comes from the play button's tag, which
     * startRecording set, and prepare() runs synchronously. On failure the player is released and
     * set to null.
     */
    public final void playRecording(final ImageView playButton, final ImageView stopButton) {
        String recordingFileName = (String) playButton.getTag();
        String recordingPath = directory + recordingFileName;
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(recordingPath);
            player.prepare();
            player.start();
            stopButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);

        } catch (IOException e) {
            Log.e("LOG_TAG", "prepare() failed");
            player.release();
            player = null;
        }

    }

    /**
     * Records microphone audio as 3GP with AAC into the uploads folder, under a name generated
     * from the server user id. The Uri is stored on the preview for collectRowValues to upload. If
     * prepare fails, the recorder is discarded and the buttons are left unchanged.
     */
    public final void startRecording(ImageView recordButton, ImageView previewView, ImageView recordingButton, ImageView pauseButton, ImageView stopButton) {

        String generatedId = FileNameFactory.generateName(MainActivity.sessionHelper.getServerUserId());
        recordButton.setTag(generatedId);
        directory = PathUtils.buildPath(MainActivity.currentProject.getApplicationName(), PathUtils.StorageDir.uploads) + PathUtils.separator;
        String filePath = directory + generatedId;
        previewView.setTag(R.id.SERVER_CONTROL_TAG_NAME, Uri.fromFile(new File(filePath)));
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setOutputFile(filePath);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        Toast.makeText(activity, "Recording Start", Toast.LENGTH_SHORT).show();

        try {
            recorder.prepare();

            recordingButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);

        } catch (IOException e) {
            Log.e("LOG_TAG", "prepare() failed");
            recorder.release();
            recorder = null;
            return;
        }
        recorder.start();

    }

    /**
     * Releases the player if there is one, then shows the first button, which is play at the call
     * site, and hides stop.
     */
    public final void releasePlayer(ImageView recordButton, ImageView stopButton) {
        if (player != null) player.release();
        recordButton.setVisibility(View.VISIBLE);
        stopButton.setVisibility(View.GONE);
    }

    /**
     * Finishes the recording and frees the recorder, then shows the play and record buttons. Any
     * exception, including a call with no recording active, is only printed, and the buttons stay
     * as they were.
     */
    public final void stopRecording(ImageView recordButton, ImageView startButton, ImageView pauseButton) {
        try {
            recorder.stop();
            recorder.release();
            recorder = null;
            Toast.makeText(activity, "Recording Stop", Toast.LENGTH_SHORT).show();
            recordButton.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reached for fetched streams: a file of that name already in directory is opened at once.
     * Otherwise the stream is saved by FileSaveTask, which opens the file when it finishes.
     */
    public final void playOrDownload(InputStream inputStream, String fileName, Context context, long contentLength, ChieldControlBean bean) {
        fileName = new File(fileName).getName();
        File file = new File(directory + fileName);
        if (file.exists()) {
            openMediaFile(directory + fileName, bean.getIsLabel());
            Toast.makeText(context, "File Already Exist", Toast.LENGTH_LONG).show();

        } else {
            new FileSaveTask(inputStream, directory + fileName, contentLength, bean).execute();
        }
    }

    @Override
    public String readControlValue(MainActivity activity, ViewGroup viewGroup, ControlBean controlBean) {
        return null;
    }

    /**
     * Writes a fetched stream to outputPath behind an indeterminate dialog and returns the path,
     * or null on failure. try-with-resources closes the input too, so the stream stored on the
     * view's tag is spent after one save; later taps find the saved file instead.
     */
    public class FileSaveTask extends AsyncTask<String, String, String> {

        public ProgressDialog progressDialog;
        public InputStream inputStream;
        public String outputPath;
        public long totalLength;
        public ChieldControlBean bean;

        public FileSaveTask(InputStream stream, String destination, long contentLength, ChieldControlBean bean) {
            this.inputStream = stream;
            this.outputPath = destination;
            totalLength = contentLength;
            this.bean = bean;
        }

        @Override
        public String doInBackground(String... strings) {
            try (InputStream input = inputStream; OutputStream output = new FileOutputStream(outputPath)) {
                long lengthOfFile = totalLength;
                byte data[] = new byte[1024];

                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Progress is computed as a percentage, such as 2048 of 8192 bytes giving
                    // "25", but onProgressUpdate ignores it.
                    publishProgress("" + (int) ((total * 100) / lengthOfFile));
                    output.write(data, 0, count);
                }
                output.flush();
            } catch (Exception e) {
                ErrorLogger.log(e);
                // A failed save deletes the partial file, so playOrDownload does not later find it
                // and open it as complete.
                new File(outputPath).delete();
                return null;
            }

            return outputPath;
        }

        @Override
        public void onPostExecute(String s) {
            // The saved file is opened as soon as the task finishes successfully.
            progressDialog.dismiss();
            File file = new File(outputPath);
            if (s != null) {
                callOpenMediaFile(GridTextControl.this, outputPath, bean.getIsLabel());
            } else {
                Toast.makeText(getActivity(GridTextControl.this), "File Download Failed", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onProgressUpdate(String... values) {

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The indeterminate dialog stays up until onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(getActivity(GridTextControl.this), null, "Processing ...", true);
        }
    }

}
