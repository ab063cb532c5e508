/*
 * Full-screen viewer that picks an image from a shared static list by index. Picasso fetches the
 * address asynchronously, showing a placeholder meanwhile and an error image on failure.
 */
package com.velritra.wallet.play;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.velritra.wallet.R;

/**
 * Shows one gallery image full screen: the one at the "position" extra in GalleryActivity.images.
 */
public class ActivityImageView extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        ImageView imageView = (ImageView) findViewById(R.id.full_image);
        // A missing extra falls back to 0, the first image. An index outside the list throws at
        // get.
        int position = getIntent().getIntExtra("position", 0);
        Picasso.get().load(GalleryActivity.images.get(position).getUrl()).placeholder(R.drawable.action_placeholder).error(R.drawable.action_no_image).into(imageView);
    }
}
