/*
 * Immutable value object: the constructor sets all five fields once and the getters only read them
 * back, so a changed credit or picture needs a new User.
 */
package com.daltabex.application.model;

/**
 * The logged-in user as the login and registration replies describe it.
 */
public class User {

    private final String userName;
    private final int userID;
    private final String tokenKey;
    /**
     * Credit is a double, so fractional amounts are kept exactly as the constructor was given
     * them.
     */
    private final double credit;
    private final String profilePicURL;

    public User(String userName, int userID, String tokenKey, double credit, String profilePicURL) {
        this.userName = userName;
        this.userID = userID;
        this.tokenKey = tokenKey;
        this.credit = credit;
        this.profilePicURL = profilePicURL;
    }

    public String getUserName() { return userName; }
    public int getUserID() { return userID; }
    public String getTokenKey() { return tokenKey; }
    public double getCredit() { return credit; }
    public String getProfilePicURL() { return profilePicURL; }
}
