/*
 * Turns server responses into the app's project model: project settings, language tables, form
 * lists, control, formula and event definitions, query results and project lists. Most methods
 * stream the XML with a pull parser and pair each text event with the tag that opened it, writing
 * the text into a bean or map. Control definitions and query results are walked as a DOM tree
 * instead. Language text embedded as JSON always goes through parseLanguageData, and getFieldInfo
 * with getLanguageJson describes each result field. Several methods reassign the shared
 * MainActivity.sessionHelper and request images through ImageLoader, and parseControlResults reads
 * the static appContext set by the one-argument constructor.
 */
package unnamed;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.fentalix.datadesignstudio.MainActivity;
import com.fentalix.java_beans.ChieldControlBean;
import com.fentalix.java_beans.ControlBean;
import com.fentalix.java_beans.ControlBeanEvent;
import com.fentalix.java_beans.ControlsAndEvents;
import com.fentalix.java_beans.FormBean;
import com.fentalix.java_beans.FormulaBean;
import com.fentalix.java_beans.IUVBean;
import com.fentalix.java_beans.IUVProject;
import com.fentalix.java_beans.ProjectBean;
import com.fentalix.java_beans.ProjectLanguages;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Instances hold no per-instance state, so one instance can serve every parse. The static
 * appContext is the only value that survives between calls, and the static parseControlResults
 * reads it.
 */
public class ProjectXmlParser {

    /**
     * Set only by the one-argument constructor and read by parseControlResults to look up a parent
     * control's type. Because it is static, the context from the most recently constructed
     * instance applies to all callers.
     */
    public static Context appContext;

    /**
     * Leaves appContext untouched, so code that reads it sees whatever an earlier one-argument
     * construction stored, or null if none happened.
     */
    public ProjectXmlParser() {

    }

    public ProjectXmlParser(Context context) {
        // Overwrites the shared static for every instance, not just this one.
        ProjectXmlParser.appContext = context;
    }

    /**
     * Streams the document and records each tag's text under that tag's local name, flattening all
     * nesting levels into one map. For example, <R><CODE>1</CODE><MSG>ok</MSG></R> yields CODE→1
     * and MSG→ok. Parse errors propagate to the caller.
     */
    public ResponseMap<String, String> parseFlatMap(String xmlContent) throws Exception {

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        // With namespace awareness on, getName returns the local name without any prefix, so keys
        // never carry one.
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new java.io.StringReader(xmlContent));

        String currentTagName = "";
        String currentText = "";
        // The first event is START_DOCUMENT, which falls into the default branch and only advances
        // the parser.
        int eventType = parser.getEventType();

        ResponseMap<String, String> xmlMap = new ResponseMap<String, String>();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    currentTagName = parser.getName();
                    break;

                case XmlPullParser.END_TAG:
                    // Clearing the name here keeps whitespace between sibling elements from being
                    // stored under the element that just closed.
                    currentTagName = "";
                    break;

                case XmlPullParser.TEXT:
                    currentText = parser.getText();
                    // Whitespace directly after a container's start tag also arrives as TEXT and
                    // is put under the container's name. A nested element's text then goes under
                    // the nested element's own name.
                    if (!currentTagName.equals("")) {
                        xmlMap.put(currentTagName, currentText);
                    }
                    break;

                default:
                    break;
            }

            // A malformed document makes next() throw, which ends the method with that exception
            // and no partial map.
            eventType = parser.next();
        }
        return xmlMap;

    }

    /**
     * Builds one ProjectBean from a project-settings document. Each text event is matched against
     * a fixed set of tag names and passed to the matching setter; unknown tags are ignored. Before
     * parsing, the method replaces the shared MainActivity.sessionHelper with a new store for
     * context, because the image setters receive that helper. A bean is returned even when no
     * PROJECT element is present.
     */
    public ProjectBean parseProjectBean(Context context, String xmlContent) throws Exception {

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new java.io.StringReader(xmlContent));

        String currentTagName = "";
        String currentText = "";
        int eventType = parser.getEventType();
        ProjectBean projectBean = null;
        // Reassigning this static affects every other reader of MainActivity.sessionHelper, not
        // just this parse.
        MainActivity.sessionHelper = new AppPreferenceStore(context);
        HashMap<Integer, String> languageData = null;
        projectBean = new ProjectBean();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    currentTagName = parser.getName();
                    if (currentTagName.equalsIgnoreCase("PROJECT")) {

                    }
                    break;

                case XmlPullParser.END_TAG:

                    // The downloaded flag is set only when the PROJECT end tag is reached. A
                    // document without that element returns a bean whose flag keeps its initial
                    // value.
                    if (parser.getName().equalsIgnoreCase("PROJECT")) {
                        projectBean.setIsDownloded(true);
                    }
                    // Resetting here makes the inner switch fall to its default for whitespace
                    // between elements.
                    currentTagName = "";
                    break;

                case XmlPullParser.TEXT:
                    currentText = parser.getText();

                    // A String switch compares with equals, so tag matching here is
                    // case-sensitive. "ApplicationName" would be ignored, unlike the
                    // equalsIgnoreCase checks used in the other parsers.
                    switch (currentTagName) {
                        case "APPLICATIONNAME":
                            projectBean.setApplicationName(currentText);
                            break;
                        case "PROJECTID":
                            projectBean.setProjectId(currentText);
                            break;
                        case "DEFAULT_FORM":
                            // parseIntOrZero turns a blank or non-numeric DEFAULT_FORM into 0
                            // instead of failing the whole parse; " 12 " becomes 12.
                            projectBean.setDefaultFormId(parseIntOrZero(currentText));
                            break;
                        case "FORM_ICON_SIZE":
                            projectBean.setFormIconSize(currentText);
                            break;
                        case "ROLEID":
                            projectBean.setRole(currentText);
                            break;
                        case "STORAGE":
                            projectBean.setStorage(currentText);
                            break;
                        case "LOGIN_MODE":
                            projectBean.setLoginMode(currentText);
                            break;
                        case "MENU_IMAGE_URL":
                            // Receives the helper assigned at the top of this method, together
                            // with the caller's context, alongside the URL text.
                            projectBean.setMenuImageUrl(currentText, MainActivity.sessionHelper,
                                    context);
                            break;
                        case "SUBMENU_COLOR":
                            projectBean.setSubMenuColor(currentText);
                            break;
                        case "LOGO_PATH":
                            projectBean.setLogoPath(currentText);
                            break;
                        case "MENU_DESIGN":
                            projectBean.setMenudesign(currentText);
                            break;
                        case "Act_Bar_Bg_Color":
                            projectBean.setActBarBgColor(currentText);
                            break;
                        case "Btn_Bg_Sel_State_Color":
                            projectBean.setBtnBgSelStateColor(currentText);
                            break;
                        // Both Btn_Bg_Unsel_state_Color and Btn_Bg_Unsel_state_Color1 feed this
                        // same setter, so whichever appears later in the document determines the
                        // stored value.
                        case "Btn_Bg_Unsel_state_Color":
                            projectBean.setBtnBgUnselStateColor(currentText);
                            break;
                        case "App_Bg_Color":
                            projectBean.setAppBgColor(currentText);
                            break;
                        case "Btn_Text_Color":
                            projectBean.setBtnTextColor(currentText);
                            break;
                        case "Lbl_Text_Color":
                            projectBean.setLabelTextColor(currentText);
                            break;
                        case "Form_Heading_Color":
                            projectBean.setFormHeadingColor(currentText);
                            break;
                        case "Ctrl_Bg_Color":
                            projectBean.setCntlBgColor(currentText);
                            break;
                        case "Ctrl_Bg_Storke_Color":
                            projectBean.setCntlBgStrokeColor(currentText);
                            break;
                        case "Btn_Bg_Unsel_state_Color1":
                            projectBean.setBtnBgUnselStateColor(currentText);
                            break;
                        case "TextBox_Text_Color":
                            projectBean.setTextboxTextColor(currentText);
                            break;
                        case "Btn_Storke_Color":
                            projectBean.setBtnStrokeColor(currentText);
                            break;
                        case "TextBox_Text_Hint_Color":
                            projectBean.setTextboxTextHintColor(currentText);
                            break;
                        case "PROJECT_BG_COLOR":
                            projectBean.setProjectBgColor(currentText);
                            break;
                        case "DOC_SERVERURL":
                            projectBean.setDOC_SERVERURL(currentText);
                            break;
                        case "SERVER_FOLDERPATH":
                            projectBean.setSERVER_FOLDERPATH(currentText);
                            break;
                        case "IMAGE_ON_MENU_PAGE":
                            projectBean.setIsImageOnMenuPage(currentText);
                            break;
                        case "BUTTON_POSITION":
                            projectBean.setButtonPosition(currentText);
                            break;
                        case "GRID_BACKGROUND_COLOR":
                            projectBean.setGridBackgroundColor(currentText);
                            break;
                        // Like the Color1 variant, SUBMENU_COLOR1 shares its setter with
                        // SUBMENU_COLOR, and the later tag in document order wins.
                        case "SUBMENU_COLOR1":
                            projectBean.setSubMenuColor(currentText);
                            break;
                        case "IS_FULL_SCREEN_IMAGE":
                            projectBean.setIsFullScreenIamge(currentText);
                            break;
                        case "FULL_SCREEN_IMAGE":
                            // Any exception from storing the full-screen image is swallowed so the
                            // remaining project settings still parse. The field then keeps its
                            // previous value.
                            try {
                                projectBean.setFullScreenImage(currentText, MainActivity.sessionHelper,
                                        context);
                            } catch (Exception ex) {
                            }
                            break;
                        case "LATLONG_REQ":
                            projectBean.setLatLongReq(currentText);
                            break;
                        case "IS_GRADIENT_COLOR":
                            projectBean.setIsGradientColor(currentText);
                            break;
                        case "MenuColumn":
                            projectBean.setMenuColumn(currentText);
                            break;
                        case "SubMenu":
                            projectBean.setSubMenu(currentText);
                            break;
                        case "FULL_SCREEN_IMAGE1":
                            projectBean.setFullScreenImage1(currentText);
                            break;
                        case "EXTRA_SETTINGS":
                            projectBean.setExtraSettings(currentText);
                            break;
                        case "LANGUAGE_DATA":
                            // The text is a JSON array of language entries. See parseLanguageData
                            // for how IDs and values are paired.
                            languageData = parseLanguageData(currentText);
                            projectBean.setLanguageData(languageData);
                            break;
                        case "SENDER_ID":
                            projectBean.setSenderId(currentText);
                            break;
                        case "SENDERKEY":
                            projectBean.setSenderKey(currentText);
                            break;
                        case "LICENSE_END_DATE":
                            projectBean.setLicenseEndDate(currentText);
                            break;
                        case "PROJECTCATEGORY":
                            projectBean.setProjectCategory(currentText);
                            break;
                        case "IOTCLIENT":
                            projectBean.setIotClient(currentText);
                            break;
                        case "IS_MULTILINGUAL":
                            // Only "Y", in any case, counts as multilingual; "N", "yes" or any
                            // other text sets false.
                            projectBean.setMultiLingual((currentText.equalsIgnoreCase("Y") ? true
                                    : false));
                            break;
                        case "VERSION":
                            projectBean.setVersion(currentText);
                            break;

                        default:
                            // Do nothing
                            break;
                    }
                    break;

                default:
                    break;
            }

            eventType = parser.next();
        }
        return projectBean;

    }

    /**
     * Uses the same flattening as parseFlatMap: each text event under an open tag is put into a
     * fresh map keyed by the tag's local name.
     */
    public ResponseMap<String, String> parseSimpleMap(String xmlContent) throws Exception {

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new java.io.StringReader(xmlContent));

        String currentTagName = "";
        String currentText = "";
        int eventType = parser.getEventType();

        ResponseMap<String, String> responseMap = new ResponseMap<String, String>();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    currentTagName = parser.getName();
                    break;

                case XmlPullParser.END_TAG:
                    currentTagName = "";
                    break;

                case XmlPullParser.TEXT:
                    currentText = parser.getText();
                    if (!currentTagName.equals("")) {
                        responseMap.put(currentTagName, currentText);
                    }
                    break;

                default:
                    break;
            }

            eventType = parser.next();
        }
        return responseMap;

    }

    /**
     * Behaves exactly like parseSimpleMap and parseFlatMap, with the same key and value rules and
     * the same clearing of the tag name at end tags.
     */
    public ResponseMap<String, String> parseKeyValueMap(String xmlContent) throws Exception {

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new java.io.StringReader(xmlContent));

        String currentTagName = "";
        String currentText = "";
        int eventType = parser.getEventType();

        ResponseMap<String, String> responseMap = new ResponseMap<String, String>();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    currentTagName = parser.getName();
                    break;

                case XmlPullParser.END_TAG:
                    currentTagName = "";
                    break;

                case XmlPullParser.TEXT:
                    currentText = parser.getText();
                    if (!currentTagName.equals("")) {
                        responseMap.put(currentTagName, currentText);
                    }
                    break;

                default:
                    break;
            }

            eventType = parser.next();
        }
        return responseMap;

    }

    /**
     * Uses the same traversal as the string maps, but the map is typed for Object values. Every
     * stored value is still the String returned by getText.
     */
    public ResponseMap<String, Object> parseObjectMap(String xmlContent) throws Exception {

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new java.io.StringReader(xmlContent));

        String currentTagName = "";
        String currentText = "";
        int eventType = parser.getEventType();

        ResponseMap<String, Object> responseMap = new ResponseMap<String, Object>();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    currentTagName = parser.getName();
                    break;

                case XmlPullParser.END_TAG:
                    currentTagName = "";
                    break;

                case XmlPullParser.TEXT:
                    currentText = parser.getText();
                    if (!currentTagName.equals("")) {
                        responseMap.put(currentTagName, currentText);
                    }
                    break;
                default:
                    break;
            }

            eventType = parser.next();
        }
        return responseMap;

    }

    /**
     * Parses XML and returns multi-lingual information for a project
     */
    public static ProjectLanguages parseProjectLanguages(String xmlContent) {

        // Reads a list of RESULT records, each describing one language. It builds maps from
        // language ID to code, name and multilingual flag, and also captures the default language
        // ID and the parsed LANGUAGE_DATA. All setters run after the loop, so an exception such as
        // a non-numeric LANGUAGE_ID is printed and leaves none of these values set. The method
        // never throws and returns an object in every case.
        ProjectLanguages pLanguages = new ProjectLanguages();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new java.io.StringReader(xmlContent));

            String currentTagName = "";
            String currentText = "";
            int eventType = parser.getEventType();

            String defaultLangdata = "";
            // languageId and the other per-record values are not reset between RESULT records. A
            // record that omits a field inherits the previous record's value.
            int languageId = 0;

            HashMap<Integer, Boolean> isMultilingual = null;
            HashMap<Integer, String> langCdMap = null;
            HashMap<Integer, String> langNamesMap = null;
            String languageName = "";
            String languageCode = "";
            boolean is_multilanguage = false;

            // Stays 0 when no record has IS_DEFAULT set to Y.
            int default_language_id = 0;
            langCdMap = new HashMap<Integer, String>();
            langNamesMap = new HashMap<Integer, String>();
            isMultilingual = new HashMap<Integer, Boolean>();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        currentTagName = parser.getName();

                        break;

                    case XmlPullParser.END_TAG:
                        // A RESULT end tag commits the values collected so far under languageId,
                        // and two records with the same ID leave only the later one. For example,
                        // ID 2 with code "hi" and name "Hindi" gives langCdMap {2:"hi"} and
                        // langNamesMap {2:"Hindi"}.
                        if (parser.getName().equalsIgnoreCase("RESULT")) {
                            langCdMap.put(languageId, languageCode);
                            langNamesMap.put(languageId, languageName);
                            isMultilingual.put(languageId, is_multilanguage);
                        }
                        currentTagName = "";
                        break;

                    case XmlPullParser.TEXT:
                        currentText = parser.getText();
                        if (currentTagName.equalsIgnoreCase("LANGUAGE_ID")) {
                            // Integer.parseInt does not trim, so " 2" throws and aborts the whole
                            // parse through the outer catch.
                            languageId = Integer.parseInt(currentText);
                        }
                        if (currentTagName.equalsIgnoreCase("LANGUAGE_CODE")) {
                            languageCode = currentText;
                        }
                        if (currentTagName.equalsIgnoreCase("LANGUAGE_NAME")) {
                            languageName = currentText;
                        }
                        if (currentTagName.equalsIgnoreCase("IS_MULTILINGUAL")) {
                            is_multilanguage = (currentText.equalsIgnoreCase("Y") ? true : false);
                        }
                        if (currentTagName.equalsIgnoreCase("IS_DEFAULT")) {
                            // Uses languageId as it stands at this moment, so LANGUAGE_ID must
                            // come before IS_DEFAULT inside a record. Otherwise the previous
                            // record's ID becomes the default.
                            if (currentText.equalsIgnoreCase("Y")) {
                                default_language_id = languageId;
                            }
                        }
                        if (currentTagName.equalsIgnoreCase("LANGUAGE_DATA")) {
                            // Only the last LANGUAGE_DATA seen in the document is kept; it is
                            // parsed after the loop.
                            defaultLangdata = currentText;
                        }

                        break;

                    default:
                        break;
                }
                eventType = parser.next();
            }

            pLanguages.setDefaultLanguageId(default_language_id);
            pLanguages.setIsMultilingualLanguage(isMultilingual);
            pLanguages.setLanguageCodes(langCdMap);
            pLanguages.setLanguageNames(langNamesMap);

            // Language data is parsed once, on the final captured text; an empty capture yields an
            // empty map.
            HashMap<Integer, String> languageData = parseLanguageData(defaultLangdata);
            pLanguages.setLanguageData(languageData);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return pLanguages;
    }

    /**
     * Turns a JSON array such as [{"ID":1,"TEXT":"Name"},{"ID":2,"TEXT":"Naam"}] into {1:"Name",
     * 2:"Naam"}. Within each object, every non-ID member is stored under the most recent ID in
     * that object, so the ID member must come first. A value seen before the ID goes under 0. An
     * empty input returns an empty map without parsing.
     */
    public static HashMap<Integer, String> parseLanguageData(String languageData) {
        HashMap<Integer, String> languageDataMap = new HashMap<Integer, String>();
        if (languageData.equalsIgnoreCase("")) {
            return languageDataMap;
        }
        JsonReader jReader = new JsonReader(
                new StringReader(languageData));
        // Lenient mode lets Gson accept loosely formed JSON, such as unquoted keys or
        // single-quoted strings.
        jReader.setLenient(true);
        try {
            JsonParser jsonParser = new JsonParser();
            // getAsJsonArray throws if the top-level value is not an array. The catch below then
            // returns the still-empty map.
            for (JsonElement ele : jsonParser.parse(jReader).getAsJsonArray()) {
                if (ele.isJsonObject()) {
                    // Reset for every object, so an ID never carries over from one array element
                    // to the next.
                    int languageId = 0;
                    for (Map.Entry<String, JsonElement> cdata : ele.getAsJsonObject().entrySet()) {
                        if (cdata.getKey().equalsIgnoreCase("ID")) {
                            languageId = cdata.getValue().getAsInt();
                            if (languageId == 0) {
                                // An ID of 0 is replaced by the default language ID from
                                // ControlBean.getpLang(), so entries for the default language land
                                // under that ID.
                                languageId = ControlBean.getpLang().getDefaultLanguageId();
                            }
                        } else {
                            // Several non-ID members in one object share the same key, so only the
                            // last one remains. getAsString throws for nested objects or arrays,
                            // which ends the loop.
                            languageDataMap.put(languageId, cdata.getValue().getAsString());
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        // Failures above are swallowed and the partially filled map is returned. For example, if
        // the second object holds a nested value, the entries from the first object survive.
        return languageDataMap;
    }

    /**
     * Parses Rowset records into FormBean objects in document order. Along the way it collects
     * image URLs that are not yet cached and the distinct parent menu captions. After the stream
     * ends, it requests the collected images and stores the caption set under hashKey. Non-numeric
     * FORM_ID, SEQNO or PARENT_MENU_ID text makes Integer.parseInt throw, aborting the call before
     * any caching or saving.
     */
    public ArrayList<FormBean> parseForms(String xmlContent, Context context, String hashKey)
            throws Exception {

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new java.io.StringReader(xmlContent));

        String currentTagName = "";
        String currentText = "";
        int eventType = parser.getEventType();
        ArrayList<FormBean> forms = new ArrayList<FormBean>();
        FormBean formBean = null;
        // The LinkedHashSet keeps first-seen order and drops repeats, so many forms under one
        // parent menu contribute its caption once.
        LinkedHashSet<String> parentMenuNames = new LinkedHashSet<String>();
        // Using a set means a URL shared by several forms is queued for download only once.
        HashSet<String> imagesToLoad = new HashSet<String>();
        AppPreferenceStore syncSession = new AppPreferenceStore(context);
        while (eventType != XmlPullParser.END_DOCUMENT) {

            switch (eventType) {
                case XmlPullParser.START_TAG:
                    currentTagName = parser.getName();
                    // Each Rowset start creates a fresh bean. Following field tags write into it
                    // until the matching end tag adds it to the list.
                    if (currentTagName.equalsIgnoreCase("Rowset")) {
                        formBean = new FormBean();
                    }

                    break;

                case XmlPullParser.END_TAG:

                    if (parser.getName().equalsIgnoreCase("Rowset")) {
                        forms.add(formBean);
                    }
                    currentTagName = "";
                    break;

                case XmlPullParser.TEXT:
                    currentText = parser.getText();
                    // Skips whitespace between elements, which arrives after an end tag has
                    // cleared the name.
                    if (currentTagName.equals("")) {
                        break;
                    }

                    if (currentTagName.equalsIgnoreCase("FORM_ID")) {
                        formBean.setFormId(Integer.parseInt(currentText));
                    }
                    if (currentTagName.equalsIgnoreCase("")) {
                        formBean.setCompanyId(Integer.parseInt(currentText));
                    }
                    if (currentTagName.equalsIgnoreCase("SEQNO")) {
                        formBean.setFormSequence(Integer.parseInt(currentText));
                    }
                    if (currentTagName.equalsIgnoreCase("NAME")) {
                        formBean.setFormName(currentText);
                    }
                    if (currentTagName.equalsIgnoreCase("CAPTION")) {
                        formBean.setFormCaption(currentText);
                    }
                    if (currentTagName.equalsIgnoreCase("DESCRIPTION")) {
                        formBean.setFormDescription(currentText);
                    }

                    if (currentTagName.equalsIgnoreCase("LABLE_ORIENTATION")) {
                        formBean.setTextViewLabelOrientation(currentText);
                    }

                    if (currentTagName.equalsIgnoreCase("FORMTYPE")) {
                        formBean.setFormType(currentText);
                    }

                    if (currentTagName.equalsIgnoreCase("PARENT_MENU_ID")) {
                        formBean.setFormPARENT_MENU_ID(Integer.parseInt(currentText));
                    }

                    if (currentTagName.equalsIgnoreCase("ImageUrl")) {
                        // URLs of 12 characters or fewer are ignored entirely: they are neither
                        // stored on the bean nor queued.
                        if (currentText.length() > 12) {
                            formBean.setImageUrl(currentText);
                            // The text after the last backslash becomes the cache key. With no
                            // backslash, lastIndexOf returns -1, so the whole URL is the key.
                            String fileName = currentText.substring(currentText.lastIndexOf("\\")
                                    + 1);
                            // Only URLs whose key is missing from the store's cache are queued, so
                            // repeated syncs do not download the same image again.
                            if (!syncSession.containsCacheKey(fileName)) {
                                imagesToLoad.add(currentText);
                            }

                        }
                    }

                    if (currentTagName.equalsIgnoreCase("ImagePosition")) {
                        formBean.setImagePosition(currentText);
                        formBean.setImagePosition(currentText);
                    }

                    if (currentTagName.equalsIgnoreCase("ParentImageURL")) {
                        // Applies the same length threshold and cache check as ImageUrl, here to
                        // the parent menu image.
                        if (currentText.length() > 12) {
                            formBean.setParentImageUrl(currentText);
                            String fileName = currentText.substring(currentText.lastIndexOf("\\")
                                    + 1);
                            if (!syncSession.containsCacheKey(fileName)) {
                                imagesToLoad.add(currentText);
                            }

                        }
                    }

                    if (currentTagName.equalsIgnoreCase("ParentImagePosition")) {
                        formBean.setParentimageposition(currentText);
                    }

                    if (currentTagName.equalsIgnoreCase("PARENT_CAPTION_NAME")) {
                        formBean.setFormPARENT_CAPTION_NAME(currentText);
                        parentMenuNames.add(currentText);
                    }

                    if (currentTagName.equalsIgnoreCase("ROLEID")) {
                        formBean.setRoleId(currentText);
                    }

                    if (currentTagName.equalsIgnoreCase("ISVERIFIED")) {
                        // An ISVERIFIED value that StringUtils.hasText reports as having no text
                        // defaults the form to "Y".
                        if (!StringUtils.hasText(currentText)) {
                            formBean.setIsVerify("Y");
                        } else {
                            formBean.setIsVerify(currentText);
                        }
                    }

                    if (currentTagName.equalsIgnoreCase("OFFLINE")) {
                        formBean.setIsFormOffline(currentText);
                    }

                    if (currentTagName.equalsIgnoreCase("HELPTEXT")) {
                        formBean.setHelpText(currentText);
                    }
                    if (currentTagName.equalsIgnoreCase("HELPURL")) {
                        formBean.setHelpUrl(currentText);
                    }
                    if (currentTagName.equalsIgnoreCase("VIDEOLINK")) {
                        formBean.setHelpVideo(currentText);
                    }

                    if (currentTagName.equalsIgnoreCase("IS_MULTILINGUAL")) {
                        formBean.setMultiLingual((currentText.equalsIgnoreCase("Y") ? true : false));
                    }

                    if (currentTagName.equalsIgnoreCase("IS_GPS_ENABLED")) {
                        // Encodes the GPS mode as a byte: "Y" gives 1, "M" gives 3, and any other
                        // text gives 2. Comparisons ignore case.
                        byte gpsValue = 2;

                        if (currentText.equalsIgnoreCase("Y")) {
                            gpsValue = 1;
                        } else if (currentText.equalsIgnoreCase("M")) {
                            gpsValue = 3;
                        }

                        formBean.setGps_enabled(gpsValue);
                    }

                    if (currentTagName.equalsIgnoreCase("IOT_REQUIRED")) {
                        formBean.setIotRequired(currentText);
                    }
                    if (currentTagName.equalsIgnoreCase("WORKFLOW_ENABLED")) {
                        formBean.setWORKFLOW_ENABLED(currentText);
                    }

                    if (currentTagName.equalsIgnoreCase("PARENT_LANGUAGES")) {
                        // Parent captions and form captions each carry their own language JSON,
                        // and both are parsed the same way into ID-to-text maps.
                        HashMap<Integer, String> languageData = parseLanguageData(currentText);
                        formBean.setParentLanguages(languageData);
                    }
                    if (currentTagName.equalsIgnoreCase("LANGUAGE_DATA")) {
                        formBean.setLanguageData(parseLanguageData(currentText));
                    }

                    if (currentTagName.equalsIgnoreCase("EXTRA_SETTINGS")) {
                        formBean.setExtraSettings(currentText);
                    }
                    break;

                default:
                    break;

            }

            eventType = parser.next();

        }
        // now caching images here
        cacheImages(imagesToLoad, syncSession, context);

        // Runs after the images are requested. The saved set keeps the captions in their
        // first-appearance order under the supplied hashKey.
        syncSession.saveParentMenuNames(hashKey, parentMenuNames);
        return forms;

    }

    /**
     * Hands each path to ImageLoader.loadImage with the same store and context. A HashSet has no
     * fixed order, so the requests start in no particular sequence.
     */
    public final void cacheImages(HashSet<String> imageSet, AppPreferenceStore store, Context context) {
        for (String imagePath : imageSet) {
            ImageLoader.loadImage(imagePath, store, context);
        }
    }

    /**
     * Collects every Child_Control element beneath the given node, at any depth, because
     * getElementsByTagName searches all descendants. Each one is parsed with a shared icon set and
     * store, and icons are requested only after all children are parsed. Returns an empty list
     * when none are found.
     */
    public ArrayList<ChieldControlBean> parseChildControls(Node parentNode, Context context) {

        Element eElement = (Element) parentNode;
        NodeList chieldNodes = eElement.getElementsByTagName("Child_Control");
        ArrayList<ChieldControlBean> childControlBeans = new ArrayList<ChieldControlBean>();
        HashSet<String> iconUrls = new HashSet<String>();
        // One store serves the whole batch, so every child's cache check reads the same
        // preferences.
        AppPreferenceStore store = new AppPreferenceStore(context);
        if (chieldNodes != null && chieldNodes.getLength() > 0) {

            for (int i = 0; i < chieldNodes.getLength(); i++) {
                childControlBeans.add(parseChildControl(chieldNodes.item(i), store, iconUrls));
            }

        }
        // now caching images here
        cacheImages(iconUrls, store, context);
        return childControlBeans;

    }

    /**
     * Parses a single Child_Control element into a ChieldControlBean; icon
     * urls that are not cached yet are collected in imgs.
     */
    public ChieldControlBean parseChildControl(Node parentNode, AppPreferenceStore store,
            HashSet<String> iconUrls) {
        // Walks only the direct children of the Child_Control element and maps each recognized
        // element name to a setter. Text nodes and unknown names are skipped. getTextContent
        // returns the combined text of an element and all its descendants.
        NodeList nodeList = parentNode.getChildNodes();
        ChieldControlBean chieldBean = new ChieldControlBean();
        String tagText = "";
        String nodeName = "";

        if (nodeList != null && nodeList.getLength() > 0) {

            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                nodeName = node.getNodeName();
                tagText = node.getTextContent();

                if (node.getNodeType() == Node.ELEMENT_NODE) {

                    switch (nodeName) {
                        case "CONTROL_ID":
                            // parseIntOrZero makes malformed numbers 0 instead of aborting; both
                            // "abc" and "" give 0.
                            chieldBean.setControlId(parseIntOrZero(tagText));
                            break;
                        case "CONTROL_NAME":
                            chieldBean.setControlName(tagText);
                            break;
                        case "CONTROL_TYPE":
                            chieldBean.setControlType(tagText);
                            break;
                        case "CAPTION":
                            chieldBean.setCaption(tagText);
                            break;
                        case "CONTROLTYPE_ID":
                            chieldBean.setControlTypeId(parseIntOrZero(tagText));
                            break;
                        case "DATATYPE_ID":
                            chieldBean.setDataTypeId(parseIntOrZero(tagText));
                            break;
                        case "IS_VISIBLE":
                            chieldBean.setIsVisible(tagText);
                            break;
                        case "IS_MULTILINGUAL":
                            // Only "Y", in any case, marks the child as multilingual.
                            chieldBean.setMultilingualChild((tagText.equalsIgnoreCase("Y") ? true
                                    : false));
                            break;
                        case "ICON_URL":
                            chieldBean.setIconUrl(tagText);
                            // special case to load icon url
                            if (tagText != null && tagText.equals("")) {
                                // do nothing
                            } else {
                                // A non-empty icon name is turned into a download URL on
                                // ServerConfig.baseUrl's File_Handler endpoint, while the bean
                                // keeps the raw name.
                                String imagePath = ServerConfig.baseUrl + "File_Handler?FILE=" + tagText;
                                // The fixed "File_Handler?FILE=" part alone is 18 characters, so
                                // this check passes for every icon that reaches it.
                                if (imagePath.length() > 12) {
                                    // With no backslash in the path, lastIndexOf gives -1 and the
                                    // whole URL becomes the cache key.
                                    String fileName = imagePath.substring(imagePath.lastIndexOf("\\") + 1);
                                    if (!store.containsCacheKey(fileName)) {
                                        iconUrls.add(imagePath);
                                    }
                                }
                            }
                            break;
                        case "IMAGE_URL":
                            chieldBean.setImageUrl(tagText);
                            break;
                        case "IS_LABLE":
                            chieldBean.setIsLabel(tagText);
                            break;
                        case "VALUE_POSITION":
                            chieldBean.setValuePosition(tagText);
                            break;
                        case "PARENT_CONTROL_NAME":
                            chieldBean.setParentControlName(tagText);
                            break;
                        case "DEFAULT_VALUE":
                            chieldBean.setDefaultValue(tagText);
                            break;
                        case "EXTRA_SETTINGS":
                            chieldBean.setExtraSetting(tagText);
                            break;
                        case "LANGUAGE_DATA":
                            chieldBean.setMultilingualChildData(parseLanguageData(tagText));
                            break;
                        case "WIDTH":
                            chieldBean.setWidth(tagText);
                            break;
                        case "MODE":
                            chieldBean.setMode(tagText);
                            break;
                        case "MANDATORY":
                            chieldBean.setMandatory(tagText);
                            break;
                        case "DATATYPE":
                            chieldBean.setDataType(tagText);
                            break;
                        case "PARENT_CONTROL_ID":
                            chieldBean.setParentControlId(parseIntOrZero(tagText));
                            break;
                        case "TIME_TO_LIVE":
                            try {
                                // Unlike parseIntOrZero, this does not trim. " 30" falls into the
                                // catch and becomes 0, as does any non-numeric value.
                                chieldBean.setTimeToLive(Integer.parseInt(tagText));
                            } catch (Exception ex) {
                                chieldBean.setTimeToLive(0);
                            }

                            break;
                        case "ROWNUMBER":
                            chieldBean.setRowNumber(parseIntOrZero(tagText));
                            break;
                        case "TEXT_ALIGNMENT":
                            chieldBean.setTextAlignment(tagText);
                            break;

                        default:
                            // Do nothing
                            break;
                    }

                }
            }

        }

        return chieldBean;

    }

    /**
     * Parses the form definition DOM into three collections, each in document order: controls from
     * Control_Rowset, formulas from Formula_Rowset and events from Event_Rowset. Control parsing
     * may trigger image downloads and stores each control's online mode per form through
     * MainActivity.sessionHelper, which this method replaces first. A collection is set on the
     * result only when at least one rowset of that kind exists. Parse errors propagate.
     */
    public ControlsAndEvents parseControlsAndEvents(String xmlContent, Context context)
            throws Exception {

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // Refusing DOCTYPE declarations stops entity declarations from being processed.
            // Parsers that do not know this feature throw ParserConfigurationException, which is
            // ignored so parsing still proceeds.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ex) {
            // feature not supported by this parser
        }
        DocumentBuilder dBuilder = factory.newDocumentBuilder();
        // The builder reads bytes, so the string is encoded as UTF-8 first. An XML declaration, if
        // present, should name the same encoding.
        Document doc = dBuilder.parse(new ByteArrayInputStream(xmlContent.getBytes(Charset
                .forName("UTF-8"))));

        // normalize merges adjacent text nodes, so getTextContent on each field returns one
        // combined string.
        doc.getDocumentElement().normalize();
        Element rootElement = doc.getDocumentElement();

        // getElementsByTagName returns matches at any depth in document order, so rowsets of these
        // names nested anywhere are picked up too.
        NodeList controlsList = rootElement.getElementsByTagName("Control_Rowset");
        NodeList eventRowsets = rootElement.getElementsByTagName("Event_Rowset");
        NodeList tagRowsets = rootElement.getElementsByTagName("Tag_Rowset");
        NodeList formulaRowsets = rootElement.getElementsByTagName("Formula_Rowset");

        Node nNode = null;
        ControlBean controlBean = null;

        // separate out control, events & form
        ControlsAndEvents controlsAndEvents = new ControlsAndEvents();
        // Replaces the shared helper that the IMAGE_NAME and ONLINEMODE cases write through.
        MainActivity.sessionHelper = new AppPreferenceStore(context);

        // process controls
        if (controlsList != null && controlsList.getLength() > 0) {
            ArrayList<ControlBean> controlBeans = new ArrayList<ControlBean>();

            for (int i = 0; i < controlsList.getLength(); i++) {

                nNode = controlsList.item(i);
                NodeList controlBeanList = nNode.getChildNodes();
                boolean isChildTable = false;
                // createControlBean decides from the node whether a bean is produced. A null
                // return skips this rowset entirely, so it never appears in controlBeans.
                controlBean = SyncRepository.createControlBean(nNode);
                ArrayList<String> formulaList = new ArrayList<String>();

                if (controlBean != null) {
                    // Iterates direct children only. The case-sensitive switch ignores any element
                    // name it does not list, and non-element children are filtered out first.
                    for (int lc = 0; lc < controlBeanList.getLength(); lc++) {

                        Node node = controlBeanList.item(lc);
                        String nodeName = node.getNodeName();
                        String tagText = node.getTextContent();

                        if (node.getNodeType() == Node.ELEMENT_NODE) {

                            switch (nodeName) {
                                case "CONTROL_ID":
                                    controlBean.setControlId(parseIntOrZero(tagText));
                                    break;
                                case "FORM_ID":
                                    controlBean.setFormId(parseIntOrZero(tagText));
                                    break;
                                case "CONTROL_TYPE":
                                    controlBean.setControlType(tagText);
                                    break;
                                case "CAPTION":
                                    controlBean.setControlCaption(tagText);
                                    break;
                                case "DEFAULT_VALUE":
                                    controlBean.setControlDefaultValues(tagText);
                                    break;
                                case "DATATYPE":
                                    controlBean.setControlDataType(tagText);
                                    break;
                                case "LANGUAGE_DATA":
                                    controlBean.setLanguageData(parseLanguageData(tagText));
                                    break;
                                case "EXTRA_SETTINGS":
                                    controlBean.setExtraSetting(tagText);
                                    break;
                                case "HEIGHT":
                                    controlBean.setControlHeight(tagText);
                                    break;
                                case "CONTROLWIDTH":
                                    controlBean.setControlWidth(tagText);
                                    break;
                                case "ANIMATION":
                                    controlBean.setAnimation(tagText);
                                    break;
                                case "MANDATORY":
                                    controlBean.setMendatoryControl(tagText);
                                    break;
                                case "FONT":
                                    controlBean.setFont(tagText);
                                    break;
                                case "SHOW_SELECT":
                                    controlBean.setShowSelect(tagText);
                                    break;
                                case "PANEL":
                                    // PANEL text "3_Details" gives panel 3 named "Details". Text
                                    // without an underscore, such as "Details", gives panel 1 with
                                    // that name, and a non-numeric prefix gives panel 0. With
                                    // "5_", split drops the trailing empty token, so reading the
                                    // name throws; the catch keeps panel 5 and leaves the name
                                    // unchanged.
                                    try {
                                        if (!tagText.equalsIgnoreCase("")) {
                                            if (tagText.contains("_")) {
                                                String[] panelTokens = tagText.split("_");
                                                controlBean.setPanelNo(parseIntOrZero(panelTokens[0]));
                                                controlBean.setPanelName(panelTokens[1]);
                                            } else {
                                                controlBean.setPanelNo(1);
                                                controlBean.setPanelName(tagText);
                                            }

                                        }

                                    } catch (Exception ex) {
                                    }
                                    break;
                                case "GRIDORIENTATION":
                                    controlBean.setGridOrientation(tagText);
                                    break;
                                case "COLUMN_DESIGN":
                                    controlBean.setColumnDesign(tagText);
                                    break;
                                case "PARENT_CONTROL":
                                    try {
                                        // A non-numeric PARENT_CONTROL is ignored, so the bean
                                        // keeps its existing parent ID.
                                        controlBean.setParentControlId(Integer.parseInt(tagText));
                                    } catch (Exception e) {
                                    }
                                    break;
                                case "visibility":
                                    controlBean.setVisibility(tagText);
                                    break;
                                case "IMAGE_NAME":
                                    controlBean.setIMAGE_URL(tagText);
                                    if (StringUtils.hasText(tagText)) {
                                        // Unlike form and child icons, this image is requested
                                        // immediately, one call per control, with no cache check
                                        // in this method.
                                        ImageLoader.loadImage(tagText, MainActivity.sessionHelper, context);
                                    }
                                    break;
                                case "XAXIS":
                                    controlBean.setxAxis(tagText);
                                    break;
                                case "YAXIS":
                                    controlBean.setyAxis(tagText);
                                    break;
                                case "ONLINEMODE":
                                    controlBean.setOnlineMode(tagText);
                                    // Writes the mode under the form ID the bean holds at this
                                    // moment. A FORM_ID child earlier in the rowset must already
                                    // have been read, or the bean's initial form ID is used.
                                    MainActivity.sessionHelper.saveOnlineMode(
                                            controlBean.getFormId(), tagText);
                                    break;
                                case "Reference_Controls_ID":
                                    controlBean.setREFRENCE_CONTROLS_ID(tagText);
                                    break;
                                case "To_be_saved":
                                    controlBean.setTO_BE_SAVED(tagText);
                                    break;
                                case "VALIDATE":
                                    controlBean.setValidate(tagText);
                                    break;
                                case "VALIDATION_EXP":
                                    controlBean.setValidateExp(tagText);
                                    break;
                                case "VALIDATION_MESSAGE":
                                    controlBean.setValidationMsg(tagText);
                                    break;
                                case "LEGEND":
                                    controlBean.setLegend(tagText);
                                    break;
                                case "COLOR":
                                    controlBean.setColor(tagText);
                                    break;
                                case "FORMTYPE":
                                    controlBean.setFormType(tagText);
                                    break;
                                case "Control_Name":
                                    controlBean.setControlName(tagText);
                                    break;
                                case "CAPTIONTYPE":
                                    controlBean.setCaptionType(tagText);
                                    break;
                                case "Child_Control":
                                    // A Child_Control element with any text content marks this
                                    // control as a table. Its children are parsed after the field
                                    // loop.
                                    if (tagText != null && !tagText.equalsIgnoreCase("")) {
                                        isChildTable = true;
                                    }
                                    break;
                                case "MAXLEN":
                                    try {
                                        controlBean.setMaxLength(Integer.parseInt(tagText));
                                    } catch (Exception ex) {
                                        // A missing or non-numeric MAXLEN falls back to 100. Both
                                        // "" and "50 " give 100, because parseInt does not trim.
                                        controlBean.setMaxLength(100);
                                    }
                                    break;
                                case "IS_MULTILINGUAL":
                                    controlBean.setMultiLingual((tagText.equalsIgnoreCase("Y") ? true
                                            : false));
                                    break;

                            }

                        }

                    }

                    // build child controls if the control has any

                    if (isChildTable == true) {
                        // Passes the whole Control_Rowset node, and parseChildControls then finds
                        // Child_Control elements at any depth beneath it.
                        controlBean.setChildControl(parseChildControls(nNode, context));
                    }

                    // now set label tags
                    controlBean.setLevelTagName("lbl_" + controlBean.getControlId());
                    controlBean.setControlTagName("ctrl_" + controlBean.getControlId());

                    controlBeans.add(controlBean);
                }
            }

            controlsAndEvents.setControlBeans(controlBeans);
        }

        int totalTags = tagRowsets != null ? tagRowsets.getLength() : 0;
        int totalFormulas = (formulaRowsets != null ? formulaRowsets.getLength() : 0);
        // Formula fields are matched with case-sensitive equals. Each Formula_Rowset yields one
        // FormulaBean, even if none of its fields are recognized.
        if (totalFormulas > 0) {
            ArrayList<FormulaBean> formulaBeans = new ArrayList<FormulaBean>();

            for (int i = 0; i < totalFormulas; i++) {
                nNode = formulaRowsets.item(i);
                FormulaBean formulaBean = new FormulaBean();
                NodeList controlInfoList = nNode.getChildNodes();

                for (int j = 0; j < controlInfoList.getLength(); j++) {
                    Node fieldNode = controlInfoList.item(j);
                    if (fieldNode.getNodeType() == Node.ELEMENT_NODE) {
                        String nodeName = fieldNode.getNodeName();
                        String tagText = fieldNode.getTextContent();
                        if (nodeName.equals("FORM_ID")) {
                            formulaBean.setForm_ID(parseIntOrZero(tagText));
                        }
                        if (nodeName.equals("CONTROL_ID")) {
                            // The control ID is kept as raw text here, while the other IDs go
                            // through parseIntOrZero.
                            formulaBean.setControlID(tagText);
                        }
                        if (nodeName.equals("FORMULA_ID")) {
                            formulaBean.setFormulaID(parseIntOrZero(tagText));
                        }
                        if (nodeName.equals("FORMULA_TYPE")) {
                            formulaBean.setFormulaType(tagText);
                        }
                        if (nodeName.equals("FORMULA")) {
                            formulaBean.setFormula(tagText);
                        }
                        if (nodeName.equals("FAIL_ACTION")) {
                            formulaBean.setFailAction(tagText);
                        }
                        if (nodeName.equals("FAILURE_MESSAGE")) {
                            formulaBean.setFailMsg(tagText);
                        }
                        if (nodeName.equals("FORMULA_CATEGORY")) {
                            formulaBean.setCategory(tagText);
                        }

                    }
                }

                formulaBeans.add(formulaBean);
            }

            controlsAndEvents.setFormulaBean(formulaBeans);

        }

        int totalevents = 0;
        // Each Event_Rowset produces exactly one ControlBeanEvent, in document order.
        if (eventRowsets != null && eventRowsets.getLength() > 0) {

            ArrayList<ControlBeanEvent> controlEvents = new ArrayList<ControlBeanEvent>();
            totalevents = eventRowsets.getLength();
            ControlBeanEvent controlEvent = null;

            for (int i = 0; i < totalevents; i++) {
                nNode = eventRowsets.item(i);

                NodeList controlBeanList = nNode.getChildNodes();

                controlEvent = new ControlBeanEvent();

                for (int lc = 0; lc < controlBeanList.getLength(); lc++) {

                    Node node = controlBeanList.item(lc);
                    String nodeName = node.getNodeName();
                    // getTextContent is read for every child, text nodes included, but only
                    // element nodes are mapped below.
                    String tagText = node.getTextContent();

                    if (node.getNodeType() == Node.ELEMENT_NODE) {

                        if (nodeName.equals("QUERY_ID")) {
                            controlEvent.setQueryId(parseIntOrZero(tagText));
                        }
                        if (nodeName.equals("FORM_ID")) {
                            controlEvent.setFormId(parseIntOrZero(tagText));
                        }
                        if (nodeName.equals("CONTROL_ID")) {
                            controlEvent.setControlId(parseIntOrZero(tagText));
                        }
                        if (nodeName.equals("CONTROLTYPE_ID")) {
                            controlEvent.setControlTypeId(parseIntOrZero(tagText));
                        }
                        if (nodeName.equals("CONTROL_TYPE")) {
                            controlEvent.setControlType(tagText);
                        }
                        if (nodeName.equals("DATATYPE_ID")) {
                            controlEvent.setDataTypeId(parseIntOrZero(tagText));
                        }
                        if (nodeName.equals("DATATYPE")) {
                            controlEvent.setDataType(tagText);
                        }
                        if (nodeName.equals("AUTOGENRATED")) {
                            controlEvent.setAutoGenerated(tagText);
                        }
                        if (nodeName.equals("NAME")) {
                            controlEvent.setEventName(tagText);
                        }
                        if (nodeName.equals("EVENT")) {
                            controlEvent.setEventTag(tagText);
                        }
                        if (nodeName.equals("EVENT_CONTROL")) {
                            // The string form is stored first, so if setEventControl throws
                            // NumberFormatException the string value set just before it is kept.
                            try {
                                controlEvent.setEventControlString(tagText);
                                controlEvent.setEventControl(tagText);
                            } catch (NumberFormatException ex) {
                            }

                        }
                        if (nodeName.equals("COLUMNS")) {
                            controlEvent.setEventsColumns(tagText);
                        }
                        if (nodeName.equals("PARENT")) {
                            // An empty PARENT becomes "0", so consumers see a value instead of a
                            // blank parent.
                            if (tagText.equalsIgnoreCase("")) {
                                controlEvent.setEventParentId("0");
                            } else {
                                controlEvent.setEventParentId(tagText);
                            }
                        }
                        if (nodeName.equals("PARENT_CONTROL_TYPE")) {
                            controlEvent.setEventParentControlType(tagText);
                        }
                        if (nodeName.equals("MODE")) {
                            controlEvent.setMode(tagText);
                        }
                        if (nodeName.equals("NAVIGATE_FORM_ID")) {
                            controlEvent.setNavigateFormId(parseIntOrZero(tagText));
                        }
                        if (nodeName.equals("MAPPING")) {
                            // Comma-separated text becomes a list: "A,B" gives [A, B], and "A,B,"
                            // gives [A, B] because trailing empty tokens are dropped. An empty
                            // string gives a one-element list holding "".
                            String[] mapping = tagText.split(",");
                            controlEvent.setMapping(new ArrayList<String>(Arrays
                                    .asList(mapping)));
                        }
                        if (nodeName.equals("FORMULAS")) {
                            // Uses the same split rule as MAPPING, so "F1,F2" gives [F1, F2].
                            String[] formulaArray = tagText.split(",");
                            controlEvent.setFormula(new ArrayList<String>(Arrays
                                    .asList(formulaArray)));
                        }
                        // Only this name is matched ignoring case, so "CHILD_CONTROL" is accepted
                        // here while the other event fields need exact case.
                        if (nodeName.equalsIgnoreCase("Child_Control")) {
                            controlEvent.setChild_control(tagText);
                        }
                        if (nodeName.equals("ACTION")) {
                            controlEvent.setAction(tagText);
                        }
                        if (nodeName.equals("EVENTVALUE")) {
                            controlEvent.setEventValue(tagText);
                        }
                        if (nodeName.equals("ROLE_ID")) {
                            controlEvent.setRoleID(tagText);
                        }
                        if (nodeName.equals("DESTINATION_FORMID")) {
                            controlEvent.setDestination_FormID(tagText);
                        }
                        if (nodeName.equals("CONTROL_MAPPING")) {
                            controlEvent.setControl_Mapping(tagText);
                        }
                        if (nodeName.equals("EXECUTE_CONDITION")) {
                            controlEvent.setExecute_Condition(tagText);
                        }
                        if (nodeName.equals("PAGING")) {
                            controlEvent.setPaging(tagText);
                        }
                        if (nodeName.equals("PAGESIZE")) {
                            controlEvent.setPageSize(parseIntOrZero(tagText));
                        }
                    }
                }

                controlEvents.add(controlEvent);
            }

            controlsAndEvents.setControlBeansEvents(controlEvents);
        }

        return controlsAndEvents;

    }

    /**
     * Trims before parsing, so " 12 " gives 12. Empty, non-numeric and out-of-range text such as
     * "3000000000" all give 0. Only NumberFormatException is caught.
     */
    public final int parseIntOrZero(String intVal) {
        try {
            return Integer.parseInt(intVal.trim());
        } catch (NumberFormatException ex) {
            return 0;
        }

    }

    /**
     * Parses an event query's result document into an insertion-ordered map keyed by RESULTS
     * position (0, 1, ...). Each entry maps one control key, either "controlId" or
     * "controlId.secControlId", to the row maps built from that RESULTS element's Rowset elements.
     * For secondary controls whose parent is not a MAP, the rows also go to
     * GridTextControl.putDropdownOptions. A non-numeric CHILDCONTROLID throws and aborts the whole
     * call.
     */
    public static LinkedHashMap<Integer, LinkedHashMap<String, ArrayList<LinkedHashMap<String, ArrayList<String>>>>> parseControlResults(
            String xmlResult) throws Exception {

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // As in parseControlsAndEvents, DOCTYPE declarations are refused where the parser
            // supports that feature.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ex) {
            // feature not supported by this parser
        }
        DocumentBuilder dBuilder = factory.newDocumentBuilder();
        Document doc = dBuilder.parse(new ByteArrayInputStream(xmlResult.getBytes(Charset
                .forName("UTF-8"))));
        doc.getDocumentElement().normalize();
        Element rootElement = doc.getDocumentElement();

        LinkedHashMap<Integer, LinkedHashMap<String, ArrayList<LinkedHashMap<String, ArrayList<String>>>>> controlResults = new LinkedHashMap<Integer, LinkedHashMap<String, ArrayList<LinkedHashMap<String, ArrayList<String>>>>>();
        String eventControlType = "";
        // DOM getAttribute returns "" when the attribute is missing, so the one-element list
        // always holds a string.
        eventControlType = rootElement.getAttribute("EVENT_CONTROL");
        ArrayList<String> controlType = new ArrayList<String>();
        controlType.add(eventControlType);
        NodeList transactions = rootElement.getElementsByTagName("RESULTS");
        if (transactions != null && transactions.getLength() > 0) {
            // Outer keys are RESULTS positions, so two results for the same control stay separate
            // entries.
            for (int i = 0; i < transactions.getLength(); i++) {
                LinkedHashMap<String, ArrayList<LinkedHashMap<String, ArrayList<String>>>> controlResult = new LinkedHashMap<String, ArrayList<LinkedHashMap<String, ArrayList<String>>>>();

                Element childControls = (Element) transactions.item(i);
                // Missing attributes read as "", which the secControlId checks below rely on to
                // choose the single-key form.
                String controlId = childControls.getAttribute("CHILDCONTROLID");
                String secControlId = childControls.getAttribute("SECCONTROLID");
                String acId = childControls.getAttribute("AC_ID");
                ArrayList<String> acIds = new ArrayList<String>();
                acIds.add(acId);
                // Integer.parseInt does not trim here, so whitespace or letters raise
                // NumberFormatException out of the method.
                int controlIndex = Integer.parseInt(controlId);
                NodeList rowsets = childControls.getElementsByTagName("Rowset");

                String parentControlType = "";
                // get parent control type based on controlId
                try {
                    // The parent type is looked up only when the shared appContext is a
                    // MainActivity. Otherwise, or when the lookup fails, it stays "", and the rows
                    // are treated as belonging to a non-MAP parent.
                    if (appContext instanceof MainActivity) {
                        parentControlType = ((MainActivity) appContext).controlsById
                                .get(Integer.parseInt(controlId.trim()))
                                .getControlType();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // for the case where no data is returned
                if (rowsets.getLength() == 0) {
                    // An empty RESULTS element still gets an entry with an empty row list, so
                    // callers can tell a control that returned no rows from one absent from the
                    // response.
                    if (!secControlId.equalsIgnoreCase("")) {
                        controlResult.put(controlId + "." + secControlId,
                                new ArrayList<LinkedHashMap<String, ArrayList<String>>>());
                        controlResults.put(i, controlResult);
                    } else {
                        controlResult.put(controlId,
                                new ArrayList<LinkedHashMap<String, ArrayList<String>>>());
                        controlResults.put(i, controlResult);
                    }
                }

                // One list is shared by every row of this RESULTS element. Each iteration re-puts
                // the same list under the same key, so the final map holds all rows.
                ArrayList<LinkedHashMap<String, ArrayList<String>>> rowslist = new ArrayList<LinkedHashMap<String, ArrayList<String>>>();
                for (int r = 0; r < rowsets.getLength(); r++) {
                    Node node = rowsets.item(r);
                    ArrayList<LinkedHashMap<String, ArrayList<String>>> dropdownOptions = new ArrayList<LinkedHashMap<String, ArrayList<String>>>();
                    // The literal "EVENT_CONTROL" becomes the key under which dropdown rows carry
                    // the root's EVENT_CONTROL attribute.
                    LinkedHashMap<String, ArrayList<String>> rowmap = buildRowMap(node, secControlId, r, "EVENT_CONTROL", controlType,
                            parentControlType, acIds);
                    rowslist.add(rowmap);

                    if (!secControlId.equalsIgnoreCase("")) {
                        // A MAP parent keeps its rows in field mode and skips the dropdown
                        // registry.
                        if (parentControlType.equalsIgnoreCase("MAP")) {
                            controlResult.put(controlIndex + "." + secControlId, rowslist);
                            controlResults.put(i, controlResult);
                        } else {
                            try {
                                // Called once per row with the growing list, so after the last row
                                // the dropdown holds every option. A non-numeric secControlId or
                                // any other failure is logged, and the result map is still filled.
                                GridTextControl.putDropdownOptions(Integer.parseInt(secControlId),
                                        rowslist);
                            } catch (Exception e) {
                                ErrorLogger.log(e);
                            }
                            controlResult.put(controlIndex + "." + secControlId, rowslist);
                            controlResults.put(i, controlResult);
                        }

                    } else {
                        // Without a secondary control, the key is the numeric ID as text, for
                        // example "7".
                        controlResult.put(controlIndex + "", rowslist);
                        controlResults.put(i, controlResult);
                    }

                }
            }
        }

        return controlResults;

    }

    /**
     * Builds one row in one of two shapes. Field mode, used when there is no secondary control or
     * the parent is a MAP, maps each child element's name to its getFieldInfo list. Dropdown mode
     * collects the text of every child node into one list stored under secControlId#rowindex, plus
     * the EVENT_CONTROL and AC_ID lists. A node without children yields an empty map.
     */
    public static LinkedHashMap<String, ArrayList<String>> buildRowMap(Node node,
            String secControlId, int rowindex, String eventControl,
            ArrayList<String> eventControlId, String parentControlType,
            ArrayList<String> acIds) {
        LinkedHashMap<String, ArrayList<String>> rowmap = new LinkedHashMap<String, ArrayList<String>>();
        if (node.hasChildNodes()) {
            ArrayList<String> nodeField = new ArrayList<String>();
            NodeList rowfields = node.getChildNodes();
            for (int i = 0; i < rowfields.getLength(); i++) {
                // for now not handling dropdowns in maps
                if (secControlId.equalsIgnoreCase("") || parentControlType.equalsIgnoreCase("MAP")) {
                    if (rowfields.item(i).getNodeType() == Node.ELEMENT_NODE) {
                        ArrayList<String> info = getFieldInfo(rowfields.item(i));
                        rowmap.put(rowfields.item(i).getNodeName(), info);
                    }
                } else {
                    // There is no node-type filter here, so whitespace text between elements also
                    // becomes list entries, in its position.
                    nodeField.add(rowfields.item(i).getTextContent());
                }
            }

            // hack: for dropdowns
            if (!secControlId.equalsIgnoreCase("") && !parentControlType.equalsIgnoreCase("MAP")) {
                // Each row gets its own key, so rows 0 and 1 of control 12 produce "12#0" and
                // "12#1" in separate row maps.
                rowmap.put(secControlId + "#" + rowindex, nodeField);
                // The same list objects go into every row: one EVENT_CONTROL list for the whole
                // call and one AC_ID list per RESULTS element.
                rowmap.put(eventControl, eventControlId);
                rowmap.put("AC_ID", acIds);
            }
        }

        return rowmap;
    }

    /**
     * Returns a field's value as plain text or, when the field contains LANGUAGE elements, as a
     * JSON object of language ID to text. ID and VALUE descendants are paired by position, so the
     * i-th ID goes with the i-th VALUE. Gson writes the integer keys as strings, e.g.
     * {"1":"Yes","2":"Oui"}, in HashMap iteration order. A non-numeric ID makes Integer.valueOf
     * throw.
     */
    public static String getLanguageJson(Node node) {
        Element eElement = (Element) node;
        Map<Integer, String> languageData = new HashMap<Integer, String>();

        NodeList languageNodes = eElement.getElementsByTagName("LANGUAGE");
        if (languageNodes.getLength() == 0) {
            // Without LANGUAGE elements, all text beneath the node is returned unchanged.
            return node.getTextContent();
        }
        NodeList eleId = eElement.getElementsByTagName("ID");
        NodeList value = eElement.getElementsByTagName("VALUE");
        for (int i = 0; i < eleId.getLength(); i++) {
            languageData.put(Integer.valueOf(eleId.item(i).getTextContent()), value.item(i)
                    .getTextContent());
        }

        Gson gson = new Gson();
        return gson.toJson(languageData);
    }

    /**
     * Returns a five-slot list: 0 holds the value text or language JSON, 1 the display type, 2 a
     * file name, 3 the data type and 4 the caption attribute. Defaults are TEXT, "", STRING and
     * "", and matching attributes overwrite their slot. Unknown attributes are ignored.
     */
    public static ArrayList<String> getFieldInfo(Node node) {
        boolean hasAttributes = node.hasAttributes();
        ArrayList<String> columnInfo = new ArrayList<String>();
        // Positional adds on an empty list fill indexes 0 to 4 in order, so each later slot exists
        // before it is replaced.
        columnInfo.add(0, getLanguageJson(node));
        columnInfo.add(1, "TEXT");
        columnInfo.add(2, "");
        columnInfo.add(3, "STRING");
        columnInfo.add(4, "");
        if (hasAttributes) {
            NamedNodeMap attributes = node.getAttributes();
            for (int j = 0; j < attributes.getLength(); j++) {
                Node attfield = attributes.item(j);
                if (attfield.getNodeType() == Node.ATTRIBUTE_NODE) {
                    String nodeName = attfield.getNodeName();
                    String nodevalue = attfield.getTextContent();
                    switch (nodeName) {
                        case "DATATYPE":
                            // check the datatype of a field
                            columnInfo.remove(3);
                            columnInfo.add(3, nodevalue);
                            break;
                        case "TYPE":
                            // check the type of a control
                            if (nodevalue.equalsIgnoreCase("") || nodevalue.equalsIgnoreCase("TEXT")) {
                                nodevalue = "TEXT";
                            } else if (nodevalue.equalsIgnoreCase("IMAGE")) {
                                nodevalue = "IMAGE";
                            } else if (nodevalue.equalsIgnoreCase("FILE")) {
                                nodevalue = "FILE";
                            } else {
                                nodevalue = "TEXT";
                            }
                            columnInfo.remove(1);
                            columnInfo.add(1, nodevalue);
                            break;
                        case "FILENAME":
                            // used to check the file name of an attached file
                            columnInfo.remove(2);
                            columnInfo.add(2, nodevalue);
                            break;
                        case "CAPTION":
                            // to check original caption for a field
                            columnInfo.remove(4);
                            columnInfo.add(4, nodevalue);
                            break;
                    }

                }
            }
        }

        return columnInfo;
    }

    /**
     * Streams a project list, creating an IUVBean for each PROJECT element and sorting it by its
     * CATEGORY text into the I, U or V list, ignoring case. A project whose category is missing or
     * has another value goes into none of the returned lists. Also replaces
     * MainActivity.sessionHelper with a store for the given context.
     */
    public IUVProject parseIuvProjects(String xmlContent, Context context) throws Exception {

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new java.io.StringReader(xmlContent));

        String currentTagName = "";
        String currentText = "";
        int eventType = parser.getEventType();
        IUVBean project = null;
        ArrayList<IUVBean> allProjects = new ArrayList<IUVBean>();
        ArrayList<IUVBean> iProjects = new ArrayList<IUVBean>();
        ArrayList<IUVBean> uProjects = new ArrayList<IUVBean>();
        ArrayList<IUVBean> vProjects = new ArrayList<IUVBean>();
        MainActivity.sessionHelper = new AppPreferenceStore(context);

        IUVProject iuvProject = new IUVProject();
        while (eventType != XmlPullParser.END_DOCUMENT) {

            switch (eventType) {
                case XmlPullParser.START_TAG:
                    currentTagName = parser.getName();
                    if (currentTagName.equalsIgnoreCase("PROJECT")) {
                        // Field tags write into the most recent bean until the matching end tag
                        // files it.
                        project = new IUVBean();
                    }

                    break;

                case XmlPullParser.END_TAG:
                    if (parser.getName().equalsIgnoreCase("PROJECT")) {
                        // Category is checked at the PROJECT end tag, so CATEGORY may appear
                        // anywhere inside the project element.
                        if (project.getUserCategory() != null
                                && project.getUserCategory().equalsIgnoreCase("I")) {
                            iProjects.add(project);
                        } else if (project.getUserCategory() != null
                                && project.getUserCategory().equalsIgnoreCase("U")) {
                            uProjects.add(project);
                        } else if (project.getUserCategory() != null
                                && project.getUserCategory().equalsIgnoreCase("V")) {
                            vProjects.add(project);
                        }
                        allProjects.add(project);
                    }
                    currentTagName = "";
                    break;

                case XmlPullParser.TEXT:
                    currentText = parser.getText();
                    if (currentTagName.equalsIgnoreCase("PROJECTID")) {
                        project.setProjectId(currentText);
                    }
                    if (currentTagName.equalsIgnoreCase("APPLICATIONNAME")) {
                        project.setApplicationName(currentText);
                    }
                    if (currentTagName.equalsIgnoreCase("ICON")) {
                        project.setIcon(currentText);
                    }
                    if (currentTagName.equalsIgnoreCase("CATEGORY")) {
                        project.setUserCategory(currentText);
                    }
                    if (currentTagName.equalsIgnoreCase("FAVORITE")) {
                        project.setFavorite(currentText);
                    }

                    if (currentTagName.equalsIgnoreCase("VERSION")) {
                        project.setVersion(currentText);
                    }
                    if (currentTagName.equalsIgnoreCase("OFFLINELOGIN")) {
                        project.setOfflineLogin(currentText);
                    }

                    break;

                default:
                    break;
            }
            eventType = parser.next();

        }

        iuvProject.setIProjects(iProjects);
        iuvProject.setUProjects(uProjects);
        iuvProject.setVProjects(vProjects);
        return iuvProject;
    }

    /**
     * Maps project IDs to application names from a RESULT document. PROJECT_ID and
     * APPLICATION_NAME texts inside each PROJECT are paired when the PROJECT closes, and a pair is
     * stored only if both are non-empty. Returns null when no RESULT start tag occurs. Each RESULT
     * start replaces the map, so only the last RESULT's pairs are returned.
     */
    public ResponseMap<String, String> parseProjectIds(String xmlContent) throws Exception {

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new java.io.StringReader(xmlContent));

        String currentTagName = "";
        String currentText = "";
        String projectId = "";
        String baseServer = "";
        int eventType = parser.getEventType();
        ResponseMap<String, String> xmlMap = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {

            // Read before the switch so start and end tags share it; text events do not use it.
            currentTagName = parser.getName();
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (currentTagName.equalsIgnoreCase("RESULT")) {
                        xmlMap = new ResponseMap<String, String>();
                    }

                    if (currentTagName.equalsIgnoreCase("PROJECT")) {
                        // Reset per project, so a project missing one field does not reuse the
                        // previous project's value.
                        projectId = "";
                        baseServer = "";
                    }

                    break;

                case XmlPullParser.END_TAG:
                    if (currentTagName.equalsIgnoreCase("PROJECT_ID")) {
                        // At an end tag, currentText still holds the most recent text event,
                        // normally the element's own text.
                        projectId = currentText;
                    }
                    if (currentTagName.equalsIgnoreCase("APPLICATION_NAME")) {
                        // The APPLICATION_NAME text becomes the value stored for the project ID.
                        baseServer = currentText;
                    }
                    // enter key and value here
                    if (currentTagName.equalsIgnoreCase("PROJECT")) {
                        if (xmlMap != null && projectId != null && baseServer != null
                                && !projectId.equalsIgnoreCase("")
                                && !baseServer.equalsIgnoreCase("")) {
                            xmlMap.put(projectId, baseServer);
                        }
                    }

                    if (currentTagName.equalsIgnoreCase("RESULT")) {
                        // Writes the parsed map to standard output when the RESULT closes.
                        System.out.println("Parsed response " + xmlMap);
                    }
                    break;

                case XmlPullParser.TEXT:
                    // Every text event, whitespace included, overwrites currentText. The end-tag
                    // checks above read it right after an element's own text.
                    currentText = parser.getText();
                    break;

                default:
                    break;
            }

            eventType = parser.next();
        }
        return xmlMap;

    }

}
