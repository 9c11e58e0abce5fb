/*
 * Lists every post under the "ofertas" database node and tags them as TypePost.OFERTA, reusing all
 * list behaviour from PostListFragment.
 */
package com.valvador.app.fragments;

import com.valvador.app.model.Constants;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

public class OfertasFragment extends PostListFragment {

    @Override
    public Query getQuery(DatabaseReference databaseReference) {
        // All offers
        return databaseReference.child("ofertas");
    }

    @Override
    public Constants.TypePost getTypePost() {
        return  Constants.TypePost.OFERTA;
    }
}
