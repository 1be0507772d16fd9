/*
 * Plain holder with public fields, filled once by the constructor and read directly.
 */
package com.fentaza.exercises.objects;

/**
 * The user sent to the web service with a payment: the user id and its type ("1" e-mail/Facebook,
 * "2" Google+).
 */
public class UserData {

    public String UserId;
    public String UserTypeId;

    public UserData(String userId, String userTypeId) {
        UserId = userId;
        UserTypeId = userTypeId;
    }
}
