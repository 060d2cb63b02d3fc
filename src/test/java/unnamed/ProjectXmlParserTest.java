package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import com.fentalix.java_beans.ControlBean;
import com.fentalix.java_beans.ControlBeanEvent;
import com.fentalix.java_beans.ControlsAndEvents;
import com.fentalix.java_beans.FormBean;
import com.fentalix.java_beans.ProjectBean;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProjectXmlParserTest {
    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void projectReply() throws Exception {
        ProjectBean project = new ProjectXmlParser().parseProjectBean(context, "<RESULT><PROJECT><PROJECTID>241</PROJECTID>"
                + "<APPLICATIONNAME>Demo</APPLICATIONNAME><VERSION>1</VERSION><ROLEID>1$Field User#1001</ROLEID>"
                + "<LOGIN_MODE>NONE</LOGIN_MODE><STORAGE>LOCAL</STORAGE><Act_Bar_Bg_Color>#3F51B5</Act_Bar_Bg_Color></PROJECT></RESULT>");
        assertEquals("241", project.getProjectId());
        assertEquals("Demo", project.getApplicationName());
        assertEquals("1$Field User#1001", project.getRole());
        assertEquals(Color.parseColor("#3F51B5"), project.getActBarBgColor());
        assertTrue(project.isDownloded());
    }

    @Test
    public void controlsReply() throws Exception {
        ControlsAndEvents parsed = new ProjectXmlParser().parseControlsAndEvents("<RESULT><Control_Rowset><CONTROL_ID>11</CONTROL_ID>"
                + "<FORM_ID>5001</FORM_ID><CONTROL_TYPE>TEXTBOX</CONTROL_TYPE><CAPTION>Name</CAPTION><MANDATORY>Y</MANDATORY>"
                + "<MAXLEN>x</MAXLEN></Control_Rowset><Event_Rowset><FORM_ID>5001</FORM_ID><CONTROL_ID>11</CONTROL_ID>"
                + "<EVENT>On Button Click</EVENT><EVENT_CONTROL>16</EVENT_CONTROL><ACTION>GETDATA</ACTION><PARENT></PARENT>"
                + "</Event_Rowset></RESULT>", context);
        ControlBean control = parsed.getControlBeans().get(0);
        assertTrue(control instanceof OtpTextControl);
        assertEquals(11, control.getControlId());
        assertEquals(5001, control.getFormId());
        assertEquals("Name", control.getControlCaption());
        assertEquals(100, control.getMaxLength());
        assertEquals("lbl_11", control.getLevelTagName());
        ControlBeanEvent event = parsed.getControlBeansEvents().get(0);
        assertEquals(16, event.getEventControl());
        assertEquals("GETDATA", event.getAction());
        assertEquals("0", event.getEventParentId());
    }

    @Test
    public void indentedRepliesKeepTheirValues() throws Exception {
        ProjectXmlParser parser = new ProjectXmlParser();
        ProjectBean project = parser.parseProjectBean(context, "<RESULT>\n <PROJECT>\n  <PROJECTID>241</PROJECTID>\n"
                + "  <APPLICATIONNAME>Demo</APPLICATIONNAME>\n </PROJECT>\n</RESULT>");
        assertEquals("241", project.getProjectId());
        assertEquals("Demo", project.getApplicationName());
        ArrayList<FormBean> forms = parser.parseForms("<RESULT>\n <Rowset>\n  <FORM_ID>5001</FORM_ID>\n  <SEQNO>1</SEQNO>\n"
                + "  <CAPTION>Visit</CAPTION>\n </Rowset>\n</RESULT>", context, "241");
        assertEquals(5001, forms.get(0).getFormId());
        assertEquals("Visit", forms.get(0).getFormCaption());
        assertEquals("241", parser.parseIuvProjects("<RESULT>\n <PROJECT>\n  <PROJECTID>241</PROJECTID>\n"
                + "  <CATEGORY>I</CATEGORY>\n </PROJECT>\n</RESULT>", context).getIProjects().get(0).getProjectId());
    }
}
