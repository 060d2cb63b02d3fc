/*
 * Shows a payment page in a WebView and reports its result. onCreate reads the launching intent:
 * if it has no non-empty "scriptForm" extra, PaymentTask runs, showing a blocking dialog while it
 * builds encRequest in the background. On the UI thread it then registers a page listener that,
 * once a response-handler page loads, pulls the page's HTML into Java and starts StatusActivity
 * with a status text. With a "scriptForm" extra, setupWebView instead loads that HTML directly and
 * watches for ServerConfig.baseUrl to reveal the close button. The two paths share the webview
 * view, requestIntent and encRequest.
 */
package com.fentalix.paymentUtility.paymentActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.fentalix.ATTENDANCE.R;

import java.net.URLEncoder;

import unnamed.RequestEncryptor;
import unnamed.ServerConfig;
import unnamed.TextUtil;

public class WebViewActivity extends Activity implements View.OnClickListener {

   /**
    * Written by PaymentTask.doInBackground and read in onPostExecute; it stays null when the key
    * check there fails, and is then sent as an empty enc_val.
    */
   public String encRequest;
    /**
     * Taken from the "scriptForm" extra in onCreate; a null or empty value selects the PaymentTask
     * path instead of setupWebView.
     */
    public String htmlForm;
    /**
     * Set in onCreate before PaymentTask starts, so both background and post-execute steps can
     * read the extras.
     */
    public Intent requestIntent;
    public ProgressDialog progressDialog;
    public WebView webView;
    public Button closeButton;
    public ProgressBar progressBar;

    /*
    Task that builds the encrypted payment request parameters
     */
    public class PaymentTask extends AsyncTask<Void, Void, Void> {

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                // The dialog is not cancelable, so the user stays on the wait message until
                // onPostExecute dismisses it.
                progressDialog = new ProgressDialog(WebViewActivity.this);
                progressDialog.setMessage("Please wait...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            public Void doInBackground(Void... arg0) {
                //check RSA key url for null/empty value
                if(!TextUtil.safeValue("").equals("") && TextUtil.safeValue("").toString().indexOf("ERROR") == -1) {
                    StringBuffer vEncRequest = new StringBuffer("");
                    vEncRequest.append(TextUtil.toParam("amount", requestIntent.getStringExtra("amount")));
                    vEncRequest.append(TextUtil.toParam("currency", requestIntent.getStringExtra("currency")));
                    String vRSAKeyUrl = "";
                    // substring drops the last character appended by the final toParam call before
                    // the text is encrypted.
                    encRequest = RequestEncryptor.encrypt(vEncRequest.substring(0, vEncRequest.length() - 1), vRSAKeyUrl);
                }
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Dismisses only if still showing, so a dialog closed some other way is not
                // dismissed twice.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Looks up the same view that onCreate stored in the webView field.
                final WebView webview = (WebView) findViewById(R.id.webview);
                webview.getSettings().setJavaScriptEnabled(true);

                /*
                Receives the transaction result from the payment page
                 */
                class MyJavaScriptInterface {
                    @JavascriptInterface
                    public void processHTML(String html) {
                        String status = null;
                        if (html.indexOf("Failure") != -1) {
                            status="Transaction Declined!";
                        } else if (html.indexOf("Success") != -1) {
                            status="Transaction Successful!";
                        } else if (html.indexOf("Aborted") != -1) {
                            status="Transaction Cancelled!";
                        } else {
                            status="Status Not Known!";
                        }

                        Intent intent = new Intent(getApplicationContext(), StatusActivity.class);
                        intent.putExtra("transStatus", status);
                        startActivity(intent);
                    }
                }

                /* An instance of this class will be registered as a JavaScript interface */
                webview.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");

                webview.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(webview, url);
                        // Only pages whose URL contains the response-handler path have their HTML
                        // sent to processHTML; other pages load without it.
                        if (url.indexOf("/ccavResponseHandler.jsp") != -1) {
                            /* This call inject JavaScript into the page which just finished loading. */
                            webview.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                        }
                    }

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        // Shows the error description as a short toast; the page load is not
                        // retried.
                        Toast.makeText(getApplicationContext(), "Oh no! " + description, Toast.LENGTH_SHORT).show();
                    }
                });

                // Builds the form-encoded parameters from the intent extras, adds the encoded
                // enc_val and fixed country values, then trims the trailing character from the
                // last toParam call.
                StringBuffer params = new StringBuffer();
                params.append(TextUtil.toParam("access_code", requestIntent.getStringExtra("access_code")));
                params.append(TextUtil.toParam("merchant_id", requestIntent.getStringExtra("merchant_id")));
                params.append(TextUtil.toParam("order_id", requestIntent.getStringExtra("order_id")));
                params.append(TextUtil.toParam("redirect_url", requestIntent.getStringExtra("redirect_url")));
                params.append(TextUtil.toParam("cancel_url", requestIntent.getStringExtra("cancel_url")));
                // A null encRequest is replaced by an empty string before URL encoding, so enc_val
                // is always appended.
                params.append(TextUtil.toParam("enc_val", URLEncoder.encode(encRequest == null ? "" : encRequest)));
                params.append(TextUtil.toParam("shipping_name", requestIntent.getStringExtra("shipping_name")));
                params.append(TextUtil.toParam("billing_name", requestIntent.getStringExtra("billing_name")));
                params.append(TextUtil.toParam("billing_address", requestIntent.getStringExtra("billing_address")));
                params.append(TextUtil.toParam("shipping_address", requestIntent.getStringExtra("shipping_address")));
                params.append(TextUtil.toParam("billing_city", requestIntent.getStringExtra("billing_city")));
                params.append(TextUtil.toParam("shipping_city", requestIntent.getStringExtra("shipping_city")));
                params.append(TextUtil.toParam("billing_state", requestIntent.getStringExtra("billing_state")));
                params.append(TextUtil.toParam("shipping_state", requestIntent.getStringExtra("shipping_state")));
                params.append(TextUtil.toParam("billing_zip", requestIntent.getStringExtra("billing_zip")));
                params.append(TextUtil.toParam("shipping_zip", requestIntent.getStringExtra("shipping_zip")));
                params.append(TextUtil.toParam("billing_country", "India"));
                params.append(TextUtil.toParam("shipping_country", "India"));
                params.append(TextUtil.toParam("billing_tel", requestIntent.getStringExtra("billing_tel")));
                params.append(TextUtil.toParam("shipping_tel", requestIntent.getStringExtra("shipping_tel")));
                params.append(TextUtil.toParam("billing_email", requestIntent.getStringExtra("billing_email")));
                String vPostParams = params.substring(0, params.length() - 1);
            }
        }

    @SuppressLint("SetJavaScriptEnabled")
    public final void setupWebView(WebView webView) {
        // The bar stays visible until the first onPageFinished callback hides it.
        this.progressBar.setVisibility(View.VISIBLE);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);

        // Registered as "HtmlViewer", the name used by the script injected in onPageFinished
        // below.
        webView.addJavascriptInterface(new HtmlViewerInterface(this), "HtmlViewer");
        // Loads the HTML form from the intent with an empty base URL instead of fetching a page.
        webView.loadDataWithBaseURL("",htmlForm, "text/html", "UTF-8", null);

        webView.setWebViewClient(new WebViewClient() {

            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                // After any page whose URL contains ServerConfig.baseUrl finishes, its full HTML
                // is passed to HtmlViewerInterface.showHTML.
                if(url.contains(ServerConfig.baseUrl)){
                    webView.loadUrl("javascript:window.HtmlViewer.showHTML" +
                            "('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                }
           }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                if(url.contains(ServerConfig.baseUrl)){
                    closeButton.setVisibility(View.VISIBLE);
                }
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // After super.onBackPressed, finish ends this activity.
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        webView = findViewById(R.id.webview);
        closeButton =  findViewById(R.id.webButton);
        progressBar =  findViewById(R.id.progressBar);
        closeButton.setOnClickListener(this);
        requestIntent = getIntent();
        htmlForm = getIntent().getStringExtra("scriptForm");
        // A missing or empty form, compared case-insensitively to "", selects the PaymentTask
        // path; otherwise setupWebView loads the form.
        if(htmlForm==null || htmlForm.equalsIgnoreCase("")) {
            new PaymentTask().execute();
        }else {
            setupWebView(webView);
        }
    }

    /* JavaScript interface registered as "HtmlViewer" */
    public class HtmlViewerInterface
    {
        public Context appContext;

        public HtmlViewerInterface(Context appContext)
        {
            this.appContext = appContext;
        }

        /**
         * Called by the injected script with the page HTML wrapped in html tags.
         */
        @JavascriptInterface
        public void showHTML(String html) {
        }
    }

}
