package com.adapter;

/**
 * Has no fields or methods and does not extend BaseAdapter.
 */
public class GridViewAdapter {

}
