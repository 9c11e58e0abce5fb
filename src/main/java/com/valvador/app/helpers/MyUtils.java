/*
 * Strips everything but ASCII letters, so "Shop 2-B" gives "ShopB" and accented letters are
 * dropped as well.
 */
package com.valvador.app.helpers;

public class MyUtils {

    /**
     * Keeps only the letters a-z and A-Z, so the result can name a push topic or a database key.
     */
    public static String getOnlyStrings(String text) {
        return text.replaceAll("[^a-zA-Z]", "");
    }
}
