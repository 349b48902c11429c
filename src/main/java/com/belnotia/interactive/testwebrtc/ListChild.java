/*
 * Lists paired child devices loaded from ItemDAO, and opens ControlActivity for a tapped row whose
 * view carries a true tag, passing that child's device id. Whenever the screen starts, restarts or
 * is pulled to refresh, it asks WebRtcService to connect to the server and rebuilds the list
 * adapter. If no child is stored, it launches PairingActivity at once, and a successful pairing
 * result reloads the list.
 */
package com.belnotia.interactive.testwebrtc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnotia.interactive.testwebrtc.Adapter.AdapterListChild;
import com.belnotia.interactive.testwebrtc.WebRCT.WebRTC.Constants;
import com.belnotia.interactive.testwebrtc.WebRCT.WebRTC.DataBase.DAO.ItemDAO;
import com.belnotia.interactive.testwebrtc.WebRCT.WebRTC.Model.Item;
import com.belnotia.interactive.testwebrtc.WebRCT.WebRTC.PairingActivity;
import com.belnotia.interactive.testwebrtc.WebRCT.WebRTC.WebRtcService;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

public class ListChild extends AppCompatActivity {
    private ListView lvListChild;
    private AdapterListChild adapterListChild;
    private Context context;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * A clicked position i indexes this list to find the device id, so it is re-read from ItemDAO
     * wherever the adapter is replaced.
     */
    ArrayList<Item> itemArrayList = new ArrayList<>();
    final Activity activity = this;
    private ImageView ivSettings;
    private ImageView ivDesk;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Analytics and crash reporting are set up here, before any Answers.getInstance() call
        // made from this screen.
        Fabric.with(this,new Answers(), new Crashlytics());
        setContentView(R.layout.activity_list_child);
        lvListChild = findViewById(R.id.LvListChild);
        itemArrayList = new ItemDAO(getApplicationContext()).getListitem();
        ivSettings = findViewById(R.id.ivSetting);
        ivDesk = findViewById(R.id.ivDesk);

        // The desk starts 800 pixels to the left and slides into place over 2000 ms.
        ivDesk.setTranslationX(-800);
        ivDesk.animate().translationXBy(800).setDuration(2000);


        lvListChild.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only rows whose view tag is Boolean true open the control screen; a missing or
                // false tag ignores the tap. The tag is cast, so it must be a Boolean.
                if (view.getTag() != null && (boolean) view.getTag()){
                    ImageView connection = view.findViewById(R.id.ivConnection);
                    TextView name = view.findViewById(R.id.tvNameTab);
                    // The row's ivConnection view is animated into the next screen as a shared
                    // element under the name "tabConnection".
                    Pair<View,String> pair2 = Pair.create(connection ,"tabConnection");
                    Bundle extras = new Bundle();
                    extras.putString("tvEmail",name.getText().toString());
                    Intent intent = new Intent(getApplicationContext(),ControlActivity.class);
                    intent.putExtras(extras);
                    // Position i must line up with itemArrayList, which holds the list most
                    // recently loaded from ItemDAO.
                    intent.putExtra("childPairing",itemArrayList.get(i).getDevice_id());

                    ActivityOptionsCompat options = ActivityOptionsCompat.
                            makeSceneTransitionAnimation(activity, pair2);
                    startActivity(intent, options.toBundle());
                }


            }
        });


        swipeRefreshLayout = findViewById(R.id.srlListChild);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Intent intent = new Intent(getApplicationContext(), WebRtcService.class);
                intent.setAction("ACTION_CONNECTION_TO_SERVER");
                startService(intent);
                // The adapter is replaced before the list is re-read, so after this callback the
                // click handler reads the freshly loaded items.
                lvListChild.setAdapter(new AdapterListChild(getApplicationContext()));
                itemArrayList = new ItemDAO(getApplicationContext()).getListitem();
                lvListChild.refreshDrawableState();
                // The spinner stops at once, because the reload runs synchronously inside this
                // callback.
                swipeRefreshLayout.setRefreshing(false);
                Answers.getInstance().logCustom(new CustomEvent("Refresh list child"));
            }
        });
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        ImageView ivAddChild = findViewById(R.id.ivAddChild);
        ivAddChild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PairingActivity.class);
                startActivityForResult(intent, Constants.REQUEST_PAIRING_ACTIVITY);
            }
        });

        ivSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), NewParentActivity.class);
                startActivity(intent);
            }
        });
        // An empty store on launch sends the user straight to pairing; a RESULT_OK from it reloads
        // the list in onActivityResult.
        itemArrayList = new ItemDAO(getApplicationContext()).getListitem();
        if (itemArrayList.size() == 0){
            Intent intent = new Intent(getApplicationContext(), PairingActivity.class);
            startActivityForResult(intent, Constants.REQUEST_PAIRING_ACTIVITY);
        }

    }

    @Override
    protected void onStart() {

        // Runs after onCreate and after every onRestart, so each visible start reconnects to the
        // server and rebuilds the adapter from itemArrayList.
        Intent intent = new Intent(getApplicationContext(), WebRtcService.class);
        intent.setAction("ACTION_CONNECTION_TO_SERVER");
        startService(intent);
        lvListChild.setAdapter(new AdapterListChild(itemArrayList,getApplicationContext()));
        super.onStart();



    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pairing reloads the list; a cancelled pairing leaves it as it was.
        if (requestCode == Constants.REQUEST_PAIRING_ACTIVITY && resultCode == RESULT_OK){
            lvListChild.setAdapter(new AdapterListChild(getApplicationContext()));
            itemArrayList = new ItemDAO(getApplicationContext()).getListitem();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this screen, for example after ControlActivity closes, asks the service
        // to reconnect and reloads the list.
        Intent intent = new Intent(getApplicationContext(), WebRtcService.class);
        intent.setAction("ACTION_CONNECTION_TO_SERVER");

        startService(intent);
        lvListChild.setAdapter(new AdapterListChild(getApplicationContext()));
            itemArrayList = new ItemDAO(getApplicationContext()).getListitem();
        lvListChild.refreshDrawableState();
    }
}
