/*
 * Builds one screen, chosen by the "ProjectType" argument. It merges three project lists from the
 * preference store into one list of beans and collects each bean's name and loaded icon into
 * parallel arrays. It then shows a two-column app grid, a browsable file list, or a linear item
 * list. In the file browser, filePaths stays aligned with the adapter's rows, so a click at row n
 * opens filePaths entry n. showDirectory rebuilds both lists together and needs onCreateView to
 * have bound the fileList view first.
 */
package unnamed;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalix.ATTENDANCE.R;
import com.fentalix.java_beans.IUVBean;
import com.fentalix.java_beans.IUVProject;
import com.fentalix.java_beans.NotificationBean;
import com.fentalix.java_beans.ProjectBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainListFragment extends Fragment {
    /**
     * Indexed like appIcons and the merged bean list, so one index describes one bean.
     */
    public String[] appNames = null;
    public Bitmap[] appIcons = null;
    public ListView fileList;
    public boolean fromNotification, fromSos;
    public NotificationBean notificationBean;
    /**
     * Set to the root path in Files mode. showDirectory compares against it to decide whether to
     * add a Back row.
     */
    public String currentPath;
    /**
     * Holds one path per displayed row, in the same order as the adapter's values.
     */
    public List<String> filePaths = null;

    /**
     * A readable directory replaces the list in place by calling showDirectory again. A file is
     * passed to the viewer, which requires the hosting activity to be a BaseActivity.
     */
    private void onFileItemClick(AdapterView parent, View view, int position, long id) {
        final File f = new File(filePaths.get(position));
        if (f.isDirectory()) {
            if (f.canRead()) {
                showDirectory(filePaths.get(position));
            } else {
                new AlertDialog.Builder(getActivity())
                        .setIcon(R.drawable.appsavylogo)
                        .setTitle("[" + f.getName()
                                + "] folder can't be read!")
                        .setPositiveButton("OK", null).show();
            }
        } else {
            final String sPath = f.getAbsolutePath();
            GridControl.openFileWithViewer(sPath, (BaseActivity)getActivity());
        }
    }

    //For file handling *** Starts
    public final void showDirectory(String spath) {
        List<String> values = new ArrayList<String>();
        filePaths = new ArrayList<String>();

        File dir = new File(spath);
        // listFiles returns null when the path is not a readable directory. The check at the loop
        // then leaves only the Back row, if there is one.
        File[] fileList = dir.listFiles();
        // The Back row gets its own path entry so that row indexes and filePaths stay aligned.
        if (!spath.equals(currentPath)) {
            values.add("Back");
            filePaths.add("/storage/emulated/0/APP_SAVY/");
        }

        if (fileList != null) {
            for (File file : fileList) {
                // Hidden and unreadable entries are left out of both lists, which keeps them the
                // same length.
                if (!file.isHidden() && file.canRead()) {
                    filePaths.add(file.getPath());
                    if (file.isDirectory()) {
                        values.add(file.getName());
                    } else {
                        values.add(file.getName());
                    }
                }
            }
        }

        ArrayAdapter<String> fileArrayAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, android.R.id.text1, values);
        this.fileList.setAdapter(fileArrayAdapter);

        // The listener is set again on each call and reads filePaths only at click time, so it
        // always sees the latest listing.
        this.fileList
                .setOnItemClickListener((parent, view, position, id) -> onFileItemClick(parent, view, position, id));
    }

    //For file handling *** Ends

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        IUVProject iuvProject = new IUVProject();
        ProjectBean objProj = new ProjectBean();
        SyncRepository syncRepository = new SyncRepository(getActivity());
        ArrayList<IUVBean> allBeans = new ArrayList<IUVBean>();
        ArrayList<IUVBean> iuvProjects, uProjects, vProjects;
        iuvProjects = new ArrayList<IUVBean>();
        uProjects = new ArrayList<IUVBean>();
        vProjects = new ArrayList<IUVBean>();

        AppPreferenceStore appPreferenceStore = new AppPreferenceStore(getActivity());
        Bundle bundle = getArguments();
        // The type is compared case-insensitively below, so arguments must be set and must contain
        // this key.
        String type = bundle.getString("ProjectType");
        fromNotification = getArguments().getBoolean("fromNm");
        fromSos = getArguments().getBoolean("fromSOS");
        notificationBean = (NotificationBean) getArguments().getSerializable("NotificationBean");
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.activity_firstcreen, null);
        RecyclerView recyclerView = (RecyclerView) viewGroup.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(false);
        iuvProjects = appPreferenceStore.getIUVProjects();
        uProjects = appPreferenceStore.getUProjects();
        vProjects = appPreferenceStore.getVProjects();
        // The concatenation order (IUV, then U, then V) fixes each bean's index in appNames,
        // appIcons and the adapters.
        allBeans.addAll(iuvProjects);
        allBeans.addAll(uProjects);
        allBeans.addAll(vProjects);
        ListView listView = (ListView) viewGroup.findViewById(R.id.list_view);
        fileList = (ListView) viewGroup.findViewById(R.id.fileListView);
        LinearLayout baseLayout = (LinearLayout) viewGroup.findViewById(R.id.base_layout);
        ArrayList<String> listOfApps = new ArrayList<String>();
        ArrayList<Bitmap> listOfIcons = new ArrayList<Bitmap>();
        for (IUVBean appsBeans : allBeans) {
            listOfApps.add(appsBeans.getApplicationName());
            // One bitmap is loaded per bean, keeping listOfIcons the same length as listOfApps.
            listOfIcons.add(ImageLoader.loadBitmap(appsBeans.getIcon(), appPreferenceStore));
        }
        appNames = listOfApps.toArray(new String[listOfApps.size()]);
        appIcons = listOfIcons.toArray(new Bitmap[listOfIcons.size()]);

        if (appNames != null) {
            // Any type other than the four handled here leaves the inflated views unchanged, with
            // no adapter set.
            if (type.equalsIgnoreCase("Apps")) {
                listView.setVisibility(View.GONE);
                recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                recyclerView.setAdapter(new AppGridAdapter(getActivity(), appNames, appIcons, allBeans, type, fromNotification, fromSos, notificationBean));
            } else if (type.equalsIgnoreCase("Files")) {
                listView.setVisibility(View.GONE);
                baseLayout.setVisibility(View.VISIBLE);
                // The root path becomes currentPath before the first listing, so the root gets no
                // Back row.
                currentPath = PathUtils.getRootPath();
                showDirectory(currentPath);
            } else if (type.equalsIgnoreCase("Notifications")) {
                // Notifications and Task use the same adapter and layout and differ only in the
                // type string they pass.
                recyclerView.setLayoutManager(
                        new LinearLayoutManager(getActivity()));
                recyclerView.setAdapter(
                        new ItemAdapter(getActivity(), appNames, appIcons, allBeans, type));
            } else if (type.equalsIgnoreCase("Task")) {
                recyclerView.setLayoutManager(
                        new LinearLayoutManager(getActivity()));
                recyclerView.setAdapter(
                        new ItemAdapter(getActivity(), appNames, appIcons, allBeans, type));
            }
        }

        return viewGroup;
    }
}
