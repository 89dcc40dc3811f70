/*
 * Takes step and sleep records, each with a date and a source string, and returns a boolean for
 * each record.
 */
package com.belvovan.uikible.watch;

import java.util.Date;

public interface UikiWatchDataListener {
    boolean addStepRecord(Date date, int steps, int distance, int calories, String source);

    boolean addSleepRecord(Date date, int duration, int state, String source);
}
