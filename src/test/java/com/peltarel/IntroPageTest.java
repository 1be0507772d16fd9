/*
 * Checks under Robolectric that the intro screen builds a pager of three pages, and that its first
 * page shows an image plus the first intro title and message strings read from resources.
 */
package com.peltarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ImageView;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroPageTest {
    @Test
    public void firstIntroPageShowsItsImageAndTexts() {
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // The adapter count fixes how many intro pages there are, so adding or removing a page
        // means changing this 3.
        assertEquals(3, pager.getAdapter().getCount());
        assertNotNull(((ImageView) activity.findViewById(R.id.img)).getDrawable());
        // Texts are compared with the string resources rather than literals, so the check holds in
        // any locale the test runs in.
        assertEquals(activity.getString(R.string.title_intro_1), ((TextView) activity.findViewById(R.id.text1)).getText().toString());
        assertEquals(activity.getString(R.string.menssenge_intro_1), ((TextView) activity.findViewById(R.id.text2)).getText().toString());
    }
}
