/*
 * Lets a parent enter a name and pick an avatar, stores both in shared preferences, then opens
 * ListChild. Saved values prefill the form when the screen is shown again, and two arrow images
 * cycle the avatar pager with wrap-around at both ends. Pressing next with an empty name only
 * shows an error. Otherwise it starts ListChild, saves firstrun as false along with the name and
 * the avatar index, and finishes this activity.
 */
package com.belnotia.interactive.testwebrtc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.belnotia.interactive.testwebrtc.Adapter.AvatarPagerAdapter;

public class NewParentActivity extends AppCompatActivity {

    private static final int REQUEST_IMAGE_CAPTURE = 542;
    SharedPreferences sharedPreferences;
    private EditText etNameParent;
    private ImageButton ibNPNext;
    private ViewPager vpAvatar;
    private ImageView ivAvatarNext;
    private ImageView ivAvatarPrevious;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_parent);

        // The same preferences file is read here for prefill and written by the next button.
        sharedPreferences = getSharedPreferences("KurioConnect", MODE_PRIVATE);

        ibNPNext = findViewById(R.id.ibNPNext);
        etNameParent = findViewById(R.id.etNameParent);
        vpAvatar = findViewById(R.id.vpAvatar);
        ivAvatarNext = findViewById(R.id.ivAvatarNext);
        ivAvatarPrevious = findViewById(R.id.ivAvatarPrevious);

        if (sharedPreferences.contains("parentName")) {
            etNameParent.setText(sharedPreferences.getString("parentName", ""));
        }

        // The adapter must be set before the saved avatar index is restored below, because
        // ViewPager ignores setCurrentItem when it has no adapter.
        vpAvatar.setAdapter(new AvatarPagerAdapter(Avatar.getBitmaps(this), this));

        ibNPNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(etNameParent.getText())) {
                    Intent intent = new Intent(getApplicationContext(), ListChild.class);
                    startActivity(intent);

                    sharedPreferences = getSharedPreferences("KurioConnect", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("firstrun", false);
                    editor.putString("parentName", NewParentActivity.this.etNameParent.getText().toString());
                    // Stored as a page index of vpAvatar and restored into the pager on the next
                    // visit.
                    editor.putInt("parentAvatar", vpAvatar.getCurrentItem());
                    editor.apply();

                    finish();
                } else {
                    etNameParent.setError(getString(R.string.must_have_name));
                }
            }
        });

        if (sharedPreferences.contains("parentAvatar")) {
            vpAvatar.setCurrentItem(sharedPreferences.getInt("parentAvatar", 0));
        }

        ivAvatarNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentItemIndex = vpAvatar.getCurrentItem();

                // Wraps forward: with N avatars, a tap at index N-1 goes to index 0.
                if (currentItemIndex == Avatar.getSize() - 1) {
                    vpAvatar.setCurrentItem(0);
                } else {
                    vpAvatar.setCurrentItem(currentItemIndex + 1);
                }
            }
        });

        ivAvatarPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentItemIndex = vpAvatar.getCurrentItem();

                // Wraps backward: a tap at index 0 goes to index N-1 for N avatars.
                if (currentItemIndex == 0) {
                    vpAvatar.setCurrentItem(Avatar.getSize() - 1);
                } else {
                    vpAvatar.setCurrentItem(currentItemIndex - 1);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
