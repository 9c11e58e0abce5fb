/*
 * Base for the post lists. A subclass picks the database query, and onCreateView runs it with a
 * value listener that rebuilds the shown list on every change. Each post is a map shown by name
 * and description. A tap copies its fields into string arguments and stacks a DetailFragment over
 * R.id.fragment, so back returns to the list. The listener lives from onCreateView to
 * onDestroyView. The static chatPressed opens ChatActivity for the signed-in user from any
 * activity.
 */
package com.valvador.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.valvador.app.R;
import com.valvador.app.activities.ChatActivity;
import com.valvador.app.helpers.FirebaseUtils;
import com.valvador.app.helpers.MyUtils;
import com.valvador.app.model.Constants;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Map;

/**
 * Lists the posts of the subclass's query; a tap opens their DetailFragment.
 */
public abstract class PostListFragment extends Fragment {

    /**
     * Keys copied into DetailFragment's arguments, each with an update_ prefix, e.g. price becomes
     * update_price.
     */
    private static final String[] FIELDS = {"name", "description", "price", "date_init", "date_finish", "photo_link"};

    /**
     * Shared by the adapter and the click handler, so a row's position indexes it directly.
     */
    private final ArrayList<Map<String, Object>> posts = new ArrayList<>();
    private Query mQuery;
    private ValueEventListener mListener;

    /**
     * Called once per view creation with the database root. The returned query is kept so the same
     * listener can be removed from it later.
     */
    public abstract Query getQuery(DatabaseReference databaseReference);

    public abstract Constants.TypePost getTypePost();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ListView list = (ListView) inflater.inflate(R.layout.fragment_post_list, container, false);

        final SimpleAdapter adapter = new SimpleAdapter(getActivity(), posts, android.R.layout.simple_list_item_2,
                new String[]{"name", "description"}, new int[]{android.R.id.text1, android.R.id.text2});
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Valid because the adapter shows exactly this list, with no header rows.
                showDetail(posts.get(position));
            }
        });

        mQuery = getQuery(FirebaseDatabase.getInstance().getReference());
        mListener = mQuery.addValueEventListener(new ValueEventListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Clearing first makes removed posts disappear. The list then follows the query's
                // child order.
                posts.clear();
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    posts.add((Map<String, Object>) postSnapshot.getValue());
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        return list;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops updates into a list view that no longer exists. onCreateView adds a fresh listener
        // when the view is rebuilt.
        mQuery.removeEventListener(mListener);
    }

    private void showDetail(Map<String, Object> post) {
        Bundle args = new Bundle();
        for (String field : FIELDS) {
            Object value = post.get(field);
            // A missing field becomes an empty string, and other values go through String.valueOf,
            // so a numeric price 12.5 arrives as "12.5".
            args.putString("update_" + field, value == null ? "" : String.valueOf(value));
        }
        DetailFragment detailFragment = new DetailFragment();
        detailFragment.setArguments(args);
        // add, unlike replace, keeps this list alive underneath. addToBackStack lets back remove
        // only the detail.
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.fragment, detailFragment).addToBackStack(null).commit();
    }

    /**
     * Opens the signed-in user's chat with the shop, titled with the product.
     */
    public static void chatPressed(Activity activity, String nombreProducto) {
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra("user.chat", nombreProducto);
        // The thread key is the user's email with every non-letter removed. This is the key
        // ChatActivity reads as ramdon_user.chat; for example "ab-1.cd" gives "abcd".
        intent.putExtra("ramdon_user.chat", MyUtils.getOnlyStrings(FirebaseUtils.getUser()));
        activity.startActivity(intent);
    }
}
