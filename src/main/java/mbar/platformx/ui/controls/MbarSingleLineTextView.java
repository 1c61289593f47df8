package mbar.platformx.ui.controls;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * Switch a textView to a single line.
 */
public class MbarSingleLineTextView extends AppCompatTextView {

    /**
     * Create a new {@link MbarSingleLineTextView}.
     *
     * @param context The context.
     * @param attrs   The attributes.
     */
    public MbarSingleLineTextView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        // Both the line limit and single-line mode are set on every instance. The attrs given in
        // XML are applied first, and these calls then override any maxLines or singleLine they
        // set.
        configureSingleLine();
    }

    /**
     * Configure the {@link MbarSingleLineTextView} to look like a single line.
     */
    private void configureSingleLine() {
        setMaxLines(1);
        setSingleLine(true);
    }
}
