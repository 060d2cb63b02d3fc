package unnamed;

import com.fentalix.java_beans.OfflineQueryCondition;
import com.fentalix.java_beans.PostProcessBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX parser of the GetPostProcessA reply: form id, then control id, then its post-process queries.
 * <RESULT><POSTPROCESS FORM_ID= CONTROL_ID= QUERY_ID=><PROCESS SEQNO= TYPE= TABLE=/><COLUMN NAME= OPERATION= TYPE= VALUE=/>
 * <CONDITION SEQNO= NEXT_OPERATOR=><OPERAND TYPE=>..</OPERAND><OPERATOR>..</OPERATOR><OPERAND TYPE=>..</OPERAND></CONDITION></POSTPROCESS></RESULT>
 */
public class PostProcessHandler extends DefaultHandler {
    public final Map<String, Map<String, ArrayList<PostProcessBean>>> results = new LinkedHashMap<>();
    public PostProcessBean bean;
    public OfflineQueryCondition condition;
    public final StringBuilder text = new StringBuilder();

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) {
        text.setLength(0);
        switch (name) {
            case "POSTPROCESS":
                bean = new PostProcessBean();
                bean.setFormId(attributes.getValue("FORM_ID"));
                bean.setControlId(attributes.getValue("CONTROL_ID"));
                bean.setPrePostQueryId(attributes.getValue("QUERY_ID") == null ? "" : attributes.getValue("QUERY_ID"));
                bean.setSeq(new ArrayList<>());
                bean.setTypeProcess(new ArrayList<>());
                bean.setTable(new ArrayList<>());
                bean.setColumns(new ArrayList<>());
                bean.setConditionType(new ArrayList<>());
                break;
            case "PROCESS":
                bean.getSeq().add(attributes.getValue("SEQNO"));
                bean.getTypeProcess().add(attributes.getValue("TYPE"));
                bean.getTable().add(attributes.getValue("TABLE"));
                break;
            case "COLUMN":
                PostProcessBean.Column column = bean.new Column();
                column.setColumnName(attributes.getValue("NAME"));
                column.setColumnOperation(attributes.getValue("OPERATION"));
                column.setColumnType(attributes.getValue("TYPE"));
                column.setColumnValue(attributes.getValue("VALUE"));
                bean.getColumns().add(column);
                break;
            case "CONDITION":
                condition = new OfflineQueryCondition();
                condition.setSeqNo(attributes.getValue("SEQNO"));
                condition.setNextOperator(attributes.getValue("NEXT_OPERATOR"));
                break;
            case "OPERAND":
                if (condition.getOperandTypeFirst() == null) condition.setOperandTypeFirst(attributes.getValue("TYPE"));
                else condition.setOperandTypeSecond(attributes.getValue("TYPE"));
                break;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String name) {
        switch (name) {
            case "OPERAND":
                if (condition.getOperandValueFirst() == null) condition.setOperandValueFirst(text.toString().trim());
                else condition.setOperandValueSecond(text.toString().trim());
                break;
            case "OPERATOR":
                condition.setOperator(text.toString().trim());
                break;
            case "CONDITION":
                bean.getConditionType().add(condition);
                break;
            case "POSTPROCESS":
                Map<String, ArrayList<PostProcessBean>> byControl = results.get(bean.getFormId());
                if (byControl == null) results.put(bean.getFormId(), byControl = new LinkedHashMap<>());
                if (!byControl.containsKey(bean.getControlId())) byControl.put(bean.getControlId(), new ArrayList<>());
                byControl.get(bean.getControlId()).add(bean);
                break;
        }
        text.setLength(0);
    }

    public Map<String, Map<String, ArrayList<PostProcessBean>>> getResults() {
        return results;
    }
}
