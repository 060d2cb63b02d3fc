package com.fentalix.datadesignstudio;

import android.annotation.SuppressLint;
import android.location.Location;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import com.fentalix.backgroundservice.LocationUpdateService;
import com.fentalix.java_beans.ControlBean;
import com.fentalix.java_beans.FormBean;
import com.fentalix.java_beans.ProjectBean;
import com.fentalix.java_beans.SurveyDataBean;
import com.fentalix.java_beans.UploadMapping;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;
import unnamed.RfidControl;
import unnamed.ErrorLogger;
import unnamed.BarcodeControl;
import unnamed.AppPreferenceStore;
import unnamed.RadioGroupControl;
import unnamed.FileUploadControl;
import unnamed.GlobalState;
import unnamed.ActivityCallback;
import unnamed.AlertDialogType;
import unnamed.FormEventListener;
import unnamed.PermissionHelper;
import unnamed.GridControl2;
import unnamed.CheckBoxControl;
import unnamed.OtpTextControl;
import unnamed.PanelControl;
import unnamed.ControlEventListener;
import unnamed.BaseActivity;
import unnamed.FaceScanControl;
import unnamed.MultiSelectControl;
import unnamed.CrosstabControl;
import unnamed.FileUploadControl2;
import unnamed.UriNameResolver;

/**
 * Activity that shows a form's controls and gathers their entered values into a SurveyDataBean for
 * saving.
 */
public class MainActivity extends BaseActivity implements View.OnTouchListener, FormEventListener,
        ActivityCallback, ControlEventListener, PermissionHelper.GrantedListener, PermissionHelper.DeniedListener {

    /**
     * Locale.US keeps the month abbreviation in English whatever the device locale. The instance
     * is static and shared by every caller.
     */
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.US);
    public static HashMap<Integer, String> controlNames;
    public static AppPreferenceStore sessionHelper;
    public static String projectId = "";
    public static ProjectBean currentProject;
    public static String defaultControlType = "TEXT";
    /**
     * Keyed by control id. Crosstab, grid and radio values are read from the control found here
     * rather than from the iterated bean.
     */
    public final SparseArray<ControlBean> controlsById = new SparseArray<>();
    /**
     * This map is created lazily and never cleared here, so values persist between calls.
     * SparseArray.append replaces the value when the control id is already present, so the latest
     * build wins for each id.
     */
    public SparseArray<String> controlValues;
    public ArrayList<ControlBean> controls;
    public FormBean currentForm;
    public ViewGroup container;
    public Location lastLocation;
    /**
     * Holds the rows of the last GRIDTEXT control handled by buildSurveyData.
     */
    public LinkedHashMap<String, String> currentRow;
    public boolean isSubmitting;
    public int employeeControlId;
    public int outgoingCountControlId;
    public LocationUpdateService locationService;
    public String deviceId = null;

    public final Set<UploadMapping> uploadMappings = new HashSet<>();
    /**
     * Every successful control appends "{caption = value}\n". Nothing in this method resets it, so
     * the trail grows with each call, including calls that end in a validation error.
     */
    public String auditTrail = "";

    /**
     * Collects and validates the values of the current form's controls into a new SurveyDataBean.
     * viewId is the control that triggered the build and is recorded as the event control id. A
     * negative tabIndex means all panels; otherwise only controls whose panel index equals
     * tabIndex are read. The first failing control shows a message, breaks out of the whole loop
     * and makes the method return null. Values and audit entries gathered before that control stay
     * in controlValues and auditTrail.
     */
    public SurveyDataBean buildSurveyData(int viewId, int tabIndex) {
        // Validation: must collect GPS usage if enabled
        if (currentForm.isGps_enabled() == 3 && lastLocation == null) {
            showAlertDialog(getResources().getString(com.fentalix.ATTENDANCE.R.string.unable_to_detect_location), AlertDialogType.ALERT_DIALOG_DISPLAY_FOR_LOCATION_NOT_AVAILABLE);
            return null;
        }

        boolean hasErrors = false;
        Iterator<ControlBean> iterator = controls.iterator();
        // Mappings from an earlier attempt are dropped so that only files from this build are
        // attached.
        uploadMappings.clear();
        if (controlValues == null) {
            controlValues = new SparseArray<>();
        }

        SurveyDataBean surveyDataBean = new SurveyDataBean();
        SparseArray<String> parameters = new SparseArray<>();
        parameters.append(viewId, viewId + "");
        surveyDataBean.setControlIdAndValues(parameters);

        SurveyDataBean primaryDataBean = new SurveyDataBean();
        primaryDataBean.setFormId(currentForm.getFormId());
        // The created date is taken once, when the build starts, not when the last control is
        // read.
        Date currentDate = new Date();
        primaryDataBean.setCreatedDate(dateFormat.format(currentDate));
        primaryDataBean.setRoleId(sessionHelper.getRole(projectId));

        // Location Validation
        boolean isMandatory = false;
        boolean locationAvailable = false;
        if (currentForm.isGps_enabled() == 3) {
            isMandatory = true;
        }
        if (isMandatory && lastLocation == null) {
            showAlertDialog(getResources().getString(com.fentalix.ATTENDANCE.R.string.unable_to_detect_location), AlertDialogType.ALERT_DIALOG_DISPLAY_FOR_LOCATION_NOT_AVAILABLE);
            return null;
        }
        if(lastLocation != null){
            locationAvailable = true;
        }
        // lastLocation only decides whether a fix exists. When the location service is bound, its
        // last location supplies the coordinates instead.
        if (locationAvailable) {
            Location location = lastLocation;
            if (locationService != null) {
                location = locationService.getLastLocation();
            }
            primaryDataBean.setLatitude(location.getLatitude() + "");
            primaryDataBean.setLongitude(location.getLongitude() + "");
        } else {
            primaryDataBean.setLatitude("0.00");
            primaryDataBean.setLongitude("0.00");
        }

        primaryDataBean.setUnique_id(deviceId);
        primaryDataBean.setUserid(sessionHelper.getUserId(projectId));
        primaryDataBean.setOtpRegisteredMobileNumber(sessionHelper.getServerUserId());
        primaryDataBean.setCompanyID(sessionHelper.getCompanyId(projectId));
        primaryDataBean.setEventControlID(viewId + "");

        // Main loop for controls
        while (iterator.hasNext()) {
            ControlBean controlBean = iterator.next();
            int panelIndex = PanelControl.getPanelIndex(controlBean.getPanelName());

            if (tabIndex >= 0) {
                if (panelIndex != tabIndex)
                    continue;
            }

            // Controls marked "N" (case-insensitive) are neither validated nor stored.
            if (controlBean.getToBeSaved().equalsIgnoreCase("N")) // element is not to be saved.
                continue;

            // Only controls belonging to the current form are read.
            if (controlBean.getFormId() == currentForm.getFormId()) {

                if (controlBean.getControlType().equalsIgnoreCase("TEXTBOX") || controlBean.getControlType().equalsIgnoreCase("MULTILINE TEXTBOX")) {

                    OtpTextControl otpTextControl = (OtpTextControl) controlBean;
                    // A text control with a validation error stops the build. Otherwise its
                    // encoded value is what gets stored.
                    if (otpTextControl.hasValidationError()) {
                        hasErrors = true;
                        break;
                    }
                    String textValue = otpTextControl.getEncodedValue();
                    controlValues.append(controlBean.getControlId(), textValue);
                    if (controlBean.isMultiLingual()) {
                        LinkedHashMap<String, String> multilingual = otpTextControl.getLanguageTexts();
                        primaryDataBean.setControlMultilingualData(controlBean.getControlId(), multilingual);
                    }
                    HashMap<Integer, String> madeOTPMap = otpTextControl.buildOtpKey();
                    primaryDataBean.setOtpReferences(madeOTPMap);
                }

                if (controlBean.getControlType().equalsIgnoreCase("CROSSTABGRID")) {
                    CrosstabControl crosstabControl = (CrosstabControl) controlsById.get(controlBean.getControlId());
                    LinearLayout layout = container.findViewById(controlBean.getControlId());
                    SparseArray<LinkedHashMap<String, String>> mappedData = crosstabControl.collectMappings(MainActivity.this, layout);
                    primaryDataBean.setTextCSGrid(mappedData, controlBean.getControlId());
                    // Same pattern as the grid: a marker string goes into controlValues while the
                    // mapped data is set on the bean.
                    controlValues.append(controlBean.getControlId(), "CS_GRID_Data");
                }

                if (controlBean.getControlType().equalsIgnoreCase("GRIDTEXT")) {
                    currentRow = new LinkedHashMap<>();
                    try {
                        // Any exception thrown while reading the grid is swallowed. The grid then
                        // contributes nothing, and the loop moves on to the next control.
                        primaryDataBean.setChildBean_size(controlBean.getChildControl().size(), controlBean.getControlId());
                        GridControl2 gridControl2 = null;
                        gridControl2 = (GridControl2) controlsById.get(controlBean.getControlId());

                        // Only FIXEDHEADER grids pass their layout. Other orientations pass null
                        // and leave the grid control to supply the rows itself.
                        if (controlBean.getGridOrientation().equalsIgnoreCase("FIXEDHEADER")) {
                            LinearLayout linearLayout = container.findViewById(controlBean.getControlId());
                            currentRow = gridControl2.collectRowValues(MainActivity.this, controlBean.getControlId(), primaryDataBean.getUnique_id(), linearLayout);
                        } else {
                            currentRow = gridControl2.collectRowValues(MainActivity.this, controlBean.getControlId(), primaryDataBean.getUnique_id(), null);
                        }
                        // A mandatory grid fails on a null result ("Fill Mandatory") and on an
                        // empty row map ("Add"). A non-mandatory grid returning null fails only if
                        // the grid reports a validation error; otherwise the null row is passed to
                        // setTextGrid.
                        if (controlBean.getMendatoryControl().equalsIgnoreCase("Y")) {
                            if (currentRow == null) {
                                showBaseToast("Please Fill Mandatory " + controlBean.getControlCaption());
                                hasErrors = true;
                                break;
                            } else if (currentRow.size() == 0) {
                                showBaseToast("Please Add " + controlBean.getControlCaption());
                                hasErrors = true;
                                break;
                            }
                        } else if (currentRow == null) {
                            if (gridControl2.hasValidationError()) {
                                hasErrors = true;
                                break;
                            }
                        }
                        primaryDataBean.setTextGrid(currentRow, controlBean.getControlId());
                        // controlValues receives only a marker string for grids. The row data
                        // itself travels through setTextGrid.
                        controlValues.append(controlBean.getControlId(), "Grid_Text_Data");
                    } catch (Exception ex) {

                    }
                } else if (controlBean.getControlType().equalsIgnoreCase("LABEL")) {
                    final TextView lblControlTitle = (TextView) container.findViewWithTag(controlBean.getLevelTagName());
                    TextView txtField = (TextView) container.findViewWithTag(controlBean.getControlTagName());
                    String value = controlBean.getControlValue();
                    // The mandatory check trims the text, but the value stored below is the
                    // untrimmed text.
                    if (controlBean.getMendatoryControl().equalsIgnoreCase("Y") && txtField.getText().toString().trim().length() == 0) {
                        txtField.setError(controlBean.getControlCaption() + " is Mandatory");
                        showBaseToast(controlBean.getControlCaption() + " should not be empty");
                        txtField.setFocusable(true);
                        txtField.requestFocus();
                        hasErrors = true;
                        break;
                    } else {
                        if (controlBean.getControlDataType().equalsIgnoreCase("YEAR")) {
                            // YEAR and MONTH text is widened to a full day by prefixing the first
                            // day. "<year>" becomes "01-Jan-<year>", and "Mar-<year>" becomes
                            // "01-Mar-<year>".
                            value = "01-Jan-" + txtField.getText().toString();
                        } else if (controlBean.getControlDataType().equalsIgnoreCase("MONTH")) {
                            value = "01-" + txtField.getText().toString();
                        } else {
                            value = txtField.getText().toString();
                        }
                        controlValues.append(controlBean.getControlId(), value);
                        // GlobalState is updated only during a submit, and only for the two
                        // control ids configured on this activity.
                        if (isSubmitting) {
                            if (controlBean.getControlId() == employeeControlId) {
                                GlobalState.employeeName = txtField.getText().toString();
                            } else if (controlBean.getControlId() == outgoingCountControlId) {
                                GlobalState.outgoingCount = txtField.getText().toString();
                                int count = Integer.parseInt(GlobalState.outgoingCount);
                                if (count > 6) {
                                    showBaseToast("The number of outgoing should be 0 to 4 ");
                                    hasErrors = true;
                                    break;
                                }
                            }
                        }
                    }
                } else if (controlBean.getControlType().equalsIgnoreCase("DROPDOWNLIST")) {

                    final TextView lblControlTitle = (TextView) container.findViewWithTag(controlBean.getLevelTagName());
                    String dropValue = controlBean.getControlValue();
                    // The view is treated as an AppCompatSpinner if it is one; otherwise it is
                    // cast to AutoCompleteTextView, and any other view type throws
                    // ClassCastException.
                    View txtField = (View) container.findViewWithTag(controlBean.getControlTagName());
                    boolean isSpinner = false;
                    String othersRemarkVal = "";
                    if (txtField instanceof AppCompatSpinner) {
                        isSpinner = true;
                        // A selected item starting with "*" takes a free-text remark from the
                        // sibling EditText tagged with the control tag plus "others". The remark
                        // is appended after a comma, so "Item" with the remark "note" is stored as
                        // "Item,note". This only happens when getRequiredRemarks() is "N".
                        if (((AppCompatSpinner) txtField).getSelectedItem().toString().trim().startsWith("*") && controlBean.getRequiredRemarks().equalsIgnoreCase("N")) {
                            EditText others = (EditText) container.findViewWithTag(controlBean.getControlTagName() + "others");
                            othersRemarkVal = "," + others.getText().toString();
                        }
                    } else {
                        if (((AutoCompleteTextView) txtField).getText().toString().trim().startsWith("*") && controlBean.getRequiredRemarks().equalsIgnoreCase("N")) {
                            EditText others = (EditText) container.findViewWithTag(controlBean.getControlTagName() + "others");
                            othersRemarkVal = "," + others.getText().toString();
                        }
                    }
                    // The value is stored before the mandatory checks below, so a dropdown that
                    // then fails validation still leaves its value in controlValues.
                    controlValues.append(controlBean.getControlId(), dropValue + othersRemarkVal);
                    EditText others = (EditText) container.findViewWithTag(controlBean.getControlTagName() + "others");
                    if (controlBean.getMendatoryControl().equalsIgnoreCase("Y")) {
                        if (isSpinner) {
                            // "--Select--" is the placeholder item and counts as no choice. For
                            // the autocomplete variant an empty text counts as no choice as well.
                            if (((AppCompatSpinner) txtField).getSelectedItem().toString().equalsIgnoreCase("--Select--")) {
                                showBaseToast("Please select " + controlBean.getControlCaption());
                                View view1 = MainActivity.this.getCurrentFocus();
                                if (view1 != null) {
                                    view1.clearFocus();
                                }
                                txtField.setFocusable(true);
                                txtField.requestFocus();
                                hasErrors = true;
                                break;
                            } else if (((AppCompatSpinner) txtField).getSelectedItem().toString().trim()
                                    .startsWith("*") && others.getText().toString().equals("")) {
                                others.setError(controlBean.getControlCaption() + "Remarks is Mandatory");
                                View view1 = MainActivity.this.getCurrentFocus();
                                if (view1 != null) {
                                    view1.clearFocus();
                                }
                                txtField.requestFocus();
                                hasErrors = true;
                                break;
                            }
                        } else {
                            AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) txtField;
                            String selectedtext = autoCompleteTextView.getText().toString();
                            if (selectedtext.equalsIgnoreCase("--Select--") || selectedtext.equalsIgnoreCase("")) {
                                showBaseToast("Please select " + controlBean.getControlCaption());
                                View view1 = MainActivity.this.getCurrentFocus();
                                if (view1 != null) {
                                    view1.clearFocus();
                                }
                                txtField.setFocusable(true);
                                txtField.requestFocus();
                                hasErrors = true;
                                break;
                            } else if (((AutoCompleteTextView) txtField).getText().toString().trim()
                                    .startsWith("*") && others.getText().toString().equals("")) {
                                others.setError(controlBean.getControlCaption() + "Remarks is Mandatory");
                                View view1 = MainActivity.this.getCurrentFocus();
                                if (view1 != null) {
                                    view1.clearFocus();
                                }
                                txtField.requestFocus();
                                hasErrors = true;
                                break;
                            }
                        }
                    }

                } else if (controlBean.getControlType().equalsIgnoreCase("HDROPDOWNLIST")) {

                    // This branch only calls readControlValue; nothing is put into controlValues
                    // for this type here.
                    controlBean.readControlValue(MainActivity.this, container, controlBean);

                } else if (controlBean.getControlType().equalsIgnoreCase("CHECKBOX")) {

                    CheckBoxControl checkBoxControl = (CheckBoxControl) controlBean;

                    if (!checkBoxControl.isMandatoryFulfilled()) { // if the mandatory checkbox control doesn't have TRUE state.

                        showBaseToast(controlBean.getControlCaption() + " is Mandatory");
                        hasErrors = true;
                        break;
                    }

                    String statusValue = checkBoxControl.getControlValue();

                    auditTrail += "{" + controlBean.getControlCaption() + " = " + statusValue + "}\n";
                    controlValues.append(controlBean.getControlId(), statusValue);

                } else if (controlBean.getControlType().equalsIgnoreCase("RADIOBUTTON")) {

                    TextView radioLabel = (TextView) container.findViewWithTag(controlBean.getLevelTagName());
                    String statusValue = controlBean.getControlValue();

                    // Validation reads the iterated bean's value. The stored value is the selected
                    // tag of the control registered in controlsById, and the audit entry shows
                    // that control's value.
                    if (controlBean.getMendatoryControl().equalsIgnoreCase("Y") && statusValue.length() == 0) {
                        showBaseToast(controlBean.getControlCaption() + " is Mandatory");
                        ((RadioGroupControl) controlBean).focusRadioGroup();
                        hasErrors = true;
                        break;
                    } else {
                        RadioGroupControl radioGroupControl = (RadioGroupControl) controlsById.get(controlBean.getControlId());
                        auditTrail += "{" + radioLabel.getText() + " = " + radioGroupControl.getControlValue() + "}\n";
                        controlValues.append(controlBean.getControlId(), radioGroupControl.getSelectedTag());
                    }

                } else if (controlBean.getControlType().equalsIgnoreCase("DATETIME")) {

                    TextView datetimeLabel = (TextView) container.findViewWithTag(controlBean.getLevelTagName());
                    EditText edDateTime = (EditText) container.findViewWithTag(controlBean.getControlTagName());


                    if (controlBean.getMendatoryControl().equalsIgnoreCase("Y")
                            && edDateTime.getText().toString().trim().length() == 0) {
                        showBaseToast(controlBean.getControlCaption() + " is Mandatory");
                        edDateTime.setError(controlBean.getControlCaption() + " is Mandatory");
                        edDateTime.requestFocus();
                        hasErrors = true;
                        break;
                    } else {
                        auditTrail += "{" + datetimeLabel.getText() + " = " + edDateTime.getText() + "}\n";
                        controlValues.append(controlBean.getControlId(), edDateTime.getText().toString());
                    }

                } else if (controlBean.getControlType().equalsIgnoreCase("RATING")) {

                    TextView lblRatingValue = (TextView) container.findViewWithTag(controlBean.getLevelTagName());
                    RatingBar ratingBar = (RatingBar) container.findViewWithTag(controlBean.getControlTagName());


                    // A rating of 0 counts as unrated. The rating is stored as float text, so 3.5
                    // becomes "3.5" and 0 becomes "0.0".
                    if (controlBean.getMendatoryControl().equalsIgnoreCase("Y") && ratingBar.getRating() == 0) {
                        showBaseToast(controlBean.getControlCaption() + " is Mandatory");
                        ratingBar.requestFocus();
                        hasErrors = true;
                        break;
                    } else {
                        auditTrail += "{" + lblRatingValue.getText() + " = " + ratingBar.getRating() + "}\n";
                        controlValues.append(controlBean.getControlId(), ratingBar.getRating() + "");
                    }

                } else if (controlBean.getControlType().equalsIgnoreCase("SMILEY")) {

                    TextView lblSmileyValue = (TextView) container.findViewWithTag(controlBean.getLevelTagName());
                    String selectedSmileyRating = controlBean.readControlValue(MainActivity.this, container, controlBean);


                    // A null result means no smiley was chosen. When the control is not mandatory,
                    // that null is still appended.
                    if (controlBean.getMendatoryControl().equalsIgnoreCase("Y") && selectedSmileyRating == null) {
                        showBaseToast(controlBean.getControlCaption() + " is Mandatory");
                        lblSmileyValue.requestFocus();
                        hasErrors = true;
                        break;
                    } else {
                        auditTrail += "{" + lblSmileyValue.getText() + " = " + selectedSmileyRating + "}\n";
                        controlValues.append(controlBean.getControlId(), selectedSmileyRating);
                    }


                } else if (controlBean.getControlType().equalsIgnoreCase("LOCATION_AREA")) {

                    String fetchedLocation = controlBean.getControlValue();

                    if (controlBean.getMendatoryControl().equalsIgnoreCase("Y")) {
                        // Only an exactly empty string fails. Whitespace-only text passes and is
                        // stored trimmed as an empty value.
                        if (fetchedLocation.equalsIgnoreCase("")) {
                            showBaseToast(controlBean.getControlCaption() + " is Mandatory");
                            hasErrors = true;
                            break;
                        } else {
                            auditTrail += "{" + controlBean.getCaptionType() + " = " + fetchedLocation.trim() + "}\n";
                            controlValues.append(controlBean.getControlId(), fetchedLocation.trim() + "");

                        }

                    } else {
                        auditTrail += "{" + controlBean.getCaptionType() + " = " + fetchedLocation.trim() + "}\n";
                        controlValues.append(controlBean.getControlId(), fetchedLocation.trim() + "");
                    }

                } else if (controlBean.getControlType().equalsIgnoreCase("LOCATION")) {
                    LinearLayout linearLayout = (LinearLayout) container.findViewWithTag("layout" + controlBean.getControlId());
                    EditText edLatitute = linearLayout.findViewById(com.fentalix.ATTENDANCE.R.id.txtLatiEditText);
                    EditText edLongitude = linearLayout.findViewById(com.fentalix.ATTENDANCE.R.id.txtLongEditText);
                    TextView lcTextViewr = linearLayout.findViewById(com.fentalix.ATTENDANCE.R.id.locationTextView);

                    String locationStrValue = "";
                    if (controlBean.getControlDataType().trim().equalsIgnoreCase(defaultControlType)) { //TEXT == default value for type
                        // If either field has text, both are parsed. An empty partner field makes
                        // Double.parseDouble throw, which ends in the combined "Invalid
                        // Latitude/Longitude" toast.
                        if (edLatitute.getText().toString().trim().length() > 0 || edLongitude.getText().toString().trim().length() > 0) {
                            try {
                                double latitude = Double.parseDouble(edLatitute.getText().toString().trim());
                                double longitude = Double.parseDouble(edLongitude.getText().toString().trim());
                                // The negated comparisons also reject NaN, because every
                                // comparison with NaN is false. For example, the input "NaN"
                                // parses but is refused, 91 is refused, and -90 and 90 are
                                // accepted.
                                if (edLatitute.getText().toString().trim().length() > 0 && (!(latitude >= -90) || !(latitude <= 90))) {
                                    showBaseToast(controlBean.getControlCaption() + ": Invalid Latitude value");
                                    edLatitute.requestFocus();
                                    hasErrors = true;
                                    break;
                                }
                                if (edLongitude.getText().toString().trim().length() > 0 && (!(longitude >= -180) || !(longitude <= 180))) {
                                    showBaseToast(controlBean.getControlCaption() + ": Invalid Longitude value");
                                    edLongitude.requestFocus();
                                    hasErrors = true;
                                    break;
                                }
                            } catch (Exception e) {
                                ErrorLogger.log(e);
                                showBaseToast(controlBean.getControlCaption() + ": Invalid Latitude/Longitude value");
                                hasErrors = true;
                                break;
                            }
                        }
                        // A value is stored only when both fields are filled. For example, "12.5"
                        // and "77.3" become "12.5,77.3".
                        if (edLatitute.getText().toString().trim().length() > 0 && edLongitude.getText().toString().trim().length() > 0) {
                            locationStrValue = edLatitute.getText().toString().trim() + "," + edLongitude.getText().toString().trim();
                        }
                    } else {
                        // Only text longer than 11 characters is used, and its first 9 characters
                        // are dropped before trimming. A 12-character text keeps 3 characters.
                        // Text of 11 characters or fewer stores an empty value, which fails the
                        // mandatory check below.
                        String textVal = lcTextViewr.getText().toString().trim();
                        if (textVal.length() > 11) {
                            textVal = textVal.substring(9).trim();
                            locationStrValue = textVal;
                        }
                    }
                    if (controlBean.getMendatoryControl().equalsIgnoreCase("Y") && locationStrValue.trim().length() == 0) {
                        showBaseToast(controlBean.getControlCaption() + " is Mandatory");
                        linearLayout.requestFocus();
                        hasErrors = true;
                        break;
                    } else {
                        auditTrail += "{" + controlBean.getCaptionType() + " = " + locationStrValue.trim() + "}\n";
                        controlValues.append(controlBean.getControlId(), locationStrValue.trim() + "");
                    }
                }

                // These instanceof blocks run independently of the control-type string chain
                // above. A bean can be handled by both a type branch and one of these blocks.
                if (controlBean instanceof FileUploadControl2) {
                    if (controlBean.getMendatoryControl().equalsIgnoreCase("Y")) {
                        FileUploadControl2 fileUploadControl = (FileUploadControl2) controlBean;
                        if (fileUploadControl.getSelectedFileName().equalsIgnoreCase("") || fileUploadControl.getSelectedFileName() == null) {
                            showBaseToast(controlBean.getControlCaption() + " is Mandatory");
                            hasErrors = true;
                            break;
                        }
                    }
                    FileUploadControl2 fileUploadControl = (FileUploadControl2) controlBean;
                    // A mapping is built only for a non-empty selected file name. If path
                    // resolution throws, the mapping is still added, just without a file path.
                    if (!fileUploadControl.getSelectedFileName().equalsIgnoreCase("")) {

                        File file1 = new File(fileUploadControl.getSelectedFileName());

                        UploadMapping uploadMapping = new UploadMapping();
                        uploadMapping.setControlId(controlBean.getControlId());
                        uploadMapping.setFormId(currentForm.getFormId());
                        uploadMapping.setFormName(currentForm.getFormName());
                        // Concatenating with "" turns a null deviceId into the text "null".
                        uploadMapping.setUniqueId(deviceId + "");
                        uploadMapping.setFileName(fileUploadControl.getSelectedFileName());
                        uploadMapping.setFileUri(fileUploadControl.getSelectedFileUri());

                        try {
                            String str = UriNameResolver.getFilePath(getApplicationContext(), fileUploadControl.getSelectedFileUri());
                            uploadMapping.setFilePath(str);
                        }
                        catch (Exception ignored){
                        }

                        uploadMapping.setDocTagValue(fileUploadControl.getSelectedTagValue());
                        if (!fileUploadControl.getSelectedFileName().equalsIgnoreCase("")){
                            uploadMappings.add(uploadMapping);
                        }

                        auditTrail += "{" + controlBean.getControlCaption() + " = " + file1.getName() + "}\n";
                        // Only the last path segment is stored. For example, new
                        // File("/a/b/c.pdf").getName() gives "c.pdf".
                        controlValues.append(controlBean.getControlId(), file1.getName());
                    }
                }

                if (controlBean instanceof FileUploadControl) {
                    if (controlBean.getMendatoryControl().equalsIgnoreCase("Y")) {
                        FileUploadControl fileUploadControl = (FileUploadControl) controlBean;
                        if (fileUploadControl.getUploadedPath().equalsIgnoreCase("") || fileUploadControl.getUploadedPath() == null) {
                            showBaseToast(controlBean.getControlCaption() + " is Mandatory");
                            ImageView imageButton = container.findViewWithTag("imageButton" + controlBean.getControlId());
                            if(imageButton != null) {
                                imageButton.requestFocus();
                            }

                            hasErrors = true;
                            break;
                        }
                    }
                    FileUploadControl fileUploadControl = (FileUploadControl) controlBean;
                    // A non-empty uploaded path decides whether a mapping is created, but the
                    // stored file name comes from getStoredPath().
                    if (!fileUploadControl.getUploadedPath().equalsIgnoreCase("")) {
                        String filename = fileUploadControl.getStoredPath();
                        File file1 = new File(filename);

                        UploadMapping uploadMapping = new UploadMapping();
                        uploadMapping.setControlId(fileUploadControl.getControlId());
                        uploadMapping.setFormId(currentForm.getFormId());
                        uploadMapping.setFormName(currentForm.getFormName());
                        uploadMapping.setUniqueId(deviceId + "");
                        uploadMapping.setFileName(file1.getName());
                        uploadMapping.setFileUri(fileUploadControl.getFileUri());
                        uploadMappings.add(uploadMapping);

                       uploadMapping.setDocTagValue(fileUploadControl.getSelectedTagValue());

                        try {
                            String str = UriNameResolver.getFilePath(getApplicationContext(), fileUploadControl.getFileUri());
                            uploadMapping.setFilePath(str);
                        }
                        catch (Exception ignored){
                        }
                        auditTrail += "{" + controlBean.getControlCaption() + " = " + file1.getName() + "}\n";
                        controlValues.append(controlBean.getControlId(), file1.getName());
                    }
                }

                if (controlBean instanceof  RfidControl) {

                    if(controlBean.getMendatoryControl().equalsIgnoreCase("Y")) {
                        // Only a null tag value fails the mandatory check; an empty string passes.
                        if (((RfidControl) controlBean).getTagValue() == null) {
                            showBaseToast(controlBean.getControlCaption() + " is Mandatory");
                            hasErrors = true;
                            break;
                        }
                    }

                    RfidControl rfidControl = (RfidControl) controlBean;
                    auditTrail += "{" + rfidControl.getControlCaption() + " = " + rfidControl.getTagValue() + "}\n";
                    controlValues.append(controlBean.getControlId(), rfidControl.getTagValue());

                }

                if (controlBean instanceof  BarcodeControl) {

                    if(controlBean.getMendatoryControl().equalsIgnoreCase("Y")) {
                        // For barcodes an empty scanned value counts as missing.
                        if (((BarcodeControl) controlBean).getScannedValue().equalsIgnoreCase("")) {
                            showBaseToast(controlBean.getControlCaption() + " is Mandatory");
                            hasErrors = true;
                            break;
                        }
                    }

                    BarcodeControl barcodeCtrl = (BarcodeControl) controlBean;
                    auditTrail += "{" + barcodeCtrl.getControlCaption() + " = " + barcodeCtrl.getScannedValue() + "}\n";
                    controlValues.append(controlBean.getControlId(), barcodeCtrl.getScannedValue());

                }

                if (controlBean instanceof  FaceScanControl) {

                    if(controlBean.getMendatoryControl().equalsIgnoreCase("Y")) {
                        if (!((FaceScanControl) controlBean).isFaceAdded()) {
                            showBaseToast(controlBean.getControlCaption() + " is Mandatory");
                            hasErrors = true;
                            break;
                        }
                    }

                    FaceScanControl faceScanCtrl = (FaceScanControl) controlBean;
                    auditTrail += "{" + faceScanCtrl.getControlCaption() + " = " + faceScanCtrl.getStoredValue() + "}\n";
                    controlValues.append(controlBean.getControlId(), faceScanCtrl.getStoredValue());

                }

                if(controlBean instanceof MultiSelectControl) {

                    MultiSelectControl multiSelectControl = ((MultiSelectControl) controlBean);
                    // The decision rests entirely on isMandatoryEmpty(); the mandatory flag is not
                    // read here.
                    if (!multiSelectControl.isMandatoryEmpty()) {
                        auditTrail += "{" + controlBean.getCaptionType() + " = " + ((MultiSelectControl) controlBean).getControlValue() + "}\n";
                        controlValues.append(controlBean.getControlId(), ((MultiSelectControl) controlBean).getControlValue());
                    }
                    else {
                        showBaseToast(controlBean.getControlCaption() + " is Mandatory");
                        hasErrors = true;
                        break;
                    }
                }
            }
        }

        // controlValues and uploadMappings are attached only when every visited control passed.
        // Otherwise null is returned.
        if (!hasErrors) {
            primaryDataBean.setControlIdAndValues(controlValues);
            primaryDataBean.setUploadMapping(uploadMappings);
            return primaryDataBean;
        } else {
            return null;
        }
    }

}
