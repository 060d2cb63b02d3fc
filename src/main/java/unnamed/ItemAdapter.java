package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalix.java_beans.IUVBean;

import java.util.ArrayList;

/** The projects as a list of icon and name rows (notifications and tasks tabs). */
public class ItemAdapter extends RecyclerView.Adapter<AppGridAdapter.Holder> {
    public final Context context;
    public final String[] names;
    public final Bitmap[] icons;
    public final ArrayList<IUVBean> beans;
    public final String type;

    public ItemAdapter(Context context, String[] names, Bitmap[] icons, ArrayList<IUVBean> beans, String type) {
        this.context = context;
        this.names = names;
        this.icons = icons;
        this.beans = beans;
        this.type = type;
    }

    @Override
    public AppGridAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppGridAdapter.Holder(AppGridAdapter.tile(context, Gravity.CENTER_VERTICAL));
    }

    @Override
    public void onBindViewHolder(AppGridAdapter.Holder holder, int position) {
        AppGridAdapter.bind(holder.text, names[position], icons[position], false);
    }

    @Override
    public int getItemCount() {
        return names.length;
    }
}
