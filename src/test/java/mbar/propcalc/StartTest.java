/*
 * Starts the main activity through Robolectric's full setup and checks what startup produced: the
 * named database with its module and setting tables, the toolbar title, two tabs, the four value
 * fields and the bar in the button frame. The controller is paused, stopped and destroyed at the
 * end so the activity does not outlive the test.
 */
package mbar.propcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.Toolbar;
import com.google.android.material.tabs.TabLayout;
import mbar.platformx.data.PlatformDatabase;
import mbar.platformx.ui.controls.MbarBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class StartTest {
    @Test
    public void appStartsWithItsDatabaseToolbarTabsAndCalculator() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        // Looked up by name only after setup, so the two tables must already exist once activity
        // startup has run.
        PlatformDatabase db = PlatformDatabase.getInstance("app.db");
        assertTrue(db.hasTable("DB_MODULE"));
        assertTrue(db.hasTable("DB_SETTING"));

        assertEquals("PropCalc", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Calculator", tabs.getTabAt(0).getText().toString());
        assertEquals("History", tabs.getTabAt(1).getText().toString());

        for (int id : new int[] {R.id.main_value_1_1, R.id.main_value_1_2, R.id.main_value_2_1, R.id.main_value_2_2}) {
            assertNotNull(activity.findViewById(id));
        }
        // The bar is taken as the frame's first child, so the cast fails if another view is placed
        // before it.
        MbarBar bar = (MbarBar) ((android.view.ViewGroup) activity.findViewById(R.id.main_mbar_button_frame)).getChildAt(0);
        assertNotNull(bar.findViewById(R.id.mbar_contact_button));
        controller.pause().stop().destroy();
    }
}
