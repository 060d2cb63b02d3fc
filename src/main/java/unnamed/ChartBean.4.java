package unnamed;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.AsyncTask;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fentalix.datadesignstudio.MainActivity;
import com.fentalix.java_beans.ControlBean;
import com.fentalix.java_beans.ControlBeanEvent;
import com.fentalix.java_beans.ValidationBean;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ChartBean extends ControlBean {

    public transient LinearLayout.LayoutParams cardParams;
    public transient LinearLayout chartLayout;
    public transient LinearLayout innerLayout;
    // Data Placeholders
    public transient String dataValue = "";
    public transient String dataKey = "";
    public transient String dataLabel = "";
    public transient String extraValue = "";
    public transient String valueName = "value";
    public transient String seriesCount = "1";
    public transient String showFlag = "N";
    public transient String chartData = "";

    public final void setBorder(String color, float thickness, View target) {

        ShapeDrawable sd = new ShapeDrawable();
        sd.setShape(new RectShape());
        sd.getPaint().setColor(Color.parseColor(color));
        sd.getPaint().setStrokeWidth(thickness);
        sd.getPaint().setStyle(Paint.Style.STROKE);
        target.setBackground(sd);
    }

    // Tints the third layer of the given drawable
    public final void setLayerTint(LayerDrawable drawable, int color) {
        DrawableUtils.setTint(DrawableUtils.wrap(drawable.getDrawable(2)), color);
    }

    @Override
    public void populateControl(ViewGroup parent, int position, ArrayList<LinkedHashMap<String, String>> dataList, MainActivity activity) {

    }


    @Override
    public String readControlValue(MainActivity activity, ViewGroup parent, ControlBean controlBean) {
        return null;
    }

    @Override
    public void viewInvisible() {
        // GONE also releases the layout space, unlike INVISIBLE.
        innerLayout.setVisibility(View.GONE);
    }

    @Override
    public void viewVisible() {
        innerLayout.setVisibility(View.VISIBLE);
    }


    // Javascript Bridge
    public class WebBridge {

        public String lastValue;
        public MainActivity activity;
        public int controlId;

        public WebBridge(MainActivity activity, int controlId) {

            this.activity = activity;
            this.controlId = controlId;

        }


        @JavascriptInterface
        public void getChartDataInJson(String data) {

        }

        @JavascriptInterface
        public void getImageUri(String uri) {
            // Stores the chart image URI under this bean's control id, replacing any earlier one.
            getButtonMap(ChartBean.this).put(getControlId(), uri);
        }

        // Accepts either "value,key,label" or "key=value" pairs joined by "&"
        @JavascriptInterface
        public void setValue(String data) {

            if(data.contains(",")){
                String[] dt = data.split(",");
                dataValue = dt[0];
                dataKey = dt[1];
                dataLabel = dt[2];
            }else {
                lastValue = data;

                String[] dataArray;
                String Label;
                // With "&", the first pair sets key and label, and the value comes from the second
                // pair. For example, "Total Sales=Q1&value=12" gives key "Total_Sales" if that
                // label exists, label "Q1" and value "12".
                if(lastValue.contains("&")){
                    dataArray = lastValue.split("&");
                    String[] firstPair = dataArray[0].split("=");
                    Label = firstPair[0];
                    // Labels stored with underscores are matched against the text with spaces,
                    // ignoring case. An unmatched key is kept as sent.
                    for (int i = 0; i < getLabels(ChartBean.this).length; i++) {
                        if (getLabels(ChartBean.this)[i].contains("_") &&
                                getLabels(ChartBean.this)[i].replace("_", " ").equalsIgnoreCase(firstPair[0])) {
                            Label = getLabels(ChartBean.this)[i];
                            break;
                        }
                    }
                    dataKey = Label;
                    dataLabel = firstPair[1];
                }else {
                     // Without "&", only dataValue changes. For example, "value=12" gives "12",
                     // and dataKey and dataLabel keep their previous values.
                     dataArray = lastValue.split("=");
                }

                dataValue = dataArray[1].substring(dataArray[1].lastIndexOf("=") + 1);

            }
            // Only the first "On Graph Click" event for this control whose role is allowed is
            // considered. The loop stops there even when its formulas do not evaluate to "true".
            for(int i=0;i<getEvents(ChartBean.this).size();i++) {
                if (((ControlBeanEvent) getEvents(ChartBean.this).get(i)).getEventControl() == controlId &&
                        ((ControlBeanEvent) getEvents(ChartBean.this).get(i)).getEventTag().equals("On Graph Click")
                        && MainActivity.isRoleAllowed((ControlBeanEvent) getEvents(ChartBean.this).get(i))){
                    ValidationBean validationBean=getActivity(ChartBean.this).createValidationBean();
                    validationBean.setControlId(controlId);
                    ControlEventHandler eventHandler=new ControlEventHandler();
                    if(eventHandler.evaluateFormulas(validationBean,activity.container).equalsIgnoreCase("true")) {
                        eventHandler.handleEvents(activity.container, validationBean);
                    }
                    break;
                }
            }


        }

        @JavascriptInterface
        public void showToast(String message) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    public class ImageDownloadTask extends AsyncTask<String, String, String> {

        public String Filename;
        public ProgressDialog progressDialog = new ProgressDialog(getActivity(ChartBean.this));

        @Override
        public String doInBackground(String... strings) {
            String base64 = strings[0];
            try {
                // strings[0] is a data URI. Only the text after the first comma is decoded, and
                // that payload is also the success result.
                Filename = base64.split(",")[1];
                byte[] decodedString = Base64.decode(Filename, Base64.DEFAULT);
                // decodeByteArray returns null for bytes that are not an image. The resulting
                // exception is caught below and reported as a failure.
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                // strings[1] is the target directory. Spaces in the control name become
                // underscores.
                File file = new File(strings[1], getControlName().replace(" ", "_") + ".png");
                FileOutputStream fOut = new FileOutputStream(file);
                boolean iscompressed = decodedByte.compress(Bitmap.CompressFormat.JPEG, 90, fOut);

                if (!iscompressed) {
                    return null;
                }

            } catch (Exception e) {
                ErrorLogger.log(e);
                return null;
            }

            return Filename;
        }

        @Override
        public void onPostExecute(String aBoolean) {
            progressDialog.cancel();
            if (aBoolean != null) {
                Toast.makeText(getActivity(ChartBean.this), "File Downloaded Successfully", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(ChartBean.this), "File Downloaded Failed", Toast.LENGTH_SHORT).show();

            }
        }

        @Override
        public void onProgressUpdate(String... values) {
            // Progress values must be integer strings.
            progressDialog.setProgress(Integer.parseInt(values[0]));
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Downloading Files ");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setIndeterminate(true);
            // The dialog can only be closed by cancel() in onPostExecute.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
