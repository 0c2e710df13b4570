package com.valratro.alanperius.radioalan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StationsActivityTest {

    @Test
    public void listsTheSevenStationsInOrderWithPlayButtonsAndNoSpinner() {
        StationsActivity activity = Robolectric.buildActivity(StationsActivity.class).setup().get();
        assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        List<RadioStation> stations = StationsRepository.getStations();
        assertEquals(7, recycler.getChildCount());
        for (int i = 0; i < stations.size(); i++) {
            View row = recycler.getChildAt(i);
            assertEquals(stations.get(i).getName(), ((TextView) row.findViewById(R.id.tvName)).getText().toString());
            assertEquals(View.VISIBLE, row.findViewById(R.id.btnPlayPause).getVisibility());
            assertEquals(View.GONE, row.findViewById(R.id.progressPlay).getVisibility());
        }
    }
}
