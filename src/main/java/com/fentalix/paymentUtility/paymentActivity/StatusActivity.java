package com.fentalix.paymentUtility.paymentActivity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Shows the payment result handed over as "transStatus". */
public class StatusActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView status = new TextView(this);
        status.setPadding(48, 48, 48, 48);
        status.setTextSize(20);
        status.setText(getIntent().getStringExtra("transStatus"));
        setContentView(status);
    }
}
