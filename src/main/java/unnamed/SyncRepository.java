/*
 * Wraps the app's calls to its remote service: user and device registration, OTP checks, offline
 * table structure, master, transaction and post-process data, relational data for form controls,
 * checkout data and map polygons. Most methods put their parameters in a name-to-value map, send
 * it through AppSavyRepository.requestSync together with the credentials captured at construction,
 * act only on an HTTP 200 reply, and then parse the body as flat XML, SAX XML, JSON or a ksoap2
 * object tree. Scheduled offline files follow a fixed chain: scheduleFileDownloads records entries
 * in AppPreferenceStore, processScheduledFile splits an entry and fetches its detail through
 * getTransactionDetail, OfflineFormsDbManager applies the rows, and confirmDownload reports a
 * count and drops the entry once the server answers with Success. The preference store is the
 * state these steps share, so an entry stays queued until a confirmation succeeds.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.util.Base64;

import com.google.android.gms.maps.model.LatLng;
import com.fentalix.java_beans.AddRecord;
import com.fentalix.java_beans.ControlBean;
import com.fentalix.java_beans.Polygons;
import com.fentalix.java_beans.PostProcessBean;
import com.fentalix.java_beans.Register;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Each instance holds one set of credentials, read from AppPreferenceStore when it is built, and
 * passes them unchanged to every request it makes.
 */
public class SyncRepository implements QueryXmlConstants {
    /**
     * serverUrl is filled from the stored server user id, sessionId from the registration token
     * and authKey from the role of the current project. They are read only once, so an instance
     * keeps sending the old values after the preferences change, and a new instance is needed to
     * pick up new ones.
     */
    public final String userName,serverUrl,sessionId,authKey;
    public final Context context;
    public final AppPreferenceStore preferences;
    /**
     * Read once when the class loads; only updateCheckOutData uses it, as the endpoint passed to
     * SoapClient.call.
     */
    public static final String namespace = ServerConfig.getServiceUrl();

    /**
     * userName is passed as the user argument of every requestSync and callSoapService call this
     * instance makes.
     */
    public SyncRepository(Context context, String userName)
    {
        this.context = context;
        this.preferences = new AppPreferenceStore(context);
        this.userName = userName;
        this.serverUrl = preferences.getServerUserId();
        this.sessionId = preferences.getRegToken();
        this.authKey = preferences.getRole(preferences.getCurrentProjectId());
    }
    /**
     * Same as the other constructor, except that userName is the empty string, which then goes out
     * unchanged with each request.
     */
    public SyncRepository(Context context) {
        this.context = context;
        this.preferences = new AppPreferenceStore(context);
        this.userName="";
        this.serverUrl = preferences.getServerUserId();
        this.sessionId = preferences.getRegToken();
        this.authKey = preferences.getRole(preferences.getCurrentProjectId());
    }

    /**
     * Picks the control bean from the text of the first CONTROL_TYPE element under the node. The
     * node must be an Element, and if it has no CONTROL_TYPE descendant, item(0) is null and the
     * call throws. Matching is exact and case-sensitive. Some types share a class: SEARCH,
     * UPDATEBUTTON and BUTTON all give ButtonControl, and TEXTBOX and MULTILINE TEXTBOX both give
     * OtpTextControl. Any other text returns null, so callers must check for null before using the
     * bean.
     */
    public static ControlBean createControlBean(Node node) {
        NodeList controlTypes = ((Element) node).getElementsByTagName("CONTROL_TYPE");
        switch (controlTypes.item(0).getTextContent()) {
            case "RADIOBUTTON":
                return new RadioGroupControl();
            case "CHECKBOX":
                return new CheckBoxControl();
            case "CHECKOUT":
                return new CheckoutBean();
            case "RATING":
                return new RatingControl();
            case "REPORT":
                return new ReportFormatControl();
            case "SEARCH":
                return new ButtonControl();
            case "SMILEY":
                return new SmileyControl();
            case "CALLBUTTON":
                return new CallButtonBean();
            case "LOCATION":
                return new MapLocationControl();
            case "CROSSTABGRID":
                return new CrossTabGridBean();
            case "CHECKBOXDROPDOWN":
                return new MultiSelectControl();
            case "DOWNLOAD_FILE":
                return new FileDownloadControl();
            case "ADDBUTTON":
                return new AddButtonBean();
            case "FILEUPLOAD":
                return new DocumentUploadControl();
            case "HYPERLINK":
                return new HyperlinkControl();
            case "TEXTBOX":
                return new OtpTextControl();
            case "MULTILINE TEXTBOX":
                return new OtpTextControl();
            case "HEADINGLABEL":
                return new HeadingControl();
            case "DROPDOWNLIST":
                return new DropDownBean();
            case "MAP":
                return new MapControl();
            case "GRID":
                return new GridControl();
            case "RFID":
                return new RfidControl();
            case "CHART":
                return new ChartBean();
            case "IMAGE":
                return new FileUploadControl();
            case "LABEL":
                return new LabelControl();
            case "PANEL":
                return new PanelControl();
            case "TIMER":
                return new TimerControl();
            case "MENUICON":
                return new MenuIconControl();
            case "HDROPDOWNLIST":
                return new HDropDownBean();
            case "BARCODE":
                return new BarcodeControl();
            case "HTMLVIEW":
                return new HtmlViewControl();
            case "FACE_SCAN":
                return new FaceScanBean();
            case "GRIDTEXT":
                return new GridTextControl();
            case "LOCATION_AREA":
                return new LocationMapControl();
            case "UPDATEBUTTON":
                return new ButtonControl();
            case "DATESELECTOR":
                return new DateSelectorControl();
            case "BUTTON":
                return new ButtonControl();
            case "SAVEBUTTON":
                return new CallButtonControl();
            case "PHOTOGALLERY":
                return new GalleryControl();
            default:
                return null;
        }
    }

    /**
     * Sends the registration fields and packs the flat XML reply into
     * "STATUS#MESSAGE#USERID#TOKEN". For example, STATUS 1, MESSAGE OK, USERID 42 and no TOKEN
     * give "1#OK#42#". A non-200 reply gives the empty string, and a missing STATUS, MESSAGE or
     * USERID key appears as the text "null", because string concatenation turns a null into that
     * text.
     */
    public String registerUser(Register register) throws Exception
    {
        final String PATH = "RegisterUserWithIMEIA";
        String userID="";
        Map<String, Object> properties = new HashMap<>();
        properties.put(Register.RegisterOTPWebServiceParameter.EMAILID.toString(), register.getEmail());
        properties.put(Register.RegisterOTPWebServiceParameter.MOBILENO.toString(), register.getMobileNo());
        properties.put(Register.RegisterOTPWebServiceParameter.USERNAME.toString(), register.getUserName());
        properties.put(Register.RegisterOTPWebServiceParameter.PASSWORD.toString(), register.getPassword());
        properties.put(Register.RegisterOTPWebServiceParameter.STATE.toString(), register.getState());
        properties.put(Register.RegisterOTPWebServiceParameter.SOURCE.toString(), register.getSource());
        properties.put(Register.RegisterOTPWebServiceParameter.COUNTRY.toString(), register.getCountry());
        properties.put(Register.RegisterOTPWebServiceParameter.IMEINO.toString(), register.getImei());
        // The same fixed build identifier is sent with every registration request.
        properties.put("BUILDID", "com.fentalix.ATTENDANCE");
        // A fresh AppSavyRepository with a null first argument is built for each call, so nothing
        // is carried over between requests apart from the credential values passed in.
        HttpResponse<String> response = new AppSavyRepository(null,userName, serverUrl, sessionId, authKey).requestSync(PATH,properties, userName, serverUrl, sessionId);
        if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
            final String responseResult = response.getBody();
            // parseFlatMap turns the response XML into a key-to-text map; the keys read below must
            // appear in that map for the packed string to carry real values.
            final ResponseMap result = new ProjectXmlParser().parseFlatMap(responseResult);
            userID = (String) result.get("STATUS") + "#" + (String) result.get("MESSAGE") + "#" + (String) result.get("USERID") + "#" + (result.containsKey("TOKEN") ? (String) result.get("TOKEN") : "");
        }
        return userID;

    }

    /**
     * Returns false at once for a null or empty id, without any network call, because
     * Boolean.parseBoolean(null) is false. Otherwise it returns true only when the RESULTS value
     * of the reply equals "true", ignoring case. A non-200 reply or a missing RESULTS key also
     * gives false.
     */
    public boolean registerDeviceId(String deviceUniqueId, String userId, String projectId) throws Exception {
        String res = null;
        if(deviceUniqueId!=null && !deviceUniqueId.equals("")) {
            final String PATH = "DeviceUniqueIdRegistrationA";
            SoapObject soapObject = new SoapObject("http://tempuri.org/", "DeviceUniqueIdRegistrationA");
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            PropertyInfo deviceIdInfo = new PropertyInfo();
            deviceIdInfo.setName("DeviceUniqueId");
            deviceIdInfo.setValue(deviceUniqueId);
            deviceIdInfo.setType(String.class);

            PropertyInfo userIdInfo = new PropertyInfo();
            userIdInfo.setName("UserId");
            userIdInfo.setValue(userId);
            userIdInfo.setType(String.class);

            PropertyInfo projectIdInfo = new PropertyInfo();
            projectIdInfo.setName("projectId");
            projectIdInfo.setValue(projectId);
            projectIdInfo.setType(String.class);

            PropertyInfo typeInfo = new PropertyInfo();
            typeInfo.setName("Type");
            typeInfo.setValue("ANDROID");
            typeInfo.setType(String.class);

            envelope.dotNet = true;
            envelope.setOutputSoapObject(soapObject);

            soapObject.addProperty(deviceIdInfo);
            soapObject.addProperty(userIdInfo);
            soapObject.addProperty(projectIdInfo);
            soapObject.addProperty(typeInfo);

            // These keys, including the lower-case projectId, are the parameter names the server
            // is sent; changing their spelling changes the request.
            Map<String, Object> properties = new HashMap<>();
            properties.put("DeviceUniqueId", deviceUniqueId);
            properties.put("UserId", userId);
            properties.put("projectId", projectId);
            properties.put("Type", "ANDROID");
            HttpResponse<String> response = new AppSavyRepository(null,userName, serverUrl, sessionId, authKey).requestSync(PATH,properties, userName, serverUrl, sessionId);
            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                res = response.getBody();
                // get returns null when RESULTS is absent, which parseBoolean below turns into
                // false.
                res = new ProjectXmlParser().parseFlatMap(res).get("RESULTS");
            }
        }
        return Boolean.parseBoolean(res);
    }

    /**
     * Returns an empty map on a non-200 reply, so callers should check for the STATUS key before
     * reading it. On success the map holds STATUS and MESSAGE copied from the flat XML reply, plus
     * a GCM entry. The project id goes into the request map as an Integer, not as text.
     */
    public ResponseMap<String, String> validateOtp(String mobileNo, String code, String deviceUniqueId, int projectId, String identifierHashcode) throws Exception {
        final String PATH = "ValidateOTPA";
        SoapObject object = new SoapObject("http://tempuri.org/", "ValidateOTPA");
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        PropertyInfo mobileNoInfo = new PropertyInfo();
        mobileNoInfo.setName("MOBILENO");
        mobileNoInfo.setValue(mobileNo);
        mobileNoInfo.setType(String.class);

        PropertyInfo otpInfo = new PropertyInfo();
        otpInfo.setName("OTP");
        otpInfo.setValue(code);
        otpInfo.setType(String.class);

        PropertyInfo imeiInfo = new PropertyInfo();
        imeiInfo.setName("IMEINO");
        imeiInfo.setValue(deviceUniqueId);
        imeiInfo.setType(String.class);

        PropertyInfo projectIdInfo = new PropertyInfo();
        projectIdInfo.setName("PROJECT_ID");
        projectIdInfo.setValue(projectId);
        projectIdInfo.setType(String.class);

        PropertyInfo hashcodeInfo = new PropertyInfo();
        hashcodeInfo.setName("IDENTIFIER_HASHCODE");
        hashcodeInfo.setValue(identifierHashcode);
        hashcodeInfo.setType(String.class);

        envelope.setOutputSoapObject(object);
        object.addProperty(imeiInfo);
        object.addProperty(mobileNoInfo);
        object.addProperty(otpInfo);
        object.addProperty(projectIdInfo);
        object.addProperty(hashcodeInfo);
        // Built before the request so that the method always returns a map and never null.
        ResponseMap<String, String> response = new ResponseMap<>();
        Map<String, Object> properties = new HashMap<>();
        properties.put("MOBILENO", mobileNo);
        properties.put("OTP", code);
        properties.put("IMEINO", deviceUniqueId);
        properties.put("PROJECT_ID", projectId);
        properties.put("IDENTIFIER_HASHCODE", identifierHashcode);
        HttpResponse<String> result = new AppSavyRepository(null,userName, serverUrl, sessionId, authKey).requestSync(PATH,properties, userName, serverUrl, sessionId);
        if (result.getStatusCode() == HttpURLConnection.HTTP_OK) {
            String res = result.getBody();
            ResponseMap map = new ProjectXmlParser().parseFlatMap(res);
            response.put("STATUS", (String) map.get("STATUS"));
            response.put("MESSAGE", (String) map.get("MESSAGE"));
            // The GCM value is a fixed string in this code and does not come from the server
            // reply.
            response.put("GCM", "YOUR_GCM_SENDER_ID");
        }
        return response;
    }
    /**
     * Returns the list collected by OfflineQueryXmlHandler while it parses the reply body. It
     * returns null when the reply is not 200 or when any step throws, because the exception is
     * logged and not rethrown, so callers must handle null.
     */
    public List<Object> getTableStructure(String projectId, String user)
    {
        final String PATH = "GetOfflineTableStructureA";
        List<Object> results = null;
        Map<String, Object> properties = new HashMap<>();
        properties.put("PROJECTID", projectId);
        properties.put("USER",user);
        try {
            HttpResponse<String> response = new AppSavyRepository(null,userName, serverUrl, sessionId, authKey).requestSync(PATH,properties, userName, serverUrl, sessionId);
            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                String res = response.getBody();
                SAXParser saxParser = SAXParserFactory.newInstance().newSAXParser();
                OfflineQueryXmlHandler handler = new OfflineQueryXmlHandler();
                // The body is encoded as UTF-8 bytes so that the parser reads the same bytes
                // whatever the platform's default charset is.
                saxParser.parse(new ByteArrayInputStream(res.getBytes("UTF-8")), handler);
                results = handler.getResults();
            }
        }
        catch (Exception e)
        {
            ErrorLogger.log(e);
        }
        return results;
    }

    /**
     * Fetches transaction master data changed since lastSyncDate and returns the body with its XML
     * string wrapper removed. For example, "<string>[...]</string>" becomes "[...]" and "<string
     * />" becomes "". It returns null on a non-200 reply or an exception.
     */
    public String getTransactionMasterData(OfflineFormsDbManager dbManager, String projectId, String userId,String lastSyncDate) {
        AppLogger.e("Getting Offline Transaction Master Data Both");
        String res = null;
        Map<String, Object> properties = new HashMap<>();
        properties.put("PROJECTID", projectId);
        properties.put("USER", userId);
        properties.put("LAST_SYNC_TIME", lastSyncDate);
        try {
            final String PATH = "GetOfflineTransactionMasterA";
            HttpResponse<String> response = new AppSavyRepository(null,userName, serverUrl, sessionId, authKey).requestSync(PATH,properties, userName, serverUrl, sessionId);
            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                res = response.getBody();
                // The open-tag check comes first. A self-closing "<string />" body does not match
                // it, because a space follows the word string, so that case falls through to the
                // empty-string branch. Note that replace removes every occurrence of the tags, not
                // just the outer pair.
                if (res.startsWith("<string>"))
                    res = res.replace("<string>", "").replace("</string>", "");
                else if(res.startsWith("<string />"))
                    res = "";
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return res;
    }


    /**
     * Turns a relational-data SOAP reply into one ordered column-to-value map per row. Property 0
     * of the object holds the rows, and each row's properties are its cells. Empty cells, which
     * ksoap2 renders as anyType{}, become "". For GRID and DOWNLOAD_FILE it also builds a parallel
     * list of per-column type maps keyed "TYPE" plus the column index, for example TYPE2 for the
     * third column, and passes that list to saveGridValues.
     */
    public final ArrayList<LinkedHashMap<String, String>> parseRelationalData(SoapObject object, String controlType) {
        AppPreferenceStore preferenceStore = new AppPreferenceStore(context);
        SoapObject rowsObject = (SoapObject) object.getProperty(0);
        ArrayList<LinkedHashMap<String, String>> arraylist = new ArrayList<>();
        ArrayList<LinkedHashMap<String, String>> mapArrayList = new ArrayList<>();

        for (int i = 0; i < rowsObject.getPropertyCount(); i++) {
            SoapObject rowObject = (SoapObject) rowsObject.getProperty(i);

            LinkedHashMap<String, String> map = new LinkedHashMap<>();
            LinkedHashMap<String, String> columnTypes = new LinkedHashMap<>();
            for (int j = 0; j < rowObject.getPropertyCount(); j++) {
                PropertyInfo info = new PropertyInfo();
                rowObject.getPropertyInfo(j, info);

                // The comparison ignores case, and an empty GRID cell still gets the TEXT type so
                // that its column keeps an entry in the type map.
                if (rowObject.getProperty(j).toString().equalsIgnoreCase("anytype{}")) {
                    map.put(info.name, "");
                    if (controlType.equalsIgnoreCase("GRID"))
                    {
                        columnTypes.put("TYPE"+j, "TEXT");
                    }
                } else {
                    // For CHART the cell is turned into a JavaScript-style literal chosen by its
                    // DATATYPE attribute. Any other DATATYPE, or a date that fails to parse,
                    // leaves that column out of the row map.
                    if (controlType.equalsIgnoreCase("CHART")) {


                        SoapPrimitive soap = (SoapPrimitive) rowObject.getProperty(j);
                        if (soap.getAttributeSafelyAsString("DATATYPE").equals("DATE")) {
                            // Dashes become slashes so that both dash and slash input fit the
                            // dd/MM/yyyy pattern. The date is then written back as MM/dd/yyyy, so
                            // day 05 of month 03 comes out as 03/05 followed by the year.
                            String filterDate = rowObject.getProperty(j).toString().replace("-", "/");

                            try {
                                DateFormat srcFm = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                                Date srcDate = srcFm.parse(filterDate);
                                DateFormat form = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                                filterDate = form.format(srcDate);

                                map.put(info.name, "new Date('" + filterDate + "')");
                            } catch (ParseException e) {
                                ErrorLogger.log(e);
                            }
                        }
                        if (soap.getAttributeSafelyAsString("DATATYPE").equals("STRING")) {
                            // STRING values are wrapped in single quotes. NUMBER values below go
                            // in as they are, so each cell is ready to drop into script text.
                            String filterText = "'" + rowObject.getProperty(j).toString() + "'";
                            map.put(info.name, filterText);
                        }
                        if (soap.getAttributeSafelyAsString("DATATYPE").equals("NUMBER")) {
                            String numberText = (rowObject.getProperty(j)).toString();
                            map.put(info.name, numberText);
                        }

                    } else {
                        map.put(info.name, rowObject.getProperty(j).toString());
                    }

                    final String TYPE = "TYPE";
                    if (controlType.equalsIgnoreCase("GRID"))
                    {
                        SoapPrimitive soap = (SoapPrimitive) rowObject.getProperty(j);
                        // An empty or TEXT type gives TEXT, IMAGE gives IMAGE, and FILE stores the
                        // FILENAME attribute instead of a type name. Any other value adds no entry
                        // for that column.
                        String fieldType = soap.getAttributeSafelyAsString(TYPE).toString();
                        if (fieldType.equalsIgnoreCase(""))
                        {
                            columnTypes.put(TYPE+j, "TEXT");
                        }
                        else if (fieldType.equalsIgnoreCase("TEXT"))
                        {
                            columnTypes.put(TYPE+j, "TEXT");
                        }
                        else if (fieldType.equalsIgnoreCase("IMAGE"))
                        {
                            columnTypes.put(TYPE+j, "IMAGE");
                        }
                        else if (fieldType.equalsIgnoreCase("FILE"))
                            columnTypes.put("TYPE"+j, soap.getAttributeSafelyAsString("FILENAME").toString());
                    }
                    else if(controlType.equalsIgnoreCase("DOWNLOAD_FILE"))
                    {
                        SoapPrimitive soap = (SoapPrimitive) rowObject.getProperty(j);
                        // A cell for a downloadable file maps to its FILENAME attribute when that
                        // attribute is present; otherwise the cell value itself is used as the
                        // file name.
                        if(!soap.getAttributeSafelyAsString("FILENAME").equals("")) {
                            columnTypes.put("TYPE" + j, soap.getAttribute("FILENAME").toString());
                        }
                        else
                        {
                            columnTypes.put("TYPE" + j, rowObject.getProperty(j).toString());
                        }
                    }
                }
            }
            // Rows with no cells are skipped in both lists, which keeps the row list and the
            // column-type list aligned by index.
            if (map.size() > 0) {
                arraylist.add(map);
                if (controlType.equalsIgnoreCase("GRID")||controlType.equalsIgnoreCase("DOWNLOAD_FILE"))
                    mapArrayList.add(columnTypes);
            }
        }

        // saveGridValues is called for these two control types even when no rows were added, in
        // which case it gets an empty list.
        if(controlType.equalsIgnoreCase("GRID")||controlType.equalsIgnoreCase("DOWNLOAD_FILE"))
        {
            preferenceStore.saveGridValues(mapArrayList);
        }

        return arraylist;

    }

    /**
     * Reads a nested SOAP reply: property 0, then property 0 again, holds the tables. Each table
     * carries a Name attribute and contains rows, each row contains items, and each item has Name
     * and Value children that become one column of that row. The result maps table name to its
     * rows, in reply order. A null reply gives an empty map, and a repeated table name replaces
     * the earlier table.
     */
    public LinkedHashMap<String, ArrayList<LinkedHashMap<String, String>>> getTableDataForSync(String projectId, String user, int formId) throws Exception {
        LinkedHashMap<String, ArrayList<LinkedHashMap<String, String>>> links = new LinkedHashMap<>();
        Map<String, Object> properties = new HashMap<>();
        properties.put("USER", user);
        properties.put("PROJECTID", projectId);
        properties.put("formId", formId);
        SoapObject object = FormUploadService.callSoapService("GetTableDataForSyncA", properties, userName, serverUrl, sessionId);
        if(object!=null)
        {
            SoapObject mainObject = (SoapObject)object.getProperty(0);
            SoapObject childObject = (SoapObject)mainObject.getProperty(0);
            for(int i = 0; i < childObject.getPropertyCount(); i++){
                SoapObject responseValue = (SoapObject)childObject.getProperty(i);

                ArrayList<LinkedHashMap<String, String>> rows = new ArrayList<>();
                for(int j = 0; j < responseValue.getPropertyCount(); j++){
                    SoapObject rowObject = (SoapObject)responseValue.getProperty(j);
                    LinkedHashMap<String, String> map =
                            new LinkedHashMap<>();
                    for(int k = 0; k < rowObject.getPropertyCount(); k++){
                        SoapObject item = (SoapObject)rowObject.getProperty(k);
                        AddRecord record = new AddRecord();
                        for(int l = 0; l < item.getPropertyCount(); l++){
                            PropertyInfo info = new PropertyInfo();
                            item.getPropertyInfo(l,info);
                            String key = info.name;
                            String propertyString = item.getPropertyAsString(key);
                            // Only the Name and Value children of an item are read; any other
                            // child is ignored.
                            if(key.equalsIgnoreCase("Name")) {
                                record.setRecName(propertyString);
                            }
                            else if(key.equalsIgnoreCase("Value")) {
                                record.setRecValue(propertyString);
                            }
                        }
                        // When two items in a row share a name, the later value replaces the
                        // earlier one in the row map.
                        map.put(record.getRecName(),record.getRecValue());
                    }
                    rows.add(map);
                }
                links.put(responseValue.getAttribute("Name").toString(), rows);
            }
        }
        return links;
    }

    /**
     * Parses a JSON array of schedule entries. Each entry must have ScheduleDateTime, or getString
     * throws and the exception reaches the caller. Because that value is saved once per entry, the
     * last entry's value is the one left stored. Each file name of an entry that has both
     * TableName and FileName is queued as "name%%table%%p", for example a.json in table T1 becomes
     * "a.json%%T1%%p". The method returns true if any entry had both keys, even when every file
     * was already queued.
     */
    public boolean scheduleFileDownloads(String fileNamesJson)throws Exception
    {
        boolean update = false;
        JSONArray transactionArray = new JSONArray(fileNamesJson);
        for(int i=0; i<transactionArray.length(); i++) {
            JSONObject object = transactionArray.getJSONObject(i);
            String lastSyncDate = object.getString("ScheduleDateTime");
            preferences.saveLastSyncDate(lastSyncDate);
            if(object.has("TableName"))
            {
                final String SUFFIX = "%%", PRIORITY = "p";
                final String tableName = object.getString("TableName");
                if(object.has("FileName"))
                {
                    update = true;
                    JSONArray fileNameArray = object.getJSONArray("FileName");
                    // The set is re-read and saved for each entry. The LinkedHashSet keeps
                    // insertion order and stops the same entry from being queued twice.
                    Set<String> scheduledFileNames = new LinkedHashSet<>(preferences.getScheduledFileNames());
                    for (int k=0; k<fileNameArray.length(); k++) {
                        String fileName = fileNameArray.getString(k)
                                .concat(SUFFIX)
                                .concat(tableName)
                                .concat(SUFFIX)
                                .concat(PRIORITY);
                        if(!scheduledFileNames.contains(fileName) && !fileNamesJson.equalsIgnoreCase("anyType"))
                            scheduledFileNames.add(fileName);
                    }
                    preferences.saveScheduledFileNames(scheduledFileNames);
                }
            }
        }
        return update;
    }

    /**
     * Works on a copy of the stored set, and saves only when the entry was actually present, so
     * removing an unknown entry writes nothing.
     */
    public final void removeScheduledFile(String scheduledFile) {
        Set<String> scheduledFileNames = new LinkedHashSet<>(preferences.getScheduledFileNames());
        if (scheduledFileNames.contains(scheduledFile)) {
            scheduledFileNames.remove(scheduledFile);
            preferences.saveScheduledFileNames(scheduledFileNames);
        }
    }

    /* Entries have the form fileName%%tableName%%flag[%%recordCount]. */
    public void processScheduledFile(String projectId, String user, String scheduledFile, OfflineFormsDbManager dbManager) {
        // At least two %%-separated parts are needed, or parts[1] throws. A missing third part is
        // treated as p, and a d entry must also have a fourth part, the record count used below.
        String[] parts = scheduledFile.split("%%");
        String fileName = parts[0];
        String tableName = parts[1];
        // entries flagged "d" only need the download confirmed
        if ((parts.length >= 3 ? parts[2] : "p").equalsIgnoreCase("d")) {
            // The stored count is sent as it is, and no detail is fetched for this entry.
            confirmDownload(projectId, user, fileName, scheduledFile, parts[3]);
            return;
        }
        // A null detail, which comes from an ERROR operation or any failure, returns without
        // confirming anything, so the entry stays in the scheduled set.
        Object detail = getTransactionDetail(projectId, user, fileName, tableName);
        if (detail == null) {
            return;
        }
        // Holds the entry to confirm, the record count and a flag. INSERT and DELETE details take
        // the whole array from dbManager, while other operation strings keep the original entry
        // and change only the count.
        Object[] outcome = {scheduledFile, "0", Boolean.FALSE};
        if (detail instanceof Map) {
            outcome = dbManager.insertRows(preferences, scheduledFile, (Map) detail);
        } else if (detail instanceof JSONArray) {
            outcome = dbManager.deleteRecords(preferences, scheduledFile, (JSONArray) detail, tableName);
        } else if (detail instanceof String) {
            // Operation text DOWNLOADED sends count -2 and any other text sends -3. Both are
            // non-zero, so confirmDownload does contact the server for them.
            if (((String) detail).trim().equalsIgnoreCase("DOWNLOADED")) {
                outcome[1] = "-2";
            } else {
                outcome[1] = "-3";
            }
        }
        // outcome[0] comes from dbManager in the INSERT and DELETE cases, and it is that entry
        // which gets removed once the confirmation succeeds.
        confirmDownload(projectId, user, fileName, String.valueOf(outcome[0]), String.valueOf(outcome[1]));
    }

    /**
     * Asks the service for the polygon that contains the given point. If the SOAP call returns
     * null, getProperty throws, the error is logged and an empty Polygons is returned. A STATUS
     * attribute other than FOUND, compared ignoring case, returns right after setting the status.
     * Otherwise the method copies the polygon's details and centre, then reads each child property
     * as one vertex.
     */
    public Polygons getContainingPolygon(String latitude, String longitude, String projectId, String userId) {
        ArrayList<LatLng> points = new ArrayList<>();
        Polygons polygons = new Polygons();
        Map<String, Object> properties = new HashMap<>();
        properties.put("latitude", latitude);
        properties.put("longitude", longitude);
        properties.put("userID", userId);
        properties.put("projectId", projectId);
        try {
            SoapObject polygon = (SoapObject) FormUploadService.callSoapService("GetContainingPolygonWithUserA", properties, userName, serverUrl, sessionId).getProperty(0);
            if (polygon != null) {
                polygons.setStatus(polygon.getAttribute("STATUS").toString().equalsIgnoreCase("FOUND"));
                if (!polygons.getStatus()) {
                    return polygons;
                }
                polygons.setName(polygon.getAttribute("NAME").toString());
                polygons.setMobileNo(polygon.getAttribute("MOBILENO").toString());
                polygons.setBeatOfficer(polygon.getAttribute("BEATOFFICER").toString());
                polygons.setPoliceStation(polygon.getAttribute("POLICESTATION").toString());
                polygons.setShoMobileNo(polygon.getAttribute("SHOMOBILENO").toString());
                polygons.setBeat(polygon.getAttribute("BEAT").toString());
                String polygonLatitude = polygon.getAttribute("LATITUDE").toString();
                String polygonLongitude = polygon.getAttribute("LONGITUDE").toString();
                polygons.setLatitude(Double.parseDouble(polygonLatitude));
                polygons.setLongitude(Double.parseDouble(polygonLongitude));
                for (int i = 0; i < polygon.getPropertyCount(); i++) {
                    SoapObject point = (SoapObject) polygon.getProperty(i);
                    // Attribute 0 of a vertex is read as its latitude and attribute 1 as its
                    // longitude. A value that is not a number throws, and the catch below then
                    // returns the polygon with only the fields set so far.
                    double pointLatitude = Double.parseDouble(point.getAttributeAsString(0));
                    double pointLongitude = Double.parseDouble(point.getAttributeAsString(1));
                    points.add(new LatLng(pointLatitude, pointLongitude));
                }
                polygons.setLatLngArrayList(points);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return polygons;
    }

    /**
     * Returns a value whose runtime type tells the caller what to do: a JSONArray of conditions
     * for DELETE, a table-to-rows map for INSERT, null for ERROR or any failure, and the operation
     * text for anything else. A non-200 reply gives "", which makes the JSONObject constructor
     * throw, so it also ends in null.
     */
    public final Object getTransactionDetail(String projectId, String user, String fileName, String tableName) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("PROJECTID", projectId);
        properties.put("USER", user);
        properties.put("FILE_NAME", fileName);
        try {
            HttpResponse<String> response = new AppSavyRepository(null,userName, serverUrl, sessionId, authKey).requestSync("GetOfflineTransactionDetailA",properties, userName, serverUrl, sessionId);
            String data = response.getStatusCode() == HttpURLConnection.HTTP_OK
                    ? response.getBody().replace("<string>", "").replace("</string>", "").replace("<string />", "") : "";
            JSONObject detail = new JSONObject(data);
            String operation = detail.getString("OPERATION");
            if (operation.equalsIgnoreCase("DELETE")) {
                return detail.getJSONArray("CONDITION");
            }
            if (operation.equalsIgnoreCase("INSERT")) {
                // tableName comes from the scheduled entry, not from the reply, and it becomes the
                // single key of the returned map.
                return toContentValues(tableName, detail.getJSONArray("VALUES"));
            }
            if (operation.equalsIgnoreCase("ERROR")) {
                return null;
            }
            return operation;
        } catch (Exception e) {
            ErrorLogger.log(e);
            return null;
        }
    }

    /**
     * Turns each JSON object into a ContentValues in which every value is stored as a string, and
     * a JSON null becomes "". For example {"ID":5,"NAME":null} gives ID "5" and NAME "". An empty
     * array gives the table name mapped to an empty list.
     */
    public final Map<String, List<ContentValues>> toContentValues(String tableName, JSONArray rows) throws Exception {
        Map<String, List<ContentValues>> result = new HashMap<>();
        List<ContentValues> valuesList = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            ContentValues values = new ContentValues();
            JSONObject row = rows.getJSONObject(i);
            Iterator<String> keys = row.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                values.put(key, row.isNull(key) ? "" : row.getString(key));
            }
            valuesList.add(values);
        }
        // The list is copied into the result before the clear below, so clearing the local list
        // leaves the returned rows intact.
        result.put(tableName, new ArrayList<>(valuesList));
        valuesList.clear();
        return result;
    }

    /**
     * A count of "0" returns at once, without contacting the server, and the entry stays queued.
     * The entry is removed only when the reply contains "Success", and that check is
     * case-sensitive.
     */
    public final void confirmDownload(String projectId, String user, String fileName, String scheduledFile, String recordCount) {
        if (recordCount.equalsIgnoreCase("0")) {
            return;
        }
        String response = sendDownloadConfirmation(projectId, user, fileName, recordCount);
        if (response != null && response.contains("Success")) {
            removeScheduledFile(scheduledFile);
        }
    }

    /**
     * Reports the record count for a downloaded file and returns the reply with its string wrapper
     * removed. It returns null on a non-200 reply or an exception. The count is parsed before the
     * try block, so a value that is not an integer throws NumberFormatException to the caller;
     * negative codes such as -2 parse normally.
     */
    public final String sendDownloadConfirmation(String projectId, String user, String fileName, String recordCount) {
        Map<String, Object> properties = new HashMap<>();
        new SoapObject("http://tempuri.org/", "OfflineFileDownloadConfirmationWithCountA");
        properties.put("PROJECTID", projectId);
        properties.put("USER", user);
        properties.put("FILE_NAME", fileName);
        properties.put("RECORDCOUNT", Integer.parseInt(recordCount));
        try {
            HttpResponse<String> response = new AppSavyRepository(null,userName, serverUrl, sessionId, authKey).requestSync("OfflineFileDownloadConfirmationWithCountA",properties, userName, serverUrl, sessionId);
            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                String result = response.getBody();
                result = result.replace("<string>", "").replace("</string>", "").replace("<string />", "");
                return result;
            }
            return null;
        } catch (Exception e) {
            ErrorLogger.log(e);
            return null;
        }
    }

    /**
     * The project id is parsed to an int before the request, so a value that is not a number
     * throws to the caller. On a 200 reply the method returns the STATUS value, which is null if
     * that key is missing.
     */
    public String saveCheckOutData(String checkoutData, String projectId) throws Exception {
        String METHOD_NAME = "SaveCheckOutData";
        String PATH = "SaveCheckOutDataA";
        SoapObject soapObject = new SoapObject("http://tempuri.org/", METHOD_NAME);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        PropertyInfo checkoutDataInfo = new PropertyInfo();
        checkoutDataInfo.setName("CHECKOUTDATA");
        checkoutDataInfo.setValue(checkoutData);
        checkoutDataInfo.setType(String.class);

        PropertyInfo projectIdInfo = new PropertyInfo();
        projectIdInfo.setName("PROJECT_ID");
        projectIdInfo.setValue(projectId);
        projectIdInfo.setType(String.class);

        envelope.setOutputSoapObject(soapObject);
        soapObject.addProperty(checkoutDataInfo);
        soapObject.addProperty(projectIdInfo);

        String res = "0"; // If the result was not successful, set default as 0
        Map<String, Object> properties = new HashMap<>();
        properties.put("CHECKOUTDATA", checkoutData);
        properties.put("PROJECT_ID", Integer.parseInt(projectId));

        HttpResponse<String> response = new AppSavyRepository(null,userName, serverUrl, sessionId, authKey).requestSync(PATH,properties, userName, serverUrl, sessionId);
        if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
            String body = response.getBody();
            res = new ProjectXmlParser().parseFlatMap(body).get("STATUS");
        }
        return res;
    }

    /**
     * Unlike the other methods, this one sends the SOAP object through SoapClient.call using the
     * class-level namespace and a SOAP action built from the method name. The reply is not read,
     * and any exception reaches the caller. TRANSACTION_ID is filled with the userId argument.
     */
    public void updateCheckOutData(String orderId, String projectId, String status, String userId) throws Exception {
        String METHOD_NAME = "UpdateCheckOutData";
        String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;
        SoapObject soapObject = new SoapObject("http://tempuri.org/", METHOD_NAME);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        PropertyInfo orderIdInfo = new PropertyInfo();
        orderIdInfo.setName("ORDER_ID");
        orderIdInfo.setValue(orderId);
        orderIdInfo.setType(String.class);

        PropertyInfo projectIdInfo = new PropertyInfo();
        projectIdInfo.setName("PROJECT_ID");
        projectIdInfo.setValue(projectId);
        projectIdInfo.setType(String.class);

        PropertyInfo statusInfo = new PropertyInfo();
        statusInfo.setName("STATUS");
        statusInfo.setValue(status);
        statusInfo.setType(String.class);

        PropertyInfo transactionIdInfo = new PropertyInfo();
        transactionIdInfo.setName("TRANSACTION_ID");
        transactionIdInfo.setValue(userId);
        transactionIdInfo.setType(String.class);

        envelope.setOutputSoapObject(soapObject);
        soapObject.addProperty(orderIdInfo);
        soapObject.addProperty(projectIdInfo);
        soapObject.addProperty(statusInfo);
        soapObject.addProperty(transactionIdInfo);

        // The SOAP action is the fixed namespace prefix followed by the method name.
        SoapClient.call(namespace, SOAP_ACTION, soapObject, userName, serverUrl, sessionId);
    }

    /**
     * Hands the raw reply body to OfflineDataMapper.parse. It returns null on a non-200 reply or
     * when any step throws, because the exception is only logged.
     */
    public Map<String, List<ContentValues>> getOfflineMasterData(String projectId, String user) {
        final String PATH = "GetOfflineMasterDataA";
        Map<String, List<ContentValues>> result = null;
        Map<String, Object> properties = new HashMap<>();
        properties.put("PROJECTID", projectId);
        properties.put("USER", user);
        try {
            HttpResponse<String> response = new AppSavyRepository(null,userName, serverUrl, sessionId, authKey).requestSync(PATH,properties, userName, serverUrl, sessionId);
            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                String data = response.getBody();
                result = OfflineDataMapper.parse(data);
            }

        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return result;
    }

    /**
     * Uses the same steps as getTableStructure, but with PostProcessHandler collecting the parsed
     * results. The result is null on a non-200 reply or any failure.
     */
    public Map<String, Map<String, ArrayList<PostProcessBean>>> getPostProcessData(String projectId, String user) {
        Map<String, Map<String, ArrayList<PostProcessBean>>> results = null;
        Map<String, Object> properties = new HashMap<>();
        final String PATH = "GetPostProcessA";
        properties.put("PROJECTID", projectId);
        properties.put("USER",user);
        try {
            AppLogger.e("Getting post process data using REST.");
            HttpResponse<String> response = new AppSavyRepository(null,userName,serverUrl,sessionId,authKey).requestSync(PATH,properties,userName,serverUrl,sessionId);
            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                String data = response.getBody();
                SAXParser saxParser = SAXParserFactory.newInstance().newSAXParser();
                PostProcessHandler handler = new PostProcessHandler();
                saxParser.parse(new ByteArrayInputStream(data.getBytes("UTF-8")), handler);
                results = handler.getResults();
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return results;
    }

    /**
     * Goes through the SOAP path instead of requestSync. A call that fails or returns null gives
     * null. For GRID and DOWNLOAD_FILE, parseRelationalData also stores column types in
     * preferences as a side effect.
     */
    public ArrayList<LinkedHashMap<String, String>> getRelationalData(String inputXml, String controlType) {
        final String PATH = "GetRelationalDataA";
        Map<String, Object> properties = new HashMap<>();
        properties.put("inputxml", inputXml);
        SoapObject object = null;
        ArrayList<LinkedHashMap<String, String>> results = null;
        try {
            object = FormUploadService.callSoapService(PATH, properties, userName, serverUrl, sessionId);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        if (object != null) {
            results = parseRelationalData(object, controlType);
        }
        return results;
    }


    /**
     * Sends the input XML Base64-encoded with DocVersion 1 and hands the body to the static
     * ProjectXmlParser.parseControlResults. It returns null on a non-200 reply or any failure.
     */
    public LinkedHashMap<Integer, LinkedHashMap<String, ArrayList<LinkedHashMap<String, ArrayList<String>>>>> getRelationalDataJson(String inputXml) {
        final String PATH = "GetRelationalDataA";
        Map<String, Object> properties = new HashMap<>();
        properties.put("DocVersion",1);
        // getBytes uses the platform default charset, and Android's DEFAULT Base64 flags insert
        // line breaks into long output.
        inputXml= Base64.encodeToString(inputXml.getBytes(),Base64.DEFAULT);
        properties.put("inputxml", inputXml);

        try {
            HttpResponse<String> response = new AppSavyRepository(null,userName,serverUrl,sessionId,authKey).requestSync(PATH,properties,userName,serverUrl,sessionId);
            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                String results=response.getBody();
                ProjectXmlParser projectXmlParser= new ProjectXmlParser(context);
                LinkedHashMap<Integer, LinkedHashMap<String, ArrayList<LinkedHashMap<String, ArrayList<String>>>>> controlIdValuesMap = ProjectXmlParser.parseControlResults(results);
                return controlIdValuesMap;
            }
        }catch (Exception e){
            ErrorLogger.log(e);
        }
        return null;
    }
    }
