// Replacement for the context helpers under the shortened name the screens use; it hands on to
// the framework's Context.
package b.g.d;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class a_2 {

    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static Drawable c(Context context, int id) {
        return context.getDrawable(id);
    }
}
