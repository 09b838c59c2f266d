package test.mysqltest;

/** A spinner entry: an id sent to the server and the label shown. */
public class SpItem {
	private String id;
	private String name;

	public SpItem(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String GetID() {
		return id;
	}

	public String toString() {
		return name;
	}
}
