/*
 * Holds shared column names and ORDER BY suffixes for holder queries, plus the modified-time
 * string every holder inherits.
 */
package DataHolder;

public class T2BaseHolder {
	
	public static final String KEY_ID = "_id";
	public static final String MODIFIED_TIME ="modifiedtime";
	public static final String MODIFIED ="modified";
	public static final String DELETE_STATUS ="deleted";
	public static final String TASK_WHEN ="taskwhen";
	public static final String QUERY_ORDER_BY_MODIFIED_TIME = " ORDER BY modifiedtime desc";
	/**
	 * Sorts by earliest taskwhen first.
	 */
	public static final String QUERY_ORDER_BY_TASK_WHEN = " ORDER BY taskwhen asc";
	/**
	 * Date ordering is the modified-time ordering, newest first.
	 */
	public static final String QUERY_ORDER_BY_DATE = QUERY_ORDER_BY_MODIFIED_TIME;
	/**
	 * Starts as "" until it is set.
	 */
	private String modifiedTime = "";

	public String getModifiedTime() {
		return modifiedTime;
	}
	public void setModifiedTime(String modifiedTime) {
		this.modifiedTime = modifiedTime;
	}
	
}
