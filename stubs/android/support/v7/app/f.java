package android.support.v7.app;

import android.app.Activity;
import android.app.ActionBar;
import android.app.FragmentManager;

/**
 * Stand-in for the support library's activity base: hands on to the framework's Activity, its
 * action bar and its fragment manager.
 */
public class f extends Activity {

    /** The action bar, or null when the window has none. */
    public a getSupportActionBar() {
        ActionBar bar = getActionBar();
        return bar == null ? null : new a(bar);
    }

    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}
