package com.belnotia.interactive.testwebrtc.Adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnotia.interactive.testwebrtc.R;
import com.belnotia.interactive.testwebrtc.WebRCT.WebRTC.Constants;
import com.belnotia.interactive.testwebrtc.WebRCT.WebRTC.DataBase.DAO.ItemDAO;
import com.belnotia.interactive.testwebrtc.WebRCT.WebRTC.Model.Item;
import com.belnotia.interactive.testwebrtc.WebRCT.WebRTC.WebRtcService;

import java.util.ArrayList;

/**
 * Lists child devices, showing each name with a connection icon that updates when the service
 * broadcasts that device's state.
 */
public class AdapterListChild extends BaseAdapter {

    Context context;
    ArrayList<Item> listItem;

    public AdapterListChild(Context context) {
        this.context =context;
        // Items are read from the database once here, so later database changes only show up in a
        // new adapter.
        listItem = new ItemDAO(context).getListitem();


    }

    public AdapterListChild(ArrayList<Item> listItem, Context context) {
        this.listItem = listItem;
        this.context = context;

    }


    @Override
    public int getCount() {
        return listItem.size();
    }

    @Override
    public Object getItem(int position) {
        return listItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Item item = this.listItem.get(position);
        final ConstraintLayout layout;

        if (convertView == null) {
            layout = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.child_list_item_tab, null);

        } else {
            layout = (ConstraintLayout) convertView;
        }
        TextView name = layout.findViewById(R.id.tvNameTab);
        final ImageView ivConnect = layout.findViewById(R.id.ivConnection);
        // Reset to the default icon and no state first, because a recycled row may still show the
        // previous device's state. The row also keeps the item it now shows.
        ivConnect.setImageResource(R.mipmap.tab_etat3);
        layout.setTag(null);
        layout.setTag(R.id.tvNameTab, item);
        name.setText(item.getName());

        // ask the service whether this child device is connected
        Intent intent = new Intent(context, WebRtcService.class);
        intent.setAction(Constants.IS_CONNECTED);
        intent.putExtra("childUID", item.getDevice_id());
        // The service is asked for this device's state every time the row is bound; the answer
        // comes back asynchronously as a broadcast.
        context.startService(intent);

        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Every row listens for the same action and receives every reply, so only replies
                // for this row's device id are applied. The first one ends this receiver, and it is
                // applied only while the row still shows this item.
                if (intent.getStringExtra("childUID").equals(item.getDevice_id())) {
                    context.unregisterReceiver(this);
                    if (layout.getTag(R.id.tvNameTab) != item) {
                        return;
                    }
                    if (intent.getBooleanExtra("connected",false)) {
                        ivConnect.setImageResource(R.mipmap.tab_etat1);
                        // The tag holds the last reported state as a Boolean and stays unset until
                        // a reply arrives.
                        layout.setTag(true);
                    }else {
                        ivConnect.setImageResource(R.mipmap.tab_etat3);
                        layout.setTag(false);
                    }
                }


            }
        }, new IntentFilter(Constants.IS_CONNECTED));


        return layout;
    }
}
