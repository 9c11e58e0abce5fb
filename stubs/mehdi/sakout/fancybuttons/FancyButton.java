// Stand-in for the FancyButton library, which no registry serves: a plain button for layouts.
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class FancyButton extends Button {
    /**
     * FancyButton's own attributes are ignored here.
     */
    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
