/*
 * Fragment that shows a remote-control panel for the child's device. When the view is created the
 * panel slides up from below. Each button sends a command to WebRtcService through startService:
 * volume up or down as a SoundLevel of +1 or -1, shutdown after a yes/no confirmation dialog, and
 * back hands over to the hosting activity. mWebRtcConnection stores the service and its
 * WebRtcClient when a binding to WebRtcService connects.
 */
package com.belnotia.interactive.testwebrtc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belnotia.interactive.testwebrtc.WebRCT.WebRTC.WebRtcClient;
import com.belnotia.interactive.testwebrtc.WebRCT.WebRTC.WebRtcService;

public class RemoteControlActivity extends Fragment {
    private ImageView ibPower;
    private ImageView ivVolumeMinus;
    private ImageView ivVolumePlus;
    private ImageView ivBack;
    private ConstraintLayout clRemote;
    private String childpairing;
    private WebRtcService mWebRtcService;
    private WebRtcClient mWebRtcClient;

    @SuppressLint("WrongViewCast")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.activity_remote_control, container, false);

        ibPower = view.findViewById(R.id.ibPower);
        ivVolumeMinus = view.findViewById(R.id.ivVolumeMinus);
        ivVolumePlus = view.findViewById(R.id.ivVolumePlus);
        ivBack = view.findViewById(R.id.ivBackRemote);
        clRemote = view.findViewById(R.id.clRemoteChild);

        // Starts 2500 px below its laid-out position and moves by -2500 over 500 ms, so it ends
        // where the layout placed it.
        clRemote.setTranslationY(2500);
        clRemote.animate().translationYBy(-2500).setDuration(500);

        // Setting a click listener makes the panel consume taps, which only log, so taps do not
        // reach the views behind it.
        clRemote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("RemoteControl", "click");
            }
        });

        ivVolumePlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent soundLevel = new Intent(getActivity().getApplicationContext(),WebRtcService.class);
                soundLevel.setAction("SOUND_LEVEL_CHANGE");
                // SoundLevel is a relative step: +1 here and -1 for the minus button.
                soundLevel.putExtra("SoundLevel",1);
                getActivity().startService(soundLevel);
            }
        });
        ivVolumeMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent soundLevel = new Intent(getActivity().getApplicationContext(),WebRtcService.class);
                soundLevel.setAction("SOUND_LEVEL_CHANGE");
                soundLevel.putExtra("SoundLevel",-1);
                getActivity().startService(soundLevel);
            }
        });

        ibPower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            builder.setMessage(R.string.shutdown_confimation)
                .setTitle(R.string.shutdown_child);

            // SHUTDOWN is sent only when the user answers yes; no just closes the dialog.
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent webRtcShutDown = new Intent(getContext(),WebRtcService.class);
                    webRtcShutDown.setAction("SHUTDOWN");
                    getActivity().startService(webRtcShutDown);
                }
            });

            builder.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            AlertDialog dialog = builder.create();

            dialog.show();
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        return view;
    }

    private ServiceConnection mWebRtcConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            // Expects the binder to be a WebRtcService.WebRtcBinder; any other binder type throws
            // ClassCastException on this cast.
            WebRtcService.WebRtcBinder mWebRtcBinder = (WebRtcService.WebRtcBinder) service;
            mWebRtcService = mWebRtcBinder.getService();
            mWebRtcClient = mWebRtcService.getWebRtcClient();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {

        }
    };
}
