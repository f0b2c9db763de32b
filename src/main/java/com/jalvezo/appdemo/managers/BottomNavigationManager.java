/*
 * Builds new lists of bottom navigation items for two screens. Each call returns a fresh two-item
 * list. Each item pairs a title string, an icon drawable and the accent color resource.
 */
package com.jalvezo.appdemo.managers;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.jalvezo.appdemo.R;

import java.util.ArrayList;
import java.util.List;

public class BottomNavigationManager {

    /**
     * The list order sets the tab positions: index 0 is the emitter and index 1 is beacon info.
     */
    public static List<AHBottomNavigationItem> getActivityBeaconEmitterNavigation(){

        List<AHBottomNavigationItem> rv = new ArrayList<>();
        rv.add(new AHBottomNavigationItem(R.string.activity_beacon_emitter_bottom_navigation_emitter, R.drawable.ic_emitter, R.color.colorAccent));
        rv.add(new AHBottomNavigationItem(R.string.activity_beacon_emitter_bottom_navigation_beacon_info, R.drawable.ic_emitter_info, R.color.colorAccent));
        return rv;
    }


    /**
     * Index 0 is all notifications and index 1 is coupons.
     */
    public static List<AHBottomNavigationItem> getActivityNotifications(){

        List<AHBottomNavigationItem> rv = new ArrayList<>();
        rv.add(new AHBottomNavigationItem(R.string.activity_notifications_bottom_navigation_all, R.drawable.ic_notifications, R.color.colorAccent));
        rv.add(new AHBottomNavigationItem(R.string.activity_notifications_bottom_navigation_coupons, R.drawable.ic_coupons, R.color.colorAccent));
        return rv;
    }
}
