package com.fentalix.datadesignstudio;

import static com.fentalix.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fentalix.ATTENDANCE.R;
import com.fentalix.TestServer;
import com.fentalix.paymentUtility.paymentActivity.WebViewActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Checkout: a CHECKOUT control saves the order and pays on the gateway page, which leaves it unpaid. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    /** What the browser does with the self-submitting payment form: posts it and follows the gateway to its return page. */
    static String[] submit(String page) throws Exception {
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(page);
        assertTrue(page, action.find());
        StringBuilder body = new StringBuilder();
        Matcher field = Pattern.compile("name=\"([^\"]+)\" value=\"([^\"]*)\"").matcher(page);
        while (field.find()) body.append(body.length() == 0 ? "" : "&").append(field.group(1)).append('=')
                .append(URLEncoder.encode(field.group(2).replace("&amp;", "&").replace("&quot;", "\"").replace("&#39;", "'"), "UTF-8"));
        HttpURLConnection post = (HttpURLConnection) new URL(action.group(1).replace("&amp;", "&")).openConnection();
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        post.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        assertEquals(302, post.getResponseCode());
        String returnUrl = post.getHeaderField("Location");
        try (InputStream in = new URL(returnUrl).openStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            in.transferTo(b);
            return new String[]{returnUrl, b.toString("UTF-8")};
        }
    }

    @Test
    public void orderIsSavedAndEndsUnpaidOnTheGatewayAndAnEmptyAmountIsRefused() throws Exception {
        MainActivity form = PrintReceiptTest.openForm("Order Checkout");
        String order = "ORD" + System.nanoTime();
        type(form, 51, "499");
        type(form, 52, order);
        type(form, 53, "Ravi Kumar");
        type(form, 54, "9812345678");
        type(form, 55, "ravi@example.com");
        tap(form, 56);
        waitFor("the checkout screen", () -> shadowOf(form).peekNextStartedActivity() != null);
        CheckoutActivity checkout = (CheckoutActivity) follow(form);
        assertEquals(order, text(checkout, R.id.editText_orderid));
        waitFor("the gateway details", () -> !checkout.merchantId.isEmpty());

        type(checkout, R.id.editText_amount, "");
        tap(checkout, R.id.proceedtocheckout);
        waitFor("the refusal", () -> "Something went wrong please reload the form".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(checkout).getNextStartedActivity());

        type(checkout, R.id.editText_amount, "499");
        tap(checkout, R.id.proceedtocheckout);
        waitFor("the gateway page", () -> shadowOf(checkout).peekNextStartedActivity() != null);
        assertEquals("UNPAID", TestServer.get().paymentStatus(order));
        WebViewActivity pay = (WebViewActivity) follow(checkout);
        WebView web = pay.findViewById(R.id.webview);
        String[] returned = submit(shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertTrue(returned[1], returned[1].contains("Payment status: UNPAID"));
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.shouldOverrideUrlLoading(web, returned[0]);
        client.onPageFinished(web, returned[0]);
        assertEquals(View.VISIBLE, pay.findViewById(R.id.webButton).getVisibility());
        tap(pay, R.id.webButton);
        assertTrue(pay.isFinishing());
        assertEquals("UNPAID", TestServer.get().paymentStatus(order));
    }
}
