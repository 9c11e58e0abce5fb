/*
 * Shows the half-hour slots of one day and lets the user act on a slot. onCreateDialog reads the
 * day and an admin flag from the arguments. It builds the slot labels into the shared times list
 * through generateArrayHours and addRangeHours, and binds them to HoursAdapter. It then loads all
 * reservations asynchronously, sorts that day's ones into the pending and accepted lists the
 * adapter reads, and refreshes the list. A tap either passes the day plus slot on to
 * DialogReservasHoras or asks for a user and description to store a new pending reservation.
 */
package com.valvador.app.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valvador.app.R;
import com.valvador.app.activities.MainActivity;
import com.valvador.app.helpers.Dialogs;
import com.valvador.app.helpers.FirebaseUtils;
import com.valvador.app.helpers.ManageReservation;
import com.valvador.app.model.Reserva;
import com.valvador.common.Configuration;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.iid.FirebaseInstanceId;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DialogReservasDias extends DialogFragment {

    private static final String TAG = "DialogReservasDias";
    /**
     * Slot labels built by generateArrayHours; the list is cleared at the start of each build so
     * repeated builds do not pile up.
     */
    ArrayList<String> times = new ArrayList<>();
    /**
     * Formatted times of the selected day's reservations whose reserved status is 0; empty until
     * the asynchronous load returns.
     */
    private ArrayList<String> hoursReservedRequest = new ArrayList<>();
    /**
     * Formatted times of the selected day's reservations whose reserved status is 1; also empty
     * until the load returns.
     */
    private ArrayList<String> hoursReservedAccepted = new ArrayList<>();

    private HoursAdapter hoursAdapter;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle mArgs = getArguments();
        final String dateSelected = mArgs.getString("dialog_date_type");
        final String[] arrayHours = generateArrayHours();
        // A value of 1 sends taps to DialogReservasHoras; any other value, including 0 when the
        // argument is absent, opens the new-reservation form.
        final int adminDialog = mArgs.getInt("dialog_admin");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("Elige la hora");

        ListView list = new ListView(getActivity());

        hoursAdapter = new HoursAdapter(getActivity(), arrayHours);
        list.setAdapter(hoursAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int pos, long id) {
                // The slot label loses its colon and is appended to the day string, so "09:30"
                // adds "0930"; this combined key is what the next dialog or the new reservation
                // receives.
                String valueReserva = dateSelected + arrayHours[pos].replace(":", "");
                if (adminDialog == 1)
                    showAdminDialog(valueReserva);
                else
                    showUserDialog(valueReserva);

            }
        });
        builder.setView(list);

        // The dialog is shown before this callback runs, so slots start uncoloured and are
        // recoloured by notifyDataSetChanged once the lists are filled; reservations with any
        // other status value are ignored.
        ManageReservation.getAllReservations(new ManageReservation.OnFinished() {
            @Override
            public void returnReservations(ArrayList<Reserva> arrayReservas, DataSnapshot dataSnapshot) {
                for (Reserva reserva : arrayReservas) {
                    if (reserva.getUnformattedDate().equals(dateSelected)) {
                        if (reserva.getReserved() == 0)
                            hoursReservedRequest.add(reserva.getFormattedTime());
                        else if (reserva.getReserved() == 1)
                            hoursReservedAccepted.add(reserva.getFormattedTime());
                    }
                }
                hoursAdapter.notifyDataSetChanged();
            }
        });

        return builder.create();
    }

    private void showAdminDialog(String valueReserva) {
        DialogReservasHoras dialog = new DialogReservasHoras();
        Bundle args = new Bundle();
        Log.v("onDateSelected", valueReserva);
        args.putString("dialog_date_type", valueReserva);
        // The flag passed on reflects the current login, not this dialog's own flag: 1 for a
        // logged-in admin, 2 otherwise.
        if (FirebaseUtils.isAdminLogged())
            args.putInt("dialog_admin", 1);
        else
            args.putInt("dialog_admin", 2);
        dialog.setArguments(args);
        dialog.show(getActivity().getSupportFragmentManager(), "DialogReservasHoras");
        // This dialog closes as soon as the per-slot dialog has been shown.
        this.dismiss();
    }

    private void showUserDialog(String valueReserva) {
        Log.v("valueReserva", valueReserva);

        String token = FirebaseInstanceId.getInstance().getToken();
        // New reservations start with status 0, which this class counts as pending, and carry the
        // device's instance-id token and the current user; the user name and comment are filled in
        // from the form.
        final Reserva reserva = new Reserva(0, valueReserva, "", "", token, FirebaseUtils.getUser());
        Dialogs.newTwoEditTextDialog(getActivity(),
                "¿Desea reservar el día?",
                reserva.getFullDate(),
                "Introduce un usuario",
                "Introduce una descripción",
                "",
                "",
                new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // Both fields must be non-empty; otherwise the tap does nothing and the
                        // form stays open.
                        if (!sweetAlertDialog.getTwoEditTextText1().equals("") && !sweetAlertDialog.getTwoEditTextText2().equals("")) {
                            // The host activity is cast to MainActivity to show progress, so this
                            // dialog must be hosted by that activity.
                            sweetAlertDialog.dismiss();
                            ((MainActivity) getActivity()).showProgressDialog();
                            reserva.setUsuario(sweetAlertDialog.getTwoEditTextText1());
                            reserva.setComment(sweetAlertDialog.getTwoEditTextText2());
                            // writeReservation receives this fragment along with the activity.
                            ManageReservation.writeReservation(getActivity(), reserva, DialogReservasDias.this);
                        }
                    }
                }, null, "Aceptar", "Cancelar", R.mipmap.ic_launcher).show();
    }


    private String[] generateArrayHours() {
        times.clear();

        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm");
        Date startTimeTurno1 = null, endTimeTurno1 = null, startTimeTurno2 = null, endTimeTurno2 = null;

        try {
            startTimeTurno1 = dateFormat.parse(Configuration.TURNO1_HORA_INICIO);
            endTimeTurno1 = dateFormat.parse(Configuration.TURNO1_HORA_FIN);
            startTimeTurno2 = dateFormat.parse(Configuration.TURNO2_HORA_INICIO);
            endTimeTurno2 = dateFormat.parse(Configuration.TURNO2_HORA_FIN);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String endTimeStamp = Configuration.TURNO2_HORA_FIN;
        addRangeHours(startTimeTurno1, endTimeTurno1);
        // The afternoon shift is added only when its end time is set.
        if (!endTimeStamp.equals(""))
            addRangeHours(startTimeTurno2, endTimeTurno2);

        return times.toArray(new String[times.size()]);
    }

    /**
     * Adds a label every 30 minutes, starting 30 minutes after start and stopping at the first
     * label not before finish minus one hour. For start 09:00 and finish 14:00 the cutoff is
     * 13:00, so the labels run 09:30, 10:00 … 13:00. The do-while adds at least one label even
     * when finish is less than an hour after start.
     */
    private void addRangeHours(Date start, Date finish) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(finish);
        cal.add(Calendar.MINUTE, -60);
        final Date finishTime = cal.getTime();


        // Labels are zero-padded 24-hour times; isHourReserved and isHourAccepted compare them
        // with reservation times by exact string equality.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", new Locale("es", "ES"));

        GregorianCalendar calendar = (GregorianCalendar) GregorianCalendar.getInstance();
        calendar.setTime(start);
        do {
            calendar.add(Calendar.MINUTE, 30);
            times.add(sdf.format(calendar.getTime()));
        }
        while (calendar.getTime().before(finishTime));

    }

    class HoursAdapter extends ArrayAdapter<String> {

        HoursAdapter(Context context, String[] hours) {
            // Resource id 0 is never used, because getView inflates hour_item itself.
            super(context, 0, hours);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // Get the data item for this position
            String hour = getItem(position);
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.hour_item, parent, false);
            }

            TextView tvHour = convertView.findViewById(R.id.tv_hours);

            // The pending list is checked first, so a slot that has both pending and accepted
            // reservations shows red.
            if (isHourReserved(hour)) {
                tvHour.setBackgroundColor(getActivity().getResources().getColor(R.color.custom_red_light));
                tvHour.setTextColor(Color.WHITE);
                if (FirebaseUtils.isAdminLogged()) convertView.setClickable(false);
                else convertView.setClickable(true);
            } else if (isHourAccepted(hour)) {
                tvHour.setBackgroundColor(Color.GREEN);
                tvHour.setTextColor(Color.WHITE);
                if (FirebaseUtils.isAdminLogged()) convertView.setClickable(false);
                else convertView.setClickable(true);

            } else {
                tvHour.setBackgroundColor(Color.WHITE);
                tvHour.setTextColor(Color.BLACK);
                convertView.setClickable(false);
            }
            tvHour.setText(hour);
            convertView.setClickable(false);
            return convertView;
        }

        private Boolean isHourReserved(String hour) {
            int count = 0;
            for (int i = 0; i < hoursReservedRequest.size(); i++) {
                if (hour.equals(hoursReservedRequest.get(i)))
                    count++;
            }
            // True when the slot occurs at least once in the pending list.
            return FirebaseUtils.isAdminLogged() ? (count > 0) : (count >= 1);
        }

        private Boolean isHourAccepted(String hour) {
            int count = 0;
            for (int i = 0; i < hoursReservedAccepted.size(); i++) {
                if (hour.equals(hoursReservedAccepted.get(i)))
                    count++;
            }
            // True when the slot occurs at least once among the accepted times.
            return (count >= 1);
        }

    }

}
