// Stand-in for androidx.fragment.app.Fragment (androidx fragment AAR, not served on Maven Central): a piece of an
// activity's screen whose view its FragmentManager puts into a container and whose lifecycle follows the host's.
// Minified names kept where the callers use them: h0() isAdded, s() the host activity, z() context, U() resources,
// a0 getString, R1/T1 start an activity (for a result), n2 setHasOptionsMenu; the manager calls the lifecycle
// through C0 (onDestroy), X0 (onStop), s0 (onActivityResult) and T0 (onRequestPermissionsResult), which hand on to
// the named methods unless a subclass overrides them.
package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    FragmentActivity host;
    FragmentManager manager;
    String tag;
    int containerId;
    View view;
    int state; // 0 none, 1 created, 2 started, 3 resumed
    private Bundle arguments;

    public void onAttach(Context context) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /** onDestroy as the manager calls it */
    public void C0() {
        onDestroy();
    }

    /** onStop as the manager calls it */
    public void X0() {
        onStop();
    }

    /** onActivityResult as the host calls it */
    public void s0(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    /** onRequestPermissionsResult as the host calls it */
    public void T0(int requestCode, String[] permissions, int[] grantResults) {
        onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /** getContext */
    public Context z() {
        return getContext();
    }

    /** getResources */
    public final Resources U() {
        return getResources();
    }

    /** getString */
    public final String a0(int resId) {
        return getString(resId);
    }

    /** startActivity */
    public void R1(Intent intent) {
        startActivity(intent);
    }

    /** startActivityForResult */
    public void T1(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    /** setHasOptionsMenu (no options menu is shown here) */
    public void n2(boolean hasMenu) {
    }

    public final FragmentActivity getActivity() {
        return host;
    }

    /** requireActivity */
    public final FragmentActivity s() {
        if (host == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        }
        return host;
    }

    public Context getContext() {
        return host;
    }

    public final Resources getResources() {
        return s().getResources();
    }

    public final String getString(int resId) {
        return s().getString(resId);
    }

    public final String getString(int resId, Object... args) {
        return s().getString(resId, args);
    }

    public final boolean isAdded() {
        return host != null && manager != null;
    }

    /** isAdded */
    public final boolean h0() {
        return isAdded();
    }

    public View getView() {
        return view;
    }

    public final String getTag() {
        return tag;
    }

    public void setArguments(Bundle args) {
        arguments = args;
    }

    public final Bundle getArguments() {
        return arguments;
    }

    public void startActivity(Intent intent) {
        s().startActivity(intent);
    }

    /** Started through the host; the result comes back to this fragment's onActivityResult. */
    public void startActivityForResult(Intent intent, int requestCode) {
        s().startActivityFromFragment(this, intent, requestCode);
    }

    public final void requestPermissions(String[] permissions, int requestCode) {
        s().requestPermissionsFromFragment(this, permissions, requestCode);
    }
}
