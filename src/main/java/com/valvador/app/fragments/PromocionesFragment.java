/*
 * Shows every child of promociones as a post, with no filter or limit, and tags them as PROMOCION.
 */
package com.valvador.app.fragments;

import com.valvador.app.model.Constants;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

public class PromocionesFragment extends PostListFragment {

    @Override
    public Query getQuery(DatabaseReference databaseReference) {
        // All promotions
        return databaseReference.child("promociones");
    }

    @Override
    public Constants.TypePost getTypePost() {
        return  Constants.TypePost.PROMOCION;
    }
}
