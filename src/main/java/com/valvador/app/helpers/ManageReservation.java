/*
 * Reads and writes reservation records under the reservas node of the Firebase Realtime Database
 * and reports results through the callback interfaces at the end. getAllReservations does one read
 * of the whole node. The lookup, removal and key-search methods filter that snapshot on the
 * client, matching records by their date and usuario fields. Writes use updateChildren at
 * /reservas/<key>. A one-shot read of reservas then hides MainActivity's progress dialog, shows a
 * result alert and sends an FCM push to the reservation's token. Results arrive asynchronously on
 * listener callbacks, not through return values.
 */
package com.valvador.app.helpers;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.util.Log;

import com.valvador.app.activities.MainActivity;
import com.valvador.app.model.NotificationBody;
import com.valvador.app.model.Reserva;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ManageReservation {
	private static final String TAG = "ManageReservation";

    /**
     * context must be a MainActivity, because both listener paths cast it to hide the progress
     * dialog. dialog is the fragment that collected the reservation, and it is dismissed only on
     * the success path.
     */
    public static void writeReservation(final Context context, final Reserva reserva, final DialogFragment dialog) {
        final DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
        // push() generates a new unique child key on the device, so the record has its own id
        // before anything is written.
        String key = mDatabase.child("reservas").push().getKey();
        Map<String, Object> postValues = reserva.toMap();
        Map<String, Object> childUpdates = new HashMap<>();
        // The map key is a full path, so updateChildren writes only reservas/<key> and leaves
        // sibling reservations untouched.
        childUpdates.put("/reservas/" + key, postValues);
        mDatabase.updateChildren(childUpdates);
        // This one-shot read of reservas is started after the write is issued. Its callback,
        // rather than a write listener, drives the UI and the push.
        mDatabase.child("reservas").addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.w(TAG, "onDataChange");
                ((MainActivity)context).hideProgressDialog();
                dialog.dismiss();
                Dialogs.newAlertDialog(context, "Correcto", "Se ha enviado la petición de reserva", "Ok", null).show();
                // The push goes to the token stored on the reservation. It is tagged reservas_user
                // and quotes the reservation's full date.
                NotificationBody nb = new NotificationBody("reservas_user", "Tienes una petición de reserva", " ", "Comprueba el día " + reserva.getFullDate());
                nb.setToken(reserva.getTokken());
                FirebaseUtils.sendFCMPush(nb);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On cancel the progress dialog closes and an error is shown. No push is sent.
                Log.w(TAG, "onCancelled", databaseError.toException());
                ((MainActivity)context).hideProgressDialog();
                Dialogs.newErrorAlertDialog(context, "Error", "No se ha podido enviar la petición de reserva", "Ok").show();
            }
        });
    }

    /**
     * Rewrites an existing reservation in place: the key is found by matching date and usuario,
     * then the record is written at that key. If no record matches, nothing is written and the
     * progress dialog stays up. If two records match, both are rewritten and the alert and push
     * happen twice.
     */
    public static void modifyReservation(final Context context, final Reserva reserva, final DialogFragment dialog) {
        final DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
        getKeyFromReserva(reserva, new OnFinishedKeyFromReservation() {
            @Override
            public void returnKeyFromReservation(String key) {
                Map<String, Object> postValues = reserva.toMap();
                Map<String, Object> childUpdates = new HashMap<>();
                childUpdates.put("/reservas/" + key, postValues);
                mDatabase.updateChildren(childUpdates);
                mDatabase.child("reservas").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Log.w(TAG, "modifyReservation onDataChange");
                        ((MainActivity)context).hideProgressDialog();
                        Dialogs.newAlertDialog(context, "Correcto", "Se ha confirmado la reserva", "Ok", null).show();
                        NotificationBody nb = new NotificationBody("reservas_admin", "Se ha confirmado su reserva", " ", "Reserva confirmada");
                        nb.setToken(reserva.getTokken());
                        FirebaseUtils.sendFCMPush(nb);
                        // Unlike writeReservation, the form dialog is dismissed last, after the
                        // push is handed off. On cancellation it stays open.
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.w(TAG, "onCancelled", databaseError.toException());
                        ((MainActivity)context).hideProgressDialog();
                        Dialogs.newErrorAlertDialog(context, "Error", "No se ha podido confirmar la reserva", "Ok").show();
                    }
                });
            }
        });
    }

    /**
     * The returned list is the same instance that is later filled and passed to onFinished. It is
     * still empty when this method returns, because the read completes asynchronously, so callers
     * should use the callback. On cancellation onFinished is never called.
     */
    public static ArrayList<Reserva> getAllReservations(final OnFinished onFinished) {
        final ArrayList<Reserva> arrayReservas = new ArrayList<>();
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("reservas");
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    // getValue maps each child onto Reserva field by field, and the list keeps the
                    // order of the snapshot's children.
                    Reserva reserva = postSnapshot.getValue(Reserva.class);
                    arrayReservas.add(reserva);
                }
                onFinished.returnReservations(arrayReservas, dataSnapshot);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w(TAG, "getAllReservations onCancelled", databaseError.toException());
            }
        });
        return arrayReservas;
    }

    /**
     * Keeps the last reservation whose unformatted date-and-time string equals date. With three
     * records where the first and third match, the third is returned. With no match the callback
     * still fires, with a new empty Reserva rather than null.
     */
    public static void getReservaFromDate(final String date, final OnFinishedReservation onFinished) {
        getAllReservations(new OnFinished() {
            @Override
            public void returnReservations(ArrayList<Reserva> arrayReservas, DataSnapshot dataSnapshot) {
                Reserva myReserva = new Reserva();
                for (Reserva reserva : arrayReservas) {
                    if (reserva.getUnformattedDateAndTime().equals(date)) {
                        myReserva = reserva;
                    }
                }
                onFinished.returnReservation(myReserva);
            }
        });
    }

    /**
     * Deletes every child whose date and usuario equal those of myReserva and calls onFinished
     * once per deleted record. With no match the callback never fires. Each call comes right after
     * the removal is issued, not when the server confirms it.
     */
    public static void removeReserva(final Reserva myReserva, final OnFinishedRemoveReservation onFinished) {
        getAllReservations(new OnFinished() {
            @Override
            public void returnReservations(ArrayList<Reserva> arrayReservas, DataSnapshot dataSnapshot) {
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    String date = (String) postSnapshot.child("date").getValue();
                    String usuario = (String) postSnapshot.child("usuario").getValue();
                    if (date.equals(myReserva.getDate()) && usuario.equals(myReserva.getUsuario())) {
                        postSnapshot.getRef().removeValue();
                        onFinished.returnRemoveReservation();
                    }
                }
            }
        });
    }

    /**
     * Reports the push key of each child that matches on date and usuario, so the callback may run
     * zero, one or several times.
     */
    public static void getKeyFromReserva(final Reserva reserva, final OnFinishedKeyFromReservation onFinishedKeyFromReservation) {
        getAllReservations(new OnFinished() {
            @Override
            public void returnReservations(ArrayList<Reserva> arrayReservas, DataSnapshot dataSnapshot) {
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    String date = (String) postSnapshot.child("date").getValue();
                    String usuario = (String) postSnapshot.child("usuario").getValue();
                    if (date.equals(reserva.getDate()) && usuario.equals(reserva.getUsuario())){
                        onFinishedKeyFromReservation.returnKeyFromReservation(postSnapshot.getKey());
                    }
                }
            }
        });
    }

    /**
     * Receives both the decoded list and the raw snapshot, so callers that need child keys or
     * references can walk the snapshot.
     */
    public interface OnFinished {
        void returnReservations(ArrayList<Reserva> arrayReservas, DataSnapshot dataSnapshot);
    }

    public interface OnFinishedReservation {
        void returnReservation(Reserva reserva);
    }

    public interface OnFinishedRemoveReservation {
        void returnRemoveReservation();
    }

    public interface OnFinishedKeyFromReservation {
        void returnKeyFromReservation(String key);
    }
}
