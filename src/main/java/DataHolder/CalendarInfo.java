/*
 * Holds one calendar's id, name, platform and synced flag through plain getters and setters.
 */
package DataHolder;

public class CalendarInfo {

	int calId;
	String calName;
	String platform;
	/**
	 * The fields keep Java defaults until set: 0, null and false.
	 */
	boolean isSynced;

	public boolean isSynced() {
		return isSynced;
	}

	public void setSynced(boolean isSynced) {
		this.isSynced = isSynced;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getCalName() {
		return calName;
	}

	public void setCalName(String calName) {
		this.calName = calName;
	}

	public int getCalId() {
		return calId;
	}

	public void setCalId(int calId) {
		this.calId = calId;
	}
}
