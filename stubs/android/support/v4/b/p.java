package android.support.v4.b;

import android.app.DialogFragment;

/**
 * Stand-in for the support library's dialog fragment: hands on to the framework's DialogFragment,
 * which holds every member its subclasses call.
 */
public class p extends DialogFragment {
}
