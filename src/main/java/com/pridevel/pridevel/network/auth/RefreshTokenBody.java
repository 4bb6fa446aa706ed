package com.pridevel.pridevel.network.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * oauth/token body of the refresh-token grant, which trades a refresh token for a new token pair.
 */
public class RefreshTokenBody {

    @SerializedName("grant_type")
    @Expose
    public String grantType = "refresh_token";

    @SerializedName("scope")
    @Expose
    public String scope;

    @SerializedName("refresh_token")
    @Expose
    public String refreshToken;

    public RefreshTokenBody(String scope, String refreshToken) {
        this.scope = scope;
        this.refreshToken = refreshToken;
    }
}
