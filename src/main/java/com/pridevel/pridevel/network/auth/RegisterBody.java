package com.pridevel.pridevel.network.auth;

/**
 * The fields of a user/register request, sent as form fields by UserRepository.register.
 */
public class RegisterBody {

    public String name;
    public String email;
    public String password;
    public String passwordConfirm;

    public RegisterBody(String name, String email, String password, String passwordConfirm) {
        this.name = name;
        this.email = email;
        this.password = password;
        this.passwordConfirm = passwordConfirm;
    }
}
