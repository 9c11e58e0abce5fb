/*
 * A booking record whose date string packs day, month, year, hour and minute. The getters slice it
 * at fixed offsets, and toMap gives a key-value form using the same names as the fields.
 */
package com.valvador.app.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A booking under "reservas". date is the slot key ddMMyyyyHHmm; reserved is 0 while pending and 1
 * once accepted.
 */
public class Reserva {
    private int reserved;
    private String date;
    private String usuario;
    private String comment;
    private String tokken;
    private String email;

    /**
     * No-argument constructor, which Firebase's class mapping needs to rebuild a booking from a
     * snapshot.
     */
    public Reserva() {
    }

    public Reserva(int reserved, String date, String usuario, String comment, String tokken, String email) {
        this.reserved = reserved;
        this.date = date;
        this.usuario = usuario;
        this.comment = comment;
        this.tokken = tokken;
        this.email = email;
    }

    /**
     * Keys match the field names one for one, so a stored map reads back into the same fields.
     */
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("reserved", reserved);
        result.put("date", date);
        result.put("usuario", usuario);
        result.put("comment", comment);
        result.put("tokken", tokken);
        result.put("email", email);
        return result;
    }

    /**
     * All slices assume exactly ddMMyyyyHHmm. A date shorter than 12 characters throws
     * StringIndexOutOfBoundsException.
     */
    public String getDay() {
        return date.substring(0, 2);
    }

    public String getMonth() {
        return date.substring(2, 4);
    }

    public String getYear() {
        return date.substring(4, 8);
    }

    /**
     * Characters 8–9 and 10–11; a slot key ending in 0930 gives "09:30".
     */
    public String getFormattedTime() {
        return date.substring(8, 10) + ":" + date.substring(10, 12);
    }

    /**
     * Rebuilds the key as dd/MM/yyyy HH:mm.
     */
    public String getFullDate() {
        return getDay() + "/" + getMonth() + "/" + getYear() + " " + getFormattedTime();
    }

    /**
     * The first eight characters, i.e. the day part without the time.
     */
    public String getUnformattedDate() {
        return date.substring(0, 8);
    }

    public String getUnformattedDateAndTime() {
        return date;
    }

    public String getUnformattedDateWithHour() {
        return date;
    }

    public int getReserved() {
        return reserved;
    }

    public void setReserved(int reserved) {
        this.reserved = reserved;
    }

    public String getDate() {
        return date;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getTokken() {
        return tokken;
    }

    public String getEmail() {
        return email;
    }
}
