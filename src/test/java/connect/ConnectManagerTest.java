package connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.vivo.obvezo.VivoConnectService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import discovery.ScanInfo;
import scan.ScanCallback;
import scan.ScanOptions;
import tasks.CompletableTask;

/**
 * J19's connection client (ConnectManager -> ConnectClientImpl) bound to the connection service
 * (its stand-in, as Android would bind the vendor app's service): a call that the service refuses
 * (a scan while the app is not authorised) fails its task with the service's status.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectManagerTest {

    @Test
    public void refusedCallFailsWithServiceStatus() {
        Application app = RuntimeEnvironment.getApplication();
        VivoConnectService service = Robolectric.setupService(VivoConnectService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.vivo.obvezo", "com.vivo.obvezo.VivoConnectService"), service.onBind(null));
        ConnectionClient client = ConnectManager.getConnectionClient(app);

        CompletableTask<Void> scan = await(client.startScan("com.vivo.cast.SERVICE",
                new ScanOptions.Builder().deviceType(1).strategy(3).build(), new ScanCallback() {
                    @Override
                    public void onFound(String id, ScanInfo info) {
                    }

                    @Override
                    public void onLost(String id) {
                    }
                }));
        assertFalse(scan.isSuccessful());
        assertEquals(StatusCodes.STATUS_APP_NOT_AUTHORIZATION, scan.getErrorCode());
    }

    /** Runs the main looper (where the client's Messengers answer) until the task completes. */
    private static <T> CompletableTask<T> await(CompletableTask<T> task) {
        long end = System.currentTimeMillis() + 10000;
        while (!task.isComplete() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("no reply from the connection service", task.isComplete());
        return task;
    }
}
