/*
 * Fills a four-column grid with one item per thumbnail resource, each tagged with its list index.
 * The open button reads the adapter's selection and starts CropImageActivity with that index as
 * "itemID". If nothing is selected, the button does nothing.
 */
package com.quametor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galaxyparallax.cflowers.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher screen: the bundled wallpapers as thumbnails; the button opens the crop screen for the
 * selected one.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * The order of these resources matters: a thumbnail's position here is the item index sent to
     * the crop screen.
     */
    static final int[] THUMBNAILS = {R.drawable.thumb_a0, R.drawable.thumb_a1, R.drawable.thumb_a2,
            R.drawable.thumb_a3, R.drawable.thumb_a4, R.drawable.thumb_a5, R.drawable.thumb_a6,
            R.drawable.thumb_a7};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        List<ImageItem> items = new ArrayList<>();
        for (int i = 0; i < THUMBNAILS.length; i++) {
            // i is both the grid position and the id the item carries.
            items.add(new ImageItem(THUMBNAILS[i], i));
        }
        final ImageAdapter adapter = new ImageAdapter(this, items);
        RecyclerView list = findViewById(R.id.image_list);
        list.setLayoutManager(new GridLayoutManager(this, 4));
        list.setAdapter(adapter);
        findViewById(R.id.open_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = adapter.getSelectedPosition();
                // NO_POSITION means no selection yet, so no screen is started.
                if (position != RecyclerView.NO_POSITION) {
                    // The adapter position is passed as the item id, so it must stay aligned with
                    // THUMBNAILS.
                    startActivity(new Intent(MainActivity.this, CropImageActivity.class)
                            .putExtra("itemID", position));
                }
            }
        });
    }
}
