package com.model;

import java.io.Serializable;

/**
 * One row of wifi_table: a Wi-Fi on or off schedule.
 */
public class WifiItem implements Serializable {
    public String id;
    public String date;
    public String time;
    public long millis;
    public int boolOn;
    public int boolOff;
    public int boolRepeatOff;
}
