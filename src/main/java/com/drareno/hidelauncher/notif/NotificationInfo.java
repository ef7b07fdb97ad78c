/*
 * Holds the text fields and source Notification of one notification. setTitle returns this, so a
 * title can be set inline while building a message, as TopActivityListenerService does; the other
 * setters return nothing. Only the title and the notification have getters here.
 */
package com.drareno.hidelauncher.notif;

import android.app.Notification;

public class NotificationInfo {
    private String title;
    private String text;
    private String subText;
    private String ticker;
    private Notification notification;

    public String getTitle() {
        return title;
    }

    public NotificationInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSubText(String subText) {
        this.subText = subText;
    }

    public void setTicker(String ticker) {
        this.ticker = ticker;
    }

    public Notification getNotification() {
        return notification;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }
}
