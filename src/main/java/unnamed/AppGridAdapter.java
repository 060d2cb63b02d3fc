package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalix.datadesignstudio.LoginActivity;
import com.fentalix.java_beans.IUVBean;
import com.fentalix.java_beans.NotificationBean;

import java.util.ArrayList;

/** The projects as icon and name tiles; a tap opens the project's login. */
public class AppGridAdapter extends RecyclerView.Adapter<AppGridAdapter.Holder> {
    public final Context context;
    public final String[] appNames;
    public final Bitmap[] appIcons;
    public final ArrayList<IUVBean> beans;
    public final String type;
    public final boolean fromNotification, fromSos;
    public final NotificationBean notificationBean;

    public AppGridAdapter(Context context, String[] appNames, Bitmap[] appIcons, ArrayList<IUVBean> beans, String type,
                          boolean fromNotification, boolean fromSos, NotificationBean notificationBean) {
        this.context = context;
        this.appNames = appNames;
        this.appIcons = appIcons;
        this.beans = beans;
        this.type = type;
        this.fromNotification = fromNotification;
        this.fromSos = fromSos;
        this.notificationBean = notificationBean;
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView text;
        public Holder(TextView v) { super(v); text = v; }
    }

    public static TextView tile(Context context, int gravity) {
        TextView v = new TextView(context);
        v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        v.setGravity(gravity);
        v.setPadding(16, 16, 16, 16);
        return v;
    }

    public static void bind(TextView v, String name, Bitmap icon, boolean top) {
        v.setText(name);
        BitmapDrawable d = icon == null ? null : new BitmapDrawable(v.getResources(), icon);
        if (top) v.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
        else v.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(tile(context, Gravity.CENTER));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        bind(holder.text, appNames[position], appIcons[position], true);
        holder.text.setOnClickListener(v -> openProject(beans.get(holder.getAdapterPosition())));
    }

    public void openProject(IUVBean bean) {
        AppPreferenceStore db = new AppPreferenceStore(context);
        db.saveCurrentProjectId(bean.getProjectId());
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("projectid", bean.getProjectId());
        intent.putExtra("appName", bean.getApplicationName());
        intent.putExtra("projectType", bean.getUserCategory());
        intent.putExtra("fromNotification", fromNotification);
        intent.putExtra("fromSOS", fromSos);
        intent.putExtra("NotificationBean", notificationBean);
        intent.putExtra("curVersion", db.getProjectVersion(bean.getProjectId()));
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return appNames.length;
    }
}
