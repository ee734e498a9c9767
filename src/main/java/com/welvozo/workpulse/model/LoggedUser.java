/*
 * Holds one saved login: user id, password, access id, first and last name, all strings with
 * matching getters and setters.
 */
package com.welvozo.workpulse.model;

/* POJO class, one saved login (credential_table row) */

public class LoggedUser {

    /**
     * firstName and lastName are kept apart, and no combined name is built here.
     */
    private String userId, password, accessId, firstName, lastName;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAccessId() {
        return accessId;
    }

    public void setAccessId(String accessId) {
        this.accessId = accessId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
}
