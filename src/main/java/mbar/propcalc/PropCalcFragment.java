/*
 * A four-field proportion calculator: in direct mode it keeps value11·value22 = value12·value21,
 * and in inverse mode value11·value12 = value21·value22. Clicks arrive through
 * onFragmentInteraction. Calculate goes through findMissingField, which parses the fields into
 * VALUE_INPUTS, and then computeDirect or computeInverse, whose result setComputedValue writes
 * back; after that a history record is saved and the formula view is rendered. The methods share
 * VALUE_INPUTS, missingIndex, lastEdited, direct and formulaView, so resetting one of them usually
 * means resetting the others. Most methods call bindViews first because the field references are
 * looked up from the activity rather than kept from onCreateView, and onActivityCreated must bind
 * the views before it attaches the watchers.
 */
package mbar.propcalc;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.util.Logger;
import app.util.Logs;
import app.util.TextUtil;

import d.a.resources.ResourceHelper;
import d.a.task.DelayedRunner;

import java.util.Arrays;

import mbar.platformx.ui.FragmentInteractionListener;
import mbar.platformx.ui.activities.MbarBaseActivity;
import mbar.platformx.ui.dialog.ChoiceDialog;
import mbar.platformx.ui.dialog.ResId;
import mbar.platformx.ui.keyboard.KeyboardUtils;
import mbar.propcalc.formula.ArrowUpDownFormula;
import mbar.propcalc.formula.ArrowUpUpFormula;
import mbar.propcalc.formula.FormulaView;
import mbar.propcalc.history.HistoryRecord;

/**
 * The main calculator fragment for proportion calculations.
 * Handles user input, calculation logic, and formula display.
 */
public class PropCalcFragment extends Fragment implements Logger, FragmentInteractionListener {

    // Input fields
    private EditText value11, value12, value21, value22;
    /**
     * Its label switches between the show and hide formula strings, both here and when the
     * keyboard changes the formula frame.
     */
    private TextView formulaButton;

    // State tracking
    private final float[] VALUE_INPUTS = new float[4];
    /**
     * This is the field holding the last computed result, which FieldWatcher empties when any
     * other field changes. It is null when no result is shown, or once the user focuses that
     * field.
     */
    private EditText lastEdited;
    /**
     * Index 0 to 3 of the computed field, in the order value11, value12, value21, value22, or -1
     * when there is no current result; the formula button and the proportion toggle both check it.
     */
    private int missingIndex = -1;
    /**
     * Non-null only after a calculation has rendered; showFormulaViews uses it to decide whether
     * the formula frame may be shown.
     */
    private FormulaView formulaView;

    /**
     * Created once and reused, so attachWatchers can remove each one and add it again without
     * stacking duplicates.
     */
    private FieldWatcher watcher11, watcher12, watcher21, watcher22;

    /**
     * True selects direct proportion (value11·value22 = value12·value21); false selects inverse
     * (value11·value12 = value21·value22).
     */
    private boolean direct = true;

    /**
     * One listener is shared by all four fields; onFieldFocusChange tells them apart by comparing
     * with lastEdited.
     */
    private final View.OnFocusChangeListener focusChangeListener = (v, hasFocus) -> onFieldFocusChange(v, hasFocus);

    /**
     * Finds the index of the missing value field.
     * @return index of missing field, or -1 if not exactly one field is missing
     */
    private int findMissingField() {
        bindViews();

        try {
            String str11 = value11.getText().toString();
            String str12 = value12.getText().toString();
            String str21 = value21.getText().toString();
            String str22 = value22.getText().toString();
            // Zeroing first makes an empty field read as 0, so the loop below counts it as
            // missing.
            Arrays.fill(VALUE_INPUTS, 0f);
            int missingAmount = 0;

            if (!str11.equals("")) {
                VALUE_INPUTS[0] = TextUtil.parseLeadingFloat(str11);
            }
            if (!str12.equals("")) {
                VALUE_INPUTS[1] = TextUtil.parseLeadingFloat(str12);
            }
            if (!str21.equals("")) {
                VALUE_INPUTS[2] = TextUtil.parseLeadingFloat(str21);
            }
            if (!str22.equals("")) {
                VALUE_INPUTS[3] = TextUtil.parseLeadingFloat(str22);
            }
            int missing = -1;
            for (int i = 0; i < VALUE_INPUTS.length; i++) {
                // A field holding 0 counts as missing just like an empty one, so every value other
                // than the missing one is nonzero. For example, fields 2, 4, empty, 8 give {2, 4,
                // 0, 8}, missingAmount 1 and missing 2.
                if (VALUE_INPUTS[i] == 0f) {
                    missingAmount++;
                    missing = i;
                }
            }
            // No missing value and two or more missing values both show the error dialog and
            // return -1.
            if (missingAmount == 1) {
                return missing;
            } else {
                showInputError();
                return -1;
            }
        } catch (Exception e) {
            // A parse failure in any field is reported through the same dialog.
            showInputError();
        }
        return -1;
    }

    private void bindViews() {
        try {
            if (getActivity() != null) {
                //@formatter:off
                value11 = getActivity().findViewById(R.id.main_value_1_1);
                value12 = getActivity().findViewById(R.id.main_value_1_2);
                value21 = getActivity().findViewById(R.id.main_value_2_1);
                value22 = getActivity().findViewById(R.id.main_value_2_2);
                //@formatter:on

                ImageView propButton = getActivity().findViewById(R.id.main_proportion_button);
                // Tints the proportion arrow with the theme's foreground color each time the views
                // are bound.
                propButton.setColorFilter(ResourceHelper.getSrcAtopFilter(getActivity(), R.attr.theme_foreColor));

                formulaButton = getActivity().findViewById(R.id.main_button_formula);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calculates the missing value based on the proportion type.
     * Sets the missing field and renders the formula view.
     * @param activity base activity instance
     */
    private void calculate(MbarBaseActivity activity) {
        // Besides choosing the index, this fills VALUE_INPUTS, which the compute methods below
        // read.
        int missingInput = findMissingField();

        if (missingInput != -1) {
            debug("%f %f %f %f | missing=%d", VALUE_INPUTS[0], VALUE_INPUTS[1], VALUE_INPUTS[2], VALUE_INPUTS[3], missingInput);

            if (direct) {
                computeDirect(missingInput);
            } else {
                computeInverse(missingInput);
            }

            // The record is built after computing, so it sees VALUE_INPUTS with the result already
            // stored.
            HistoryRecord record = new HistoryRecord(this, direct, missingInput);
            // History is saved and shown only when the host is MainActivity; other activities
            // still get the formula.
            if (activity instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) activity;
                record.save(mainActivity.database);
                mainActivity.getHistoryFragment().addEntry(record);
            }

            ViewGroup formulaParent = activity.findViewById(R.id.main_formula_frame);
            // The formula view receives missingIndex, which setComputedValue has just set to the
            // same value as missingInput.
            formulaView = direct ? new ArrowUpUpFormula(formulaParent, VALUE_INPUTS, missingIndex) : new ArrowUpDownFormula(formulaParent, VALUE_INPUTS, missingIndex);
            formulaView.render();
        }
    }

    private void computeDirect(int missingInput) {
        try {
            bindViews();
            switch (missingInput) {
                case 0: {
                    // Divisors are nonzero because findMissingField allows exactly one zero, the
                    // missing one. Example: value12 = 4, value21 = 3, value22 = 6 gives value11 =
                    // 3·4/6 = 2, and 2/4 = 3/6.
                    setComputedValue(value11, VALUE_INPUTS[2] * VALUE_INPUTS[1] / VALUE_INPUTS[3], 0);
                    break;
                }
                case 1: {
                    setComputedValue(value12, VALUE_INPUTS[3] * VALUE_INPUTS[0] / VALUE_INPUTS[2], 1);
                    break;
                }
                case 2: {
                    setComputedValue(value21, VALUE_INPUTS[3] * VALUE_INPUTS[0] / VALUE_INPUTS[1], 2);
                    break;
                }
                case 3: {
                    setComputedValue(value22, VALUE_INPUTS[2] * VALUE_INPUTS[1] / VALUE_INPUTS[0], 3);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void computeInverse(int missingInput) {
        try {
            bindViews();
            switch (missingInput) {
                case 0: {
                    // Example: value12 = 4, value21 = 2, value22 = 6 gives value11 = 6·2/4 = 3,
                    // and 3·4 = 2·6.
                    setComputedValue(value11, VALUE_INPUTS[3] * VALUE_INPUTS[2] / VALUE_INPUTS[1], 0);
                    break;
                }
                case 1: {
                    setComputedValue(value12, VALUE_INPUTS[3] * VALUE_INPUTS[2] / VALUE_INPUTS[0], 1);
                    break;
                }
                case 2: {
                    setComputedValue(value21, VALUE_INPUTS[1] * VALUE_INPUTS[0] / VALUE_INPUTS[3], 2);
                    break;
                }
                case 3: {
                    setComputedValue(value22, VALUE_INPUTS[1] * VALUE_INPUTS[0] / VALUE_INPUTS[2], 3);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setComputedValue(final EditText field, final float value, final int index) {
        try {
            missingIndex = index;
            // setText fires this field's watcher while lastEdited still points at any earlier
            // result, so a previous result in another field is emptied before this one is
            // recorded.
            field.setText(String.valueOf(value));
            // The result is written back so the history record and the formula view hold all four
            // values.
            VALUE_INPUTS[index] = value;
            lastEdited = field;

            if (getActivity() != null) {
                // The darker color marks a computed value; applyTextColor restores the normal
                // foreground color.
                field.setTextColor(ResourceHelper.resolveColor(getActivity(), R.attr.colorPrimaryDark));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showInputError() {
        try {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                ChoiceDialog.create(activity).setIconId(ResId.FIRST).setTitleRes(R.string.main_input_error_title).setMessageRes(R.string.main_input_error_text).showConfirm();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Clears a specific input field and resets the formula state.
     * Optionally shows the keyboard.
     * @param field input field to clear
     * @param isShowKeyboard whether to show the keyboard
     */
    private void clearField(EditText field, boolean isShowKeyboard) {
        // Clearing fires the field's watcher, which also empties lastEdited if that is a different
        // field.
        field.setText("");
        // With no current result, the formula button shows a warning instead of toggling.
        missingIndex = -1;
        resetFormula();

        // The computed value is removed even when the cleared field is a different one, because
        // the remaining inputs no longer match it.
        if (lastEdited != null) {
            lastEdited.setText("");
        }
        field.requestFocus();

        FragmentActivity activity = getActivity();
        if (activity != null && isShowKeyboard) {
            KeyboardUtils.setActivityKeyboardVisible(activity, true);
        }
    }

    /**
     * Clears all input fields and resets the formula.
     * Also shows the keyboard.
     * @param activity base activity instance
     */
    private void clearAll(MbarBaseActivity activity) {
        // The colors are reset and lastEdited is nulled before the texts are cleared, so the
        // watchers fired by these setText calls have no field to empty.
        applyTextColor();
        resetFormula();
        missingIndex = -1;
        lastEdited = null;
        value11.setText("");
        value12.setText("");
        value21.setText("");
        value22.setText("");
        value11.requestFocus();

        // The keyboard is shown after value11 gets focus, so typing starts in the first field.
        KeyboardUtils.setActivityKeyboardVisible(activity, true);
    }

    private void applyTextColor() {
        try {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                bindViews();
                // Every field goes back to the theme foreground color, which removes the
                // computed-value highlight.
                value11.setTextColor(ResourceHelper.resolveColor(getActivity(), R.attr.theme_foreColor));
                value12.setTextColor(ResourceHelper.resolveColor(getActivity(), R.attr.theme_foreColor));
                value21.setTextColor(ResourceHelper.resolveColor(getActivity(), R.attr.theme_foreColor));
                value22.setTextColor(ResourceHelper.resolveColor(getActivity(), R.attr.theme_foreColor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetFormula() {
        // Only the reference and index are dropped; the formula frame's visibility is left as it
        // is.
        formulaView = null;
        missingIndex = -1;
    }

    private void onFieldFocusChange(View v, boolean hasFocus) {
        // Focusing the computed field turns it back into a normal input: its color is reset and it
        // is no longer lastEdited, so edits elsewhere stop wiping it.
        if (hasFocus && v == lastEdited) {
            applyTextColor();
            lastEdited = null;
        }
    }

    private void onFormulaButtonClicked(MbarBaseActivity activity) {
        if (activity != null) {
            View frame = activity.findViewById(R.id.main_formula_frame);
            // This only changes keyboard visibility; the formula frames themselves are switched by
            // toggleFormulaVisibility, which attachFormulaToggle registers as the keyboard
            // listener.
            boolean isFormulaVisible = frame.getVisibility() == View.VISIBLE;

            // A nonnegative index means a calculated result exists to explain.
            if (missingIndex >= 0) {
                KeyboardUtils.setActivityKeyboardVisible(activity, isFormulaVisible);
                formulaButton.setText(isFormulaVisible ? R.string.main_text_formula_show : R.string.main_text_formula_hide);
            } else {
                showFormulaWarning();
            }
        }
    }

    /**
     * Toggles the proportion type and updates the UI.
     * Clears the computed field and recalculates if needed.
     * @param activity base activity instance
     */
    private void onProportionToggled(MbarBaseActivity activity) {
        if (activity != null) {
            ImageView proportionButton = activity.findViewById(R.id.main_proportion_button);
            TextView propText = activity.findViewById(R.id.main_text_prop);
            // The mode flips before the icon and label are chosen, so they show the new mode.
            direct = !direct;

            if (direct) {
                proportionButton.setImageResource(R.drawable.ic_arrow_upup);
                propText.setText(R.string.main_proportion_direct);
            } else {
                proportionButton.setImageResource(R.drawable.ic_arrow_updown);
                propText.setText(R.string.main_proportion_indirect);
            }

            // The old result is cleared so that it becomes the missing field again under the new
            // mode. Example: after a direct result value11 = 2 from 4, 3 and 6, switching to
            // inverse clears value11 and recalculates 6·3/4 = 4.5.
            if (missingIndex >= 0) {
                switch (missingIndex) {
                    case 0: {
                        clearField(value11, false);
                        break;
                    }
                    case 1: {
                        clearField(value12, false);
                        break;
                    }
                    case 2: {
                        clearField(value21, false);
                        break;
                    }
                    case 3: {
                        clearField(value22, false);
                        break;
                    }
                }
            }

            // Four filled fields also reach calculate, and findMissingField then finds no missing
            // value and shows the error dialog.
            if (countFilledFields() >= 3) {
                calculate(activity);
            }
        }
    }

    /**
     * Counts non-empty texts only, unlike findMissingField, which also treats "0" as missing; any
     * exception yields 0.
     */
    private int countFilledFields() {
        int output = 0;
        try {
            if (!value11.getText().toString().isEmpty()) {
                output++;
            }
            if (!value12.getText().toString().isEmpty()) {
                output++;
            }
            if (!value21.getText().toString().isEmpty()) {
                output++;
            }
            if (!value22.getText().toString().isEmpty()) {
                output++;
            }
        } catch (Exception e) {
            return 0;
        }
        return output;
    }

    private void toggleFormulaVisibility(boolean isHide) {
        try {
            // Any pending delayed show is cancelled first, so only the latest request takes
            // effect.
            DelayedRunner.cancel(this);
            if (getActivity() != null) {
                View buttonFrame = getActivity().findViewById(R.id.main_mbar_button_frame);
                View formulaFrame = getActivity().findViewById(R.id.main_formula_frame);

                if (buttonFrame != null) {
                    // Hiding happens at once, while showing waits for the scheduled task below.
                    if (isHide) {
                        buttonFrame.setVisibility(View.GONE);
                        formulaFrame.setVisibility(View.GONE);
                        formulaButton.setText(R.string.main_text_formula_show);
                    } else {
                        // The frames reappear 500 ms later through DelayedRunner, keyed on this
                        // fragment so that the cancel above can drop the task.
                        DelayedRunner.schedule(getActivity(), this, 500, () -> showFormulaViews(formulaFrame, buttonFrame));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showFormulaViews(View frame, View button) {
        // The formula frame is shown only when a calculation exists, but the button frame is
        // always shown again.
        if (formulaView != null) {
            frame.setVisibility(View.VISIBLE);
            formulaButton.setText(R.string.main_text_formula_hide);
        }
        button.setVisibility(View.VISIBLE);
    }

    private void showFormulaWarning() {
        try {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                ChoiceDialog.create(activity).setIconId(ResId.FIRST).setTitleRes(R.string.main_formula_warning_title).setMessageRes(R.string.main_formula_warning_text).showConfirm();
            }
        } catch (Exception e) {
        }
    }

    /**
     * FieldWatcher reads this on every text change in any field.
     */
    public EditText getLastEdited() {
        return lastEdited;
    }

    private void attachWatchers() {
        value11.setOnFocusChangeListener(focusChangeListener);
        value12.setOnFocusChangeListener(focusChangeListener);
        value21.setOnFocusChangeListener(focusChangeListener);
        value22.setOnFocusChangeListener(focusChangeListener);

        // Watchers are created lazily and then kept for later calls.
        if (watcher11 == null) {
            watcher11 = new FieldWatcher(this, value11);
        }
        if (watcher12 == null) {
            watcher12 = new FieldWatcher(this, value12);
        }
        if (watcher21 == null) {
            watcher21 = new FieldWatcher(this, value21);
        }
        if (watcher22 == null) {
            watcher22 = new FieldWatcher(this, value22);
        }

        // Removing before adding leaves exactly one watcher per field even if this method runs
        // again.
        value11.removeTextChangedListener(watcher11);
        value12.removeTextChangedListener(watcher12);
        value21.removeTextChangedListener(watcher21);
        value22.removeTextChangedListener(watcher22);

        value11.addTextChangedListener(watcher11);
        value12.addTextChangedListener(watcher12);
        value21.addTextChangedListener(watcher21);
        value22.addTextChangedListener(watcher22);
    }

    private void attachFormulaToggle(Activity activity) {
        // The listener is registered on the content view; onDestroy removes it from the same view.
        KeyboardUtils.addKeyboardListener(activity.findViewById(R.id.fragment_main_content), this::toggleFormulaVisibility);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout only; the views are looked up later through the activity, once it
        // has been created.
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Views are bound before attachWatchers, which dereferences the four field references.
            bindViews();
            applyTextColor();

            FragmentActivity activity = getActivity();
            if (activity != null) {
                attachWatchers();
                attachFormulaToggle(activity);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void restoreState(HistoryRecord record) {
        if (record != null) {
            try {
                bindViews();
                applyTextColor();
                // Any previous result is discarded, and lastEdited is nulled before the setText
                // calls so the fired watchers do not clear the fields being restored.
                resetFormula();
                lastEdited = null;
                value11.setText(String.valueOf(record.value1));
                value12.setText(String.valueOf(record.value2));
                value21.setText(String.valueOf(record.value3));
                value22.setText(String.valueOf(record.value4));

                Activity activity = getActivity();
                if (activity != null) {
                    ImageView proportionButton = activity.findViewById(R.id.main_proportion_button);
                    TextView propText = activity.findViewById(R.id.main_text_prop);
                    // Only the proportion type and its UI are restored; missingIndex, lastEdited
                    // and the formula stay cleared, and the old formula is hidden.
                    activity.findViewById(R.id.main_formula_frame).setVisibility(View.GONE);
                    formulaButton.setText(R.string.main_text_formula_show);
                    // The mode comes from the record, so a later toggle or calculation uses the
                    // restored proportion type.
                    direct = record.isProportional();
                    if (direct) {
                        proportionButton.setImageResource(R.drawable.ic_arrow_upup);
                        propText.setText(R.string.main_proportion_direct);
                    } else {
                        proportionButton.setImageResource(R.drawable.ic_arrow_updown);
                        propText.setText(R.string.main_proportion_indirect);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFragmentInteraction(View view) {
        try {
            bindViews();
            // The cast assumes the host extends MbarBaseActivity; any exception in the dispatch is
            // caught below.
            MbarBaseActivity activity = (MbarBaseActivity) getActivity();
            if (view.getId() == R.id.main_delete_1_1) {
                clearField(value11, true);
            } else if (view.getId() == R.id.main_delete_1_2) {
                clearField(value12, true);
            } else if (view.getId() == R.id.main_delete_2_1) {
                clearField(value21, true);
            } else if (view.getId() == R.id.main_delete_2_2) {
                clearField(value22, true);
            } else if (view.getId() == R.id.main_proportion_button) {
                onProportionToggled(activity);
            } else if (view.getId() == R.id.main_button_formula) {
                onFormulaButtonClicked(activity);
            } else if (view.getId() == R.id.main_button_calculate) {
                calculate(activity);
            } else if (view.getId() == R.id.toolbar_button_delete) {
                clearAll(activity);
            } else if (view.getId() == R.id.toolbar_button_theme && activity != null) {
                ((PropCalcApplication) activity.getMbarApplication()).toggleTheme(activity);
            }
        } catch (Exception e) {
            // Errors from any branch are logged with their cause instead of reaching the click
            // handler's caller.
            errorWithCause(e, "Exception caught.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (getActivity() != null) {
                // Removes the keyboard listener that attachFormulaToggle added, using the same
                // content view.
                KeyboardUtils.removeKeyboardListener(getActivity().findViewById(R.id.fragment_main_content));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getLogTag() {
        // The logging methods below all delegate to Logs with this fragment as the source.
        return Logs.tagOf(this);
    }

    @Override
    public void debug(String message, Object... args) {
        Logs.debug(this, message, args);
    }

    @Override
    public void info(String message, Object... args) {
        Logs.info(this, message, args);
    }

    @Override
    public void warn(String message, Object... args) {
        Logs.warn(this, message, args);
    }

    @Override
    public void error(String message, Object... args) {
        Logs.error(this, message, args);
    }

    @Override
    public void errorWithCause(Throwable throwable, String message, Object... args) {
        Logs.errorWithCause(this, throwable, message, args);
    }

    @Override
    public void logException(Throwable throwable) {
        Logs.logException(this, throwable);
    }
}
