package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalix.java_beans.FormBean;
import com.fentalix.java_beans.ProjectBean;

import java.util.ArrayList;

/** Horizontal strip of the nested menu (menu design 2): one item per parent caption; taps are handled by the list's touch listener. */
public class MenuIndexAdapter extends RecyclerView.Adapter<MenuIndexAdapter.Holder> {
    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView text;

        public Holder(TextView v) {
            super(v);
            text = v;
        }
    }

    public final Context context;
    public final ArrayList<FormBean> forms;
    public final ProjectBean project;
    public final AppPreferenceStore store;

    public MenuIndexAdapter(Context context, ArrayList<FormBean> forms, ProjectBean project, AppPreferenceStore store) {
        this.context = context;
        this.forms = forms;
        this.project = project;
        this.store = store;
    }

    public String caption(FormBean form) {
        return form.getFormPARENT_CAPTION_NAME();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView v = new TextView(context);
        int pad = (int) ViewUtils.dpToPx(12, context);
        v.setPadding(pad, pad, pad, pad);
        v.setGravity(Gravity.CENTER);
        v.setTextColor(project.getBtnTextColor());
        v.setBackgroundColor(project.getBtnBgUnselStateColor());
        ViewGroup.MarginLayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(pad / 2, pad / 2, pad / 2, pad / 2);
        v.setLayoutParams(lp);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.text.setText(caption(forms.get(position)));
    }

    @Override
    public int getItemCount() {
        return forms.size();
    }
}
