/*
 * The payload sent as a push's data. Gson sends type, title, randomUser and body. token is
 * transient and only routes the push through Message.to.
 */
package com.valvador.app.model;

/**
 * The data of a push, read back from MainActivity's launch intent extras.
 */
public class NotificationBody {
    private String type;
    private String title;
    private String randomUser;
    private String body;
    private transient String token;

    public NotificationBody(String type, String title, String randomUser, String body) {
        this.type = type;
        this.title = title;
        this.randomUser = randomUser;
        this.body = body;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
