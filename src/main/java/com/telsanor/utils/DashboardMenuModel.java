/*
 * Holds a header layout and a body layout together with the animation helper for them. All three
 * are set once in the constructor, have no setters, and are read through the getters.
 */
package com.telsanor.utils;

import android.widget.LinearLayout;

public class DashboardMenuModel {
    private LinearLayout head;
    private LinearLayout body;
    private QuickViewAnimationHelper animationHelper;

    public DashboardMenuModel(LinearLayout head, LinearLayout body, QuickViewAnimationHelper animationHelper) {
        this.head = head;
        this.body = body;
        this.animationHelper = animationHelper;
    }

    public LinearLayout getBody() {

        return body;
    }

    public LinearLayout getHead() {
        return head;
    }

    public QuickViewAnimationHelper getAnimationHelper() {
        return animationHelper;
    }
}
