/*
 * Shows rows of key/value data as an Android grid, where each cell holds text, an image or a
 * file-download button, with optional row selection and two ways of paging. createControls
 * inflates the grid layout, registers it and keeps it hidden. Later, setGridData (or the older
 * populateControl path) receives row maps, builds the fixed header and passes rows to renderRows,
 * which inflates one container per row and one child per column. With a paging event set, each
 * page is fetched from the server by putting the page number into pageUrl. Otherwise a long row
 * list is sliced locally into pageSize windows tracked by pageStart and pageEnd. createControls
 * must run first, because most methods read the activity, gridLayout and gridContainer it stores.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fentalix.ATTENDANCE.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fentalix.datadesignstudio.MainActivity;
import com.fentalix.java_beans.ControlBean;
import com.fentalix.java_beans.ControlBeanEvent;
import com.fentalix.java_beans.ValidationBean;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Grid settings such as orientation, showSelect, column design, caption and control id come from
 * the inherited ControlBean getters used throughout.
 */
public class GridControl extends ControlBean {

	/**
	 * Set as the tag of each card-style row container in renderRows; when showSelect is "Y" that
	 * tag is then replaced by the row id.
	 */
	public boolean selectable;
	/**
	 * Row id of the last tapped row, written by onRowClick when a matching event exists and
	 * returned by getControlValue.
	 */
	public transient String controlValue="";
	/**
	 * Inflated grid root created in createControls; renderRows attaches the caption label to it
	 * and viewVisible/viewInvisible toggle it.
	 */
	public transient LinearLayout gridLayout=null;
	public transient String emptyText="";
	/**
	 * True while loadPagesAsync is slicing a local page; onRowClick skips event handling during
	 * that time.
	 */
	public boolean loadingFlag=false;
	public ArrayList<Integer> pageSizes = new ArrayList<>();
	/**
	 * Event that drives server-side paging; null means the whole result set arrives at once and
	 * setGridData pages it locally.
	 */
	public transient ControlBeanEvent pagingEvent=null;
	/**
	 * Rows per page in both paging schemes; starts at 100 and is replaced by the event's page size
	 * in resetForEvent.
	 */
	public transient int pageSize=100;
	/**
	 * Page currently shown. It advances only when setGridData receives a non-empty result, by
	 * copying pageNumberCopy.
	 */
	public transient int pageNumber = 1;
	/**
	 * Page requested by goNextPage or goPrevPage but not yet confirmed; if the fetched page comes
	 * back empty, pageNumber keeps its old value.
	 */
	public transient int pageNumberCopy=1;
	/**
	 * Request template whose [PAGENO] placeholder is replaced with the requested page number.
	 */
	public transient String pageUrl = "";
	/**
	 * "Y" makes row taps copy the row's data-form id and row id into matching LABEL controls.
	 */
	public transient String workflowEnabled="N";
	/**
	 * gridContainer is the same view as gridLayout after createControls; panelContainer is the
	 * form view passed there, searched for workflow labels and used for event handling.
	 */
	public transient ViewGroup gridContainer,panelContainer;
    public transient TextView  titleLabel;

	//used for paging
	public int pageStart;
	public int pageEnd;
	//list contains all the page rows
	public ArrayList<LinkedHashMap<String, ArrayList<String>>> pageRows;
	public ControlBean controlBean;

	/**
	 * controlList and eventList are the very list objects held by the activity as controls and
	 * controlEvents, assigned in createControls.
	 */
	public ArrayList<ControlBean> controlList;
	public ArrayList<ControlBeanEvent> eventList;
	public transient MainActivity activity;
	public transient BaseActivity dialogActivity;
	/**
	 * Load state per load flag, read by getLoadState; a state of "O" makes a render clear existing
	 * rows and header first.
	 */
	public HashMap<String,String> valueMap=new HashMap<String,String>();
	/**
	 * Save directory, set with a trailing separator in both createControls and startDownload so
	 * file names can be appended directly.
	 */
	public transient String downloadDir;
    public int sortIndex=0;


	/**
	 * Override choice: downloads again to the same name; FileOutputStream truncates the existing
	 * file before writing.
	 */
	private void overrideDownload(String fileUrl,String fileName,DialogInterface dialog,int which){
		new FileDownloadTask().execute(fileUrl, downloadDir + fileName);
	}

	/**
	 * View File choice: opens the file already present instead of downloading it again.
	 */
	private void viewDownloadedFile(String filePath,BaseActivity activity,DialogInterface dialog,int which){
		openFileWithViewer(downloadDir+filePath,activity);
	}
	/**
	 * Rename choice: inserts the current time in milliseconds before the extension, so
	 * "report.pdf" becomes something like "report123456.pdf", and a name without a dot gets the
	 * number appended at the end. The new path is checked against downloadDir again before the
	 * download starts.
	 */
	private void renameDownload(String filePath,String fileUrl,BaseActivity activity,DialogInterface dialog,int which){
		String ary[]=filePath.split("\\.");
		String extension=filePath.substring(filePath.lastIndexOf('.')+1);
		int dot=filePath.lastIndexOf('.');
		String newFileName = dot<0 ? filePath+Calendar.getInstance().getTimeInMillis() : filePath.substring(0,dot)+ Calendar.getInstance().getTimeInMillis()+"."+extension;
		if (!isInsideDirectory(downloadDir, new File(downloadDir + newFileName))) {
			showResultDialog(activity, null, "File Download Failed", false);
			return;
		}
		new FileDownloadTask().execute(fileUrl, downloadDir + newFileName);
		Toast.makeText(activity.getApplicationContext(), "request for override", Toast.LENGTH_LONG).show();
	}

	/**
	 * Requests the following page from the server through the activity's DataFetchTask, passing
	 * the paging event's control id. Nothing happens when offline, and pageNumber is left
	 * unchanged until setGridData accepts a non-empty response.
	 */
	private void goNextPage(View view){
		if (NetworkUtil.isConnected(activity)) {
			pageNumberCopy = pageNumber + 1;
			String api = pageUrl.replace("[PAGENO]", String.valueOf(pageNumberCopy));
			activity.new DataFetchTask().execute(api, "", "" + pagingEvent.getControlId(), "-1");
		}
	}
	/**
	 * Same as goNextPage but one page back; updatePagerButtons hides Previous on page 1.
	 */
	private void goPrevPage(View view) {
		if (NetworkUtil.isConnected(activity)) {
			pageNumberCopy=pageNumber - 1;
			String api = pageUrl.replace("[PAGENO]", String.valueOf(pageNumberCopy));
			activity.new DataFetchTask().execute(api, "", "" + pagingEvent.getControlId(), "-1");
		}
	}
	/**
	 * Slides the local window one page forward and loads it asynchronously.
	 */
	private void loadNextPageRows(String loadFlag, ViewGroup gridContainer, View hscrollView, String[] columnSizeSplit, int controlId, Button btnNext, Button btnPrev, View view) {

		pageStart=pageEnd;
		// Example with pageSize 100 and 250 rows: [0,100) becomes [100,200); from there only 50
		// rows remain, which is not more than 100, so the window becomes [200,250).
		if(pageRows.size()-pageStart>pageSize)
			pageEnd+=pageSize;
		else
			pageEnd=pageRows.size();

		loadPagesAsync(pageStart, pageEnd, loadFlag, gridContainer, hscrollView, columnSizeSplit, controlId, btnNext, btnPrev);
	}
	/**
	 * Slides the local window one page back: the new end is the old start, so [200,250) becomes
	 * [100,200).
	 */
	private void loadPrevPageRows(String loadFlag, ViewGroup gridContainer, View hscrollView, String[] columnSizeSplit, int controlId, Button btnNext, Button btnPrev, View view) {

		pageEnd=pageStart;
		pageStart=pageStart-pageSize;

		loadPagesAsync(pageStart, pageEnd, loadFlag, gridContainer, hscrollView, columnSizeSplit, controlId, btnNext, btnPrev);
	}

	/**
	 * Empties the header and row area of the grid whose root has the given id, leaving its
	 * visibility as it was; populateControl uses it when no rows arrive.
	 */
	public static void clearGrid(ViewGroup container,int controlId) {
		LinearLayout gridLayout=(LinearLayout)container.findViewById(controlId);
		LinearLayout header = (LinearLayout)gridLayout.findViewById(R.id.grid_header);

		View hscrollView = gridLayout.findViewById(R.id.HscrollView1);
		LinearLayout linearLayout = (LinearLayout)hscrollView.findViewById(R.id.linear_layout_in_HScroll_View);
		if(header!=null)
			header.removeAllViews();
		if(linearLayout!=null)
			linearLayout.removeAllViews();
	}

	/**
	 * Offers Rename, Override or View File when the target name already exists; each handler
	 * receives the name relative to downloadDir and adds the directory itself.
	 */
	public void showFileExistsDialog(BaseActivity activity, String filePath, String fileUrl) {

		androidx.appcompat.app.AlertDialog.Builder dailogBuilder = new androidx.appcompat.app.AlertDialog.Builder(activity);

		dailogBuilder.setMessage("File already Exists, Select Option");

		dailogBuilder.setPositiveButton("Rename", (dialog, which) -> renameDownload(filePath,fileUrl,activity,dialog,which));

		dailogBuilder.setNegativeButton("Override", (dialog, which) -> overrideDownload(fileUrl,filePath,dialog,which));

		dailogBuilder.setNeutralButton("View File", (dialog, which) -> viewDownloadedFile(filePath,activity,dialog,which));

		dailogBuilder.create().show();

	}
	/**
	 * Click handler for download buttons built by renderGridRows: the button tags carry the URL
	 * and the file name, and a download starts only when both are non-empty.
	 */
	private void onDownloadClick(MainActivity activity,View view){
		Object link = view.getTag(R.id.DOWNLOAD_FILE_LINK);
		String filePath = view.getTag(R.id.SELECTED_FILE).toString();
		String arr[] = filePath.split("\\.");
		if (link != null && !link.toString().equalsIgnoreCase("") && !filePath.isEmpty()) {
			startDownload(link.toString(), filePath,activity);
			Toast.makeText(activity, " File Name :" + filePath + " Url =" + link, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(activity.getBaseContext(), "File url not available", Toast.LENGTH_LONG).show();
		}
	}

    /**
     * Downloads one URL to a local path in the background while showing percentage progress, then
     * shows a result dialog. It is executed with two strings, the URL and the full target path;
     * doInBackground returns that path on success or null on any exception.
     */
    @SuppressLint("StaticFieldLeak")
	public class FileDownloadTask extends AsyncTask<String, String, String> {

		public String targetPath;
		/**
		 * Built when the task object is created, so the grid's activity must already have been set
		 * by createControls.
		 */
		public ProgressDialog progressDialog = new ProgressDialog(getActivityOf(GridControl.this));

		@Override
		public String doInBackground(String... url) {

			try {
				URL formurl = new URL(url[0]);
				targetPath = url[1];
				URLConnection conection = formurl.openConnection();
				// The dialog is updated through runOnUiThread because doInBackground runs on a
				// worker thread.
				getActivityOf(GridControl.this).runOnUiThread(() -> progressDialog.setMessage("Downloading : " + formurl));
				conection.connect();
				// this will be useful so that you can show a tipical 0-100%
				// progress bar
				int lenghtOfFile = conection.getContentLength();
				conection.getContentType();
				URLConnection.getFileNameMap();

				// download the file
				try (InputStream input = new BufferedInputStream(formurl.openStream());
				OutputStream output = new FileOutputStream(targetPath)) {

				byte data[] = new byte[1024];

				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					total += count;
					// publishing the progress....
					String percentage = "" + (int) ((total * 100) / lenghtOfFile);
					publishProgress(percentage);
					output.write(data, 0, count);
				}

				// flushing output
				output.flush();
				}

			} catch (Exception e) {
				// Every failure is logged and turned into a null result, so onPostExecute shows
				// the failure dialog.
				ErrorLogger.log(e);
				return null;
			}

			return targetPath;
		}

		/**
		 * Runs on the UI thread: closes the progress dialog, ignoring any error from that, then
		 * shows success with a View File button, or failure without one.
		 */
		@Override
		public void onPostExecute(String result) {

			try {
				progressDialog.cancel();
			} catch (Exception e) {

			}
			if (result != null) {
				showResultDialog(getActivityOf(GridControl.this), result, "File Downloaded Successfully", true);
			} else {
				showResultDialog(getActivityOf(GridControl.this), result, "File Download Failed", false);
			}

		}


		@Override
		public void onProgressUpdate(String... values) {
			progressDialog.setProgress(Integer.parseInt(values[0]));
		}

		/**
		 * Shows a horizontal progress dialog that cannot be cancelled before the worker starts.
		 */
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage("Downloading Files ");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

	}

	/**
	 * Returns the activity stored by createControls; the download and page-loading tasks use it to
	 * build their dialogs.
	 */
	public static MainActivity getActivityOf(GridControl gridControl){
		return gridControl.activity;
	}

	/**
	 * Returns the whole local row list; the page-loading task compares its size with the window
	 * end.
	 */
	public static ArrayList getPageRows(GridControl gridControl) {
		return gridControl.pageRows;
	}

	/**
	 * Select-button handler for rows from renderGridRows. It fills workflow labels, then starts a
	 * data fetch, when online, for every event whose event control equals the id of the view found
	 * above the button.
	 */
	private void onSelectClick(ViewGroup root, Button b, LinearLayout child, MainActivity activity, View v) {
		// The view five levels above the clicked button supplies the id compared with label
		// captions and event controls below, so this depends on the nesting of the inflated row
		// layouts.
		View rootView = (View) v.getParent().getParent().getParent().getParent().getParent();
		Iterator<ControlBeanEvent> eventIterator = eventList.iterator();
		if (workflowEnabled.equalsIgnoreCase("Y")) {
			// The data-form-id cell was tagged "DATA_FORM_ID" plus the row id during rendering,
			// and the button carries that row id, so this finds the cell of the same row.
			TextView dataFormIdView = (TextView) root.findViewWithTag("DATA_FORM_ID" + b.getTag());
			String dataFormId = dataFormIdView.getText().toString();
			for (int k = 0; k < controlList.size(); ++k) {
				ControlBean controlBean = controlList.get(k);
				if (controlBean.getControlType().equalsIgnoreCase("LABEL")) {
					TextView labelDataFormId = (TextView) child.findViewById(controlBean.getControlId());

					// Labels captioned FORM_ID_<id> receive the data-form id, and labels captioned
					// DATA_ID_<id> receive the row id stored on the clicked view.
					if (controlBean.getControlCaption().equals("FORM_ID_" + rootView.getId())) {
						labelDataFormId.setText(dataFormId);
					} else if (controlBean.getControlCaption().equals("DATA_ID_" + rootView.getId())) {
						labelDataFormId.setText((String) v.getTag());
					}
				}
			}
		}
		while (eventIterator.hasNext()) {
			ControlBeanEvent eventObj = eventIterator.next();
			if (eventObj.getEventControl() == rootView.getId()) {
				String api = activity.buildEventRequestXml(eventObj.getEventControl() + "", eventObj.getControlId() + "", (String) v.getTag());
				if (NetworkUtil.isConnected(activity)) {
					activity.new DataFetchTask().execute(api, eventObj.getControlId() + "");
				}
				int controlId = eventObj.getControlId();
			}
		}
		MainActivity.dataOpen = true;
	}
	/**
	 * Older rendering path for rows whose values are plain strings. Row i of gridData supplies the
	 * cell values, and row i of activity.gridData supplies each column's type: TEXT, IMAGE, or any
	 * other value for a download button. The two maps are walked in step.
	 */
	private void renderGridRows(MainActivity activity, int controlId, ViewGroup container, ArrayList gridData) {
		// Searching our inflated layout
		ControlBean bean = activity.controlsById.get(controlId);
		LinearLayout gridLayout = (LinearLayout) container.findViewById(controlId);
		LinearLayout header = (LinearLayout) gridLayout.findViewById(R.id.grid_header);
		View hscrollView = gridLayout.findViewById(R.id.HscrollView1);

		LinearLayout linearLayout = (LinearLayout) hscrollView.findViewById(R.id.linear_layout_in_HScroll_View);

		// FIXEDHEADER builds one header cell per column from the first row's keys, each weighted 1
		// so that header and cells line up.
		if (bean.getGridOrientation().equalsIgnoreCase("FIXEDHEADER")) {

			header.setBackgroundColor(Color.LTGRAY);
			 LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			header.setLayoutParams(headerParams);

			Set<Map.Entry<String, String>> headerTxt = ((LinkedHashMap) gridData.get(0)).entrySet();
			Iterator<Map.Entry<String, String>> headerIterator = headerTxt.iterator();



			// For example, four columns give a weight sum of 4, with each header cell weighted 1.
			header.setWeightSum((((LinkedHashMap) gridData.get(0)).entrySet()).size());
			header.removeAllViews();
			while (headerIterator.hasNext()) {

				Map.Entry<String, String> headerKVP = (Map.Entry<String, String>) headerIterator.next();

				TextView textViewHeader = new TextView(activity);
				LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
				textViewHeader.setLayoutParams(columnParams);
				textViewHeader.setTextColor(Color.DKGRAY);
				textViewHeader.setTextSize(15);
				textViewHeader.setGravity(4);
				textViewHeader.setText(headerKVP.getKey() + ":");

				header.setVisibility(View.VISIBLE);
				textViewHeader.setEms(7);
				textViewHeader.setMaxLines(5);
				header.addView(textViewHeader);
			}
		}
		// Creating a ParentContainer LinearLayout to add the Child_Items_Layout
		linearLayout.removeAllViews();
		// Rows are rendered only when the activity's type list is non-empty, and every row index
		// must exist in that list.
		if (activity.gridData.size() != 0) {
			for (int i = 0; i < gridData.size(); i++) {

				LinkedHashMap gridKeyValue = (LinkedHashMap) gridData.get(i);
				LinearLayout ParentContainer = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.layout_grid_parent_container, null);

				// holds the cells of one row
				LinearLayout rowLayout = new LinearLayout(activity);
				rowLayout.setWeightSum(gridKeyValue.entrySet().size());
				if (MainActivity.currentProject != null) {
					ParentContainer.setBackgroundColor(MainActivity.currentProject.getGridBackgroundColor());
				}
				LinkedHashMap<String, String> gridIndex = activity.gridData.get(i);
				// In FIXEDHEADER mode even-numbered rows get a light fixed shade over the project
				// colour, giving alternating stripes.
				if (i % 2 == 0 && bean.getGridOrientation().equalsIgnoreCase("FIXEDHEADER")) {
					ParentContainer.setBackgroundColor(Color.parseColor("#f9f9f9"));
				}
				Set<Map.Entry<String, String>> keyValue = gridKeyValue.entrySet();
				Iterator<Map.Entry<String, String>> itrKeyValue = keyValue.iterator();


				Iterator<Map.Entry<String, String>> itrGridIndex = gridIndex.entrySet().iterator();
				int valueIndex = 1;
				String div_data_form_id = "";
				// Both iterators advance together, so each row's type map needs as many entries as
				// its value map.
				while (itrKeyValue.hasNext() || itrGridIndex.hasNext()) {
					Map.Entry<String, String> processedKey = (Map.Entry<String, String>) itrKeyValue.next();//gridProcessedKey
					Map.Entry<String, String> processedIndex = (Map.Entry<String, String>) itrGridIndex.next();//gridIndex
					LinearLayout child_item = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.layout_grid_child_items, null);

					LinearLayout linearLayoutItem = (LinearLayout) child_item.findViewById(R.id.linearLayoutitem);
					TextView key = (TextView) child_item.findViewById(R.id.item_key);
					TextView value = (TextView) child_item.findViewById(R.id.item_value);
					ImageView image = (ImageView) child_item.findViewById(R.id.gridImageView1);
					Button btn = (Button) child_item.findViewById(R.id.btnDwnldGrid);
					ViewStyler.applyLabelTextColor(activity, MainActivity.currentProject, key);
					ViewStyler.applyLabelTextColor(activity, MainActivity.currentProject, value);
					rowLayout.setOrientation(LinearLayout.VERTICAL);
					linearLayoutItem.setOrientation(LinearLayout.HORIZONTAL);
					value.setMaxLines(20);
					child_item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
					if (bean.getGridOrientation().equalsIgnoreCase("FIXEDHEADER")) {
						value.setEms(7);
						rowLayout.setOrientation(LinearLayout.HORIZONTAL);
						linearLayoutItem.setOrientation(LinearLayout.VERTICAL);
						key.setVisibility(View.GONE);
					}

					// Tags join the row index and the 1-based column index, for example row 0,
					// column 3 gives "textView_tagitemKey03".
					key.setTag("textView_tagitemKey" + i + valueIndex);
					value.setTag("textView_tagitemValue" + i + valueIndex);

					if (processedIndex.getValue().equalsIgnoreCase("TEXT")) {
						if (processedKey.getValue() != null && processedKey.getKey() != null) {
							value.setVisibility(View.VISIBLE);
							image.setVisibility(View.INVISIBLE);
							// getGridOrientation here reads this grid's own settings, while the
							// layout branches above read the registered bean.
							if (!getGridOrientation().equalsIgnoreCase("FIXEDHEADER")) {
								key.setText(processedKey.getKey().toString() + " : ");
							} else {
								key.setText(processedKey.getKey().toString());
							}
							if (processedKey.getKey().equalsIgnoreCase("DATA_FORM_ID")) {
								// Tagged with the row id captured from the first column, so
								// onSelectClick can find this cell from the Select button's tag.
								value.setTag("DATA_FORM_ID" + div_data_form_id);
							}
							value.setText(processedKey.getValue());
							if (!getGridOrientation().equalsIgnoreCase("FIXEDHEADER"))
								value.setTypeface(null, Typeface.BOLD);
						} else {
							key.setText("--");
							value.setText("--");
						}
					} else if (processedIndex.getValue().equalsIgnoreCase("IMAGE")) {
						image.setVisibility(View.VISIBLE);
						if (!getGridOrientation().equalsIgnoreCase("FIXEDHEADER")) {
							key.setText(processedKey.getKey().toString() + " : ");
						} else {
							key.setText(processedKey.getKey().toString());
						}
						value.setVisibility(View.GONE);
						Glide.with(activity).load(processedKey.getValue()).override(200, 150).into(image);
					} else {
						// Download cell: the type value serves as both the button caption and the
						// file name, and the cell value is the URL.
						value.setVisibility(View.GONE);
						if (!getGridOrientation().equalsIgnoreCase("FIXEDHEADER")) {
							key.setText(processedKey.getKey().toString() + " : ");
						} else {
							key.setText(processedKey.getKey().toString());
						}
						btn.setVisibility(View.VISIBLE);
						btn.setText(processedIndex.getValue());
						btn.setTag(R.id.SELECTED_FILE, processedIndex.getValue());
						btn.setTag(R.id.DOWNLOAD_FILE_LINK, processedKey.getValue());

						btn.setOnClickListener(v -> onDownloadClick(activity, v));
					}


					// When showSelect is "Y" the first column is not displayed; its value becomes
					// the row id used by the Select button and the DATA_FORM_ID tag.
					if (valueIndex == 1 && bean.getShowSelect().equalsIgnoreCase("Y")) {
						div_data_form_id = processedKey.getValue();
					} else {
						child_item.setTag("child_view_tag" + i + valueIndex);
						rowLayout.addView(child_item);
					}
					valueIndex++;
				}
				ParentContainer.addView(rowLayout);
				// Appends a Select button after the cells; valueIndex is bumped first so its tag
				// does not repeat a cell tag.
				if (gridKeyValue.size() > 0 && bean.getShowSelect().equalsIgnoreCase("Y")) {
					valueIndex++;
					LinearLayout child_item = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.layout_grid_child_items2, null);
					final Button b = (Button) child_item.findViewById(R.id.button1);
					b.setText("Select");
					b.setTag(div_data_form_id);

					final LinearLayout childFinal = ParentContainer;
					b.setOnClickListener((View v) -> onSelectClick(container, b, childFinal, activity, v));
					child_item.setTag("child_view_tag" + i + valueIndex);
					ParentContainer.addView(child_item);
				}
				// A row container is added only if it received at least one child.
				if (ParentContainer.getChildCount() > 0) {
					ParentContainer.setTag("RootView" + i);
					linearLayout.addView(ParentContainer);
				}
			}
		}
	}

	/**
	 * Click handler for download buttons made by renderRows; toasts use the grid's context, and
	 * the download runs against the stored activity.
	 */
	private void onFileLinkClick(View v) {
		Object link = v.getTag(R.id.DOWNLOAD_FILE_LINK);
		String filePath = v.getTag(R.id.SELECTED_FILE).toString();
		String arr[] = filePath.split("\\.");
		if (link != null && !link.toString().equalsIgnoreCase("") && !filePath.isEmpty()) {
			startDownload(link.toString(), filePath, activity);
			Toast.makeText(gridContainer.getContext(), " File Name :" + filePath + " Url =" + link, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(gridContainer.getContext(), "File url not available", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Forwards a Next click to loadNextPageRows; setGridData wires it to the Next button for local
	 * paging.
	 */
	public static void forwardLoadNext(GridControl gridControl, String loadFlag, ViewGroup gridContainer, View hscrollView, String[] columnSizeSplit, int controlId, Button btnNext, Button btnPrev, View view) {
		gridControl.loadNextPageRows(loadFlag, gridContainer, hscrollView, columnSizeSplit, controlId, btnNext, btnPrev, view);
	}
	/**
	 * Returns a copy of rows [start, end) through subListPages; the page-loading task calls it on
	 * its worker thread.
	 */
	public static ArrayList getPageRange(GridControl gridControl, int start, int end) {
       return gridControl.subListPages(start, end);
	}
	/**
	 * Renders a sliced page; called from the page-loading task's onPostExecute on the UI thread.
	 */
	public static void forwardRenderRows(GridControl gridControl, ArrayList newPageRows, String loadFlag, ViewGroup gridContainer,
										 View hscrollView, String[] columnSizeSplit, int controlId) {
		gridControl.renderRows(newPageRows, loadFlag, gridContainer, hscrollView, columnSizeSplit, controlId);
	}
	/**
	 * Row-tap handler for rows built by renderRows; the blinking image's tag holds the row id.
	 * With workflow on, it fills LABEL controls in panelContainer captioned FORM_ID_ or DATA_ID_
	 * plus this grid's id. It then stores the row id for qualifying events and passes all events
	 * to ControlEventHandler unless a page slice is loading.
	 */
	private void onRowClick(ImageView blinkImage, ViewGroup root, int controlId, View clickedRow) {
		View rootView = (View) blinkImage.getParent().getParent().getParent().getParent().getParent().getParent().getParent();
		Iterator<ControlBeanEvent> eventIterator = eventList.iterator();
		if (workflowEnabled.equalsIgnoreCase("Y")) {
			TextView dataFormIdView = (TextView) root.findViewWithTag("DATA_FORM_ID" + blinkImage.getTag());
			// A row without a DATA_FORM_ID cell skips the workflow labels entirely.
			if (dataFormIdView != null) {
				String dataFormId = dataFormIdView.getText().toString();
				for (int k = 0; k < controlList.size(); ++k) {
					ControlBean controlBean = controlList.get(k);
					if (controlBean.getControlType().equalsIgnoreCase("LABEL")) {
						TextView labelDataFormId = (TextView) panelContainer.findViewById(controlBean.getControlId());
						if (labelDataFormId != null) {
							if (controlBean.getControlCaption().equals("FORM_ID_" + this.getControlId())) {
								labelDataFormId.setText(dataFormId);
								if (!this.getGridOrientation().equalsIgnoreCase("FIXEDHEADER"))
									labelDataFormId.setTypeface(null, Typeface.BOLD);
							} else if (controlBean.getControlCaption().equals("DATA_ID_" + this.getControlId())) {
								labelDataFormId.setText((String) blinkImage.getTag());
								if (!this.getGridOrientation().equalsIgnoreCase("FIXEDHEADER"))
									labelDataFormId.setTypeface(null, Typeface.BOLD);
							}
						}
					}
				}
			}
		}
		// Any event for this control that the role allows, with action GETDATA, OPENPAGE,
		// GETOFFLINEDATA or OPENDIALOG, stores the same row id; if none qualifies, controlValue
		// keeps the previous selection.
		while (eventIterator.hasNext()) {
			ControlBeanEvent eventObj = eventIterator.next();
			if (eventObj.getEventControl() == controlId && MainActivity.isEventAllowedForRole(eventObj) && eventObj.getAction().equalsIgnoreCase("GETDATA")) {
				controlValue = (String) blinkImage.getTag();

			} else if (eventObj.getEventControl() == controlId && MainActivity.isEventAllowedForRole(eventObj) && eventObj.getAction().equalsIgnoreCase("OPENPAGE")) {
				controlValue = (String) blinkImage.getTag();
			} else if (eventObj.getEventControl() == controlId && MainActivity.isEventAllowedForRole(eventObj) && eventObj.getAction().equalsIgnoreCase("GETOFFLINEDATA")) {
				controlValue = (String) blinkImage.getTag();
			} else if (eventObj.getEventControl() == controlId && MainActivity.isEventAllowedForRole(eventObj) && eventObj.getAction().equalsIgnoreCase("OPENDIALOG")) {
				controlValue = (String) blinkImage.getTag();
			}
		}
		if (!loadingFlag) {
			// The handler receives the full event list together with this control's id and form
			// id, and acts on the panel view.
			ValidationBean validationBean = new ValidationBean();
			validationBean.setBeanEventArrayList(eventList);
			validationBean.setControlId(controlId);
			validationBean.setContext(activity);
			validationBean.setFormId(this.getFormId());
			ControlEventHandler controlEventHandler = new ControlEventHandler();
			controlEventHandler.handleEvents(panelContainer, validationBean);
		}
		MainActivity.dataOpen = true;
	}
	/**
	 * View File from the result dialog; filePath here is already the full path built by the
	 * download task.
	 */
	private void viewFileFromDialog(String filePath,DialogInterface dialog,int which) {
		openFileWithViewer(filePath, activity);

	}
	/**
	 * Does nothing: AlertDialog buttons close the dialog by themselves, so OK needs no further
	 * work.
	 */
	public static void dismissDialog(DialogInterface dialog,int which) {

	}

	/**
	 * Opens a local file in an app that handles its type, using a file Uri and the MIME type
	 * looked up from the extension. A path without a known extension gets an empty or null type.
	 * If no app can take it, the error is logged and a toast is shown.
	 */
	public static void openFileWithViewer(String filePath, BaseActivity activity) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.fromFile(new File(filePath));
			String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
			String mimetype = "";
			if (extension != null) {
				mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			}
			intent.setDataAndType(uri, mimetype);
			activity.startActivity(intent);


		} catch (ActivityNotFoundException ex) {
			ErrorLogger.log(ex);
			Toast.makeText(activity.getApplicationContext(), "No Suitable Application Found For specified file ", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Builds a message dialog; filePath is used only by the View File button, which is added on
	 * success alone.
	 */
	public void showResultDialog(BaseActivity activity,String filePath,String message,boolean isSuccess){

		androidx.appcompat.app.AlertDialog.Builder dailogBuilder = new androidx.appcompat.app.AlertDialog.Builder(activity);
		dailogBuilder.setMessage(message);
		if(isSuccess){
		dailogBuilder.setPositiveButton("View File", (dialog, which) -> viewFileFromDialog(filePath,dialog,which));
		}
		dailogBuilder.setNegativeButton("OK", (dialog, which) -> dismissDialog(dialog,which));

		dailogBuilder.create().show();
	}

	/**
	 * Sets the pager buttons for server-side paging. Example with pageSize 50: page 1 hides
	 * Previous; page 3 returning 20 rows hides Next, because a short page is treated as the last;
	 * a full page 3 shows both. Both buttons are then wired to request the adjacent page.
	 */
	public final void updatePagerButtons(ArrayList<LinkedHashMap<String, ArrayList<String>>> newPageRows,
									String loadFlag, LinearLayout gridLayout) {
		Button btnNext, btnPrev;

		btnNext = (Button) gridLayout.findViewById(R.id.btnNext);
		btnNext.setVisibility(View.VISIBLE);
		btnPrev = (Button) gridLayout.findViewById(R.id.btnPrev);

		if (pageNumber == 1) {
			btnPrev.setVisibility(View.GONE);
			btnNext.setVisibility(View.VISIBLE);
		} else if (pageNumber > 1 && newPageRows.size() < pageSize) {
			btnNext.setVisibility(View.GONE);
			btnPrev.setVisibility(View.VISIBLE);
		} else {
			btnNext.setVisibility(View.VISIBLE);
			btnPrev.setVisibility(View.VISIBLE);
		}
		btnNext.setOnClickListener(v -> goNextPage(v));
		btnPrev.setOnClickListener(v -> goPrevPage(v));
	}

	/**
	 * Main entry for new data. An empty list clears and hides the grid and leaves pageNumber
	 * unchanged. A non-empty list confirms the requested page, keeps a copy of the rows, builds
	 * the FIXEDHEADER header and then renders, either one local page at a time or all at once.
	 */
	public void setGridData(ArrayList<LinkedHashMap<String, ArrayList<String>>> newPageRows, String loadFlag) {
		if (newPageRows.size() == 0) {
			ViewGroup gridContainer = this.gridContainer;
			// Searching our inflated layout
			int controlId = this.getControlId();
			LinearLayout gridLayout = (LinearLayout) gridContainer.findViewById(controlId);
			LinearLayout header = (LinearLayout) gridLayout.findViewById(R.id.grid_header);
			View hscrollView1 = gridLayout.findViewById(R.id.HscrollView1);
			LinearLayout linearLayout = (LinearLayout) hscrollView1.findViewById(R.id.linear_layout_in_HScroll_View);
			if (header != null) {
				header.removeAllViews();
			}
			if (linearLayout != null) {
				linearLayout.removeAllViews();
			}
			gridContainer.setVisibility(View.GONE);
		} else if (newPageRows.size() != 0) {
			// The page number is confirmed only here, so an empty or failed fetch never moves the
			// pager.
			pageNumber=pageNumberCopy;
			ViewGroup gridContainer = this.gridContainer;
			// Searching our inflated layout
			int controlId = this.getControlId();
			gridContainer.setVisibility(View.VISIBLE);
			pageRows = new ArrayList<>(newPageRows);
			LinearLayout gridLayout = (LinearLayout) gridContainer.findViewById(controlId);
			View hscrollView = gridLayout.findViewById(R.id.HscrollView1);
			//get column size and convert it to String Array
			String columnSize = getColumnDesign();
			// Column design holds comma-separated weights, for example "2,1,1"; an empty first
			// entry means equal weights.
			String[] columnSizeSplit = columnSize.split(",");
			if (this.getGridOrientation().equalsIgnoreCase("FIXEDHEADER")) {
				LinearLayout header = (LinearLayout) gridLayout.findViewById(R.id.grid_header);
				if (this.getLoadState(loadFlag).equalsIgnoreCase("O")) {
					header.removeAllViews();
				}
				header.setBackgroundColor(MainActivity.currentProject.getFormHeadingColor());
				Set<Map.Entry<String, ArrayList<String>>> headerTxt = newPageRows.get(0).entrySet();
				Iterator<Map.Entry<String, ArrayList<String>>> headerIterator = headerTxt.iterator();
				int columnIndex = 0;
				while (headerIterator.hasNext()) {
					// the first column holds the row id when selection is shown
					if (columnIndex == 0 && this.getShowSelect().equalsIgnoreCase("Y")) {
						headerIterator.next();
						++columnIndex;
						continue;
					}
					TextView textViewHeader = new TextView(gridContainer.getContext());
					// columnIndex still counts the hidden id column, so with showSelect on, the
					// first visible header cell takes the second weight, matching how renderRows
					// indexes weights by child_count - 1.
					if (StringUtils.isNotEmpty(columnSizeSplit[0])) {
						LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, Integer.parseInt(columnSizeSplit[columnIndex]));
						textViewHeader.setLayoutParams(columnParams);
					} else {
						LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
						textViewHeader.setLayoutParams(columnParams);
					}
					textViewHeader.setTextColor(Color.DKGRAY);
					textViewHeader.setSingleLine(false);
					textViewHeader.setTextSize(15);
					textViewHeader.setGravity(4);
					textViewHeader.setText((String) headerIterator.next().getKey() + ":");
					textViewHeader.setPadding(5, 5, 5, 5);
					header.setVisibility(View.VISIBLE);
					textViewHeader.setMaxEms(5);
					textViewHeader.setMaxLines(5);
					header.addView(textViewHeader);
					++columnIndex;
				}
			}
			// Without a paging event, a list longer than pageSize is shown one local window at a
			// time, starting at [0, pageSize), with Next and Previous sliding the window. The
			// early return means updatePagerButtons is not used in this mode.
			if(this.pagingEvent==null && pageRows.size()>pageSize) {
				this.pageStart=0;
				this.pageEnd=pageSize;
				Button btnNext = gridLayout.findViewById(R.id.btnNext);
				ArrayList<LinkedHashMap<String, ArrayList<String>>> newPageRows1 = subListPages(this.pageStart, this.pageEnd);
				renderRows(newPageRows1, loadFlag, gridContainer, hscrollView, columnSizeSplit, controlId);
				btnNext.setVisibility(View.VISIBLE);
				Button btnPrev = gridLayout.findViewById(R.id.btnPrev);
				View.OnClickListener nextPageListener = v -> forwardLoadNext(this, loadFlag, gridContainer, hscrollView, columnSizeSplit, controlId, btnNext, btnPrev, v);
				btnNext.setOnClickListener(nextPageListener);
				btnPrev.setOnClickListener(v -> loadPrevPageRows(loadFlag, gridContainer, hscrollView, columnSizeSplit, controlId, btnNext, btnPrev, v));
				return;
			}
			// With server paging, each page replaces the rows already shown instead of being
			// appended.
			if (this.pagingEvent!=null) {
				LinearLayout header = (LinearLayout) gridLayout.findViewById(R.id.grid_header);
				LinearLayout linearLayout = (LinearLayout) hscrollView.findViewById(R.id.linear_layout_in_HScroll_View);

				if (header != null) {
					header.removeAllViews();
				}
				if (linearLayout != null) {
					linearLayout.removeAllViews();
				}

				renderRows(newPageRows, loadFlag, gridContainer, hscrollView, columnSizeSplit, controlId);
				updatePagerButtons(newPageRows, loadFlag, gridLayout);
			}else {
				// Without paging and with no more than pageSize rows, everything is rendered at
				// once.
				renderRows(newPageRows, loadFlag, gridContainer, hscrollView, columnSizeSplit, controlId);
			}
		}
	}

	/**
	 * Switches the grid to server paging for the given event: takes its page size, restarts at
	 * page 1, then clears the grid and hides it until setGridData receives the first page.
	 */
	public void resetForEvent(ControlBeanEvent event){
		pagingEvent=event;
		pageSize=event.getPageSize();
		pageNumber=1;
		pageNumberCopy=1;

		ViewGroup gridContainer = this.gridContainer;
		// Searching our inflated layout
		int controlId = this.getControlId();
		LinearLayout gridLayout = (LinearLayout) gridContainer.findViewById(controlId);
		LinearLayout header = (LinearLayout) gridLayout.findViewById(R.id.grid_header);
		View hscrollView = gridLayout.findViewById(R.id.HscrollView1);
		LinearLayout linearLayout = (LinearLayout) hscrollView.findViewById(R.id.linear_layout_in_HScroll_View);
		if (header != null) {
			header.removeAllViews();
		}
		if (linearLayout != null) {
			linearLayout.removeAllViews();
		}
		gridContainer.setVisibility(View.GONE);

	}
	/**
	 * Adds one container per row to the scrolling area, after clearing it when the load state is
	 * "O", and refreshes the caption label. Each column entry is a list: index 0 holds the value
	 * or URL, 1 the type, 2 the download file name and 4 the alias shown as the label. TEXT, IMAGE
	 * and download cells read index 4, so their lists need at least five elements.
	 */
	public final void renderRows(ArrayList<LinkedHashMap<String, ArrayList<String>>> newPageRows, String loadFlag, ViewGroup gridContainer,
							View hscrollView, String[] columnSizeSplit, int controlId) {
		LinearLayout linearLayout = (LinearLayout) hscrollView.findViewById(R.id.linear_layout_in_HScroll_View);
		// caption label of the grid
		titleLabel = MainActivity.showCaptionView(gridLayout, this.activity.currentForm.getTextViewLabelOrientation());
		ViewStyler.applyLabelTextColor(activity, MainActivity.currentProject, titleLabel);
		ViewStyler.applyCaptionStyle(titleLabel,this,activity);
		titleLabel.setTag(this.getLevelTagName());
		titleLabel.setText(ViewStyler.buildRequiredLabel(this.getControlCaption(),
				this.getMendatoryControl()));
		ViewStyler.applyLabelTextColor(activity, MainActivity.currentProject, titleLabel);
		ViewStyler.applyCaptionStyle(titleLabel,this,activity);
		if (this.getLoadState(loadFlag).equalsIgnoreCase("O")) {
			linearLayout.removeAllViews();
		}
		for (int i = 0; i < newPageRows.size(); ++i) {

			LinkedHashMap<String, ArrayList<String>> gridKeyValue = newPageRows.get(i);
			LinearLayout ParentContainer = (LinearLayout) LayoutInflater.from(gridContainer.getContext()).inflate(R.layout.layout_grid_parent_container, null);
			View grey_line_view = ParentContainer.findViewById(R.id.horizontal_line_view);
			LinearLayout ll = new LinearLayout(this.gridContainer.getContext());
			// Card-style rows: HORIZONTAL and HORIZONTAL2 take 80% of the screen width, for
			// example 864 of 1080 pixels, so the next card shows; the other modes take the full
			// width.
			if (MainActivity.currentProject != null && !getGridOrientation().equalsIgnoreCase("FIXEDHEADER")) {
				grey_line_view.setVisibility(View.GONE);
				linearLayout.setBackgroundColor(Color.parseColor("#E0EEEE"));
				ParentContainer.setBackgroundResource(R.drawable.background_card);
				ll.setBackgroundColor(MainActivity.currentProject.getGridBackgroundColor());
				LinearLayout.LayoutParams ParentContainerParams;
				if (getGridOrientation().equalsIgnoreCase("HORIZONTAL") || getGridOrientation().equalsIgnoreCase("HORIZONTAL2"))
					ParentContainerParams = new LinearLayout.LayoutParams((int) (activity.getResources().getDisplayMetrics().widthPixels * .80), LinearLayout.LayoutParams.WRAP_CONTENT);

				else
					ParentContainerParams = new LinearLayout.LayoutParams(activity.getResources().getDisplayMetrics().widthPixels, LinearLayout.LayoutParams.WRAP_CONTENT);

				ParentContainerParams.setMargins(10, 5, 10, 5);
				ParentContainer.setLayoutParams(ParentContainerParams);
				ParentContainer.setTag(selectable);
			}
			// FIXEDHEADER rows alternate between the project's grid colour and a shade of it.
			if (this.getGridOrientation().equalsIgnoreCase("FIXEDHEADER")) {
				LinearLayout.LayoutParams ParentContainerParams;
				if (i % 2 == 0) {
					ParentContainer.setBackgroundColor(MainActivity.currentProject.getGridBackgroundColor());
					ParentContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					ParentContainerParams.setMargins(10, 5, 10, 5);
					ParentContainer.setLayoutParams(ParentContainerParams);

				} else {
					// alternate rows get a slightly lighter or darker shade
					ParentContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					// Brightness above 0.5 is lowered by 0.1, otherwise raised by 0.1, so 0.9
					// becomes 0.8 and 0.3 becomes 0.4, keeping odd rows visibly different.
					float[] hsv = new float[3];
					Color.colorToHSV(MainActivity.currentProject.getGridBackgroundColor(), hsv);
					float value = hsv[2];
					if(value>0.5)
						value-=0.1;
					else
						value+=0.1;
					hsv[2] = value;

					ParentContainer.setBackgroundColor(Color.HSVToColor(hsv));
				}
				ParentContainerParams.setMargins(10, 5, 10, 5);
				ParentContainer.setLayoutParams(ParentContainerParams);
			}
			// 1-based column index, used for weights and tags; div_data_form_id holds the row id
			// once the first column has been read.
			int child_count = 1;
			String div_data_form_id = "";
			for (Map.Entry<String, ArrayList<String>> processedKey : gridKeyValue.entrySet()) {

				ArrayList<String> data = processedKey.getValue();
				LinearLayout child_item = (LinearLayout) LayoutInflater.from(ParentContainer.getContext()).inflate(R.layout.layout_grid_child_items, null);

				LinearLayout linearLayoutItem = (LinearLayout) child_item.findViewById(R.id.linearLayoutitem);
				TextView key = (TextView) child_item.findViewById(R.id.item_key);
				TextView value = (TextView) child_item.findViewById(R.id.item_value);
				ImageView image = (ImageView) child_item.findViewById(R.id.gridImageView1);
				Button btn = (Button) child_item.findViewById(R.id.btnDwnldGrid);
				ViewStyler.applyLabelTextColor(ll.getContext(), MainActivity.currentProject, key);
				ViewStyler.applyLabelTextColor(ll.getContext(), MainActivity.currentProject, value);
				// HORIZONTAL2 and VERTICAL2 place cells side by side with the key above the value;
				// other modes stack cells with the key beside the value.
				if (getGridOrientation().equalsIgnoreCase("HORIZONTAL2") || getGridOrientation().equalsIgnoreCase("VERTICAL2")) {
					ll.setOrientation(LinearLayout.HORIZONTAL);
					linearLayoutItem.setOrientation(LinearLayout.VERTICAL);

				} else {
					ll.setOrientation(LinearLayout.VERTICAL);
					linearLayoutItem.setOrientation(LinearLayout.HORIZONTAL);
				}
				value.setMaxLines(20);
				LinearLayout.LayoutParams child_item_layout_params;
				// With column weights, column n takes weight n-1 of the split, so the design needs
				// one entry per column, hidden id column included; for example "1,2,1" weights the
				// second column twice.
				if (StringUtils.isNotEmpty(columnSizeSplit[0])) {
					child_item_layout_params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, Integer.parseInt(columnSizeSplit[child_count - 1]));
					child_item.setLayoutParams(child_item_layout_params);
				} else if (this.getShowSelect().equalsIgnoreCase("Y") && child_count == 1) {
					child_item_layout_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					child_item.setLayoutParams(child_item_layout_params);
				} else {
					child_item_layout_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
					child_item.setLayoutParams(child_item_layout_params);
				}
				// FIXEDHEADER always lays cells side by side and hides the per-cell key, because
				// the header row supplies the labels.
				if (this.getGridOrientation().equalsIgnoreCase("FIXEDHEADER")) {
					grey_line_view.setVisibility(View.GONE);
					ll.setOrientation(LinearLayout.HORIZONTAL);
					linearLayoutItem.setOrientation(LinearLayout.VERTICAL);
					key.setVisibility(View.GONE);
				}

				key.setTag("textView_tagitemKey" + i + child_count);
				value.setTag("textView_tagitemValue" + i + child_count);

				if (data.get(1).equalsIgnoreCase("TEXT")) {
					if (processedKey.getValue() != null && processedKey.getKey() != null) {
						value.setVisibility(View.VISIBLE);
						image.setVisibility(View.INVISIBLE);
						// A non-empty alias at index 4 replaces the column name in the label.
						boolean isAlias = !data.get(4).equalsIgnoreCase("");
						if (!this.getGridOrientation().equalsIgnoreCase("FIXEDHEADER")) {
							if (isAlias)
								key.setText((data.get(4)).toString() + " : ");
							else
								key.setText(processedKey.getKey().toString() + " : ");
						} else if (isAlias) {
							key.setText((data.get(4)).toString() + " : ");
						} else {
							key.setText(processedKey.getKey().toString() + " : ");
						}
						if (processedKey.getKey().equalsIgnoreCase("DATA_FORM_ID")) {
							value.setTag("DATA_FORM_ID" + div_data_form_id);
						}
						// An empty list or a null first element shows blank text.
						if (processedKey.getValue().size() > 0 && processedKey.getValue().get(0) != null)
							value.setText((processedKey.getValue().get(0)).toString());
						else
							value.setText("");

						if (!this.getGridOrientation().equalsIgnoreCase("FIXEDHEADER"))
							value.setTypeface(null, Typeface.BOLD);
					} else {
						key.setText("--");
						value.setText("--");
					}
				} else if (data.get(1).equalsIgnoreCase("IMAGE")) {
					image.setVisibility(View.VISIBLE);
					boolean isAlias = !data.get(4).equalsIgnoreCase("");
					if (!this.getGridOrientation().equalsIgnoreCase("FIXEDHEADER")) {
						if (isAlias)
							key.setText((data.get(4)).toString() + " : ");
						else
							key.setText(processedKey.getKey().toString() + " : ");
					} else if (isAlias) {
						key.setText((data.get(4)).toString() + " : ");
					} else {
						key.setText(processedKey.getKey().toString() + " : ");
					}
					value.setVisibility(View.GONE);
					Glide.with(this.gridContainer.getContext()).load(data.get(0)).override(200, 150).into(image);
				} else if (!data.get(1).equalsIgnoreCase("CHART")) {
					value.setVisibility(View.GONE);
					boolean isAlias = !data.get(4).equalsIgnoreCase("");
					if (!this.getGridOrientation().equalsIgnoreCase("FIXEDHEADER")) {
						if (isAlias)
							key.setText((data.get(4)).toString() + " : ");
						else
							key.setText(processedKey.getKey().toString() + " : ");
					} else if (isAlias) {
						key.setText((data.get(4)).toString() + " : ");
					} else {
						key.setText(processedKey.getKey().toString() + " : ");
					}

					btn.setVisibility(View.VISIBLE);
					// The button shows the file name from index 2 and keeps the URL from index 0
					// in its tag for onFileLinkClick.
					btn.setText(data.get(2));
					btn.setTag(R.id.SELECTED_FILE, data.get(2));
					btn.setTag(R.id.DOWNLOAD_FILE_LINK, data.get(0));

					btn.setOnClickListener(v -> onFileLinkClick(v));
				}


				// The first column supplies the row id and is not displayed when showSelect is
				// "Y".
				if (child_count == 1 && this.getShowSelect().equalsIgnoreCase("Y")) {
					div_data_form_id = data.get(0);
				} else {
					child_item.setTag("child_view_tag" + i + child_count);
					ll.addView(child_item);
				}
				child_count++;
			}
			ParentContainer.addView(ll);
			// With selection on, a blinking indicator is added, fading every second and reversing
			// forever, and the whole row becomes clickable.
			if (gridKeyValue.size() > 0 && this.getShowSelect().equalsIgnoreCase("Y")) {
				child_count++;
				LinearLayout child_item2 = (LinearLayout) LayoutInflater.from(ParentContainer.getContext()).inflate(R.layout.layout_grid_child_items2, null);
				ImageView blinkImg = (ImageView) child_item2.findViewById(R.id.blinkImg);
				Animation anim = new AlphaAnimation(1.0f, 0.0f);
				anim.setDuration(1000);
				anim.setInterpolator(new LinearInterpolator());
				anim.setRepeatCount(Animation.INFINITE);
				anim.setRepeatMode(Animation.REVERSE);
				blinkImg.startAnimation(anim);
				blinkImg.setTag(div_data_form_id);
				// The row container is tagged with the row id, replacing the selectable flag set
				// above.
				ParentContainer.setTag(div_data_form_id);

				ParentContainer.setOnClickListener(v -> onRowClick(blinkImg, gridContainer, controlId, v));
				child_item2.setTag("child_view_tag" + i + child_count);
				ParentContainer.addView(child_item2);
			}
			// A row container is added only if it received at least one child.
			if (ParentContainer.getChildCount() > 0) {
				linearLayout.addView(ParentContainer);
			}
		}
	}


	public void setDialogActivity(BaseActivity wfActivity) {
		this.dialogActivity = wfActivity;
	}

	/**
	 * The template must contain [PAGENO] for each page request to differ.
	 */
	public void setPageUrl(String url) {
		this.pageUrl = url;
	}

	/**
	 * Starts a download of fileUrl into the project's downloads directory under filePath. Names
	 * that resolve outside that directory get the failure dialog, and an existing file opens the
	 * Rename, Override or View File dialog.
	 */
	public final void startDownload(String fileUrl, String filePath, BaseActivity activity) {
		downloadDir = PathUtils.getDirectory(MainActivity.currentProject.getApplicationName(), PathUtils.StorageDir.downloads) + PathUtils.separator;
		File target = new File(downloadDir + filePath);
		// A name such as "../other.txt" resolves outside downloadDir and is refused.
		if (!isInsideDirectory(downloadDir, target)) {
			showResultDialog(activity, null, "File Download Failed", false);
			return;
		}
		if (target.exists()) {
			showFileExistsDialog(activity, filePath, fileUrl);
		} else {
			Toast.makeText(activity.getBaseContext(), "File Download Started", Toast.LENGTH_LONG).show();
			new FileDownloadTask().execute(fileUrl, downloadDir + filePath);
		}
	}

	/**
	 * Compares canonical paths, which resolves "..", links and relative parts. The separator is
	 * appended so that a sibling such as "/x/downloads2/f" does not pass for "/x/downloads". An
	 * IOException counts as outside.
	 */
	private static boolean isInsideDirectory(String dir, File target) {
		try {
			String base = new File(dir).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return target.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			ErrorLogger.log(e);
			return false;
		}
	}

	/**
	 * Slices the local window on a worker thread behind a "Please Wait." dialog, then renders it
	 * and sets the pager buttons on the UI thread. Example with 250 rows: [0,100) hides Previous;
	 * [100,200) has 100 rows and does not end at the last row, so both show; [200,250) has 50
	 * rows, so Next hides. The check uses a literal 100, not pageSize.
	 */
	@SuppressLint("StaticFieldLeak")
	public final void loadPagesAsync(int pageStart,int nextPageEnd,String loadFlag,
								ViewGroup gridContainer, View hscrollView, String[] columnSizeSplit,
								int controlId, Button btnNext, Button btnPrev) {
		new AsyncTask<Integer,Void,ArrayList<LinkedHashMap<String, ArrayList<String>>>>(){
			public ProgressDialog progressDialog;
			@Override
			public ArrayList<LinkedHashMap<String, ArrayList<String>>> doInBackground(Integer... i) {
				loadingFlag = true;
				return getPageRange(GridControl.this,pageStart,nextPageEnd);
			}

			@Override
			public void onPostExecute(ArrayList<LinkedHashMap<String, ArrayList<String>>> newPages) {
				super.onPostExecute(newPages);
				forwardRenderRows(GridControl.this,newPages,loadFlag,gridContainer,hscrollView,columnSizeSplit,controlId);

				if (pageStart == 0) {
					btnPrev.setVisibility(View.GONE);
					btnNext.setVisibility(View.VISIBLE);
				} else if (newPages.size() >= 100 && nextPageEnd!=getPageRows(GridControl.this).size()) {
					btnNext.setVisibility(View.VISIBLE);
					btnPrev.setVisibility(View.VISIBLE);
				} else {
					btnNext.setVisibility(View.GONE);
					btnPrev.setVisibility(View.VISIBLE);
				}
				loadingFlag = false;
				progressDialog.dismiss();
			}

			@Override
			public void onPreExecute() {
				super.onPreExecute();
				progressDialog=new ProgressDialog(getActivityOf(GridControl.this));
				progressDialog.setMessage("Please Wait.");
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		}.execute(pageStart, nextPageEnd);
	}

	/**
	 * Returns a new list holding rows [startIndex, endIndex). If the slice throws, the exception
	 * goes to Crashlytics and the error log, and the first 100 rows are returned instead.
	 */
	public final ArrayList<LinkedHashMap<String, ArrayList<String>>> subListPages(int startIndex, int endIndex) {
		ArrayList newPageRows;
		try {
			newPageRows = new ArrayList(pageRows.subList(startIndex, endIndex));
		} catch (Exception ex) {
			FirebaseCrashlytics.getInstance().recordException(ex);
			ErrorLogger.log(ex);
			newPageRows = new ArrayList(pageRows.subList(0, 100));
		}
		return newPageRows;
	}

	/**
	 * The grid supplies no input XML for form submission.
	 */
	@Override
	public String createInputXml(MainActivity activity, ViewGroup fragmentView, int formId) {
		return null;
	}

	/**
	 * Returns null; the grid view is built in createControls.
	 */
	@Override
	public View createControl(Context context) {
		return null;
	}

	/**
	 * Stores the activity, shared lists, workflow flag, panel and download directory, then
	 * inflates the grid layout. It gives the layout the control id and registers the bean under
	 * that id for renderGridRows. The grid is placed in its named panel when one is found,
	 * otherwise in the container, and stays hidden until setGridData shows it.
	 */
	@Override
	public void createControls(MainActivity activity, ControlBean bean, ViewGroup containerView, int formId) {
		this.activity = activity;
		this.controlBean = bean;
		this.workflowEnabled=activity.currentForm.getWORKFLOW_ENABLED();
		this.controlList = activity.controls;
		this.eventList = activity.controlEvents;
		this.panelContainer = containerView;
		this.downloadDir= PathUtils.getDirectory(MainActivity.currentProject.getApplicationName(), PathUtils.StorageDir.downloads)+PathUtils.separator;
		// Inflate the Parent_Layout to Display the Grids
		if (bean.getGridOrientation().contains("HORIZONTAL")) {
			gridLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.layout_grid_parent, null);
			gridLayout.setId(bean.getControlId());
			activity.controlsById.append(bean.getControlId(), bean);

		} else if (bean.getGridOrientation().equals("FIXEDHEADER")) {
			gridLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.layout_grid_parent_v, null);
			gridLayout.setId(bean.getControlId());
			activity.controlsById.append(bean.getControlId(), bean);
		} else {
			gridLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.layout_grid_parent_v, null);
			gridLayout.setId(bean.getControlId());
			activity.controlsById.append(bean.getControlId(), bean);
		}

		gridContainer = gridLayout;
		gridContainer.setVisibility(View.GONE);
		gridContainer.setTag("layout" + bean.getControlId());
		if (this.getPanelName() != null) {
			ViewGroup panel = containerView.findViewWithTag(this.getPanelName());
			if (panel != null) {
				panel.addView(gridLayout);
			} else {
				containerView.addView(gridLayout);
			}
		} else {
			containerView.addView(gridLayout);
		}
		if (bean.getVisibility().equalsIgnoreCase("N")) {
			gridContainer.setVisibility(View.GONE);
		}

	}

	/**
	 * Returns null; the grid's value comes from getControlValue.
	 */
	@Override
	public String readControlValue(MainActivity activity, ViewGroup fragmentView, ControlBean controlBean) {
		return null;
	}

	/**
	 * Always reports false.
	 */
	@Override
	public boolean isMandatoryValid() {
		return false;
	}

	/**
	 * Returns the row id stored by onRowClick, or "" before any qualifying tap.
	 */
	@Override
	public String getControlValue() {

		return controlValue;
	}

	@Override
	public void viewInvisible() {
		gridLayout.setVisibility(View.GONE);

	}

	@Override
	public void viewVisible() {
		gridLayout.setVisibility(View.VISIBLE);

	}

	/**
	 * Records the load state for a flag, creating the map again if it is null.
	 */
	public void putValue(String key,String value){
		if(valueMap==null){
			valueMap=new HashMap<String, String>();
		}
		valueMap.put(key, value);
	}

	/**
	 * Returns the stored state for the flag, or "" when none is stored, so equalsIgnoreCase checks
	 * never see null.
	 */
	public String getLoadState(String key){
		return valueMap.get(key)==null?"":valueMap.get(key);
	}

	/**
	 * Entry point for rows with plain string values. Both branches post their work to the UI
	 * thread, so this may be called from a background thread: an empty list clears the grid, and a
	 * non-empty list goes to renderGridRows.
	 */
	@Override
	public void populateControl(ViewGroup fragmentView, int controlId, ArrayList<LinkedHashMap<String, String>> gridData, MainActivity activity) {

		if (gridData.size() == 0) {
			activity.runOnUiThread(() -> {
				clearGrid(fragmentView, controlId);
			});
		} else {
			activity.runOnUiThread(() -> renderGridRows(activity, controlId, fragmentView, gridData));
		}
	}

}
