package com.pridevel.pridevel.api.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * oauth/token body of the password grant: logs a user in with email and password.
 */
public class UserAccountBody {

    @SerializedName("grant_type")
    @Expose
    public String grantType = "password";

    @SerializedName("scope")
    @Expose
    public String scope;

    @SerializedName("username")
    @Expose
    public String username;

    @SerializedName("password")
    @Expose
    public String password;

    public UserAccountBody(String scope, String username, String password) {
        this.scope = scope;
        this.username = username;
        this.password = password;
    }
}
