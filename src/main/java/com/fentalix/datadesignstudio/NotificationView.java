/*
 * Shows the notifications stored for the project named in the launching intent as a list, or a
 * long toast when the store returns none. The action bar is styled from a project bean read from
 * AppPreferenceStore under a fixed id and then given the theme's primary colour. The options menu
 * inflates a menu whose settings item is consumed with no further action.
 */
package com.fentalix.datadesignstudio;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.fentalix.ATTENDANCE.R;
import com.fentalix.java_beans.NotificationBean;
import com.fentalix.java_beans.ProjectBean;

import java.util.ArrayList;

import unnamed.AppPreferenceStore;
import unnamed.BaseActivity;
import unnamed.NotificationAdapter;
import unnamed.ThemeColors;
import unnamed.ViewStyler;

public class NotificationView extends BaseActivity {

	public ListView notificationListView;

	public ProjectBean selectedProjectBean;
	public String selectedProject = "";
	public AppPreferenceStore database;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_view);
		ThemeColors color = new ThemeColors(getApplicationContext());
		Intent i = getIntent();
		// A missing extra leaves selectedProject null rather than the empty default, and that is
		// the value passed to getNotifications and to the adapter.
		selectedProject = i.getStringExtra("SelectedProject");
		database = new AppPreferenceStore(getBaseContext());
		selectedProjectBean = database.getProject("241");
		ViewStyler.applyActionBarBackground(getApplicationContext(), selectedProjectBean, getActionBarHost());
		// This runs after the styler call, so when both set a background the theme's primary
		// colour is the one left showing.
		getActionBarHost().setBackgroundDrawable(new ColorDrawable(color.getPrimaryColor()));

		notificationListView = (ListView) findViewById(R.id.notification_list_view);

		ArrayList<NotificationBean> notificationViewList = new ArrayList<>();

		ArrayList<NotificationBean> notificationList = database.getNotifications(selectedProject);

		// Only a null result triggers the toast; an empty list still gets an adapter and shows an
		// empty list.
		if (notificationList != null) {
			NotificationAdapter notificationAdapter = new NotificationAdapter(getApplicationContext(), notificationList, selectedProject);
			notificationListView.setAdapter(notificationAdapter);
		} else {
			Toast.makeText(getApplicationContext(), "Notifications Not Available", Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_notification_view, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is reported as handled without doing anything; every other item falls
		// through to the base class.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
