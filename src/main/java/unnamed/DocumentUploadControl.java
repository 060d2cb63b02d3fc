/*
 * Builds a file-upload form control: addControl inflates the layout, places it in the form and
 * wires the upload and tag buttons. The upload button opens a document picker, and
 * handleFileSelected checks the returned Uri and stores the file name and Uri as tags on that
 * button. The tag dialog sums the integer values of the checked tags and stores the total on the
 * same button. The getters read these tags back through findViewById with the control id, so
 * addControl must run before any other method that touches layoutView.
 */
package unnamed;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentalix.ATTENDANCE.R;
import com.fentalix.datadesignstudio.MainActivity;
import com.fentalix.java_beans.ControlBean;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentUploadControl extends ControlBean {

    /**
     * Set only by addControl, and every other method here dereferences it, so calling them earlier
     * throws a NullPointerException.
     */
    public transient ViewGroup layoutView;

    public int widthPercent = 100;

    /**
     * Refreshed on each picker open and passed to DocumentPicker.open as the request code.
     */
    public int activityRequestCode;

    public int addControl(final BaseActivity activity, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(activity);

        layoutView = (LinearLayout) inflater.inflate(
                R.layout.layout_upload_download, viewGroup, false);
        final ImageButton fileUploadDownload = (ImageButton) layoutView.findViewById(R.id.upload_download);
        ImageButton imageButtonDocTag = (ImageButton) layoutView.findViewById(R.id.docTag);

        // Tags are the control id plus a suffix, so other code can find these views with
        // findViewWithTag; id 12 gives "12docTag".
        imageButtonDocTag.setTag(getControlId() + "docTag");

        // The tag button is hidden only when getShowSelect() is an empty string; any other value
        // keeps it visible.
        if (getShowSelect().equalsIgnoreCase("")) {
            imageButtonDocTag.setVisibility(View.GONE);
        }

        TextView captionView = (TextView) layoutView.findViewById(R.id.upload_download_caption);

        // When this returns a view, that view is added to the container below instead of
        // layoutView itself.
        View panelHeader = ViewUtils.createPanel(activity, layoutView);

        captionView.setTag(getControlId() + "caption");

        // Apply Caption
        ViewStyler.applyCaptionStyle(captionView, this, activity);

        // Keeps the file-name TextView on the button so handleFileSelected can update it starting
        // from the button alone.
        fileUploadDownload.setTag(R.id.SECONDARY_VIEW,(TextView) layoutView.findViewById(R.id.uploadFileTextView));

        captionView.setText(ViewStyler.buildRequiredLabel(getControlCaption(), getMendatoryControl()));

        // Store Data
        fileUploadDownload.setId(getControlId());
        // The button's id equals the control id, which is what
        // layoutView.findViewById(getControlId()) relies on in the getters and handleFileSelected;
        // this tag links the button back to this bean.
        fileUploadDownload.setTag(R.id.SERVER_CONTROL_ID, this);
        layoutView.setTag("layout" + this.getControlId());


        fileUploadDownload.setOnClickListener(view -> openFilePicker(activity, view));
        imageButtonDocTag.setOnClickListener(view -> openTagDialog(activity, view));

        // The added view goes into the child of viewGroup tagged with the panel name when one
        // exists, otherwise straight into viewGroup.
        if (panelHeader != null) {
            if (getPanelName() != null) {
                ViewGroup parentView = (ViewGroup) viewGroup.findViewWithTag(getPanelName());
                if (parentView != null) {
                    parentView.addView(panelHeader);
                } else {
                    viewGroup.addView(panelHeader);
                }
            } else {
                viewGroup.addView(panelHeader);
            }

        } else {
            if (getPanelName() != null) {
                ViewGroup parentView = (ViewGroup) viewGroup.findViewWithTag(getPanelName());
                if (parentView != null) {
                    parentView.addView(layoutView);
                } else {
                    viewGroup.addView(layoutView);
                }
            } else {
                viewGroup.addView(layoutView);
            }
        }

        if (getControlWidth() != null && StringUtils.isNumeric(getControlWidth())) {
            LinearLayout internalLayout = (LinearLayout) layoutView.findViewById(R.id.mainContainer);
            final DisplayMetrics displayMetrics = ViewUtils.getDisplayMetrics(activity);

            // Width is a percentage of the screen width with truncating integer division, so 1080
            // px at "33" gives 35640 / 100 = 356 px.
            int width = (displayMetrics.widthPixels * Integer.parseInt(getControlWidth())) / 100;

            internalLayout.getLayoutParams().width = width;
            internalLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            internalLayout.requestLayout();
        }

        // if Control is set to Hidden then hide Caption
        ViewStyler.hideCaptionIfHidden(this, captionView);

        // An empty visibility string removes the whole control from the layout.
        if (getVisibility().equalsIgnoreCase("")) {
            layoutView.setVisibility(View.GONE);
        }

        // Reset the VM policy to an empty one
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        return this.getControlId();
    }

    /**
     * True only for the MEDIA_MOUNTED state, so a read-only mount counts as unavailable.
     */
    public static boolean isStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    private void openFilePicker(BaseActivity activity, View view) {
        if (isStorageMounted()) {
            // Registers the control id and keeps the returned code, so a later picker result can
            // be tied to this control.
            activityRequestCode = ControlBean.addInStartActivityMapping(this.getControlId());

            // Reset the VM policy to an empty one
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            DocumentPicker.open(activity, activityRequestCode, "");
        } else {
            // No picker is opened in this case.
            Toast.makeText(activity, "Memory card not available", Toast.LENGTH_SHORT).show();
        }
    }

    private void openTagDialog(BaseActivity activity, View view) {
        showTagDialog(activity);
    }

    public final void showTagDialog(BaseActivity activity) {
        // Uses layoutView's context, so this needs addControl to have run first.
        final Dialog tagTypeDialog = new Dialog(layoutView.getContext());
        // Keys become checkbox labels; values must parse as integers when the OK button is
        // pressed.
        Map<String, Object> tags = new AppPreferenceStore(activity).getDocTags();
        tagTypeDialog.setContentView(R.layout.custom_tag_layout_dialog);
        tagTypeDialog.setTitle("Select File Tag");

        final ViewGroup dialogViewGroup = tagTypeDialog.findViewById(R.id.custom_dialog);

        for (Map.Entry<String, Object> entry : tags.entrySet()) {
            String key = entry.getKey();
            CheckBox checkBox = new CheckBox(activity);
            // Tagging each checkbox with its key lets applySelectedTags find it again with
            // findViewWithTag.
            checkBox.setTag(key);
            checkBox.setText(key);
            dialogViewGroup.addView(checkBox);
        }

        tagTypeDialog.show();

        Button ok_tag_button = (Button) tagTypeDialog.findViewById(R.id.tag_ok_button);

        ok_tag_button.setOnClickListener(
                view -> applySelectedTags(tags, dialogViewGroup, activity, tagTypeDialog, view));
    }

    private void applySelectedTags(Map<String, Object> tags,
                                   ViewGroup dialogViewGroup,
                                   BaseActivity activity,
                                   Dialog tagTypeDialog, View view) {
        // Sums the values of the checked tags, for example checked values 1 and 4 give 5; nothing
        // checked gives 0, and a non-numeric value throws NumberFormatException.
        Integer tagValue = 0;
        for (Map.Entry<String, Object> entry : tags.entrySet()) {
            String tagValueKey = entry.getKey();
            Object tagValueObject = entry.getValue();

            CheckBox checkBox = (CheckBox) dialogViewGroup.findViewWithTag(tagValueKey);

            if (checkBox.isChecked()) {
                tagValue += Integer.parseInt(tagValueObject.toString());
            }
        }

        // Replaces any earlier total; getSelectedTagValue reads it back from here.
        layoutView.findViewById(getControlId()).setTag(R.id.SELECTED_TAG_VALUES,tagValue);

        Toast.makeText(activity, "Tag value = " + tagValue, Toast.LENGTH_LONG).show();

        tagTypeDialog.dismiss();
    }

    /**
     * Returns an empty string until a file has passed the checks in handleFileSelected.
     */
    public String getSelectedFileName() {
        Object selectedFileObject =  layoutView.findViewById(getControlId()).getTag(R.id.SELECTED_FILE);

        if(selectedFileObject == null){
            return "";
        }
        return selectedFileObject.toString();
    }

    /**
     * Returns null until handleFileSelected has stored a Uri.
     */
    public Uri getSelectedFileUri() {
        Object selectedFileObject =  layoutView.findViewById(getControlId()).getTag(R.id.SELECTED_FILE_URI);
        return (Uri) selectedFileObject;
    }

    /**
     * Returns 0 until tags have been applied from the dialog.
     */
    public Integer getSelectedTagValue() {
        View element = layoutView.findViewById(getControlId());
        Object selectedTag =  element.getTag(R.id.SELECTED_TAG_VALUES);

        if(null ==  selectedTag){
            return 0;
        }
        return (Integer)selectedTag;
    }

    @Override
    public String readControlValue(MainActivity mainActivity, ViewGroup viewGroup, ControlBean inputValuesBean) {
        return null;
    }

    @Override
    public String getControlValue() {
        return null;
    }

    @Override
    public boolean isMandatoryValid() {
        return false;
    }

    @Override
    public void populateControl(ViewGroup viewGroup, int i, ArrayList<LinkedHashMap<String, String>> arrayList, MainActivity mainActivity) {

    }

    @Override
    public void viewVisible() {
        layoutView.setVisibility(View.VISIBLE);
    }

    @Override
    public void viewInvisible() {
        // GONE rather than INVISIBLE, so the hidden control takes no layout space.
        layoutView.setVisibility(View.GONE);
    }

    @Override
    public View createControl(Context context) {
        return null;
    }

    @Override
    public void createControls(MainActivity activity, ControlBean controlBean, ViewGroup viewGroup, int i) {

    }

    @Override
    public String createInputXml(MainActivity activity, ViewGroup viewGroup, int i) {
        return null;
    }


    /**
     * Resolves the Uri to a path, checks the file type and size, and only on success stores the
     * name and Uri on the upload button and shows the name.
     */
    public void handleFileSelected(Uri uriSelectedFile, Context ctx) {
        File file;

        ContentResolver contentResolver = ctx.getContentResolver();
        String selectedFilePath;

        try {
            selectedFilePath = FileTypeChecker.resolvePath(ctx, uriSelectedFile);
        } catch (Exception e) {
            // When path resolution throws, persistable read permission is taken on the Uri and the
            // path becomes empty, which continues through the checks below.
            contentResolver.takePersistableUriPermission(uriSelectedFile,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
            selectedFilePath = "";
        }

        // A null path from resolvePath shows the not-found message and stores nothing.
        if (selectedFilePath != null) {

            file = new File(selectedFilePath);

            String fileName = file.getName();

            // validating file format
            boolean fileAllowed = FileTypeChecker.isSupported(fileName);

            if (fileAllowed) {
                long fileSize = file.length(); // size of the file in Bytes

                // The limit is 20,971,520 bytes; a file of exactly that size is accepted because
                // the test is strictly greater.
                if (fileSize > (1024 * 1024 * 20)) { // if file is more than 20 MB
                    Toast.makeText(layoutView.getContext(), "Files More than 20 MB not Supported", Toast.LENGTH_LONG).show();
                } else {
                    View element = layoutView.findViewById(getControlId());
                    // Name and Uri are stored side by side, so getSelectedFileName and
                    // getSelectedFileUri describe the same selection.
                    element.setTag(R.id.SELECTED_FILE, fileName);
                    element.setTag(R.id.SELECTED_FILE_URI, uriSelectedFile);
                    TextView secondaryView = (TextView) element.getTag(R.id.SECONDARY_VIEW);
                    secondaryView.setText(fileName);



                }
            } else {
                Toast.makeText(layoutView.getContext(), "File not supported", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(layoutView.getContext(), "File not found", Toast.LENGTH_SHORT).show();
        }

    }
}
