/*
 * Holds the result code of the pressed dialog button, which only code in this package can set.
 */
package mbar.platformx.ui.dialog;

public class ChoiceBase {
    private int         value;

    ChoiceBase() {

    }

    public int getValue() {
        return value;
    }

    void setValue(int value) {
        this.value = value;
    }

}
