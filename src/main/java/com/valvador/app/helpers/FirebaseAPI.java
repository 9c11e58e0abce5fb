/*
 * Retrofit endpoint that posts a Message body to /fcm/send; the caller executes the returned Call.
 */
package com.valvador.app.helpers;

import com.valvador.app.model.Message;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface FirebaseAPI {
    @POST("/fcm/send")
    Call<Message> sendMessage(@Body Message message);
}
