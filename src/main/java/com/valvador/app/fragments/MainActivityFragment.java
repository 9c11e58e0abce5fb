/*
 * Home screen with three buttons that open the calendar, the shop offers or the promotions screen,
 * and a floating button that shows the location map dialog. It installs its own toolbar as the
 * activity's action bar. Each button pushes a new fragment onto the back stack, so Back returns
 * here.
 */
package com.valvador.app.fragments;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvador.app.R;
import com.valvador.app.views.DialogMap;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * Handles clicks for all three buttons itself, sorted by view id in onClick.
 */
public class MainActivityFragment extends Fragment implements View.OnClickListener {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        FancyButton btnPromociones = (FancyButton)view.findViewById(R.id.btn_promociones);
        FancyButton btnTienda = (FancyButton)view.findViewById(R.id.btn_tienda);
        FancyButton btnReserva = (FancyButton)view.findViewById(R.id.btn_reserva);

        btnPromociones.setOnClickListener(this);
        btnTienda.setOnClickListener(this);
        btnReserva.setOnClickListener(this);

        // These labels are set in code and override whatever text the layout gives the two
        // buttons.
        btnTienda.setText("Tienda");
        btnPromociones.setText("Promociones");

        // The activity must be an AppCompatActivity, because it is cast to one to take this
        // toolbar as its action bar.
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        // usar la toolbar definida en la actividad como la del contenido de esta clase.

        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogMap();
            }
        });

        return view;
    }

    @Override
    public void onClick(View view) {
        // Each case adds, not replaces, the new fragment in R.id.fragment and records the
        // transaction, so Back removes it and shows this screen again. Unknown ids do nothing.
        switch (view.getId()) {
            case R.id.btn_reserva:
                CalendarFragment calendarFragment = new CalendarFragment();
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.fragment, calendarFragment).addToBackStack(null).commit();
                break;
            case R.id.btn_tienda:
                OfertasFragment ofertasFragment = new OfertasFragment();
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.fragment, ofertasFragment).addToBackStack(null).commit();
                break;
            case R.id.btn_promociones:
                PromocionesFragment promocionesFragment = new PromocionesFragment();
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.fragment, promocionesFragment).addToBackStack(null).commit();
                break;

        }


    }

    /**
     * Show a dialogFragment with the location
     */
    public void showDialogMap() {
        // Shown through the activity's fragment manager under the tag "DialogMap".
        DialogFragment dialog = new DialogMap();
        dialog.show(getActivity().getSupportFragmentManager(), "DialogMap");
    }





}
