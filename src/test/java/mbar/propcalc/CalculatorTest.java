/*
 * Drives the proportion calculator through AppScreen as a user would. Calculate fills the one
 * empty field, shows the formula and saves a history row. Flipping between direct and inverse
 * proportion solves again, bad input opens an error dialog, and the delete buttons empty fields.
 * The formula panel hides while the keyboard is up, and result colours follow focus and edits.
 * JUnit makes a new instance per test, so each test starts its own activity and closes it
 * afterwards.
 */
package mbar.propcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import common.base.AppIds;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class CalculatorTest {
    /**
     * The colour of a solved value. NORMAL_COLOR is that of a typed or cleared field, and
     * HistoryTest reuses both.
     */
    static final int RESULT_COLOR = 0xFFFFB74D;
    static final int NORMAL_COLOR = 0xFFE8EAED;

    private final AppScreen screen = new AppScreen();

    @After
    public void close() {
        // Closing lets the process lifecycle see this activity end before the next test's start.
        screen.close();
    }

    private String formula(int fraction, int part) {
        // Searches inside the formula frame, because each fraction reuses the same upper and lower
        // ids.
        return AppScreen.textOf(screen.activity.findViewById(R.id.main_formula_frame).findViewById(fraction), part);
    }

    @Test
    public void directProportionFillsTheMissingFieldShowsItsFormulaAndSavesIt() {
        // Direct proportion reads 2/3 = 4/x, so x = 4 · 3 / 2 = 6, shown as 6.0 in the last field.
        screen.type("2", "4", "3", "");
        screen.click(R.id.main_button_calculate);

        assertEquals("6.0", screen.text(R.id.main_value_2_2));
        assertEquals(RESULT_COLOR, screen.textView(R.id.main_value_2_2).getCurrentTextColor());
        assertEquals("2.0", formula(R.id.formula_left_fraction, R.id.fraction_upper));
        assertEquals("3.0", formula(R.id.formula_left_fraction, R.id.fraction_lower));
        assertEquals("4.0", formula(R.id.formula_right_fraction, R.id.fraction_upper));
        assertEquals("x", formula(R.id.formula_right_fraction, R.id.fraction_lower));
        // The result fraction shows the working, 4.0 . 3.0 over 2.0, with a dot for the product.
        assertEquals("4.0 . 3.0", formula(R.id.formula_result_fraction, R.id.fraction_upper));
        assertEquals("2.0", formula(R.id.formula_result_fraction, R.id.fraction_lower));
        assertEquals("6.0", screen.text(R.id.formula_result_text));

        // One calculation stores one row whose fourth value is the result, and the history list's
        // adapter already counts it.
        assertEquals(1, screen.activity.database.loadHistory().size());
        assertEquals(6f, screen.activity.database.loadHistory().get(0).value4, 0f);
        assertEquals(1, historyList().getAdapter().getItemCount());
    }

    private androidx.recyclerview.widget.RecyclerView historyList() {
        // The history fragment's root view is the RecyclerView itself.
        return (androidx.recyclerview.widget.RecyclerView) screen.activity.getHistoryFragment().getView();
    }

    @Test
    public void inverseProportionFlipsTheButtonAndSolvesAgainOnEachFlip() {
        // The first click switches to inverse proportion and to the up-down arrows icon.
        screen.click(R.id.main_proportion_button);
        assertEquals("Inverse proportion", screen.text(R.id.main_text_prop));
        assertEquals(R.drawable.ic_arrow_updown, screen.image(R.id.main_proportion_button));

        screen.type("2", "4", "3", "");
        screen.click(R.id.main_button_calculate);
        // Inverse proportion reads 2 · 4 = 3 · x, so x = 8 / 3, which is 2.6666667 as a float.
        assertEquals("2.6666667", screen.text(R.id.main_value_2_2));

        // Flipping back solves the same inputs again without a calculate click. This gives 6.0 and
        // a second saved row.
        screen.click(R.id.main_proportion_button);
        assertEquals("Direct proportion", screen.text(R.id.main_text_prop));
        assertEquals(R.drawable.ic_arrow_upup, screen.image(R.id.main_proportion_button));
        assertEquals("6.0", screen.text(R.id.main_value_2_2));
        assertEquals(2, screen.activity.database.loadHistory().size());
    }

    @Test
    public void noBlankTwoBlanksOrAZeroShowTheInputError() {
        Dialog previous = null;
        // Three inputs: all four filled, two blanks, and a zero among the values. Each must open a
        // new error dialog and save nothing.
        for (String[] input : new String[][] {{"2", "4", "3", "5"}, {"2", "4", "", ""}, {"2", "0", "3", ""}}) {
            screen.type(input);
            screen.click(R.id.main_button_calculate);

            // assertNotSame proves that each round opens its own dialog, rather than the test
            // reading the previous one.
            assertNotSame(previous, AppScreen.latestDialog());
            previous = AppScreen.latestDialog();
            assertEquals("Input error", AppScreen.dialogText(AppIds.dialogTitle));
            assertEquals(screen.activity.getString(R.string.main_input_error_text), AppScreen.dialogText(AppIds.choiceMessage));
            // A touch outside leaves the dialog open, so only the confirm button closes it.
            previous.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
            assertTrue(previous.isShowing());
            AppScreen.clickInDialog(AppIds.confirmButton);
        }
        assertTrue(screen.activity.database.loadHistory().isEmpty());
    }

    @Test
    public void clearingAFieldClearsTheResultAndToolbarDeleteClearsAll() {
        screen.type("2", "4", "3", "");
        screen.click(R.id.main_button_calculate);
        // The delete beside the first field clears that field and the solved one, and leaves the
        // other inputs as typed.
        screen.click(R.id.main_delete_1_1);
        assertEquals("", screen.text(R.id.main_value_1_1));
        assertEquals("", screen.text(R.id.main_value_2_2));
        assertEquals("4", screen.text(R.id.main_value_1_2));

        screen.type("2", "4", "3", "");
        screen.click(R.id.main_button_calculate);
        // The toolbar delete empties all four fields and restores the normal colour, also on the
        // field that held the result.
        screen.click(R.id.toolbar_button_delete);
        for (int field : AppScreen.FIELDS) {
            assertEquals("", screen.text(field));
            assertEquals(NORMAL_COLOR, screen.textView(field).getCurrentTextColor());
        }
    }

    @Test
    public void formulaPanelFollowsTheKeyboard() throws Exception {
        // Without a result there is no formula, so the button opens a dialog titled "No formula".
        screen.click(R.id.main_button_formula);
        assertEquals("No formula", AppScreen.dialogText(AppIds.dialogTitle));

        screen.type("2", "4", "3", "");
        screen.click(R.id.main_button_calculate);
        screen.click(R.id.main_button_formula);
        assertEquals("Hide formula", screen.text(R.id.main_button_formula));

        View content = screen.activity.findViewById(R.id.fragment_main_content);
        View formulaFrame = screen.activity.findViewById(R.id.main_formula_frame);
        View barFrame = screen.activity.findViewById(R.id.main_mbar_button_frame);
        // The height after setup counts as keyboard down; half of it stands for the keyboard being
        // up.
        int height = content.getHeight();
        layOut(content, height / 2);
        // A shorter content area hides the formula and bar frames, and the button then offers to
        // show the formula.
        assertEquals(View.GONE, formulaFrame.getVisibility());
        assertEquals(View.GONE, barFrame.getVisibility());
        assertEquals("Show formula", screen.text(R.id.main_button_formula));

        layOut(content, height);
        // The frames return only after a wait, so the test sleeps and then idles the main looper.
        Thread.sleep(1000);
        AppScreen.idle();
        assertEquals(View.VISIBLE, formulaFrame.getVisibility());
        assertEquals(View.VISIBLE, barFrame.getVisibility());
        assertEquals("Hide formula", screen.text(R.id.main_button_formula));
    }

    /** A layout pass at the given height, as when the keyboard comes up (smaller) or goes down. */
    private static void layOut(View content, int height) {
        // Keeps the left, top and right edges, sets only the bottom, then fires the global-layout
        // callback so view-tree listeners see the new size.
        content.layout(content.getLeft(), content.getTop(), content.getRight(), content.getTop() + height);
        content.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    @Test
    public void typingElsewhereEmptiesTheResultAndFocusingItRestoresItsColour() {
        screen.type("2", "4", "3", "");
        screen.click(R.id.main_button_calculate);
        // Editing another field after a result empties the result field.
        screen.textView(R.id.main_value_1_1).setText("5");
        assertEquals("", screen.text(R.id.main_value_2_2));

        screen.click(R.id.main_button_calculate);
        // 5/3 = 4/x gives x = 4 · 3 / 5 = 2.4.
        assertEquals("2.4", screen.text(R.id.main_value_2_2));
        screen.textView(R.id.main_value_2_2).requestFocus();
        assertEquals(NORMAL_COLOR, screen.textView(R.id.main_value_2_2).getCurrentTextColor());
    }
}
