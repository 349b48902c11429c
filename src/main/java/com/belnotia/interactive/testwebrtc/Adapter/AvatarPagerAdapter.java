/*
 * Shows a list of bitmaps one page at a time. For each requested position it inflates an
 * item_avatar view, sets the bitmap at that index on its image, adds the view to the pager
 * container and returns the view itself as the page key. Because the key is the view,
 * isViewFromObject compares the two by equality, and destroyItem casts the key back to a View to
 * remove it from the container.
 */
package com.belnotia.interactive.testwebrtc.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belnotia.interactive.testwebrtc.R;

import java.util.List;

public class AvatarPagerAdapter extends PagerAdapter {

    private final List<Bitmap> avatars;
    private Context mContext;

    private LayoutInflater mLayoutInflater;

    public AvatarPagerAdapter(List<Bitmap> avatars, Context mContext) {
        this.avatars = avatars;
        this.mContext = mContext;
        mLayoutInflater  = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return avatars.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {


        if(position<=avatars.size()) {

            // Inflated with attachToRoot false so the view is attached only once, by the addView
            // call below.
            View itemView = mLayoutInflater.inflate(R.layout.item_avatar, container,false);
            ImageView imageView = itemView.findViewById(R.id.img_item);
            imageView.setImageBitmap(avatars.get(position));

            container.addView(itemView);

            return itemView;

        } else {
            View itemView = mLayoutInflater.inflate(R.layout.item_avatar, container,false);
            container.addView(itemView);

            return itemView;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView((View) object);

    }

}
