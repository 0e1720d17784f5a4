/*
 * A toast whose view comes from one of two layouts: type 0 uses the failure layout, and any other
 * type uses the success layout. The constructor sets the duration, inflates the chosen layout,
 * puts the message into its message text view and stretches the toast across the screen width,
 * centred vertically.
 */
package com.utility;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evrario.nbaagc2016.R;

class CustomToast extends Toast{


    public CustomToast(Context activityContext, String message, int duration, int type) {

        super(activityContext);

        int layout = R.layout.layout_toast_success;

        setDuration(duration);

        //type == 0 : failed
        //any other type : success

        if (type==0) {

            layout = R.layout.layout_toast_failed;
        }

        //Custom layout
        LayoutInflater inflater = (LayoutInflater) activityContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The context is cast to Activity, so callers must pass an Activity rather than another
        // kind of Context.
        View toastView = inflater.inflate(layout, (ViewGroup) ((Activity) activityContext).findViewById(R.id.toast));

        setView(toastView);
        TextView tv = (TextView) toastView.findViewById(R.id.message);
        tv.setText(message);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL,0,0);
    }
}
