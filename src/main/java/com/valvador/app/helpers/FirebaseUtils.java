/*
 * Static helpers around FirebaseAuth's current user and around FCM sending. The role checks read
 * the signed-in email on every call, so they change right after sign-in or sign-out, with nothing
 * cached. sendFCMPush builds a fresh OkHttp client and Retrofit service on each call and adds the
 * configured FIREBASE_KEY header to every request. It posts a Message asynchronously and only logs
 * the outcome.
 */
package com.valvador.app.helpers;

import android.util.Log;

import com.valvador.app.model.Message;
import com.valvador.app.model.NotificationBody;
import com.valvador.common.Configuration;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FirebaseUtils {
    private static final String TAG = "FirebaseUtils";

    public static void logoutFirebase() {
        FirebaseAuth.getInstance().signOut();
    }

    public static boolean isUserLogged() {
        return FirebaseAuth.getInstance().getCurrentUser() != null;
    }

    public static boolean isAdminLogged() {
        // Called on USER_ADMIN so that a guest's null email gives false instead of throwing.
        return Configuration.USER_ADMIN.equals(getUser());
    }

    /**
     * The signed-in email, or null for a guest.
     */
    public static String getUser() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        return user == null ? null : user.getEmail();
    }

    public static void sendFCMPush(NotificationBody notificationBody) {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request().newBuilder()
                        .header("Authorization", "key=" + Configuration.FIREBASE_KEY).build();
                return chain.proceed(request);
            }
        }).build();
        // The FCM server's address; the system property fcm.url points it elsewhere.
        FirebaseAPI api = new Retrofit.Builder()
                .baseUrl(System.getProperty("fcm.url", "https://fcm.googleapis.com/"))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(FirebaseAPI.class);
        // The token becomes the message's to field. NotificationBody's token is transient, so Gson
        // leaves it out of data.
        api.sendMessage(new Message(notificationBody.getToken(), notificationBody)).enqueue(new Callback<Message>() {
            @Override
            public void onResponse(Call<Message> call, retrofit2.Response<Message> response) {
                // Retrofit calls this for any HTTP status, errors included. Only transport
                // failures reach onFailure.
                Log.v(TAG, "push sent: " + response.code());
            }

            @Override
            public void onFailure(Call<Message> call, Throwable t) {
                Log.w(TAG, "push failed", t);
            }
        });
    }
}
