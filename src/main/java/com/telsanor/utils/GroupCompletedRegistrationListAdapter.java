package com.telsanor.utils;

import android.content.Context;

import java.util.ArrayList;

/**
 * Rows of Completed: the group's paid registrations, shown as Pending shows its rows (name, fee
 * and enrolment number).
 */
public class GroupCompletedRegistrationListAdapter extends GroupPendingRegistrationListAdapter {

    public GroupCompletedRegistrationListAdapter(Context context, ArrayList<GroupRegistrationListModel> model) {
        super(context, model);
    }
}
