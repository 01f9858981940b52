// Stand-in for androidx.fragment.app.FragmentManager (AndroidX fragment): hands on to the
// activity's platform android.app.FragmentManager.
package androidx.fragment.app;

public class FragmentManager {

    private final android.app.FragmentManager manager;

    public FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }

    public Fragment findFragmentById(int id) {
        return (Fragment) manager.findFragmentById(id);
    }
}
