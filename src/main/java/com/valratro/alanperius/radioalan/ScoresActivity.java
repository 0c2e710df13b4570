/*
 * Hosts the scores screen: a ViewPager2 filled by ScoresPagerAdapter, kept in step with a bottom
 * navigation bar. Selecting the standings item pages to position 0, any page change reselects that
 * item, and the last call in onCreate marks it selected at start.
 */
package com.valratro.alanperius.radioalan;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class ScoresActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scores);

        ViewPager2 viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new ScoresPagerAdapter(this));

        BottomNavigationView bottomNav = findViewById(R.id.bottomNav);
        bottomNav.setOnItemSelectedListener((MenuItem item) -> {
            int id = item.getItemId();
            if (id == R.id.nav_standings) {
                viewPager.setCurrentItem(0, true);
                return true;
            }
            // Any other menu item is refused, so the bar does not show it as selected.
            return false;
        });

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                bottomNav.setSelectedItemId(R.id.nav_standings);
            }
        });

        bottomNav.setSelectedItemId(R.id.nav_standings);
    }
}
