/*
 * Drives the parent's control screen for one paired child device through a background
 * WebRtcService. On creation the screen starts and binds the service and sends it an
 * ACTION_WHO_IS_CHILD request carrying the "childPairing" id. It then shows a blocking connection
 * dialog until onStatusChanged reports the peer connected. Buttons either send intents to the
 * service (pictures, messages, APPEL, game start) or swap fragments into the fControleChild
 * container, and incoming game broadcasts do the same. Receivers and the service listener are
 * attached in onCreate and onRestart and detached in onStop, which also ends the session and the
 * task unless a camera or gallery pick is under way.
 */
package com.belnotia.interactive.testwebrtc;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnotia.interactive.testwebrtc.WebRCT.WebRTC.WebRtcClient;
import com.belnotia.interactive.testwebrtc.WebRCT.WebRTC.WebRtcListener;
import com.belnotia.interactive.testwebrtc.WebRCT.WebRTC.WebRtcService;
import com.belnotia.interactive.testwebrtc.WebRCT.WebRTC.utils.BitmapUtils;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.MediaStream;

public class ControlActivity extends AppCompatActivity implements WebRtcListener {
    /**
     * These request codes only need to differ from each other, so that onActivityResult can tell
     * the camera result (12) from the gallery result (25).
     */
    private static final int REQUEST_IMAGE_CAPTURE = 12;
    private static final int RESULT_LOAD_IMAGE = 25;
    /**
     * Listens for "ChildConnectionStatusChange" and re-sends the child lookup when the child
     * drops.
     */
    BroadcastReceiver connectionStatusChange;
    /**
     * Leaves this screen through onBackPressed when the device is unlocked (ACTION_USER_PRESENT).
     */
    BroadcastReceiver userpresentBroadcast;
    /**
     * The disconnect receiver re-sends the child lookup only while this is true.
     */
    boolean isActif = false;
    /**
     * Stays null until onServiceConnected runs, which happens only after onCreate has returned, so
     * each use is guarded by a null check.
     */
    private WebRtcService mWebRtcService;
    /**
     * One instance handles both ACTION_NEXT_TURN and ACTION_START_PLAYING by opening a
     * PlayingFragment.
     */
    BroadcastReceiver ticTacToeBroadcast;
    /**
     * Private app preferences that supply the parentName and parentAvatar attached to call and
     * message intents.
     */
    SharedPreferences sharedPreferences;
    private TextView tvNameChild;

    private ImageView ivTabConnection;
    private ImageView ivGame;
    private ImageView ivRemote;
    private ImageView ivTalk;
    private ImageView ivMessage;
    private ImageView ivGalerie;
    private ImageView ivPhoto;
    private ImageView ivBack;
    private ImageView ivSofa;
    private ConstraintLayout clControlChild;

    /**
     * Shown from onCreate until the peer connects; its only button finishes the activity.
     */
    private AlertDialog connectionDialog;

    /**
     * The child's device id from the launching intent, sent with both ACTION_WHO_IS_CHILD
     * requests.
     */
    private String childpairing;

    /**
     * Client taken from the bound service; the game button does nothing while it is null.
     */
    private WebRtcClient mWebRtcClient;


    /**
     * Set to true before the camera or gallery is launched, so that onStop, which runs while that
     * activity covers this one, keeps the connection and this screen alive. It is reset to false
     * when the camera or gallery returns, with a picture or without.
     */
    boolean takePicture = false;
    boolean talk = false;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control2);
        sharedPreferences = getSharedPreferences("KurioConnect", Context.MODE_PRIVATE);
        // Starting the service keeps it alive apart from the binding. The binding is made through
        // the application context, so onDestroy must unbind through that same context.
        Intent intentservice = new Intent(getApplicationContext(), WebRtcService.class);
        intentservice.setAction("ACTION_CONNECTION_TO_SERVER");
        startService(intentservice);
        getApplicationContext().bindService(intentservice, mWebRtcConnection, Context.BIND_AUTO_CREATE);
        childpairing = getIntent().getStringExtra("childPairing");
        Intent intent = new Intent(getApplicationContext(), WebRtcService.class);
        intent.setAction("ACTION_WHO_IS_CHILD");
        intent.putExtra("EXTRA_ANDROID_ID", childpairing);
        startService(intent);
        connectionDialog = onCreateConnectionDialog();
        // Binding completes asynchronously on the main thread, so on a fresh launch mWebRtcService
        // is still null here and the dialog is shown. onStatusChanged cancels it on
        // STATE_PEER_CONNECTED.
        if (mWebRtcService == null || mWebRtcService.getStatusPeerConnection().equals("STATE_PEER_DISCONNECTED"))
            connectionDialog.show();

        ivGame = findViewById(R.id.ivGame);
        ivRemote = findViewById(R.id.ivRemote);
        ivTalk = findViewById(R.id.ivTalk);
        ivMessage = findViewById(R.id.ivMessage);
        ivGalerie = findViewById(R.id.ivGalerie);
        ivPhoto = findViewById(R.id.ivPhoto);
        ivBack = findViewById(R.id.ivBack);
        ivSofa = findViewById(R.id.ivSofa);
        tvNameChild = findViewById(R.id.tvNameChild);
        ivTabConnection = findViewById(R.id.ivTabConnection);
        tvNameChild.setText(getIntent().getStringExtra("tvEmail"));
        // The sofa starts 800 pixels to the right and slides back to its laid-out position over
        // 2000 ms.
        ivSofa.setTranslationX(800);
        ivSofa.animate().translationXBy(-800).setDuration(2000);


        ivBack.setOnClickListener(onClickBack());
        ivGame.setOnClickListener(onClickGame());

        ivPhoto.setOnClickListener(onClickPhoto());
        ivGalerie.setOnClickListener(onClickGalerie());
        ivRemote.setOnClickListener(onClickRemote());
        ivMessage.setOnClickListener(onClickMessage());
        ivTalk.setOnClickListener(onClickTalk());

        //register broadcast for connection status
        connectionStatusChange = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The intent must carry "etat", because switching on a null String throws
                // NullPointerException. Only the exact value "disconected" is acted on; any other
                // value is ignored.
                String etat = intent.getStringExtra("etat");
                switch (etat) {
                    case "disconected":
                        setTitle(getString(R.string.child_disconnect));
                        if (isActif) {
                            Intent intentservice = new Intent(getApplicationContext(), WebRtcService.class);
                            intentservice.setAction("ACTION_WHO_IS_CHILD");
                            intentservice.putExtra("EXTRA_ANDROID_ID", childpairing);
                            startService(intentservice);
                        }

                        break;
                }

            }
        };
        // Registered here and again in onRestart, and unregistered in onStop, so each start and
        // stop cycle pairs one register with one unregister.
        registerReceiver(connectionStatusChange, new IntentFilter("ChildConnectionStatusChange"));


        userpresentBroadcast = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onBackPressed();
            }
        };


        // Registering one receiver under two filters is fine, because the single
        // unregisterReceiver call in onStop removes every filter registered for it.
        ticTacToeBroadcast = new TicTacToeBoradcast();
        registerReceiver(ticTacToeBroadcast, new IntentFilter("ACTION_NEXT_TURN"));
        registerReceiver(ticTacToeBroadcast, new IntentFilter("ACTION_START_PLAYING"));
        registerReceiver(userpresentBroadcast,new IntentFilter(Intent.ACTION_USER_PRESENT));
    }

    /**
     * Remote media streams are not displayed on this screen, so this callback and the next one are
     * left empty.
     */
    @Override
    public void onAddRemoteStream(MediaStream stream, int endPoint) {

    }

    @Override
    public void onRemoveRemoteStream(int endPoint) {

    }

    /**
     * Peer status arrives from the service. Screen work is posted with runOnUiThread. The compared
     * strings must match the service's exactly, and the failure one starts with "STATUS_", not
     * "STATE_".
     */
    @Override
    public void onStatusChanged(String s) {

        // The disconnect dialog cannot be dismissed by Back or by touching outside it; its OK
        // button finishes this activity.
        if (s.equals("STATE_PEER_DISCONNECTED")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ControlActivity.this);
                    builder.setMessage(R.string.your_child_disconnect)
                            .setTitle(getString(R.string.child_disconnect))
                            .setCancelable(false)
                            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });

        }
        if (s.equals("STATE_PEER_CONNECTED")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The peer has connected, so the blocking dialog created in onCreate is
                    // removed.
                    connectionDialog.cancel();
                }
            });
        }
        // A failed peer connection shows a long toast and then leaves the screen.
        if (s.equals("STATUS_PEER_FAILED")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "Connection Failled", Toast.LENGTH_LONG).show();
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onRestart() {
        // Re-attaches everything onStop detached. In practice this follows a camera or gallery
        // trip, because onStop otherwise finishes the activity.
        registerReceiver(connectionStatusChange, new IntentFilter("ChildConnectionStatusChange"));
        registerReceiver(userpresentBroadcast,new IntentFilter(Intent.ACTION_USER_PRESENT));
        registerReceiver(ticTacToeBroadcast, new IntentFilter("ACTION_NEXT_TURN"));
        registerReceiver(ticTacToeBroadcast, new IntentFilter("ACTION_START_PLAYING"));
        // The listener is re-added here only if the service is already bound; on a first binding,
        // onServiceConnected adds it instead.
        if (mWebRtcService != null)
            mWebRtcService.addWebRtcListener(ControlActivity.this);

        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detaching happens on every stop, even during a picture pick, so status callbacks and
        // broadcasts are missed while the camera or gallery is in front.
        if (mWebRtcService != null)
            mWebRtcService.removeWebRtcListener(ControlActivity.this);
        unregisterReceiver(connectionStatusChange);
        unregisterReceiver(userpresentBroadcast);
        unregisterReceiver(ticTacToeBroadcast);
        // Unless a picture pick is under way, leaving the screen ends the session. The service
        // gets ACTION_STOP_CONNEXION, an alarm matching that intent as a broadcast with request
        // code 1234 is cancelled, and the whole task is closed.
        if (!takePicture) {
            setTitle(getString(R.string.child_disconnect));
            Intent stopService = new Intent(getApplicationContext(), WebRtcService.class);
            stopService.setAction("ACTION_STOP_CONNEXION");
            startService(stopService);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
           alarmManager.cancel(PendingIntent.getBroadcast(getApplicationContext(), 1234, stopService, PendingIntent.FLAG_CANCEL_CURRENT));
           finishAndRemoveTask();
        }

    }

    @Override
    protected void onDestroy() {
        // Unbinding must go through the application context that made the binding in onCreate;
        // unbinding through the activity would throw, because the activity itself holds no
        // binding.
        getApplicationContext().unbindService(mWebRtcConnection);
        super.onDestroy();
    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        takePicture = false;
        // A camera result without an output URI carries only a small thumbnail bitmap in the
        // "data" extra. That thumbnail is sent base64-encoded without resizing, and data must be
        // non-null here.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");
            Intent intent = new Intent(getApplicationContext(), WebRtcService.class);
            intent.setAction("ACTION_SEND_PICTURE");
            intent.putExtra("type", "picture");

            intent.putExtra("picture", BitmapUtils.bitmapToBase64(imageBitmap));
            getApplicationContext().startService(intent);

            Answers.getInstance().logCustom(new CustomEvent("Send picture"));
        }
        // For a gallery result, the full image is loaded from the returned content URI and shrunk
        // to 150x150 before encoding. If loading fails, the error is only printed and nothing is
        // sent.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {

            // Get the Image from data
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData());

                Bitmap reSizeBitmap = getResizedBitmap(bitmap,150,150);
                Intent intent = new Intent(getApplicationContext(), WebRtcService.class);
                intent.setAction("ACTION_SEND_PICTURE");
                intent.putExtra("type", "picture");

                intent.putExtra("picture", BitmapUtils.bitmapToBase64(reSizeBitmap));
                getApplicationContext().startService(intent);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Scales the bitmap to exactly newWidth by newHeight, using separate x and y factors, so the
     * aspect ratio is not kept. For example, a 600x300 source gives scales of 0.25 and 0.5 and
     * comes out as 150x150.
     */
    public Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // CALCULATE THE SCALE FACTOR
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();

        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
    }

    private View.OnClickListener onClickBack() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        };
    }

    private View.OnClickListener onClickGame() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Starting a game is skipped until the service binding has supplied the
                    // client.
                    if (mWebRtcClient != null) {
                        // The service is told that play is starting first; then the child receives
                        // the JSON {"type":"newgame","draw":"newgame"} over the client.
                        Intent intent = new Intent(getApplicationContext(), WebRtcService.class);
                        intent.setAction("ACTION_START_PLAYING");
                        getApplicationContext().startService(intent);
                        JSONObject json = new JSONObject();
                        json.put("type", "newgame");
                        json.put("draw", "newgame");
                        mWebRtcClient.sendMessageToChild(json.toString());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private View.OnClickListener onClickTalk() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getApplicationContext(), WebRtcService.class);
                // Sends APPEL with the stored parent name (null if unset) and avatar (0 if unset),
                // then shows CallActivity as a fragment.
                intent.setAction("APPEL");
                intent.putExtra("parentName",sharedPreferences.getString("parentName",null));
                intent.putExtra("parentAvatar",sharedPreferences.getInt("parentAvatar",0));
                startService(intent);

                // CallActivity is a Fragment placed in the fControleChild container. Adding it to
                // the back stack lets Back pop it instead of leaving the screen.
                Fragment fragment = new CallActivity();
                FragmentTransaction ftCall = getSupportFragmentManager().beginTransaction();
                ftCall.replace(R.id.fControleChild, fragment);
                ftCall.addToBackStack(null);
                ftCall.commit();
                findViewById(R.id.fControleChild).setVisibility(View.VISIBLE);
                talk = !talk;
            }
        };
    }

    private View.OnClickListener onClickMessage() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on each click, so the text field always starts empty.
                AlertDialog messageDialog = onCreateMessageDialog();
                messageDialog.show();
            }
        };
    }

    private View.OnClickListener onClickPhoto() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before launching, so the onStop caused by the camera covering this screen
                // does not end the session.
                takePicture = true;
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);

            }
        };
    }

    private View.OnClickListener onClickGalerie() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePicture = true;
                Intent i = new Intent(
                        Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                startActivityForResult(i, RESULT_LOAD_IMAGE);
            }
        };
    }

    private View.OnClickListener onClickRemote() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The remote control screen goes into the same container as the call fragment,
                // also on the back stack.
                RemoteControlActivity remoteControlActivity = new RemoteControlActivity();

                FragmentTransaction ftRemoteControlActivity = getSupportFragmentManager().beginTransaction();
                ftRemoteControlActivity.replace(R.id.fControleChild, remoteControlActivity);
                ftRemoteControlActivity.addToBackStack(null);
                ftRemoteControlActivity.commit();
                findViewById(R.id.fControleChild).setVisibility(View.VISIBLE);
            }
        };
    }

    public AlertDialog onCreateMessageDialog() {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View vMessage = inflater.inflate(R.layout.dialog_message, null);


        builder.setView(vMessage);

        final EditText etMessage = vMessage.findViewById(R.id.etMessage);

        builder.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Empty text only sets an error on the field and sends nothing; text made only of
                // whitespace is not empty and is sent.
                if (!etMessage.getText().toString().isEmpty()) {

                    Intent intent = new Intent(getApplicationContext(), WebRtcService.class);
                    intent.setAction("ACTION_SEND_MESSAGE");
                    intent.putExtra("type", "message");
                    intent.putExtra("parentName", sharedPreferences.getString("parentName",null));
                    intent.putExtra("parentAvatar", sharedPreferences.getInt("parentAvatar",0));
                    intent.putExtra("message", etMessage.getText().toString());

                    getApplicationContext().startService(intent);

                    // The logged Length is the character count of the sent text, read before the
                    // field is cleared.
                    Answers.getInstance().logCustom(new CustomEvent("Send message to child")
                            .putCustomAttribute("Length", etMessage.getText().toString().length()));
                    etMessage.setText("");

                } else {
                    etMessage.setError(getString(R.string.message_empty));
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        return builder.create();
    }

    public AlertDialog onCreateConnectionDialog() {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Not cancelable by Back or by touching outside it; Cancel finishes the activity, which
        // then passes through onStop and ends the session.
        builder.setMessage(R.string.connection_child)
                .setTitle(R.string.establishing_connection)
                .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                })
                .setCancelable(false);

        return builder.create();
    }

    /**
     * Replaces the container's fragment with a PlayingFragment given the intent's "game" string;
     * broadcasts without a "game" extra are ignored. Unlike the call and remote fragments, this
     * one is not added to the back stack.
     */
    private class TicTacToeBoradcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Fragment ticTacFragment = new PlayingFragment();
            if (intent.hasExtra("game")) {
                Bundle bundle = new Bundle();
                bundle.putString("game", intent.getStringExtra("game"));
                ticTacFragment.setArguments(bundle);
                if (ticTacFragment != null) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.fControleChild, ticTacFragment).commit();
                    findViewById(R.id.fControleChild).setVisibility(View.VISIBLE);

                }
            }
        }
    }

    /**
     * Once bound, caches the service and its client and registers this activity for status
     * callbacks. On disconnection the cached references are left as they are.
     */
    private ServiceConnection mWebRtcConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            WebRtcService.WebRtcBinder webRtcBinder = (WebRtcService.WebRtcBinder) service;
            mWebRtcService = webRtcBinder.getService();
            mWebRtcClient = mWebRtcService.getWebRtcClient();
            mWebRtcService.addWebRtcListener(ControlActivity.this);

        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        }
    };
}
