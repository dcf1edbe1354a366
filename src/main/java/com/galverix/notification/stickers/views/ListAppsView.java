/*
 * Lists installed applications so the user can enable each one under a given preference name, with
 * a separate "check all" flag stored under KEY_APPS_ALL. setupView inflates the layout, wires the
 * two checkboxes and starts a LoadInstalledAppTask. The task queries PackageManager on a worker
 * thread, filters and sorts the apps, then hands them to showApps on the UI thread. Toggling the
 * system-app checkbox starts a fresh task with the new filter. Clicking a row flips its checkbox
 * and saves the new state.
 */
package com.galverix.notification.stickers.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.galverix.notification.stickers.R;
import com.galverix.notification.stickers.adapter.ListAppsAdapter;
import com.galverix.notification.stickers.provider.SharedPrefWrapper;
import com.galverix.notification.stickers.utils.AppNameComparator;
import com.galverix.notification.stickers.utils.CommonUtils;
import com.galverix.notification.stickers.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListAppsView extends RelativeLayout {
	private Context context;
	/**
	 * Null when the one-argument constructor is used; passed to SharedPrefWrapper and
	 * ListAppsAdapter.
	 */
	private String prefName;
	private ListView listView;
	public ListAppsView(Context context) {
		super(context);
		setupView(context);
	}
	public ListAppsView(Context context, String prefName) {
		super(context);
		this.prefName = prefName;
		setupView(context);
	}
	private void setupView(Context context) {
		inflate(context, R.layout.view_list_apps, this);
		this.context = context;
		listView = findViewById(R.id.list_apps);

		CheckBox chkSystemApp  = this.findViewById(R.id.chkSystemApp);
		final ListAppsView v = this;
		chkSystemApp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				// Each toggle starts a new load; b true includes system apps.
				new LoadInstalledAppTask(v).execute(b);
			}
		});
		CheckBox chkCheckAllApp = findViewById(R.id.chkCheckAll);
		// Defaults to true when nothing has been stored.
		boolean isCheckAll = SharedPrefWrapper.getBoolean(this.getContext(), prefName, "KEY_APPS_ALL", true);
		LogUtils.logDebug("get checked all apps: " + isCheckAll);
		chkCheckAllApp.setChecked(isCheckAll);
		chkCheckAllApp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				LogUtils.logDebug("onCheckedChanged ..." + prefName);
				// Only the flag is stored here; the individual row checkboxes are not changed.
				SharedPrefWrapper.putBoolean(getContext(), prefName, "KEY_APPS_ALL", isChecked);
			}
		});

		// The first load excludes system apps.
		new LoadInstalledAppTask(v).execute(false);
	}

	public class LoadInstalledAppTask extends AsyncTask<Boolean, Integer, List<ApplicationInfo>> {

		private ProgressDialog progressDialog;
		private ListAppsView owner;
		public LoadInstalledAppTask(ListAppsView v) {
			// The dialog is created and shown here, on the thread that constructs the task, before
			// execute is called.
			progressDialog = new ProgressDialog(v.getContext());
			owner = v;
			progressDialog.setMessage("Loading...");
			progressDialog.show();
		}

		/**
		 * Filters the list in place. An entry is kept when it has a package name and either system
		 * apps are wanted or CommonUtils.isSystemApp is false. Kept entries get their label copied
		 * into info.name, which is what showApps displays.
		 */
		private List<ApplicationInfo> queryInstalledApps(boolean showSystemApp) {


			final PackageManager pm = owner.getContext().getPackageManager();

			List<ApplicationInfo> installedApps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
			int elementCount = installedApps.size();
			for (int i = 0; i < elementCount; i++) {
				ApplicationInfo info = installedApps.get(i);
				if ((showSystemApp || !CommonUtils.isSystemApp(info)) && info.packageName != null) {
					info.name = info.loadLabel(pm).toString();
				} else {
					// Stepping i back after a removal retests the element that shifted into that
					// slot. For example, removing index 3 of 10 leaves 9 items and the next pass
					// checks the new index 3.
					installedApps.remove(i--);
					elementCount--;
				}
			}

			// Sort the applications by name.
			Collections.sort(installedApps, new AppNameComparator());
			return installedApps;
		}
		/**
		 * Only the first argument is read; every execute call here passes exactly one Boolean.
		 */
		protected List<ApplicationInfo> loadInBackground(Boolean... showSystemApp) {
			// This method is called on a background thread and should generate a
			// new set of data to be used by the adapter.
			return queryInstalledApps(showSystemApp[0]);
		}

		/**
		 * Icons are enabled only for 180 or fewer apps, so 181 apps produce a list without icons.
		 * The dialog is dismissed after the list is populated.
		 */
		protected void onAppsLoaded(List<ApplicationInfo> apps) {
			// Set up the adapters that will handle filling out the list.
			final boolean showIcon = apps.size() <= 180;
			owner.showApps(apps, showIcon);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		@Override
		protected List<ApplicationInfo> doInBackground(Boolean... booleans) {
			// Runs on the AsyncTask worker thread, so no views are touched on this path.
			return this.loadInBackground(booleans);
		}

		@Override
		protected void onPostExecute(List<ApplicationInfo> applicationInfos) {

			// onPostExecute runs on the UI thread, which is why showApps can update the ListView
			// from here.
			onAppsLoaded(applicationInfos);
		}

		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("Loading...");
					progressDialog.show();

		}
	}

	public void showApps(List<ApplicationInfo> apps, boolean showIcon) {
		// Two parallel lists in the same order as apps, so index i holds both the label and the
		// package name of one app.
		List<String> lstLabel = new ArrayList();
		List<String> lstPackageNames = new ArrayList();

		for (ApplicationInfo info : apps) {
			lstLabel.add(info.name);
			lstPackageNames.add(info.packageName);
		}

		ListAppsAdapter appAdapter = new ListAppsAdapter(this, lstLabel, lstPackageNames, showIcon, prefName);
		listView.setAdapter(appAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
									int position, long idl) {
				// The adapter's item for this position is cast to String and used as the
				// preference key.
				String card = (String) listView.getItemAtPosition(position);
				LogUtils.logDebug("cardddddd: " + prefName + "-package: " + card);
				final CheckBox chk = (CheckBox)view
						.findViewById(R.id.ckEnable);
				// Inverts the checkbox inside the clicked row, and the saved value follows it.
				boolean checked = !chk.isChecked();
				chk.setChecked(checked);

				SharedPrefWrapper.putBoolean(getContext(), prefName, card, chk.isChecked());

			}
		});
	}
}
