/*
 * Shows the terms of use, read from a raw resource, in a WebView and moves on to NewParentActivity
 * only when the acceptance box is ticked. onCreate reads the whole resource into a string with
 * readTextFromResource, loads that string as HTML and wires up the next button. The button checks
 * the box at the moment of the click rather than when the box changes.
 */
package com.belnotia.interactive.testwebrtc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageButton;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TermeOfUseActivity extends AppCompatActivity {


    private CheckBox cbIHR;
    private ImageButton ibTOUNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_terme_of_use);

        cbIHR = findViewById(R.id.cbIHR);
        ibTOUNext = findViewById(R.id.ibTOUNext);

        WebView wv = findViewById(R.id.web_general_conditions);

        wv.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }


        });

        String data =  readTextFromResource(getApplicationContext(), R.raw.tos);

      wv.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);

        ibTOUNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cbIHR.isChecked()){
                    Intent intent = new Intent(getApplicationContext(),NewParentActivity.class);
                    startActivity(intent);
                    // Finishing removes this screen from the back stack, so going back from
                    // NewParentActivity does not show the terms again.
                    finish();
                }else {
                    // A one-space message is passed so the box shows its error marker without any
                    // text.
                    cbIHR.setError(" ");
                }

            }
        });
    }

    /**
     * Copies the resource one byte at a time until read returns -1. It then turns the bytes into a
     * String with ByteArrayOutputStream.toString, which decodes them with the platform default
     * charset.
     */
    public static String readTextFromResource(Context context, int ressourceID) {
        InputStream raw = context.getResources().openRawResource(ressourceID);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        int i;
        try {
            i = raw.read();
            while (i != -1)
            {
                stream.write(i);
                i = raw.read();
            }
            raw.close();
        } catch (IOException e) {
            // read errors are ignored; whatever was read so far is returned
        }
        return stream.toString();
    }

}
