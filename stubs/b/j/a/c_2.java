// Replacement for the dialog fragment under the shortened names the pickers use; it hands on to
// the framework's own DialogFragment.
package b.j.a;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

public class c_2 extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return n(savedInstanceState);
    }

    public Dialog n(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    public Bundle i() {
        return getArguments();
    }

    public Activity d() {
        return getActivity();
    }

    public void a0() {
        dismiss();
    }

    public void m(Bundle args) {
        setArguments(args);
    }

    public void a(FragmentManager manager, String tag) {
        show(manager, tag);
    }
}
