/*
 * Collects an order id, currency and amount, pre-filling the order id with a random number when
 * the screen is created. On click it checks that currency and amount are non-empty, then starts
 * WebViewActivity with the entered values plus fixed extras. onCreate must call bindViews after
 * setContentView, before the random id is written or any click is handled.
 */
package com.fentalix.paymentUtility.paymentActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fentalix.ATTENDANCE.R;

import unnamed.TextUtil;

public class InitialScreenActivity extends Activity {

    public EditText orderId,currency,amount;

    /**
     * Runs from onCreate after setContentView; until then the three fields are null and onClick
     * would fail.
     */
    public final void bindViews() {
        //bind views in activity
         orderId = (EditText) findViewById(R.id.orderId);
         currency = (EditText) findViewById(R.id.currency);
         amount = (EditText) findViewById(R.id.amount);
    }

    public void showToast(String msg) {
        Toast.makeText(this, "Toast: " + msg, Toast.LENGTH_LONG).show();
    }

    //click action of the activity
    public void onClick(View view) {
        // Only currency and amount are checked below; an empty order id still passes and is sent
        // as is.
        String currencyText = TextUtil.safeValue(currency.getText()).toString().trim();
        String amountText = TextUtil.safeValue(amount.getText()).toString().trim();

        //check mandatory fields for empty values
        if (!currencyText.equals("") && !amountText.equals("")) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("order_id", TextUtil.safeValue(orderId.getText()).toString().trim());
            intent.putExtra("currency", TextUtil.safeValue(currency.getText()).toString().trim());
            intent.putExtra("amount", TextUtil.safeValue(amount.getText()).toString().trim());
            // Access code, merchant id and the URL extras go out empty and both names are fixed;
            // WebViewActivity reads them back under these same keys.
            intent.putExtra("access_code", "");
            intent.putExtra("merchant_id", "");
            intent.putExtra("redirect_url", "");
            intent.putExtra("cancel_url", "");
            intent.putExtra("rsa_key_url", "");
            intent.putExtra("shipping_name", "ALEX SAMPLE");
            intent.putExtra("billing_name", "ALEX SAMPLE");
            startActivity(intent);
        } else {
            showToast("All parameters are mandatory.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initial_screen);
        bindViews();

        //generate a random order id
        Integer randomOrderId = TextUtil.randomInt(0, 9999999);
        orderId.setText(randomOrderId.toString());

    }

}
