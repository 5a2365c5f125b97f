/*
 * Mutable record for one live entry whose setters mostly return this, so values can be set in one
 * chained expression. Ids and status are Strings that start null, the two deletion flags start
 * false and the four counters start at 0. A freshly built instance therefore already has non-null
 * flags and zero counts.
 */
package com.daltabex.application.model;

public class LiveFortuneFeed {
    private String fid;
    private String trcid;
    private String ftype;
    private String user_id;
    private String falci_id;
    private String status;
    /**
     * The flags are boxed Boolean rather than boolean, so a setter can store null. Code that
     * unboxes getIs_deleted_by_user() or getIs_deleted_by_teller() in a condition would then throw
     * NullPointerException.
     */
    private Boolean is_deleted_by_user = false;
    private Boolean is_deleted_by_teller = false;
    /**
     * Counters are plain ints with no bound checks, and setters accept negatives. The class never
     * changes them itself, so callers own all counting.
     */
    private int unread_user_message_count = 0;
    private int unread_falci_message_count = 0;
    private int number_of_user_message_characters = 0;
    private int number_of_teller_message_characters = 0;

    public String getFid() {
        return fid;
    }

    /**
     * Returning this allows chains such as new
     * LiveFortuneFeed().setFid(a).setTrcid(b).setStatus(c).
     */
    public LiveFortuneFeed setFid(String fid) {
        this.fid = fid;
        return this;
    }

    public String getTrcid() {
        return trcid;
    }

    public LiveFortuneFeed setTrcid(String trcid) {
        this.trcid = trcid;
        return this;
    }

    public String getFtype() {
        return ftype;
    }

    public LiveFortuneFeed setFtype(String ftype) {
        this.ftype = ftype;
        return this;
    }

    public String getUser_id() {
        return user_id;
    }

    public LiveFortuneFeed setUser_id(String user_id) {
        this.user_id = user_id;
        return this;
    }

    public String getFalci_id() {
        return falci_id;
    }

    public LiveFortuneFeed setFalci_id(String falci_id) {
        this.falci_id = falci_id;
        return this;
    }

    public String getStatus() {
        return status;
    }

    public LiveFortuneFeed setStatus(String status) {
        this.status = status;
        return this;
    }

    public Boolean getIs_deleted_by_user() {
        return is_deleted_by_user;
    }

    public LiveFortuneFeed setIs_deleted_by_user(Boolean is_deleted_by_user) {
        this.is_deleted_by_user = is_deleted_by_user;
        return this;
    }

    public Boolean getIs_deleted_by_teller() {
        return is_deleted_by_teller;
    }

    public LiveFortuneFeed setIs_deleted_by_teller(Boolean is_deleted_by_teller) {
        this.is_deleted_by_teller = is_deleted_by_teller;
        return this;
    }

    public int getUnread_user_message_count() {
        return unread_user_message_count;
    }

    public LiveFortuneFeed setUnread_user_message_count(int unread_user_message_count) {
        this.unread_user_message_count = unread_user_message_count;
        return this;
    }

    public int getUnread_falci_message_count() {
        return unread_falci_message_count;
    }

    public LiveFortuneFeed setUnread_falci_message_count(int unread_falci_message_count) {
        this.unread_falci_message_count = unread_falci_message_count;
        return this;
    }

    public int getNumber_of_user_message_characters() {
        return number_of_user_message_characters;
    }

    /**
     * These two setters return void, unlike the others, so a chain must end before them or they
     * must be called as separate statements.
     */
    public void setNumber_of_user_message_characters(int number_of_user_message_characters) {
        this.number_of_user_message_characters = number_of_user_message_characters;
    }

    public int getNumber_of_teller_message_characters() {
        return number_of_teller_message_characters;
    }

    public void setNumber_of_teller_message_characters(int number_of_teller_message_characters) {
        this.number_of_teller_message_characters = number_of_teller_message_characters;
    }
}
