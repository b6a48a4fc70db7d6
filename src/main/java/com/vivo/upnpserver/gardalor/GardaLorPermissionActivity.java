/*
 * Opens the system screen-capture consent dialog as soon as the activity is created, with request
 * code 100. When that request returns, it forwards the result code, the result data and the
 * caller's "resultContent" string to GardaLorProjectionService, then closes.
 */
package com.vivo.upnpserver.gardalor;

import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import com.vivo.upnpserver.R;
import com.vivo.upnpserver.activity.ToolbarActivity;
import com.vivo.upnpserver.utils.Logger2;

/**
 * Asks for screen-capture consent and passes the result on to GardaLorProjectionService.
 */
public class GardaLorPermissionActivity extends ToolbarActivity {
    /**
     * Taken unchanged from the launching intent in onCreate and passed on to the service.
     */
    private String resultContent;
    private MediaProjectionManager mediaProjectionManager;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger2.i("GardaLorPermissionActivity", " GardaLorPermissionActivity onActivityResult requestCode " + requestCode);
        // Forwards the outcome even when the user refuses; the service starts capture only for
        // RESULT_OK with non-null data.
        if (requestCode == 100) {
            Intent serviceIntent = new Intent(this, GardaLorProjectionService.class);
            serviceIntent.putExtra("resultCode", resultCode);
            serviceIntent.putExtra("resultData", data);
            serviceIntent.putExtra("resultContent", resultContent);

            startService(serviceIntent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.i("GardaLorPermissionActivity", " GardaLorPermissionActivity onCreate ");
        setContentView(R.layout.activity_gardalor_permission);
        Intent intent = getIntent();
        resultContent = intent.getStringExtra("resultContent");
        mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), 100);
    }

}
