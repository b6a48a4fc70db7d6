// Stand-in for androidx.fragment.app.FragmentManager (androidx fragment AAR, not served): keeps an activity's
// fragments, runs their transactions at once and moves them with the host's lifecycle. l() begins a transaction.
package androidx.fragment.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragments are kept in add order, and moveTo steps each one's state up (2 runs onStart, 3 runs
 * onResume) or down toward the manager's state, never below 1.
 */
public class FragmentManager {
    final FragmentActivity host;
    final List<Fragment> fragments = new ArrayList<>();
    int state = 1;

    FragmentManager(FragmentActivity host) {
        this.host = host;
    }

    /** beginTransaction */
    public FragmentTransaction l() {
        return new FragmentTransaction(this);
    }

    public FragmentTransaction beginTransaction() {
        return l();
    }

    public Fragment findFragmentByTag(String tag) {
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (tag != null && tag.equals(f.tag)) {
                return f;
            }
        }
        return null;
    }

    public List<Fragment> getFragments() {
        return new ArrayList<>(fragments);
    }

    void add(int containerId, Fragment f, String tag) {
        // Adding a fragment that already has a manager is silently skipped here, while the real
        // FragmentManager throws IllegalStateException.
        if (f.manager != null) {
            return;
        }
        f.containerId = containerId;
        if (tag != null) {
            f.tag = tag;
        }
        f.host = host;
        f.manager = this;
        fragments.add(f);
        f.onAttach(host);
        f.onCreate(null);
        f.state = 1;
        ViewGroup container = containerId != 0 ? (ViewGroup) host.findViewById(containerId) : null;
        View v = f.onCreateView(LayoutInflater.from(host), container, null);
        f.view = v;
        if (v != null) {
            if (container != null) {
                container.addView(v);
            }
            f.onViewCreated(v, null);
        }
        f.onActivityCreated(null);
        moveTo(f, state);
    }

    void remove(Fragment f) {
        if (!fragments.remove(f)) {
            return;
        }
        moveTo(f, 1);
        if (f.view != null) {
            f.onDestroyView();
            if (f.view.getParent() instanceof ViewGroup) {
                ((ViewGroup) f.view.getParent()).removeView(f.view);
            }
            f.view = null;
        }
        f.C0();
        f.onDetach();
        f.state = 0;
        f.manager = null;
        f.host = null;
    }

    void moveTo(Fragment f, int target) {
        while (f.state < target) {
            f.state++;
            if (f.state == 2) {
                f.onStart();
            } else if (f.state == 3) {
                f.onResume();
            }
        }
        while (f.state > target && f.state > 1) {
            if (f.state == 3) {
                f.onPause();
            } else if (f.state == 2) {
                f.X0();
            }
            f.state--;
        }
    }

    void dispatch(int newState) {
        state = newState;
        for (Fragment f : new ArrayList<>(fragments)) {
            moveTo(f, newState);
        }
    }

    void destroyAll() {
        for (Fragment f : new ArrayList<>(fragments)) {
            remove(f);
        }
    }
}
