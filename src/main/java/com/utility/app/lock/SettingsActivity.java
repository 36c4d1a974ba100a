/*
 * Shows and edits the lock settings kept in AppPrefs. onResume reloads the three checkbox flags
 * and LOCK_TYPE each time the screen appears, so changes made in the setup screens it opens show
 * up on return. When the type is "pin", the pattern-only rows and their dividers are hidden. The
 * checkbox listeners write each toggle straight back to AppPrefs. The "set" row opens the pattern
 * or PIN setup with fromReset, and the lock type row opens OptionDialogFragment, whose choice
 * comes back through onDialogItemClick.
 */
package com.utility.app.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.utility.app.lock.c.AppPrefs;
import com.utility.app.lock.pinlock.PinLockSetupActivty;
import com.utility.app.lock.utils.Utils;

/**
 * menu settings
 */
public class SettingsActivity extends Activity implements OptionDialogFragment.OptionDialogListener {

  private static final int LOCK_INTENT = 16;
  private TextView lock, setPattern, setSecurityQuestion;
  private CheckBox patternVisibility, patternVibrate, appUninstallLock;
  private RelativeLayout vibrateLayout, visibilityLayout;
  private LinearLayout lockType;
  private View divider1, divider2;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_settings);
    if (getActionBar() != null) {
      getActionBar().setDisplayHomeAsUpEnabled(true);
      getActionBar().setHomeButtonEnabled(true);
    }
    lockType = (LinearLayout) findViewById(R.id.typeLayout);
    lock = (TextView) findViewById(R.id.lock);
    setPattern = (TextView) findViewById(R.id.setPattern);
    patternVisibility = (CheckBox) findViewById(R.id.pattern_visibility);
    patternVibrate = (CheckBox) findViewById(R.id.pattern_vibrate);
    appUninstallLock = (CheckBox) findViewById(R.id.enable_uninstall_lock);
    setSecurityQuestion = (TextView) findViewById(R.id.setSecurityQuestion);
    visibilityLayout = (RelativeLayout) findViewById(R.id.visibility_layout);
    vibrateLayout = (RelativeLayout) findViewById(R.id.vibrate_layout);
    divider1 = findViewById(R.id.divider1);
    divider2 = findViewById(R.id.divider2);

    setPattern.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // LOCK_TYPE defaults to "pattern" and is compared ignoring case; any other stored value
        // makes the click do nothing.
        String type = AppPrefs.get(getApplicationContext(), "LOCK_TYPE", "pattern");
        if ("pattern".equalsIgnoreCase(type))
          startActivity(new Intent(SettingsActivity.this, SetPatternActivity.class).putExtra("fromReset", true));
        else if ("pin".equalsIgnoreCase(type))
          startActivity(new Intent(SettingsActivity.this, PinLockSetupActivty.class).putExtra("fromReset", true));
      }
    });

    patternVisibility.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Each checkbox writes its own key; the defaults used when a key is unset are set in
        // onResume.
        AppPrefs.put(getApplicationContext(), "IS_PATTERN_VISIBLE", isChecked);
      }
    });

    patternVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        AppPrefs.put(getApplicationContext(), "IS_PATTERN_VIBRATE", isChecked);
      }
    });

    appUninstallLock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        AppPrefs.put(getApplicationContext(), "IS_UNINSTALL_PACKAGE_ENABLE", isChecked);
      }
    });

    setSecurityQuestion.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        Intent intent = new Intent(SettingsActivity.this, SecurityQuestionActivity.class);
        startActivity(intent);
      }
    });

    lockType.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The dialog is skipped once the activity is destroyed, and any Throwable from showing it
        // is printed rather than allowed to crash the screen.
        try {
          OptionDialogFragment dialog = new OptionDialogFragment();
          if (!Utils.isActivityDestroyed(SettingsActivity.this))
            dialog.show(getFragmentManager(), "UploadDialogFragment");
        } catch (Throwable e) {
          e.printStackTrace();
        }
      }
    });
  }

  @Override
  public void onDialogItemClick(int choice) {
    // Choice 0 opens pattern setup and 1 opens PIN setup, both without fromReset; any other index
    // is ignored.
    switch (choice) {
      case 0: {
        startActivity(new Intent(SettingsActivity.this, SetPatternActivity.class));
      }
      break;
      case 1: {
        startActivity(new Intent(SettingsActivity.this, PinLockSetupActivty.class));
      }
      break;
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean ret = false;
    // The action bar home button behaves the same as Back; other items go to the superclass.
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      ret = true;
    }
    if (!ret)
      ret = super.onOptionsItemSelected(item);
    return ret;
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Defaults when unset: pattern visible true, vibrate false, uninstall lock false. If
    // setChecked changes a box's state, its listener writes the same value back to AppPrefs.
    boolean patternVisibility = AppPrefs.get(getApplicationContext(), "IS_PATTERN_VISIBLE", true);
    boolean patternVibrate = AppPrefs.get(getApplicationContext(), "IS_PATTERN_VIBRATE", false);
    boolean appUninstallLock = AppPrefs.get(getApplicationContext(), "IS_UNINSTALL_PACKAGE_ENABLE", false);
    this.patternVisibility.setChecked(patternVisibility);
    this.patternVibrate.setChecked(patternVibrate);
    this.appUninstallLock.setChecked(appUninstallLock);
    String type = AppPrefs.get(getApplicationContext(), "LOCK_TYPE", "pattern");
    // A "pin" type hides the visibility and vibrate rows and their dividers; any type other than
    // "pattern" or "pin" leaves the views as they already were.
    if ("pattern".equalsIgnoreCase(type)) {
      lock.setText(getString(R.string.lock_pattern));
      setPattern.setText(getString(R.string.set_pattern));
      visibilityLayout.setVisibility(View.VISIBLE);
      vibrateLayout.setVisibility(View.VISIBLE);
      divider1.setVisibility(View.VISIBLE);
      divider2.setVisibility(View.VISIBLE);
    } else if ("pin".equalsIgnoreCase(type)) {
      lock.setText(getString(R.string.lock_pin));
      setPattern.setText(getString(R.string.set_pin));
      visibilityLayout.setVisibility(View.GONE);
      vibrateLayout.setVisibility(View.GONE);
      divider1.setVisibility(View.GONE);
      divider2.setVisibility(View.GONE);
    }
  }
}
