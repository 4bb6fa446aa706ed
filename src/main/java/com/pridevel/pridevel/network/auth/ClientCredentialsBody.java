package com.pridevel.pridevel.network.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * oauth/token body of the client-credentials grant, which gives a guest token.
 */
public class ClientCredentialsBody {

    @SerializedName("grant_type")
    @Expose
    public String grantType = "client_credentials";

    @SerializedName("scope")
    @Expose
    public String scope;

    public ClientCredentialsBody(String scope) {
        this.scope = scope;
    }
}
