/*
 * Shows a four-digit pairing code screen for one child device and talks to WebRtcService only
 * through intents and a local broadcast. Creating the fragment sends PAIRING_REQUEST for the child
 * UID from its arguments. Pressing OK sends PAIRING_TENTATIVE with the four digits joined,
 * registers the inner receiver for ATTENTE_AUTHORISATION and shows a non-cancelable waiting
 * dialog. When the answer arrives, an authorised reply asks for a tablet name, stores it with the
 * child UID through ItemDAO and finishes the activity with RESULT_OK; a refusal closes the dialog
 * and plays an error animation. The child UID sits in a static field, so getChildUID reads the
 * last value set by any instance.
 */
package com.belnotia.interactive.testwebrtc.WebRCT.WebRTC;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnotia.interactive.testwebrtc.R;
import com.belnotia.interactive.testwebrtc.WebRCT.WebRTC.DataBase.DAO.ItemDAO;
import com.belnotia.interactive.testwebrtc.WebRCT.WebRTC.Model.Item;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

public class SecurityCodeFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the child UID and onCreate reads it back.
     */
    private static final String CHILDUID = "CHILDUID";

    /**
     * Static, so it is shared by all instances and holds the UID of the most recently created
     * fragment that had arguments; it stays null if none had any.
     */
    private static String childUID = null;

    private TextView tvCancel, tvOK;
    private EditText etNub1, etNub2, etNub3, etNub4;
    /**
     * Created in onCreateView, but only registered with LocalBroadcastManager on the first OK
     * press.
     */
    Brodcast broadcast;
    /**
     * Waiting dialog shown on each OK press; its Cancel button finishes the host activity, and the
     * receiver cancels it when any answer arrives.
     */
    AlertDialog connectionDialog;
    LinearLayout llSecurityCode;
    ImageView ivCrossRed;

    /**
     * Becomes true on the first OK press, so the receiver is registered at most once and onDetach
     * knows whether there is a registration to undo.
     */
    Boolean register = false;


    /**
     * Returns the shared static UID, which may be null before any fragment with arguments has been
     * created.
     */
    public static String getChildUID() {
        return childUID;
    }

    /**
     * Putting the UID in the arguments Bundle rather than a field lets it survive fragment
     * recreation, since onCreate reads it back from there.
     */
    public static SecurityCodeFragment newInstance(String childUID) {
        SecurityCodeFragment fragment = new SecurityCodeFragment();
        Bundle args = new Bundle();
        args.putString(CHILDUID, childUID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            childUID = getArguments().getString(CHILDUID);
        }
        // The pairing request goes out as soon as the fragment is created, before any digit is
        // typed; because onCreate runs again on recreation, the request is sent again then.
        Intent serviceIntent = new Intent(getContext(), WebRtcService.class);
        serviceIntent.setAction("PAIRING_REQUEST");
        serviceIntent.putExtra("childUID", childUID);
        getContext().startService(serviceIntent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_security_code, container, false);
        // retrieve components
        etNub1 = rootView.findViewById(R.id.etNub1);
        etNub2 = rootView.findViewById(R.id.etNub2);
        etNub3 = rootView.findViewById(R.id.etNub3);
        etNub4 = rootView.findViewById(R.id.etNub4);
        tvCancel = rootView.findViewById(R.id.tvCancel);
        tvOK = rootView.findViewById(R.id.tvOk);
        llSecurityCode = rootView.findViewById(R.id.llSecurityCode);
        ivCrossRed = rootView.findViewById(R.id.ivCrossRed);
        // Brodcast => get connection authorised response
        broadcast = new Brodcast();
        // connection dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.connection_to_child)
                .setTitle(R.string.establishing_connection)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                })
                .setCancelable(false);
        // Built once per view and reused on every OK press.
        connectionDialog = builder.create();
        // set interaction with EditText
        etNub1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Focus moves forward only when the field holds exactly one character; deleting
                // back to empty leaves focus in place. The four watchers chain etNub1 to etNub2 to
                // etNub3 to etNub4.
                if (s.toString().length() == 1) {
                    etNub2.requestFocus();
                }
            }
        });
        etNub2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() == 1) {
                    etNub3.requestFocus();
                }
            }
        });
        etNub3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() == 1) {
                    etNub4.requestFocus();
                }
            }
        });
        etNub4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The last field has no next field, so a one-character entry closes the keyboard
                // instead of moving focus.
                if (s.toString().length() == 1) {
                    hideSoftKeyboard(getActivity());                }
            }
        });
        // interaction with buttons action
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel goes through the activity's back handling rather than finishing it, so
                // the activity decides what back means.
                getActivity().onBackPressed();
            }
        });
        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent serviceIntent = new Intent(getContext(), WebRtcService.class);
                serviceIntent.setAction("PAIRING_TENTATIVE");
                serviceIntent.putExtra("childUID", childUID);
                // The code is the four fields joined in order; an empty field adds nothing, so
                // "1", "2", "", "4" gives "124".
                serviceIntent.putExtra("code", etNub1.getText().toString() + etNub2.getText().toString() + etNub3.getText().toString() + etNub4.getText().toString());
                getContext().startService(serviceIntent);
                // only this app's service sends the answer, and one registration takes it
                if (!register)
                    LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcast, new IntentFilter("ATTENTE_AUTHORISATION"));
                register = true;
                // The waiting dialog can only be closed by its Cancel button or by the receiver's
                // answer.
                connectionDialog.show();
            }
        });
        return rootView;
    }

    // hide the keyboard of the currently focused view
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }


    /**
     * Handles the service's reply to a pairing attempt; the "authorised" flag defaults to false,
     * so a reply without it is treated as a refusal.
     */
    class Brodcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The UID comes from the reply intent, not the static field, and is made final so the
            // OK listener below can capture it.
            final String childUID = intent.getStringExtra("childIUD");
            Boolean authorised = intent.getBooleanExtra("authorised", false);
            if (authorised) {
                connectionDialog.cancel();
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                LayoutInflater inflater = getLayoutInflater();
                // Inflated with no parent because the AlertDialog supplies the container through
                // setView.
                View dialogInline = inflater.inflate(R.layout.dialog_message, null);
                builder.setView(dialogInline);
                builder.setCancelable(false);
                final EditText etMessage = dialogInline.findViewById(R.id.etMessage);
                etMessage.setHint(R.string.ex_name_tablet);
                TextView tvMessage = dialogInline.findViewById(R.id.tvSendMessage);
                tvMessage.setText(R.string.what_name_tablet);

                // Saves the typed name paired with the UID from the reply; an empty name is stored
                // as an empty string.
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ItemDAO itemDAO = new ItemDAO(getContext());
                                itemDAO.ajouterItem(new Item(childUID, etMessage.getText().toString()));
                                // RESULT_OK tells the launching activity that pairing succeeded
                                // before this activity finishes.
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                                // Fabric
                                Answers.getInstance().logCustom(new CustomEvent("Child Pairing Authorised"));
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                // close connecting dialog
                connectionDialog.cancel();
                // Fabric
                Answers.getInstance().logCustom(new CustomEvent("Child Pairing Not Authorised"));
                // error animation
                Animation slide_open = AnimationUtils.loadAnimation(getContext(), R.anim.show_slow);
                Animation slide_close = AnimationUtils.loadAnimation(getContext(), R.anim.invisible_slow);
                // The red cross is made visible when its fade starts and hidden when it ends, so
                // it shows only while the animation runs.
                slide_close.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        ivCrossRed.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ivCrossRed.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // The code row and the red cross animate at the same time.
                llSecurityCode.startAnimation(slide_open);
                ivCrossRed.startAnimation(slide_close);
            }
        }
    }

    @Override
    public void onDetach() {
        // Mirrors the register flag, so only a receiver actually registered by an OK press is
        // unregistered.
        if (register)
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcast);
        super.onDetach();
    }
}
