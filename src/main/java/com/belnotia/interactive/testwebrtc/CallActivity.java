/*
 * Shows the state of an outgoing call and lets the parent hang up. A receiver registered in
 * onStart and removed in onStop turns the three answer broadcasts into a status text, or into a
 * toast followed by a Back press. The hang-up button starts WebRtcService with CALL_END, which
 * sends the child an end_call message, and then pops this screen.
 */
package com.belnotia.interactive.testwebrtc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belnotia.interactive.testwebrtc.WebRCT.WebRTC.WebRtcService;

/**
 * Call screen shown by ControlActivity's talk button: it shows the child's answer that Peer
 * broadcasts, and hangs up through WebRtcService. It closes by Back, like the other fragments of
 * fControleChild.
 */
public class CallActivity extends Fragment {

    private TextView tvCallStatus;

    private BroadcastReceiver callBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the three actions in the filter can arrive; the two endings close the screen
            // through onBackPressed, the same way the hang-up does.
            switch (intent.getAction()) {
                case "com.belnotia.interractive.REPLY_PHONE":
                    tvCallStatus.setText(R.string.call_replied);
                    break;
                case "com.belnotia.interractive.NOT_REPLY_PHONE":
                    Toast.makeText(getContext(), R.string.call_not_replied, Toast.LENGTH_LONG).show();
                    getActivity().onBackPressed();
                    break;
                case "com.belnotia.interractive.END_CALL":
                    Toast.makeText(getContext(), R.string.call_ended, Toast.LENGTH_LONG).show();
                    getActivity().onBackPressed();
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_call, container, false);
        // Kept in a field because the receiver writes to it; onCreateView runs before onStart
        // registers the receiver, so a reply always finds it set.
        tvCallStatus = view.findViewById(R.id.tvCallStatus);

        view.findViewById(R.id.ivHangUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity().getApplicationContext(), WebRtcService.class);
                intent.setAction("CALL_END");
                getActivity().startService(intent);
                getActivity().onBackPressed();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.belnotia.interractive.REPLY_PHONE");
        filter.addAction("com.belnotia.interractive.NOT_REPLY_PHONE");
        filter.addAction("com.belnotia.interractive.END_CALL");
        // Registered only while the fragment is started, so a broadcast sent while it is stopped
        // is missed rather than written to a view that is gone.
        getActivity().registerReceiver(callBroadcast, filter);
    }

    @Override
    public void onStop() {
        getActivity().unregisterReceiver(callBroadcast);
        super.onStop();
    }
}
