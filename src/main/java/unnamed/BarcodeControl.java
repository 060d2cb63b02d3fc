package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalix.barcodescanner.QRCodeScannerActivity;
import com.fentalix.datadesignstudio.MainActivity;
import com.fentalix.java_beans.ControlBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/** BARCODE: a caption, a scan button that opens QRCodeScannerActivity for result, and the scanned text. */
public class BarcodeControl extends ControlBean {
    public transient LinearLayout layout;
    public transient TextView valueView;
    public String scannedValue = "";

    public int addControl(MainActivity activity, ViewGroup container) {
        layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setTag("layout" + getControlId());
        TextView caption = new TextView(activity);
        caption.setTag(getLevelTagName());
        caption.setText(ViewStyler.buildRequiredLabel(getControlCaption(), getMendatoryControl()));
        Button scan = new Button(activity);
        scan.setText("Scan");
        scan.setTag(getControlTagName());
        int requestCode = ControlBean.addInStartActivityMapping(getControlId());
        scan.setOnClickListener(v -> activity.startActivityForResult(new Intent(activity, QRCodeScannerActivity.class), requestCode));
        valueView = new TextView(activity);
        valueView.setId(getControlId());
        valueView.setText(scannedValue);
        layout.addView(caption);
        layout.addView(scan);
        layout.addView(valueView);
        ViewGroup panel = getPanelName() != null ? (ViewGroup) container.findViewWithTag(getPanelName()) : null;
        (panel != null ? panel : container).addView(layout);
        if (getVisibility().equalsIgnoreCase("N")) layout.setVisibility(View.GONE);
        return getControlId();
    }

    public void setScanResult(String value) {
        scannedValue = value == null ? "" : value;
        if (valueView != null) valueView.setText(scannedValue);
    }
    public String getScannedValue() { return scannedValue; }
    public String getValue() { return scannedValue; }

    @Override public String getControlValue() { return scannedValue; }
    @Override public boolean isMandatoryValid() { return !getMendatoryControl().equalsIgnoreCase("Y") || !scannedValue.isEmpty(); }
    @Override public View createControl(Context context) { return null; }
    @Override public void createControls(MainActivity activity, ControlBean bean, ViewGroup group, int key) { }
    @Override public String createInputXml(MainActivity activity, ViewGroup group, int sequence) { return null; }
    @Override public String readControlValue(MainActivity activity, ViewGroup group, ControlBean bean) { return scannedValue; }
    @Override public void populateControl(ViewGroup view, int sequence, ArrayList<LinkedHashMap<String, String>> rows, MainActivity activity) {
        if (rows != null && !rows.isEmpty() && !rows.get(0).isEmpty()) setScanResult(rows.get(0).values().iterator().next());
    }
    @Override public void viewInvisible() { if (layout != null) layout.setVisibility(View.GONE); }
    @Override public void viewVisible() { if (layout != null) layout.setVisibility(View.VISIBLE); }
}
