/*
 * Builds a form control with one check box per comma-separated default value, inflated from
 * layouts. It is coloured from the current project, or from the app settings when there is no
 * project. createControls must run first: it fills the checkBoxes map keyed by position 0..n-1 and
 * the layouts that getControlValue, isMandatorySatisfied, setCheckedFromValues and the visibility
 * methods read. The assembled view goes into a panel found by tag, or into the parent, and the
 * bean is registered with the activity under its control id.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalix.ATTENDANCE.R;
import com.fentalix.datadesignstudio.MainActivity;
import com.fentalix.java_beans.ControlBean;
import com.fentalix.java_beans.ControlBeanEvent;
import com.fentalix.java_beans.ProjectBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class CheckBoxControl
  extends ControlBean
{
  public transient LinearLayout checkBoxContainer;
  /**
   * Check boxes keyed by their position in the default-values list. getControlValue expects keys 0
   * to n-1 to be present.
   */
  public transient HashMap<Integer, CheckBox> checkBoxes;
  public ArrayList<ControlBeanEvent> events;
  public int formId;
  /**
   * Set to the same inflated view as rootLayout.
   */
  public transient LinearLayout layout;
  public transient LinearLayout rootLayout;
  
  @Override
  public View createControl(Context context)
  {
    return null;
  }
  
  @Override
  public void createControls(MainActivity activity, ControlBean bean, ViewGroup parent, int position)
  {
    events = activity.controlEvents;
    formId = activity.currentForm.getFormId();
    rootLayout = ((LinearLayout)LayoutInflater.from(activity).inflate(R.layout.layout_checkbox, null));
    layout = rootLayout;
    rootLayout.setTag("layout" + bean.getControlId());
    View lineView = rootLayout.findViewById(R.id.horizontal_line_view);
    // When createWrapper returns a view, that wrapper is added to the parent below instead of
    // rootLayout.
    View wrapperView = ViewUtils.createWrapper(activity, rootLayout);
    LinearLayout mainContainer = (LinearLayout)rootLayout.findViewById(R.id.mainContainer);
    TextView labelView = MainActivity.showCaptionView(rootLayout, activity.currentForm.getTextViewLabelOrientation());
    labelView.setTag(bean.getLevelTagName());
    labelView.setText(ViewStyler.buildRequiredLabel(bean.getControlCaption(), bean.getMendatoryControl()));
    ProjectBean project = MainActivity.currentProject;
    // Background and divider colours come from the current project when one is set, otherwise from
    // the app settings.
    if (project != null)
    {
      rootLayout.setBackgroundColor(project.getCntlBgColor());
      lineView.setBackgroundColor(MainActivity.currentProject.getCntlBgStrokeColor());
    }
    else
    {
      rootLayout.setBackgroundColor(MainActivity.appSettings.getControlBackgroundColor());
      lineView.setBackgroundColor(MainActivity.appSettings.getControlStrokeColor());
    }
    ViewStyler.applyLabelTextColor(activity, MainActivity.currentProject, labelView);
    ViewStyler.applyCaptionStyle(labelView, bean, activity);
    checkBoxContainer = ((LinearLayout)rootLayout.findViewById(R.id.linear_layoutid_checkbox));
    checkBoxContainer.setId(bean.getControlId());
    // Registers the bean with the activity under its control id.
    activity.controlsById.append(bean.getControlId(), bean);
    // Each comma-separated value becomes one check box caption, so "A,B,C" gives boxes keyed 0, 1
    // and 2. String.split drops trailing empty strings, so "A,B," gives two boxes, and an empty
    // string gives one box.
    String[] defaultValues = bean.getControlDefaultValues().split(",");
    // The map is created only once, and a repeated call overwrites entries at the same index.
    if (checkBoxes == null) {
      checkBoxes = new HashMap<>();
    }
    for (int index = 0; index < defaultValues.length; index++)
    {
      View itemView = (LinearLayout)LayoutInflater.from(activity).inflate(R.layout.layout_checkbox_control, null);
      CheckBox checkBox = (CheckBox)itemView.findViewById(R.id.checkBox1);
      int controlId = getControlId();
      // Tag and view id both come from this bean's getControlId().
      checkBox.setTag(Integer.valueOf(controlId));
      checkBox.setId(controlId);
      // A blank entry leaves the inflated layout's own caption in place.
      if (StringUtils.hasText(defaultValues[index])) {
        checkBox.setText(defaultValues[index]);
      }
      ProjectBean currentProject = MainActivity.currentProject;
      if (currentProject != null) {
        checkBox.setTextColor(currentProject.getLabelTextColor());
      } else {
        checkBox.setTextColor(MainActivity.appSettings.getLabelTextColor());
      }
      // ShowSelect "Y", in any case, pre-checks every box of the control; any other value leaves
      // all of them unchecked.
      if (bean.getShowSelect().equalsIgnoreCase("Y")) {
        checkBox.setChecked(true);
      } else {
        checkBox.setChecked(false);
      }
      checkBoxes.put(index, checkBox);
      checkBoxContainer.addView(itemView);
    }
    // With a wrapper, the divider line is hidden, the check box layout fills its parent with no
    // margins, and the label gets fixed padding.
    if (wrapperView != null)
    {
      lineView.setVisibility(View.GONE);
      View checkBoxLayout = (LinearLayout)rootLayout.findViewById(R.id.checkbox_layout);
      ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      params.setMargins(0, 0, 0, 0);
      labelView.setPadding(10, 16, 0, 16);
      checkBoxLayout.setLayoutParams(params);
      if (getPanelName() != null)
      {
        // A panel name sends the view into the view with that tag under parent; if no such view
        // exists, the view goes to parent itself.
        ViewGroup panel = (ViewGroup)parent.findViewWithTag(getPanelName());
        if (panel != null) {
          panel.addView(wrapperView);
        } else {
          parent.addView(wrapperView);
        }
      }
      else
      {
        parent.addView(wrapperView);
      }
    }
    else if (getPanelName() != null)
    {
      ViewGroup panel = (ViewGroup)parent.findViewWithTag(getPanelName());
      if (panel != null) {
        panel.addView(rootLayout);
      } else {
        parent.addView(rootLayout);
      }
    }
    else
    {
      parent.addView(rootLayout);
    }
    if ((bean.getControlWidth() != null) && (StringUtils.hasText(bean.getControlWidth())))
    {
      // Control width is a percentage of the screen width, so 50 on a 1080-pixel display gives
      // 1080 × 50 / 100 = 540 px. Multiplying before dividing keeps integer precision, and
      // non-numeric text makes Integer.parseInt throw NumberFormatException.
      mainContainer.getLayoutParams().width = ViewUtils.getDisplayMetrics(activity).widthPixels * Integer.parseInt(bean.getControlWidth()) / 100;
      mainContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
      mainContainer.requestLayout();
    }
    ViewStyler.hideCaptionIfHidden(bean, labelView);
    // Visibility "N", in any case, hides the root; any other value leaves it as it is.
    if (bean.getVisibility().equalsIgnoreCase("N")) {
      rootLayout.setVisibility(View.GONE);
    }
  }
  
  @Override
  public String createInputXml(MainActivity activity, ViewGroup parent, int position)
  {
    return null;
  }
  
  @Override
  public String getControlValue()
  {
    // Joins the captions of checked boxes in position order with commas: with captions A, B, C and
    // A and C checked, the result is "A,C". The split must give the same count as when the boxes
    // were built.
    String[] defaultValues = getControlDefaultValues().split(",");
    String value = "";
    for (int index = 0; index < defaultValues.length; index++)
    {
      CheckBox checkBox = checkBoxes.get(index);
      if (checkBox.isChecked())
      {
        if (!value.isEmpty()) {
          value = value + ",";
        }
        value = value + checkBox.getText().toString();
      }
    }
    // A single check box without a checked caption reports Y or N
    if ((value.equalsIgnoreCase("")) && (defaultValues.length == 1))
    {
      value = checkBoxes.get(0).isChecked() ? "Y" : "N";
    }
    return value;
  }
  
  // False only when the control is mandatory and no check box is checked
  public boolean isMandatorySatisfied()
  {
    if (getMendatoryControl().equalsIgnoreCase("Y"))
    {
      // Walks the map and returns true at the first checked box; running out of entries means none
      // is checked.
      Iterator<Map.Entry<Integer, CheckBox>> iterator = checkBoxes.entrySet().iterator();
      do
      {
        if (!iterator.hasNext()) {
          return false;
        }
      } while (!iterator.next().getValue().isChecked());
    }
    return true;
  }
  
  @Override
  public boolean isMandatoryValid()
  {
    return false;
  }
  
  @Override
  public void populateControl(ViewGroup parent, int position, ArrayList<LinkedHashMap<String, String>> rows, MainActivity activity) {}
  
  @Override
  public String readControlValue(MainActivity activity, ViewGroup parent, ControlBean bean)
  {
    return null;
  }
  
  public void setCheckedFromValues(ArrayList<LinkedHashMap<String, ArrayList<String>>> valueRows)
  {
    // Only the first row is read, and every entry's first value is applied to the first box, so
    // with several entries the last "Y" or "N" wins. Any other value leaves the box unchanged.
    if (valueRows.size() == 0) {
      return;
    }
    for (Map.Entry<String, ArrayList<String>> entry : valueRows.get(0).entrySet())
    {
      String value = entry.getValue().get(0);
      CheckBox checkBox = checkBoxes.get(0);
      if (value.equals("N")) {
        checkBox.setChecked(false);
      } else if (value.equals("Y")) {
        checkBox.setChecked(true);
      }
    }
  }
  
  @Override
  public void viewInvisible()
  {
    // Only rootLayout is toggled; a wrapper added in createControls keeps its own visibility.
    rootLayout.setVisibility(View.GONE);
  }
  
  @Override
  public void viewVisible()
  {
    rootLayout.setVisibility(View.VISIBLE);
  }
}
