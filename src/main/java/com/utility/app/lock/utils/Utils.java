/*
 * Converts a pattern to a digit string and back, checks email syntax with the platform pattern,
 * and tells whether an activity is finishing or destroyed.
 */
package com.utility.app.lock.utils;

import android.app.Activity;
import android.util.Patterns;

import com.utility.app.lock.pattern.PatternView.Cell;

import java.util.ArrayList;
import java.util.List;

public class Utils {

    /**
     * One digit a cell, row * 3 + column, in drawing order; stringToPattern reads it back.
     */
    public static String patternToString(List<Cell> pattern) {
        StringBuilder builder = new StringBuilder();
        for (Cell cell : pattern) {
            // Example: (0,0),(0,1),(1,1),(2,2) gives "0148". Rows and columns 0 to 2 keep each
            // cell to one digit.
            builder.append(cell.row * 3 + cell.column);
        }
        return builder.toString();
    }

    public static List<Cell> stringToPattern(String string) {
        List<Cell> pattern = new ArrayList<Cell>();
        for (int i = 0; i < string.length(); i++) {
            // Each character is read as one digit. Example: '5' gives row 1, column 2.
            int index = string.charAt(i) - '0';
            pattern.add(new Cell(index / 3, index % 3));
        }
        return pattern;
    }

    public static boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isActivityDestroyed(Activity activity) {
        // isFinishing is true once finish has been called; isDestroyed becomes true after
        // onDestroy.
        return activity.isFinishing() || activity.isDestroyed();
    }
}
