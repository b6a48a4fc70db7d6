// Stand-in for androidx.fragment.app.FragmentTransaction (androidx fragment AAR, not served): collects adds, replaces
// and removes and runs them on commit. Minified names: b add, o remove, p replace, h commit, j commitAllowingStateLoss.
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {
    private final FragmentManager manager;
    private final List<Runnable> ops = new ArrayList<>();

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    /** add */
    public FragmentTransaction b(int containerId, Fragment fragment, String tag) {
        ops.add(() -> manager.add(containerId, fragment, tag));
        return this;
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        return b(0, fragment, tag);
    }

    /** remove */
    public FragmentTransaction o(Fragment fragment) {
        ops.add(() -> manager.remove(fragment));
        return this;
    }

    /** replace */
    public FragmentTransaction p(int containerId, Fragment fragment) {
        ops.add(() -> {
            for (Fragment f : manager.getFragments()) {
                if (f.containerId == containerId && f != fragment) {
                    manager.remove(f);
                }
            }
            manager.add(containerId, fragment, null);
        });
        return this;
    }

    /** commit */
    public int h() {
        for (Runnable op : ops) {
            op.run();
        }
        ops.clear();
        return 0;
    }

    /** commitAllowingStateLoss */
    public int j() {
        return h();
    }
}
