package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.fentalix.datadesignstudio.MainActivity;
import com.fentalix.java_beans.ControlBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/** HTMLVIEW: a web view showing the default HTML, then the first value of the rows a query returns. */
public class HtmlViewControl extends ControlBean {
    public transient LinearLayout rootLayout;
    public transient WebView webView;
    public transient String html = "";

    @Override public View createControl(Context context) { return null; }

    @Override
    public void createControls(MainActivity activity, ControlBean bean, ViewGroup layout, int key) {
        webView = new WebView(activity);
        rootLayout = PanelControl.addRow(activity, layout, this, webView);
        show(getControlDefaultValues());
    }

    void show(String content) {
        html = content == null ? "" : content;
        if (webView != null) webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    public void loadHtml(ArrayList<LinkedHashMap<String, ArrayList<String>>> rows) {
        if (rows != null && rows.size() > 0 && !rows.get(0).isEmpty()) {
            ArrayList<String> values = rows.get(0).values().iterator().next();
            show(values.isEmpty() ? "" : values.get(0));
        }
    }

    @Override
    public void populateControl(ViewGroup view, int sequence, ArrayList<LinkedHashMap<String, String>> dataset, MainActivity activity) {
        if (dataset != null && dataset.size() > 0 && !dataset.get(0).isEmpty()) show(dataset.get(0).values().iterator().next());
    }

    @Override public String getControlValue() { return html; }
    @Override public String readControlValue(MainActivity activity, ViewGroup layout, ControlBean bean) { return html; }
    @Override public String createInputXml(MainActivity activity, ViewGroup layout, int sequence) { return null; }
    @Override public boolean isMandatoryValid() { return true; }
    @Override public void viewInvisible() { rootLayout.setVisibility(View.GONE); }
    @Override public void viewVisible() { rootLayout.setVisibility(View.VISIBLE); }
}
