package base;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the screens that host fragments (MoreActivity's settings list) or stand apart from the
 * toolbar pages (the scene list, the older home and its mirroring intro).
 */
public class BaseActivity extends FragmentActivity {
}
