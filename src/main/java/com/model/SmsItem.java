package com.model;

import java.io.Serializable;

/**
 * One row of sms_table: a scheduled SMS.
 */
public class SmsItem implements Serializable {
    public String id;
    public String contactName;
    public String contactNumber;
    public String message;
    public String time;
    public String date;
    public long timeMillis;
}
