/*
 * Plain mutable record holding an id, sid, did, time text and bpm, set field by field or all at
 * once by the full constructor; nothing is validated.
 */
package cn.daltetor.fitdata.datamanager.sqlite;

public class HeartBeat {
    public int heartBeatId;
    public int sid;
    public int did;
    public String time;
    public int bpm;

    public HeartBeat() {
    }

    public HeartBeat(int heartBeatId, int sid, int did, String time, int bpm) {
        this.heartBeatId = heartBeatId;
        this.sid = sid;
        this.did = did;
        this.time = time;
        this.bpm = bpm;
    }
}
