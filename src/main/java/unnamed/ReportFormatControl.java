/*
 * Provides a form control for choosing a report format and opening the report data passed to it.
 * inflateControl builds the spinner of formats and a Show button and stores layout and activity,
 * so it must run before getControlValue, loadReportData or openReport. loadReportData keeps the
 * first record: HTML is gzip-compressed into htmlData, while PDF and EXCEL text is saved, through
 * MediaStore Downloads with a notification on Android 10 and later, otherwise through
 * ReportIntentFactory.saveReport. Changing the selection disables Show until new data arrives, and
 * openReport picks the viewer from the selected format.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.fentalix.ATTENDANCE.R;
import com.fentalix.datadesignstudio.DisplayReportActivity;
import com.fentalix.datadesignstudio.MainActivity;
import com.fentalix.java_beans.ControlBean;
import com.fentalix.java_beans.FormControlForValidation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPOutputStream;

public class ReportFormatControl extends ControlBean{
		
	public transient Button showButton;
	public transient LinearLayout layout ;
	/**
	 * Gzip-compressed HTML report, filled by loadReportData or populateControl and handed as an
	 * extra to DisplayReportActivity.
	 */
	public transient byte[] htmlData;
	/**
	 * Where the PDF or EXCEL report was stored: the content Uri string on Android 10 and later,
	 * otherwise what ReportIntentFactory.saveReport returned; null until a report is saved.
	 */
	public transient String reportPath=null;
	/**
	 * Set only on Android 10 and later; openReport prefers it over a file Uri built from
	 * reportPath.
	 */
	public transient Uri reportUri;
	/**
	 * Stored by inflateControl and needed later by saveToDownloads and notifyReportReady for the
	 * content resolver and system services.
	 */
	public transient MainActivity activity;
	
	@Override
	public View createControl(Context context) {

		return null;
	}

	@Override
	public void createControls(MainActivity mainActivity, ControlBean cb,
			ViewGroup parentLayout, int parentId) {
		

	}

	public int inflateControl(MainActivity mainActivity,ViewGroup parentLayout) {
		
			View view;
			
			// Theme colors kept on the parent's tag, used only when no current project supplies
			// the control colors.
			ThemeColors themeColors = (ThemeColors) parentLayout.getTag(R.id.SP_COLOR);

			layout=(LinearLayout) LayoutInflater.from(parentLayout.getContext()).inflate(R.layout.layout_spinner, parentLayout, false);
			View horizontalLineView=layout.findViewById(R.id.horizontal_line_view);
			
			layout.setTag("layout"+this.getControlId());
			activity = mainActivity;

			// When the wrapper is not null it is what gets attached to the panel or parent;
			// otherwise the bare layout is attached.
			view = ViewUtils.createWrapperView(mainActivity, layout);

			TextView caption = MainActivity.showCaptionView(layout,mainActivity.currentForm.getTextViewLabelOrientation());

			if(MainActivity.currentProject!=null)
			{
				layout.setBackgroundColor(MainActivity.currentProject.getCntlBgColor());
				horizontalLineView.setBackgroundColor(MainActivity.currentProject.getCntlBgStrokeColor());

			}
			else
			{
				layout.setBackgroundColor(themeColors.getBackgroundColor());
				horizontalLineView.setBackgroundColor(themeColors.getStrokeColor());

			}

			ViewStyler.applyLabelTextColor(mainActivity, MainActivity.currentProject, caption);
			ViewStyler.applyCaptionStyle(caption,this,mainActivity);
			caption.setTag(this.getLevelTagName());
			caption.setText(ViewStyler.buildRequiredLabel(this.getControlCaption(), this.getMendatoryControl()));
			
			Spinner spinner=(Spinner) layout.findViewById(R.id.spinner1);
			// Giving the spinner the control id lets getControlValue find it later through
			// layout.findViewById.
			spinner.setId(this.getControlId());
			spinner.setTag(this.getControlTagName());

			ArrayList<String> controlValueList = new ArrayList<>();
			// With no configured values the list is HTML, PDF, EXCEL; otherwise it is split on
			// commas, so "PDF,EXCEL" gives two items. Items are not trimmed, so the later
			// case-insensitive checks match only entries without surrounding spaces.
			if(this.getControlDefaultValues().equalsIgnoreCase(""))
			{
				controlValueList.add("HTML");
				controlValueList.add("PDF");
				controlValueList.add("EXCEL");

			}
			else
				controlValueList.addAll(Arrays.asList(this.getControlDefaultValues().split(",")));			


			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(mainActivity, R.layout.layout_spinner_item, controlValueList);
			
			spinner.setAdapter(arrayAdapter);

			if(view!=null)
			{
				// A named panel found by tag receives the view; a panel that cannot be found falls
				// back to the parent layout.
				if(this.getPanelName() != null)
				{
					ViewGroup panelView = (ViewGroup) parentLayout.findViewWithTag(this.getPanelName());
					if(panelView != null)
					{
						panelView.addView(view);
					}
					else
					{
						parentLayout.addView(view);
					}
				}
					else	
					parentLayout.addView(view);

			}

			else
			{
				if(this.getPanelName() != null)
				{
					ViewGroup panelView = (ViewGroup) parentLayout.findViewWithTag(this.getPanelName());
					if(panelView != null)
					{
						panelView.addView(layout);
					}
					else
					{
						parentLayout.addView(layout);
					}
				}	
					else	
					parentLayout.addView(layout);
			}

			// Set the control width as a percentage of the screen width
			if(this.getControlWidth()!=null )
			{
				// Only a width that StringUtils.isNumeric accepts is applied, as a percentage of
				// the screen: "50" on a 1080-pixel-wide display gives 540 pixels.
				if(StringUtils.isNumeric(this.getControlWidth()))
				{
					LinearLayout mainContainer = (LinearLayout) layout
							.findViewById(R.id.mainContainer);

					mainContainer.getLayoutParams().width =(Integer.parseInt(this.getControlWidth()) * ViewUtils.getDisplayMetrics(mainActivity).widthPixels) / 100;
					mainContainer.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
					mainContainer.requestLayout();
				}

			}

			FormControlForValidation formControlObj=new FormControlForValidation();
			formControlObj.setCaption(this.getControlCaption());
			formControlObj.setView(spinner);
			formControlObj.setType("Spinner");
						
			// Show starts disabled and is enabled only by loadReportData once report data has been
			// stored.
			showButton=new Button(mainActivity);
			LinearLayout layoutSpinner=(LinearLayout)layout.findViewById(R.id.layoutSpinner);
			layoutSpinner.addView(showButton);
			showButton.setText("Show");
			showButton.setEnabled(false);
			
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					
					// Any selection, including the one the spinner reports when first laid out,
					// disables Show, so a report saved for one format cannot be opened under
					// another until loadReportData runs again.
					getShowButton(ReportFormatControl.this).setEnabled(false);
					
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
					
				}
			});
			
			showButton.setOnClickListener(v -> openReport(v));
	
			ViewStyler.hideCaptionIfHidden(this, caption);

			// A visibility of "N", in any case, hides the layout and removes it from the form's
			// layout.
			if(this.getVisibility().equalsIgnoreCase("N"))
			{
				layout.setVisibility(View.GONE);
			}
			return this.getControlId();
			
	}

	public static Button getShowButton(ReportFormatControl reportFormatControl) {
		
		return reportFormatControl.showButton;
	}

	private void openReport(View v) {
		// Replaces the VM policy with an empty one, so none of its checks, file Uri exposure
		// included, apply when a Uri.fromFile is sent below.
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());

		// Checks run in order: no data at all, then HTML selected, then any other format with a
		// saved path. If another format is selected but only HTML data exists, no branch runs and
		// nothing happens.
		if(htmlData == null && reportPath == null) {
			Toast.makeText(layout.getContext(), "Data is not available", Toast.LENGTH_SHORT).show();
		}
		else if(getControlValue().equalsIgnoreCase("HTML")){
			if(htmlData == null) {
				Toast.makeText(layout.getContext(), "Data Format Error", Toast.LENGTH_SHORT).show();
			}
			else {
				Intent intent = new Intent(layout.getContext(), DisplayReportActivity.class);
				intent.putExtra("htmlData", htmlData);
				layout.getContext().startActivity(intent);
			}
		}
		else if(reportPath != null){
			// reportUri, set on Android 10 and later, takes priority; older versions build a file
			// Uri from reportPath, and the MIME type follows the current selection.
			Intent intent = ReportIntentFactory.createViewIntent(reportUri != null ? reportUri : Uri.fromFile(new File(reportPath)), getMimeType());
			if(intent == null) {
				Toast.makeText(layout.getContext(), "Data Format Error", Toast.LENGTH_SHORT).show();
			}
			else{
				try {
					layout.getContext().startActivity(intent);
				}
				catch (ActivityNotFoundException activityNotFoundException) {
					Toast.makeText(layout.getContext(), getControlValue()+" supported Application Not found. Please download appropriate App from Play Stroe", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Encodes the text with the platform default charset and gzips it into memory, the buffer
	 * starting at the text's length. Any exception yields an empty array, never null.
	 */
	public final byte[] compress(String htmldata)
	{
		try
		{
			ByteArrayOutputStream os = new ByteArrayOutputStream(htmldata.length());
			GZIPOutputStream gos = new GZIPOutputStream(os);
			gos.write(htmldata.getBytes());
			gos.close();
			byte[] compressed = os.toByteArray();
			os.close();
			return compressed;
		}
		catch(Exception e)
		{
		return "".getBytes();
		}

	}

	@Override
	public void viewInvisible() {
		
		layout.setVisibility(View.GONE);
	}

	@Override
	public void viewVisible() {
		layout.setVisibility(View.VISIBLE);	
	}

	@Override
	public String getControlValue() {
		// Relies on inflateControl having set layout and the spinner's id; the result is the
		// selected item's text.
		Spinner spinner=(Spinner) layout.findViewById(this.getControlId());

		return spinner.getSelectedItem().toString();
	}

	@Override
	public String createInputXml(MainActivity mainActivity, ViewGroup truckLayout,
								 int viewId) {
		// The spinner is looked up in the given layout by viewId, not in the stored layout.
		Spinner spinner=(Spinner) truckLayout.findViewById(viewId);
		String value=(String) spinner.getSelectedItem();
		
		// lastInput is set only for PDF, HTML or EXCEL; any other value leaves it as it was.
		if(value.equalsIgnoreCase("PDF"))
			mainActivity.lastInput="PDF";
		
		if(value.equalsIgnoreCase("HTML"))
			mainActivity.lastInput="HTML";
		
		if(value.equalsIgnoreCase("EXCEL"))
			mainActivity.lastInput = "EXCEL";

		// Both strings are appended to and never reset here, so each call adds one entry; viewId
		// 12 with PDF adds <Parent Control_Id="12" Value="PDF" /> to inputXml. The value is
		// HTML-escaped in both.
		mainActivity.inputXml += "<Parent Control_Id=\""+ viewId +"\"" + " Value" + "=\""+ TextUtils.htmlEncode(value) +"\"" +" />";
		mainActivity.lastSelectedValue+="<PARENTS><PARENT><ID>"+viewId+"</ID><VALUE>"+TextUtils.htmlEncode(value)+"</VALUE><DATASOURCEID></DATASOURCEID></PARENT></PARENTS>";
		
		return mainActivity.inputXml;
	}

	public void loadReportData(ArrayList<LinkedHashMap<String, ArrayList<String>>> data) {

		// Only the first record is used; an empty list leaves every field and the button
		// unchanged.
		if(data.size() == 0)
			return;

		LinkedHashMap<String, ArrayList<String>> reportData = data.get(0);

		// The branch follows the current spinner selection, not the keys present in the record,
		// and only the first string of the matching list is used.
		if(this.getControlValue().equalsIgnoreCase("PDF"))
		{
			if(reportData.get("PDF") == null)
				return;

			if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.Q)
			{
				// The first string is Base64 content that saveToDownloads decodes and writes; a
				// null result leaves reportPath as it was.
				Uri uri = saveToDownloads(reportData.get("PDF").get(0),this.getControlValue());
				reportUri = uri;

				if(reportUri!=null) {
					reportPath = reportUri.toString();
					notifyReportReady(reportUri);
				}
			}
			else
				reportPath = ReportIntentFactory.saveReport(reportData.get("PDF").get(0), this.getControlValue(), "Report");

			if(reportUri != null || reportPath != null)
				showButton.setEnabled(true);
			else
				showButton.setEnabled(false);
		}
		else if(this.getControlValue().equalsIgnoreCase("EXCEL"))
		{
			if(reportData.get("EXCEL") == null)
				return;
			if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.Q) // Android 10
			{
				Uri uri = saveToDownloads(reportData.get("EXCEL").get(0),this.getControlValue());
				reportUri = uri;

				if(reportUri!=null) {
					reportPath = reportUri.toString();
					notifyReportReady(reportUri);
				}
			}
			else
				reportPath = ReportIntentFactory.saveReport(reportData.get("EXCEL").get(0), this.getControlValue(), "Report");
			if(reportUri != null || reportPath != null)
				showButton.setEnabled(true);
			else
				showButton.setEnabled(false);
		}
		else
		{
			// Any selection other than PDF or EXCEL, custom values included, lands here. compress
			// returns an empty array rather than null, so Show is enabled whenever an HTML entry
			// exists.
			if(reportData.get("HTML") != null)
			{
				htmlData = compress(reportData.get("HTML").get(0));
				if(htmlData != null)
					showButton.setEnabled(true);
			}
		}


	}

	/**
	 * Every selection except EXCEL, HTML included, maps to the PDF type.
	 */
	public final String getMimeType(){
		return this.getControlValue().equalsIgnoreCase("EXCEL") ? "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" : "application/pdf";
	}

	/**
	 * Returns null when the MediaStore insert fails, and null with the entry removed when the
	 * write fails. The success toast shows unless the write fails.
	 */
	public final Uri saveToDownloads(String uriString, String fileType){

		// The display name is the control name plus _Report, such as Sales_Report, with no
		// extension added here; IS_PENDING set to 1 keeps the entry pending until the bytes are
		// written.
		ContentValues values  = new ContentValues();
		values.put(MediaStore.Downloads.DISPLAY_NAME, this.getControlName()+"_Report");
		values.put(MediaStore.Downloads.MIME_TYPE, getMimeType());
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
			values.put(MediaStore.Downloads.IS_PENDING, 1);
		ContentResolver   resolver = activity.getContentResolver();
		Uri uri ;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
			uri =resolver.insert(MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
		else
			uri= resolver.insert(null, values);
		// uriString holds Base64 file content; decoding sits outside the try, so a malformed
		// string throws IllegalArgumentException out of this method.
		byte[] pdfBytes = Base64.decode(uriString, Base64.DEFAULT);

		try {
			if(uri!=null)
				try (OutputStream outputStream = resolver.openOutputStream(uri)) {
					outputStream.write(pdfBytes);
				}
		} catch (Exception e) {
			resolver.delete(uri, null, null);
			return null;
		}

		// Clearing IS_PENDING through an update publishes the entry once the write has succeeded.
		values.clear();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
			values.put(MediaStore.Downloads.IS_PENDING, 0);
		if(uri!=null)
			resolver.update(uri, values, null, null);

		Toast.makeText(activity, "Report Downloaded successfully ", Toast.LENGTH_LONG).show();

		return  uri;
	}

	public final void notifyReportReady(Uri uri){
		// The notification title is the app label, replaced by the project's multilingual name
		// when a project is loaded.
		String message = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
		if(MainActivity.currentProject != null) {
			MainActivity.currentProject.getApplicationName();
			message = MainActivity.currentProject.getApplicationNameMultilingual();
		}
		String extension = getMimeType();
		String channel_id = "01";

		// Reads the display name from the first row for the saved entry, shown as the notification
		// text.
		Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
		int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
		cursor.moveToFirst();
		String fileName = cursor.getString(nameIndex);
		cursor.close();
		Intent intent = ReportIntentFactory.createViewIntent(uri, extension);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		int flag;
		// Android 12 and later require an explicit mutability flag, so FLAG_IMMUTABLE is used
		// there; older versions use FLAG_ONE_SHOT.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
			flag = PendingIntent.FLAG_IMMUTABLE;
		else
			flag = PendingIntent.FLAG_ONE_SHOT;

		PendingIntent pendingIntent = PendingIntent.getActivity(layout.getContext(), 0, intent, flag);
		Uri uriSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// setChannelId replaces the builder's channel with my_channel_01, the channel created
		// below on Android 8 and later.
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(layout.getContext(), channel_id)
				.setContentTitle(message)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(fileName))
				.setContentText("view " + fileName).setAutoCancel(true)
				.setSound(uriSound)
				.setChannelId("my_channel_01")
				.setContentIntent(pendingIntent);
		
    	AtomicReference<NotificationManager> notificationManager = new AtomicReference<>((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));;
    	
		// Recreating an existing channel only updates its name, so this can run for every report.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			CharSequence name = "My New Channel";
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel channel = ChannelFactory.create("my_channel_01", name, importance);
			notificationManager.get().createNotificationChannel(channel);			
		}
		
		// With the fixed id 1784, each new report replaces the previous notification rather than
		// adding another.
		notificationManager.get().notify(1784, notificationBuilder.build());
	}

	@Override
	public void populateControl(ViewGroup parentView, int controlId,
			ArrayList<LinkedHashMap<String, String>> controlProperties, MainActivity activity) {

		// Takes the value of the first entry of the first map; an empty list or map throws here.
		// The data is compressed, but Show is not enabled.
		LinkedHashMap<String, String> column = controlProperties.get(0);
		Map.Entry<String, String> firstEntry = column.entrySet().iterator().next();
		String htmlData = firstEntry.getValue();


		this.htmlData = compress(htmlData);


	}

	@Override
	public boolean isMandatoryValid() {
		
		return false;
	}

	@Override
	public String readControlValue(MainActivity mainActivity,
			ViewGroup parentLayout, ControlBean cb) {

		return null;
	}

}
