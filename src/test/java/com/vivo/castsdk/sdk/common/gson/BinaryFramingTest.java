/*
 * Tests that each control-channel message survives a trip through its own binary encoding. Each
 * test builds a message, frames it, and passes the frame through received(). It then checks the
 * leading type code and decodes the frame with the class's static reader. received() stands
 * between encoder and decoder, so every decoder reads a fresh buffer that nothing else shares.
 */
package com.vivo.castsdk.sdk.common.gson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The binary messages of the sink/source control channel: each one framed by toBinary and read
 * back by fromBinary from a received frame (its own buffer, as the WebSocket decoder hands it on)
 * must come back the same, and start with the type the receiving dispatcher switches on.
 */
@RunWith(RobolectricTestRunner.class)
public class BinaryFramingTest {

    /** What the receiving side gets: a frame buffer holding exactly the bytes that were sent. */
    private static ByteBuf received(ByteBuf sent) {
        // The copy is taken before the release, because releasing may free the sent buffer's
        // memory; the copy's reader index starts at 0.
        ByteBuf frame = Unpooled.copiedBuffer(sent);
        sent.release();
        return frame;
    }

    @Test
    public void sinkToSourceInputEventsRoundTrip() {
        ByteBuf key = received(new KeyCodeEvent(0, 66, 1).toBinary());
        // getShort(0) is an absolute read, so the reader index stays put and fromBinary still sees
        // the frame from its type field onwards.
        assertEquals(100, key.getShort(0));
        KeyCodeEvent keyBack = KeyCodeEvent.fromBinary(key);
        assertEquals(0, keyBack.getAction());
        assertEquals(66, keyBack.getKeycode());
        assertEquals(1, keyBack.getMetastate());

        // The text mixes ASCII with two CJK characters, three bytes each in UTF-8, so a length
        // written in chars instead of encoded bytes would cut or overrun the string.
        ByteBuf composing = received(new TextEvent(103, "ni hao \u4f60\u597d", 1).toBinary());
        assertEquals(103, composing.getShort(0));
        TextEvent composingBack = TextEvent.fromBinary(composing);
        assertEquals("ni hao \u4f60\u597d", composingBack.getText());
        assertEquals(1, composingBack.getNewCursorPosition());

        // The two-argument constructor picks the delete-surrounding type, asserted as 104, and
        // carries the before and after lengths instead of text.
        TextEvent delete = TextEvent.fromBinary(received(new TextEvent(2, 3).toBinary()));
        assertEquals(104, delete.getTextEventType());
        assertEquals(2, delete.getBeforeLength());
        assertEquals(3, delete.getAfterLength());
    }

    @Test
    public void sinkConnectAcceptSizeRoundTrips() {
        Size size = new Size(2560, 1600);
        size.setMenuBarHeight(120);
        // Size is framed as a plain byte array, with its type in one byte rather than a short.
        byte[] bytes = size.toByteArray();
        // The source's P2P dispatcher switches on the first byte: 123 is the connect accept.
        assertEquals(123, bytes[0]);
        Size back = Size.fromByteArray(bytes);
        assertEquals(size, back);
        // The menu bar height is set apart from the constructor, so it is checked by name as well
        // as through equals.
        assertEquals(120, back.getMenuBarHeight());
    }

    @Test
    public void dropItemsKeepEveryItemAndEmptyFields() {
        DropItems items = new DropItems();
        DropItem photo = new DropItem();
        photo.fileName = "\u7167\u7247.jpg";
        photo.savePath = "/sdcard/Download";
        photo.fileSize = 123456789L;
        photo.date = 1700000000000L;
        photo.mimeType = "image/jpeg";
        photo.fileFrom = "pc";
        DropItem folder = new DropItem();
        folder.fileName = "docs";
        folder.isDirectory = true;
        items.mDropItems.add(photo);
        items.mDropItems.add(folder);

        ByteBuf frame = received(items.toBinary());
        assertEquals(1007, frame.getShort(0));
        DropItems back = DropItems.fromBinary(frame);
        assertEquals(2, back.mDropItems.size());
        DropItem photoBack = back.mDropItems.get(0);
        assertEquals("\u7167\u7247.jpg", photoBack.fileName);
        assertEquals("/sdcard/Download", photoBack.savePath);
        assertEquals(123456789L, photoBack.fileSize);
        assertEquals(1700000000000L, photoBack.date);
        assertEquals("image/jpeg", photoBack.mimeType);
        assertEquals("pc", photoBack.fileFrom);
        DropItem folderBack = back.mDropItems.get(1);
        assertEquals("docs", folderBack.fileName);
        assertTrue(folderBack.isDirectory);
        // Fields never set on the folder come back null, not as empty strings, so the encoding
        // keeps absent and empty apart.
        assertNull(folderBack.savePath);
        assertNull(folderBack.mimeType);
    }

    @Test
    public void sourceStatusAndPhoneConfigReadTheirTailFromTheFrameLength() {
        // This status has no media part, so its frame ends early; the decoder must stop at the
        // frame's end and leave the media status null.
        SourceStatusInfo bare = new SourceStatusInfo();
        bare.setUserAttention(1);
        SourceStatusInfo bareBack = SourceStatusInfo.fromBinary(received(bare.toBinary()));
        assertEquals(1, bareBack.getUserAttention());
        assertNull(bareBack.getMediaStatus());

        SourceStatusInfo playing = new SourceStatusInfo();
        playing.setScreenWakelock(true);
        SourceStatusInfo.MediaStatus media = new SourceStatusInfo.MediaStatus();
        media.setPid(4321);
        media.setPackageName("com.example.video");
        playing.setMediaStatus(media);
        ByteBuf frame = received(playing.toBinary());
        // 0x03E8 is 1000, the status type code.
        assertEquals(0x03E8, frame.getShort(0));
        SourceStatusInfo playingBack = SourceStatusInfo.fromBinary(frame);
        assertTrue(playingBack.isScreenWakelock());
        assertEquals(4321, playingBack.getMediaStatus().getPid());
        assertEquals("com.example.video", playingBack.getMediaStatus().getPackageName());

        PhoneConfigInfo config = new PhoneConfigInfo("com.android.launcher");
        config.setLock(true);
        PhoneConfigInfo configBack = PhoneConfigInfo.fromBinary(received(config.toBinary()));
        assertEquals("com.android.launcher", configBack.getPackageName());
        assertTrue(configBack.isLock());
        // The launcher flag was never set, so it must decode as false even though lock, written
        // near it, is true.
        assertFalse(configBack.isLauncher());
    }
}
