/*
 * Lists every activity answering MAIN with LAUNCHER, each with its label, icon and a check showing
 * whether its package is in lockedAppList. initLockedAppsList loads that static set from AppPrefs.
 * Each tap flips one app, builds a new set, saves it and then replaces the field. This code never
 * mutates a set after it has been placed in the field. Settings open from the options menu.
 */
package com.utility.app.lock;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.utility.app.lock.b.AppInfo;
import com.utility.app.lock.c.AppPrefs;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The main screen: the launchable apps, each with a check that locks it.
 */
public class MainActivity extends ListActivity {

    /** The preference that holds the locked packages. */
    public static final String KEY_LOCKED_APPS = "LOCKED_APPS";

    /** Package names of the locked apps, read by LockService. */
    public static Set<String> lockedAppList = new HashSet<String>();

    private final List<AppInfo> apps = new ArrayList<AppInfo>();
    private ArrayAdapter<AppInfo> adapter;

    public static void initLockedAppsList(Context context) {
        // The stored set is copied into a new HashSet, and an unset preference gives an empty one.
        lockedAppList = new HashSet<String>(AppPrefs.get(context, KEY_LOCKED_APPS, new HashSet<String>()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLockedAppsList(this);
        PackageManager manager = getPackageManager();
        Intent launchable = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // One row per launcher activity, so a package with two launcher activities appears twice.
        for (ResolveInfo info : manager.queryIntentActivities(launchable, 0)) {
            ActivityInfo activity = info.activityInfo;
            // Only the name, package and icon are shown, so the version and size stay unread.
            AppInfo app = new AppInfo(info.loadLabel(manager).toString(), activity.packageName, 0,
                    null, activity.applicationInfo.sourceDir, info.loadIcon(manager), 0, null);
            // Starts each check from the saved set.
            app.setCheck(lockedAppList.contains(activity.packageName));
            apps.add(app);
        }
        adapter = new ArrayAdapter<AppInfo>(this, R.layout.app_item, apps) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Inflates only when there is no recycled row to reuse.
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.app_item, parent, false);
                }
                AppInfo app = getItem(position);
                ((ImageView) view.findViewById(R.id.app_icon)).setImageDrawable(app.getIcon());
                ((TextView) view.findViewById(R.id.app_name)).setText(app.getAppName());
                ((CheckBox) view.findViewById(R.id.app_check)).setChecked(app.isChecked);
                return view;
            }
        };
        setListAdapter(adapter);
    }

    /** Locks or unlocks the tapped app and saves the list at once. */
    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // ArrayAdapter keeps this same list as its data, so a list position is also an index into
        // apps.
        AppInfo app = apps.get(position);
        app.setCheck(!app.isChecked);
        // The change is built on a copy and published only after it has been saved. Example:
        // locked {a}, tapping b gives {a, b}, which is stored and then assigned.
        Set<String> locked = new HashSet<String>(lockedAppList);
        if (app.isChecked) {
            locked.add(app.getAppPackageName());
        } else {
            locked.remove(app.getAppPackageName());
        }
        AppPrefs.put(getApplicationContext(), KEY_LOCKED_APPS, locked);
        lockedAppList = locked;
        // Redraws the rows so the flipped check shows.
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
