package com.main;

/**
 * One stored push notification: the date it came and its message.
 */
public class NotificationModel {

    private String date, message;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
