package com.fentalix.datadesignstudio;

import static com.fentalix.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.Spinner;

import com.fentalix.ATTENDANCE.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** After a save, the receipt of the form is printed on a paired Bluetooth ESC/POS printer. */
@RunWith(RobolectricTestRunner.class)
public class PrintReceiptTest {

    /** A new user opens the form with this caption from the home menu. */
    public static MainActivity openForm(String caption) throws Exception {
        MainActivity form = FormEngineTest.open(null, null, null, caption);
        waitFor("the form's controls", () -> form.controlsById.size() > 0);
        return form;
    }

    /** Gets a code for the mobile in the verified text box and enters it. */
    public static void verifyMobile(MainActivity form, int controlId, String mobile) throws Exception {
        type(form, controlId, mobile);
        tap(form, R.id.gtOtp);
        waitFor("the OTP field", () -> form.findViewById(R.id.otpTxt).isShown());
        type(form, R.id.otpTxt, otp(mobile));
        tap(form, R.id.otpVal);
        waitFor("the verification", () -> form.findViewById(R.id.gtOtp).getVisibility() == View.GONE);
    }

    static BluetoothDevice pairPrinter() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("P25");
        shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        return printer;
    }

    /** What the app writes to the printer's socket, read until the receipt's last line has arrived. */
    static String printed(BluetoothDevice printer, Runnable print) throws Exception {
        InputStream sink = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getOutputStreamSink();
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        Thread reader = new Thread(() -> {
            try {
                for (int b; !got.toString("US-ASCII").contains("18005550100") && (b = sink.read()) >= 0; ) got.write(b);
            } catch (Exception ignored) { }
        });
        reader.start();
        print.run();
        for (long end = System.currentTimeMillis() + 10000; reader.isAlive() && System.currentTimeMillis() < end; Thread.sleep(20))
            idle();
        return new String(got.toByteArray(), StandardCharsets.US_ASCII);
    }

    @Test
    public void savedReceiptIsPrintedOnThePairedPrinter() throws Exception {
        BluetoothDevice printer = pairPrinter();
        MainActivity form = openForm("Payment Receipt");
        type(form, 41, "Ravi Kumar");
        verifyMobile(form, 42, "9812345678");
        type(form, 43, "250");
        type(form, 44, "May");
        tap(form, 45);
        waitFor("the print offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString().equals("Print"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        FormEngineTest.settle();
        PrinterActivity print = (PrinterActivity) follow(form);

        print.listPrinter(print.findViewById(R.id.show));
        Spinner spinner = print.findViewById(R.id.spinner);
        assertEquals("P25", spinner.getItemAtPosition(1));
        spinner.setSelection(1);
        idle();
        String receipt = printed(printer, () -> print.connect(print.findViewById(R.id.connect)));
        assertTrue(receipt, receipt.startsWith("\u001b@"));
        assertTrue(receipt, receipt.contains("Ravi Kumar") && receipt.contains("9812345678") && receipt.contains("Rs 250.")
                && receipt.contains("Two Hundred Fifty Only") && receipt.contains("month of May"));
        print.close(print.findViewById(R.id.close));
        assertTrue(print.isFinishing() && !print.printerConnection.isConnected());
    }
}
