/*
 * Lists apps as rows with a label, an optional icon and a checkbox. The checkbox state is kept in
 * the preference file named by prefName, keyed by package name. Labels and package names are
 * parallel lists matched by position, and the package list gives the adapter its item count. Each
 * row is built fresh, reads its stored checked state with false as the default, and writes any
 * tick back at once.
 */
package com.galverix.notification.stickers.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galverix.notification.stickers.R;
import com.galverix.notification.stickers.provider.SharedPrefWrapper;

import java.util.List;

public class ListAppsAdapter extends ArrayAdapter<String> {
    private final View hostView;
    private final boolean showIcons;
    private final List<String> labels;
    private final List<String> packageNames;
    private final PackageManager packageManager;

    private String prefName;

    public ListAppsAdapter(View resourceView, List<String> labels, List<String> packageNames,
                           boolean showIcons, String prefName) {
        // The package list is what ArrayAdapter counts, so labels must hold at least as many
        // entries as packageNames.
        super(resourceView.getContext(), R.layout.list_app_row, packageNames);
        this.hostView = resourceView;
        this.showIcons = showIcons;
        this.labels = labels;
        this.packageNames = packageNames;
        this.packageManager = resourceView.getContext().getPackageManager();
        this.prefName = prefName;
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) hostView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is ignored, so no row carries views
        // or listeners from another app.
        View rowView = inflater.inflate(R.layout.list_app_row, null, true);
        TextView label = (TextView) rowView.findViewById(R.id.item);
        ImageView icon = (ImageView) rowView.findViewById(R.id.icon);
        CheckBox ckEnable = (CheckBox) rowView.findViewById(R.id.ckEnable);
        final String packageName = packageNames.get(position);
        // The listener is attached before setChecked, so restoring a stored true fires it and
        // writes the same value back; a stored false causes no write.
        ckEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // save to local xml
                SharedPrefWrapper.putBoolean(
                        getContext(),
                        prefName,
                        packageName,
                        isChecked
                );
            }
        });
        ckEnable.setChecked(
                SharedPrefWrapper.getBoolean(
                        getContext(),
                        prefName,
                        packageNames.get(position),
                        false
                )
        );
        // If the icon lookup throws, for example for a package that is not installed, the row
        // falls back to the system default icon; with icons turned off, every row shows that
        // default.
        if (showIcons) {
            try {
                icon.setImageDrawable(packageManager.getApplicationIcon(packageNames.get(position)));
            } catch (Exception ex) {
                icon.setImageResource(android.R.drawable.sym_def_app_icon);
            }
        } else {
            icon.setImageResource(android.R.drawable.sym_def_app_icon);
        }
        label.setText(labels.get(position));
        // The row's tag holds the displayed label text for code that reads the row later.
        rowView.setTag(label.getText());
        return rowView;
    }
}
