/*
 * Shows one tab at a time in frContainer: each button builds a new fragment for its tab and swaps
 * it in, and a fresh launch starts on the home tab.
 */
package com.quarorio.bracelet;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Main screen with two tabs: home (frAnasayfa), shown first, and favourites (frFavorite).
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.btnAnasayfa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sekmeGoster(new frAnasayfa());
            }
        });

        findViewById(R.id.btnFavorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sekmeGoster(new frFavorite());
            }
        });

        // Skipped after recreation, when the fragment manager already restores the tab that was
        // shown.
        if (savedInstanceState == null) {
            sekmeGoster(new frAnasayfa());
        }
    }

    private void sekmeGoster(Fragment fragment) {
        // commit is asynchronous, so the new fragment appears only once the main looper runs.
        getSupportFragmentManager().beginTransaction().replace(R.id.frContainer, fragment).commit();
    }
}
