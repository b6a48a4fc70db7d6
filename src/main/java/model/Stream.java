package model;

import com.vivo.upnpserver.rtmpserver.amf.AMF0;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.handler.codec.http.DefaultHttpContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import rtmp.AudioMessage;
import rtmp.DataMessage;
import rtmp.MediaMessage;
import rtmp.RtmpMessage;
import rtmp.UserControlMessage;
import rtmp.VideoMessage;

/**
 * One published stream: the publisher's metadata and AVC/AAC sequence headers, kept for late
 * joiners, and the channels that receive it: RTMP players get the messages, HTTP clients
 * (attach) get them as FLV tags in chunked HTTP content.
 */
public class Stream {

    private final DeviceTag name;
    private Channel publisher;
    private DataMessage metadata;
    private VideoMessage avcSequenceHeader;
    private AudioMessage aacSequenceHeader;
    private final Set<Channel> rtmpSubscribers = new CopyOnWriteArraySet<>();
    private final Set<Channel> httpSubscribers = new CopyOnWriteArraySet<>();

    public Stream(DeviceTag name) {
        this.name = name;
    }

    public DeviceTag getName() {
        return name;
    }

    public Channel getPublisher() {
        return publisher;
    }

    public void setPublisher(Channel publisher) {
        this.publisher = publisher;
    }

    /**
     * Takes a message from the publisher: metadata and sequence headers are kept, then every
     * subscriber gets it.
     */
    public synchronized void addContent(RtmpMessage msg) {
        if (msg instanceof DataMessage) {
            DataMessage data = (DataMessage) msg;
            List<Object> values = new ArrayList<>(data.getValues());
            if (!values.isEmpty() && "@setDataFrame".equals(values.get(0))) {
                values.remove(0);
            }
            metadata = new DataMessage(values);
            msg = metadata;
        } else if (msg instanceof VideoMessage && ((VideoMessage) msg).isAvcSequenceHeader()) {
            avcSequenceHeader = (VideoMessage) msg;
        } else if (msg instanceof AudioMessage && ((AudioMessage) msg).isAacSequenceHeader()) {
            aacSequenceHeader = (AudioMessage) msg;
        }
        for (Channel channel : rtmpSubscribers) {
            channel.writeAndFlush(msg);
        }
        ByteBuf tag = null;
        for (Channel channel : httpSubscribers) {
            if (tag == null) {
                tag = flvTag(msg);
            }
            channel.writeAndFlush(new DefaultHttpContent(tag.retainedDuplicate()));
        }
        if (tag != null) {
            tag.release();
        }
    }

    /**
     * An RTMP player: it gets stream begin, then what a late joiner needs, then the live messages.
     */
    public synchronized void addSubscriber(Channel channel) {
        channel.writeAndFlush(UserControlMessage.createStreamBegin(1));
        for (RtmpMessage msg : cached()) {
            channel.writeAndFlush(msg);
        }
        rtmpSubscribers.add(channel);
        channel.closeFuture().addListener(f -> removeSubscriber(channel));
    }

    /**
     * An HTTP-FLV client whose response head is sent: the FLV header, what a late joiner needs,
     * then the live tags.
     */
    public synchronized void attach(Channel channel) {
        ByteBuf header = Unpooled.buffer(13);
        header.writeBytes(new byte[]{'F', 'L', 'V', 1, 5, 0, 0, 0, 9});
        header.writeInt(0); // PreviousTagSize0
        channel.write(new DefaultHttpContent(header));
        for (RtmpMessage msg : cached()) {
            channel.write(new DefaultHttpContent(flvTag(msg)));
        }
        channel.flush();
        httpSubscribers.add(channel);
        channel.closeFuture().addListener(f -> removeSubscriber(channel));
    }

    public void removeSubscriber(Channel channel) {
        rtmpSubscribers.remove(channel);
        httpSubscribers.remove(channel);
    }

    /**
     * The publisher left: every subscriber is closed.
     */
    public void close() {
        for (Channel channel : rtmpSubscribers) {
            channel.writeAndFlush(UserControlMessage.createStreamEof(1));
            channel.close();
        }
        for (Channel channel : httpSubscribers) {
            channel.close();
        }
        rtmpSubscribers.clear();
        httpSubscribers.clear();
    }

    private List<RtmpMessage> cached() {
        List<RtmpMessage> list = new ArrayList<>();
        if (metadata != null) list.add(metadata);
        if (avcSequenceHeader != null) list.add(avcSequenceHeader);
        if (aacSequenceHeader != null) list.add(aacSequenceHeader);
        return list;
    }

    /**
     * An FLV tag: type, 3-byte size, 3-byte timestamp plus its high byte, stream id 0, the data,
     * then the 4-byte previous tag size.
     */
    static ByteBuf flvTag(RtmpMessage msg) {
        ByteBuf data;
        int timestamp = 0;
        if (msg instanceof MediaMessage) {
            MediaMessage media = (MediaMessage) msg;
            data = Unpooled.wrappedBuffer(media.getPayload());
            timestamp = media.getTimestamp() == null ? 0 : media.getTimestamp();
        } else {
            data = Unpooled.buffer();
            AMF0.encode(data, ((DataMessage) msg).getValues());
        }
        int size = data.readableBytes();
        ByteBuf tag = Unpooled.buffer(11 + size + 4);
        tag.writeByte(msg.getMessageType());
        tag.writeMedium(size);
        tag.writeMedium(timestamp & 0xFFFFFF);
        tag.writeByte((timestamp >>> 24) & 0xFF);
        tag.writeMedium(0);
        tag.writeBytes(data);
        tag.writeInt(11 + size);
        data.release();
        return tag;
    }
}
