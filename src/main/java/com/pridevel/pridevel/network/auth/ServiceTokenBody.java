package com.pridevel.pridevel.network.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * api/user/social/auth body: the sign-in service ("google" or "facebook") and the token it gave.
 */
public class ServiceTokenBody {

    @SerializedName("provider")
    @Expose
    public String provider;

    @SerializedName("token")
    @Expose
    public String token;

    public ServiceTokenBody(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }
}
