package unnamed;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.fentalix.datadesignstudio.MainActivity;
import com.fentalix.java_beans.ControlBean;
import com.fentalix.java_beans.ControlBeanEvent;
import com.fentalix.java_beans.ControlsAndEvents;
import com.fentalix.java_beans.FormBean;

import java.util.ArrayList;

/**
 * Loads a form whose controls, events or role forms were missing: with a network the project's controls are
 * downloaded again and stored; then the form is opened anew with what the device holds, or a message says it is empty.
 */
public class FormDataLoadTask extends AsyncTask<Void, Void, Boolean> {
    public final MainActivity activity;
    public ArrayList<ControlBean> controls;
    public ArrayList<ControlBeanEvent> events;
    public ArrayList<FormBean> forms;

    public FormDataLoadTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public Boolean doInBackground(Void... params) {
        AppPreferenceStore store = MainActivity.sessionHelper;
        String projectId = MainActivity.projectId;
        try {
            if (NetworkUtil.isNetworkAvailable(activity)) {
                String xml = new AppSavyRepository(activity).getControlsByLogin(Integer.parseInt(projectId), store.getServerUserId()).getBody();
                ControlsAndEvents loaded = new ProjectXmlParser().parseControlsAndEvents(xml, activity);
                if (loaded != null && loaded.getControlBeans() != null && !loaded.getControlBeans().isEmpty()) {
                    store.saveControlBeans(loaded.getControlBeans());
                    store.saveControlBeanEvents(projectId, loaded.getControlBeansEvents());
                    store.saveFormulas(projectId, loaded.getFormulaBean());
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        controls = store.getControlBeans(activity.currentForm.getFormId());
        events = store.getControlBeanEvents(projectId, activity.currentForm.getFormId());
        forms = store.getFormBeans(projectId);
        return controls != null && !controls.isEmpty() && events != null && forms != null
                && !activity.filterFormsByRole(forms, store.getRole(projectId)).isEmpty();
    }

    @Override
    public void onPostExecute(Boolean ready) {
        if (!ready) {
            Toast.makeText(activity.getApplicationContext(), "This form has no controls for your role.", Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(activity.getIntent());
        intent.putExtra("CONTROL_BEAN_ARRAYLIST", controls);
        intent.putExtra("CONTROL_BEAN_EVENT_ARRAYLIST", events);
        intent.putExtra("FORMS_BEAN_ARRAYLIST", forms);
        activity.startActivity(intent);
    }
}
