/*
 * Holds one named entry with its callNumber, callYear and id. All four are set once by the
 * constructor and read through getters, with no setters.
 */
package com.selvevia.utils;

public class NameListModel {

    private String name;
    private String callNumber, callYear, id;


    public NameListModel(String name, String callNumber, String callYear, String id){
        this.name = name;
        this.callNumber = callNumber;
        this.callYear = callYear;
        this.id = id;
    }

    public String getName(){
        return this.name;
    }

    public String getCallNumber(){
        return this.callNumber;
    }

    public String getCallYear(){
        return this.callYear;
    }

    public String getId(){
        return this.id;
    }
}
