/*
 * Shows the detail of one published item from its argument bundle: title, description, photo
 * loaded with Glide and an optional date period. A chat button opens a conversation about the item
 * through PostListFragment.chatPressed.
 */
package com.valvador.app.fragments;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valvador.app.R;
import com.valvador.app.helpers.FirebaseUtils;

public class DetailFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.content_detail, container, false);

        // Arguments are required; without a bundle the getString calls below throw
        // NullPointerException.
        Bundle bundle = getArguments();

        // Every key defaults to an empty string, so a missing value gives blank text rather than
        // null.
        final String nombreProducto = bundle.getString("update_name", "");
        String description = bundle.getString("update_description", "");
        String precio = bundle.getString("update_price", "");
        String dateInit = bundle.getString("update_date_init", "");
        String dateFinish = bundle.getString("update_date_finish", "");
        String photoLink = bundle.getString("update_photo_link", "");

        ImageView image = (ImageView) view.findViewById(R.id.image_main);
        // cargar imagen principal
        Glide.with(this)
                .load(photoLink)
                .into(image);

        TextView tvPeriod = (TextView)view.findViewById(R.id.tv_period);
        tvPeriod.setText(dateInit + " - " + dateFinish);
        TextView tvDesc = (TextView)view.findViewById(R.id.tv_description);
        tvDesc.setText(description);
        TextView tvTitle = (TextView)view.findViewById(R.id.tv_title);
        tvTitle.setText(nombreProducto);

        // The period row is hidden only when both dates are empty; if just one is missing it still
        // shows, for example " - 31/12".
        if(dateInit.equals("") && dateFinish.equals(""))
            tvPeriod.setVisibility(View.GONE);


        FloatingActionButton fabChat = (FloatingActionButton) view.findViewById(R.id.fab_chat);
        fabChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item title identifies the conversation to open.
                PostListFragment.chatPressed(getActivity(), nombreProducto);
            }
        });

        // Chat is offered only to a logged-in non-admin user; INVISIBLE keeps the button's layout
        // space.
        if(FirebaseUtils.isAdminLogged() || !FirebaseUtils.isUserLogged())
            fabChat.setVisibility(View.INVISIBLE);



        return view;
    }
}
