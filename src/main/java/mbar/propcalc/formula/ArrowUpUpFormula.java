/*
 * Renders the solved-proportion display for the layout where the left fraction is A over B and the
 * right fraction C over D, with values ordered A, C, B, D. The constructor only forwards to
 * FormulaView, and render fills the cached views, marking the unknown selected by variant.
 */
package mbar.propcalc.formula;

import android.view.ViewGroup;

import mbar.propcalc.R;

public class ArrowUpUpFormula extends FormulaView {

    //region Constructor

    public ArrowUpUpFormula(ViewGroup root, float[] values, int variant) {
        super(root, values, variant);
    }

    //endregion

    //region Methods

    @Override
    public void render() {
        icon.setImageResource(R.drawable.ic_arrow_upup);

        genericLeftUpper.setText("A");
        genericLeftLower.setText("B");
        genericRightUpper.setText("C");
        genericRightLower.setText("D");

        // A slot shows "x" only when variant equals its own index, so the unknown replaces exactly
        // one of the four values.
        leftUpper.setText(variant == 0 ? "x" : String.valueOf(values[0]));
        leftLower.setText(variant == 2 ? "x" : String.valueOf(values[2]));
        rightUpper.setText(variant == 1 ? "x" : String.valueOf(values[1]));
        rightLower.setText(variant == 3 ? "x" : String.valueOf(values[3]));

        // As in the other layout, the unknown is its row and column neighbours multiplied over its
        // diagonal. For example, variant 3 with values {2, 3, 4, 6} shows "3.0 . 4.0" over "2.0",
        // that is C·B over A.
        switch (variant) {
            case 0:
                resultUpper.setText(String.format("%s . %s", values[1], values[2]));
                resultLower.setText(String.valueOf(values[3]));
                break;
            case 1:
                resultUpper.setText(String.format("%s . %s", values[0], values[3]));
                resultLower.setText(String.valueOf(values[2]));
                break;
            case 2:
                resultUpper.setText(String.format("%s . %s", values[0], values[3]));
                resultLower.setText(String.valueOf(values[1]));
                break;
            case 3:
                resultUpper.setText(String.format("%s . %s", values[1], values[2]));
                resultLower.setText(String.valueOf(values[0]));
                break;
        }

        // The answer text comes from values[variant] as stored, not from a calculation here.
        resultText.setText(String.valueOf(values[variant]));
    }

    //endregion
}
