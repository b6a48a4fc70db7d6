package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.cast.LoopbackRenderer;
import app.device.MediaEntry;
import app.device.VideoItem;

import com.vivo.upnpserver.cling.devicesearch.UpnpDeviceService;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.jupnp.android.AndroidUpnpService;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.support.contentdirectory.callback.Browse;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.ProtocolInfo;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.container.Container;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MediaShareLocalDevFactoryTest {
    private ServiceController<UpnpDeviceService> controller;
    private LoopbackRenderer tv;

    @Before
    public void setUp() throws Exception {
        System.setProperty(UpnpDeviceService.BIND_ADDRESS_PROPERTY, "127.0.0.1");
        tv = new LoopbackRenderer("Loopback TV");
        controller = Robolectric.buildService(UpnpDeviceService.class).create();
    }

    @After
    public void tearDown() {
        controller.destroy();
        tv.shutdown();
        MediaShareContentTree.clear();
    }

    private static DIDLContent browse(LoopbackRenderer tv, Service directory, String id) throws Exception {
        return browse(tv, directory, id, new AtomicReference<>());
    }

    private static DIDLContent browse(LoopbackRenderer tv, Service directory, String id,
            AtomicReference<String> failure) throws Exception {
        AtomicReference<DIDLContent> result = new AtomicReference<>();
        tv.service().getControlPoint().execute(new Browse(directory, id, BrowseFlag.DIRECT_CHILDREN) {
            @Override
            public void received(ActionInvocation invocation, DIDLContent didl) {
                result.set(didl);
            }

            @Override
            public void updateStatus(Status status) {
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                failure.set(defaultMsg);
            }
        }).get(60, TimeUnit.SECONDS);
        return result.get();
    }

    @Test
    public void sharedTreeIsBrowsedByTvThroughContentDirectory() throws Exception {
        AndroidUpnpService upnp = (AndroidUpnpService) controller.get().onBind(new Intent());
        LocalDevice server = MediaShareLocalDevFactory.createLocalDevice2("My+Phone");
        upnp.getRegistry().addDevice(server);
        Container videos = MediaShareContentTree.addContainer("1", "Videos");
        Res res = new Res(new ProtocolInfo("http-get:*:video/mp4:*"), 4L, "http://127.0.0.1:8197/share-video-item-7");
        VideoItem item = new VideoItem("share-video-item-7", "1", "holiday.mp4", "me", "/sdcard/holiday.mp4", res);
        videos.addItem(item);
        MediaShareContentTree.addNode(item.getId(), new MediaEntry(item.getId(), item, "/sdcard/holiday.mp4"));

        RemoteDevice found = tv.discover(upnp.get(), server);
        assertNotNull(found);
        assertEquals("MediaServer", found.getType().getType());
        assertEquals("My Phone", found.getDetails().getFriendlyName());
        Service directory = found.findService(new UDAServiceType("ContentDirectory"));

        DIDLContent root = browse(tv, directory, "0");
        assertEquals(1, root.getContainers().size());
        assertEquals("Videos", root.getContainers().get(0).getTitle());
        DIDLContent inVideos = browse(tv, directory, "1");
        assertEquals("holiday.mp4", inVideos.getItems().get(0).getTitle());
        assertTrue(inVideos.getItems().get(0).getFirstResource().getValue().endsWith("/share-video-item-7"));

        AtomicReference<String> failure = new AtomicReference<>();
        assertNull(browse(tv, directory, "unshared", failure));
        assertTrue(failure.get(), failure.get().contains("ObjectID is invalid"));
    }
}
