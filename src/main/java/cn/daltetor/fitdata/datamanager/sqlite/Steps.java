/*
 * Plain mutable record of a step count with ids, duration, distance and calories as ints; unlike
 * the other records its time is a Date, and the constructor stores that reference as passed.
 */
package cn.daltetor.fitdata.datamanager.sqlite;

import java.util.Date;

public class Steps {
    public int stepsid, sid, did, steps;
    public Date time;
    public int duration, distance, calories;


    public Steps() {
    }

    public Steps(int stepsid, int sid, int did, int steps, Date time, int duration, int distance, int calories) {
        this.stepsid = stepsid;
        this.sid = sid;
        this.did = did;
        this.steps = steps;
        this.time = time;
        this.duration = duration;
        this.distance = distance;
        this.calories = calories;
    }
}
