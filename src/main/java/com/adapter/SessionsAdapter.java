/*
 * Lists conference sessions grouped under date headers, showing title, venue and formatted start
 * and end times, with a view button and an attend button per row. The view button opens the
 * details screen with the session's fields as string extras, and the attend button asks a new
 * SessionManager to attend or leave the session by id. Flags arrive as strings, with "1" meaning
 * set.
 */
package com.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.main.SessionDetailsActivity;
import com.main.SessionsModel;
import com.evrario.nbaagc2016.R;
import com.utility.DateParser;
import com.utility.SessionManager;

import java.util.List;

public class SessionsAdapter extends BaseAdapter {
    SessionDetailsActivity mActivity;
    String sessionId;
    Context mContext;
    private LayoutInflater inflater;
    private List<SessionsModel> mSesionsList;

    public SessionsAdapter(Context mContext, List<SessionsModel> sessionsList) {
        this.mContext = mContext;
        mSesionsList = sessionsList;
    }

    @Override
    public int getCount() {
        return mSesionsList.size();
    }

    @Override
    public Object getItem(int location) {
        return mSesionsList.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (contentView == null)
            contentView = inflater.inflate(R.layout.list_session_test, null);

        // All child views are searched on every bind, since no holder is kept in the view tag.
        final TextView titleView = (TextView) contentView.findViewById(R.id.title);
        TextView start_timeView = (TextView) contentView.findViewById(R.id.start_time);
        TextView end_timeView = (TextView) contentView.findViewById(R.id.end_time);
        TextView headerView = (TextView) contentView.findViewById(R.id.headerView);
        TextView venueView = (TextView) contentView.findViewById(R.id.venue);
        Button viewButton = (Button) contentView.findViewById(R.id.viewButton);
        final Button attendButton = (Button) contentView.findViewById(R.id.attendButton);
        View sectionDivider = contentView.findViewById(R.id.section_divider);

        final SessionsModel m = mSesionsList.get(position);


        // The label reflects the scheduled flag at bind time; the button is shown only when the
        // session can be registered for, otherwise GONE so it takes no space.
        if (m.getScheduled().equals("1"))
            attendButton.setText("SCHEDULED");
        else
            attendButton.setText("ATTEND");
        if (m.getCanRegister().equals("1"))
            attendButton.setVisibility(View.VISIBLE);
        else
            attendButton.setVisibility(View.GONE);


        // The header and its divider are reset to visible on every bind, so position 0 always
        // starts a section and a recycled row doesn't keep a hidden header or divider.
        headerView.setText(m.getStart_date());
        headerView.setVisibility(View.VISIBLE);
        sectionDivider.setVisibility(View.VISIBLE);
        // Only show the date header when the day changes from the previous row
        if (position > 0 && position < getCount()) {
            // Rows must be sorted by start date for this to group them: for dates A, A, B headers
            // show on rows 0 and 2 only, since row 1 matches row 0.
            if (m.getStart_date().equals(mSesionsList.get(position > 0 ? position - 1 : 0).getStart_date())) {
                headerView.setVisibility(View.GONE);
                sectionDivider.setVisibility(View.GONE);
            } else {
                headerView.setText(m.getStart_date());
                headerView.setVisibility(View.VISIBLE);
                sectionDivider.setVisibility(View.VISIBLE);
            }
        }
        // Start and end are full date-time strings; each is split into its date and time parts
        // below.
        String startDateTime = m.getStart_time();
        String endDateTime = m.getEnd_time();
        // parseDate returns the date in element 0 and the time in element 1; convertToTime then
        // reformats that time for display.
        String[] sdt = DateParser.parseDate(startDateTime);
        String[] edt = DateParser.parseDate(endDateTime);
        String startDateVal = sdt[0];
        String startTimeVal = sdt[1];
        String endDateVal = edt[0];
        String endTimeVal = edt[1];

        titleView.setText(m.getTitle());
        venueView.setText("Venue: " + m.getVenue());
        start_timeView.setText("Starts: " + startDateVal + ", " + DateParser.convertToTime(startTimeVal));
        end_timeView.setText("Ends: " + endDateVal + ", " + DateParser.convertToTime(endTimeVal));

        // Values are copied into finals so the click listener can use them; the intent carries
        // them as they were at this bind.
        final String _id = m.getId();
        final String title = m.getTitle();
        final String startTime = m.getStart_time();
        final String endTime = m.getEnd_time();
        final String desc = m.getDesc();
        final String venue = m.getVenue();
        final String canRegister = m.getCanRegister();
        final String scheduled = m.getScheduled();
        viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra keys are the contract with the details screen, which receives every
                // value as a string.
                Intent intent = new Intent(mContext, SessionDetailsActivity.class);

                intent.putExtra("title", title);
                intent.putExtra("id", _id);
                intent.putExtra("start_time", startTime);
                intent.putExtra("end_time", endTime);
                intent.putExtra("desc", desc);
                intent.putExtra("venue", venue);
                intent.putExtra("scheduled", scheduled);
                intent.putExtra("can_register", canRegister);

                mContext.startActivity(intent);
            }
        });
        attendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the flag when clicked rather than when bound, so "0" attends and any other
                // value unattends the session.
                if (m.getScheduled().equals("0"))
                    new SessionManager(mContext).attendSession(_id);
                else
                    new SessionManager(mContext).unAttendSession(_id);
            }
        });

        return contentView;
    }
}
