/*
 * Holder for one payment row with four public String fields, each also reachable through a getter
 * and setter. The setters assign without this because their parameters are lower-case while the
 * field names are capitalised.
 */
package com.daltabex.application.model;

public class PaymentHistory {

    public String Credit;
    public String Type;
    public String Date;
    public String Status;

    public String getCredit() {
        return Credit;
    }

    public void setCredit(String credit) {
        Credit = credit;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }
}
