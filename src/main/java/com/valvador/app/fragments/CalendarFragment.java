/*
 * Shows a Monday-first reservation calendar in which weekends are highlighted and weekdays marked
 * unavailable in Configuration.DAYS_AVAILABLES are disabled. For a logged-in admin it also fetches
 * all reservations twice, once per state, and marks pending days with a red dot and accepted days
 * with a green dot. Tapping a day either asks an anonymous visitor to log in or opens
 * DialogReservasDias for that date. The two date lists are filled asynchronously and feed the
 * EventDecorator instances that are added to the shared widget.
 */
package com.valvador.app.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvador.app.R;
import com.valvador.app.activities.LoginSigninActivity;
import com.valvador.app.activities.MainActivity;
import com.valvador.app.helpers.Dialogs;
import com.valvador.app.helpers.FirebaseUtils;
import com.valvador.app.helpers.ManageReservation;
import com.valvador.app.helpers.calendar_decorators.HighlightWeekendsDecorator;
import com.valvador.app.model.Reserva;
import com.valvador.app.views.DialogReservasDias;
import com.valvador.common.Configuration;
import com.google.firebase.database.DataSnapshot;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;

public class CalendarFragment extends Fragment implements OnDateSelectedListener {
    MaterialCalendarView widget;

    /**
     * Days with reserved == 0, shown in red; rebuilt by setDaysRequested.
     */
    ArrayList<CalendarDay> datesRequested;
    /**
     * Days with reserved == 1, shown in green; rebuilt by setDaysAccepted.
     */
    ArrayList<CalendarDay> datesAccepted;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Fresh lists on every view creation, so a recreated view never keeps days from an earlier
        // fetch.
        datesRequested = new ArrayList<>();
        datesAccepted = new ArrayList<>();

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_calendar, container, false);


        widget = (MaterialCalendarView) view.findViewById(R.id.calendarView);
        // The fragment itself receives taps through onDateSelected.
        widget.setOnDateChangedListener(this);

        widget.addDecorators(new HighlightWeekendsDecorator());
        widget.state().edit().setFirstDayOfWeek(Calendar.MONDAY).commit();
        widget.setShowOtherDates(MaterialCalendarView.SHOW_DECORATED_DISABLED);
        // Added after the weekend decorator; it greys out and disables days whose weekday is not
        // available.
        widget.addDecorator(new UnavailableDayDisableDecorator());


        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab_calendar);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // Only admins see reservation marks; the two fetches run independently, and each adds its
        // own decorator when its data arrives.
        if (FirebaseUtils.isAdminLogged()) {
            setDaysAccepted();
            setDaysRequested();
        }

        return view;
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget,
                               @NonNull CalendarDay date, boolean selected) {

        // Anonymous visitor: once the error dialog is dismissed, the login screen opens for a
        // result with MainActivity.LOGREG_REQUEST, so the activity can react when login finishes.
        if (!FirebaseUtils.isAdminLogged() && !FirebaseUtils.isUserLogged()) {
            Dialogs.newErrorAlertDialog(getActivity(), "Reservas", "Necesitas iniciar sesión para hacer reservas",
                    "Volver", new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Intent myIntent = new Intent(getActivity(), LoginSigninActivity.class);
                            getActivity().startActivityForResult(myIntent, MainActivity.LOGREG_REQUEST);
                        }
                    }).show();
        } else {

            NumberFormat formatter = new DecimalFormat("00");
            String day = formatter.format(date.getDay());
            // CalendarDay months are zero-based, so 1 is added; for 5 March 2024 this gives "05" +
            // "03" + "2024" = "05032024".
            String month = formatter.format(date.getMonth() + 1);
            String year = formatter.format(date.getYear());

            String stringDate = day + month + year;

            DialogReservasDias dialog = new DialogReservasDias();
            Bundle args = new Bundle();
            Log.v("onDateSelected", stringDate);
            args.putString("dialog_date_type", stringDate);
            // The dialog gets 1 for an admin and 2 for an ordinary user under "dialog_admin".
            if (FirebaseUtils.isAdminLogged()) {
                args.putInt("dialog_admin", 1);
            } else {
                args.putInt("dialog_admin", 2);
            }
            dialog.setArguments(args);

            dialog.show(getActivity().getSupportFragmentManager(), "DialogReservasDias");
        }

    }

    @Override
    public void onResume() {
        // Casts the host to MainActivity, so this fragment must be attached to that activity to
        // show the up arrow.
        super.onResume();
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);

    }

    /**
     * Decorator that marks the given days with a dot and text in the given color
     */
    private class EventDecorator implements DayViewDecorator {

        /**
         * Colour used for both the dot and the day number.
         */
        private final int color;
        private final HashSet<CalendarDay> dates;

        EventDecorator(int color, Collection<CalendarDay> dates) {
            this.color = color;
            // Copied into a HashSet so shouldDecorate runs as a constant-time lookup and is
            // unaffected by later changes to the source list.
            this.dates = new HashSet<>(dates);
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return dates.contains(day);
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.addSpan(new DotSpan(10, color)); // colored dot
            view.addSpan(new ForegroundColorSpan(color)); // colored text
        }
    }

    /**
     * Collects pending reservations (reserved == 0) and adds a red decorator. Stored months are
     * one-based, hence the minus 1. Year, month and day are parsed with Integer.valueOf, so a
     * non-numeric field throws NumberFormatException inside the callback. Each call adds another
     * decorator without removing earlier ones.
     */
    private void setDaysRequested() {
        datesRequested.clear();
        ManageReservation.getAllReservations(new ManageReservation.OnFinished() {
            @Override
            public void returnReservations(ArrayList<Reserva> arrayReservas, DataSnapshot dataSnapshot) {
                for (Reserva reserva : arrayReservas) {
                    if (reserva.getReserved() == 0) {
                        CalendarDay cal = CalendarDay.from(Integer.valueOf(reserva.getYear()), Integer.valueOf(reserva.getMonth()) - 1, Integer.valueOf(reserva.getDay()));
                        datesRequested.add(cal);
                    }
                }
                widget.addDecorator(
                        new EventDecorator(Color.RED, datesRequested));
            }
        });

    }

    /**
     * Same as setDaysRequested but for accepted reservations (reserved == 1), drawn in green.
     */
    private void setDaysAccepted() {
        datesAccepted.clear();
        ManageReservation.getAllReservations(new ManageReservation.OnFinished() {
            @Override
            public void returnReservations(ArrayList<Reserva> arrayReservas, DataSnapshot dataSnapshot) {
                for (Reserva reserva : arrayReservas) {
                    if (reserva.getReserved() == 1) {
                        CalendarDay cal = CalendarDay.from(Integer.valueOf(reserva.getYear()), Integer.valueOf(reserva.getMonth()) - 1, Integer.valueOf(reserva.getDay()));
                        datesAccepted.add(cal);
                    }
                }

                widget.addDecorator(
                        new EventDecorator(Color.GREEN, datesAccepted));
            }
        });

    }


    /*
     * Disable the days of the week that are not available
     */
    private static class UnavailableDayDisableDecorator implements DayViewDecorator {

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            Calendar c = Calendar.getInstance();
            c.setTime(day.getDate());
            // Calendar.DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so the index is 0 for
            // Sunday through 6 for Saturday; DAYS_AVAILABLES must therefore have seven
            // Sunday-first entries.
            int dayOfWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
            // An entry of true means the weekday is available, so only false entries are
            // decorated, that is, disabled.
            return !Configuration.DAYS_AVAILABLES[dayOfWeek];
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.setDaysDisabled(true);
        }

    }

}
