package com.utility;

/**
 * A checked exception, so callers must catch it or declare it.
 */
public class AttendException extends Exception {
    //Parameterless Constructor
    public AttendException() {}

    //Constructor that accepts a message
    public AttendException(String message) {
        super(message);
    }
}
