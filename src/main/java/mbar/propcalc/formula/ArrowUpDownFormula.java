/*
 * Renders the solved-proportion display for the layout where the left fraction is A over B and the
 * right fraction D over C, with values ordered A, C, B, D. The constructor only hands the layout,
 * the four values and the index of the unknown to FormulaView. render then writes labels, numbers
 * and the answer into the views cached there.
 */
package mbar.propcalc.formula;

import android.view.ViewGroup;

import mbar.propcalc.R;

public class ArrowUpDownFormula extends FormulaView {

    //region Constructor

    public ArrowUpDownFormula(ViewGroup root, float[] values, int variant) {
        super(root, values, variant);
    }

    //endregion

    //region Methods

    @Override
    public void render() {
        icon.setImageResource(R.drawable.ic_arrow_updown);

        genericLeftUpper.setText("A");
        genericLeftLower.setText("B");
        genericRightUpper.setText("D");
        genericRightLower.setText("C");

        // Each slot compares its own index with variant, so "x" replaces exactly one value: A is
        // values[0], C values[1], B values[2], D values[3].
        leftUpper.setText(variant == 0 ? "x" : String.valueOf(values[0]));
        leftLower.setText(variant == 2 ? "x" : String.valueOf(values[2]));
        rightUpper.setText(variant == 3 ? "x" : String.valueOf(values[3]));
        rightLower.setText(variant == 1 ? "x" : String.valueOf(values[1]));

        // The unknown is shown as the product of its row and column neighbours over the value
        // diagonal to it. For example, variant 0 with values {6, 2, 3, 4} shows "3.0 . 4.0" over
        // "2.0". A variant outside 0 to 3 leaves the result fraction unchanged.
        switch (variant) {
            case 0:
                resultUpper.setText(String.format("%s . %s", values[2], values[3]));
                resultLower.setText(String.valueOf(values[1]));
                break;
            case 1:
                resultUpper.setText(String.format("%s . %s", values[2], values[3]));
                resultLower.setText(String.valueOf(values[0]));
                break;
            case 2:
                resultUpper.setText(String.format("%s . %s", values[0], values[1]));
                resultLower.setText(String.valueOf(values[3]));
                break;
            case 3:
                resultUpper.setText(String.format("%s . %s", values[0], values[1]));
                resultLower.setText(String.valueOf(values[2]));
                break;
        }

        // The answer is read from values at the unknown's index, not computed here, so variant
        // must be a valid index into values or this read throws.
        resultText.setText(String.valueOf(values[variant]));
    }

    //endregion
}
