/*
 * Builds a button row for a ControlBean and adds it to the screen. createControls inflates the row
 * layout, shows either a 70x70 icon or the caption text, registers the bean in the activity's
 * controlsById, styles the button and attaches the row to a tagged panel or to the given layout.
 * It then sizes the row from a screen-width percentage and may hide it. The value-related
 * overrides return null or false, and viewVisible/viewInvisible only toggle the row built earlier.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fentalix.ATTENDANCE.R;
import com.fentalix.datadesignstudio.MainActivity;
import com.fentalix.java_beans.ControlBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ButtonControl extends ControlBean {

    /**
     * Marked transient so it is skipped when the bean is serialized; it is only assigned inside
     * createControls, so it stays null until that method has run for a non-excluded caption.
     */
    public transient LinearLayout controlLayout;

    @Override
    public void createControls(MainActivity context, ControlBean bean, ViewGroup layout, int index) {

        // Captions "Call", "call100", "call sho" and "Map" are compared ignoring case; for these
        // nothing is inflated or added, and controlLayout keeps whatever value it already had.
        if (!bean.getControlCaption().equalsIgnoreCase("Call") && !bean.getControlCaption().equalsIgnoreCase("call100") && !bean.getControlCaption().equalsIgnoreCase("call sho") && !bean.getControlCaption().equalsIgnoreCase("Map")) {
            controlLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_buttons, null);

            // The tag is the text "layout" followed by the control id, e.g. id 42 gives
            // "layout42", so the row can later be found with findViewWithTag.
            controlLayout.setTag("layout" + bean.getControlId());

            View view = controlLayout.findViewById(R.id.horizontal_line_view);

            final Button button = controlLayout.findViewById(R.id.save_button1);
            button.setFocusable(true);

            // A loaded image replaces the caption entirely: it is scaled to 70x70 pixels without
            // filtering and placed as the left compound drawable, with the text cleared.
            Bitmap bitmap = ImageLoader.loadBitmap(bean.getIMAGE_URL(), MainActivity.sessionHelper);
            if (bitmap != null) {
                Bitmap scaledButtonIcon = Bitmap.createScaledBitmap(bitmap, 70, 70, false);
                final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), scaledButtonIcon);
                button.setText("");
                button.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
            // The button id, the controlsById key and the bean's control id are the same number,
            // so a lookup by the button's id returns this bean.
            button.setId(bean.getControlId());
            context.controlsById.append(bean.getControlId(),bean);
            button.setTag(bean.getLevelTagName());
            if (bitmap == null) {
                button.setText(bean.getControlCaption());
            }

            ViewStyler.applyControlButtonStyle(context, bean, button, 3);

            final LinearLayout mainContainer = controlLayout.findViewById(R.id.mainContainer);

            // The row goes inside the view tagged with this control's panel name when one is found
            // under layout; a missing name or a missing panel both fall back to adding it directly
            // to layout.
            if (getPanelName() != null) {
                ViewGroup parentView = layout.findViewWithTag(getPanelName());
                if (parentView != null) {
                    parentView.addView(controlLayout);
                } else {
                    layout.addView(controlLayout);
                }
            } else {
                layout.addView(controlLayout);
            }

            // Width is given as a percentage of the screen width.
            if (bean.getControlWidth() != null && StringUtils.isNumeric(bean.getControlWidth())) {
                DisplayMetrics displayMetrics = ViewUtils.getDisplayMetrics(context);
                int width = (displayMetrics.widthPixels * Integer.parseInt(bean.getControlWidth())) / 100;
                mainContainer.getLayoutParams().width = width;
                mainContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                mainContainer.requestLayout();
            }

            // Only "N" (any case) hides the row, using GONE so it takes no space; every other
            // value leaves it visible.
            if (bean.getVisibility().equalsIgnoreCase("N")) {
                controlLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * A button carries no field data, so populating, reading and building input XML do nothing or
     * return null.
     */
    @Override
    public void populateControl(ViewGroup layout, int index, ArrayList<LinkedHashMap<String, String>> fieldDataMapList, MainActivity context) {

    }

    @Override
    public String getControlValue() {
        return null;
    }

    @Override
    public String readControlValue(MainActivity context, ViewGroup layout, ControlBean bean) {
        return null;
    }

    @Override
    public String createInputXml(MainActivity context, ViewGroup layout, int tabIndex) {
        return null;
    }

    /**
     * Both visibility toggles act on controlLayout and so need createControls to have built it
     * first.
     */
    @Override
    public void viewInvisible() {
        controlLayout.setVisibility(View.GONE);
    }

    @Override
    public void viewVisible() {
        controlLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The button is only built through createControls; this factory returns null.
     */
    @Override
    public View createControl(Context context) {
        return null;
    }

    @Override
    public boolean isMandatoryValid() {
        return false;
    }

}
