/*
 * Runs a checkout screen that is prefilled from intent extras and, at creation, asks the server
 * for the project's payment gateway credentials, which onResponse stores. Pressing proceed reads
 * the fields, saves customer data locally, validates, and runs OrderSubmitTask to save the order.
 * When that save returns "1", onPostExecute starts one of three payment flows, chosen by the
 * spinner's text and by whether the credentials loaded. The device flow comes back through
 * onActivityResult, which reports the transaction with TransactionUpdateTask before the screen
 * finishes. The input fields, params and credentials are shared between UI callbacks and these
 * background tasks.
 */
package com.fentalix.datadesignstudio;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.fentalix.ATTENDANCE.R;
import com.fentalix.paymentUtility.paymentActivity.WebViewActivity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppSavyCallback;
import unnamed.AppSavyRepository;
import unnamed.BaseActivity;
import unnamed.ErrorLogger;
import unnamed.AppPreferenceStore;
import unnamed.ResponseMap;
import unnamed.PaymentHelper;
import unnamed.ProjectXmlParser;
import unnamed.SurveyXml;
import unnamed.SyncRepository;
import unnamed.ActionBarStyler;

public class CheckoutActivity extends BaseActivity implements View.OnClickListener, AppSavyCallback {

    public Button proceedButton;
    public EditText orderIdField, amountField, nameField, mobileField, emailField, addressField, stateField, cityField, pinField;
    public String orderId, amount, name, mobile, email, address, state, city, pin;
    public Spinner paymentSpinner;
    public LinearLayout spinnerContainer,addContainer,stateContainer,cityContainer,pinContainer;
    /**
     * Taken from the intent. sendProjectId parses it as an integer, and the tasks read it through
     * getProjectId.
     */
    public transient String projectId;
    /**
     * They start as "" and are filled only by a successful onResponse. Any still-empty value rules
     * out the hashed form payment in OrderSubmitTask.
     */
    public String merchantId = "", workingKey = "", accessCode = "", redirectUrl = "";
    public String paymentMode;

    public int spinnerPosition;
    public String extraOrderId, extraAmount, extraName, extraMobile, extraEmail;
    public String formId;
    /**
     * Rebuilt on each proceed click and reassigned by OrderSubmitTask.doInBackground.
     * launchWebViewPayment reads its values from here.
     */
    public LinkedHashMap<String, String> params;
    public SyncRepository client;
    public AppPreferenceStore storage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before setting the title, because the title comes from the stored project name.
        storage = new AppPreferenceStore(getBaseContext());
        client = new SyncRepository(CheckoutActivity.this);
        setContentView(R.layout.activity_checkout);

        getTitleBar().setTitle(storage.getSelectedProjectName());
        ActionBarStyler.apply(getBaseContext(), getTitleBar());

        //---------------------------Find the components from XML---------------------
        proceedButton = findViewById(R.id.proceedtocheckout);
        orderIdField = findViewById(R.id.editText_orderid);
        amountField = findViewById(R.id.editText_amount);
        nameField = findViewById(R.id.editText_name);
        mobileField = findViewById(R.id.editText_mobile);
        emailField = findViewById(R.id.editText_mailid);
        addressField = findViewById(R.id.editText_address);
        stateField = findViewById(R.id.editText_state);
        cityField = findViewById(R.id.editText_city);
        pinField = findViewById(R.id.editText_pin);
        paymentSpinner = findViewById(R.id.edit_spinner);
        spinnerContainer = findViewById(R.id.spinnerContainer);
        addContainer = findViewById(R.id.addContainer);
        stateContainer = findViewById(R.id.stateContainer);
        cityContainer = findViewById(R.id.cityContainer);
        pinContainer = findViewById(R.id.pinContainer);
        //----------------------------hide the containers---------------------------------
        spinnerContainer.setVisibility(View.GONE);
        addContainer.setVisibility(View.GONE);
        stateContainer.setVisibility(View.GONE);
        cityContainer.setVisibility(View.GONE);
        pinContainer.setVisibility(View.GONE);
        //--------------------Set the Listener for proceed-------------------------------
        proceedButton.setOnClickListener(CheckoutActivity.this);
        // Read once at creation and not refreshed afterwards.
        spinnerPosition = paymentSpinner.getSelectedItemPosition();
        //------------------------Get the data from the Intent------------
        extraOrderId = getIntent().getStringExtra("orderid");
        extraAmount = getIntent().getStringExtra("amount");
        formId = getIntent().getStringExtra("formId");
        extraName = getIntent().getStringExtra("name");
        extraMobile = getIntent().getStringExtra("mobileNo");
        extraEmail = getIntent().getStringExtra("email");
        projectId = getIntent().getStringExtra("projectId");
        //--------------------Set the values to editext----------------------------------
        orderIdField.setText(extraOrderId);
        amountField.setText(extraAmount);
        nameField.setText(extraName);
        mobileField.setText(extraMobile);
        emailField.setText(extraEmail);
        //-------------------------Call the GetAuthentication Task---------------------------
        sendProjectId();

    }

    /**
     * Fields are read into the shared strings, which launchHashedPayment and the device flow use
     * later. The local saveCustomerData call runs before validateFields, so it happens on every
     * click.
     */
    @Override
    public void onClick(View view) {
        //--------------------------Define the linked Hashmap--------------------------------
        params = new LinkedHashMap<>();
        //-------------------------Get Values from Editext--------------------------------
        orderId = orderIdField.getText().toString();
        amount = amountField.getText().toString();
        name = nameField.getText().toString();
        mobile = mobileField.getText().toString();
        email = emailField.getText().toString();
        address = addressField.getText().toString();
        state = stateField.getText().toString();
        city = cityField.getText().toString();
        pin = pinField.getText().toString();
        paymentMode = paymentSpinner.getSelectedItem().toString();
        //--------------------------Set the values to hashmap---------------------------------
        params.put("OrderId", orderId);
        params.put("Amount", amount);
        params.put("Name", name);
        params.put("Mobile", mobile);
        params.put("Email Id", email);
        params.put("formId", formId);
        storage.saveCustomerData(params, projectId, orderId);
        //------------------Check for the Status of the Selected Payment----------------------
        if (validateFields()) {
            // The save runs in the background; the payment flow is chosen in onPostExecute.
            new OrderSubmitTask().execute(params, null);
        }
    }

    //---------------Ezetap Callback Code here----------------------------------
    @Override
    public void onActivityResult(int i, int j, Intent intent) {
        super.onActivityResult(i, j, intent);
        if (intent != null && intent.hasExtra("response")) {
            switch (i) {
                case 10001:

                    JSONObject response;

                    try {
                        response = new JSONObject(intent.getStringExtra("response"));
                        String status = response.getString("status");
                        if (status.equalsIgnoreCase("success")) {
                            Toast.makeText(CheckoutActivity.this, "Device Initialized Successfully", Toast.LENGTH_LONG).show();
                            //------------Call for the Payment Starts here------------------------
                            PaymentHelper.startPayment(orderId,amount,CheckoutActivity.this);
                        }
                    } catch (JSONException e) {
                       ErrorLogger.log(e);
                    }
                    break;
                case 10007:
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    if (j == RESULT_OK) {
                        try {
                            JSONObject jsonObject = new JSONObject(intent.getStringExtra("response"));
                            JSONObject jsonObjectTxn = jsonObject.getJSONObject("result").getJSONObject("txn");
                            String merchantTranId = jsonObjectTxn.getString("txnId");
                            String status = jsonObject.getString("status");
                            hashMap.put("transactionid", merchantTranId);
                            hashMap.put("status", status);
                            if (status.equalsIgnoreCase("success")) {
                                Toast.makeText(CheckoutActivity.this, "Transaction successful", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(CheckoutActivity.this, "Transaction failed", Toast.LENGTH_LONG).show();
                            }
                            new TransactionUpdateTask().execute(hashMap, null);
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                        }
                    }
                    break;
            }
        }
    }

    //---------------------Hashing Methods------------------------------------------------
    public static String hmacSha256Hex(String key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256");
        mac.init(keySpec);
        byte[] rawHmac = mac.doFinal(data.getBytes("UTF-8"));

        StringBuilder hexString = new StringBuilder();
        for (byte b : rawHmac) {
            hexString.append(String.format("%02x", b));
        }

        return hexString.toString();
    }

    /**
     * The MAC input joins seven values with "|" in a fixed order, for example "e|m|n|ac|o|a|mid"
     * for email, mobile, name, accessCode, orderId, amount and merchantId. The workingKey is the
     * HMAC key. On success this screen finishes so back does not return to it; on an exception it
     * only prints the stack trace and stays open.
     */
    public final void launchHashedPayment() {
        try {
            String key = workingKey;
            String dataToHash = email + "|" + mobile + "|" +
                    name + "|" + accessCode + "|" + orderId + "|" + amount + "|" + merchantId;
            String hashedMd5 = hmacSha256Hex(key, dataToHash);
            Intent to_form = new Intent(CheckoutActivity.this, WebViewActivity.class);
            to_form.putExtra("scriptForm", buildPostForm(hashedMd5));
            startActivity(to_form);
            finish();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Builds a self-submitting HTML form that posts the payment data to the gateway
    public final String buildPostForm(String hashedMd5) {
        String url = redirectUrl;
        String postData =
                "<form id=\"PostForm\" name=\"PostForm\" action=\""
                        + TextUtils.htmlEncode(url) + "\" method=\"POST\">"
                        + "<input type=\"hidden\" name=\"email\" value=\"" +
                        TextUtils.htmlEncode(email) + "\">"
                        + "<input type=\"hidden\" name=\"phone\" value=\"" +
                        TextUtils.htmlEncode(mobile) + "\">" +
                        "<input type=\"hidden\" name=\"firstname\" value=\"" +
                        TextUtils.htmlEncode(name) + "\">"
                        + "<input type=\"hidden\" name=\"service_code\" value=\"" +
                        TextUtils.htmlEncode(accessCode) + "\">"
                        + "<input type=\"hidden\" name=\"amount\" value=\"" + TextUtils.htmlEncode(amount)
                        + "\">" +
                        "<input type=\"hidden\" name=\"order_no\" value=\"" + TextUtils.htmlEncode(orderId) +
                        "\">" + "<input type=\"hidden\" name=\"MID\" value=\"" + TextUtils.htmlEncode(merchantId) +
                        "\">"
                        + "<input type=\"hidden\" name=\"hash\" value=\"" + TextUtils.htmlEncode(hashedMd5) + "\">"
                        + "</form>"

                        + "<script language='javascript'>"
                        + "var v"
                        + "PostForm"
                        + " = document."
                        + "PostForm"
                        + ";"
                        + "v"
                        + "PostForm"
                        + ".submit();"
                        + "</script>";

        return postData;
    }

    /**
     * Values come from the params map saved at the last click, not from the fields. The credential
     * and URL extras are empty strings here, not the loaded credentials, and currency and country
     * are fixed.
     */
    public final void launchWebViewPayment() {
        Intent intent;
        intent = new Intent(CheckoutActivity.this, WebViewActivity.class);
        intent.putExtra("order_id", params.get("OrderId"));
        intent.putExtra("currency", "INR");
        intent.putExtra("amount", params.get("Amount"));
        intent.putExtra("access_code", "");
        intent.putExtra("merchant_id", "");
        intent.putExtra("redirect_url", "");
        intent.putExtra("cancel_url", "");
        intent.putExtra("rsa_key_url", "");
        intent.putExtra("shipping_name", params.get("Name"));
        intent.putExtra("billing_name", params.get("Name"));
        intent.putExtra("billing_address", params.get("Address"));
        intent.putExtra("shipping_address", params.get("Address"));
        intent.putExtra("billing_city", params.get("City"));
        intent.putExtra("shipping_city", params.get("City"));
        intent.putExtra("billing_state", params.get("State"));
        intent.putExtra("shipping_state", params.get("State"));
        intent.putExtra("billing_zip", params.get("Pin"));
        intent.putExtra("shipping_zip", params.get("Pin"));
        intent.putExtra("billing_country", "India");
        intent.putExtra("shipping_country", "India");
        intent.putExtra("billing_tel", params.get("Mobile"));
        intent.putExtra("shipping_tel", params.get("Mobile"));
        intent.putExtra("billing_email", params.get("Email Id"));
        startActivity(intent);
    }

    /**
     * Only the "GetPaymenyGetwayAuthentication" reply is handled. If parsing throws, the
     * credentials keep their earlier values, which are "" unless a previous reply set them.
     */
    @Override
    public void onResponse(String status, String response) {
        if (status.equalsIgnoreCase("GetPaymenyGetwayAuthentication")) {
            ProjectXmlParser projectXmlParser = new ProjectXmlParser();
            try {
                ResponseMap<String, String> paymentAuthenticationHashMap = projectXmlParser.parseFlatMap(response);
                merchantId = orEmpty(paymentAuthenticationHashMap.get("MARCHENTID"));
                workingKey = orEmpty(paymentAuthenticationHashMap.get("WORKINGKEY"));
                accessCode = orEmpty(paymentAuthenticationHashMap.get("ACCESSCODE"));
                redirectUrl = orEmpty(paymentAuthenticationHashMap.get("REDIRECT_URL"));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns a missing map entry into "", so the credential fields stay non-null for the
     * equalsIgnoreCase checks in OrderSubmitTask.
     */
    private static String orEmpty(Object value) {
        return value == null ? "" : (String) value;
    }

    @Override
    public void onFormEvent(String code, String message, String formId) {
        //------------------Empty Function---------------------------------
    }

    @Override
    public void onError(String status, Throwable throwable) {
        // Shows the failure message for the credential request; the credentials stay as they were.
        if (status.equalsIgnoreCase("GetPaymenyGetwayAuthentication")) {
            Toast.makeText(CheckoutActivity.this,
                    throwable.getMessage(),
                    Toast.LENGTH_SHORT).show();

        }
    }


    public final void sendProjectId() {
        Map<String, Object> params = new HashMap<>();
        // projectId must be a numeric string; parseInt sits outside the try, so a missing or
        // non-numeric extra throws from onCreate.
        params.put("PROJECT_ID", Integer.parseInt(projectId));
        AppSavyRepository client = new AppSavyRepository(CheckoutActivity.this,
                formId,
                storage.getServerUserId(),
                storage.getRegToken(),
                "");
        // The catch covers only exceptions raised while starting the request; reply failures come
        // back through onError.
        try {
            client.getPaymentAuthentication(params);
        } catch (Exception e) {
            Toast.makeText(this,
                    "Something went wrong. Please try again",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks run in order, and the first failure marks its field, focuses it and returns false.
     * For example, mobile "98765" passes the empty check but fails the length-10 check. Only the
     * length is tested, not whether the characters are digits.
     */
    public final boolean validateFields() {
        //-------------------------Get Values from Editext--------------------------------
        name = nameField.getText().toString();
        mobile = mobileField.getText().toString();
        email = emailField.getText().toString();
        address = addressField.getText().toString();
        state = stateField.getText().toString();
        city = cityField.getText().toString();
        pin = pinField.getText().toString();
        if (name.equalsIgnoreCase("")) {
            nameField.setError("Name is Empty");
            nameField.requestFocus();
            return false;
        } else if (mobile.equalsIgnoreCase("")) {
            mobileField.setError("Mobile No. is Empty");
            mobileField.requestFocus();
            return false;
        } else if (mobile.length() != 10) {
            mobileField.setError("Mobile No. is Not correct");
            mobileField.requestFocus();
            return false;
        } else if (email.equalsIgnoreCase("")) {
            emailField.setError("EmailId is Empty");
            emailField.requestFocus();
            return false;
        } else if (!isValidEmail(email)) {
            emailField.setError("Email Id is not correct");
            emailField.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Empty or null text fails before the platform email pattern is tried.
     */
    public final boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Saves the order off the UI thread. result stays null if building or sending the data throws.
     */
    public class OrderSubmitTask extends AsyncTask<LinkedHashMap<String, String>, Integer, String>
    {
        public String result = null;

        @Override
        public String doInBackground(LinkedHashMap<String, String>... args)
        {
            // Get the data
            params = args[0];
            try
            {
                String resultSet = SurveyXml.saveOrderResult(params);
                result = client.saveCheckOutData(resultSet, getProjectId(CheckoutActivity.this));
            }
            catch (Exception e) {
                ErrorLogger.log(e);
            }
            return result;
        }
        @Override
        public void onPostExecute(String statusCode)
        {
            super.onPostExecute(statusCode);
            // A null result, from failure or exception, becomes "", which matches no payment branch.
            String statusPaymentDetais = statusCode;
            if (statusPaymentDetais == null) {
                statusPaymentDetais = "";
            }

            // Branch order matters. A "1" with the "Payment Gateway" mode always opens the web
            // view, even when credentials are loaded. The third branch needs all four credentials
            // non-empty and applies to any other mode text.
            if (statusPaymentDetais.equalsIgnoreCase("1")
                    && paymentMode.equalsIgnoreCase("Ezetap")) {
                //--------ezetap payment code here--------------------
                PaymentHelper.initializeDevice(CheckoutActivity.this);
            }
            else if (statusPaymentDetais.equalsIgnoreCase("1")
                    && paymentMode.equalsIgnoreCase("Payment Gateway")) {
                //-------------payment gateway code here----------
                launchWebViewPayment();
            } else if (statusPaymentDetais.equalsIgnoreCase("1") &&
                    !merchantId.equalsIgnoreCase("") &&
                    !workingKey.equalsIgnoreCase("") &&
                    !accessCode.equalsIgnoreCase("") &&
                    !redirectUrl.equalsIgnoreCase("")) {
                launchHashedPayment();
                // Runs after launchHashedPayment, which normally has already called finish.
                spinnerContainer.setVisibility(View.GONE);
            }
            else {
                Toast.makeText(CheckoutActivity.this,
                        "Something went wrong please reload the form",
                        Toast.LENGTH_SHORT).show();
            }
        }

    }   //---------------------------Backgound task Ends-----------------------------//

    /**
     * Reports a finished device transaction. The status becomes "Y" for "success" in any letter
     * case and "N" otherwise, and the order and project ids are read from this activity's fields.
     */
    public class TransactionUpdateTask extends AsyncTask<HashMap<String, String>, Integer, String>
    {

        @Override
        public String doInBackground(HashMap<String, String>... args) {
            HashMap<String, String> transactioDetails = args[0];
            String merchantTranId = transactioDetails.get("transactionid");
            String status = transactioDetails.get("status");
            if (status.equalsIgnoreCase("success")) {
                status = "Y";
            } else {
                status = "N";
            }
            try {
                client.updateCheckOutData(getOrderId(CheckoutActivity.this),
                        getProjectId(CheckoutActivity.this),
                        status,
                        merchantTranId);
            }
            catch (Exception e) {
                // Failures are only logged; onPostExecute still finishes the screen, so the update
                // is not retried.
                ErrorLogger.log(e);
            }
            return null;
        }
        @Override
        public void onPostExecute(String result)
        {
            super.onPostExecute(result);
            finish();
        }

    }   //---------------------------Backgound task Ends-----------------------------//

    @Override
    public void onBackPressed() {

        // Back always returns RESULT_OK with an empty intent, so the caller gets the same result
        // as any other exit through here.
        Intent backIntent = new Intent();
        setResult(RESULT_OK, backIntent);
        finish();
    }

    /**
     * Returns the order id read at the last proceed click, or null before any click.
     */
    public static String getOrderId(CheckoutActivity paymentActivity) {
        return paymentActivity.orderId;
    }

    public static String getProjectId(CheckoutActivity paymentActivity) {
        return paymentActivity.projectId;
    }
}
