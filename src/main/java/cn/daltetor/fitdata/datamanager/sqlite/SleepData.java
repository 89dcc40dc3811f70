/*
 * Plain mutable record with an id, sid, did, a start time kept as text, an int duration and an int
 * state; the full constructor copies each argument in order and checks none of them.
 */
package cn.daltetor.fitdata.datamanager.sqlite;

public class SleepData {
    public int sleepdataid;
    public int sid;
    public int did;
    public String   timeToSleep;
    public int sleepDuration;
    public int sleepState;

    public SleepData() {
    }

    public SleepData(int sleepdataid, int sid, int did, String timeToSleep, int sleepDuration, int sleepState) {
        this.sleepdataid = sleepdataid;
        this.sid = sid;
        this.did = did;
        this.timeToSleep = timeToSleep;
        this.sleepDuration = sleepDuration;
        this.sleepState = sleepState;
    }
}
