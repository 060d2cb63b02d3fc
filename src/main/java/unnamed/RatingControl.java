package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.fentalix.datadesignstudio.MainActivity;
import com.fentalix.java_beans.ControlBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/** RATING: a five-star bar; the value is the rating as text ("3.0"), 0 meaning unrated. */
public class RatingControl extends ControlBean {
    public transient LinearLayout rootLayout;
    public transient RatingBar ratingBar;

    @Override public View createControl(Context context) { return null; }

    @Override
    public void createControls(MainActivity activity, ControlBean bean, ViewGroup layout, int key) {
        ratingBar = new RatingBar(activity);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        ratingBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        try {
            ratingBar.setRating(Float.parseFloat(getControlDefaultValues()));
        } catch (Exception ignored) {
        }
        rootLayout = PanelControl.addRow(activity, layout, this, ratingBar);
    }

    @Override public String getControlValue() { return ratingBar == null ? "" : String.valueOf(ratingBar.getRating()); }
    @Override public String readControlValue(MainActivity activity, ViewGroup layout, ControlBean bean) { return getControlValue(); }
    @Override public String createInputXml(MainActivity activity, ViewGroup layout, int sequence) {
        return "<Parent Control_Id=\"" + getControlId() + "\" Value=\"" + getControlValue() + "\" />";
    }

    @Override
    public void populateControl(ViewGroup view, int sequence, ArrayList<LinkedHashMap<String, String>> dataset, MainActivity activity) {
        if (dataset != null && dataset.size() > 0) {
            try {
                ratingBar.setRating(Float.parseFloat(dataset.get(0).values().iterator().next()));
            } catch (Exception ignored) {
            }
        }
    }

    @Override public boolean isMandatoryValid() { return ratingBar != null && ratingBar.getRating() > 0; }
    @Override public void viewInvisible() { rootLayout.setVisibility(View.GONE); }
    @Override public void viewVisible() { rootLayout.setVisibility(View.VISIBLE); }
}
