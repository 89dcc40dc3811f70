/*
 * Callback that receives the wheel and its old and new values.
 */
package com.cymelio.freshtime.view.fitwheelview;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
