/*
 * Builds the bookings dialog from MainActivity's list each time the dialog is created, so it must
 * be hosted by MainActivity, or the cast fails. Each row replaces the adapter's default text with
 * the formatted date, the user and the comment, and is coloured by status.
 */
package com.valvador.app.views;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvador.app.R;
import com.valvador.app.activities.MainActivity;
import com.valvador.app.model.Reserva;

/**
 * Lists MainActivity's bookings: pending ones red, accepted ones green.
 */
public class DialogMisReservas extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Mis reservas");

        ListView list = new ListView(getActivity());
        list.setAdapter(new ArrayAdapter<Reserva>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1,
                ((MainActivity) getActivity()).getMisReservasList()) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // super.getView fills text1 from toString(), and the next two lines overwrite both
                // text views. Rows can be recycled through convertView, so the background is set
                // on every call.
                View view = super.getView(position, convertView, parent);
                Reserva reserva = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(reserva.getFullDate() + "  " + reserva.getUsuario());
                ((TextView) view.findViewById(android.R.id.text2)).setText(reserva.getComment());
                // Any value other than 1 counts as pending and gets the light red.
                view.setBackgroundColor(reserva.getReserved() == 1 ? Color.GREEN : getResources().getColor(R.color.custom_red_light));
                return view;
            }
        });
        builder.setView(list);
        builder.setPositiveButton("Volver", null);

        return builder.create();
    }
}
