package com.model;

import java.io.Serializable;

/**
 * One row of audio_table: a ringer schedule.
 */
public class AudioItem implements Serializable {
    public String id;
    public String date;
    public String time;
    public long millis;
    public int boolOn;
    public int boolOff;
    public int boolRepeatOff;
}
