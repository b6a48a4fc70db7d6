package app.device;

import static org.junit.Assert.assertEquals;

import app.media.MediaShareContentTree;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.jupnp.support.model.ProtocolInfo;
import org.jupnp.support.model.Res;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J05, second half: a file of the shared tree is served by the media HTTP server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpServerManagerTest {
    @After
    public void tearDown() {
        HttpServerManager.getInstance().stop();
        MediaShareContentTree.clear();
    }

    @Test
    public void sharedFileBytesAreServed() throws Exception {
        File movie = File.createTempFile("holiday", ".mp4");
        Files.write(movie.toPath(), "not really a movie".getBytes(StandardCharsets.UTF_8));
        MediaShareContentTree.addContainer("1", "Videos");
        VideoItem item = new VideoItem("share-video-item-7", "1", "holiday.mp4", "me", movie.getPath(),
                new Res(new ProtocolInfo("http-get:*:video/mp4:*"), movie.length(), "share-video-item-7"));
        MediaShareContentTree.addNode(item.getId(), new MediaEntry(item.getId(), item, movie.getPath()));

        HttpServerManager.getInstance().startAsync();
        String body = null;
        for (int i = 0; i < 100 && body == null; i++) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:"
                        + HttpServerManager.getInstance().getPort() + "/share-video-item-7").openConnection();
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    in.transferTo(out);
                    body = out.toString(StandardCharsets.UTF_8.name());
                }
            } catch (java.io.IOException notYet) {
                Thread.sleep(100);
            }
        }
        assertEquals("not really a movie", body);
    }
}
