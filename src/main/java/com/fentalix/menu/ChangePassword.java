/*
 * Lets a user change a password by sending a user id, the old password and a new password to a
 * SOAP web service, then shows the server's reply as a toast. onCreate finds and themes the views,
 * creates the progress dialog and wires the two buttons. Submit validates the fields and starts
 * ResetPasswordTask. The task shows the dialog on the UI thread, makes the blocking SOAP call on a
 * background thread, then dismisses the dialog and shows the message. The dialog is the only state
 * the activity and task share, and onDestroy nulls it so a task that finishes late skips the
 * dismiss.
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
import unnamed.ServerConfig;
import unnamed.ThemeColors;

public class ChangePassword extends BaseActivity{

    @Override
    public void onBackPressed()
    {
        // finish is called before the superclass handles back, so the activity closes and the exit
        // animation below replaces the default one.
        finish();
        super.onBackPressed();
        applyExitTransition();
    }

    /**
     * Created in onCreate, shown by the task before the call and dismissed after it; null once the
     * activity is destroyed.
     */
    public ProgressDialog progressDialog;

    public EditText userId;
    public EditText oldPassword;
    public EditText newPassword;
    public ThemeColors theme;

    /**
     * Gives the inner task one path to the dialog; the caller must handle a null return after
     * onDestroy.
     */
    public static ProgressDialog getProgressDialog(ChangePassword activity)
    {
        return activity.progressDialog;
    }

    private void onSubmitClicked(View view)
    {
        // Trimming is only used for the emptiness check: "   " is rejected, but " ab " passes and
        // is sent with its spaces. Only the first empty field is flagged and focused.
        if(userId.getText().toString().trim().length() == 0)
        {
            userId.setError("Please enter your user id");
            userId.requestFocus();
        }
        else if(oldPassword.getText().toString().trim().length() == 0)
        {
            oldPassword.setError("Please enter your old password");
            oldPassword.requestFocus();
        }
        else if(newPassword.getText().toString().trim().length() == 0)
        {
            newPassword.setError("Please enter your new password");
            newPassword.requestFocus();
        }
        else {
            // The argument order (user id, old password, new password) must match the params
            // indexes read in doInBackground.
            new ResetPasswordTask().execute(userId.getText().toString(),oldPassword.getText().toString(),newPassword.getText().toString());
        }
    }
    private void onResetClicked(View view)
    {
        clearFields();
    }
    /**
     * Clearing the errors removes the icons left by a failed validation along with the text.
     */
    public final void clearFields()
    {
        userId.setText("");
        oldPassword.setText("");
        newPassword.setText("");
        userId.setError(null);
        oldPassword.setError(null);
        newPassword.setError(null);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        theme = new ThemeColors(getBaseContext());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(theme.getActionBarColor()));
        LinearLayout rootLayout = (LinearLayout)findViewById(R.id.activity_change_pwd_root_layout);
        userId = (EditText)findViewById(R.id.userid);
        oldPassword = (EditText)findViewById(R.id.oldPassword);
        newPassword = (EditText)findViewById(R.id.newPassword);
        Button submit = (Button)findViewById(R.id.submitbutton);
        Button reset = (Button)findViewById(R.id.resetbutton);
        TextView title = (TextView) findViewById(R.id.textView1);
        rootLayout.setBackgroundColor(theme.getBackgroundColor());
        title.setTextColor(theme.getTitleTextColor());
        userId.setTextColor(theme.getInputTextColor());
        userId.setHintTextColor(theme.getInputHintColor());
        oldPassword.setTextColor(theme.getInputTextColor());
        oldPassword.setHintTextColor(theme.getInputHintColor());
        newPassword.setTextColor(theme.getInputTextColor());
        newPassword.setHintTextColor(theme.getInputHintColor());
        // Each button gets its own drawable instance instead of sharing one.
        Drawable submitBackground = DrawableFactory.createDrawable(
                theme.getButtonPrimaryColor(), theme.getButtonPrimaryColor(), theme.getButtonSecondaryColor(), theme.getButtonSecondaryColor(), 1, theme.getButtonBorderColor(), 15.0F);
        submit.setBackgroundDrawable(submitBackground);
        submit.setTextColor(theme.getButtonTextColor());
        Drawable resetBackground = DrawableFactory.createDrawable(
                theme.getButtonPrimaryColor(), theme.getButtonPrimaryColor(), theme.getButtonSecondaryColor(), theme.getButtonSecondaryColor(), 1, theme.getButtonBorderColor(), 15.0F);
        reset.setBackgroundDrawable(resetBackground);
        reset.setTextColor(theme.getButtonTextColor());
        // Must exist before any submit, because onPreExecute uses it without a null check.
        progressDialog = new ProgressDialog(this);
        submit.setOnClickListener(v -> onSubmitClicked(v));
        reset.setOnClickListener(v -> onResetClicked(v));
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing a dialog still showing for a running request keeps its window from leaking,
        // and nulling it tells the task to skip the dismiss.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        // Every menu item, including the home/up arrow enabled in onCreate, is treated as back.
        onBackPressed();
        return true;
    }
    public void applyExitTransition()
    {
        // Called right after finish so these animations are used for closing this screen.
        overridePendingTransition(R.anim.trans_right_in,R.anim.trans_left_out);
    }
    // Calls the ResetPasswordA SOAP operation and returns the server's message or an error text.
    public class ResetPasswordTask extends AsyncTask<String, Void, String>{
        @Override
        public String doInBackground(String... params) {
            String result = null;
            try {
                final String NAMESPACE = "http://tempuri.org/";
                final String METHOD_NAME = "ResetPasswordA";
                final String SOAP_ACTION = "http://tempuri.org/ResetPasswordA";
                // The service address is read on each run, so a change in ServerConfig applies to
                // the next request.
                final String URL = ServerConfig.getServiceUrl();

                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                PropertyInfo loginIdProperty = new PropertyInfo();
                loginIdProperty.setName("loginId");
                // params[0] is sent as "loginId"; property names must match the server operation's
                // parameter names exactly, case included.
                loginIdProperty.setValue(params[0]);
                loginIdProperty.setType(String.class);
                request.addProperty(loginIdProperty);

                PropertyInfo oldPasswordProperty = new PropertyInfo();
                oldPasswordProperty.setName("OldPassword");
                oldPasswordProperty.setValue(params[1]);
                oldPasswordProperty.setType(String.class);
                request.addProperty(oldPasswordProperty);

                PropertyInfo newPasswordProperty = new PropertyInfo();
                newPasswordProperty.setName("NewPassword");
                newPasswordProperty.setValue(params[2]);
                newPasswordProperty.setType(String.class);
                request.addProperty(newPasswordProperty);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);
                // Makes ksoap2 format the request in the way .NET web services expect.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE httpTransport = new HttpTransportSE(
                        URL);
                httpTransport.call(SOAP_ACTION, envelope);
                // The first child property of the reply body holds the server's message, which
                // becomes the toast text.
                SoapObject response =(SoapObject) envelope.bodyIn;
                result = response.getProperty(0).toString();
            }catch (HttpResponseException hre){
                return "Desired response is not coming from server.";
            }catch (IOException ioe){
                return "Failed to connect with server. Network is unreachable";
            }catch (XmlPullParserException ppe){
                return "Error occurred while parsing response.";
            }catch (Exception e){
                return "Response error! Try after some time.";
            }
            return result;
        }

        @Override
        public void onPostExecute(String result){
            super.onPostExecute(result);
            // Read through the getter because onDestroy may have nulled the dialog while the
            // request ran.
            ProgressDialog dialog = getProgressDialog(ChangePassword.this);
            if (dialog != null) {
                dialog.dismiss();
            }
            if(result != null){
                // A null result shows nothing; every error path returns a message, so errors are
                // still shown.
                Toast.makeText(ChangePassword.this.getBaseContext(), result, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onPreExecute(){
            super.onPreExecute();
            // Runs on the UI thread before doInBackground; a non-cancelable dialog blocks further
            // input until the reply arrives.
            getProgressDialog(ChangePassword.this).setMessage("Please wait while your request is being process");
            getProgressDialog(ChangePassword.this).setCancelable(false);
            getProgressDialog(ChangePassword.this).show();
        }
    }
}
