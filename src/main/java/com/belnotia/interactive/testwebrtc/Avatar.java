/*
 * Maps an avatar index to a drawable and decodes the set, with getSize and getBitmaps reading one
 * array, so entry i of the returned list is avatar i.
 */
package com.belnotia.interactive.testwebrtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The parent avatars; the index of one is what NewParentActivity stores as "parentAvatar".
 */
public class Avatar {

    private static final int[] AVATARS = {
            R.drawable.avatar_1, R.drawable.avatar_2, R.drawable.avatar_3, R.drawable.avatar_4, R.drawable.avatar_5
    };

    public static int getSize() {
        return AVATARS.length;
    }

    public static List<Bitmap> getBitmaps(Context context) {
        List<Bitmap> bitmaps = new ArrayList<>();
        for (int avatar : AVATARS) {
            // Each call decodes every avatar again, in array order.
            bitmaps.add(BitmapFactory.decodeResource(context.getResources(), avatar));
        }
        return bitmaps;
    }
}
