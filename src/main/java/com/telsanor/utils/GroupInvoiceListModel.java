/*
 * Value holder for one invoice list row: name, conference fee and phone number, all strings set in
 * the constructor with no setters, so each instance keeps its values.
 */
package com.telsanor.utils;

public class GroupInvoiceListModel {
    private String name;
    private String conferenceFee;
    private String phoneNumber;

    public GroupInvoiceListModel(String name, String conferenceFee, String phoneNumber) {
        this.name = name;
        this.conferenceFee = conferenceFee;
        this.phoneNumber = phoneNumber;
    }

    public String getName() {
        return name;
    }

    public String getConferenceFee() {
        return conferenceFee;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
