/*
 * Declares four Retrofit endpoints, for registering, fetching the current user, resetting a
 * password, and upgrading a user after a purchase, each taking the Authorization header as a
 * parameter. The POST endpoints send their fields form-URL-encoded, and only registerUser and
 * getUser return parsed bodies.
 */
package com.pridevel.pridevel.user.api;

import com.pridevel.pridevel.model.AuthToken;
import com.pridevel.pridevel.model.User;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Wrapper for @retrofit2 user requests.
 */

public interface UserService {

    @FormUrlEncoded
    @POST("user/register")
    Call<AuthToken> registerUser(@Header("Authorization") String authorization,
                                 @Field("name") String name,
                                 @Field("email") String email, @Field("password") String password,
                                 @Field("password_confirm") String passwordConfirm);


    @GET("user")
    Call<User> getUser(@Header("Authorization") String authorization);


    @FormUrlEncoded
    @POST("user/reset/password")
    Call<Void> resetPassword(@Header("Authorization") String authorization, @Field("email") String email);

    /**
     * The user id is sent as an int form field; UserRepository.verifyPurchase parses it from a
     * string first.
     */
    @FormUrlEncoded
    @POST("user/tracked-upgrade")
    Call<Void> upgradeTrackedUser(
            @Header("Authorization") String authorization,
            @Field("user_id") int id, @Field("provider") String provider, @Field("purchase_token")
            String purchaseToken);

}
