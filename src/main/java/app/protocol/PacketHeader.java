/*
 * Mutable holder for the fields of one packet header, filled through setters and read through
 * getters, with no checks and no derived values.
 */
package app.protocol;

public class PacketHeader {
	/**
	 * These fields are package-private, so other classes in app.protocol can also read and assign
	 * them directly, bypassing the accessors.
	 */
	int index, state, length, checksum, offset, totalCount;
	long timestamp;
	short version;
	int flags;
	public int getTotalCount() {
		return totalCount;
	}
	public int getIndex() {
		return index;
	}
	public int getState() {
		return state;
	}
	public int getLength() {
		return length;
	}
	public int getChecksum() {
		return checksum;
	}
	public short getVersion() {
		return version;
	}
	public int getFlags() {
		return flags;
	}
	public int getOffset() {
		return offset;
	}
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public void setState(int state) {
		this.state = state;
	}
	public void setLength(int length) {
		this.length = length;
	}
	public void setChecksum(int checksum) {
		this.checksum = checksum;
	}
	public void setVersion(short version) {
		this.version = version;
	}
	public void setFlags(int flags) {
		this.flags = flags;
	}
	public void setOffset(int offset) {
		this.offset = offset;
	}
}
