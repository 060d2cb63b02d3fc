package unnamed;

import android.content.Context;

import com.fentalix.java_beans.FormBean;
import com.fentalix.java_beans.ProjectBean;

import java.util.ArrayList;

/** The forms of the chosen parent caption in the nested menu (menu design 2). */
public class SubMenuAdapter extends MenuIndexAdapter {
    public SubMenuAdapter(Context context, ArrayList<FormBean> forms, ProjectBean project, AppPreferenceStore store) {
        super(context, forms, project, store);
    }

    @Override
    public String caption(FormBean form) {
        return form.getFormCaption();
    }
}
