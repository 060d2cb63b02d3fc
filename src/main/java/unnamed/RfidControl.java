package unnamed;

import android.app.Activity;
import android.content.Context;
import android.nfc.NfcAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalix.datadesignstudio.MainActivity;
import com.fentalix.java_beans.ControlBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/** RFID: tapping the row starts the device's NFC reader; the value is the tag id in hex, null until a tag is read. */
public class RfidControl extends ControlBean {
    static Activity readerActivity;
    public transient LinearLayout rootLayout;
    public transient TextView tagView;
    public transient String tagValue;

    public int addControl(MainActivity activity, ViewGroup layout) {
        tagView = new TextView(activity);
        tagView.setText("Tap here, then hold the tag to the reader");
        tagView.setOnClickListener(v -> startReader(activity));
        rootLayout = PanelControl.addRow(activity, layout, this, tagView);
        return getControlId();
    }

    void startReader(Activity activity) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        if (adapter == null || !adapter.isEnabled()) {
            tagView.setText("No RFID reader available");
            return;
        }
        release();
        readerActivity = activity;
        adapter.enableReaderMode(activity, tag -> activity.runOnUiThread(() -> {
            StringBuilder hex = new StringBuilder();
            for (byte b : tag.getId()) hex.append(String.format("%02X", b));
            tagValue = hex.toString();
            tagView.setText(tagValue);
        }), NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_NFC_F | NfcAdapter.FLAG_READER_NFC_V, null);
    }

    /** Frees the reader taken by the last scan. */
    public static void release() {
        if (readerActivity == null) return;
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(readerActivity);
        if (adapter != null) {
            try {
                adapter.disableReaderMode(readerActivity);
            } catch (Exception ignored) {
            }
        }
        readerActivity = null;
    }

    public String getTagValue() { return tagValue; }

    @Override public View createControl(Context context) { return null; }
    @Override public void createControls(MainActivity activity, ControlBean bean, ViewGroup layout, int key) { addControl(activity, layout); }
    @Override public String getControlValue() { return tagValue == null ? "" : tagValue; }
    @Override public String readControlValue(MainActivity activity, ViewGroup layout, ControlBean bean) { return tagValue; }
    @Override public String createInputXml(MainActivity activity, ViewGroup layout, int sequence) {
        return "<Parent Control_Id=\"" + getControlId() + "\" Value=\"" + getControlValue() + "\" />";
    }
    @Override public void populateControl(ViewGroup view, int sequence, ArrayList<LinkedHashMap<String, String>> dataset, MainActivity activity) { }
    @Override public boolean isMandatoryValid() { return tagValue != null; }
    @Override public void viewInvisible() { rootLayout.setVisibility(View.GONE); }
    @Override public void viewVisible() { rootLayout.setVisibility(View.VISIBLE); }
}
