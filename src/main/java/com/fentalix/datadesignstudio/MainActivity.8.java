package com.fentalix.datadesignstudio;

import android.app.ProgressDialog;
import android.location.Location;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import com.fentalix.backgroundservice.LocationUpdateService;
import com.fentalix.java_beans.ControlBean;
import com.fentalix.java_beans.ControlBeanEvent;
import com.fentalix.java_beans.ProjectLanguages;
import java.util.ArrayList;
import java.util.Iterator;
import unnamed.AppPreferenceStore;
import unnamed.BarcodeControl;
import unnamed.BaseActivity;
import unnamed.ChartBean;
import unnamed.CheckBoxControl;
import unnamed.ControlActionListener;
import unnamed.CrosstabControl;
import unnamed.ErrorLogger;
import unnamed.FaceScanControl;
import unnamed.FileUploadControl;
import unnamed.FormulaEngine;
import unnamed.GridControl;
import unnamed.GridControl2;
import unnamed.LabelControl;
import unnamed.MapControl;
import unnamed.MapLocationControl;
import unnamed.OtpTextControl;
import unnamed.PermissionHelper;
import unnamed.RadioGroupControl;
import unnamed.RatingControl;
import unnamed.ReportFormatControl;
import unnamed.RfidControl;
import unnamed.ServerResponseCallback;
import unnamed.StringHelper;
import unnamed.TaskCallback;

public class MainActivity extends BaseActivity implements View.OnTouchListener , ControlActionListener,
        ServerResponseCallback,TaskCallback,PermissionHelper.RequestCallback,PermissionHelper.ResultCallback {


    public static ProgressDialog progressDialog;
    public ViewGroup container;
    public static String projectId = "";
    /**
     * These are static, so they are shared by every instance of this activity.
     */
    public static boolean dataOpen = false,autoFetchEnabled = false;
    public ArrayList<ControlBeanEvent> controlEvents;

    public static AppPreferenceStore sessionHelper;
    public  ProjectLanguages projectLanguages;
    /**
     * This maps control id to control. Both event targets and parents are resolved through it, so
     * ids missing here are skipped or logged.
     */
    public final SparseArray<ControlBean> controlsById = new SparseArray<ControlBean>();
    public LocationUpdateService locationService;
    public boolean gpsReady;
    /**
     * This persists between calls and is sent in the LOCATION attribute.
     */
    public String gpsCoordinates = "";

    /**
     * Builds the GETDATA request XML for all events fired by the given control, with the values of
     * their parent controls.
     */
    public String buildRequestXml(String eventControl, boolean ignoreBlockingErrors,String gridRowPosition) {
        // The container is looked up on every call. The formula engine reads control values from
        // it.
        container = (ViewGroup) findViewById(com.fentalix.ATTENDANCE.R.id.container);
        Iterator<ControlBeanEvent> eIter = controlEvents.iterator();

        if (gpsReady) {
            Location currentLocation = locationService.getLastLocation();
            // Coordinates are refreshed only when ignoreBlockingErrors is true. Otherwise the
            // value left by an earlier call is sent, or the empty string if no fix was ever taken.
            // The format is "lat:lon", for example "12.5:77.1".
            if (currentLocation != null && ignoreBlockingErrors) {
                gpsCoordinates = currentLocation.getLatitude() + ":" + currentLocation.getLongitude();
            }
        }


        String request = "<Request VERSION=\"2\" LANGUAGE_ID=\"" + projectLanguages.getSelectedLanguageId() + "\" LOCATION=\"" + gpsCoordinates +
                "\"><Company Company_Id=\"" + sessionHelper.getCompanyId(projectId) + "\" /><Project Project_Id=\"" + projectId + "\" />" + "<User User_Id=\"" +
                sessionHelper.getUserId(projectId) + "\" /><IUVLogin IUVLogin_Id=\""
                + sessionHelper.getServerUserId() + "\" /><ROLE ROLE_ID=\""+sessionHelper.getRole(projectId)+"\" /><Event Control_Id=\"" + eventControl + "\" />";
        FormulaEngine formulaEngine = new FormulaEngine();
        while (eIter.hasNext()) {
            boolean paging = false;
            ControlBeanEvent next = eIter.next();
            // Events the current role may not run are dropped before any matching.
            if(!isRoleAllowed(next))
                continue;
            // Only GETDATA events fired by this control match. The comparison is case-insensitive,
            // and control id 0 is excluded.
            if (next.getEventControlString().equalsIgnoreCase(eventControl) && next.getAction().equalsIgnoreCase("GETDATA") && next.getControlId() != 0) {
                if(next.getExecute_Condition() != null && StringHelper.hasText(next.getExecute_Condition())){
                    ControlBean controlBean = controlsById.get(next.getControlId());
                    // The condition is not evaluated here only when all four hold: the control
                    // exists, it is GRIDTEXT, it has a child control, and the condition mentions
                    // its own id. In that case the event is always included.
                    if(controlBean== null || !controlBean.getControlType().equalsIgnoreCase("GRIDTEXT") || next.getChild_control().equalsIgnoreCase("") || !next.getExecute_Condition().contains(next.getControlId()+"")){
                        String result = formulaEngine.buildOperandValues(container,controlsById,next.getExecute_Condition(),"-1");
                        // Anything other than a case-insensitive "true" from the formula drops
                        // this event.
                        if(!result.equalsIgnoreCase("true")) {
                            continue;
                        }
                    }
                }
                int controlId = next.getControlId();
                if (StringHelper.hasText(next.getChild_control())) {
                    // An event control containing a dot also sends the query id as AC_ID.
                    if(!String.valueOf(next.getEventControl(null)).contains(".")) {
                        request += "<Child Control_Id=\"" + controlId + "\" Child_Control_Id =\"" + next.getChild_control() + "\">";
                    }else{
                        request += "<Child Control_Id=\"" + controlId + "\" Child_Control_Id =\"" + next.getChild_control() + "\" AC_ID=\""+next.getQueryId()+"\">";
                    }
                } else if (controlsById.get(controlId) instanceof ReportFormatControl) {
                    request += "<Child Control_Id=\"" + controlId + "\" Report=\"" + xmlAttr(((ReportFormatControl)controlsById.get(controlId)).getControlValue()) + "\" AC_ID=\"" + next.getQueryId() + "\">";
                } else if (controlsById.get(controlId) instanceof GridControl && !ignoreBlockingErrors) {
                    request += "<Child Control_Id=\"" + controlId + "\" AC_ID=\"" + next.getQueryId() +
                            "\" SHOW_SELECT=\"" + ((GridControl)controlsById.get(controlId)).getShowSelect() + "\">";
                } else if (controlsById.get(controlId) instanceof GridControl && next.getPaging().equalsIgnoreCase("Y")) {
                    paging = true;
                    request += "<Child Control_Id=\"" + controlId + "\" AC_ID=\"" + next.getQueryId() +
                            "\" PAGENO=\"[PAGENO]\" PAGESIZE=\"" + next.getPageSize() + "\">";
                    ((GridControl)controlsById.get(controlId)).resetForEvent(next);
                }else if (controlsById.get(controlId) instanceof GridControl2 && next.getPaging().equalsIgnoreCase("Y")) {
                    paging = true;
                    request += "<Child Control_Id=\"" + controlId + "\" AC_ID=\"" + next.getQueryId() +
                            "\" PAGENO=\"[PAGENO]\" PAGESIZE=\"" + next.getPageSize() + "\">";
                    ((GridControl2)controlsById.get(controlId)).setCurrentEvent(next);
                }
                else {
                    request += "<Child Control_Id=\"" + controlId + "\" AC_ID=\"" + next.getQueryId() + "\">";
                }

                ControlBean pControl;


                String[] parentIds = next.getEventParentId().split(",");
                // "0" means the event has no parents. The check is on the whole string, so the
                // lone "0" is never looked up.
                for(int i=0;i< parentIds.length && !next.getEventParentId().equals("0");i++){
                    int parentId;


                    // Both branches take the text before the first dot, so "12.3" gives 12.
                    // Parsing sits outside the try, so a non-numeric entry propagates to the
                    // caller.
                    if(!parentIds[i].contains("."))
                    parentId = Integer.parseInt(parentIds[i].split("\\.")[0]);
                    else
                        parentId = Integer.parseInt(parentIds[i].split("\\.")[0]);
                    // Each parent is handled on its own. A missing parent (null), a wrong cast or
                    // a bad suffix is logged and leaves that parent out, while the Child element
                    // is still closed. The += expression is fully evaluated before assignment, so
                    // a failure adds no partial text.
                    try {
                        pControl = controlsById.get(parentId);
                        // A parent type not listed here adds nothing.
                        switch (pControl.getControlType()) {
                            case "DROPDOWNLIST":
                                request += "<Parent Control_Id=\"" + parentId+ "\" Value=\"" +
                                        xmlAttr(pControl.getControlValue()) + "\" />";
                                break;
                            case "CHECKBOXDROPDOWN":
                                request += "<Parent Control_Id=\"" + parentId+ "\" Value=\"" +
                                        xmlAttr(pControl.getControlValue()) + "\" />";
                                break;
                            case "TEXTBOX":

                                // Text boxes write their own Parent XML instead of a Value
                                // attribute.
                                request += (((OtpTextControl)controlsById.get(parentId)).toXml());
                                break;
                            case "LABEL":
                                LabelControl label = (LabelControl)controlsById.get(parentId);
                                request += "<Parent Control_Id=\"" + parentId+ "\" Value=\"" +
                                        xmlAttr(label.getControlValue()) + "\" />";
                                break;
                            case "CHART":
                                ChartBean chart = (ChartBean)controlsById.get(parentId);
                                request += "<Parent Control_Id=\"" + parentId+ "\" Value=\"" +
                                        xmlAttr(chart.getValue()) + "\" XValue=\"" +xmlAttr(chart.getXValue()) + "\" YValue=\"" + xmlAttr(chart.getYValue())
                                        + "\" ZValue=\"" +xmlAttr(chart.getZValue()) + "\" Data_Form_Id=\"\" />";
                                break;
                            case "RADIOBUTTON":
                                request += "<Parent Control_Id=\"" + parentId+ "\" Value=\"" +
                                        xmlAttr(((RadioGroupControl)controlsById.get(parentId)).getSelectedTag()) + "\" />";
                                break;
                            case "CHECKBOX":

                                request += "<Parent Control_Id=\"" + parentId+ "\" Value=\"" +
                                        xmlAttr(((CheckBoxControl) controlsById.get(parentId)).getControlValue()) + "\" />";
                                break;
                            case "RATING":

                                request += "<Parent Control_Id=\"" + parentId+ "\" Value=\"" +
                                        xmlAttr(((RatingControl) controlsById.get(parentId)).getControlValue()) + "\" />";
                                break;
                            case "GRID":

                                request += "<Parent Control_Id=\"" + parentId+ "\" Value=\"" +
                                        xmlAttr(((GridControl) controlsById.get(parentId)).getControlValue()) + "\" />";
                                break;
                            case "CROSSTABGRID":

                                request += "<Parent Control_Id=\"" + parentId+ "\" Value=\"" +
                                        xmlAttr(((CrosstabControl) controlsById.get(parentId)).getControlValue()) + "\" />";
                                break;


                            case "GRIDTEXT":
                                GridControl2 grid = (GridControl2)controlsById.get(parentId);
                                // The Control_Id is the full entry with its suffix. The text after
                                // the dot and the row position form the key: "45.7" with row "3"
                                // gives "7#3". An entry without a dot throws and is skipped by the
                                // catch.
                                request += "<Parent Control_Id=\"" + parentIds[i] + "\" Value=\"" +
                                        xmlAttr(grid.getFlatValue(parentIds[i].split("\\.")[1]+"#"+gridRowPosition))
                                        + "\" />";
                                break;
                            case "REPORT":
                                request += "<Parent Control_Id=\"" + parentId+ "\" Value=\"" +
                                        xmlAttr(((ReportFormatControl) controlsById.get(parentId)).getControlValue()) + "\" />";
                                break;
                            case "RFID":
                                request += "<Parent Control_Id=\"" + parentId+ "\" Value=\"" +
                                        xmlAttr(((RfidControl) controlsById.get(parentId)).getTagValue()) + "\" />";
                                break;
                            case "DATESELECTOR":
                                // Date selectors also build their own XML.
                                request += controlsById.get(parentId).createInputXml(null,null,parentId);
                                break;
                            case "MAP":
                                MapControl mapControl = (MapControl)controlsById.get(parentId);
                                // Value and XValue both carry the first selected id. YValue
                                // carries the second.
                                request += "<Parent Control_Id=\"" + parentIds[i]+ "\" Value=\"" +
                                        xmlAttr(mapControl.getSelectedIds()[0]) + "\" XValue=\"" +xmlAttr(mapControl.getSelectedIds()[0])
                                        + "\" YValue=\"" + xmlAttr(mapControl.getSelectedIds()[1])
                                        + "\" ZValue=\"\" Data_Form_Id=\"\" />";
                                break;
                            case "BARCODE":

                                request += "<Parent Control_Id=\"" + parentId+ "\" Value=\"" +
                                        xmlAttr(((BarcodeControl) controlsById.get(parentId)).getScannedValue()) + "\" />";
                                break;
                            case "IMAGE":
                                FileUploadControl imageBean = (FileUploadControl)controlsById.get(parentId);
                                request += "<Parent Control_Id=\"" + parentId+ "\" Value=\"" +
                                        xmlAttr(imageBean.getBase64Value()) + "\" XValue=\"" +xmlAttr(imageBean.getXValue())
                                        + "\" YValue=\"" + xmlAttr(imageBean.getYValue()) + "\" />";
                                break;
                            case "FACE_SCAN":
                                request += "<Parent Control_Id=\"" + parentId+ "\" Value=\"" +
                                        xmlAttr(((FaceScanControl)controlsById.get(parentId)).encodeCapturedImage()) + "\" />";
                                break;
                            case "LOCATION":
                                MapLocationControl locationControl = (MapLocationControl)controlsById.get(parentId);
                                // As with MAP, the full entry is used as Control_Id, and the first
                                // selected id is sent as both Value and XValue.
                                request += "<Parent Control_Id=\"" + parentIds[i]+ "\" Value=\"" +
                                        xmlAttr(locationControl.getSelectedIds()[0]) + "\" XValue=\"" +xmlAttr(locationControl.getSelectedIds()[0])
                                        + "\" YValue=\"" + xmlAttr(locationControl.getSelectedIds()[1])
                                        + "\" ZValue=\"\" Data_Form_Id=\"\" />";
                        }
                    }catch (Exception ex){
                        ErrorLogger.log(ex);
                    }
                }
                // Every matched event yields exactly one Child element, even when all of its
                // parents failed.
                request += ("</Child>");
                if(paging){
                    // The grid keeps the request with the page placeholder; this request asks for page 1
                    ControlBean pagingControl = controlsById.get(controlId);
                    if(pagingControl instanceof GridControl){
                        ((GridControl)pagingControl).setPageUrl(request + "</Request>");
                        // The stored URL is everything built so far, including earlier Child
                        // elements, closed with the Request tag. It is stored before the
                        // placeholder is replaced, so the grid keeps [PAGENO] for later pages.
                        request = request.replace("[PAGENO]","1");

                    }
                    if(pagingControl instanceof GridControl2){
                        ((GridControl2)pagingControl).setPagingUrl(request + "</Request>");
                        // This is the same ordering as for GridControl: store the template first,
                        // then send page 1.
                        request = request.replace("[PAGENO]","1");
                    }
                }
            }
        }

        // Only one closing Request tag is added. The paged templates stored above were closed
        // separately.
        return request + "</Request>";
    }

    /**
     * htmlEncode escapes quotes, ampersands and angle brackets so values cannot break the
     * attribute. A null value becomes the text "null".
     */
    private static String xmlAttr(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

}
