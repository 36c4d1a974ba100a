/*
 * Holds one installed app's details (name, package, version code and name, APK path, icon,
 * last-update time, size text) plus a mutable checked flag for selection lists. Equality and
 * hashing use only appName, so the name must be non-null before either is called.
 */
package com.utility.app.lock.b;

import android.graphics.drawable.Drawable;

public class AppInfo {
	public boolean isChecked;
	String appName;
	String appPackageName;
	int appVersionCode ;
	String appVersionName;
	String apkPath;
	Drawable icon;
	long lastUpdatedTime ;
	String appSize;


	public AppInfo(String appName, String appPackageName, int appVersionCode,
			String appVersionName, String apkPath, Drawable icon, long lastUpdatedTime,
			String appSize) {
		super();
		this.appName = appName;
		this.appPackageName = appPackageName;
		this.appVersionCode = appVersionCode;
		this.appVersionName = appVersionName;
		this.apkPath = apkPath;
		this.icon = icon;
        this.lastUpdatedTime = lastUpdatedTime;
        this.appSize = appSize;
	}
	/**
	 * Shorter form for callers without package or version data: appPackageName and appVersionName
	 * stay null and appVersionCode stays 0.
	 */
	public AppInfo(String appName, long lastUpdatedTime, String appSize,
                   Drawable icon, String apkPath) {
        super();
        this.appName = appName;
        this.lastUpdatedTime = lastUpdatedTime;
        this.appSize = appSize;
        this.icon = icon;
        this.apkPath = apkPath;
    }
	public String getApkPath() {
		return apkPath;
	}



	public String getAppName() {
		return appName;
	}



	public String getAppPackageName() {
		return appPackageName;
	}



	public String getAppSize() {
		return appSize;
	}



	public int getAppVersionCode() {
		return appVersionCode;
	}



	public String getAppVersionName() {
		return appVersionName;
	}



	public boolean getCheck() {
		return isChecked;
	}

	public Drawable getIcon() {
		return icon;
	}




	public long getLastUpdatedTime() {
		return lastUpdatedTime;
	}
	public void setCheck(boolean isChecked) {
		this.isChecked = isChecked;
	}


	/**
	 * Two entries with the same appName are equal even if their packages differ, so a set or list
	 * lookup keeps only one of them.
	 */
	@Override
	public boolean equals(Object o) {
		if(o instanceof AppInfo){


			AppInfo another = (AppInfo) o;

			return this.appName.equals(another.getAppName());

		}

		return false;
	}
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}




	/**
	 * Matches equals by hashing only appName, so equal objects always share a hash code.
	 */
	@Override
	public int hashCode() {

		return this.appName.hashCode();
	}


}
