package unnamed;

import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.Toast;

import com.fentalix.ATTENDANCE.R;
import com.fentalix.datadesignstudio.MainActivity;
import com.fentalix.java_beans.FormBean;
import com.fentalix.java_beans.ProjectBean;
import com.fentalix.java_beans.ProjectLanguages;

import java.util.Map;

/** The form's options menu: the project's languages under "Language"; choosing one stores it and rebuilds the form. */
public class FormRenderer {
    public final MainActivity activity;
    public final ProjectBean project;
    public final FormBean form;

    public FormRenderer(MainActivity activity, ProjectBean project, FormBean form) {
        this.activity = activity;
        this.project = project;
        this.form = form;
    }

    /** The language submenu, or null (and no Language item) when the project has fewer than two languages. */
    public SubMenu prepareMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.lang);
        ProjectLanguages languages = activity.projectLanguages;
        Map<Integer, String> names = languages == null ? null : languages.getLanguageNames();
        if (item == null || project == null || names == null || names.size() < 2) {
            menu.removeItem(R.id.lang);
            return null;
        }
        SubMenu subMenu = item.getSubMenu();
        for (Map.Entry<Integer, String> entry : names.entrySet()) {
            if (subMenu.findItem(entry.getKey()) != null) continue;
            subMenu.add(0, entry.getKey(), 2, entry.getValue()).setOnMenuItemClickListener(chosen -> {
                if (chosen.getItemId() == languages.getSelectedLanguageId()) {
                    Toast.makeText(activity, chosen.getTitle() + " Already Selected ", Toast.LENGTH_SHORT).show();
                    return true;
                }
                languages.setSelectedLanguageId(chosen.getItemId());
                MainActivity.sessionHelper.saveProjectLanguages(project.getProjectId(), languages);
                project.setSelectedLanguageId(chosen.getItemId());
                MainActivity.sessionHelper.saveProject(project.getProjectId(), project);
                activity.finish();
                activity.startActivity(activity.getIntent());
                return true;
            });
        }
        return subMenu;
    }
}
