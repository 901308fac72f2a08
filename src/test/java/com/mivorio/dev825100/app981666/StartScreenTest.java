/*
 * Checks that the start screen's list shows the four gallery titles in order and that tapping each
 * row starts the matching gallery screen. The started screen is read back from the record that
 * Robolectric keeps of the activity's started intents.
 */
package com.mivorio.dev825100.app981666;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    @Test
    public void listsTheFourGalleriesAndOpensEach() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.gallery_list);
        String[] titles = {"Goodbye Cards", "Farewell Notes", "See You Soon", "Until Next Time"};
        Class<?>[] screens = {Gallery203872.class, Gallery203873.class, Gallery203874_Content.class, Gallery203875.class};
        // Measuring and laying out the list makes it create its row views; getChildAt would return
        // null before this.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) list.getChildAt(i)).getText().toString());
            list.performItemClick(list.getChildAt(i), i, i);
            // Each tap's intent is taken from the record before the next tap, so row i is paired
            // with screens[i].
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }
}
