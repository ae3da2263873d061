/*
 * JSON field names for discussion posts and their categories. DISCUSSION_USER_ID shares "userid"
 * with RegistraionKeys.USER_ID, and DISCUSSION_MESSAGE shares "message" with
 * RegistraionKeys.MESSAGE.
 */
package IxveDor;

public class T2DiscussionKeys {

	public static final String DISCUSSION_ID = "discussionid";
	public static final String DISCUSSION_CATEGORY_ID = "categoryid";
	public static final String DISCUSSION = "discussion";
	public static final String DISCUSSION_DATE = "date";
	public static final String DISCUSSION_USER_ID = "userid";
	public static final String DISCUSSION_USER_NAME = "name";
	public static final String DISCUSSION_CID = "cid";
	public static final String DISCUSSION_CATEGORY_NAME = "categoryname";
	public static final String DISCUSSION_MESSAGE = "message";
	
}
