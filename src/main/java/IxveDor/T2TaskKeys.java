/*
 * JSON field names for tasks: content, timing, people, notification, completion, folder and tags,
 * sharing and ownership, plus links to an originating record and geofence data. TASK_WHERE,
 * TASK_WHEN and TASK_OTHER share their values with keys in other classes.
 */
package IxveDor;

public final class T2TaskKeys {

	public static final String TASK_ID = "taskid";
	public static final String TASK_TITLE = "tasktitle";
	public static final String TASK_DESCRIPTION = "taskdescription";
	public static final String TASK_WHERE = "where";
	public static final String TASK_WHEN = "when";
	public static final String TASK_DATE = "taskdate";
	public static final String TASK_WITH = "with";
	public static final String TASK_OTHER = "other";
	public static final String TASK_NOTIFY = "notify";	
	public static final String TASK_COMPLETED = "completed";
	public static final String TASK_FOLDER = "folder";
	public static final String TASK_TAG_IDS = "tagids";
	public static final String TASK_SHARED_IDS = "sharedids";
	public static final String TASK_CREATOR_ID = "taskcreatorid";
	public static final String TASK_OWNER_ID = "taskowner";
	/**
	 * These origin and reference keys use underscores, unlike most keys here, and must be written
	 * exactly so.
	 */
	public static final String TASK_ORIGIN_TYPE = "origin_type";
	public static final String TASK_ORIGIN_ID = "origin_id";
	public static final String TASK_REFERENCE_ID = "reference_ids";
	/**
	 * Geofence fields: radius, location, and the transition type stored under "geo_entry".
	 */
	public static final String TASK_GEOFENCE_RADIUS = "geo_radius";
	public static final String TASK_LOCATION = "location";
	public static final String TASK_TRANSITION_TYPE = "geo_entry";
	public static final String TASK_SHARED = "shared";

}
