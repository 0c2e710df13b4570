/*
 * Supplies the scores pager with a single page: getItemCount reports 1, and createFragment builds
 * a new StandingsFragment for whatever position it is asked for.
 */
package com.valratro.alanperius.radioalan;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public class ScoresPagerAdapter extends FragmentStateAdapter {

    public ScoresPagerAdapter(@NonNull FragmentActivity fa) {
        super(fa);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return new StandingsFragment();
    }

    @Override
    public int getItemCount() {
        return 1;
    }
}
