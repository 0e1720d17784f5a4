/*
 * Value holder for one group registration row, built by Completed from each paid entry: the joined
 * display name, the fee as text, nbaId and the record's _id, all fixed at construction.
 */
package com.telsanor.utils;

public class GroupRegistrationListModel {
    private String name;
    private String conferenceFee;
    private String nbaId;
    private String id;

    public GroupRegistrationListModel(String name, String conferenceFee, String nbaId, String id) {
        this.name = name;
        this.conferenceFee = conferenceFee;
        this.nbaId = nbaId;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getConferenceFee() {
        return conferenceFee;
    }

    public String getNbaId() {
        return nbaId;
    }

    public String getId() {
        return id;
    }
}
