/*
 * Shows a dialog that the back key and outside touches cannot close, with a message, an optional
 * checkbox and one or two buttons, and hands the outcome to a listener as a Choice. Callers get an
 * instance from create, set the title, message, icon and listener through the chained setters,
 * then call showConfirm or showChoices. Both run buildDialog on the UI thread, which wires each
 * button to its result code. A click stores that code and dismisses the dialog, and the dismiss
 * listener adds the checkbox state before calling the listener.
 */
package mbar.platformx.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import common.base.AppIds;
import common.base.AppLayouts;
import d.a.callback.Consumer;
import d.a.callback.SafeCalls;

import java.util.HashMap;
import java.util.Map;

public class ChoiceDialog {

    private final Activity             activity;

    @ResId
    private int                 iconId   = 0;
    private       String        title    = "", message = "";
    /**
     * -1 hides the checkbox and leaves getChoice() at -1; 0 or 1 shows it unchecked or checked,
     * and the final checked state is reported as 1 or 0.
     */
    private int checkedState             = -1;

    private Consumer<Choice> listener = null;

    private ChoiceDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Runs on every dismissal, so the listener is called even when no button was clicked;
     * getValue() then keeps its default 0.
     */
    private void onConfirm(Choice choice, CheckBox checkBox, DialogInterface dlg) {
        if (checkedState != -1)
            choice.setChoice(checkBox.isChecked() ? 1 : 0);

        SafeCalls.acceptSafely(listener, choice);
    }

    /**
     * buttonIds and results are parallel: results[i] is the code for buttonIds[i], so results must
     * be at least as long as buttonIds.
     */
    private void buildDialog(int layout, int[] buttonIds, int[] results) {
        final DialogWrapper dialog = new DialogWrapper(activity, iconId, title, layout);
        dialog.setCancelable(false);

        Choice choice = new Choice();
        choice.setChoice(-1);

        final TextView text = dialog.getContentView().findViewById(AppIds.choiceMessage);
        final CheckBox checkBox = dialog.getContentView().findViewById(AppIds.choiceCheckBox);

        final Map<Button, Integer> choices = new HashMap<>();

        for (int i = 0; i < buttonIds.length; i++) {
            final Button button = dialog.getContentView().findViewById(buttonIds[i]);
            choices.put(button, results[i]);
            button.setOnClickListener(v -> {
                if (v instanceof Button) {
                    choice.setValue(choices.get(v));
                    // Dismissal fires the listener set below, which calls onConfirm; an exception
                    // from dismiss is ignored.
                    try {
                        dialog.dismiss();
                    }
                    catch (Exception ignored) {}
                }
            });
        }

        text.setText(message);
        switch (checkedState) {
            case -1:
                checkBox.setVisibility(View.GONE);
                break;
            case 0:
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(false);
                break;
            case 1:
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(true);
                break;

        }
        dialog.setOnDismissListener(dlg -> onConfirm(choice, checkBox, dlg));
        dialog.show();
    }

    private void showDialogOnUi(int layout, int[] choices, int[] results) {
        activity.runOnUiThread(() -> buildDialog(layout, choices, results));
    }

    public static ChoiceDialog create(Activity activity) {
        return new ChoiceDialog(activity);
    }

    public void showConfirm() {
        showDialogOnUi(AppLayouts.confirmContent, new int[]{ AppIds.confirmButton }, new int[]{ 1 });
    }

    public ChoiceDialog setListener(Consumer<Choice> listener) {
        this.listener = listener;
        return this;
    }
    public ChoiceDialog setIconId(@ResId int iconId) {
        this.iconId = iconId;
        return this;
    }

    public ChoiceDialog setMessageRes(int message) {
        return setMessage(activity.getString(message));
    }

    public ChoiceDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public ChoiceDialog setTitleRes(int title) {
        return setTitle(activity.getString(title));
    }

    public ChoiceDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public void showChoices() {
        // The first button reports 3 and the second 2, which the listener reads with getValue().
        showDialogOnUi(AppLayouts.choiceContent, new int[]{ AppIds.firstChoiceButton, AppIds.secondChoiceButton }, new int[]{ 3, 2 });
    }
}
