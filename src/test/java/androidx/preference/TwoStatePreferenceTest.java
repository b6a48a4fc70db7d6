package androidx.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.torviria.widget.components.switches.VLoadingMoveBoolButton;
import com.vivo.upnpserver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings screen's switch rows (J04): a tap on the switch asks the change listener; an accepted state is kept
 * and stored, a refused one is put back.
 */
@RunWith(RobolectricTestRunner.class)
public class TwoStatePreferenceTest {
    /** A settings fragment on the app's settings_preference screen that records what its listener is asked. */
    public static class SettingsFragment extends PreferenceFragmentCompat implements Preference.d_2 {
        final List<String> asked = new ArrayList<>();
        boolean accept = true;

        @Override
        public void i2(Bundle savedInstanceState, String rootKey) {
            s2(R.xml.settings_preference, rootKey);
            ((SwitchPreference) g("mirror_service")).f1(this);
        }

        @Override
        public boolean i(Preference preference, Object newValue) {
            asked.add(preference.V() + "=" + newValue);
            return accept;
        }
    }

    @Test
    public void switchRowKeepsAcceptedStateAndPutsBackRefusedOne() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        SettingsFragment fragment = new SettingsFragment();
        activity.getSupportFragmentManager().l().p(container.getId(), fragment).h();
        container.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 600, 4000);

        SwitchPreference mirror = (SwitchPreference) fragment.g("mirror_service");
        assertTrue("the XML's default is on", mirror.isChecked());
        VLoadingMoveBoolButton button = (VLoadingMoveBoolButton) mirror.k().getSwitchView();

        button.performClick();
        assertEquals("[mirror_service=false]", fragment.asked.toString());
        assertFalse(mirror.isChecked());
        assertFalse(activity.getSharedPreferences(activity.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .getBoolean("mirror_service", true));

        fragment.accept = false;
        button.performClick();
        assertEquals("[mirror_service=false, mirror_service=true]", fragment.asked.toString());
        assertFalse(mirror.isChecked());
        assertFalse(button.k());
    }
}
