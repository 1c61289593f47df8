/*
 * Adds the checkbox outcome to the button value from ChoiceBase; ChoiceDialog fills both.
 */
package mbar.platformx.ui.dialog;

public final class Choice extends ChoiceBase {
    private int choice;

    Choice() {
        super();
    }

    void setChoice(int choice) {
        this.choice = choice;
    }

    public int getChoice() {
        return choice;
    }

}
