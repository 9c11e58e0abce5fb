/*
 * Exercises booking through the home's calendar: weekend days are closed, the week starts on
 * Monday, and days with requests are marked for the admin. It also covers the guest's redirect to
 * login, a user booking a half-hour slot, the admin confirming or cancelling a pending request,
 * and the my-bookings list. Bookings are seeded straight into the reservas node as Reserva maps.
 * Their date strings hold day, month, year, hour and minute digits. They are read back with
 * stored(), and each push send is pulled off the local server by push() and parsed as JSON.
 */
package com.valvador.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valvador.app.activities.LoginSigninActivity;
import com.valvador.app.helpers.calendar_decorators.HighlightWeekendsDecorator;
import com.valvador.app.model.Reserva;
import com.valvador.common.Configuration;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

public class BookingsTest extends AppTest {

    /**
     * Background colour the tests expect for a slot or booking with a pending request (reserved
     * 0); confirmed ones (reserved 1) are expected to be green.
     */
    private static final int RED = 0xFFEF5350;

    private static void days(View view, List<View> found) {
        // Matches by simple class name rather than by type, and keeps walking into the children
        // even after a match.
        if (view.getClass().getSimpleName().equals("DayView")) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) days(((ViewGroup) view).getChildAt(i), found);
        }
    }

    private static CalendarDay date(View day) throws Exception {
        // getDate is looked up by reflection on the view's runtime class and made accessible
        // before it is invoked.
        java.lang.reflect.Method getDate = day.getClass().getMethod("getDate");
        getDate.setAccessible(true);
        return (CalendarDay) getDate.invoke(day);
    }

    private static String key(CalendarDay day) {
        // Day, month index plus one, and four-digit year, each zero-padded: day 7 with month index
        // 0 gives 0701 followed by the year. This forms the first eight digits of a booking's date
        // string.
        return String.format("%02d%02d%04d", day.getDay(), day.getMonth() + 1, day.getYear());
    }

    /** Opens the calendar from the home's Reserva button and returns its day views. */
    private static List<View> calendar(Activity home) {
        click(home.findViewById(R.id.btn_reserva));
        List<View> found = new ArrayList<>();
        days(home.findViewById(R.id.calendarView), found);
        return found;
    }

    private static View openDay(List<View> days) {
        for (View day : days) {
            // Returns the first enabled day in layout order, skipping weekends and any other
            // disabled days; a calendar with every day closed fails the test.
            if (day.isEnabled()) return day;
        }
        throw new AssertionError("no open day");
    }

    private static void seed(int reserved, String date, String usuario, String email) {
        // Fields are passed in constructor order; the token is tok- plus the user name, which
        // adminConfirmsABooking expects as the push target.
        Reserva reserva = new Reserva(reserved, date, usuario, "Sesión de fotos", "tok-" + usuario, email);
        // Keys made by push() sort by creation time, so stored() returns the seeds in the order
        // they were written.
        FirebaseDatabase.getInstance().getReference().child("reservas").push().setValue(reserva.toMap());
    }

    private static List<Reserva> stored() {
        final List<Reserva> reservas = new ArrayList<>();
        // A single-value read: the callback only fills the list during idle(), and a cancelled
        // read leaves the list empty rather than failing.
        FirebaseDatabase.getInstance().getReference().child("reservas").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot child : dataSnapshot.getChildren()) reservas.add(child.getValue(Reserva.class));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return reservas;
    }

    private static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private JsonObject push() throws Exception {
        // Waits up to ten seconds for the next request; if none arrives, takeRequest gives null
        // and the path check throws, which fails the test.
        RecordedRequest request = fcm.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/fcm/send", request.getPath());
        assertEquals("key=" + Configuration.FIREBASE_KEY, request.getHeader("Authorization"));
        return new JsonParser().parse(request.getBody().readUtf8()).getAsJsonObject();
    }

    @Test
    public void calendarClosesWeekendsStartsOnMondayAndMarksRequestsForTheAdmin() throws Exception {
        signIn(Configuration.USER_ADMIN);
        // Dropping the two day digits leaves today's month and year, so the three seeds land on
        // days 10, 11 and 12 of the shown month at 10:30.
        String month = key(CalendarDay.today()).substring(2);
        seed(0, "10" + month + "1030", "luis", "luis@correo.example");
        seed(1, "11" + month + "1030", "marta", "marta@correo.example");
        seed(2, "12" + month + "1030", "pepe", "pepe@correo.example");
        Activity home = launch();
        List<View> days = calendar(home);
        MaterialCalendarView widget = home.findViewById(R.id.calendarView);

        assertEquals(Calendar.MONDAY, widget.getFirstDayOfWeek());
        HighlightWeekendsDecorator weekends = new HighlightWeekendsDecorator();
        for (View day : days) {
            Calendar calendar = date(day).getCalendar();
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            boolean closed = dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY;
            assertEquals(closed, weekends.shouldDecorate(date(day)));
            if (closed) assertFalse(day.isEnabled());
            // Days from neighbouring months shown in the grid only get the weekend checks; marks
            // are checked for the current month alone.
            if (calendar.get(Calendar.MONTH) != widget.getCurrentDate().getMonth()) continue;
            CharSequence label = ((TextView) day).getText();
            ForegroundColorSpan[] marks = label instanceof Spanned
                    ? ((Spanned) label).getSpans(0, label.length(), ForegroundColorSpan.class) : new ForegroundColorSpan[0];
            int dayOfMonth = date(day).getDay();
            // Only days 10 and 11 get a colour span: red for the pending request on day 10 and
            // green for the confirmed one on day 11. The seed with reserved 2 on day 12 leaves no
            // mark.
            assertEquals(dayOfMonth >= 10 && dayOfMonth <= 11 ? 1 : 0, marks.length);
            if (marks.length > 0) assertEquals(dayOfMonth == 10 ? Color.RED : Color.GREEN, marks[0].getForegroundColor());
        }
        assertNotNull(openDay(days));
    }

    @Test
    public void guestTappingADayIsSentToLogIn() throws Exception {
        Activity home = launch();
        // No one is signed in here, so tapping an open day shows an error dialog instead of the
        // slots.
        click(openDay(calendar(home)));

        Dialog error = dialog();
        assertEquals("Necesitas iniciar sesión para hacer reservas", text(error, android.R.id.message));
        assertEquals("Volver", text(error, android.R.id.button1));
        click(error.findViewById(android.R.id.button1));
        ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LoginSigninActivity.class.getName(), login.intent.getComponent().getClassName());
        // The activity is started for a result, so the login screen's outcome comes back to home
        // under request code 1.
        assertEquals(1, login.requestCode);
    }

    @Test
    public void userBooksAFreeSlot() throws Exception {
        signIn("ana@correo.example");
        Activity home = launch();
        View day = openDay(calendar(home));
        String key = key(date(day));
        // Seeding after the calendar opens but before the tap means the slot colours come from
        // data written while home was already running.
        seed(0, key + "1100", "luis", "luis@correo.example");
        seed(1, key + "1730", "marta", "marta@correo.example");
        seed(0, "01011999" + "1200", "pepe", "pepe@correo.example");
        click(day);

        ListView slots = list(home, "DialogReservasDias");
        // There are eleven half-hour slots: 10:30 to 13:00 at positions 0 to 5 and 17:30 to 19:30
        // at positions 6 to 10. So the 11:00 seed colours position 1 and the 17:30 seed colours
        // position 6.
        assertEquals(11, slots.getCount());
        assertEquals("10:30", slots.getAdapter().getItem(0));
        assertEquals("13:00", slots.getAdapter().getItem(5));
        assertEquals("17:30", slots.getAdapter().getItem(6));
        assertEquals("19:30", slots.getAdapter().getItem(10));
        assertEquals(RED, color(slots.getAdapter().getView(1, null, slots)));
        assertEquals(Color.WHITE, color(slots.getAdapter().getView(3, null, slots)));
        assertEquals(Color.GREEN, color(slots.getAdapter().getView(6, null, slots)));

        shadowOf(slots).performItemClick(0);
        idle();
        Dialog form = dialog();
        // Confirming with both fields empty keeps the form open and writes nothing, so the store
        // still holds only the three seeds.
        click(form.findViewById(android.R.id.button1));
        assertTrue(form.isShowing());
        assertEquals(3, stored().size());
        ((EditText) form.findViewById(android.R.id.text1)).setText("Ana");
        ((EditText) form.findViewById(android.R.id.text2)).setText("Retrato");
        click(form.findViewById(android.R.id.button1));

        // Index 3 is the new booking, which sorts after the three seeds in key order.
        Reserva booked = stored().get(3);
        assertEquals(key + "1030", booked.getDate());
        assertEquals(0, booked.getReserved());
        assertEquals("Ana", booked.getUsuario());
        assertEquals("Retrato", booked.getComment());
        assertEquals("ana@correo.example", booked.getEmail());
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, booked.getTokken());
        assertEquals("Se ha enviado la petición de reserva", text(dialog(), android.R.id.message));
        // After a successful request, only the latest dialog, the confirmation message, may still
        // be showing.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown != dialog()) assertFalse(shown.isShowing());
        }
        JsonObject push = push();
        // The request push goes to the booking user's own instance token, with type reservas_user.
        assertEquals(token, push.get("to").getAsString());
        JsonObject data = push.getAsJsonObject("data");
        assertEquals("reservas_user", data.get("type").getAsString());
        assertEquals("Tienes una petición de reserva", data.get("title").getAsString());
        assertEquals("Comprueba el día " + booked.getFullDate(), data.get("body").getAsString());
    }

    /** The admin's list of the bookings in the day's first slot. */
    private static ListView adminSlot(Activity home) throws Exception {
        signIn(Configuration.USER_ADMIN);
        View day = openDay(calendar(home));
        seed(0, key(date(day)) + "1030", "luis", "luis@correo.example");
        seed(1, key(date(day)) + "1030", "marta", "marta@correo.example");
        click(day);
        ListView slots = list(home, "DialogReservasDias");
        // One pending and one confirmed booking share the 10:30 slot, and the slot still shows
        // red.
        assertEquals(RED, color(slots.getAdapter().getView(0, null, slots)));
        shadowOf(slots).performItemClick(0);
        idle();
        ListView bookings = list(home, "DialogReservasHoras");
        assertEquals(2, bookings.getCount());
        // Hour-list rows follow stored order: the confirmed second seed is green, and the pending
        // first one is clickable and opens a dialog titled with its user name.
        assertEquals(Color.GREEN, color(bookings.getAdapter().getView(1, null, bookings)));
        View pending = bookings.getAdapter().getView(0, null, bookings);
        assertTrue(pending.isClickable());
        click(pending);
        assertEquals("luis", text(dialog(), android.R.id.title));
        return bookings;
    }

    @Test
    public void adminConfirmsABooking() throws Exception {
        Activity home = launch();
        adminSlot(home);
        click(dialog().findViewById(android.R.id.button1));

        // Confirming sets the first seed to reserved 1; the second seed was already 1.
        assertEquals(1, stored().get(0).getReserved());
        assertEquals(1, stored().get(1).getReserved());
        assertEquals("Se ha confirmado la reserva", text(dialog(), android.R.id.message));
        JsonObject push = push();
        // The confirmation push targets the booking's stored token, and a chooser wrapping a
        // mailto to the booking's email is started.
        assertEquals("tok-luis", push.get("to").getAsString());
        assertEquals("reservas_admin", push.getAsJsonObject("data").get("type").getAsString());
        Intent chooser = shadowOf(home).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", email.getScheme());
        assertEquals("luis@correo.example", email.getData().getSchemeSpecificPart());
    }

    @Test
    public void adminCancelsABooking() throws Exception {
        Activity home = launch();
        adminSlot(home);
        click(dialog().findViewById(android.R.id.button2));

        // Cancelling removes the pending booking from the store, leaving only the confirmed one.
        assertEquals(1, stored().size());
        assertEquals("marta", stored().get(0).getUsuario());
        assertEquals("Se ha cancelado la reserva", text(dialog(), android.R.id.message));
    }

    @Test
    public void myBookingsListsTheUsersOwnOrAllForTheAdmin() throws Exception {
        // Seeded before any sign-in: two bookings for the first email and one for another.
        seed(0, "10012027" + "1030", "ana", "ana@correo.example");
        seed(1, "11012027" + "1030", "ana", "ana@correo.example");
        seed(0, "12012027" + "1030", "luis", "luis@correo.example");
        signIn("ana@correo.example");
        Activity home = launch();
        shadowOf(home).clickMenuItem(R.id.menu_mis_reservas);
        idle();

        ListView mine = list(home, "DialogMisReservas");
        assertEquals(2, mine.getCount());
        assertEquals(RED, color(mine.getAdapter().getView(0, null, mine)));
        assertEquals(Color.GREEN, color(mine.getAdapter().getView(1, null, mine)));
        // Signing in as the admin and launching again widens the list to every booking.
        signIn(Configuration.USER_ADMIN);
        home = launch();
        shadowOf(home).clickMenuItem(R.id.menu_mis_reservas);
        idle();
        assertEquals(3, list(home, "DialogMisReservas").getCount());
    }
}
