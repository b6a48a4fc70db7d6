package com.vivo.upgradelibrary.upmode.appdialog;

import android.app.Activity;

/** Stand-in for the vendor upgrade SDK's dialog activity (not served); nothing starts it. */
public class VivoUpgradeActivityDialog extends Activity {
}
