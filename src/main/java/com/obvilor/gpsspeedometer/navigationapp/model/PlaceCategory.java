package com.obvilor.gpsspeedometer.navigationapp.model;

/**
 * A kind of place in the Nearby list: its icon and the name searched for in the maps app.
 */
public class PlaceCategory {
    /**
     * A drawable resource id, which PlaceAdapter passes to setImageResource.
     */
    private final int icon;
    private final String name;

    public PlaceCategory(int icon, String name) {
        this.icon = icon;
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
