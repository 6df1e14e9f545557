/*
 * Process-wide static state shared across screens: a list of activities and a selection limit that
 * defaults to 9.
 */
package com.lorletor.doctor.synergy.photo.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {

    public static List<Activity> activities = new ArrayList<Activity>();

    public static int maxSelectable = 9;

}
