/*
 * Gson serializes this through its fields, so to and data become JSON keys with the same names.
 */
package com.valvador.app.model;

/**
 * The body POSTed to FCM: the push goes to a device token or a /topics/ name.
 */
public class Message {
    private String to;
    private NotificationBody data;

    public Message(String to, NotificationBody data) {
        this.to = to;
        this.data = data;
    }
}
