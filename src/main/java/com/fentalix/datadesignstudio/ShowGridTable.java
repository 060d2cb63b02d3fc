/*
 * Shows the rows returned by a SOAP call as a themed grid of key and value cards. onCreate reads
 * an XML string from the launching intent and starts GridDataLoader. Its onPreExecute shows the
 * shared progress dialog, and its doInBackground calls the GetRelationalDataA operation and
 * flattens the nested response into one ordered map per row. Its onPostExecute then either toasts
 * an error or empty notice, or hands the maps to addGridRows. addGridRows inflates one container
 * per row, holding one child view per field plus a closing view.
 */
package com.fentalix.datadesignstudio;

import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentalix.ATTENDANCE.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import unnamed.BaseActivity;
import unnamed.ErrorLogger;
import unnamed.StringUtils;
import unnamed.ThemeColors;
import unnamed.ServerConfig;

public class ShowGridTable extends BaseActivity {

    /**
     * Created in onCreate before the loader starts, shown in onPreExecute and dismissed on every
     * branch of onPostExecute.
     */
    public ProgressDialog progressDialog;

    public ThemeColors themeManager;

    /**
     * Static accessor the inner loader uses to reach the dialog of its enclosing activity.
     */
    public static ProgressDialog getProgressDialog(ShowGridTable table) {
        return table.progressDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_grid_parent);
        progressDialog = new ProgressDialog(this);
        themeManager = new ThemeColors(this);
        // Tints the toolbar with the theme's primary color, so themeManager must be built on the
        // line before.
        getToolbar().setBackgroundDrawable(new ColorDrawable(themeManager.getPrimaryColor()));
        getIntent().getExtras().getInt("FORM_ID");
        getIntent().getExtras().getInt("CONTROL_ID");
        // The launching intent must carry extras, and INPUT_XML is sent as the request's inputxml
        // parameter.
        String inputXml = getIntent().getExtras().getString("INPUT_XML");

        GridDataLoader gridDataLoader = new GridDataLoader();
        // execute runs onPreExecute on the UI thread, doInBackground on a worker thread, then
        // onPostExecute back on the UI thread.
        gridDataLoader.execute(inputXml);
    }

    /**
     * Fetches and flattens the grid data off the UI thread, returning an error message, or null on
     * success.
     */
    public class GridDataLoader extends AsyncTask<String, Void, String> {

        /**
         * Filled by doInBackground and read by onPostExecute; each map keeps the response's field
         * order, which becomes the column order on screen.
         */
        public ArrayList<LinkedHashMap<String, String>> results = new ArrayList<LinkedHashMap<String, String>>();

        @Override
        public String doInBackground(String... params) {
            // Emptied first so the list holds only rows from this call.
            results.clear();
            try {
                String inputXml = params[0];

                final String SOAP_ACTION = "http://tempuri.org/GetRelationalDataA";
                final String NAMESPACE = "http://tempuri.org/";
                final String METHOD_NAME = "GetRelationalDataA";
                final String URL = ServerConfig.getServiceUrl();

                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // Makes ksoap2 encode the request in the style that .NET web services expect.
                envelope.dotNet = true;

                PropertyInfo prop = new PropertyInfo();
                prop.setName("inputxml");
                prop.setValue(inputXml);
                prop.setType(String.class);

                // The envelope holds a reference to request, so the property added on the next
                // line is still sent.
                envelope.setOutputSoapObject(request);
                request.addProperty(prop);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                // Blocking network call, which is why this work runs in doInBackground.
                androidHttpTransport.call(SOAP_ACTION, envelope);
                SoapObject responseBody = (SoapObject) envelope.getResponse();

                // A null response leaves results empty and returns null, which onPostExecute
                // reports as no data.
                if (responseBody != null) {
                    // Property 0 of the body holds tables, each table's property 0 holds rows, and
                    // each row's properties are its named fields; any level that is not a
                    // SoapObject makes the cast throw into the generic catch.
                    SoapObject activityMasters = (SoapObject) responseBody.getProperty(0);

                    for (int i = 0; i < activityMasters.getPropertyCount(); i++) {
                        SoapObject tables = (SoapObject) activityMasters.getProperty(i);
                        SoapObject itemRow = (SoapObject) tables.getProperty(0);
                        for (int j = 0; j < itemRow.getPropertyCount(); j++) {
                            SoapObject innerRow = (SoapObject) itemRow.getProperty(j);

                            LinkedHashMap<String, String> itemContainer = new LinkedHashMap<String, String>();

                            for (int k = 0; k < innerRow.getPropertyCount(); k++) {
                                PropertyInfo propertyInfo = new PropertyInfo();
                                // Fills propertyInfo with the name of field k, which becomes the
                                // map key.
                                innerRow.getPropertyInfo(k, propertyInfo);

                                // Fields without a value are stored as "--" so every column shows
                                // text; a repeated field name overwrites the earlier value in the
                                // map.
                                if (!StringUtils.hasValue(innerRow.getProperty(k).toString())) {
                                    itemContainer.put(propertyInfo.name, "--");
                                } else {
                                    itemContainer.put(propertyInfo.name, innerRow.getProperty(k).toString());
                                }
                            }
                            // Rows with no fields are dropped.
                            if (itemContainer.size() > 0) {
                                results.add(itemContainer);
                            }
                        }
                    }
                }


            } catch (HttpResponseException e) {
                // HttpResponseException is a subclass of IOException, so its catch must come first
                // to keep its own message.
                ErrorLogger.logError(e);
                return "Desired response is not coming from server.";
            } catch (IOException e) {
                ErrorLogger.logError(e);
                return "Failed to connect with server. Network is unreachable";
            } catch (XmlPullParserException e) {
                ErrorLogger.logError(e);
                return "Error occurred while parsing response.";
            } catch (Exception e) {
                ErrorLogger.logError(e);
                return "Response error! Try after some time.";
            }
            // null means success to onPostExecute, even when no rows were found.
            return null;
        }

        @Override
        public void onPostExecute(String errorMessage) {
            super.onPostExecute(errorMessage);
            // A failure closes the dialog and shows its own message instead of a grid. When a
            // successful response held nothing, the dialog is closed and a toast shows instead.
            if (errorMessage != null) {
                ShowGridTable.getProgressDialog(ShowGridTable.this).dismiss();
                Toast.makeText(getBaseContext(), errorMessage, Toast.LENGTH_SHORT).show();
            } else if (results.size() == 0) {
                ShowGridTable.getProgressDialog(ShowGridTable.this).dismiss();
                Toast.makeText(getBaseContext(), "Data Not Available ", Toast.LENGTH_SHORT).show();
            } else {
                // Rows are built before the dialog is dismissed, so the dialog stays up during the
                // layout work.
                addGridRows(results);
                ShowGridTable.getProgressDialog(ShowGridTable.this).dismiss();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user cannot close it while the request runs; only
            // onPostExecute dismisses it.
            ShowGridTable.getProgressDialog(ShowGridTable.this).setMessage("Loading....");
            ShowGridTable.getProgressDialog(ShowGridTable.this).setCancelable(false);
            ShowGridTable.getProgressDialog(ShowGridTable.this).show();
        }
    }

    /**
     * Runs on the UI thread from onPostExecute and expects maps as built by doInBackground, one
     * per row.
     */
    public void addGridRows(ArrayList<LinkedHashMap<String, String>> gridItemsList) {

        LinearLayout main_linearlayout = findViewById(R.id.linear_layout_grid_item_container);

        for (int i = 0; i < gridItemsList.size(); i++) {
            LinkedHashMap<String, String> item = gridItemsList.get(i);
            // viewNumber counts the views inside this row and starts at 1 for the first column.
            int viewNumber = 1;

            // Inflated with a null parent, so the XML root's layout_ attributes are dropped and
            // addView supplies default layout params.
            LinearLayout rootLinearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_grid_parent_container, null);


            for (Map.Entry mapElement : item.entrySet()) {

                LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this)
                        .inflate(R.layout.layout_grid_child_items, null);
                linearLayout.setBackgroundColor(themeManager.getCardColor());

                // The key goes into the view with id item_key and the value into item_value,
                // whatever the variable names suggest.
                TextView tvValue = (TextView) linearLayout.findViewById(R.id.item_key);
                TextView tvText = (TextView) linearLayout.findViewById(R.id.item_value);

                tvValue.setTextColor(themeManager.getTextColor());
                tvText.setTextColor(themeManager.getTextColor());

                // Row 0, column 2 gives tags "textView_tagitemKey02" and
                // "textView_tagitemValue02", since i and viewNumber are joined with no separator.
                tvValue.setTag("textView_tagitemKey" + i + viewNumber);
                tvText.setTag("textView_tagitemValue" + i + viewNumber);

                // A null key or a null value shows "--" in both text views.
                if (mapElement.getValue() == null || mapElement.getKey() == null) {
                    tvValue.setText("--");
                    tvText.setText("--");
                } else {
                    tvValue.setText(mapElement.getKey().toString());
                    tvText.setText(mapElement.getValue().toString());
                }

                linearLayout.setTag("child_view_tag" + i + viewNumber);
                rootLinearLayout.addView(linearLayout);
                viewNumber++;

            }
            // closing item appended after a non-empty row
            if (item.size() > 0) {

                // For row 0 with three columns, the children are tagged "child_view_tag01" to
                // "child_view_tag03". viewNumber leaves the loop at 4 and becomes 5 here, so this closing
                // view is tagged "child_view_tag05".
                viewNumber++;
                LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this)
                        .inflate(R.layout.layout_grid_child_items2, null);
                linearLayout.setTag("child_view_tag" + i + viewNumber);

                rootLinearLayout.addView(linearLayout);
            }
            // Only rows that gained children are tagged "RootView" plus the row index and added to
            // the screen.
            if (rootLinearLayout.getChildCount() > 0) {
                rootLinearLayout.setTag("RootView" + i);
                main_linearlayout.addView(rootLinearLayout);
            }
        }
    }
}
