package packet;

import com.vivo.upnpserver.rtmppusher.push.packets.RtmpHeader;
import com.vivo.upnpserver.rtmppusher.push.packets.RtmpPacket;
import com.vivo.upnpserver.rtmpserver.amf.AMF0;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import io.BigEndianIo;

/**
 * A command or data packet: after its name (and a command's transaction id) come any number of
 * AMF0 values (Number, Boolean, String, Map as object, null).
 */
public abstract class RtmpAmfPacket extends RtmpPacket {

	protected List<Object> data;

	public RtmpAmfPacket(RtmpHeader header) {
		super(header);
	}

	public void addData(Object value) {
		if (data == null) {
			data = new ArrayList<>();
		}
		data.add(value);
	}

	public List<Object> getData() {
		return data;
	}

	/**
	 * Reads the values that fill the rest of the message, after bytesAlreadyRead bytes.
	 */
	protected void readVariableData(InputStream in, int bytesAlreadyRead) throws IOException {
		byte[] rest = new byte[header.getPacketLength() - bytesAlreadyRead];
		BigEndianIo.readFully(in, rest);
		data = AMF0.decodeAll(Unpooled.wrappedBuffer(rest));
	}

	protected void writeVariableData(OutputStream out) throws IOException {
		if (data == null) {
			return;
		}
		ByteBuf buf = Unpooled.buffer();
		try {
			AMF0.encode(buf, data);
			buf.readBytes(out, buf.readableBytes());
		} finally {
			buf.release();
		}
	}
}
