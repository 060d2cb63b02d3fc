/*
 * Reads saved form XML files into maps from control ID to value. parseControls resolves the path,
 * decrypts the file or uses it as plain text, parses it with DOM and walks six tag names in a
 * fixed order, handing each element to readAttributes with the tag's index. readAttributes writes
 * its results into static fields and the shared controlValues map. loadFormsSparse is a separate
 * path that requires decryption and builds a SparseArray keyed by control ID. All state is static
 * and shared across calls.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.util.SparseArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

@SuppressLint("UseSparseArrays")
public class XmlFormParser
{
    public static String formFileName = "";

    /**
     * parseControls returns this map itself, so a caller holding it sees it cleared and refilled
     * by the next parse.
     */
    public static final HashMap<Integer, String> controlValues = new HashMap<>();

    public static String uniqueId = "";

    /**
     * These hold the last values readAttributes read; controlId and controlValue carry the current
     * CONTROL element's attributes into the map insert.
     */
    public static int formId;
    public static String controlId;
    public static String controlValue;

    /*****************************************************
     * MAIN METHOD
     *****************************************************/
    public static HashMap<Integer, String> parseControls(String accountName, String fileName, SaveMode saveMode) throws ParserConfigurationException, FileNotFoundException, SAXException, IOException
    {
        // A relative name is placed under the account's storage directory for the save mode; an
        // absolute path is used as given.
        String filepath = new File(fileName).isAbsolute() ? fileName : (FileStorage.getDirectory(saveMode, accountName) + File.separator + fileName);

        formFileName = fileName;

        NodeList nodeList	= null;

        DocumentBuilderFactory docFactory	 	= DocumentBuilderFactory.newInstance();

        docFactory.setValidating(false);

        DocumentBuilder docBuilder	= docFactory.newDocumentBuilder();

        // Saved forms are encrypted (XmlWriter); a plain XML file is read as it is.
        String content = Crypto.readStream(new FileInputStream(new File(filepath)));
        try { content = Crypto.decrypt("<ENCRYPTION_KEY>", content); } catch (Exception plain) { }
        Document doc 				= docBuilder.parse(new InputSource(new StringReader(content)));

        // Cleared only after the file is read and parsed, so a read or parse failure leaves the
        // previous results in place.
        clearValues();

        final int parsedDataTotal = 6;
        // The loop index doubles as the node type passed to readAttributes: 0 FORM, 1 DATA, 2
        // UNIQUEID, 3 LATITUDE, 4 LONGITUDE, 5 CONTROL. readAttributes switches on the same
        // numbers.
        for (int i = 0; i < parsedDataTotal; i++ )
        {
            switch ( i )
            {
                case 0: nodeList = doc.getElementsByTagName("FORM");
                    break;

                case 1: nodeList = doc.getElementsByTagName("DATA");
                    break;

                case 2: nodeList = doc.getElementsByTagName("UNIQUEID");
                    break;

                case 3: nodeList = doc.getElementsByTagName("LATITUDE");
                    break;

                case 4: nodeList = doc.getElementsByTagName("LONGITUDE");
                    break;

                case 5: nodeList = doc.getElementsByTagName("CONTROL");
                    break;
            }

            if ( nodeList != null )
            {
                final int iTotal = nodeList.getLength();

                for ( int j = 0; j < iTotal; j++ )
                {
                    readAttributes( (Element) nodeList.item(j), i );
                }
            }
        }
        return controlValues;
    }
    public static void clearValues()
    {
        controlValues.clear();
    }

    /**
     * Handles one element's attributes according to the tag index; attributes of DATA, LATITUDE
     * and LONGITUDE elements are visited but discarded.
     */
    public static void readAttributes( Element element, int iNodeType )
    {
        NamedNodeMap nodeMap = element.getAttributes();

        final int attribLength = nodeMap.getLength();

        for(int i = 0; i < attribLength; i++)
        {
            Attr attribute = (Attr)nodeMap.item(i);

            String attValue 		= attribute.getNodeValue();

            switch(iNodeType)
            {
                case 0: // Form
                {
                    // A non-numeric ID throws NumberFormatException out of parseControls.
                    if(attribute.getName().equals("ID")) formId = Integer.parseInt(attValue);
                    break;
                }
                case 1: // Data
                {
                    break;
                }
                case 2: // UniqueId
                {
                    // Each attribute of a UNIQUEID element is assigned in turn, so the last one in
                    // the attribute map wins.
                    uniqueId = attValue;
                    break;
                }
                case 3: // Lat
                {
                    break;
                }
                case 4: // Long
                {
                    break;
                }
                case 5: // Controls
                {
                    // CONTROL attributes are taken by position in the attribute map, not by name:
                    // the first becomes the ID, the second the value, and any others are ignored.
                    if (i == 0)
                    {
                        controlId = attValue;
                    }
                    else if (i == 1)
                    {
                        controlValue = attValue;
                    }
                    break;
                }
            }
        }
        if (iNodeType == 5)
        {
            // Duplicate control IDs keep the last value, and a non-numeric ID throws
            // NumberFormatException.
            controlValues.put(Integer.parseInt(controlId), controlValue);
        }
    }


    /**
     * Loads the form ID and the control values from an encrypted XML file.
     *
     * @param  accountName  Account name
     * @param  xmlFile   XML file path
     */
    public static SparseArray<String> loadFormsSparse(String accountName, String xmlFile) throws Exception {
        // Unlike parseControls, this uses the path exactly as given, and a decryption failure
        // propagates as an exception.
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        dbFactory.setValidating(false);
        DocumentBuilder dBuilder;
        Map<String, String> allFormDataMap = new HashMap<String, String>();
        SparseArray<String> allFormDataSparse = new SparseArray<String>();

        File xmlForms = new File(xmlFile);

        FileInputStream fis = new FileInputStream(xmlForms);
        String decryptedXml = Crypto.decrypt("<ENCRYPTION_KEY>", Crypto.readStream(fis));

        // Populate the document and the document builder
        dBuilder = dbFactory.newDocumentBuilder();
        Document doc = dBuilder.parse(new InputSource(new StringReader(decryptedXml)));

        NodeList formNodes = doc.getElementsByTagName("FORM");

        // Iterate all nodes.
        for (int temp=0; temp<formNodes.getLength(); temp++) {
            // Pull the next node.
            Node formNode = formNodes.item(temp);

            if (formNode.getNodeType() == Node.ELEMENT_NODE) {

                Element eElement = (Element) formNode;
                // Each FORM element's ID is stored as a decimal string under key 0, so when there
                // are several FORM elements the later one replaces the earlier. getAttribute
                // returns an empty string for a missing attribute, which parseInt rejects with
                // NumberFormatException.
                allFormDataSparse.append(0, "" + Integer.parseInt(eElement.getAttribute("ID")));
            }
        }


        NodeList controlNodes = doc.getElementsByTagName("CONTROL");

        for (int temp=0; temp<controlNodes.getLength(); temp++) {
            // node -> node or attribute node value
            Node controlNode = controlNodes.item(temp);

            if (controlNode.getNodeType() == Node.ELEMENT_NODE) {

                Element eElement = (Element) controlNode;
                // Control values are keyed by their numeric ID, and append keeps the array sorted
                // even when IDs arrive out of order. A missing VALUE attribute gives an empty
                // string.
                Integer key = Integer.parseInt(eElement.getAttribute("ID"));
                String value = eElement.getAttribute("VALUE");
                allFormDataSparse.append(key, value);
            }
        }

        return allFormDataSparse;
    }

}
