/*
 * Shows the form data files saved in the project's outbox and sent folders as a list of display
 * names, and lets the user delete, edit, inspect or upload them. onCreate builds one LinkedHashMap
 * from display name to absolute path with listPendingFiles. It then shares that map and a list of
 * its keys with the list callbacks and with the upload button's UploadClickListener, so a delete
 * also shrinks what a later upload sends. Editing parses the chosen file in LoadFileTask off the
 * UI thread, and openMatchingForm then launches MainActivity for the form whose name sits between
 * underscores in the file name.
 */
package com.fentalix.menu;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.fentalix.ATTENDANCE.R;
import com.fentalix.datadesignstudio.MainActivity;
import com.fentalix.files.offline.ShowOfflineFileDetails;
import com.fentalix.java_beans.ControlBean;
import com.fentalix.java_beans.FileNamePopulation;
import com.fentalix.java_beans.FormBean;
import com.fentalix.java_beans.ProjectBean;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import unnamed.AppPreferenceStore;
import unnamed.AwsConfig;
import unnamed.BaseActivity;
import unnamed.OfflineFileManager;
import unnamed.PendingFileAdapter;
import dmax.dialog.SpotsDialog;
import unnamed.PathUtils;
import unnamed.SaveMode;
import unnamed.ThemeColors;
import unnamed.XmlFormParser;

public class PendingFileList extends BaseActivity {

	private static final String EMPTY_STRING = "";
	/**
	 * Set on each upload to the project id plus "_17"; object keys are built from uploadPrefix,
	 * which gets the same value.
	 */
	public transient String projectTag = EMPTY_STRING;
	/**
	 * Starting value only; uploadToS3 sets identityPoolId, region and this field again from the
	 * package name before each upload.
	 */
	public transient String bucketName = "facerekogitiontest";
	public String	identityPoolId ;
	public Regions region;	
	public ListView listView;
	public PendingFileAdapter adapter;
	/**
	 * One entry per key of the pending file map, in map order; the adapter shows this list and
	 * removes rows from it on delete.
	 */
	public final List<FileNamePopulation> fileNames = new ArrayList<FileNamePopulation>();
	public ProjectBean project;
	public ProgressDialog progressDialog;
	/**
	 * Set from the "formBean" extra; while null, tapping a row only shows "Operation Not allowed"
	 * and buildDisplayName leaves form ids in names.
	 */
	public FormBean form = null;
	public ArrayList<ControlBean> controls = null;
	public ArrayList<FormBean> forms = null;
	public AppPreferenceStore dbHelper;
	public SaveMode fileMode;
	public Button uploadButton;
	public transient String uploadPrefix = EMPTY_STRING;
	
	/**
	 * Uploads each name in displayNames, reading the local file that filePaths maps it to. The loop
	 * runs filePaths.size() times but indexes displayNames, so both must hold the same names in the
	 * same count.
	 * An exception stops the remaining uploads and is thrown on to the caller.
	 */
	public final void uploadToS3(Map<String, String> filePaths, ArrayList<String> displayNames) {
		try {
			
			// For a project id of 42 both become "42_17", so each file goes to the key
			// "42_17/<display name>".
			projectTag = project.getProjectId()+"_17";
			uploadPrefix = project.getProjectId()+"_17";
						
			// The package name, compared ignoring case, picks one of three sets of pool, region
			// and bucket; any other package uses the last branch.
			if(getApplicationContext().getPackageName().equalsIgnoreCase("com.fentalix.CHBEATBOOK")) {
				identityPoolId = "us-east-1:YOUR_BEATBOOK_IDENTITY_POOL_ID";
				region =  AwsConfig.primaryRegion; 
				bucketName = "facerekogitiontest";
			}
			else
			{
				if(getApplicationContext().getPackageName().equalsIgnoreCase("com.fentalix.ATTENDANCE")) {
					identityPoolId = "ap-south-1:YOUR_ATTENDANCE_IDENTITY_POOL_ID";
					region =  AwsConfig.secondaryRegion; 
					bucketName = "facerekognitionsamplenew";
				}
				else
				{
					identityPoolId = "ap-south-1:YOUR_DEFAULT_IDENTITY_POOL_ID";
					region =  AwsConfig.secondaryRegion; 
					bucketName = "facerekogitiontest";
				}
			}

			// The provider gets temporary credentials from the identity pool in the given region
			// and caches them, and the client signs its requests with them.
			CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(getApplicationContext(),
					identityPoolId, // Identity Pool ID
					region
					);

			AmazonS3Client s3Client = new AmazonS3Client(credentialsProvider);
			// Points the client at the same region as the identity pool.
			s3Client.setRegion(Region.getRegion(region));
			for(int i=0; i<filePaths.size(); i++){
				PutObjectRequest putObjectRequest = new PutObjectRequest(bucketName, uploadPrefix.trim()+"/"+ displayNames.get(i),
						new File(filePaths.get(displayNames.get(i))));
				// Each object is stored with the private canned ACL, which grants access to the
				// bucket owner only.
				putObjectRequest.withCannedAcl(CannedAccessControlList.Private);
				putObjectRequest.withGeneralProgressListener(new ProgressListener() {
					public void progressChanged(ProgressEvent event) {

					}
				});
				// putObject blocks until the object is stored, so this method runs on the thread
				// that UploadRunnable starts rather than on the UI thread; files go one at a time
				// in list order.
				s3Client.putObject(putObjectRequest);
			}
		} catch (Exception ex) {
			// Every failure leaves as a RuntimeException, which UploadRunnable catches to show
			// "Upload failed".
			throw new RuntimeException(ex);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The transition override comes after super.onBackPressed() has finished the activity.
		animateBack();
	}
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.pending_file_list);
	    
	    Intent gettingParamsFromLauncher = getIntent();
	    dbHelper = new AppPreferenceStore(getApplicationContext());
	    project = gettingParamsFromLauncher.getParcelableExtra("projectBean");

		// The action bar takes the project's color when a project was passed, else the theme's
		// color.
		if (project != null) {
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(project.getActBarBgColor()));
		}else{
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(new ThemeColors(getApplicationContext()).getActionBarColor()));
		}	    

	    
	    // An empty form name is the only case in which the upload button is made visible below.
	    String formName = gettingParamsFromLauncher.getExtras().get("FormName").toString();
	    //Check Intent contains formBean
	    if(gettingParamsFromLauncher.hasExtra("formBean")) {
	    	form = (FormBean) gettingParamsFromLauncher.getSerializableExtra("formBean");
	    }
		/* Get all controlBeans of based on FormID  */			
		try {
			if(form!=null) {
				// On failure a toast shows the message and controls stays null.
				controls=dbHelper.getControlBeans(form.getFormId());
			}
		}catch(Exception ex) {
			Toast.makeText(PendingFileList.this, ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
		}
	    // All forms of the project; openMatchingForm looks up the target form by name in this
	    // list.
	    forms = dbHelper.getFormBeans(project.getProjectId());
	    // form is read above, before listPendingFiles runs, because buildDisplayName uses it to
	    // turn form ids in file names into the form name.
	    listView = (ListView) findViewById(R.id.listView1);
		/* List Pending Files */
	    final   Map<String, String> fileMap = listPendingFiles(formName);    
	    /* Wrap each file name for the list adapter */
	    final ArrayList<String> displayNames  = new ArrayList<String>(fileMap.keySet());
	    // Keys come in the map's insertion order, outbox files first and then sent files, so list
	    // positions match map order.
	    for (int i = 0; i < displayNames.size(); i++) {
	    	fileNames.add(new FileNamePopulation(displayNames.get(i)));
		}
	    /* description this is a listviw of fileNames */
	    listView = (ListView) findViewById(R.id.listView1);
	    uploadButton = (Button) findViewById(R.id.uploads3);
	    // Shown only for the all-forms view (empty form name) with at least one file.
	    if(formName.equalsIgnoreCase("") && displayNames.size()>0){
	    	uploadButton.setVisibility(View.VISIBLE);	
	    }

	    // The listener holds the same map and list objects that the delete action edits, so
	    // removed files are not uploaded.
	    uploadButton.setOnClickListener(new UploadClickListener(this, fileMap, displayNames));			
	    adapter = new PendingFileAdapter(this, R.layout.pending_file_list_items, fileNames);
	    listView.setAdapter(adapter);	    
	    // Rows are checked in a contextual action mode; the adapter keeps its own selection by
	    // position, toggled on each check change.
	    listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {			
			
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				mode.getMenuInflater().inflate(R.menu.pending_file_action_items, menu);
				return true;
			}
			
			@Override
			public void onDestroyActionMode(ActionMode mode) {
				// Leaving the mode, including through mode.finish(), clears the adapter's
				// selection.
				adapter.removeSelection();
			}
			
			@Override
			public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
					boolean checked) {
				// For example, three checked rows show "3 Selected".
				mode.setTitle(listView.getCheckedItemCount() + " Selected");
				adapter.toggleSelection( position);
			}
			
			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				// Returning false leaves the menu inflated in onCreateActionMode as it is.
				return false;
			}
			
			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				if(item.getItemId() == R.id.action_menu_delete) {
					SparseBooleanArray selected = adapter.getSelectedIds();
					boolean filesRemoved = false;
					// Selected positions are kept in ascending order, so walking from the end
					// removes higher rows first and the lower positions still point at the same
					// rows; with rows 1 and 3 selected, row 3 goes before row 1.
					for(int i = selected.size()-1; i >= 0; i--) {
						
						if(selected.valueAt(i)) {
							FileNamePopulation selectedFile = (FileNamePopulation) adapter.getItem(selected.keyAt(i));
							// The file is deleted through its absolute path from the map, together
							// with the user name and fileMode.
							boolean operationStatus = OfflineFileManager.deleteFile(getBaseContext(), dbHelper.getUserName(), fileMap.get(selectedFile.getFileName()), fileMode);
							// A row leaves the list, with its path and upload name, only when its file
							// was actually deleted.
							if(operationStatus){
								adapter.remove(selectedFile);
								fileMap.remove(selectedFile.getFileName());
								displayNames.remove(selectedFile.getFileName());
								filesRemoved = true;
							}
						}
					}
					if(filesRemoved) showToast("File deleted.");
					// Ending the mode triggers onDestroyActionMode, which clears the selection.
					mode.finish();
					return true;
				}else{
					if(item.getItemId() == R.id.action_menu_edit) { //  Edit action
						// Edit needs exactly one checked row; with one, keyAt(0) is that row's
						// position.
						if(listView.getCheckedItemCount() == 1) {
							SparseBooleanArray selected = adapter.getSelectedIds();							
							FileNamePopulation selectedFile = (FileNamePopulation) adapter.getItem(selected.keyAt(0));
							// The display name and path go to LoadFileTask, which parses the file
							// off the UI thread and then opens the matching form.
							new LoadFileTask().execute(selectedFile.getFileName(), fileMap.get(selectedFile.getFileName()));
							
							mode.finish();
							
						}else {
							showToast("You can not edit more then one file on the same time");
						}
						return true;
					}
				}
				// Other menu items are not handled here.
				return false;
			}
		});
	    listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int itemPosition,
					long id) {
				// The display name is read from the first TextView inside the row's first child
				// layout, so the row layout must keep that nesting for these casts to succeed.
				LinearLayout collection = (LinearLayout) view; 
				LinearLayout rowToCollection = (LinearLayout) collection.getChildAt(0);
    			TextView nameView = (TextView) rowToCollection.getChildAt(0);
    			String fileName = nameView.getText().toString();
    			String filePath = fileMap.get(fileName);
    			SparseArray<String> sparseArrayOfFileData = null;
    			try {
    				 // Parses the file into values keyed by control id; if it cannot be read, a
    				 // toast reports it and nothing opens.
    				 sparseArrayOfFileData = XmlFormParser.loadFormsSparse(dbHelper.getServerUserId(), filePath);
    				} catch (Exception e1) {
    					Toast.makeText(getApplicationContext(), "File Details Are not availabe, Either File Uploded or removed", Toast.LENGTH_SHORT).show(); 
    					return;
    				}
				try {
					/**
					 * Opening file details is only allowed when a form was passed in,
					 * otherwise show message (Operation not allowed)
					 */
					if(form == null ) {
						Toast.makeText(PendingFileList.this, "Operation Not allowed", Toast.LENGTH_SHORT).show();
						return;
					}
					// Controls are reloaded for the form on each tap.
					controls = dbHelper.getControlBeans(form.getFormId());
				StringBuilder inputs = new StringBuilder();
				for (ControlBean control : controls) {
    				int position = control.getControlId();
    				String labelName = control.getControlCaption();
    				String value = sparseArrayOfFileData.get(position);
    				
    				if(control.getVisibility().equalsIgnoreCase("Y"))inputs.append(labelName).append(" = ").append(value).append("\n");
    				
				}
				String formatted = inputs.toString();
				Intent displayFormData = new Intent(PendingFileList.this, ShowOfflineFileDetails.class);

					// All paths go in map order along with the tapped position, which indexes that
					// list because rows and map entries are removed together and share one order.
					displayFormData.putStringArrayListExtra("offlineFileLists",(new ArrayList<String>(fileMap.values())));

					displayFormData.putExtra("formBean", form);
					displayFormData.putExtra("position", itemPosition);

				startActivity(displayFormData);
				// This list closes once the details screen starts.
				finish();
				} catch (Exception e) {
				}
			}
		});
	}
	/**
	 * The non-greedy pattern takes the text between the first two underscores as the form name:
	 * "12_Survey_3_SENT" gives "Survey", which a long toast shows. The first form with exactly
	 * that name, compared with case, opens in MainActivity with the forms, controls and parsed
	 * values, and this activity closes. If no form matches, nothing further happens; a name with
	 * fewer than two underscores only shows "Match Not Found".
	 */
	public final void openMatchingForm(String fileName, HashMap<Integer, String> controlBeansWithDatas) {
		
	    Pattern p = Pattern.compile("(\\_)(.*?)(\\_)");
	    Matcher m = p.matcher(fileName);
	    if(m.find()) {
	      Toast.makeText(getBaseContext(), m.group(2), Toast.LENGTH_LONG).show();
	
				for (FormBean candidate : forms) {
					if(candidate.getFormName().equals(m.group(2))){
		    	Intent matchingForm = new Intent(PendingFileList.this, MainActivity.class);
		    	
		    	matchingForm.putExtra("SELECTED_FROM", candidate);
		    	matchingForm.putExtra("FORMS_BEAN_ARRAYLIST", forms); 
        		matchingForm.putExtra("CONTROL_BEAN_ARRAYLIST", controls);
        		matchingForm.putExtra("SAVED_FROM_DATA_CONTROL_BEAN", controlBeansWithDatas);
        		matchingForm.putExtra("START_ACTIVITY_FLAG", true);
        		matchingForm.putExtra("EDITABLE_FILE_MODE", fileMode);
		    	startActivity(matchingForm);
		    	animateForward();
		    	finish();
		    	return;
					}
				}
	    } else {
            Toast.makeText(getBaseContext(), "Match Not Found", Toast.LENGTH_LONG).show();
	    }
		
	}
	/**
	 * With form id 7 and tempFormName "Daily_Log", the file "7_12.xml" with type "Offline" gives
	 * "Daily_Log_12_Offline"; with no form, "abc.xml" with "SENT" gives "abc_SENT". Both replace
	 * calls change every occurrence, not only the first.
	 */
	public final String buildDisplayName(String fileName, String tempFormName, String type){
		if(form != null) {
			fileName = fileName.replace(Integer.toString(form.getFormId()), tempFormName).replace(".xml", "");
			String uniqueFileName = fileName + "_" + type;
			return uniqueFileName;
		}else{
			fileName = fileName.replace(".xml", "");
			String uniqueFileName = fileName + "_" + type;
			return uniqueFileName;
		}	
	}
	/**
	 * The forward transition, called right after startActivity.
	 */
	public void animateForward() {
		overridePendingTransition(R.anim.trans_left_in,R.anim.trans_right_out);
	}
    /**
     * The reverse transition, used by onBackPressed.
     */
    public void animateBack() {
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
    }
    public final void showToast(String message) {
    	Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
    }

/**
 * Takes the display name and the file path, and shows a spinner dialog while XmlFormParser reads
 * the file on a background thread. It hands the resulting control-id-to-value map to
 * openMatchingForm on the UI thread; a null result shows errorMessage instead.
 */
public class LoadFileTask extends AsyncTask<String, Void, HashMap<Integer, String>>{

    public String fileName;
    public String errorMessage;
    public SpotsDialog progressHelper;

    public LoadFileTask(){
    }

	@Override
	public void onPreExecute() {
		super.onPreExecute();
		progressHelper = new SpotsDialog(PendingFileList.this);
		progressHelper.show();
	}
	@Override
    public HashMap<Integer, String> doInBackground(String... params) {
       	// Kept for onPostExecute, which needs the name to find the form.
       	fileName = params[0];
       	try {
				 return XmlFormParser.parseControls(dbHelper.getUserName(), params[1], fileMode);
		} catch (FileNotFoundException e){
			// Each named failure stores its exception type as the message shown in the toast.
			errorMessage = "FileNotFoundException";
		} catch (ParserConfigurationException e) {
			errorMessage = "ParserConfigurationException";
		} catch (SAXException e) {
			errorMessage = "SAXException";
		} catch (IOException e) {
			errorMessage = "IOException";
		} catch (Exception ex){
		}
       	
		return null;
    }
   @Override
    public void onPostExecute(HashMap<Integer, String> result) {
	   super.onPostExecute(result);
	   // The spinner is dismissed before either outcome.
	   progressHelper.dismiss();
	   // open the form matching the parsed file
		if(result != null){
			
			openMatchingForm(fileName, result);
		}else{
			showToast(errorMessage);
		}

   }
}
/**
 * Only regular files are listed, outbox first and then sent, and a folder whose listing returns
 * null is skipped. Display names end in "_Offline" or "_SENT", so names from the two folders
 * cannot collide; within one folder, a repeated display name keeps its first position but maps to
 * the later path. The order inside each folder is whatever listFiles returns.
 */
public final Map<String, String> listPendingFiles(String formName){
	String tempFormName, toReturn = "";
	File outbox = new File(PathUtils.getDirectoryPath(project.getApplicationName(), PathUtils.StorageDir.outbox));
	File sent = new File(PathUtils.getDirectoryPath(project.getApplicationName(), PathUtils.StorageDir.sent));
	File [] folderListing = outbox.listFiles();
	File[] sentList = sent.listFiles();
	tempFormName = formName;
	// For example, "Daily Log" becomes "Daily_Log" before it replaces form ids in display names.
	tempFormName = tempFormName.replace(" ", "_");
	Map<String, String> fileNameList = new LinkedHashMap<String, String>();
	if(folderListing != null) {
		for (File file : folderListing) {
			
			if (file.isFile()) {
				String fileName = buildDisplayName(file.getName(),tempFormName, "Offline");
				if(!fileName.equalsIgnoreCase(toReturn)) fileNameList.put(fileName, file.getAbsolutePath());
			} else if (file.isDirectory()) {
			}
		}
	}
	
	if(sentList != null) {	
		for (File file : sentList) {
			if (file.isFile()) {
				String fileName = buildDisplayName(file.getName(),tempFormName, "SENT");
				if(!fileName.equalsIgnoreCase(toReturn)) fileNameList.put(fileName, file.getAbsolutePath());
			} else if (file.isDirectory()) {
			}
		}
	}
	return fileNameList;
}
}
