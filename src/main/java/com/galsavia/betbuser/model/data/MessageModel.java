/*
 * Serializable bean with two text fields, a time and a content string, stored as received with no
 * parsing; both are null until set.
 */
package com.galsavia.betbuser.model.data;

import java.io.Serializable;

/**
 * Chat message line with its time.
 */
public class MessageModel implements Serializable {

    String time;
    String content;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
