/*
 * Shows the start screen with its toolbar and a plain list of gallery titles read from one string
 * array. On a tap it looks up the class name at the same index in a second array and starts that
 * screen. The base class calls setContentView() and sets up the toolbar before this onCreate
 * continues.
 */
package com.mivorio.dev825100.app981666;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The start screen: lists the galleries by title and opens the one tapped.
 */
public class MainActivity extends MivorioActivity implements AdapterView.OnItemClickListener {

    @Override
    protected void setContentView() {
        setContentView(R.layout.main);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the toolbar is already the support action bar and the
        // title goes onto it rather than onto the window.
        setToolbarTitle(R.string.app_name);
        ListView list = findViewById(R.id.gallery_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.main_gallery_titles)));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // main_gallery_titles and main_gallery_classes must match in length and order: tapping
            // row 2 starts the class named at index 2, and a name that cannot be loaded leaves the
            // tap with no effect.
            Class<?> c = Class.forName(getResources().getStringArray(R.array.main_gallery_classes)[position]);
            ActivityLauncher.start(this, new Intent(this, c));
        } catch (ClassNotFoundException e) {
            // ignore
        }
    }
}
