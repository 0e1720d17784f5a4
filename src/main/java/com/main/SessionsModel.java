/*
 * A plain holder for one session row. Every field is a String, filled one by one through setters
 * with no defaults, so a field left unset reads back as null.
 */
package com.main;

/**
 * One conference session as stored in the sessions table. The times are the stored timestamp
 * strings, start_date the day heading the list groups by, and canRegister and scheduled the
 * strings "1" or "0".
 */
public class SessionsModel {

    private String id, title, venue, desc;
    /**
     * The times are kept as text and never parsed here, so any formatting or ordering is done by
     * whoever reads them.
     */
    private String start_time, end_time, start_date;
    /**
     * Test these against "1" as strings; an unset one is null rather than false.
     */
    private String canRegister, scheduled;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVenue() {
        return venue;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getStart_date() {
        return start_date;
    }

    /**
     * Rows whose start_date strings are equal fall under one heading, so the exact text decides
     * the grouping.
     */
    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getCanRegister() {
        return canRegister;
    }

    public void setCanRegister(String canRegister) {
        this.canRegister = canRegister;
    }

    public String getScheduled() {
        return scheduled;
    }

    public void setScheduled(String scheduled) {
        this.scheduled = scheduled;
    }
}
