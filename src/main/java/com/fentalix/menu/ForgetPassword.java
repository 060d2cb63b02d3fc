/*
 * Sends a user id to a SOAP web service's forget-password operation and shows the server's reply
 * as a toast. onCreate themes the views, creates the progress dialog and wires the buttons, and
 * submit starts ForgetPasswordTask after checking that the id is not blank. The task is a static
 * nested class with no reference to the activity, so it reaches the screen only through the static
 * dialog field. It shows that dialog before the call, dismisses it afterwards and uses its context
 * for the toast. The call order it relies on is onCreate before any submit, and onDestroy nulling
 * the field, which makes a late task end silently.
 */
package com.fentalix.menu;

import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentalix.ATTENDANCE.R;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import unnamed.BaseActivity;
import unnamed.DrawableFactory;
import unnamed.ErrorLogger;
import unnamed.ServerConfig;
import unnamed.ThemeColors;

public class ForgetPassword extends BaseActivity{

    @Override
    public void onBackPressed()
    {
        finish();
        super.onBackPressed();
        applyExitTransition();
    }

    /**
     * Static so the static task can reach it; each onCreate replaces it, so it always belongs to
     * the most recently created instance.
     */
    public static ProgressDialog progressDialog;

    public EditText userId;
    public ThemeColors theme;

    public static ProgressDialog getProgressDialog()
    {
        return progressDialog;
    }

    private void onSubmitClicked(View view)
    {
        // A whitespace-only id is rejected, but an id with surrounding spaces is sent unchanged.
        if(userId.getText().toString().trim().length() == 0)
        {
            userId.setError("Please enter your user id");
            userId.requestFocus();
        }
        else {
            // The single argument becomes params[0] in doInBackground.
            new ForgetPasswordTask().execute(userId.getText().toString());
        }
    }
    private void onResetClicked(View view)
    {
        clearFields();
    }
    public final void clearFields()
    {
        // Clearing the error removes any message left by a failed validation.
        userId.setText("");
        userId.setError(null);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        theme = new ThemeColors(getBaseContext());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(theme.getActionBarColor()));
        LinearLayout rootLayout = (LinearLayout)findViewById(R.id.activity_forget_pwd_root_layout);
        userId = (EditText)findViewById(R.id.userid);
        Button submit = (Button)findViewById(R.id.submitbutton);
        Button reset = (Button)findViewById(R.id.resetbutton);
        TextView title = (TextView) findViewById(R.id.textView1);
        rootLayout.setBackgroundColor(theme.getBackgroundColor());
        title.setTextColor(theme.getTitleTextColor());
        userId.setTextColor(theme.getInputTextColor());
        userId.setHintTextColor(theme.getInputHintColor());
        Drawable submitBackground = DrawableFactory.createDrawable(
                theme.getButtonPrimaryColor(), theme.getButtonPrimaryColor(), theme.getButtonSecondaryColor(), theme.getButtonSecondaryColor(), 1, theme.getButtonBorderColor(), 15.0F);
        submit.setBackgroundDrawable(submitBackground);
        submit.setTextColor(theme.getButtonTextColor());
        Drawable resetBackground = DrawableFactory.createDrawable(
                theme.getButtonPrimaryColor(), theme.getButtonPrimaryColor(), theme.getButtonSecondaryColor(), theme.getButtonSecondaryColor(), 1, theme.getButtonBorderColor(), 15.0F);
        reset.setBackgroundDrawable(resetBackground);
        reset.setTextColor(theme.getButtonTextColor());
        // Overwrites any dialog stored by an earlier instance of this activity.
        progressDialog = new ProgressDialog(this);
        submit.setOnClickListener(v -> onSubmitClicked(v));
        reset.setOnClickListener(v -> onResetClicked(v));
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismissed so a dialog still showing for a running request does not leak its window,
        // and cleared so the static field does not keep this activity reachable.
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        // Every menu item, including the home/up arrow, behaves like back.
        onBackPressed();
        return true;
    }
    public void applyExitTransition()
    {
        // Run right after finish so these animations are used when the screen closes.
        overridePendingTransition(R.anim.trans_right_in,R.anim.trans_left_out);
    }
    // Calls the ForgetPasswordA SOAP operation and returns the server's message or an error text.
    public static class ForgetPasswordTask extends AsyncTask<String, Void, String>{
        @Override
        public String doInBackground(String... params) {
            String result = null;
            try {
                final String NAMESPACE = "http://tempuri.org/";
                final String METHOD_NAME = "ForgetPasswordA";
                final String SOAP_ACTION = "http://tempuri.org/ForgetPasswordA";
                final String URL = ServerConfig.getServiceUrl();

                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                PropertyInfo userid = new PropertyInfo();
                // The entered user id is sent under the parameter name "EmailId", which must match
                // the server's name exactly.
                userid.setName("EmailId");
                userid.setValue(params[0]);
                userid.setType(String.class);
                request.addProperty(userid);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);
                // Makes ksoap2 format the request in the way .NET web services expect.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE httpTransport = new HttpTransportSE(
                        URL);
                httpTransport.call(SOAP_ACTION, envelope);
                SoapObject response =(SoapObject) envelope.bodyIn;
                // The first child property of the reply body is taken as the message to show.
                result = response.getProperty(0).toString();
            }catch (HttpResponseException hre){
                // Each failure is logged before its message is returned, so the cause is recorded
                // while the user sees plain text.
                ErrorLogger.log(hre);
                return "Desired response is not coming from server.";
            }catch (IOException ioe){
                ErrorLogger.log(ioe);
                return "Failed to connect with server. Network is unreachable";
            }catch (XmlPullParserException ppe){
                ErrorLogger.log(ppe);
                return "Error occurred while parsing response.";
            }catch (Exception e){
                // Catches anything else, such as a reply body that is not a SoapObject, so the
                // task always returns text.
                ErrorLogger.log(e);
                return "Response error! Try after some time.";
            }
            return result;
        }

        @Override
        public void onPostExecute(String result){
            super.onPostExecute(result);
            // A null dialog means the activity was destroyed during the request, so the result is
            // dropped with no toast.
            if(getProgressDialog() == null)
                return;
            getProgressDialog().dismiss();
            if(result != null){
                // The dialog's context is the activity that created it, which gives the toast a
                // context without holding the activity.
                Toast.makeText(getProgressDialog().getContext(), result, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onPreExecute(){
            super.onPreExecute();
            // Runs on the UI thread before the background call; the non-cancelable dialog blocks
            // input until the reply comes back.
            getProgressDialog().setMessage("Please wait while your request is being process");
            getProgressDialog().setCancelable(false);
            getProgressDialog().show();
        }
    }
}
