/*
 * Builds and reads the XML exchanged for a filled-in survey form. exportSurvey turns a
 * SurveyDataBean into a FORM document with header attributes and a DATA element holding the unique
 * id, the position and one CONTROL per control value. Grid controls become CHILD rows of
 * Child_Control elements, and multilingual text becomes LANGUAGE children through the two add
 * helpers. Depending on the destination, the document is written to a file or returned as text.
 * parseSurvey reads back only the form id, event control id and unique id, and saveOrderResult
 * builds a separate Results document from six map values.
 */
package unnamed;

import android.os.Environment;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fentalix.java_beans.ControlBean;
import com.fentalix.java_beans.SurveyDataBean;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SurveyXml {
    public SurveyXml() {
    }

    /**
     * Appends one LANGUAGE element per entry of this control's language map, taken from the bean's
     * multilingual data and keyed by the control id; a control with no map gets no LANGUAGE
     * children.
     */
    public static void addControlLanguages(int controlBeanId, Element childElement, SurveyDataBean surveyBean, Document doc) {
        try {
            // Either the whole multilingual table or this control's entry may be absent, and both
            // cases simply add nothing.
            if (surveyBean.getControlMultilingualData() != null) {
                Map< Integer, String> langToTextMap = surveyBean.getControlMultilingualData().get(controlBeanId);
                if (langToTextMap != null) {
                    for (Map.Entry<Integer, String> entry : langToTextMap.entrySet()) {
                        Element subLanguageElement = doc.createElement("LANGUAGE");
                        childElement.appendChild(subLanguageElement);
                        subLanguageElement.setAttribute("ID", entry.getKey().toString());
                        subLanguageElement.setAttribute("VALUE", entry.getValue());
                    }
                }

            }
        } catch (Exception e) {
            // Failures are printed and swallowed, so any LANGUAGE elements appended before the
            // failure stay on the element and the export continues.
            e.printStackTrace();
        }
    }
    /**
     * Treats the cell text as a JSON object of language id to text when it parses as one, and
     * otherwise copies it verbatim into VALUE.
     */
    public static void addLanguageValue(String gridJson, Element childElement, Document doc) {
        Map< Integer, String> langToTextMap;
        try{
            // A TypeToken is needed because the generic Map<Integer, String> type is erased at
            // runtime and Gson could not otherwise convert the keys to Integer.
            Type type = new TypeToken<Map<Integer, String>>() {}.getType();
            langToTextMap = new Gson().fromJson(gridJson, type);
            if (langToTextMap != null) {
                for (Map.Entry<Integer, String> entry : langToTextMap.entrySet()) {
                    Element subLanguageElement = doc.createElement("LANGUAGE");
                    childElement.appendChild(subLanguageElement);
                    subLanguageElement.setAttribute("ID", entry.getKey().toString());
                    subLanguageElement.setAttribute("VALUE", entry.getValue());
                }
            }
            // VALUE carries the text for the language currently selected in the app, read through
            // ControlBean.getpLang(), while the LANGUAGE children carry every translation.
            try{
                childElement.setAttribute("VALUE",langToTextMap.get(ControlBean.getpLang().getSelectedLanguageId()));
            }
            catch (Exception e){
                // This is reached when the lookup throws, for example when parsing produced a null
                // map, and leaves VALUE empty.
                childElement.setAttribute("VALUE","");
            }
        }
        catch (Exception e){
            // This is reached when the text is not a JSON object, e.g. "abc" or a plain sentence,
            // so ordinary answers are sent unchanged.
            childElement.setAttribute("VALUE", gridJson);
        }
    }
    /**
     * Returns "file" after writing Survey.xml, the XML text when destination is "string"
     * (case-insensitive), and null for any other destination or when building or transforming
     * fails.
     */
    public static String exportSurvey(SurveyDataBean surveyBean, String destination) {
        String xmlRetValue = null;
        Transformer transformer;

        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document doc = documentBuilder.newDocument();

            Element rootElement = doc.createElement("FORM");
            doc.appendChild(rootElement);
            String user = surveyBean.getUserid();
            String companyId = surveyBean.getCompanyID();
            String iuvId = surveyBean.getOtpRegisteredMobileNumber();
            String eventControlId = surveyBean.getEventControlID();
            rootElement.setAttribute("USERID", user);
            rootElement.setAttribute("IUVLogin_Id", iuvId);
            // The int form id is turned into a string by concatenation with an empty string.
            rootElement.setAttribute("ID", "" + surveyBean.getFormId());
            rootElement.setAttribute("COMPANY_ID", companyId);
            rootElement.setAttribute("EventControlID", eventControlId);
            rootElement.setAttribute("ROLE_ID", surveyBean.getRoleId());
            rootElement.setAttribute("COUNTER", String.valueOf(surveyBean.getFileCounterOnDevice()));

            // The OTP_REFRENCES element, spelled as the receiver expects, is added only when the
            // bean has OTP references; a null reference string would throw here instead.
            if(!surveyBean.getOtpReferences().equalsIgnoreCase("")) {
                Element childElement = doc.createElement("OTP_REFRENCES");
                childElement.setAttribute("VALUES", surveyBean.getOtpReferences());
                rootElement.appendChild(childElement);
            }

            Element dataElement = doc.createElement("DATA");
            rootElement.appendChild(dataElement);
            dataElement.setAttribute("DATE", surveyBean.getCreatedDate());

            Element uniqueElement = doc.createElement("UNIQUEID");
            uniqueElement.setAttribute("VALUE", surveyBean.getUnique_id());
            dataElement.appendChild(uniqueElement);

            Element latElement = doc.createElement("LATITUDE");
            latElement.setAttribute("VALUE", surveyBean.getLatitude());
            dataElement.appendChild(latElement);

            Element lonElement = doc.createElement("LONGITUDE");
            lonElement.setAttribute("VALUE", surveyBean.getLongitude());
            dataElement.appendChild(lonElement);

            SparseArray<String> mControlsValues = surveyBean.getControlIdAndValues();
            // SparseArray keeps its keys sorted ascending, so CONTROL elements come out in
            // ascending control-id order.
            for (int i = 0; i < mControlsValues.size(); i++) {
                int key = mControlsValues.keyAt(i);
                String value = mControlsValues.get(key);
                // A control left without a value (an unchosen smiley, an unread RFID tag) is sent empty.
                if (value == null) value = "";

                Element childElement = doc.createElement("CONTROL");
                dataElement.appendChild(childElement);
                childElement.setAttribute("ID", "" + key);
                // The marker value "CS_GRID_Data" means the real answers sit in the bean's CS text
                // grid for this control: each list entry becomes one CHILD row, and each column
                // entry becomes a Child_Control inside it.
                if (value.equals("CS_GRID_Data")) {
                    ArrayList<LinkedHashMap<String, String>> gridArrayWithColumnIdAnsValue = new ArrayList<>();
                    gridArrayWithColumnIdAnsValue = surveyBean.getCSTextGrid(key);
                    LinkedHashMap<String, String> gridMap = new LinkedHashMap<String, String>();
                    for (int j = 0; j < gridArrayWithColumnIdAnsValue.size(); j++) {
                        gridMap = gridArrayWithColumnIdAnsValue.get(j);
                        Node childNodeMain = doc.createElement("CHILD");
                        childElement.appendChild(childNodeMain);
                        for (Map.Entry<String, String> map : gridMap.entrySet()) {
                            Element childNode = doc.createElement("Child_Control");
                            childNodeMain.appendChild(childNode);
                            // Keys carry a suffix after '#', and only the part before the first
                            // '#' is sent as the ID, e.g. "14#2" gives "14".
                            childNode.setAttribute("ID", ""+ map.getKey().split("#")[0]);
                            // An empty grid cell is sent as "0" rather than omitted.
                            if (map.getValue() == null) {
                                childNode.setAttribute("VALUE", "0");
                            } else {
                                childNode.setAttribute("VALUE", map.getValue());
                            }
                        }
                    }

                }

                // There is no case for "CS_GRID_Data", so such a control also takes the default
                // branch, getting VALUE="CS_GRID_Data" plus any language children after its rows.
                switch (value) {
                    case "Grid_Text":
                        LinkedHashMap<String, String> gridHashMap = new LinkedHashMap<String, String>();

                        // The cells come from the bean's shared grid map, which is not selected by
                        // key; the key only supplies the row width, and LinkedHashMap keeps cells
                        // in insertion order.
                        gridHashMap = surveyBean.getMapGrid();
                        int size = surveyBean.getChildBean_size(key);
                        int counter = 0;

                        Set set = gridHashMap.keySet();
                        Iterator iterator = set.iterator();
                        Node childNodeMain = null;
                        while (iterator.hasNext()) {
                            String controlKey = (String) iterator.next();
                            // A new CHILD row starts at the first cell and whenever the counter
                            // reaches the row width. With width 3 and 7 cells this gives rows of
                            // 3, 3 and 1; with width 0 all cells share one row.
                            if (counter==0||counter == size) {
                                childNodeMain = doc.createElement("CHILD");
                                childElement.appendChild(childNodeMain);
                                counter = 0;
                            }
                            String controlTemp[] = controlKey.split("#");
                            Element childNode = doc.createElement("Child_Control");
                            childNodeMain.appendChild(childNode);
                            childNode.setAttribute("ID", "" + controlTemp[0]);
                            // Each cell may hold multilingual JSON or plain text, and
                            // addLanguageValue handles both.
                            addLanguageValue(gridHashMap.get(controlKey),childNode,doc);
                            counter++;
                        }
                        break;
                    case "Grid_Text_Data":
                        // The text grid here is looked up per control key and is split into rows
                        // by the same width rule as Grid_Text.
                        LinkedHashMap<String, String> gridHashMapText = surveyBean.getTextGrid(key);
                        int sizeGridText = surveyBean.getChildBean_size(key);
                        int counterText = 0;

                        Set textKeys = gridHashMapText.keySet();
                        Iterator textKeyIterator = textKeys.iterator();
                        Node textChildRow = null;
                        while (textKeyIterator.hasNext()) {
                            String controlKey = (String) textKeyIterator.next();
                            if (counterText==0||counterText == sizeGridText) {
                                textChildRow = doc.createElement("CHILD");
                                childElement.appendChild(textChildRow);
                                counterText = 0;
                            }
                            String controlTemp[] = controlKey.split("#");
                            Element childNode = doc.createElement("Child_Control");
                            textChildRow.appendChild(childNode);
                            childNode.setAttribute("ID", "" + controlTemp[0]);
                            addLanguageValue(gridHashMapText.get(controlKey),childNode,doc);
                            counterText++;
                        }
                        break;
                    // Ordinary controls carry their value directly and may also get translated
                    // labels from the bean's multilingual data.
                    default:
                        childElement.setAttribute("VALUE", value);
                        addControlLanguages(key, childElement, surveyBean, doc);
                        break;
                }
            }

            // The default transformer copies the DOM unchanged to the output, serialising it as
            // XML.
            transformer = TransformerFactory.newInstance().newTransformer();
            DOMSource source = new DOMSource(doc);

            // The two destination checks are independent and case-insensitive, so "FILE" and
            // "file" behave alike.
            if (destination.equalsIgnoreCase("file")) {
                String path = FileStorage.getDirectoryPath(SaveMode.SAVE_DATA_ON_ACTUAL_STATE, null);
                File storagePath = new File(path);
                // mkdirs creates any missing parent directories as well, so a fresh storage path
                // works on first export.
                if (!storagePath.exists()) {
                    storagePath.mkdirs();
                }
                // Every file export targets the same name in that directory, so the latest survey
                // replaces the earlier file.
                File surveyFile = new File(storagePath, "Survey.xml");
                StreamResult siteResult = new StreamResult(surveyFile);

                transformer.transform(source, siteResult);
                xmlRetValue = "file";
            }
            if (destination.equalsIgnoreCase("string")) {

                StringWriter sw = new StringWriter();
                StreamResult result = new StreamResult(sw);
                transformer.transform(source, result);
                // The writer behind the StreamResult is the StringWriter, so toString yields the
                // serialised document.
                xmlRetValue = result.getWriter().toString();
            }
        } catch (ParserConfigurationException | TransformerException e) {
            // Only these two exception types are caught and logged; any other runtime exception,
            // such as from a null bean field, reaches the caller.
            ErrorLogger.log(e);
        }

        return xmlRetValue;

    }

    /**
     * Never returns null: on any parse or number error the bean keeps whatever fields were set
     * before the failure, and the error is logged.
     */
    public static SurveyDataBean parseSurvey(String xmlString) {
        SurveyDataBean bean = new SurveyDataBean();

        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        try {
            // This feature makes the parser reject any input that contains a DOCTYPE declaration.
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // the platform parser does not support this feature; keep its defaults
        }

        try {
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(new InputSource(new StringReader(xmlString)));

            // If several FORM elements exist, each one overwrites the previous values, so the last
            // one wins.
            NodeList formTagList = doc.getElementsByTagName("FORM");

            for (int i = 0; i < formTagList.getLength(); i++) {
                Node nNode = formTagList.item(i);
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element eElement = (Element) nNode;
                    // Parsing and re-concatenating the EventControlID normalises it, e.g. "007"
                    // becomes "7", and a missing or non-numeric attribute throws
                    // NumberFormatException, which the outer catch logs.
                    bean.setEventControlID("" + Integer.parseInt(eElement.getAttribute("EventControlID")));
                    bean.setFormId(Integer.parseInt(eElement.getAttribute("ID")));
                }
            }

            NodeList uniqueIdTags = doc.getElementsByTagName("UNIQUEID");

            for (int i = 0; i < uniqueIdTags.getLength(); i++) {
                Node nNode = uniqueIdTags.item(i);
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element eElement = (Element) nNode;
                    // A missing VALUE attribute yields an empty string from getAttribute rather
                    // than null.
                    bean.setUnique_id(eElement.getAttribute("VALUE") + "");
                }
            }

        } catch (Exception e) {
            // Catching every Exception here means malformed XML or bad numbers still return the
            // partly filled bean.
            ErrorLogger.log(e);
        }

        return bean;

    }

    /**
     * Builds a Results document with one Control holding order id, total amount, name, mobile
     * number, email and form id, and returns it as XML text, or null if building or transforming
     * fails.
     */
    public static String saveOrderResult(HashMap<String,String> map) throws ParserConfigurationException {

        String xmlRetValue=null;
        Transformer transformer;
        LinkedList<String > list= new LinkedList<>();
        try{
            DocumentBuilderFactory documentBuilderFactory;
            DocumentBuilder documentBuilder;
            documentBuilderFactory = DocumentBuilderFactory.newInstance();
            documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document doc = documentBuilder.newDocument();
            Element name,mobile,email,formid,amount,orderid;
            Node rootElement = doc.createElement("Results");
            doc.appendChild(rootElement);
            Node control = doc.createElement("Control");
            rootElement.appendChild(control);
            // Keys are collected in the map's iteration order, and the six elements below are
            // filled by position in that order.
            for (Map.Entry<String,String> list_entry : map.entrySet()) {
                String value =list_entry.getValue();

                list.add(list_entry.getKey());
            }

            orderid = doc.createElement("ORDER_ID");
            control.appendChild(orderid);
            // A map with fewer than six entries makes list.get throw IndexOutOfBoundsException,
            // which is not caught here and reaches the caller.
            orderid.setTextContent(map.get(list.get(0)));

            amount = doc.createElement("TOTAL_AMOUNT");
            control.appendChild(amount);
            amount.setTextContent(map.get(list.get(1)));

            name = doc.createElement("NAME");
            control.appendChild(name);
            name.setTextContent(map.get(list.get(2)));

            mobile = doc.createElement("MOBILENO");
            control.appendChild(mobile);
            mobile.setTextContent(map.get(list.get(3)));

            email = doc.createElement("EMAIL_ID");
            control.appendChild(email);
            email.setTextContent(map.get(list.get(4)));

            formid = doc.createElement("FORM_ID");
            control.appendChild(formid);
            formid.setTextContent(map.get(list.get(5)));

            transformer = TransformerFactory.newInstance().newTransformer();
            DOMSource source = new DOMSource(doc);

            File file=new File(Environment.getExternalStorageDirectory()+ File.separator+"Alarms"+File.separator);
            /*if file doesnt exists, then create it*/
            if (!file.exists()) {
                file.mkdir();
            }
            File formFile = new File(file, "Form.xml");
            StreamResult result = new StreamResult(formFile);

            StringWriter sw = new StringWriter();
            // Because this result replaces the one above, the document is rendered into the
            // StringWriter and that text is what the method returns.
            result = new StreamResult(sw);
            transformer.transform(source, result);
            xmlRetValue = result.getWriter().toString();

        }
        catch ( ParserConfigurationException | TransformerException e) {
            // Both exception types are logged and swallowed, so a failed build returns null even
            // though the method declares ParserConfigurationException.
            ErrorLogger.log(e);
        }

        return xmlRetValue;
    }
}
