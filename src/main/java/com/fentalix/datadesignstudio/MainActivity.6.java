package com.fentalix.datadesignstudio;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.fentalix.backgroundservice.LocationUpdateService;
import com.fentalix.java_beans.ControlBean;
import com.fentalix.java_beans.ControlBeanEvent;
import com.fentalix.java_beans.FormBean;
import com.fentalix.java_beans.FormControlForValidation;
import com.fentalix.java_beans.Polygons;
import com.fentalix.java_beans.ProjectBean;
import com.fentalix.java_beans.ProjectLanguages;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import unnamed.HyperlinkControl;
import unnamed.CallButtonBean;
import unnamed.RfidControl;
import unnamed.BarcodeControl;
import unnamed.MapControl;
import unnamed.CallButtonControl;
import unnamed.AppPreferenceStore;
import unnamed.RadioGroupControl;
import unnamed.ReportFormatControl;
import unnamed.ThemeColors;
import unnamed.GridControl;
import unnamed.FileUploadControl;
import unnamed.FileUploadControl2;
import unnamed.GlobalState;
import unnamed.DateSelectorControl;
import unnamed.ControlCallback;
import unnamed.HeadingControl;
import unnamed.AlertType;
import unnamed.LocationMapControl;
import unnamed.MenuIconControl;
import unnamed.FormListener;
import unnamed.ViewStyler;
import unnamed.RatingControl;
import unnamed.HtmlViewControl;
import unnamed.PermissionHelper;
import unnamed.MapLocationControl;
import unnamed.TimerControl;
import unnamed.GridControl2;
import unnamed.ChartBean;
import unnamed.PermissionChecker;
import unnamed.FileDownloadControl;
import unnamed.CheckBoxControl;
import unnamed.FormDataHandler;
import unnamed.OtpTextControl;
import unnamed.PanelControl;
import unnamed.ButtonControl;
import unnamed.GalleryControl;
import unnamed.NetworkUtil;
import unnamed.LabelControl;
import unnamed.ActivityListener;
import unnamed.BaseActivity;
import unnamed.DeviceIdHelper;
import unnamed.DropdownControl;
import unnamed.AddButtonControl;
import unnamed.FaceScanControl;
import unnamed.SpinnerControl;
import unnamed.UpdateButtonBean;
import unnamed.MultiSelectControl;
import unnamed.CrosstabControl;
import unnamed.SmileyControl;
import unnamed.ButtonLayoutControl;

public class MainActivity extends BaseActivity implements View.OnTouchListener, FormListener, ControlCallback, ActivityListener, PermissionHelper.Callback, PermissionHelper.Listener {
    public static AppPreferenceStore sessionHelper;
    public static Thread backgroundThread;
    public static ThemeColors appSettings;
    public static ProjectBean currentProject;
    public static  String lastFormName = "";
    public static String projectId = "";
    public static  String defaultControlType = "TEXT";
    public ArrayList<ControlBeanEvent> controlEvents;
    public SparseArray<FormControlForValidation> validationControls;
    public SparseArray<ImageView> imageViews;
    public Button nextButton;
    public Button nextButton2;
    public FaceScanControl faceScanControl;
    public FormBean currentForm;
    public ProjectLanguages projectLanguages;
    public String inputXml;
    public boolean eventsInitialized;
    public FormDataHandler formDataHandler;
    public ArrayList<ControlBean> controls;
    public int currentIndex = 0;
    public final SparseArray<ControlBean> controlsById = new SparseArray<>();
    public String formCacheKey = null;
    public String deviceId = null;
    public String pendingText = "";
    public final LinkedHashMap<Integer, String> idToCaption = new LinkedHashMap<>();
    public boolean isDialogShown = false;
    public MapControl mapHandler = null;
    public int beanCount = 0;
    public LocationUpdateService locationService;
    public Polygons polygons;
    public Location lastLocation;
    public ViewGroup container;
    public int formPosition;

    /**
     * Walks the list in order and builds every bean that belongs to the current form. Each bean
     * goes either straight into the container or into a shared row layout. Built controls are
     * registered in controlsById. Afterwards tabs are set up, and previous/next buttons are added
     * once more than one panel exists.
     */
    public final void buildForm(ArrayList<ControlBean> list) {
        // A true result closes the activity, and nothing is built.
        if (ensureDataLoaded()) {
            finish();
            return;
        }
        // This overwrites whatever stroke colour the project held before any control is styled.
        currentProject.setCntlBgStrokeColor("#FFC2C2C2");
        imageViews = new SparseArray<>();
        validationControls = new SparseArray<>();
        deviceId = DeviceIdHelper.getDeviceId(getApplicationContext());
        // Touching the main area hides the soft keyboard. Returning false lets the touch continue
        // to other handlers.
        findViewById(com.fentalix.ATTENDANCE.R.id.mainContainer).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                view.performClick();
                ((InputMethodManager) MainActivity.this.getSystemService("input_method"))
                        .hideSoftInputFromWindow(view.getWindowToken(), 0);
                return false;
            }
        });
        (container = (ViewGroup) findViewById(com.fentalix.ATTENDANCE.R.id.container)).setTag(com.fentalix.ATTENDANCE.R.id.forms, currentForm);
        container.setTag(com.fentalix.ATTENDANCE.R.id.pb, currentProject);
        container.setTag(com.fentalix.ATTENDANCE.R.id.SP_COLOR, appSettings);
        MainActivity activity = this;
        container.setOnTouchListener((touchedView, event) -> activity.clearFocusOnTouch(touchedView, event));
        Iterator<ControlBean> iterator = list.iterator();
        GlobalState.currentFormId = String.valueOf(currentForm.getFormId());
        // The key is looked up from the form id concatenated with the user id, e.g. "12" + "7"
        // gives "127".
        formCacheKey = sessionHelper.getSurveyInitiateId(GlobalState.currentFormId + sessionHelper.getUserId(projectId));
        ViewGroup group = container;
        int maxPanelNo = 0;
        int controlIndex = 0;
        while (iterator.hasNext()) {
            ControlBean bean = iterator.next();
            if (bean != null) {
                // The selected language is set before styling and creation so captions resolve in
                // that language.
                bean.setSelectedLanguageId(projectLanguages.getSelectedLanguageId());
                ViewStyler.applyFontStyle(bean, currentProject, currentForm, "CAPTION-FONT-STYLE", "CAPTION-FONT-FACE", "CAPTION-FONT-SIZE", "CAPTION-FONT-COLOR",
                        "CAPTION-BACKGROUND-COLOR");
                ViewStyler.applyFontStyle(bean, currentProject, currentForm, "VALUE-FONT-STYLE", "VALUE-FONT-FACE", "VALUE-FONT-SIZE", "VALUE-FONT-COLOR",
                        "VALUE-BACKGROUND-COLOR");
                // This runs for every non-null bean, even those of other forms. Such beans still
                // add panel names and can raise maxPanelNo. For a repeated panel number the last
                // name wins, while the LinkedHashMap keeps the order in which numbers first
                // appeared.
                idToCaption.put(bean.getPanelNo(), bean.getPanelName());
                if (bean.getPanelNo() > maxPanelNo) {
                    maxPanelNo = bean.getPanelNo();
                }
                // Beans of other forms are only styled and counted; no view is built for them.
                if (bean.getFormId() == currentForm.getFormId()) {
                    ViewGroup containerView = container;
                    boolean isGridControl2 = bean instanceof GridControl2;
                    ViewGroup savedGroup;
                    // Horizontally oriented controls are placed together in a shared row layout
                    if (!isGridControl2 && !(bean instanceof GridControl) && !(bean instanceof PanelControl) && !(bean instanceof RadioGroupControl)) {
                        int size = list.size();
                        int nextIndex = controlIndex + 1;
                        // For the last bean, a vertical one goes to the container. A horizontal
                        // one stays in the current group.
                        if (size == nextIndex) {
                            if (!bean.getGridOrientation().equalsIgnoreCase("HORIZONTAL")) {
                                containerView = container;
                                savedGroup = group;
                                group = containerView;
                            } else {
                                savedGroup = group;
                            }
                        } else {
                            ControlBean nextBean = list.get(nextIndex);
                            // A non-horizontal bean followed by a horizontal one (other than a
                            // grid or radio group) opens a new row. The new row also stays the
                            // group after this bean. Example: orientations V,H,H,V,V place the
                            // first three in one new row. The fourth V goes to the container, and
                            // the group then reverts to that row.
                            if (!bean.getGridOrientation().equalsIgnoreCase("HORIZONTAL")) {
                                if (!nextBean.getGridOrientation().equalsIgnoreCase("HORIZONTAL") || nextBean instanceof GridControl2
                                        || nextBean instanceof GridControl || nextBean instanceof RadioGroupControl) {
                                    containerView = container;
                                    savedGroup = group;
                                    group = containerView;
                                } else {
                                    group = addRelativeLayout(getApplicationContext(), container, bean);
                                    savedGroup = group;
                                }
                            } else {
                                savedGroup = group;
                            }
                        }
                    } else {
                        savedGroup = group;
                        group = containerView;
                    }
                    // Incremented before creation, so the first placed control receives index 1.
                    // Only beans of the current form are counted.
                    controlIndex++;
                    // TEXTBOX and MULTILINE TEXTBOX beans must be OtpTextControl instances, or the
                    // cast throws ClassCastException.
                    if (!bean.getControlType().equalsIgnoreCase("TEXTBOX")
                            && !bean.getControlType().equalsIgnoreCase("MULTILINE TEXTBOX")) {
                        if (bean.getControlType().equalsIgnoreCase("LOCATION")) {
                            // Only the first LOCATION or LOCATION_AREA bean is built. The flag is
                            // shared by both types and is not reset here, so any later one is
                            // skipped.
                            if (!isDialogShown) {
                                MapLocationControl locationControl = (MapLocationControl) bean;
                                locationControl.createControls(this, bean, group, controlIndex);
                                // Only some branches register their bean in controlsById. The key
                                // is the id the control reports or returns from addControl.
                                controlsById.append(locationControl.getControlId(), bean);
                                isDialogShown = true;
                            }
                        } else if (bean.getControlType().equalsIgnoreCase("LOCATION_AREA")) {
                            if (!isDialogShown) {
                                LocationMapControl areaControl = (LocationMapControl) bean;
                                areaControl.createControls(this, bean, group, controlIndex);
                                controlsById.append(areaControl.getControlId(), bean);
                                isDialogShown = true;
                            }
                        } else if (bean.getControlType().equalsIgnoreCase("FACE_SCAN")) {
                            (faceScanControl = (FaceScanControl) bean).createControls(this, bean, group, controlIndex);
                            controlsById.append(faceScanControl.getControlId(), bean);
                        } else if (bean instanceof FileUploadControl) {
                            FileUploadControl fileUpload = (FileUploadControl) bean;
                            controlsById.append(fileUpload.addControl(this, group), bean);
                        } else if (bean instanceof RfidControl) {
                            RfidControl rfid = (RfidControl) bean;
                            controlsById.append(rfid.addControl(this, group), bean);
                        } else if (bean instanceof BarcodeControl) {
                            BarcodeControl barcode = (BarcodeControl) bean;
                            controlsById.append(barcode.addControl(this, group), bean);
                        } else if (bean instanceof CrosstabControl) {
                            ((CrosstabControl) bean).createControls(this, bean, group, controlIndex);
                        } else if (bean instanceof DropdownControl) {
                            ((DropdownControl) bean).createControls(this, bean, group, controlIndex);
                        } else if (bean instanceof SpinnerControl) {
                            ((SpinnerControl) bean).createControls(this, bean, group, controlIndex);
                        } else if (bean instanceof HyperlinkControl) {
                            ((HyperlinkControl) bean).createControls(this, bean, group, controlIndex);
                        } else if (bean instanceof CheckBoxControl) {
                            ((CheckBoxControl) bean).createControls(this, bean, group, controlIndex);
                        } else if (bean instanceof RadioGroupControl) {
                            ((RadioGroupControl) bean).createControls(this, bean, group, controlIndex);
                        } else if (bean instanceof RatingControl) {
                            ((RatingControl) bean).createControls(this, bean, group, controlIndex);
                        } else if (bean instanceof SmileyControl) {
                            ((SmileyControl) bean).createControls(this, bean, group, controlIndex);
                        } else if (bean instanceof LabelControl) {
                            ((LabelControl) bean).createControls(this, bean, group, controlIndex);
                        } else if (bean instanceof GalleryControl) {
                            ((GalleryControl) bean).createControls(this, bean, group, controlIndex);
                        } else if (isGridControl2) {
                            ((GridControl2) bean).createControls(this, bean, group, controlIndex);
                            controlsById.append(bean.getControlId(), bean);
                        } else if (bean instanceof GridControl) {
                            ((GridControl) bean).createControls(this, bean, group, controlIndex);
                        } else if (bean instanceof MenuIconControl) {
                            ((MenuIconControl) bean).createControls(this, bean, group, controlIndex);
                        } else if (bean instanceof AddButtonControl) {
                            ((AddButtonControl) bean).createControls(this, bean, group, controlIndex);
                        } else if (bean instanceof CallButtonControl) {
                            ((CallButtonControl) bean).createControls(this, bean, group, controlIndex);
                            // Call and update buttons also pass their default values to
                            // parsePrintData after creation.
                            parsePrintData(bean.getControlDefaultValues());
                        } else if (bean.getControlType().equalsIgnoreCase("DELETEBUTTON")) {
                            ((CallButtonControl) bean).createControls(this, bean, group, controlIndex);
                        } else if (bean instanceof UpdateButtonBean) {
                            ((UpdateButtonBean) bean).createControls(this, bean, group, controlIndex);
                            parsePrintData(bean.getControlDefaultValues());
                        }
                    } else {
                        ((OtpTextControl) bean).createControls(this, bean, group, controlIndex);
                    }
                    // This second chain runs for every placed bean, independent of the first. A
                    // bean matching nothing in either chain produces no view.
                    if (bean instanceof ChartBean) {
                        ((ChartBean) bean).createControls(this, bean, group, controlIndex);
                    } else if (bean instanceof HeadingControl) {
                        ((HeadingControl) bean).createControls(this, bean, group, controlIndex);
                    } else if (bean instanceof HtmlViewControl) {
                        ((HtmlViewControl) bean).createControls(this, bean, group, controlIndex);
                    } else if (!bean.getControlType().equalsIgnoreCase("BUTTON")
                            && !bean.getControlType().equalsIgnoreCase("SEARCH")) {
                        if (bean instanceof MapControl) {
                            // mapHandler keeps the last MapControl built in this form.
                            MapControl map = mapHandler = (MapControl) bean;
                            controlsById.append(map.addControl(this, group, bean), bean);
                        } else if (bean instanceof MultiSelectControl) {
                            MultiSelectControl multiSelect = (MultiSelectControl) bean;
                            controlsById.append(multiSelect.addControl(this, group), bean);
                        } else if (bean instanceof ButtonLayoutControl) {
                            ((ButtonLayoutControl) bean).createControls(this, bean, group, controlIndex);
                        } else if (bean instanceof PanelControl) {
                            PanelControl panel = (PanelControl) bean;
                            controlsById.append(panel.addControl(this, group), bean);
                        } else if (bean instanceof DateSelectorControl) {
                            ((DateSelectorControl) bean).createControls(this, bean, group, controlIndex);
                        }
                    } else {
                        ((ButtonControl) bean).createControls(this, bean, group, controlIndex);
                    }
                    // Operator precedence groups this as (BUTTON and form 375 and id 2712) or
                    // caption "Call100" or caption "call sho" or id 2713. The two caption tests
                    // and the 2713 test therefore match in any form and for any control type.
                    // Matching beans get this extra button row in addition to whatever the chains
                    // above already built.
                    if (bean.getControlType().equalsIgnoreCase("BUTTON") && bean.getFormId() == 375
                            && bean.getControlId() == 2712 || bean.getControlCaption().equalsIgnoreCase("Call100")
                            || bean.getControlCaption().equalsIgnoreCase("call sho") || bean.getControlId() == 2713) {
                        View view = (LinearLayout) LayoutInflater.from(this)
                                .inflate(com.fentalix.ATTENDANCE.R.layout.layout_buttons, null);
                        view.setTag(bean.getControlCaption() + bean.getControlId());
                        Button button = (Button) view.findViewById(com.fentalix.ATTENDANCE.R.id.save_button1);
                        // The button takes the control id so the click handler can branch on 2712
                        // and 2713. The tag holds the caption so it can be matched against
                        // "call100" and "call sho".
                        button.setId(bean.getControlId());
                        controlsById.append(bean.getControlId(), bean);
                        button.setTag(bean.getControlCaption());
                        button.setText(bean.getControlCaption());
                        ViewStyler.styleButton(getApplicationContext(), currentProject, button);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                int id = view.getId();
                                Intent intent = new Intent("android.intent.action.CALL");
                                // The tag is compared case-insensitively, so a caption "Call100"
                                // matches here.
                                if (view.getTag().toString().equalsIgnoreCase("call100")) {
                                    Uri uri = Uri.parse("tel://100");
                                    Intent callIntent = new Intent("android.intent.action.CALL", uri);
                                    callIntent.setFlags(268697600);
                                    MainActivity.handleIntent(MainActivity.this, callIntent);
                                    return;
                                }
                                if (view.getTag().toString().equalsIgnoreCase("call sho")) {
                                    intent.setData(Uri.parse("tel:" + MainActivity.this.polygons.getShoMobileNo()));
                                    intent.setFlags(268435456);
                                    MainActivity.handleIntent(MainActivity.this, intent);
                                } else if (id == 2712) {
                                    Polygons polygons = MainActivity.this.polygons;
                                    String phone = "";
                                    String mobileNo;
                                    if (polygons != null) {
                                        mobileNo = polygons.getMobileNo();
                                    } else {
                                        mobileNo = "";
                                    }
                                    if (mobileNo != null) {
                                        phone = mobileNo;
                                    }
                                    // Accepts numbers of 10 to 13 characters. For example,
                                    // "9876543210" (10) is dialled, while an empty or missing
                                    // number dials the fixed number 100 and shows the toast.
                                    if (phone.length() > 9 && phone.length() < 14) {
                                        intent.setData(Uri.parse("tel:" + MainActivity.this.polygons.getMobileNo()));
                                        intent.setFlags(268435456);
                                        // A nonzero result means CALL_PHONE is not granted, and
                                        // the click then does nothing.
                                        if (PermissionChecker.checkPermission(MainActivity.this, "android.permission.CALL_PHONE") != 0) {
                                            return;
                                        }
                                        MainActivity.this.startActivity(intent);
                                    } else {
                                        Uri uri = Uri.parse("tel://100");
                                        Intent callIntent = new Intent("android.intent.action.CALL", uri);
                                        callIntent.setFlags(268697600);
                                        MainActivity.handleIntent(MainActivity.this, callIntent);
                                        Toast.makeText(MainActivity.this.getApplicationContext(),
                                                "Mobile/Phone No not available333", 1).show();
                                    }
                                } else if (id == 2713) {
                                    if (!NetworkUtil.isConnected(MainActivity.this)) {
                                        MainActivity activity = MainActivity.this;
                                        MainActivity.showAlertFor(activity,
                                                activity.getResources()
                                                .getString(com.fentalix.ATTENDANCE.R.string.network_problem),
                                                AlertType.NETWORK_PROBLEM);
                                    } else {
                                        MainActivity activity = MainActivity.this;
                                        Polygons polygons = activity.polygons;
                                        // With network available, a missing polygon gives the
                                        // location alert and a false status gives the jurisdiction
                                        // alert. Only a true status opens UserLocation with the
                                        // last known coordinates and the polygon.
                                        if (polygons == null) {
                                            MainActivity.showAlertFor(activity,
                                                    activity.getResources()
                                                    .getString(com.fentalix.ATTENDANCE.R.string.unable_to_detect_location),
                                                    AlertType.ALERT_DIALOG_DISPLAY_FOR_LOCATION_NOT_AVAILABLE);
                                        } else if (polygons != null && polygons.getStatus()) {
                                            Location location = MainActivity.getLocationService(MainActivity.this).getLastLocation();
                                            Intent mapIntent = new Intent(MainActivity.this.getBaseContext(),
                                                    UserLocation.class);
                                            mapIntent.putExtra("lati", location.getLatitude());
                                            mapIntent.putExtra("longi", location.getLongitude());
                                            mapIntent.putExtra("polygon", true);
                                            mapIntent.putExtra("poly", MainActivity.this.polygons);
                                            MainActivity.this.startActivity(mapIntent);
                                        } else {
                                            MainActivity mainActivity = MainActivity.this;
                                            MainActivity.showAlertFor(mainActivity,
                                                    mainActivity.getResources()
                                                    .getString(com.fentalix.ATTENDANCE.R.string.user_not_in_jurisdiction_area),
                                                    AlertType.ALERT_DIALOG_DISPLAY_FOR_UNABLE_TO_DETECT_LOCATION);
                                        }
                                    }
                                }
                            }
                        });
                        // The extra row goes into the container itself, not into the current row
                        // group.
                        container.addView(view);
                    } else if (bean.getControlType().equalsIgnoreCase("CALLBUTTON")) {
                        ((CallButtonBean) bean).createControls(this, bean, group, controlIndex);
                    } else if (bean.getControlType().equalsIgnoreCase("REPORT")) {
                        ReportFormatControl report = (ReportFormatControl) bean;
                        controlsById.append(report.addControl(this, group), bean);
                    } else if (bean instanceof FileUploadControl2) {
                        FileUploadControl2 upload = (FileUploadControl2) bean;
                        controlsById.append(upload.addControl(this, group), bean);
                    } else if (bean instanceof FileDownloadControl) {
                        FileDownloadControl download = (FileDownloadControl) bean;
                        controlsById.append(download.addControl(this, group), bean);
                    } else if (bean.getControlType().equalsIgnoreCase("TIMER")) {
                        TimerControl timer = (TimerControl) bean;
                        timer.createControls(this, bean, group, controlIndex);
                        controlsById.append(timer.getControlId(), bean);
                    }
                    group = savedGroup;
                }
            }
            // Counts every list element, including nulls and beans of other forms.
            beanCount++;
        }
        // Tabs are set up even for a single panel. Previous/next appear only from two panels on;
        // for panels 1 to 3, next is tagged 3 and the form starts on panel 1.
        setupTabs(maxPanelNo);
        if (maxPanelNo > 1) {
            container.addView(LayoutInflater.from(this).inflate(com.fentalix.ATTENDANCE.R.layout.layout_previous_next, null));
            nextButton = (Button) container.findViewById(com.fentalix.ATTENDANCE.R.id.next);
            nextButton2 = (Button) container.findViewById(com.fentalix.ATTENDANCE.R.id.prev);
            nextButton.setTag(Integer.valueOf(maxPanelNo));
            nextButton.setTag(com.fentalix.ATTENDANCE.R.id.action_settings, Integer.valueOf(1));
            nextButton2.setTag(Integer.valueOf(1));
            showPanel(1, 1, maxPanelNo);
        }
        // Events are bound only if not already initialized; this method does not set the flag
        // itself.
        if (!eventsInitialized) {
            bindControlEvents(controlEvents, true);
        }
    }

}
