/*
 * Declares one call that takes a list of package names and an Activity.
 */
package com.ly.adpoymer.services;

import android.app.Activity;

import java.util.List;

public interface IMyBinder {
    public void setPackageNames(List<String> packageNames, Activity activity);

}
