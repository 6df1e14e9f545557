/*
 * A serializable record of an event's id, timestamp and description, read through getters; nothing
 * shown assigns the fields.
 */
package com.lorletor.doctor.widget;

import java.io.Serializable;

public class EventEntity implements Serializable{
    private long eventId;
    private long timestamp;
    private String description;

    public long getEventId() {
        return eventId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getDescription() {
        return description;
    }
}
