/*
 * Plain data holder for a name, a drawable icon and an array of usage values, reachable both as
 * public fields and through getters and setters.
 */
package com.telnoto.internetspeedmeter.appdata;

import android.graphics.drawable.Drawable;

public class AppInfo {
	public String name;
	public Drawable icon;
	public double[] usage;
	
	public String getName() {
		return name;
	}
	
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setUsage(double[] usage) {
		this.usage = usage;
	}
	public Drawable getIcon() {
		return icon;
	}
	public double[] getUsage() {
		return usage;
	}
	
	
}
