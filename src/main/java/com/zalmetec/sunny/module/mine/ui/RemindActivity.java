/*
 * Shows three reminder switches and keeps the state of each in the activity's private preferences
 * under "isNews", "isNote" and "isCharg", all defaulting to off. onCreate and onResume read the
 * stored values, and onResume sets the switches from them, which needs initViews to have found the
 * switches first. Each switch's listener writes its new state back with a synchronous commit, so
 * the stored value follows every toggle.
 */
package com.zalmetec.sunny.module.mine.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;

import com.zalmetec.edsz.R;
import com.zalmetec.sunny.base.BaseActivity;

/**
 * @Title RemindActivity.java
 * @Description 提醒设置
 */
public class RemindActivity extends BaseActivity {

	SharedPreferences prefs;
	
	boolean newsEnabled;
	boolean noteEnabled;
	boolean chargeEnabled;
	
	SwitchCompat newsSwitch;
	SwitchCompat  noteSwitch;
	SwitchCompat  chargeSwitch;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind);
		
		// Kept in a field so that onResume and all three switch listeners read and write the same
		// preferences object.
		prefs = this.getPreferences(MODE_PRIVATE);
		
		newsEnabled = prefs.getBoolean("isNews", false);
		noteEnabled = prefs.getBoolean("isNote", false);
		chargeEnabled = prefs.getBoolean("isCharg", false);
		
	}
	@Override
	protected void onResume() {
		// 重新读取已保存的设置，避免恢复时用旧值覆盖
		newsEnabled = prefs.getBoolean("isNews", false);
		noteEnabled = prefs.getBoolean("isNote", false);
		chargeEnabled = prefs.getBoolean("isCharg", false);
		// Setting a switch to a different state fires its listener, which writes back the value
		// just read, so the stored flags stay unchanged.
		if (newsEnabled) {
			newsSwitch.setChecked(true);
		} else {
			newsSwitch.setChecked(false);
		}
		if (noteEnabled) {
			noteSwitch.setChecked(true);
		} else {
			noteSwitch.setChecked(false);
		}
		if (chargeEnabled) {
			chargeSwitch.setChecked(true);
		} else {
			chargeSwitch.setChecked(false);
		}
		super.onResume();
	}
	@Override
	protected void initViews() {
		newsSwitch = (SwitchCompat) findViewById(R.id.switch_new);
		 noteSwitch = (SwitchCompat) findViewById(R.id.switch_note);
		 chargeSwitch = (SwitchCompat) findViewById(R.id.switch_charg);
		 
		 newsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			 @Override
			 public void onCheckedChanged(CompoundButton buttonView,
			 boolean isChecked) {
			 // Calling setChecked with the state the button already has does nothing more, so
			 // calling it inside the listener does not loop.
			 if (isChecked) {
				 prefs.edit().putBoolean("isNews", true).commit();
				 buttonView.setChecked(true);
			 } else {
				 prefs.edit().putBoolean("isNews", false).commit();
				 buttonView.setChecked(false);
			 }
			 }
			 });
		 
		 noteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			 @Override
			 public void onCheckedChanged(CompoundButton buttonView,
			 boolean isChecked) {
			 // Same pattern as the news switch, for the "isNote" key.
			 if (isChecked) {
				 prefs.edit().putBoolean("isNote", true).commit();
				 buttonView.setChecked(true);
			 } else {
				 prefs.edit().putBoolean("isNote", false).commit();
				 buttonView.setChecked(false);
			 }
			 }
			 });
		 
		 chargeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			 @Override
			 public void onCheckedChanged(CompoundButton buttonView,
			 boolean isChecked) {
			 // Same pattern again, for the "isCharg" key.
			 if (isChecked) {
				 prefs.edit().putBoolean("isCharg", true).commit();
				 buttonView.setChecked(true);
			 } else {
				 prefs.edit().putBoolean("isCharg", false).commit();
				 buttonView.setChecked(false);
			 }
			 }
			 });
	}

	@Override
	protected String getPageTitle() {
		return "提醒设置";
	}
}
