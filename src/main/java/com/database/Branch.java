package com.database;

/**
 * One NBA branch as the server lists it and the branches table stores it. The forms show only
 * its name.
 */
public class Branch {

    private String id, name, code, order;

    public Branch(String id, String name, String code, String order) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.order = order;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getOrder() {
        return order;
    }
}
