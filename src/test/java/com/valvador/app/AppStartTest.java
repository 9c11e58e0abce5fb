/*
 * Smoke test: launching gives MainActivity with a support action bar and the reserve, shop and
 * promotions buttons, read in that order.
 */
package com.valvador.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;

import com.valvador.app.activities.MainActivity;

import org.junit.Test;

public class AppStartTest extends AppTest {

    @Test
    public void launcherStartsHomeWithToolbarAndButtons() throws Exception {
        Activity home = launch();

        assertEquals(MainActivity.class, home.getClass());
        assertNotNull(((AppCompatActivity) home).getSupportActionBar());
        StringBuilder shown = new StringBuilder();
        for (int id : new int[]{R.id.btn_reserva, R.id.btn_tienda, R.id.btn_promociones}) {
            // Each label is followed by one space, which is why the expected string ends with a
            // space.
            shown.append(((Button) home.findViewById(id)).getText()).append(' ');
        }
        assertEquals("Reserva Tienda Promociones ", shown.toString());
        // Printed only for the test log; nothing asserts on it.
        System.out.println(home.getClass().getSimpleName() + " is up, showing its toolbar and: " + shown);
    }
}
