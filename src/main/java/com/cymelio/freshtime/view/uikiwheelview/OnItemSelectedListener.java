package com.cymelio.freshtime.view.uikiwheelview;

/**
 * Told which item the wheel settled on.
 */
public interface OnItemSelectedListener {
    void onItemSelected(int index, String item);
}
