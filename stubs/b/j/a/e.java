// Replacement for the fragment activity base under the shortened name the screens use; it hands
// on to the framework's own fragment manager.
package b.j.a;

import android.app.Activity;
import android.app.FragmentManager;

public class e extends Activity {

    public FragmentManager c() {
        return getFragmentManager();
    }
}
