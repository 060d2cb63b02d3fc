package com.fentalix.datadesignstudio;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import com.fentalix.backgroundservice.LocationUpdateService;
import com.fentalix.java_beans.ControlBean;
import com.fentalix.java_beans.ControlBeanEvent;
import com.fentalix.java_beans.FormBean;
import com.fentalix.java_beans.Polygons;
import com.fentalix.java_beans.ProjectBean;
import com.fentalix.menu.PendingFileList;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import unnamed.AppPreferenceStore;
import unnamed.FormEventListener;
import unnamed.BaseActivity;
import unnamed.CheckBoxControl;
import unnamed.ChartBean;
import unnamed.CrosstabControl;
import unnamed.DataCallback;
import unnamed.DropdownControl;
import unnamed.fi0;
import unnamed.FileDownloadControl;
import unnamed.FileUploadControl;
import unnamed.FormRenderer;
import unnamed.GalleryControl;
import unnamed.GridControl;
import unnamed.GridControl2;
import unnamed.HeadingControl;
import unnamed.HtmlViewControl;
import unnamed.AlertType;
import unnamed.LabelControl;
import unnamed.LocationMapControl;
import unnamed.MapControl;
import unnamed.MapLocationControl;
import unnamed.MultiSelectControl;
import unnamed.NetworkUtil;
import unnamed.OtpTextControl;
import unnamed.PermissionHelper;
import unnamed.RadioGroupControl;
import unnamed.ReportFormatControl;
import unnamed.ResultListener;

/**
 * Renders the current form into container and sends each data set to the control whose id it
 * names. The control type decides which method the data goes to.
 */
public class MainActivity extends BaseActivity implements View.OnTouchListener,
        ResultListener,
        FormEventListener,
        DataCallback,
        PermissionHelper.GrantedListener,
        PermissionHelper.RationaleListener {

    public static AppPreferenceStore sessionHelper;
    public static ProjectBean currentProject;
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.US);
    public static String pendingMessage = "";
    public static String projectId = "";
    /**
     * Boxed, but onResult compares it with an int, so Java unboxes it and compares the value
     * rather than the reference.
     */
    public static Integer permissionRequestCode = 125;
    public ArrayList<ControlBeanEvent> controlEvents;
    public FormBean currentForm;
    public ViewGroup container;
    public int outgoingCountControlId;
    public Polygons polygons;
    public FormRenderer formRenderer;
    public LocationUpdateService locationService;
    public ArrayList<ControlBean> controls;
    /**
     * Keyed by control id. Every dispatch below looks up its target here and casts it by its
     * control type string, so the stored object must match that type.
     */
    public final SparseArray<ControlBean> controlsById = new SparseArray<>();
    public String deviceId = null;
    public boolean isEditMode = false;
    /**
     * Outer key, then control id as a decimal string, then that control's rows. Entries keep
     * insertion order, so reloadForm replays data in the order it was stored.
     */
    public LinkedHashMap<Integer, LinkedHashMap<String, ArrayList<LinkedHashMap<String, ArrayList<String>>>>> groupedControls = null;
    public String dialogAction = "";

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Returns true, so the home press is consumed and never reaches the base class.
                openPreviousForm();
                overridePendingTransition(com.fentalix.ATTENDANCE.R.anim.from_middle, com.fentalix.ATTENDANCE.R.anim.to_middle);
                if (dialogAction != null) {
                    if (dialogAction.equalsIgnoreCase("OPENDIALOG")) {

                    }
                }
                return true;

            case com.fentalix.ATTENDANCE.R.id.privacy_policy:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/privacy-policy.html")));
                return true;

            case com.fentalix.ATTENDANCE.R.id.offline_data:
                Toast.makeText(getApplicationContext(), "OFFLINE VIEW Files", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(this, PendingFileList.class);
                // Needs currentForm to be set before the menu is used.
                intent.putExtra("FormName", currentForm.getFormName());
                intent.putExtra("projectBean", currentProject);
                intent.putExtra("formBean", currentForm);
                startActivity(intent);
                return true;

            case com.fentalix.ATTENDANCE.R.id.lang:
                // Consumed with no action, because the method returns true after the switch.
                break;

            case com.fentalix.ATTENDANCE.R.id.map:
                // The checks run in order: network, then whether polygons exist, then their
                // status. The map opens only when all three pass.
                if (!NetworkUtil.isNetworkAvailable(MainActivity.this)) {

                    showAlertDialog(getResources().getString(com.fentalix.ATTENDANCE.R.string.network_problem), AlertType.NETWORK_PROBLEM);

                } else if (polygons == null) {
                    showAlertDialog(getResources().getString(com.fentalix.ATTENDANCE.R.string.unable_to_detect_location), AlertType.ALERT_DIALOG_DISPLAY_FOR_LOCATION_NOT_AVAILABLE);
                } else if (polygons != null && polygons.getStatus()) {
                    // Needs locationService to be bound and to hold a last location, because its
                    // coordinates are read straight away.
                    Location location = locationService.getLastLocation();
                    Intent intent1 = new Intent(getBaseContext(), UserLocation.class);
                    intent1.putExtra("lati", location.getLatitude());
                    intent1.putExtra("longi", location.getLongitude());
                    intent1.putExtra("polygon", true);
                    intent1.putExtra("poly", polygons);
                    startActivity(intent1);

                } else {
                    showAlertDialog(getResources().getString(com.fentalix.ATTENDANCE.R.string.user_not_in_jurisdiction_area), AlertType.ALERT_DIALOG_DISPLAY_FOR_UNABLE_TO_DETECT_LOCATION);
                }
                break;
            default:

                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // super runs only when the renderer returns a submenu. Returning true means the menu is
        // always shown.
        SubMenu set = formRenderer.prepareMenu(menu);
        if (set != null) {
            super.onPrepareOptionsMenu(set);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionHelper receives the results with this activity as the listener. A grant leads
        // on to onResult.
        PermissionHelper.handlePermissionResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the call in onStop, so this activity is registered only while it is started.
        fi0.c().o(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // unbindService throws if the connection is not bound. The exception is ignored so that
        // the rest of onStop still runs.
        try {
            unbindService(locationConnection);
        } catch (Exception ignore) {

        }
        fi0.c().q(this);
        // Stored as milliseconds since the epoch on every stop.
        sessionHelper.updateLastAccessTime(new Date().getTime());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns true, so every touch is consumed whatever the action.
        event.getAction();
        return true;
    }

    /**
     * Builds the view for one control. ctrlID must be in controlsById, because its type is read
     * without a null check. Types with no case are ignored.
     */
    public void populateControlByIndex(ArrayList<LinkedHashMap<String, String>> allRows, int ctrlID) {
        String controlType = controlsById.get(ctrlID).getControlType();
        switch (controlType) {
            case "GRIDTEXT":
                ((GridControl2) controlsById.get(ctrlID)).populateControl(container, ctrlID, allRows, MainActivity.this);
                break;
            case "GRID":
                GridControl ex = ((GridControl) controlsById.get(ctrlID));
                ex.setDialogActivity(MainActivity.this);
                ex.populateControl(container, ctrlID, allRows, MainActivity.this);

                break;
            case "IMAGE":
                ((FileUploadControl) controlsById.get(ctrlID)).populateControl(container, ctrlID, allRows, MainActivity.this);
                break;

            case "PHOTOGALLERY":
                ((GalleryControl) controlsById.get(ctrlID)).populateControl(container, ctrlID, allRows, MainActivity.this);
                break;

            case "DROPDOWNLIST":
                ((DropdownControl) controlsById.get(ctrlID)).populateControl(container, ctrlID, allRows, MainActivity.this);
                break;

            case "MAP":
                ((MapControl) controlsById.get(ctrlID)).populateControl(container, ctrlID, allRows, MainActivity.this);
                break;
            case "LABEL":
                ((LabelControl) controlsById.get(ctrlID)).populateControl(container, ctrlID, allRows, MainActivity.this);
                break;
            case "HEADINGLABEL":
                ((HeadingControl) controlsById.get(ctrlID)).populateControl(container, ctrlID, allRows, MainActivity.this);
                break;
            case "CHART":
                // A chart with no rows is not built at all.
                if (allRows.size() == 0) {
                    return;
                }
                ((ChartBean) controlsById.get(ctrlID)).populateControl(container, ctrlID, allRows, MainActivity.this);
                break;

            case "HTMLVIEW":
                ((HtmlViewControl) controlsById.get(ctrlID)).populateControl(container, ctrlID, allRows, MainActivity.this);
                break;
            case "TEXTBOX":
                ((OtpTextControl) controlsById.get(ctrlID)).populateControl(container, ctrlID, allRows, MainActivity.this);
                break;
            case "DOWNLOAD_FILE":
                FileDownloadControl downloadControl = (FileDownloadControl) controlsById.get(ctrlID);
                // Posted to the UI thread. runOnUiThread runs it at once if the caller is already
                // on that thread.
                runOnUiThread(() -> bindDownloadFileTags(allRows, ctrlID, downloadControl));

                break;
            case "CHECKBOX":
                ((CheckBoxControl) controlsById.get(ctrlID)).populateControl(container, ctrlID, allRows, MainActivity.this);
                break;
            case "REPORT":
                ((ReportFormatControl) controlsById.get(ctrlID)).populateControl(container, ctrlID, allRows, MainActivity.this);
                break;
        }
    }


    @Override
    public void onResult(int requestCode, List<String> grantedPermissions) {
        // Only this activity's own request code starts initializeData. Grants for other codes are
        // ignored.
        if (requestCode == permissionRequestCode) {
            initializeData(null);
        }
    }

    /**
     * Rebuilds the form but keeps the header. The controls are built first, then events are bound,
     * then cached data is replayed.
     */
    public final void reloadForm() {
        // The container must already hold the header as its first child.
        View headerView = container.getChildAt(0);
        container.removeAllViews();
        container.addView(headerView);

        buildForm(controls);
        bindControlEvents(controlEvents, false);

        if (groupedControls != null) {
            for (Integer key : groupedControls.keySet()) {
                LinkedHashMap<String, ArrayList<LinkedHashMap<String, ArrayList<String>>>> controlMap = groupedControls.get(key);
                for (String controlId : controlMap.keySet()) {
                    // Replays with flag "0", an empty filter and obj "-1". A control id key that
                    // is not numeric throws NumberFormatException.
                    applyControlData(controlMap.get(controlId), Integer.parseInt(controlId), "0", "", "-1");
                }
            }
        }
    }

    public void applyControlData(ArrayList<LinkedHashMap<String, ArrayList<String>>> allRows, int ctrlID, String flag, String filter, String obj) {
        // Unlike populateControlByIndex, an unknown id is ignored here instead of failing.
        String controlType = controlsById.get(ctrlID) != null ? controlsById.get(ctrlID).getControlType() : null;
        if (controlType == null) return;

        switch (controlType) {
            case "LOCATION_AREA":
                ((LocationMapControl) controlsById.get(ctrlID)).setData(allRows, flag);
                break;
            case "GRIDTEXT":
                ((GridControl2) controlsById.get(ctrlID)).populateRows(allRows, isEditMode, flag, filter, ctrlID, deviceId, obj);
                break;
            case "GRID":
                ((GridControl) controlsById.get(ctrlID)).setGridData(allRows, flag);
                break;
            case "HTMLVIEW":
                ((HtmlViewControl) controlsById.get(ctrlID)).loadHtml(allRows);
                break;
            case "TEXTBOX":
                ((OtpTextControl) controlsById.get(ctrlID)).setInitialValue(allRows);
                break;
            // Multiline text boxes use the same control class and setter as single-line ones.
            case "MULTILINE TEXTBOX":
                ((OtpTextControl) controlsById.get(ctrlID)).setInitialValue(allRows);
                break;
            case "LABEL":
                LabelControl label = (LabelControl) controlsById.get(ctrlID);
                label.setFormattedValue(allRows);
                // On form 4732 the "Balance" label also fills the balance view and clears the dependent inputs
                if (label.getFormId() == 4732 && label.getControlCaption().equalsIgnoreCase("Balance") && allRows.size() != 0) {
                    LinkedHashMap<String, ArrayList<String>> a = allRows.get(0);
                    for (Map.Entry<String, ArrayList<String>> mm : a.entrySet()) {
                        if (mm.getKey().equalsIgnoreCase("Balance")) {
                            // Only the first value in the first row's Balance column is used. The
                            // tagged views must exist in container, because they are used without
                            // null checks.
                            String valueBalance = mm.getValue().get(0);
                            ((TextView) this.container.findViewWithTag("balance")).setText(valueBalance);
                            ((EditText) this.container.findViewWithTag("ctrl_42737")).setText("");
                            ((EditText) this.container.findViewWithTag("ctrl_42738")).setText("");
                            ((EditText) this.container.findViewWithTag("noofdays")).setText("");
                        }
                    }
                }
                break;
            case "PHOTOGALLERY":
                ((GalleryControl) controlsById.get(ctrlID)).setAdapterData(allRows);
                break;
            case "LOCATION":
                ((MapLocationControl) controlsById.get(ctrlID)).loadData(allRows, flag);
                break;
            case "CHART":
                ((ChartBean) controlsById.get(ctrlID)).loadChartData(allRows);
                break;
            case "DROPDOWNLIST":
                ((DropdownControl) controlsById.get(ctrlID)).updateData(allRows, flag);
                break;
            case "MAP":
                ((MapControl) controlsById.get(ctrlID)).populateControlV2(allRows, filter);
                break;
            case "HEADINGLABEL":
                ((HeadingControl) controlsById.get(ctrlID)).updateText(allRows);
                break;
            case "CHECKBOXDROPDOWN":
                ((MultiSelectControl) controlsById.get(ctrlID)).populateItems(allRows);
                break;
            case "DOWNLOAD_FILE":
                ((FileDownloadControl) controlsById.get(ctrlID)).bindFileLinks(allRows);
                break;
            case "CHECKBOX":
                ((CheckBoxControl) controlsById.get(ctrlID)).setCheckedFromValues(allRows);
                break;
            case "REPORT":
                ((ReportFormatControl) controlsById.get(ctrlID)).loadReportData(allRows);
                break;
            case "RADIOBUTTON":
                ((RadioGroupControl) controlsById.get(ctrlID)).applyOptions(allRows, flag);
                break;
            case "CROSSTABGRID":
                // Totals are recalculated only after the scroll layout has been built from the new
                // rows.
                CrosstabControl crossTabGrid = (CrosstabControl) controlsById.get(ctrlID);
                crossTabGrid.setupScrollLayout(allRows);
                crossTabGrid.recalculateAll();
                break;
        }
    }
}
