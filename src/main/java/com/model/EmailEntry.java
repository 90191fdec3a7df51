package com.model;

import java.io.Serializable;

/**
 * One row of mail_table: a scheduled e-mail reminder.
 */
public class EmailEntry implements Serializable {
    public String id;
    public String recipient;
    public String subject;
    public String body;
    public String time;
    public String date;
    public long timeMillis;
}
