/*
 * Builds offline query and table descriptions from an XML document during a SAX parse.
 * startElement pushes each tag onto elementStack, starts a fresh text buffer and opens the lists
 * or beans that the tag owns. characters collects the text. endElement pops the tag, routes its
 * text through applyElementText, and then moves the finished lists into the current query,
 * condition or table. Because the stack holds a tag's ancestors, contains checks on it tell which
 * parent a shared tag such as NAME, ALIAS or OPERAND belongs to. Closing RESULT adds the tables
 * list and then the queries list to results, which getResults returns.
 */
package unnamed;

import com.fentalix.java_beans.OfflineQueryBean;
import com.fentalix.java_beans.OfflineQueryCondition;
import com.fentalix.java_beans.TableBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser for offline queries.
 * Converting XML document to Queries.
 */
public class OfflineQueryXmlHandler extends DefaultHandler implements QueryXmlConstants {
    //List which stores the parsed queries.
    public final List<OfflineQueryBean> queries = new ArrayList<OfflineQueryBean>(); // Table of queries
    //Single query used while parsing.
    public OfflineQueryBean currentQuery;

    //Stack with current tags;
    public final Stack<String> elementStack = new Stack<String>();
    //text read inside an xml tag;
    public StringBuffer textBuffer;

	// Arrays of query elements required to be stored parallel to other elements
	public ArrayList<String> selectSources;
    /**
     * Entries are added in document order, one per element, so index i across the select lists
     * refers to the same column only if every selected column supplies each of these elements.
     */
    public ArrayList<String> columnAliases;
    public ArrayList<String> columnAggregates;
    public ArrayList<String> columnOrderBys;
    /**
     * Table names and aliases pair up by position in the same way, and both are filled from NAME
     * and ALIAS elements inside TABLES.
     */
    public ArrayList<String> tableNames;
    public ArrayList<String> tableAliases;

	// Condition variables to use in OfflineQueryCondition & others
	public List<OfflineQueryCondition> conditions; // List to store condition objects
	public List<OfflineQueryCondition> joinConditions; // List to store join objects
	/**
	 * Shared by CONDITION and JOIN_CONDITION parsing and set back to null when either closes, so
	 * OPERATOR and OPERAND elements need one of them as an ancestor.
	 */
	public OfflineQueryCondition currentCondition; // Instance of an object for current condition
	/**
	 * Holds the text of the last TYPE element seen and is never cleared, so a JOIN_CONDITION takes
	 * whatever TYPE closed most recently.
	 */
	public String conditionType; // Type of condition
	
	//temporary variables when parsing columns
    public String columnName; // Name of the column
    /**
     * columnName and dataType are not cleared between columns, so a COLUMN without NAME or
     * DATATYPE_ID reuses the previous column's value.
     */
    public String dataType; // Data type of the column

    // Temporary variables to use in Tables
    public List<TableBean.ColumnBean> currentColumns;
    /**
     * Stays null unless an OFFLINE_TABLES element was opened; it is the list that RESULT adds to
     * results.
     */
    public List<TableBean> tables; // variable to store tables
    public TableBean currentTable; // temporary variable for tables

    //Parsed tables followed by parsed queries.
    public final List<Object> results = new ArrayList<Object>();


    /**
     * SAX may deliver one element's text across several calls, so each chunk is appended to the
     * buffer that startElement created.
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        String text = new String(ch, start, length);
        textBuffer.append(text);
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        super.endElement(uri, localName, name);
        // Popping first leaves only the ancestors of the closing tag on elementStack, which the
        // contains checks in applyElementText rely on.
        String tag = elementStack.pop();
        // For a leaf tag the buffer holds exactly its text, because startElement replaced the
        // buffer when the tag opened.
        applyElementText(tag, textBuffer.toString());

        // A query is appended to queries when its CONDITIONS element closes, not when QUERY
        // closes, and the handler then drops its reference to it.
        if (name.equals("CONDITIONS")) { // if name is conditions
            currentQuery.setConditionType(conditions);
            queries.add(currentQuery);
            currentQuery = null;
            conditions = null;
        } else if (name.equals("CONDITION")) { // if name is condition
            conditions.add(currentCondition);
            currentCondition = null;
        } else if (name.equals("SELECT")) {
            currentQuery.setColumnName(selectSources);
            currentQuery.setColumnAlias(columnAliases);
            currentQuery.setColumnAggregate(columnAggregates);
            currentQuery.setColumnOrderBy(columnOrderBys);
            selectSources = null;
            columnAliases = null;
            columnAggregates = null;
            columnOrderBys = null;
        } else if (name.equals("TABLES")) {
            currentQuery.setTable(tableNames);
            currentQuery.setTableAlias(tableAliases);
            tableNames = null;
            tableAliases = null;
        } else if (name.equals("JOIN_CONDITIONS")) {
            currentQuery.setJoinConditionTypeList(joinConditions);
            joinConditions = null;
        } else if (name.equals("JOIN_CONDITION")) { //if name is join condition
          currentCondition.setConditionType(conditionType);
          joinConditions.add(currentCondition);
          currentCondition = null;
        } else if (name.equals("RESULT")) {
            results.add(tables);
            results.add(queries);
        } else if (name.equals("TABLE") && elementStack.contains("OFFLINE_TABLES")) {
            currentTable.setColumns(currentColumns);
            tables.add(currentTable);
            currentColumns = null;
            currentTable = null;
        } else if (name.equals("COLUMN")) {
            currentColumns.add(currentTable.new ColumnBean(columnName, dataType));
        }
    }


    /**
     * Returns the live list, which stays empty until a RESULT element has closed.
     */
    public List<Object> getResults() {
        return results;
    }

    /**
     * Parses attributes to a map
     */
    public final Map<String, String> parseAttributes(Attributes attrs) {
        // Keys are qualified names, so prefixed attributes must be looked up with their prefix,
        // and a missing attribute gives null from the map.
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < attrs.getLength(); i++) {
            map.put(attrs.getQName(i), attrs.getValue(i));
        }
        return map;
    }

    /**
     * Called from endElement for every tag, including containers; tags not listed fall to default
     * and their text is dropped.
     */
    public final void applyElementText(String tag, String text) {
        switch (tag) {
            case "SOURCE":
                selectSources.add(text);
                break;
            case "DATATYPE_ID":
                // Integer.parseInt throws NumberFormatException on empty or padded text such as "
                // 3", and the exception propagates out of the parse.
                int dataTypeId = Integer.parseInt(text);
                dataType = dataTypes.get(dataTypeId);
                break;
            case "NAME":
                // Stack.contains compares whole strings, so COLUMN takes priority and only a NAME
                // outside any COLUMN but inside TABLES becomes a table name.
                if (elementStack.contains("COLUMN")) {
                    columnName = text;
                } else if (elementStack.contains("TABLES")) {
                    tableNames.add(text);
                }
                break;
            case "ALIAS":
                // A column alias is recognised only under an ancestor named exactly COL; otherwise
                // an ALIAS inside TABLES goes to tableAliases.
                if (elementStack.contains("COL")) {
                    columnAliases.add(text);
                } else if (elementStack.contains("TABLES")) {
                    tableAliases.add(text);
                }
                break;
            case "AGGREGATION_TYPE":
                columnAggregates.add(text);
                break;
            case "ORDERBY":
                columnOrderBys.add(text);
                break;
            case "OPERATOR":
                // CONDITION and JOIN_CONDITION are different strings, so the first branch serves
                // plain conditions and the second serves join conditions, both writing to
                // currentCondition.
                if (elementStack.contains("CONDITION")) {
                    currentCondition.setOperator(text);
                } else if (elementStack.contains("JOIN_CONDITION")) {
                    currentCondition.setOperator(text);
                }
                break;
            case "TYPE":
                conditionType = text;
                break;
            case "OPERAND":
                // The first OPERAND fills the first value and any later one fills the second: for
                // operands a then 5, first is a and second is 5, and a third operand would
                // overwrite the second.
                if (elementStack.contains("CONDITION")) {
                    if (currentCondition.getOperandValueFirst() == null) {
                        currentCondition.setOperandValueFirst(text);
                    } else {
                        currentCondition.setOperandValueSecond(text);
                    }
                } else if (elementStack.contains("JOIN_CONDITION")) {
                    if (currentCondition.getOperandValueFirst() == null) {
                        currentCondition.setOperandValueFirst(text);
                    } else {
                        currentCondition.setOperandValueSecond(text);
                    }
                }
            default:
                break;
        }
    }

    /**
     * Runs before the tag's text and children are seen, so it sets up the containers that
     * applyElementText and endElement later fill.
     */
    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes)
            throws SAXException {
        super.startElement(uri, localName, name, attributes);
        // Pushing before the switch means the contains checks below see this tag as well as its
        // ancestors.
        elementStack.push(name);
        // A new buffer per tag keeps a child's text separate from the buffer its parent started.
        textBuffer = new StringBuffer();
        switch (name) {
            case "CONDITIONS":
                conditions = new ArrayList<OfflineQueryCondition>();
                break;
            case "CONDITION":
                currentCondition = new OfflineQueryCondition();
                // parseAttributes builds a fresh map on each call, and a missing SEQNO or
                // NEXT_OPERATOR leaves null.
                currentCondition.setSeqNo(parseAttributes(attributes).get("SEQNO"));
                currentCondition.setNextOperator(parseAttributes(attributes).get("NEXT_OPERATOR"));
                break;
            case "OPERAND":
                if (elementStack.contains("CONDITION")) {
                    String type = parseAttributes(attributes).get("TYPE");
                    // Operand types follow the same first-then-second rule as operand values,
                    // taken from each OPERAND's TYPE attribute.
                    if (currentCondition.getOperandTypeFirst() == null) {
                        currentCondition.setOperandTypeFirst(type);
                    } else {
                        currentCondition.setOperandTypeSecond(type);
                    }
                }
                else if (elementStack.contains("JOIN_CONDITION")) {
                    String type = parseAttributes(attributes).get("TYPE");
                    if (currentCondition.getOperandTypeFirst() == null) {
                        currentCondition.setOperandTypeFirst(type);
                    } else {
                        currentCondition.setOperandTypeSecond(type);
                    }
                }
                break;
            case "SELECT":
                // The operation is set to the tag name itself, SELECT, and currentQuery must
                // already exist from an enclosing QUERY.
                currentQuery.setOperation(name);
                currentQuery.setDistinct(parseAttributes(attributes).get("DISTINCT"));
                selectSources = new ArrayList<>();
                columnAliases = new ArrayList<>();
                columnAggregates = new ArrayList<>();
                columnOrderBys = new ArrayList<>();
                break;
            case "TABLES":
                tableNames = new ArrayList<>();
                tableAliases = new ArrayList<>();
                break;
            case "JOIN_CONDITIONS":
                joinConditions = new ArrayList<OfflineQueryCondition>();
                break;
            case "JOIN_CONDITION":
                currentCondition = new OfflineQueryCondition();
                currentCondition.setSeqNo(parseAttributes(attributes).get("SEQNO"));
                currentCondition.setNextOperator(parseAttributes(attributes).get("NEXT_OPERATOR"));
                break;
            case "QUERY":
                // Starts a new query, which only reaches queries once its CONDITIONS element
                // closes.
                currentQuery = new OfflineQueryBean();
                currentQuery.setFormId(parseAttributes(attributes).get("FORM_ID"));
                currentQuery.setQueryId(parseAttributes(attributes).get("QUERY_ID"));
                break;
            case "OFFLINE_TABLES":
                tables = new ArrayList<>();
                break;
            case "TABLE":
                // TABLE counts as a table definition only under OFFLINE_TABLES, so the same tag
                // name elsewhere creates nothing.
                if (elementStack.contains("OFFLINE_TABLES")) {
                    currentTable = new TableBean();
                    String tableName = parseAttributes(attributes).get("TABLE_NAME");
                    currentTable.setTableName(tableName);
                    currentColumns = new ArrayList<>();
                }
                break;
        }
    }
}
