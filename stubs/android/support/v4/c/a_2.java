package android.support.v4.c;

import android.content.Context;

/**
 * Stand-in for the support library's context helper: reads a colour resource.
 */
public class a_2 {

    public static int c(Context context, int id) {
        return context.getResources().getColor(id);
    }
}
