package unnamed;

import android.content.Context;

import com.fentalix.java_beans.SurveyDataBean;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/** Writes a survey to a file as encrypted XML (the outbox format DataUploadTimer and XmlFormParser read back). */
public class XmlWriter {
    /** The written path, or null when nothing could be written. */
    public static String writeSurveyXml(SurveyDataBean surveyData, String filePath, Context context) {
        try {
            String xml = SurveyXml.exportSurvey(surveyData, "string");
            if (xml == null) return null;
            File file = new File(filePath);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(Crypto.encrypt("<ENCRYPTION_KEY>", xml).getBytes(StandardCharsets.UTF_8));
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            ErrorLogger.log(e);
            return null;
        }
    }
}
