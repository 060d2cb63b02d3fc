/*
 * Sets, changes or resets a four-character PIN for one project, with the mode taken from the
 * intent's "operation" extra. RESET shows the current-PIN field and hides the security question;
 * FORGOT and any other value hide the current-PIN field. pinProcess checks the visible fields with
 * validateInputs and hands the values to sendPinRequest, which calls AppSavyRepository with this
 * activity as its callback. The reply arrives in onResponse, which saves the new PIN in
 * AppPreferenceStore on success and closes the screen. storedPin, read in onCreate, is what a
 * typed current PIN is compared against.
 */
package com.fentalix.datadesignstudio;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.fentalix.ATTENDANCE.R;
import com.fentalix.java_beans.ProjectBean;

import androidx.appcompat.app.ActionBar;
import unnamed.AppPreferenceStore;
import unnamed.AppSavyCallback;
import unnamed.AppSavyRepository;
import unnamed.BaseActivity;
import unnamed.ErrorLogger;
import unnamed.ResponseMap;
import unnamed.ProjectXmlParser;
import unnamed.ViewStyler;

public class PassCodeActivity extends BaseActivity implements AppSavyCallback {

	public EditText currentPin, enterPin, reEnterPin, securityAnswer;
	public Spinner questionSpinner;
	public Button generatePinButton;

	public ProjectBean projectBean;

	/**
	 * operation selects the mode, storedPin holds the locally saved PIN for the project, and
	 * savyLogin is the login sent with every repository call.
	 */
	public String operation, storedPin, savyLogin;

	public AppPreferenceStore database;

	public ActionBar actionBar;
	public LinearLayout bodyLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pass_code);

		actionBar = getActionBarHost();

		currentPin = (EditText) findViewById(R.id.currentPin);
		enterPin = (EditText) findViewById(R.id.enterPin);
		reEnterPin = (EditText) findViewById(R.id.reEnterPin);
		securityAnswer = (EditText) findViewById(R.id.securityAnswer);
		questionSpinner = (Spinner) findViewById(R.id.questionSpinner);
		generatePinButton = (Button) findViewById(R.id.generatePin);
		bodyLayout = (LinearLayout) findViewById(R.id.body);
		projectBean = (ProjectBean) getIntent().getParcelableExtra("projectBean");
		operation = getIntent().getStringExtra("operation");
		savyLogin = getIntent().getStringExtra("appSavyLogin");
		// Comparisons ignore case, so "reset" also takes this branch; anything that is not RESET
		// or FORGOT, including "setPin", gets the generate layout.
		if (operation.equalsIgnoreCase("RESET")) {
			generatePinButton.setText("CHANGE PIN");
			currentPin.setVisibility(View.VISIBLE);
			questionSpinner.setVisibility(View.GONE);
			securityAnswer.setVisibility(View.GONE);
		} else if (operation.equalsIgnoreCase("FORGOT")) {
			generatePinButton.setText("RESET PIN");
			currentPin.setVisibility(View.GONE);
		} else {
			generatePinButton.setText("GENERATE PIN");
			enterPin.requestFocus();
			currentPin.setVisibility(View.GONE);
		}

		if (projectBean != null) {
			bodyLayout.setBackgroundColor(projectBean.getAppBgColor());
			ViewStyler.applyActionBarBackground(getApplicationContext(), projectBean, getActionBarHost());
			ViewStyler.applyEditTextColors(getApplicationContext(), projectBean, currentPin);
			ViewStyler.applyEditTextColors(getApplicationContext(), projectBean, enterPin);
			ViewStyler.applyEditTextColors(getApplicationContext(), projectBean, reEnterPin);
			ViewStyler.applyEditTextColors(getApplicationContext(), projectBean, securityAnswer);
			ViewStyler.applyButtonStyle(getApplicationContext(), projectBean, generatePinButton);
		}

		// Must run after actionBar is assigned above, since the title update reads and writes it.
		updateActionBarTitle();

		database = new AppPreferenceStore(this);

		// Read once here; validateInputs and pinProcess compare the typed current PIN with this
		// copy.
		storedPin = database.getPin(projectBean.getProjectId());
	}

	public final void updateActionBarTitle() {
		// The title is captured before it is replaced, so the subtitle is built from the earlier
		// title, as "<earlier title> - <application name>".
		String actionBarCurrentTitle = actionBar.getTitle().toString();

		if (operation.equalsIgnoreCase("setpin")) {
			actionBar.setTitle("PIN SETUP");
		} else if (operation.equalsIgnoreCase("FORGOT")) {
			actionBar.setTitle("RESET PIN");
		} else if (operation.equalsIgnoreCase("RESET")) {
			actionBar.setTitle("CHANGE PIN");
		}

		String subTitle = actionBarCurrentTitle + " - " + projectBean.getApplicationNameMultilingual();
		actionBar.setSubtitle(subTitle);

	}

	/**
	 * Only "setPin", in any case, goes to generatePin; RESET and FORGOT both go to updatePin,
	 * which also receives the operation and the old PIN, an empty string for FORGOT.
	 */
	public final void sendPinRequest(String newPin, String questionId, String answer, String operation, String oldPassword) {
		AppSavyRepository savyRepository = new AppSavyRepository(this);

		if (operation.equalsIgnoreCase("setPin")) {
			savyRepository.generatePin(savyLogin, projectBean.getProjectId(), newPin, questionId, answer);
		} else {
			savyRepository.updatePin(savyLogin, projectBean.getProjectId(), oldPassword, questionId, answer, newPin, operation);
		}

	}

	@Override
	public void onResponse(String tag, String responseBody) {
		ProjectXmlParser parser = new ProjectXmlParser(this);
		try {
			ResponseMap<String, String> resultMap = parser.parseFlatMap(responseBody);
			// Only a STATUS of "1" counts as success. The PIN saved locally is read from enterPin
			// when the reply arrives, not when the request was sent.
			if (resultMap.get("STATUS").equals("1")) {
				database.savePin(projectBean.getProjectId(), enterPin.getText().toString());
				Toast.makeText(getApplicationContext(), "PIN GENERATED/CHANGED SUCCESSFULLY", Toast.LENGTH_LONG).show();
				finish();
			} else {
				// Any other status shows the server's MESSAGE text and keeps the screen open for
				// another attempt.
				Toast.makeText(getApplicationContext(), resultMap.get("MESSAGE"), Toast.LENGTH_LONG).show();
			}
		} catch (Exception ex) {
			// A parse failure or anything thrown while handling the reply ends here; the PIN is
			// then neither saved nor the screen closed.
			Toast.makeText(getApplicationContext(), "Error : PIN NOT UPDATED DUE TO - " + ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onFormEvent(String tag, String message, String responseCode) {

	}

	@Override
	public void onError(String tag, Throwable error) {
		// Transport or internal failures only show a toast and log the error; nothing is saved and
		// the screen stays open.
		Toast.makeText(getApplicationContext(), "Error : PIN NOT UPDATED DUE TO Internal/Communication Failure ", Toast.LENGTH_LONG).show();
		ErrorLogger.log(error);
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, each with its own short toast. A
	 * field is checked only while VISIBLE, so fields hidden by the mode are skipped. Example in
	 * RESET mode: current "1234" equal to storedPin and "5678" typed twice passes every check.
	 */
	public final boolean validateInputs() {
		// check security question selection
		if (questionSpinner.getVisibility() == View.VISIBLE && questionSpinner.getSelectedItemPosition() == 0) {
			Toast.makeText(getApplicationContext(), "Security Quersion Not Selected", Toast.LENGTH_SHORT).show();
			return false;
		}

		// security answer check
		if (securityAnswer.getVisibility() == View.VISIBLE && securityAnswer.getText().toString().equalsIgnoreCase("")) {
			Toast.makeText(getApplicationContext(), "Security Answer Not Provided", Toast.LENGTH_SHORT).show();
			return false;

		}

		// current pin field check
		if (currentPin.getVisibility() == View.VISIBLE && (currentPin.getText().toString().length() != 4)) {
			Toast.makeText(getApplicationContext(), "4 digit current pin not entered", Toast.LENGTH_SHORT).show();
			return false;
		}

		// Runs only after the length check passes, so only a four-character entry is compared with
		// storedPin, ignoring case.
		if (currentPin.getVisibility() == View.VISIBLE && !(currentPin.getText().toString().equalsIgnoreCase(storedPin))) {
			Toast.makeText(getApplicationContext(), "Invalid Current Pin", Toast.LENGTH_SHORT).show();
			return false;
		}

		// enter pin check
		if (enterPin.getVisibility() == View.VISIBLE && (enterPin.getText().toString().length() != 4)) {
			// Length counts characters, so any four characters pass this check.
			Toast.makeText(getApplicationContext(), "New PIN must be 4 digit long", Toast.LENGTH_SHORT).show();
			return false;
		}

		// reenter pin check
		if (reEnterPin.getVisibility() == View.VISIBLE && (reEnterPin.getText().toString().length() != 4)) {
			Toast.makeText(getApplicationContext(), "4 digit current pin not entered", Toast.LENGTH_SHORT).show();
			return false;
		}

		// Runs whatever the visibility, so the new PIN and its re-entry must match in every mode.
		if (!(enterPin.getText().toString().equalsIgnoreCase(reEnterPin.getText().toString()))) {
			Toast.makeText(getApplicationContext(), "PIN and RE-Enter pin miss match", Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	/**
	 * Field values are read before validation, but nothing is sent unless validateInputs passes.
	 * An operation that matches none of the three branches sends nothing.
	 */
	public void pinProcess(View args) {

		String newPin = enterPin.getText().toString();
		String questionId = String.valueOf(questionSpinner.getSelectedItemId());
		String answer = securityAnswer.getText().toString();

		if (!validateInputs()) {
			return;
		}

		if (operation.equalsIgnoreCase("setPin")) {
			sendPinRequest(newPin, questionId, answer, operation, "");
		} else if (operation.equalsIgnoreCase("RESET")) {
			String enteredCurrentPin = currentPin.getText().toString();
			String newPinInput = enterPin.getText().toString();
			// Repeats the current-PIN check from validateInputs. The stored PIN, not the typed
			// one, is sent as the old password, and question and answer go as empty strings.
			if (storedPin.equalsIgnoreCase(enteredCurrentPin)) {
				sendPinRequest(newPinInput, "", "", operation, storedPin);
			} else {
				Toast.makeText(getApplication(), "Invalid Current PIN", Toast.LENGTH_LONG).show();
			}
		} else if (operation.equalsIgnoreCase("FORGOT")) {
			sendPinRequest(newPin, questionId, answer, operation, "");
		}
	}

}
