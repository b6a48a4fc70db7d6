/*
 * Typed entry with an id and a type name; ordering, equality and hash code all use the id only.
 */
package com.vivo.upnpserver.bean;

public class SharedTypeBean implements
		Comparable<SharedTypeBean> {
	private int id;
	private String typeName;

	public SharedTypeBean() {}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(SharedTypeBean o) {
		// Ascending by id, e.g. ids 3 and 5 give -2.
		return this.getId() - o.getId();
	}

	public int getId() {
		return id;
	}

	public String getTypeName() {
		return typeName;
	}

	/**
	 * Type names are ignored, so beans with the same id are equal and share a hash code.
	 */
	@Override
	public boolean equals(Object obj) {
		SharedTypeBean bean = (SharedTypeBean)obj;
		if (id == ((SharedTypeBean)obj).id) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public String toString() {
		return "SharedTypeBean [mId=" + id
				+ ", mTypeName=" + typeName + "]";
	}

	public SharedTypeBean(int id, String typeName) {
		super();
		this.id = id;
		this.typeName = typeName;
	}
}
