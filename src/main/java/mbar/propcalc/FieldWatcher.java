/*
 * Each input field of the proportion calculator gets its own watcher, which reads the fragment's
 * lastEdited reference on every change, including changes made by setText in code.
 */
package mbar.propcalc;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * TextWatcher for proportion calculator input fields.
 * Clears the last edited field if another field is modified.
 */
public class FieldWatcher implements TextWatcher {
    private final PropCalcFragment owner;
    private final EditText field;

    public FieldWatcher(PropCalcFragment owner, EditText field) {
        this.owner = owner;
        this.field = field;
    }

    @Override
    public void afterTextChanged(Editable editable) {}

    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        EditText lastEdited = owner.getLastEdited();
        // Clearing lastEdited fires that field's own watcher, where field equals lastEdited, so
        // the clearing stops after one step.
        if (field != lastEdited && lastEdited != null) {
            lastEdited.setText("");
        }
    }
}
