package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fentalix.java_beans.NotificationBean;

import java.util.ArrayList;

/** Rows of the notification list: the message text over its type. */
public class NotificationAdapter extends ArrayAdapter<NotificationBean> {
    public final String selectedProject;

    public NotificationAdapter(Context context, ArrayList<NotificationBean> notifications, String selectedProject) {
        super(context, android.R.layout.simple_list_item_2, notifications);
        this.selectedProject = selectedProject;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) view = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        NotificationBean n = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(n.getNotificationDescription());
        ((TextView) view.findViewById(android.R.id.text2)).setText(n.getNotificationType());
        return view;
    }
}
