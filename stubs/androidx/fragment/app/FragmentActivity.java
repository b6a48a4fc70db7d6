// Stand-in for androidx.fragment.app.FragmentActivity (androidx fragment AAR, not served): an Activity whose
// FragmentManager follows its lifecycle and gets results for the fragments that asked for them.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Intent;

public class FragmentActivity extends Activity {
    private final FragmentManager fragments = new FragmentManager(this);
    private static final int FRAGMENT_REQUEST_BASE = 0x10000;

    public FragmentManager getSupportFragmentManager() {
        return fragments;
    }

    @Override
    protected void onStart() {
        super.onStart();
        fragments.dispatch(2);
    }

    @Override
    protected void onResume() {
        super.onResume();
        fragments.dispatch(3);
    }

    @Override
    protected void onPause() {
        fragments.dispatch(2);
        super.onPause();
    }

    @Override
    protected void onStop() {
        fragments.dispatch(1);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        fragments.destroyAll();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (Fragment f : fragments.getFragments()) {
            f.onConfigurationChanged(newConfig);
        }
    }

    void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        int index = fragments.fragments.indexOf(fragment);
        // Fragment 0 with code 5 goes out as 0x10000 + 5; the library throws
        // IllegalArgumentException for a requestCode beyond the lower 16 bits, a check this stub
        // leaves out.
        startActivityForResult(intent, index < 0 ? requestCode : FRAGMENT_REQUEST_BASE * (index + 1) + requestCode);
    }

    void requestPermissionsFromFragment(Fragment fragment, String[] permissions, int requestCode) {
        int index = fragments.fragments.indexOf(fragment);
        requestPermissions(permissions, index < 0 ? requestCode : FRAGMENT_REQUEST_BASE * (index + 1) + requestCode);
    }

    private Fragment target(int requestCode) {
        // A code below 0x10000 gives index -1, so the result goes to the activity itself.
        int index = requestCode / FRAGMENT_REQUEST_BASE - 1;
        return index >= 0 && index < fragments.fragments.size() ? fragments.fragments.get(index) : null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment f = target(requestCode);
        if (f != null) {
            f.s0(requestCode % FRAGMENT_REQUEST_BASE, resultCode, data);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Fragment f = target(requestCode);
        if (f != null) {
            f.T0(requestCode % FRAGMENT_REQUEST_BASE, permissions, grantResults);
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
