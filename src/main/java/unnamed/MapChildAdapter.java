/*
 * Binds a list of MapChildControl items into a RecyclerView grid, and each cell shows the child
 * bean's caption and an icon. Each item's clicked flag picks a selected or normal look, with a
 * different fallback icon, circle background and text colour. When the bean has a valid image URL,
 * Glide loads the icon from the server's file handler. Otherwise any Glide request on the view is
 * cleared and a local drawable is set. The adapter reads the list it was given directly, so
 * changes to that list show on the next bind.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalix.ATTENDANCE.R;
import com.fentalix.java_beans.ChieldControlBean;
import com.fentalix.java_beans.MapChildControl;

import java.util.List;

public class MapChildAdapter extends RecyclerView.Adapter<MapChildAdapter.MapChildViewHolder> {
    public Context context;
    public List<MapChildControl> items;

    public MapChildAdapter(List<MapChildControl> list, Context context) {
        this.items = list;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(MapChildViewHolder mapChildViewHolder, int i) {
        MapChildControl mapChildControl = this.items.get(i);
        ChieldControlBean chieldControlBean = mapChildControl.getChieldControlBean();
        // Joining with an empty string turns a null caption into the text "null" instead of
        // failing.
        mapChildViewHolder.nameView.setText("" + mapChildControl.getChieldControlBean().getCaption());
        String imageUrl = chieldControlBean.getImageUrl();
        // Built before the URL is checked, so a null image URL yields a string ending in "null",
        // which is then not used.
        String fullImageUrl = ServerConfig.baseUrl + "File_Handler?FILE=" + imageUrl;
        if (mapChildControl.isClicked()) {
            if (imageUrl == null || !StringUtils.isValid(imageUrl)) {
                // Clearing cancels any earlier Glide request on a recycled view, so a late load
                // can't overwrite the fallback drawable.
                com.bumptech.glide.Glide.with(this.context).clear(mapChildViewHolder.iconView);
                mapChildViewHolder.iconView.setImageResource(R.drawable.layer_icon2);
            } else {
                // The placeholder drawable is the same one used when there is no image URL.
                com.bumptech.glide.Glide.with(this.context).load(fullImageUrl).placeholder(R.drawable.layer_icon2).into(mapChildViewHolder.iconView);
            }
            // Background and text colour are set on every bind because recycled views may still
            // carry the other state.
            mapChildViewHolder.iconView.setBackgroundResource(R.drawable.circle_mapchild_selected);
            mapChildViewHolder.nameView.setTextColor(this.context.getResources().getColor(R.color.black));
            // Returns early so the normal-state styling below does not overwrite the selected
            // look.
            return;
        }
        if (imageUrl == null || !StringUtils.isValid(imageUrl)) {
            com.bumptech.glide.Glide.with(this.context).clear(mapChildViewHolder.iconView);
            mapChildViewHolder.iconView.setImageResource(R.drawable.layer_icon1);
        } else {
            com.bumptech.glide.Glide.with(this.context).load(fullImageUrl).placeholder(R.drawable.layer_icon1).into(mapChildViewHolder.iconView);
        }
        mapChildViewHolder.iconView.setBackgroundResource(R.drawable.circle_mapchild_normal);
        mapChildViewHolder.nameView.setTextColor(this.context.getResources().getColor(R.color.black1));
    }

    @Override
    public MapChildViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the item view itself.
        return new MapChildViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.grid_mapchildcontrol, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public class MapChildViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView iconView;

        public MapChildViewHolder(View view) {
            super(view);
            // These ids come from the grid_mapchildcontrol layout inflated in onCreateViewHolder.
            this.nameView = (TextView) view.findViewById(R.id.nameTextView);
            this.iconView = (ImageView) view.findViewById(R.id.imageView);
        }
    }
}
