package com.belnotia.interactive.testwebrtc.WebRCT.WebRTC;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnotia.interactive.testwebrtc.R;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;


/**
 * Scans a QR code with the back camera. The scanned text is passed to SecurityCodeFragment.
 */
public class PairingActivity extends AppCompatActivity implements QRCodeReaderView.OnQRCodeReadListener {

    /**
     * Only this request code is handled in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_USE_CAMERA = 1547;
    private QRCodeReaderView mQrCodeReaderView;
    private ImageView mQrCodeImageView;
    private TextView mInstructionTextView;
    private Context mContext;

    private Intent mWebRtcServiceIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("PairingActivity"));

        setContentView(R.layout.activity_pairing);
        // The application context builds the service intent, so the intent does not hold this
        // activity.
        this.mContext = getApplicationContext();
        mInstructionTextView = findViewById(R.id.instructions_for_pairing);

        Toolbar toolbar = findViewById(R.id.tbPairing);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mWebRtcServiceIntent = new Intent(mContext, WebRtcService.class);
        mWebRtcServiceIntent.setAction("ACTION_CONNECTION_TO_SERVER");

        // The server connection service is started on every onCreate, including recreation.
        startService(mWebRtcServiceIntent);

        initForParentApp();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_USE_CAMERA: {
                // An empty grantResults, from a cancelled request, counts as a denial and closes
                // the activity.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initForParentApp();
                } else {
                    finish();
                }
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onQRCodeRead(String qr, PointF[] points) {
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left)
                .replace(R.id.flSecurityCodeFragment, SecurityCodeFragment.newInstance(qr))
                .commit();

        // The scanner and instructions are hidden so the replacing fragment is the visible
        // content.
        mQrCodeReaderView.setVisibility(View.INVISIBLE);
        mInstructionTextView.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                // Leaving with the Up button reports RESULT_OK with an empty intent.
                setResult(RESULT_OK, new Intent());
                finish();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs from onCreate and again after the camera permission is granted. It locks portrait, uses
     * the back camera and refocuses every 2000 ms.
     */
    private void initForParentApp() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mQrCodeReaderView = findViewById(R.id.qr_decoder_view);
        mQrCodeReaderView.setVisibility(View.VISIBLE);

        mQrCodeReaderView.setOnQRCodeReadListener(this);
        mQrCodeReaderView.setQRDecodingEnabled(true);
        mQrCodeReaderView.setAutofocusInterval(2000L);
        mQrCodeReaderView.setBackCamera();

        mInstructionTextView.setText(getResources().getString(R.string.pairing_to_tablet_instruction));
    }

}
