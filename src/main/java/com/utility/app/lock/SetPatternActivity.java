package com.utility.app.lock;

import com.utility.app.lock.c.AppPrefs;
import com.utility.app.lock.pattern.PatternView.Cell;

import java.util.List;

/**
 * Sets a new unlock pattern through SetUpActivity's draw and confirm stages, then makes the
 * pattern the lock type.
 */
public class SetPatternActivity extends SetUpActivity {

    @Override
    protected void onSetPattern(List<Cell> pattern) {
        super.onSetPattern(pattern);
        AppPrefs.put(getApplicationContext(), AppPrefs.KEY_LOCK_TYPE, "pattern");
        finish();
    }
}
