/*
 * Fragment shown while looking for the child device. While it is attached, a repeating alarm sends
 * ACTION_WHO_IS_CHILD with the pairing id to WebRtcService, and onDetach cancels that alarm.
 * setChildpairing must be called before the fragment is attached for the id to go into the alarm's
 * intent.
 */
package com.belnotia.interactive.testwebrtc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belnotia.interactive.testwebrtc.WebRCT.WebRTC.WebRtcService;

public class SearchChildFragment extends Fragment {

    String childpairing;
    public void setChildpairing(String childpairing) {
        this.childpairing = childpairing;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_search_child, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        Intent childLookupIntent = new Intent(getContext(), WebRtcService.class);
        childLookupIntent.setAction("ACTION_WHO_IS_CHILD");
        childLookupIntent.putExtra("EXTRA_ANDROID_ID", childpairing);
        PendingIntent pendingChildIntent = PendingIntent.getService(getContext(), 56, childLookupIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // A trigger time of 1000 ms after the epoch is already past, so the first delivery is
        // immediate, followed by one about every second.
        alarmManager.setRepeating(AlarmManager.RTC, 1000, 1000, pendingChildIntent);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        Intent childLookupIntent = new Intent(this.getContext(), WebRtcService.class);
        childLookupIntent.setAction("ACTION_WHO_IS_CHILD");
        childLookupIntent.putExtra("EXTRA_ANDROID_ID", childpairing);
        // Rebuilds a matching PendingIntent with the same request code 56, component and action,
        // which cancel needs in order to find the scheduled alarm.
        PendingIntent pendingChildIntent = PendingIntent.getService(this.getContext(), 56, childLookupIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) this.getContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingChildIntent);
    }
}
