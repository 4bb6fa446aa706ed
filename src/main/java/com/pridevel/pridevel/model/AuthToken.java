/*
 * Receives a token response from JSON through Gson's @SerializedName keys, holding both token
 * fields and error fields; unlike the other models it is not Serializable.
 */
package com.pridevel.pridevel.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AuthToken {

    @SerializedName("access_token")
    @Expose
    public String accessToken;

    @SerializedName("refresh_token")
    @Expose
    public String refreshToken;

    @SerializedName("scope")
    @Expose
    public String scope;

    @SerializedName("token_type")
    @Expose
    public String tokenType;

    @SerializedName("expires_in")
    @Expose
    public Long expiresIn;

    /**
     * An int, so a response without error_code leaves it at 0.
     */
    @SerializedName("error_code")
    @Expose
    public int errorCode;

    @SerializedName("error")
    @Expose
    public String error;
}
