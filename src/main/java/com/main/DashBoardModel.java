package com.main;

/**
 * Declares only the type; it has no fields or methods.
 */
public class DashBoardModel {
}
