/*
 * A dialog showing the configured coordinates under the establishment's name. Its positive button
 * fires an ACTION_VIEW geo intent that any installed map app can handle, and the negative button
 * only closes the dialog.
 */
package com.valvador.app.views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.valvador.common.Configuration;

/**
 * The establishment's name and place; "Ver en el mapa" opens it in the phone's map app.
 */
public class DialogMap extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The same "lat,lng" text serves as the visible message and as both parts of the geo URI.
        final String location = Configuration.LATITUDE + "," + Configuration.LONGITUDE;

        return new AlertDialog.Builder(getActivity())
                .setTitle(Configuration.NOMBRE_ESTABLECIMIENTO)
                .setMessage(location)
                .setPositiveButton("Ver en el mapa", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With geo:lat,lng?q=lat,lng the map app both centres on the point and
                        // marks it.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + location + "?q=" + location)));
                    }
                })
                .setNegativeButton("Volver", null)
                .create();
    }
}
