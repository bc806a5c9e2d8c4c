// Replacement for the compat check box under the shortened name Nuevobox extends; it is the
// framework's CheckBox.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class g extends CheckBox {

    public g(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public g(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public g(Context context) {
        super(context);
    }
}
