package DataHolder;

/**
 * One checklist entry, stored in the list JSON as "items", "creatorID" and "time". equals is not
 * overridden: entries are told apart by identity, as titles can repeat.
 */
public class T2ListItem {
	private String title;
	private String creatorID;
	private String date;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getCreatorID() {
		return creatorID;
	}
	public void setCreatorID(String creatorID) {
		this.creatorID = creatorID;
	}
	/**
	 * Unix seconds as text.
	 */
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
}
