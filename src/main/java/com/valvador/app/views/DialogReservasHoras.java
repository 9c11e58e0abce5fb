/*
 * Lists the reservations stored for one day-and-hour key and lets the user confirm or cancel them
 * (flag 1) or request the same day (any other flag). onCreateDialog copies the key and flag into
 * fields and loads all reservations asynchronously. The callback collects every match into
 * hoursReservedRequest and also puts accepted ones into hoursReservedAccepted. Only after that
 * does it create HoursAdapter over the filtered array. Confirming sets status 1, saves the change
 * and opens an email chooser; cancelling removes the reservation and closes this dialog after a
 * notice.
 */
package com.valvador.app.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;

public class DialogReservasHoras extends DialogFragment {

    private static final String TAG = "DialogReservasHoras";
    ArrayList<String> times = new ArrayList<>();
    /**
     * Every reservation for the selected key regardless of status; row taps also index into this
     * list.
     */
    private ArrayList<Reserva> hoursReservedRequest = new ArrayList<>();
    /**
     * The subset with reserved status 1, used to colour rows.
     */
    private ArrayList<Reserva> hoursReservedAccepted = new ArrayList<>();

    private HoursAdapter hoursAdapter;

    /**
     * Copied from the "dialog_admin" argument; 1 routes row taps to the confirm/cancel prompt, any
     * other value to the new-request form.
     */
    private int adminDialog;
    /**
     * The combined day-and-hour key passed under "dialog_date_type".
     */
    private String hourSelected;

    private Reserva[] arrayReservas;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle mArgs = getArguments();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final ListView list = new ListView(getActivity());

        adminDialog = mArgs.getInt("dialog_admin");
        hourSelected = mArgs.getString("dialog_date_type");
        // The lists are still empty here, so this yields an empty array; the callback rebuilds it
        // once data arrives.
        arrayReservas = generateArrayReservasPorHora(hourSelected);

        builder.setTitle("Elige la reserva");

        ManageReservation.getAllReservations(new ManageReservation.OnFinished() {
            @Override
            public void returnReservations(ArrayList<Reserva> arrayReservas, DataSnapshot dataSnapshot) {
                for (Reserva reserva : arrayReservas) {
                    // Matching here uses getUnformattedDateWithHour, while
                    // generateArrayReservasPorHora and isHourAccepted use
                    // getUnformattedDateAndTime; a row appears only for a reservation that matches
                    // the key under both.
                    if (reserva.getUnformattedDateWithHour().equals(hourSelected)) {
                        if (reserva.getReserved() == 1) hoursReservedAccepted.add(reserva);
                        // Added unconditionally, so accepted reservations sit in both lists.
                        hoursReservedRequest.add(reserva);
                    }
                }
                DialogReservasHoras.this.arrayReservas = generateArrayReservasPorHora(hourSelected);
                // The adapter is created only here, so the list stays empty until loading
                // finishes; the ListView is final so this callback can reach it.
                hoursAdapter = new HoursAdapter(getActivity(), DialogReservasHoras.this.arrayReservas);
                list.setAdapter(hoursAdapter);
            }
        });

        builder.setView(list);

        return builder.create();
    }

    private void showAdminDialog(final Reserva reserva) {
        Log.v("showAdminDialog", reserva.getUsuario());

        Dialogs.newConfirmDialog(
                getActivity(),
                reserva.getUsuario(),
                reserva.getComment(),
                new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // Confirmation marks status 1 before saving with modifyReservation, then
                        // closes the prompt and opens an email addressed to the reservation's
                        // email.
                        reserva.setReserved(1);
                        ManageReservation.modifyReservation(getActivity(), reserva, DialogReservasHoras.this);
                        sweetAlertDialog.dismiss();
                        Log.v("Correo de la reserva", reserva.getEmail());
                       sendEmail(reserva);

                    }
                }, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        // Cancellation deletes the reservation; this dialog is dismissed only when
                        // the user closes the follow-up notice.
                        ManageReservation.removeReserva(reserva, new ManageReservation.OnFinishedRemoveReservation() {
                            @Override
                            public void returnRemoveReservation() {
                                Dialogs.newAlertDialog(getActivity(), "", "Se ha cancelado la reserva", "Volver", new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        DialogReservasHoras.this.dismiss();
                                    }
                                }).show();
                            }
                        });
                    }
                }, "Confirmar", "Cancelar", -1).show();
    }

    private void showUserDialog(Reserva valueReserva) {
        Log.v("valueReserva", valueReserva.getUsuario());
        String token = FirebaseInstanceId.getInstance().getToken();


        // The request copies only the tapped reservation's date; status 0, the device token and
        // the current user are set here, and the name and comment come from the form.
        final Reserva reserva = new Reserva(0, valueReserva.getDate(), "", "", token, FirebaseUtils.getUser());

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
                        // Both fields are required; otherwise the tap does nothing and the form
                        // stays open.
                        if (!sweetAlertDialog.getTwoEditTextText1().equals("") && !sweetAlertDialog.getTwoEditTextText2().equals("")) {
                            sweetAlertDialog.dismiss();
                            ((MainActivity) getActivity()).showProgressDialog();
                            reserva.setUsuario(sweetAlertDialog.getTwoEditTextText1());
                            reserva.setComment(sweetAlertDialog.getTwoEditTextText2());
                            ManageReservation.writeReservation(getActivity(), reserva, DialogReservasHoras.this);
                        }
                    }
                }, null, "Aceptar", "Cancelar", R.mipmap.ic_launcher).show();
    }

    private void sendEmail(Reserva reserva) {
        // ACTION_SENDTO with a mailto URI offers email apps and pre-fills the recipient with the
        // reservation's email.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", reserva.getEmail(), null));

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Reserva realizada en Centro Ejemplo");

        emailIntent.putExtra(Intent.EXTRA_TEXT, "Se ha realizado correctamente la reserva el día " + reserva.getFullDate());

        startActivity(Intent.createChooser(emailIntent, "Enviar email..."));
    }

    /**
     * Returns, in list order, the entries of hoursReservedRequest whose getUnformattedDateAndTime
     * equals the key; the array is empty when nothing matches.
     */
    private Reserva[] generateArrayReservasPorHora(String hour) {
        ArrayList<Reserva> arrayList = new ArrayList<>();
        for (Reserva hourReserved : hoursReservedRequest)
            if (hour.equals(hourReserved.getUnformattedDateAndTime()))
                arrayList.add(hourReserved);

        return arrayList.toArray(new Reserva[arrayList.size()]);
    }


    private class HoursAdapter extends ArrayAdapter<Reserva> {

        HoursAdapter(Context context, Reserva[] reservas) {
            // Resource id 0 is never used, because getView inflates simple_list_item_2 itself.
            super(context, 0, reservas);
        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, @NonNull ViewGroup parent ) {
            // Get the data item for this position
            Log.v("HoursAdapter", "getView");
            final Reserva reserva = getItem(position);
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            }

            // Each bind sets a new listener, replacing the one on a recycled view; the row
            // position indexes hoursReservedRequest directly, not the adapter's array.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adminDialog == 1)
                        showAdminDialog(hoursReservedRequest.get(position));
                    else
                        showUserDialog(hoursReservedRequest.get(position));
                }
            });


            TextView tvUser = convertView.findViewById(android.R.id.text1);
            tvUser.setText(reserva.getUsuario());

            TextView tvAsunto = convertView.findViewById(android.R.id.text2);
            tvAsunto.setText(reserva.getComment());


            // Clickability is set after the listener because setOnClickListener makes the view
            // clickable; accepted rows end up clickable only for non-admins, and other rows only
            // for admins.
            if (isHourAccepted(reserva)) {
                convertView.setBackgroundColor(Color.GREEN);
                tvUser.setTextColor(Color.WHITE);
                if (FirebaseUtils.isAdminLogged()) convertView.setClickable(false);
                else convertView.setClickable(true);
            } else {
                // Both text colours are reset to black because a recycled view keeps the colours
                // of the row it showed before.
                convertView.setBackgroundColor(Color.WHITE);
                tvUser.setTextColor(Color.BLACK);
                tvAsunto.setTextColor(Color.BLACK);
                if (FirebaseUtils.isAdminLogged()) convertView.setClickable(true);
                else convertView.setClickable(false);
            }
            return convertView;
        }

        private Boolean isHourReserved(String hour) {
            Log.v("isHourReserved: ", hour);
            int count = 0;
            for (int i = 0; i < hoursReservedRequest.size(); i++) {
                if (hour.equals(hoursReservedRequest.get(i).getDate()))
                    count++;
            }
            return FirebaseUtils.isAdminLogged() ? (count > 0) : (count >= 1);
        }

        /**
         * A reservation counts as accepted when an accepted entry has the same date-and-time key
         * and the same user name; the search stops at the first match.
         */
        private Boolean isHourAccepted(Reserva reserva) {
            Log.v("hoursReservedAccepted: ", hoursReservedAccepted.size() + " ");
            for (Reserva hourReserved : hoursReservedAccepted) {
                if (reserva.getUnformattedDateAndTime().equals(hourReserved.getUnformattedDateAndTime())
                        && reserva.getUsuario().equals(hourReserved.getUsuario())) {
                    return true;
                }
            }
            return false;
        }

    }

}
