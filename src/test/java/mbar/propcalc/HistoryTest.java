/*
 * Checks the history page. Rows appear newest first with their values, colours and icons, and they
 * survive a restart. Tapping a row restores it into the calculator, and the pin toggles the stored
 * favourite. The toolbar delete asks before clearing, back leaves the history page first, and
 * HistoryDatabase loads and clears. Most tests first make two rows with calculateTwice, then open
 * the history page of the view pager.
 */
package mbar.propcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import common.base.AppIds;
import java.util.List;
import mbar.propcalc.history.HistoryDatabase;
import mbar.propcalc.history.HistoryRecord;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class HistoryTest {
    /**
     * Not final, because one test closes this screen and builds a new one to act as a restart.
     */
    private AppScreen screen = new AppScreen();

    @After
    public void close() {
        screen.close();
    }

    /** A direct 2, 4, 3 calculation, then the flip that solves it again as an inverse one: two rows. */
    private void calculateTwice() {
        screen.type("2", "4", "3", "");
        screen.click(R.id.main_button_calculate);
        // The flip solves the same values as an inverse proportion and saves them as a second,
        // newer row.
        screen.click(R.id.main_proportion_button);
    }

    private RecyclerView showHistory() {
        // Page 1 of the view pager is the history, and page 0 the calculator.
        screen.activity.viewPager.setCurrentItem(1);
        // Idling lets the page change and the list layout finish before the list is read.
        AppScreen.idle();
        return (RecyclerView) screen.activity.getHistoryFragment().getView();
    }

    @Test
    public void historyListsTheCalculationsNewestFirstAlsoAfterARestart() {
        calculateTwice();
        RecyclerView list = showHistory();
        assertEquals(2, list.getAdapter().getItemCount());
        // Child 0 is the newest row, the inverse 2, 4, 3 with result 2.6666667.
        View newest = list.getChildAt(0);
        assertEquals("2.0", AppScreen.textOf(newest, R.id.history_listitem_value_1));
        assertEquals("4.0", AppScreen.textOf(newest, R.id.history_listitem_value_2));
        assertEquals("3.0", AppScreen.textOf(newest, R.id.history_listitem_value_3));
        assertEquals("2.6666667", AppScreen.textOf(newest, R.id.history_listitem_value_4));
        // Only the solved value has the result colour; the given values keep the normal one.
        assertEquals(CalculatorTest.RESULT_COLOR, ((TextView) newest.findViewById(R.id.history_listitem_value_4)).getCurrentTextColor());
        assertEquals(CalculatorTest.NORMAL_COLOR, ((TextView) newest.findViewById(R.id.history_listitem_value_1)).getCurrentTextColor());
        assertEquals(R.drawable.ic_arrow_updown, AppScreen.imageOf(newest, R.id.history_listitem_proportion_icon));
        // pin_outline marks a row that is not a favourite, and pin marks one that is.
        assertEquals(R.drawable.pin_outline, AppScreen.imageOf(newest, R.id.history_listitem_favorite_button));
        // The older direct row comes next, with result 6.0 and the up-up arrows icon.
        assertEquals("6.0", AppScreen.textOf(list.getChildAt(1), R.id.history_listitem_value_4));
        assertEquals(R.drawable.ic_arrow_upup, AppScreen.imageOf(list.getChildAt(1), R.id.history_listitem_proportion_icon));

        // A new AppScreen after closing acts as a restart, and the two rows come back from the
        // database.
        screen.close();
        screen = new AppScreen();
        list = showHistory();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("2.6666667", AppScreen.textOf(list.getChildAt(0), R.id.history_listitem_value_4));
    }

    @Test
    public void tappingARowRestoresItIntoTheCalculatorOverAResultAndItsFormulaAlsoAfterARecreation() throws Exception {
        // Recreating first checks that a history tap still works on a recreated activity.
        screen.recreate();
        calculateTwice();
        screen.click(R.id.toolbar_button_delete);
        // The proportion is still inverse after the flip, so 5 · 4 = x · 10 gives x = 2.0 in the
        // third field.
        screen.type("5", "4", "", "10");
        screen.click(R.id.main_button_calculate);
        assertEquals("2.0", screen.text(R.id.main_value_2_1));
        // The keyboard is down, so the formula of that result is shown.
        screen.activity.findViewById(R.id.fragment_main_content).getViewTreeObserver().dispatchOnGlobalLayout();
        // The layout callback at full height counts as keyboard down, and after the wait the
        // formula frame shows.
        Thread.sleep(1000);
        AppScreen.idle();
        View formulaFrame = screen.activity.findViewById(R.id.main_formula_frame);
        assertEquals(View.VISIBLE, formulaFrame.getVisibility());
        // Three rows now exist, so child 2 is the oldest, the direct 2, 4, 3 one.
        showHistory().getChildAt(2).performClick();
        AppScreen.idle();

        // Restoring a row over a shown result hides the formula and sets the button back to "Show
        // formula".
        assertEquals(View.GONE, formulaFrame.getVisibility());
        assertEquals("Show formula", screen.text(R.id.main_button_formula));

        // The tap also moves the pager back to the calculator page.
        assertEquals(0, screen.activity.viewPager.getCurrentItem());
        assertEquals("2.0", screen.text(R.id.main_value_1_1));
        assertEquals("4.0", screen.text(R.id.main_value_1_2));
        assertEquals("3.0", screen.text(R.id.main_value_2_1));
        assertEquals("6.0", screen.text(R.id.main_value_2_2));
        // The row's proportion comes back as well, switching from inverse to direct.
        assertEquals("Direct proportion", screen.text(R.id.main_text_prop));
    }

    @Test
    public void thePinFlipsTheStoredFavoriteAndRedrawsTheRow() {
        calculateTwice();
        RecyclerView list = showHistory();
        // Pinning the newest row flips only its stored favourite and redraws it with the filled
        // pin.
        list.getChildAt(0).findViewById(R.id.history_listitem_favorite_button).performClick();
        AppScreen.idle();
        assertTrue(screen.activity.database.loadHistory().get(0).favorite);
        assertFalse(screen.activity.database.loadHistory().get(1).favorite);
        assertEquals(R.drawable.pin, AppScreen.imageOf(list.getChildAt(0), R.id.history_listitem_favorite_button));

        // A second click flips the favourite back and restores the outline pin.
        list.getChildAt(0).findViewById(R.id.history_listitem_favorite_button).performClick();
        AppScreen.idle();
        assertFalse(screen.activity.database.loadHistory().get(0).favorite);
        assertEquals(R.drawable.pin_outline, AppScreen.imageOf(list.getChildAt(0), R.id.history_listitem_favorite_button));
    }

    @Test
    public void toolbarDeleteOnTheHistoryAsksAndOnlyTheFirstButtonClears() {
        calculateTwice();
        RecyclerView list = showHistory();
        screen.click(R.id.toolbar_button_delete);
        assertEquals("Delete history", AppScreen.dialogText(AppIds.dialogTitle));
        assertEquals("Delete all entries of the history?", AppScreen.dialogText(AppIds.choiceMessage));
        // The second choice button declines, so the rows stay in both the database and the list.
        AppScreen.clickInDialog(AppIds.secondChoiceButton);
        assertEquals(2, screen.activity.database.loadHistory().size());
        assertEquals(2, list.getAdapter().getItemCount());

        screen.click(R.id.toolbar_button_delete);
        // The first choice button confirms and empties both, the list's adapter included.
        AppScreen.clickInDialog(AppIds.firstChoiceButton);
        assertTrue(screen.activity.database.loadHistory().isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void backOnTheHistoryReturnsToTheCalculatorAndThenLeaves() {
        showHistory();
        // On the history page, back returns to the calculator without finishing; on the
        // calculator, back finishes the activity.
        screen.activity.onBackPressed();
        assertEquals(0, screen.activity.viewPager.getCurrentItem());
        assertFalse(screen.activity.isFinishing());
        screen.activity.onBackPressed();
        assertTrue(screen.activity.isFinishing());
    }

    @Test
    public void historyDatabaseLoadsAndClearsEmptyAndFilledTables() {
        HistoryDatabase database = screen.activity.database;
        assertTrue(database.loadHistory().isEmpty());
        // Clearing an empty table leaves it empty.
        database.clearHistory();
        assertTrue(database.loadHistory().isEmpty());

        calculateTwice();
        List<HistoryRecord> records = database.loadHistory();
        assertEquals(2, records.size());
        // Rows load newest first, so index 1 is the direct calculation.
        HistoryRecord direct = records.get(1);
        assertTrue(direct.rowId > 0);
        assertTrue(direct.timestamp > 0);
        assertEquals(2f, direct.value1, 0f);
        assertEquals(4f, direct.value2, 0f);
        assertEquals(3f, direct.value3, 0f);
        assertEquals(6f, direct.value4, 0f);
        // missing is 3 for the solved fourth value.
        assertEquals(3, direct.missing);
        // isProportional is true for the direct row and false for the inverse one.
        assertTrue(direct.isProportional());
        assertFalse(records.get(0).isProportional());
        assertFalse(direct.favorite);

        database.clearHistory();
        assertTrue(database.loadHistory().isEmpty());
    }
}
