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

    public transient LinearLayout controlLayout;

    @Override
    public void createControls(MainActivity context, ControlBean cfAddInfo, ViewGroup layout, int index) {

        // Captions Call, call100, call sho and Map (any case) get no view. Nothing is inflated,
        // registered or added, and controlLayout keeps its earlier value.
        if (!cfAddInfo.getControlCaption().equalsIgnoreCase("Call") && !cfAddInfo.getControlCaption().equalsIgnoreCase("call100") && !cfAddInfo.getControlCaption().equalsIgnoreCase("call sho") && !cfAddInfo.getControlCaption().equalsIgnoreCase("Map")) {
            controlLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_buttons, null);

            controlLayout.setTag("layout" + cfAddInfo.getControlId());

            View view = controlLayout.findViewById(R.id.horizontal_line_view);

            final Button mButton = controlLayout.findViewById(R.id.save_button1);
            mButton.setFocusable(true);

            Bitmap bitmap = ImageLoader.loadBitmap(cfAddInfo.getIMAGE_URL(), MainActivity.sessionHelper);
            if (bitmap != null) {
                // The icon is forced to 70 by 70 pixels without filtering, whatever its source
                // size.
                Bitmap scaledButtonIcon = Bitmap.createScaledBitmap(bitmap, 70, 70, false);
                final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), scaledButtonIcon);
                // With an icon the button shows no text. The caption is used only when no bitmap
                // loads.
                mButton.setText("");
                mButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
            mButton.setId(cfAddInfo.getControlId());
            // The bean is registered under its control id, the same id given to the button.
            context.controlsById.append(cfAddInfo.getControlId(),cfAddInfo);
            mButton.setTag(cfAddInfo.getLevelTagName());
            if (bitmap == null) {
                mButton.setText(cfAddInfo.getControlCaption());
            }

            ViewStyler.applyControlButtonStyle(context, cfAddInfo, mButton, 3);

            final LinearLayout mainContainer = controlLayout.findViewById(R.id.mainContainer);

            // The control goes into the view tagged with the panel name when one is found under
            // layout, otherwise into layout itself.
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
            if (cfAddInfo.getControlWidth() != null && StringUtils.isNumeric(cfAddInfo.getControlWidth())) {
                DisplayMetrics displayMetrics = ViewUtils.getDisplayMetrics(context);
                // Integer math truncates. For example, a 1080 px screen with width "50" gives 540
                // px, and "33" gives 356 px.
                int width = (displayMetrics.widthPixels * Integer.parseInt(cfAddInfo.getControlWidth())) / 100;
                mainContainer.getLayoutParams().width = width;
                mainContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                mainContainer.requestLayout();
            }

            // Only "N" (any case) hides the control; any other value leaves it visible.
            if (cfAddInfo.getVisibility().equalsIgnoreCase("N")) {
                controlLayout.setVisibility(View.GONE);
            }
        }

    }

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

    @Override
    public void viewInvisible() {
        // Both visibility calls act on the layout built in createControls.
        controlLayout.setVisibility(View.GONE);
    }

    @Override
    public void viewVisible() {
        controlLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public View createControl(Context context) {
        return null;
    }

    @Override
    public boolean isMandatoryValid() {
        return false;
    }

}
