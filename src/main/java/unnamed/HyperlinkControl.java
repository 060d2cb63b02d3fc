package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalix.datadesignstudio.MainActivity;
import com.fentalix.java_beans.ControlBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/** HYPERLINK: an underlined caption that opens the link in the default value. */
public class HyperlinkControl extends ControlBean {
    public transient LinearLayout rootLayout;

    @Override public View createControl(Context context) { return null; }

    @Override
    public void createControls(MainActivity activity, ControlBean bean, ViewGroup layout, int key) {
        TextView link = new TextView(activity);
        String url = getControlDefaultValues() == null ? "" : getControlDefaultValues().trim();
        link.setText(url.isEmpty() ? getControlCaption() : url);
        link.setPaintFlags(link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        link.setTextColor(0xFF1565C0);
        link.setOnClickListener(v -> {
            if (!url.isEmpty()) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException ignored) {
                    // No installed app can open this link.
                }
            }
        });
        rootLayout = PanelControl.addRow(activity, layout, this, link);
    }

    @Override public String getControlValue() { return getControlDefaultValues(); }
    @Override public String readControlValue(MainActivity activity, ViewGroup layout, ControlBean bean) { return getControlValue(); }
    @Override public String createInputXml(MainActivity activity, ViewGroup layout, int sequence) { return null; }
    @Override public void populateControl(ViewGroup view, int sequence, ArrayList<LinkedHashMap<String, String>> dataset, MainActivity activity) { }
    @Override public boolean isMandatoryValid() { return true; }
    @Override public void viewInvisible() { rootLayout.setVisibility(View.GONE); }
    @Override public void viewVisible() { rootLayout.setVisibility(View.VISIBLE); }
}
