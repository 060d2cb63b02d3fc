/*
 * Lets a user send a message to an administrator about one of their projects. onCreate reads the
 * UserProfile passed in the intent and immediately requests the project list.
 * handleProjectsResponse filters the returned id-to-name map, adds a "Please Select" placeholder
 * at key "0", and fills the spinner. contactToAdmin validates the selection and remarks and sends
 * the request. After a parsed reply the submit button is relabelled CLOSE, so the next tap
 * finishes the activity. Replies arrive through the AppSavyCallback methods and are routed by task
 * code.
 */
package com.fentalix.registration;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fentalix.ATTENDANCE.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import unnamed.AppPreferenceStore;
import unnamed.AppSavyCallback;
import unnamed.BaseActivity;
import unnamed.ErrorNotifier;
import unnamed.LoginApi;
import unnamed.NetworkUtil;
import unnamed.ProjectXmlParser;
import unnamed.ResponseMap;
import unnamed.UserProfile;

public class ContactAdminActivity extends BaseActivity implements AppSavyCallback {

    public UserProfile profileBean;
    public Spinner projectSpinner;
    public TextView messageView;
    public Button submitButton;
    /**
     * Null until the project reply is handled. contactToAdmin turns the spinner position into a
     * project id with keyAt, relying on the spinner list having been built from this same map's
     * values.
     */
    public ResponseMap<String, String> projectMap;
    public EditText remarksEditText;
    public AppPreferenceStore userSession;
    public String accessKey, sessionToken, mobileNo;

    public void contactToAdmin(View view) {
        // The button label doubles as state: once handleContactResponse has set it to CLOSE, a tap
        // only finishes the activity.
        if (submitButton.getText().equals("CLOSE")) {
            finish();
            return;
        }
        String remarks = remarksEditText.getText().toString();
        // Position 0 is rejected as no selection.
        if (projectSpinner.getSelectedItemPosition() == 0) {
            new ErrorNotifier().showMessage(ContactAdminActivity.this, view, "Please Select Project");
            return;
        } else if (remarks.isEmpty()) {
            new ErrorNotifier().showMessage(ContactAdminActivity.this, view, "Please Enter Remarks");
            remarksEditText.requestFocus();
            return;
        }

        Map<String, Object> request = new HashMap<String, Object>();
        int selectedProjectPosition = projectSpinner.getSelectedItemPosition();
        // Guards against submitting before the project list has arrived or when it came back
        // empty.
        if (projectMap != null && projectMap.size() != 0) {

            request.put("PROJECTID", projectMap.keyAt(selectedProjectPosition));
            request.put("MOBILENO", mobileNo);
            request.put("REQUESTMESSAGE", remarks);
            if (NetworkUtil.isConnected(this)) {
                sendContactRequest(request, accessKey, sessionToken);
            } else {
                new ErrorNotifier().showMessage(ContactAdminActivity.this, view, "Please Check Your Network Connection");
            }
        } else {
            new ErrorNotifier().showMessage(ContactAdminActivity.this, view, "Projects Details not found");
        }

    }


    @Override
    public void onResponse(String taskCode, String response) {
        ProjectXmlParser projectXmlParser = new ProjectXmlParser();
        if (taskCode.equalsIgnoreCase("GET_HIERARCHYPROJECTSA")) {
            try {
                ResponseMap<String, String> responseMap = projectXmlParser.parseProjectIds(response);
                handleProjectsResponse(responseMap, null);
            } catch (Exception e) {
                // On a parse failure an empty map and the exception are passed, so the handler
                // takes its failure branch.
                handleProjectsResponse(new ResponseMap<String, String>(), e);
            }
        } else if (taskCode.equalsIgnoreCase("CONTACT_TO_ADMINA")) {
            try {
                ResponseMap<String, String> responseMap = projectXmlParser.parseFlatMap(response);
                handleContactResponse(responseMap, null);
            } catch (Exception e) {
                handleContactResponse(new ResponseMap<String, String>(), e);
            }
        }
    }

    @Override
    public void onFormEvent(String taskCode, String serverMessage, String nID) {

    }

    @Override
    public void onError(String taskCode, Throwable failure) {
        if (taskCode.equalsIgnoreCase("GET_HIERARCHYPROJECTSA")) {
            handleProjectsResponse(new ResponseMap<String, String>(), failure);
            return;
        } else if (taskCode.equalsIgnoreCase("CONTACT_TO_ADMINA")) {
            handleContactResponse(new ResponseMap<String, String>(), failure);
            return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_admin);
        projectSpinner = (Spinner) findViewById(R.id.prjSpinner);
        remarksEditText = (EditText) findViewById(R.id.remarks);
        messageView = (TextView) findViewById(R.id.textView4);
        submitButton = (Button) findViewById(R.id.cntButton);
        userSession = new AppPreferenceStore(getApplicationContext());

        accessKey = userSession.getServerUserId();
        sessionToken = userSession.getRegToken();

        // The caller must pass a UserProfile under "profileBean"; the next line dereferences it.
        profileBean = (UserProfile) getIntent().getExtras().getSerializable("profileBean");

        mobileNo = profileBean.getMobileNo();
        // Replaces the session-store value read above, so requests from this screen use the
        // profile's login as accessKey.
        accessKey = profileBean.getAppSavyLogin();
        // The reply is handled under task code GET_HIERARCHYPROJECTSA.
        requestProjectList(mobileNo, sessionToken);
    }

    public final void sendContactRequest(Map<String, Object> request, String appsavyKey, String sessionToken) {
        LoginApi.contactToAdmin(this, request, appsavyKey, sessionToken);
    }

    public final void requestProjectList(String appSavyLoginId, String sessionToken) {
        LoginApi.getHierarchyProjects(this, appSavyLoginId, sessionToken);

    }

    /**
     * A failure and a null result both show the generic communication error. Otherwise the server
     * MESSAGE is shown as an action message and in messageView, and the button switches to CLOSE
     * whatever that message says.
     */
    public final void handleContactResponse(ResponseMap<String, String> result, Throwable failure) {
        if (failure != null) {
            new ErrorNotifier().showMessage(getApplicationContext(), messageView, getString(R.string.error_communication));
        } else if (result == null) {
            new ErrorNotifier().showMessage(getApplicationContext(), messageView, getString(R.string.error_communication));
        } else {
            new ErrorNotifier().showActionMessage(messageView, result.get("MESSAGE"), "CLOSE");
            messageView.setText(result.get("MESSAGE"));
            submitButton.setText("CLOSE");
        }

    }

    public final void handleProjectsResponse(ResponseMap<String, String> result, Throwable failure) {
        if (failure != null) {
            new ErrorNotifier().showMessage(ContactAdminActivity.this, projectSpinner,
                    "Unable to Getting Projects : " + getString(R.string.error_communication));
        } else {

            // The placeholder is added before filtering and uses key "0", which the filter below
            // keeps.
            result.put("0", "Please Select");
            int size = result.size();
            projectMap = result;
            ArrayList<String> projectList = new ArrayList(projectMap.values());
            // Removal goes through the iterator, so the key set can be changed safely while it is
            // being walked.
            Iterator iterator = projectMap.keySet().iterator();
            while (iterator.hasNext()) {
                String idKey = (String) iterator.next();
                // Keeps only key "241", the placeholder key "0" and any null key; every other
                // entry is dropped from projectMap itself.
                if (idKey != null && !idKey.equalsIgnoreCase("241") && !idKey.equals("0")) {
                    iterator.remove();
                }
            }
            // Rebuilt after filtering so the spinner shows exactly what remains in projectMap.
            projectList = new ArrayList(projectMap.values());
            // When only the placeholder survives the filter, an error is shown, and the spinner
            // still receives an adapter holding just the placeholder.
            if (projectList.size() <= 1) {
                new ErrorNotifier().showMessage(ContactAdminActivity.this, projectSpinner, "Error : Your Details are not found In Project");
            }
            ArrayAdapter<String> projectAdapter = new ArrayAdapter<String>(ContactAdminActivity.this, android.R.layout.simple_list_item_1, projectList);
            projectSpinner.setAdapter(projectAdapter);

        }
    }
}
