/*
 * Reports the wheel's selected position and item to onItemSelectedListener. Negative positions and
 * repeats of the last reported index are skipped. Because oldIndex starts at -1, the first
 * selection at 0 or above is always reported.
 */
package com.cymelio.freshtime.view.uikiwheelview;

final class OnItemSelectedRunnable implements Runnable {
    
    final WheelView wheelView;
    
    public int oldIndex = -1; 
    
    OnItemSelectedRunnable(WheelView loopview) {
        this.wheelView = loopview;
    }
    
    @Override
    public final void run() {
        if (wheelView.getSelectedPosition()>=0&&oldIndex!=wheelView.getSelectedPosition()) {
            oldIndex = wheelView.getSelectedPosition();
            wheelView.onItemSelectedListener.onItemSelected(wheelView.getSelectedPosition(), wheelView.getSelectedItem());
        }
    }
}
