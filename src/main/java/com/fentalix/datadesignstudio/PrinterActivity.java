/*
 * Prints a receipt on a paired Bluetooth printer. The launching intent's "list" extra is JSON
 * parsed into an ordered map and turned by buildReceipt into encoded bytes, and a
 * PrinterConnection is created whose onConnected callback sends those bytes as soon as a
 * connection opens. The user lists bonded devices into the spinner and picks one; connect resolves
 * the choice to an index into the bonded-device list, saves the printer name in SharedPreferences
 * and opens or closes the connection. The static selectedPrinterIndex and the saved name carry the
 * choice to later instances, and close and onDestroy disconnect while still connected.
 */
package com.fentalix.datadesignstudio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fentalix.ATTENDANCE.R;
import com.fentalix.printer.P25ConnectionException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.BaseActivity;
import unnamed.DateFormatter;
import unnamed.ErrorLogger;
import unnamed.EscPosEncoder;
import unnamed.NumberToWords;
import unnamed.PrinterConnection;
import unnamed.ReceiptFormatter;
import com.google.gson.reflect.TypeToken;

public class PrinterActivity extends BaseActivity {

	public Button turnOnButton, showButton, connectButton, closeButton;
	public Spinner printerSpinner;
	public TextView configuredPrinterText, statusText;
	public BluetoothAdapter bluetoothAdapter;
	public PrinterConnection printerConnection;

	public BluetoothDevice selectedDevice;
	/**
	 * Static, so the value outlives this activity and is shared by every instance. It is a
	 * position in the bonded-device list, not in the spinner.
	 */
	public static int selectedPrinterIndex = -1; // Default: Not selected
	public List<BluetoothDevice> deviceList;
	/**
	 * Spinner entries: one leading entry that is not a device name, then one name per bonded
	 * device.
	 */
	public ArrayList spinnerItems = new ArrayList();
	public Map<String, String> receiptData;
	public byte[] receiptBytes;
	public Set<BluetoothDevice> bondedDevices;
	public String savedPrinterName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.print_layout);

		String receiptList = getIntent().getStringExtra("list");

		Gson gson = new Gson();

		// A LinkedHashMap keeps the JSON key order, which becomes the order of the receipt lines.
		receiptData = gson.fromJson(receiptList, new TypeToken<LinkedHashMap<String, String>>() {
		}.getType());

		turnOnButton = (Button) findViewById(R.id.turnOn);
		showButton = (Button) findViewById(R.id.show);
		connectButton = (Button) findViewById(R.id.connect);
		closeButton = (Button) findViewById(R.id.close);
		printerSpinner = (Spinner) findViewById(R.id.spinner);
		configuredPrinterText = (TextView) findViewById(R.id.textView1);
		statusText = (TextView) findViewById(R.id.textView2);
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter.isEnabled()) {
			turnOnButton.setEnabled(false);
			// get saved previous printer
			savedPrinterName = getSavedPrinterName();
			configuredPrinterText.setText("Bluetooth Configured Device = " + savedPrinterName);
			// Restores the saved printer so connect works without touching the spinner; an empty
			// or unknown saved name gives -1.
			selectedPrinterIndex = findDeviceIndex(savedPrinterName);
		}

		else {
			configuredPrinterText.setText("Please Turned On bluetooth");
		}

		// OnItemSelected Listener
		printerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String selectedItem = (String) parent.getAdapter().getItem(position);
				Toast.makeText(getApplicationContext(), selectedItem + " position = " + position, Toast.LENGTH_LONG).show();
				connectButton.setEnabled(true);

				// Find the Index of printer Name after selection
				if (position != 0) {
					selectedPrinterIndex = findDeviceIndex(selectedItem);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Built here with the date and time of this moment; print rebuilds it when tapped.
		receiptBytes = buildReceipt(receiptData);
		// set up the (bluetooth) printer connection here; it is kept in a field
		// across method calls.

		if (printerConnection == null) {
			// The callback reports connection changes in statusText and sends the prepared receipt
			// bytes on connect, so a successful connect prints without another tap.
			printerConnection = new PrinterConnection(new PrinterConnection.Callback() {
				@Override
				public void onConnected() {
					// Send the receipt immediately after connecting
					sendReceipt(PrinterActivity.this, receiptBytes);
				}

				@Override
				public void onDisconnected() {
					statusText.setText("Printer Connection Disconnected");

				}

				@Override
				public void onCancelled() {
					statusText.setText("Printer Connection Cancelled");

				}

				@Override
				public void onError(String message) {
					statusText.setText("Error : " + message);

				}

				@Override
				public void onReady() {
				}
			});
		}

		else {
			writeToPrinter(receiptBytes);

		}

	}

	/*
	 * Show list of available printers
	 */
	public void listPrinter(View args) {

		bondedDevices = bluetoothAdapter.getBondedDevices();
		spinnerItems.clear();

		deviceList = new ArrayList<>(bondedDevices);

		// The leading entry tells the user whether any paired device exists; device names follow
		// either way.
		if (bondedDevices.size() == 0) {
			statusText.setText("No Paired Bluetooth Devices. Please Pare Device First and try to connect");
			spinnerItems.add("No Paired Device");
		} else {
			statusText.setText("Please choose Devices from dropdown list and connect for print");
			spinnerItems.add("Please Select");
		}
		for (BluetoothDevice device : bondedDevices) {
			spinnerItems.add(device.getName());
		}

		Toast.makeText(getApplicationContext(), "Showing Paired Devices", Toast.LENGTH_SHORT).show();

		ArrayAdapter adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, spinnerItems);
		printerSpinner.setAdapter(adapter);

		// Set saved printer as selected
		if (spinnerItems.contains(savedPrinterName)) {
			int position = adapter.getPosition(savedPrinterName);
			printerSpinner.setSelection(position);
		}

	}

	/*
	 * Device connect to Printer
	 * 
	 */

	public void connect(View args) {

		if (selectedPrinterIndex == -1) {
			statusText.setText("Printer Not selected for print");
		} else {
			connectToDevice(selectedPrinterIndex);
			// Disabling the pressed view blocks a second tap while the connection attempt runs.
			args.setEnabled(false);
		}

	}

	public final void connectToDevice(int index) {

		// The device list is refreshed only while Bluetooth is on. When it is off, a list loaded
		// earlier is reused, and with none loaded the user is asked to turn Bluetooth on.
		if (bluetoothAdapter.isEnabled()) {
			bondedDevices = bluetoothAdapter.getBondedDevices();
			deviceList = new ArrayList<>(bondedDevices);
		}

		if (deviceList == null) {
			statusText.setText("Please Turned On bluetooth");
			return;
		}

		// index was computed by findDeviceIndex from the bonded set, in the same order this list
		// is built from.
		selectedDevice = deviceList.get(index);
		String printerName = selectedDevice.getName();
		// The name is saved before connecting, so it is remembered even when the connection later
		// fails.
		savePrinterName(printerName);

		// Pair Test

		if (selectedDevice.getBondState() == BluetoothDevice.BOND_NONE) {
			try {
				pairDevice(selectedDevice);
			} catch (Exception e) {
				showToast("Failed to pair device");
				return;
			}
		}

		try {
			// Works as a toggle: an open connection is closed instead of reconnected. Connection
			// exceptions are only logged.
			if (!printerConnection.isConnected()) {
				try {
					printerConnection.connect(selectedDevice);
				} catch (P25ConnectionException e) {
					ErrorLogger.log(e);
				}

			} else {
				printerConnection.disconnect();
			}

		} catch (P25ConnectionException e) {
			ErrorLogger.log(e);
		}

	}

	/*
	 * Find Device index from bonded bluetooth devices
	 */

	public int findDeviceIndex(String name) {
		bondedDevices = bluetoothAdapter.getBondedDevices();
		List<BluetoothDevice> devices = new ArrayList<>(bondedDevices);
		// Find the Index of printer Name after selection
		int indexSelectedPrinter = -1;
		for (int i = 0; i < devices.size(); i++) {
			if (devices.get(i).getName().equalsIgnoreCase(name)) {
				indexSelectedPrinter = i;
				break;
			}
		}
		return indexSelectedPrinter;
	}

	/*
	 * showing bluetooth dialog box for enabled and visible start
	 */

	public void turnOn(View args) {
		if (!bluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// Starts the system request to enable Bluetooth; the toast after it appears at once,
			// before the user answers.
			startActivityForResult(enableBtIntent, 0);
			Toast.makeText(getApplicationContext(), "Bluetooth Turned On", Toast.LENGTH_LONG).show();

		}

		else {
			Toast.makeText(getApplicationContext(), "Bluetooth Turned On", Toast.LENGTH_LONG).show();
		}
	}

	public void visible(View args) {
		Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
		startActivityForResult(discoverableIntent, 0);
	}

	/*
	 * for disabled
	 */
	public void off(View args) {
		bluetoothAdapter.disable();
		Toast.makeText(getApplicationContext(), "Turned off", Toast.LENGTH_LONG).show();
	}

	/*
	 * Method for close the printer
	 */

	public void close(View args) {
		// Disconnects only an open connection; the screen closes either way.
		if (printerConnection.isConnected()) {
			disconnectPrinter();
		}
		finish();
	}

	/*
	 * ========----- This method is Using for disconnect from the printer ----- =========
	 */

	public final void disconnectPrinter() {
		if (printerConnection != null) {
			try {
				// The spinner name is saved only when a device entry rather than position 0 is
				// chosen and the spinner reports itself selected. After disconnecting, the
				// activity finishes.
				boolean isSpinnerExists = ((printerSpinner.getSelectedItemPosition() != 0) && printerSpinner.isSelected());
				if (isSpinnerExists) {
					savePrinterName(printerSpinner.getSelectedItem().toString());
				}
				printerConnection.disconnect();
				statusText.setText("Device Printed and disconnected");
				finish();
			} catch (P25ConnectionException e) {
				ErrorLogger.log(e);
			}
		}
	}

	/*
	 * Write to printer
	 */
	public final void writeToPrinter(byte[] bytes) {
		try {
			// Failures are logged only; callers get no signal that the write failed.
			printerConnection.printBytes(bytes);
		} catch (P25ConnectionException e) {
			ErrorLogger.log(e);
		}
	}

	/*
	 * for pairing
	 */

	public final void pairDevice(BluetoothDevice device) throws Exception {
		try {
			// createBond is called through reflection. A failure is logged and rethrown so
			// connectToDevice can show its toast and stop.
			Method method = Class.forName("android.bluetooth.BluetoothDevice").getMethod("createBond");
			method.invoke(device);
		} catch (Exception e) {
			ErrorLogger.log(e);
			throw e;
		}
	}

	/*
	 * Getting saved printer name
	 */
	public final String getSavedPrinterName() {
		SharedPreferences prefs = getApplicationContext().getSharedPreferences("printer", Context.MODE_PRIVATE);
		// Empty string when no printer has been saved yet, which findDeviceIndex turns into -1
		// unless a device has an empty name.
		return prefs.getString("PrinterName", "");
	}

	/*
	 * Saving the printer name
	 */

	public final void savePrinterName(String name) {
		SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("printer", Context.MODE_PRIVATE).edit();
		editor.putString("PrinterName", name);
		// apply makes the new name visible to later reads at once and writes it to storage in the
		// background.
		editor.apply();
	}

	public final void showToast(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}

	/*
	 * Print button click
	 */

	public void print(View args) {
		if (printerConnection.isConnected()) {
			// Rebuilds the receipt so the printed date and time match the moment of the tap.
			byte[] bytes = buildReceipt(receiptData);
			PrinterActivity.sendReceipt(this, bytes);

		} else {
			Toast.makeText(args.getContext(), "Printer is Connecting. Please wait and try after", Toast.LENGTH_LONG).show();
		}

	}

	public static void sendReceipt(PrinterActivity act, byte[] src) {
		act.writeToPrinter(src);
	}

	// build and return a byte[] suitable for use when printing a simple receipt, ASCII only, no bit-image

	public static byte[] buildReceipt(Map<String, String> receipt) {

		// Builds a header block, a DATE line, one line per map entry in map order, a dash line and
		// a footer that repeats the PAYMENT RECEIVED value in figures and words together with the
		// Usage Month. Every label and value pair is laid out by ReceiptFormatter at a width of 32
		// characters.
		String OFFICE_NAME = "CITY MUNICIPAL BOARD";

		String ACTS = "(Under Act. Solid Waste Management-SWM 2016 Rule)";

		String PAID_HEADER = "PAYMENT RECEIPT  ";
		String userCharges = "\nUser Charges-" + OFFICE_NAME + "\n       -------------------" + "\n" + ACTS
				+ "\n    --------------------------" + "\n         " + PAID_HEADER + "\n" + "--------------------------------";
		String header = userCharges + "";

		// Get Current Date and Time
		long currentTime = System.currentTimeMillis();
		String dateTime = DateFormatter.format(currentTime, "MMM dd, yyyy");
		String time = DateFormatter.format(currentTime, "hh:mm a");

		StringBuffer output = new StringBuffer(100);

		String headerWithEscape = header + "\n";
		output.append(headerWithEscape);

		Set keys = receipt.keySet();

		// Append Current date and Time on top of receipt
		String formatedLine = ReceiptFormatter.formatLine("DATE" + "\t:", dateTime + " " + time, 32);
		output.append(formatedLine + "\n");

		for (Object key : keys) {
			String receiptLabel = key + "\t" + ":";
			// Line breaks are stripped from values so each entry stays on one formatted line.
			String receiptValue = receipt.get(key).replace("\n", "");
			String formattedLine = ReceiptFormatter.formatLine(receiptLabel, receiptValue, 32);
			output.append(formattedLine + "\n");
		}
		String footerLetter = "";
		String DASH_LINE = "-------------------------------";
		String TOLL_FREE = "Tollfree Number : 18005550100";
		output = output.append(DASH_LINE + "\n");

		String paidAmount = receipt.get("PAYMENT RECEIVED");
		// A missing amount is spelled as zero. Only the whole rupees are spelled, so "12.50" gives
		// twelve.
		String wordsAmount = NumberToWords.toWords(paidAmount == null ? 0 : (int) Double.parseDouble(paidAmount));

		footerLetter = "* Received with thanks Rs " + paidAmount + ".\n(Rupees.-" + wordsAmount + " Only.) towards User Charges for garbage collection for the month of "
				+ receipt.get("Usage Month") + "\n" + TOLL_FREE + "\n\n\n";

		// A final newline follows the footer, which itself ends in three blank lines.
		String line = output.append(footerLetter).toString() + "\n";

		// The text is encoded by EscPosEncoder together with four control bytes passed through
		// unchanged from here.
		return EscPosEncoder.encode(line, (byte) 0x00, (byte) 0x31, (byte) 0x1a, (byte) 0x00);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		/*
		 * close open printer connection
		 */
		if (printerConnection.isConnected()) {
			disconnectPrinter();
		}
	}

}
