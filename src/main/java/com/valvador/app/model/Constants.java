/*
 * Post kinds; each list fragment reports one through getTypePost.
 */
package com.valvador.app.model;

public class Constants {

    public enum TypePost {
        OFERTA, PROMOCION
    }
}
