/*
 * Checks that the calculator solves each blanked slot of both proportion kinds, filling the field
 * and drawing the formula panel, and that a leading number is read from text. One AppScreen is
 * shared: the direct cases run first, the proportion button is clicked, then the inverse cases run
 * on the same screen before it is closed.
 */
package mbar.propcalc;

import static org.junit.Assert.assertEquals;

import android.view.View;
import app.util.TextUtil;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Each missing slot of each proportion kind is its own formula, in the field and in the formula panel. */
@RunWith(AppTestRunner.class)
public class ProportionRulesTest {
    /**
     * Indexed by each case's second entry, so 0 picks the left fraction and 1 the right.
     */
    private static final int[] FRACTIONS = {R.id.formula_left_fraction, R.id.formula_right_fraction};

    @Test
    public void everyMissingSlotOfBothKindsIsSolvedAndShownByItsOwnFormula() {
        // direct: A/B = C/D read as 2/3 = 4/6; inverse: 2 . 6 = 3 . 4
        String[] direct = {"2.0", "4.0", "3.0", "6.0"};
        // Slot order follows the fields, so moving 6.0 to the second slot keeps the products equal
        // for the inverse rule.
        String[] inverse = {"2.0", "6.0", "3.0", "4.0"};
        // slot, the fraction and part that shows x, the result fraction's upper and lower text
        Object[][] directCases = {
            {0, 0, R.id.fraction_upper, "4.0 . 3.0", "6.0"},
            {1, 1, R.id.fraction_upper, "2.0 . 6.0", "3.0"},
            {2, 0, R.id.fraction_lower, "2.0 . 6.0", "4.0"},
            {3, 1, R.id.fraction_lower, "4.0 . 3.0", "2.0"}};
        // For example, blanking slot 1 leaves 2 . x = 3 . 4, so the result fraction is 3.0 . 4.0
        // over 2.0 and x is 6.0.
        Object[][] inverseCases = {
            {0, 0, R.id.fraction_upper, "3.0 . 4.0", "6.0"},
            {1, 1, R.id.fraction_lower, "3.0 . 4.0", "2.0"},
            {2, 0, R.id.fraction_lower, "2.0 . 6.0", "4.0"},
            {3, 1, R.id.fraction_upper, "2.0 . 6.0", "3.0"}};
        AppScreen screen = new AppScreen();
        solveEach(screen, direct, directCases);
        screen.click(R.id.main_proportion_button);
        solveEach(screen, inverse, inverseCases);
        screen.close();
    }

    /**
     * Each case blanks one slot in a clone, so values still holds the expected answer, then types
     * the rest, calculates and compares the field, the x position and the result fraction and
     * text.
     */
    private static void solveEach(AppScreen screen, String[] values, Object[][] cases) {
        View frame = screen.activity.findViewById(R.id.main_formula_frame);
        for (Object[] c : cases) {
            int slot = (int) c[0];
            String[] input = values.clone();
            input[slot] = "";
            // Clicked before typing each case, so every case starts from the same point rather
            // than from the previous case's solved fields.
            screen.click(R.id.toolbar_button_delete);
            screen.type(input);
            screen.click(R.id.main_button_calculate);

            // The blanked field must end up holding the original value, such as 2.0 for direct
            // slot 0.
            assertEquals(values[slot], screen.text(AppScreen.FIELDS[slot]));
            View xFraction = frame.findViewById(FRACTIONS[(int) c[1]]);
            assertEquals("x", AppScreen.textOf(xFraction, (int) c[2]));
            View result = frame.findViewById(R.id.formula_result_fraction);
            assertEquals(c[3], AppScreen.textOf(result, R.id.fraction_upper));
            assertEquals(c[4], AppScreen.textOf(result, R.id.fraction_lower));
            assertEquals(values[slot], screen.text(R.id.formula_result_text));
        }
    }

    @Test
    public void leadingFloatReadsTheNumberAtTheStart() {
        assertEquals(12.5f, TextUtil.parseLeadingFloat("12.5kg"), 0f);
        // A comma is read as the decimal point, and blank text or text without a leading number
        // gives 0.
        assertEquals(3.75f, TextUtil.parseLeadingFloat("3,75"), 0f);
        assertEquals(0f, TextUtil.parseLeadingFloat("  "), 0f);
        assertEquals(0f, TextUtil.parseLeadingFloat("kg"), 0f);
    }
}
