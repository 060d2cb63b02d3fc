/*
 * Builds a captioned drop-down row whose choices come from the active task for the current user
 * and form, preselecting an override value on load or the last pending value otherwise.
 * createControls inflates the row, records control ids in GlobalState and on the activity, and
 * registers the spinner for validation. It then sets the activity's isSubmitting flag.
 * readControlValue later finds the caption and spinner by the tag names set during creation and
 * appends the selection to the activity's audit trail.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fentalix.ATTENDANCE.R;
import com.fentalix.datadesignstudio.MainActivity;
import com.fentalix.java_beans.ControlBean;
import com.fentalix.java_beans.FormControlForValidation;
import com.fentalix.java_beans.ProjectBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

public class HDropDownBean extends ControlBean {

	/**
	 * Set by createControls; viewVisible and viewInvisible use it, so they need createControls to
	 * have run first. Being transient, it is left out of Java serialization.
	 */
	public transient LinearLayout rowLayout;

	@Override
	public void populateControl(ViewGroup rootLayout, int bottom,
			ArrayList<LinkedHashMap<String, String>> fillControlArrList,
			MainActivity act) {

	}

	/**
	 * Appends "{caption = selection}" and a newline to the activity's audit trail, records the
	 * selection text under the control id, and returns the whole accumulated trail, not just this
	 * entry.
	 */
	@Override
	public String readControlValue(MainActivity act, ViewGroup rootLayout,
			ControlBean controlBean) {
		TextView captionView = (TextView) rootLayout
				.findViewWithTag(controlBean.getLevelTagName());
		Spinner spinner = (Spinner) rootLayout.findViewWithTag(controlBean
				.getControlTagName());
		act.auditTrail = act.auditTrail + "{" + captionView.getText() + " = "
                + spinner.getSelectedItem() + "}\n";

		act.controlValues.append(controlBean.getControlId(), spinner
				.getSelectedItem().toString());

		// createControls sets this flag to true at its end, so after it runs the selection is also
		// copied to GlobalState.selectedValue.
		if (act.isSubmitting) {
			GlobalState.selectedValue = spinner.getSelectedItem().toString();
		}

		return act.auditTrail;
	}

	@Override
	public void viewInvisible() {
		this.rowLayout.setVisibility(View.GONE);
	}

	@Override
	public void viewVisible() {
		this.rowLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void createControls(final MainActivity act,
			ControlBean controlBean, ViewGroup parentLayout, int index) {
		String[] choicesArray;
		String value;
		GlobalState.currentControlId = String.valueOf(controlBean.getControlId());
		act.employeeControlId = controlBean.getAssociatedControl();
		act.outgoingCountControlId = controlBean.getChildCountControl();

		// Choices and the last pending value are both looked up by the user id for the current
		// project and by this control's form id.
		choicesArray = act.activeTask.getPoleIds(
				MainActivity.sessionHelper.getUserId(MainActivity.projectId),
				String.valueOf(controlBean.getFormId()), act.isLoading,
                XmlFormParser.uniqueId);

		value = act.activeTask.lastPendingPoleId(MainActivity.sessionHelper.getUserId(MainActivity.projectId),
				String.valueOf(controlBean.getFormId()));

		// With neither choices nor a pending value, a zero count for this user and form announces
		// a new survey. Otherwise the activity is marked dirty and the completed dialog is shown.
		// Either way the spinner gets a single two-space placeholder entry.
		if (value == null && choicesArray == null) {
			choicesArray = new String[1];
			if (act.activeTask.countPoles(
					MainActivity.sessionHelper.getUserId(MainActivity.projectId),
					String.valueOf(controlBean.getFormId())) == 0) {
				choicesArray[0] = "  ";
                act.showBaseToast("You have started new survey ...");
			} else {
				act.isDirty = true;
				act.showSurveyCompletedDialog();
				choicesArray[0] = "  ";
			}

		} else if (choicesArray == null) {
			choicesArray = new String[1];
			choicesArray[0] = "  ";
		}
		LayoutInflater inflater = LayoutInflater.from(act);
		rowLayout = (LinearLayout) inflater.inflate(R.layout.layout_spinner,
				null);
		// The row is tagged "layout" plus the control id, e.g. "layout12" for id 12.
		rowLayout.setTag("layout" + controlBean.getControlId());
		View horizontalLineView = rowLayout
				.findViewById(R.id.horizontal_line_view);

		TextView captionView = (TextView) MainActivity.showCaptionView(
				rowLayout, act.currentForm.getTextViewLabelOrientation());
		captionView.setTag(controlBean.getLevelTagName());
		captionView.setText(controlBean.getControlCaption());
		ProjectBean currentProject = MainActivity.currentProject;
		// Colors come from the current project when one is set, otherwise from the app-wide
		// settings.
		if (currentProject != null) {
			rowLayout.setBackgroundColor(currentProject.getCntlBgColor());
			horizontalLineView.setBackgroundColor(MainActivity.currentProject
					.getCntlBgStrokeColor());

		} else {
			rowLayout.setBackgroundColor(MainActivity.appSettings.getControlBgColor());
			horizontalLineView.setBackgroundColor(MainActivity.appSettings.getControlStrokeColor());
		}
		ViewStyler
				.applyLabelTextColor(act, MainActivity.currentProject,
						captionView);
		Spinner spinner = (Spinner) rowLayout.findViewById(R.id.spinner1);
		// The control id becomes the view id and the tag name the view tag; readControlValue finds
		// the spinner by that tag, and controlsById maps the id back to this bean.
		spinner.setId(controlBean.getControlId());
		act.controlsById.append(controlBean.getControlId(), controlBean);
		spinner.setTag(controlBean.getControlTagName());

		// Copying into an ArrayList gives the adapter a resizable list; a bare Arrays.asList view
		// rejects add and remove.
		ArrayList<String> contentList = new ArrayList<String>(
				Arrays.asList(choicesArray));
		ArrayAdapter<String> contentAdapter = new ArrayAdapter<String>(act,
				R.layout.layout_spinner_item, contentList);
		spinner.setAdapter(contentAdapter);

		// The row goes into the panel tagged with the panel name when that panel exists under the
		// parent, otherwise straight into the parent.
		if (getPanelName() != null) {
			final ViewGroup panelLayout = (ViewGroup) parentLayout
					.findViewWithTag(getPanelName());
			if (panelLayout != null) {
				panelLayout.addView(rowLayout);
			} else {
				parentLayout.addView(rowLayout);
			}
		} else {
			parentLayout.addView(rowLayout);
		}

		// On load, the first comma-separated part of the override text is selected and kept in
		// GlobalState; e.g. override "A,B" selects "A". An override equal to the two-space
		// placeholder locks the spinner.
		if (act.isLoading) {
			String overrideStr = act.getOverrideText(controlBean);
			if (overrideStr != null) {
				String[] strArray = overrideStr.split(",");
				spinner.setSelection(contentAdapter.getPosition((strArray[0])));
                GlobalState.overrideValue = strArray[0];

                if(GlobalState.overrideValue.equals("  ")) {
                    spinner.setEnabled(false);
                    spinner.setClickable(false);
                }

			}
		} else {
			if (value != null) {
				spinner.setSelection((contentAdapter.getPosition(value)));
			}
		}

		// Registered under the caller's index with caption, view and type so validation can check
		// the spinner later.
		FormControlForValidation formControlSpinner = new FormControlForValidation();
		formControlSpinner.setCaption(controlBean.getControlCaption());
		formControlSpinner.setView(spinner);
		formControlSpinner.setType("Spinner");
		act.validationControls.append(index, formControlSpinner);
		
		act.isSubmitting = true;

		// Only "N", in any case, hides the row at creation; any other value leaves it visible.
		if (controlBean.getVisibility().equalsIgnoreCase("N")) {
			rowLayout.setVisibility(View.GONE);
		}
	}

	

	@Override
	public View createControl(Context context) {
		return null;
	}

	@Override
	public String getControlValue() {
		return null;
	}

	@Override
	public String createInputXml(MainActivity act, ViewGroup rootLayout,
			int bottom) {

		return null;
	}

	@Override
	public boolean isMandatoryValid() {
		return false;
	}
}
