/*
 * Immutable record of one push message: text, title and time.
 */
package com.jalderio.mgame.getui;

/**
 * One received push message.
 */
public class PushData {

    public final String message;
    public final String title;
    public final long time;

    public PushData(String message, String title, long time) {
        this.message = message;
        this.title = title;
        this.time = time;
    }
}
