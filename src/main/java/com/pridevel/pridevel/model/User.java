/*
 * Holds a user account as Gson maps it from JSON, with identity fields, Stripe billing fields and
 * account-type flags; Serializable lets it be carried inside Event and Highscore.
 */
package com.pridevel.pridevel.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class User implements Serializable {

    @SerializedName("localId")
    @Expose
    public String localId;

    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("email")
    @Expose
    public String email;

    @SerializedName("name")
    @Expose
    public String name;

    @SerializedName("created_at")
    @Expose
    public String createdAt;

    @SerializedName("updated_at")
    @Expose
    public String updatedAt;

    /**
     * Every flag and billing field here is a String, including active and the account-type flags,
     * so callers compare text and handle null.
     */
    @SerializedName("stripe_active")
    @Expose
    public String stripeActive;

    @SerializedName("stripe_id")
    @Expose
    public String stripeId;

    @SerializedName("stripe_subscription")
    @Expose
    public String stripeSubscription;

    @SerializedName("stripe_plan")
    @Expose
    public String stripePlan;

    @SerializedName("active")
    @Expose
    public String active;

    @SerializedName("is_teacher_account")
    @Expose
    public String isTeacherAccount;

    @SerializedName("is_learner_account")
    @Expose
    public String isLearnerAccount;

    @SerializedName("gold_member")
    @Expose
    public String goldMember;
}
