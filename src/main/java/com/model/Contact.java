/*
 * A mutable holder of six String fields, each with a getter and a setter. Nothing is checked or
 * trimmed, and an unset field stays null.
 */
package com.model;

/**
 * One contact saved from a scanned vCard, as the contacts table stores it.
 */
public class Contact {

    /**
     * name and fullname are set separately; neither is derived from the other.
     */
    private String name, fullname, email, title, company, telephone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }
}
