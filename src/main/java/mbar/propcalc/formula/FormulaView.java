/*
 * Base for the formula displays. The constructor looks up and caches every image and text view of
 * an already inflated formula layout, going root, row frame, fraction container, then upper and
 * lower text. Subclasses implement render to fill those views. Construction draws nothing, so
 * render must be called afterwards. It reads the caller's array by reference, so changes made to
 * it before render are what get shown.
 */
package mbar.propcalc.formula;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mbar.propcalc.R;

public abstract class FormulaView {

    protected final ViewGroup root;
    /**
     * This is the caller's array, not a copy. Subclasses read indices 0 to 3, and variant is the
     * index of the unknown.
     */
    protected final float[] values;
    protected final int variant;

    /**
     * Cached once here. The generic views carry the letter labels, the plain fraction views carry
     * the numbers, and the result views sit in the second row.
     */
    protected final ImageView icon;
    protected final TextView genericLeftUpper;
    protected final TextView genericLeftLower;
    protected final TextView genericRightUpper;
    protected final TextView genericRightLower;
    protected final TextView leftUpper;
    protected final TextView leftLower;
    protected final TextView rightUpper;
    protected final TextView rightLower;
    protected final TextView resultUpper;
    protected final TextView resultLower;
    protected final TextView resultText;


    //region Constructor

    @SuppressLint("CutPasteId")
    public FormulaView(ViewGroup root, float[] values, int variant) {
        this.root = root;
        this.values = values;
        this.variant = variant;

        // root must already hold the formula layout; a missing frame gives null, and the chained
        // lookups below then throw NullPointerException.
        final LinearLayout firstFrame = root.findViewById(R.id.formula_first_row_frame);
        this.icon = firstFrame.findViewById(R.id.formula_proportion_icon);

        // Every fraction container reuses the ids fraction_upper and fraction_lower. Each lookup
        // is therefore scoped to its own container, since searching from root would return the
        // first match. This id reuse is what the CutPasteId lint suppression covers.
        final View leftGeneric = firstFrame.findViewById(R.id.formula_left_fraction_generic);
        this.genericLeftUpper = leftGeneric.findViewById(R.id.fraction_upper);
        this.genericLeftLower = leftGeneric.findViewById(R.id.fraction_lower);

        final View rightGeneric = firstFrame.findViewById(R.id.formula_right_fraction_generic);
        this.genericRightUpper = rightGeneric.findViewById(R.id.fraction_upper);
        this.genericRightLower = rightGeneric.findViewById(R.id.fraction_lower);

        final View left = firstFrame.findViewById(R.id.formula_left_fraction);
        this.leftUpper = left.findViewById(R.id.fraction_upper);
        this.leftLower = left.findViewById(R.id.fraction_lower);

        final View right = firstFrame.findViewById(R.id.formula_right_fraction);
        this.rightUpper = right.findViewById(R.id.fraction_upper);
        this.rightLower = right.findViewById(R.id.fraction_lower);

        final LinearLayout secondFrame = root.findViewById(R.id.formula_second_row_frame);
        final View result = secondFrame.findViewById(R.id.formula_result_fraction);
        this.resultUpper = result.findViewById(R.id.fraction_upper);
        this.resultLower = result.findViewById(R.id.fraction_lower);
        // The plain result text lies directly in the second row frame, outside any fraction
        // container.
        this.resultText = secondFrame.findViewById(R.id.formula_result_text);
    }

    //endregion


    //region Methods

    public abstract void render();

    //endregion
}
