/*
 * Retrofit declarations for the token endpoints: three requestToken overloads POST different body
 * types to the same oauth/token path, and the compiler picks one by the argument's type.
 * socialLogin posts a provider token with an explicit Authorization header.
 */
package com.pridevel.pridevel.data.remote;

import com.pridevel.pridevel.model.AuthToken;
import com.pridevel.pridevel.network.auth.ClientCredentialsBody;
import com.pridevel.pridevel.api.request.UserAccountBody;
import com.pridevel.pridevel.network.auth.RefreshTokenBody;
import com.pridevel.pridevel.network.auth.ServiceTokenBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface AuthApi {

    @POST("oauth/token")
    Call<AuthToken> requestToken(@Body ClientCredentialsBody clientCredentialsBody);

    @POST("oauth/token")
    Call<AuthToken> requestToken(@Body UserAccountBody passwordGrantBody);

    @POST("oauth/token")
    Call<AuthToken> requestToken(@Body RefreshTokenBody refreshTokenBody);

    @POST("api/user/social/auth")
    Call<AuthToken> socialLogin(@Header("Authorization") String authorization, @Body ServiceTokenBody body);

}
