package android.support.v7.app;

import android.app.ActionBar;

/**
 * Stand-in for the support library's action bar: hands on to the framework's ActionBar.
 */
public class a {
    private final ActionBar bar;

    a(ActionBar bar) {
        this.bar = bar;
    }

    /** Home button enabled. */
    public void a(boolean enabled) {
        bar.setHomeButtonEnabled(enabled);
    }

    /** Home shown as up. */
    public void b(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    /** Shows the bar. */
    public void b() {
        bar.show();
    }

    /** Hides the bar. */
    public void c() {
        bar.hide();
    }
}
