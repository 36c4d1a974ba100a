/*
 * Turns a pattern into its digit string with Utils.patternToString, hashes that with
 * PasswordHasher.SHA1, and stores or compares the result under AppPrefs.KEY_PATTERN. An empty
 * stored value means no pattern is set.
 */
package com.utility.app.lock.pattern;

import android.content.Context;

import com.utility.app.lock.c.AppPrefs;
import com.utility.app.lock.pinlock.PasswordHasher;
import com.utility.app.lock.utils.Utils;

import java.util.List;

/**
 * The unlock pattern, kept hashed under AppPrefs.KEY_PATTERN as the PIN is under PASSWORD.
 */
public class PatternStorage {

    public static void setPattern(List<PatternView.Cell> pattern, Context context) {
        AppPrefs.put(context, AppPrefs.KEY_PATTERN, hash(pattern));
    }

    public static boolean hasPattern(Context context) {
        return !"".equals(AppPrefs.get(context, AppPrefs.KEY_PATTERN, ""));
    }

    public static boolean isPatternCorrect(List<PatternView.Cell> pattern, Context context) {
        String stored = AppPrefs.get(context, AppPrefs.KEY_PATTERN, "");
        // With no stored pattern, every input is rejected. The comparison ignores letter case.
        return !"".equals(stored) && stored.equalsIgnoreCase(hash(pattern));
    }

    /**
     * Order counts: "012" and "210" hash differently.
     */
    private static String hash(List<PatternView.Cell> pattern) {
        try {
            return PasswordHasher.SHA1(Utils.patternToString(pattern));
        } catch (Exception e) {
            // SHA-1 and UTF-8 are part of every Java platform.
            throw new IllegalStateException(e);
        }
    }
}
