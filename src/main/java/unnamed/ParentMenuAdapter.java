package unnamed;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalix.datadesignstudio.SurveyTypes;
import com.fentalix.java_beans.FormBean;
import com.fentalix.java_beans.ProjectBean;

import java.util.ArrayList;

/** Grouped menu (menu designs 3 and 4): a caption heading with the buttons of its forms; a button opens its form through the home menu's checks. */
public class ParentMenuAdapter extends RecyclerView.Adapter<ParentMenuAdapter.Holder> {
    public static class Holder extends RecyclerView.ViewHolder {
        public final LinearLayout group;

        public Holder(LinearLayout v) {
            super(v);
            group = v;
        }
    }

    public final SurveyTypes activity;
    public final ArrayList<String> captions;
    public final ArrayList<ArrayList<FormBean>> forms;
    public final AppPreferenceStore store;
    public final ProjectBean project;

    public ParentMenuAdapter(SurveyTypes activity, ArrayList<String> captions, ArrayList<ArrayList<FormBean>> forms,
                             AppPreferenceStore store, ProjectBean project) {
        this.activity = activity;
        this.captions = captions;
        this.forms = forms;
        this.store = store;
        this.project = project;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout v = new LinearLayout(activity);
        v.setOrientation(LinearLayout.VERTICAL);
        v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.group.removeAllViews();
        TextView heading = new TextView(activity);
        int pad = (int) ViewUtils.dpToPx(8, activity);
        heading.setPadding(pad, pad, pad, pad);
        heading.setText(captions.get(position));
        heading.setTextColor(project.getFormHeadingColor());
        heading.setBackgroundColor(project.getSubMenuColor());
        holder.group.addView(heading);
        for (final FormBean form : forms.get(position)) {
            Button b = new Button(activity);
            b.setText(form.getFormCaption());
            b.setTextColor(project.getBtnTextColor());
            b.setBackgroundColor(project.getBtnBgUnselStateColor());
            b.setOnClickListener(v -> activity.openForm(form, v));
            holder.group.addView(b);
        }
    }

    @Override
    public int getItemCount() {
        return captions.size();
    }
}
