/*
 * Stores checklist records in the SQLite table "list" and converts rows to and from T2ListHolder
 * objects, which carry one list's ids, title, item strings, folder, tags and shared ids. Titles
 * and item strings are stored after T2Utils.encrypt and run through T2Utils.decrypt when read for
 * display, while getUpdatedList hands back the stored text untouched. The modified and deleted
 * columns drive a sync cycle: local inserts and updates leave modified at 1, markListAsDeleted
 * sets deleted to 1, getUpdatedList and getMarkedAsDeletedList collect those rows, and
 * updateListTable then clears the flags and removes the deleted rows. The methods take their
 * connection from T2DBAdapter.getSQLiteDB() each time they run.
 */
package DataHolder;

import T2Database.T2DBAdapter;

import IxveDor.T2Utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalrelor.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Extends T2BaseHolder, which supplies the getModifiedTime and setModifiedTime used by insertList
 * and getUpdatedList.
 */
public final class T2ListHolder extends T2BaseHolder {

	/**
	 * Column names of the list table; the same constants name the cursor columns read back, so
	 * renaming one changes both the schema and every lookup by name.
	 */
	public static final String LIST_ID = "listid";
	public static final String LIST_CREATOR_ID = "creatorid";
	public static final String LIST_OWNER_ID = "ownerid";
	public static final String LIST_SHARED_ID = "sharedid";
	public static final String LIST_TITLE = "title";
	public static final String LIST_REMAINING_ITEMS = "remaining";
	public static final String LIST_COMPLETED_ITEMS = "completed";
	public static final String LIST_TYPE = "type";
	public static final String LIST_DESCRIPTION = "description";
	public static final String LIST = "list";
	public static final String LIST_DATE = "listdate";
	public static final String LIST_FOLDER = "list_folder";
	public static final String LIST_TAGS = "list_tags";

	/**
	 * Filter codes passed as the type argument of the getAll... and count methods; only
	 * mListsActive is tested there, so any other value, 2 and 4 to 6 included, selects completed
	 * lists.
	 */
	public static final int mListsActive = 1;
	public static final int mListsCompleted = 2;
	public static final int mListsFolderFilter = 4;
	public static final int mListsTagFilter = 5;
	public static final int mListsPartnerFilter = 6;


	public static final String LIST_COUNT = "listcount";

	/**
	 * Stored values of the type column, chosen by getListType; the table default is TYPE_ACTIVE.
	 */
	public static final String TYPE_ACTIVE = "active";
	public static final String TYPE_COMPLETED = "completed";

	/**
	 * listid is the primary key, so insertList's replace overwrites a row with the same id, while
	 * _id is a plain integer column. New rows default to modified 1 and deleted 0, which puts them
	 * in getUpdatedList's result and keeps them visible, and listcount is 0 when not bound.
	 */
	public static final String CREATE_TABLE_LIST = "create table " + LIST
													+ "(_id integer, " +
													 LIST_ID + " varchar primary key,"
													+ LIST_CREATOR_ID + " varchar,"
													+ LIST_OWNER_ID + " varchar,"
													+ LIST_SHARED_ID +  " varchar,"
													+ LIST_TITLE + " varchar,"
													+ LIST_DESCRIPTION + " varchar," 
													+ LIST_COMPLETED_ITEMS + " varchar,"
													+ LIST_REMAINING_ITEMS + " varchar,"
													+ LIST_COUNT + " integer default 0,"
													+ LIST_TYPE +" varchar default " + "\"" + TYPE_ACTIVE + "\" ,"
													+ LIST_DATE +" varchar,"
													+ "modifiedtime varchar,"
													+ "modified integer default 1,"
													+ "deleted integer default 0, "
													+ LIST_FOLDER + " varchar,"
													+ LIST_TAGS + " varchar"
												    + ")";

	public static final String DROP_TABLE_LIST = " DROP TABLE IF EXISTS " + LIST;

	/**
	 * Shared select for the getAll... methods; it omits ownerid, description and modifiedtime, yet
	 * their ORDER BY modifiedtime still works because SQLite can sort on a column that is not in
	 * the result.
	 */
	private static final String LIST_QUERY = "SELECT _id,"+LIST_ID+","+LIST_CREATOR_ID+","+LIST_SHARED_ID
											+","+LIST_TITLE+","+LIST_TYPE+","+LIST_COUNT+","+LIST_DATE+","+LIST_FOLDER+","+LIST_TAGS+","+
											LIST_COMPLETED_ITEMS+","+LIST_REMAINING_ITEMS+
											" FROM " + LIST;

	/**
	 * Rows returned by getUpdatedList: modified flag set and not soft-deleted; SELECT * also
	 * brings ownerid and modifiedtime.
	 */
	private static final String UPDATED_LIST = "SELECT *  FROM "+LIST+" WHERE modified=1 AND deleted=0";
	/**
	 * Ids of soft-deleted rows, read by getMarkedAsDeletedList.
	 */
	private static final String DELETED_LIST = " SELECT "+LIST_ID+" FROM " + LIST + " WHERE deleted=1";
	/**
	 * Projection used by getListemFor; it lacks ownerid and description, so those fields stay ""
	 * on the holder returned there.
	 */
	private static String[] kLIST_COLUMNS = { LIST_ID, LIST_CREATOR_ID, LIST_SHARED_ID,
											  LIST_REMAINING_ITEMS, LIST_COMPLETED_ITEMS, LIST_TITLE, LIST_COUNT,
											  LIST_TYPE, LIST_DATE, LIST_FOLDER, LIST_TAGS
											  };

	/**
	 * Fields start as "" rather than null, except sharedids, which stays null until setSharedids
	 * runs; the loaders leave it null when the stored shared-ids text fails to parse as JSON.
	 */
	private String lisiId = "";
	private String listCreatorId = "";
	private String listOwnerId = "";
	private String listTitle = "";
	private String listDescription = "";
	private String listRemainigItems = "";
	private String listCompeltedItems = "";
	private String listDate = "";
	private String listFolderId = "";
	private String listTags = "";
	private int listCount = 0;

	private JSONArray sharedids =null;


	/**
	 * @return the listTags
	 */
	public String getListTags() {
		return listTags;
	}

	/**
	 * @param s the listTags to set
	 */
	public void setListTags(String s) {
		this.listTags = s;
	}

	/**
	 * @return the listFolderId
	 */
	public String getListFolderId() {
		return listFolderId;
	}

	/**
	 * @param listFolderId the listFolderId to set
	 */
	public void setListFolderId(String listFolderId) {
		this.listFolderId = listFolderId;
	}

	/**
	 * @return the listDate
	 */
	public String getListDate() {
		return listDate;
	}

	/**
	 * @param listDate the listDate to set
	 */
	public void setListDate(String listDate) {
		this.listDate = listDate;
	}

	private String listType = "";
	
	
	/**
	 * @return the listType
	 */
	public String getListType() {
		return listType;
	}

	/**
	 * @param listType the listType to set
	 */
	public void setListType(String listType) {
		this.listType = listType;
	}

	/**
	 * @return the sharedids
	 */
	public JSONArray getSharedids() {
		return sharedids;
	}

	/**
	 * @param mSharedids the sharedids to set
	 */
	public void setSharedids(JSONArray mSharedids) {
		this.sharedids = mSharedids;
	}

	/**
	 * @return the lisiId
	 */
	public String getLisiId() {
		return this.lisiId;
	}

	/**
	 * @return the listCount
	 */
	public int getListCount() {
		return listCount;
	}

	/**
	 * @param listCount the listCount to set
	 */
	public void setListCount(int listCount) {
		this.listCount = listCount;
	}

	/**
	 * @param lisiId
	 *            the lisiId to set
	 */
	public void setLisiId(String lisiId) {
		this.lisiId = lisiId;
	}

	/**
	 * @return the listCreatorId
	 */
	public String getListCreatorId() {
		return listCreatorId;
	}

	/**
	 * @param listCreatorId
	 *            the listCreatorId to set
	 */
	public void setListCreatorId(String listCreatorId) {
		this.listCreatorId = listCreatorId;
	}

	/**
	 * @return the listOwnerId
	 */
	public String getListOwnerId() {
		return listOwnerId;
	}

	/**
	 * @param listOwnerId
	 *            the listOwnerId to set
	 */
	public void setListOwnerId(String listOwnerId) {
		this.listOwnerId = listOwnerId;
	}

	/**
	 * @return the listTitle
	 */
	public String getListTitle() {
		return listTitle;
	}

	/**
	 * @param listTitle
	 *            the listTitle to set
	 */
	public void setListTitle(String listTitle) {
		this.listTitle = listTitle;
	}

	/**
	 * @return the listDescription
	 */
	public String getListDescription() {
		return listDescription;
	}

	/**
	 * @param listDescription
	 *            the listDescription to set
	 */
	public void setListDescription(String listDescription) {
		this.listDescription = listDescription;
	}

	/**
	 * @return the listRemainigItems
	 */
	public String getListRemainigItems() {
		return listRemainigItems;
	}

	/**
	 * @param listRemainigItems
	 *            the listRemainigItems to set
	 */
	public void setListRemainigItems(String listRemainigItems) {
		this.listRemainigItems = listRemainigItems;
	}

	/**
	 * @return the listCompeltedItems
	 */
	public String getListCompeltedItems() {
		return listCompeltedItems;
	}

	/**
	 * @param listCompeltedItems
	 *            the listCompeltedItems to set
	 */
	public void setListCompeltedItems(String listCompeltedItems) {
		this.listCompeltedItems = listCompeltedItems;
	}

	/**
	 * Loads non-deleted lists of one type, newest modifiedtime first, decoding title and item
	 * strings, and keeps those whose decoded title contains the search text. Example: type 1 with
	 * search " Food " keeps a title such as "Weekly FOOD run", since the search is trimmed and
	 * both sides are lower-cased. search must not be null, as trim is called on it.
	 */
	public static ArrayList<T2ListHolder> getAllList(int type, String search) {
		String filterQuery;
		// type equal to mListsActive picks active lists; every other value picks completed ones.
		if (type == mListsActive) {
			filterQuery = " and " + LIST_TYPE + "=" + "\"" + TYPE_ACTIVE + "\"";
		} else
			{
			filterQuery = " and "+LIST_TYPE+"='"+TYPE_COMPLETED+"'";
		}
		final SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		String Query = LIST_QUERY;
		Query += " where deleted=0";
		Query += filterQuery;
		Query += " ORDER BY modifiedtime desc";
		Log.d("LOGIC TEST ONE", "CHECKLIST QUERY IS " + Query+":"+type);
		Cursor c = db.rawQuery(Query, null);

		ArrayList<T2ListHolder> dataList = new ArrayList<T2ListHolder>();

		String titleText = "";
		// Titles are stored through T2Utils.encrypt, so the search cannot run in SQL and is
		// applied in Java after each title is decoded.
		search = search.trim().toLowerCase();
		final boolean isSearchingMode = search.length() > 0;

		// moveToFirst is false on an empty result, so the do-while body never runs on zero rows
		// and an empty list is returned.
		if (c != null && c.moveToFirst()){

			// Column indices are looked up once, before the loop, because every row has the same
			// layout.
			int id = c.getColumnIndex(LIST_ID);
			int creatorid = c.getColumnIndex(LIST_CREATOR_ID);
			int sharedid = c.getColumnIndex(LIST_SHARED_ID);
			int titleIndex = c.getColumnIndex(LIST_TITLE);
			int count = c.getColumnIndex(LIST_COUNT);
			int listdate = c.getColumnIndex(LIST_DATE);
			int folderIndex = c.getColumnIndex(LIST_FOLDER);
			int tagIndex = c.getColumnIndex(LIST_TAGS);

			int remainingIndex = c.getColumnIndex(LIST_REMAINING_ITEMS);
			int completedIndex = c.getColumnIndex(LIST_COMPLETED_ITEMS);

			do {
				
				titleText = T2Utils.decrypt(c.getString(titleIndex));

				T2ListHolder data = new T2ListHolder();
				data.setLisiId(c.getString(id));
				data.setListCreatorId(c.getString(creatorid));
				// A shared-ids value that does not parse as a JSON array is logged, the holder
				// keeps null sharedids, and the row is still added.
				try {
					data.setSharedids(new JSONArray(c.getString(sharedid)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				data.setListTitle(titleText);
				data.setListCount(c.getInt(count));
				data.setListDate(c.getString(listdate));
				// Item strings are decoded here, so holders from this method carry plain item
				// text, unlike those from getUpdatedList.
				data.setListRemainigItems(T2Utils.decrypt(c.getString(remainingIndex)));
				data.setListCompeltedItems(T2Utils.decrypt(c.getString(completedIndex)));
				data.setListFolderId(c.getString(folderIndex));
				data.setListTags(c.getString(tagIndex));

				// With no search every row is kept; a non-empty search keeps only case-insensitive
				// title matches.
				if (isSearchingMode) {
					if (titleText.toLowerCase().contains(search)) {
						dataList.add(data);
					}

				} else {
					dataList.add(data);
				}
				
				Log.d("LOGIC TEST ONE", "CHECKLIST QUERY DATA IS "+data.getLisiId());

			} while (c.moveToNext());

		}
		if (c != null)
			c.close();
		return dataList;
	}


    /**
     * Same as getAllList but only for rows whose tags text contains tagId; the pattern
     * "%"+tagId+"%" is a substring match, so with tagId "ab" a stored value such as "x,ab,y"
     * matches, and a % or _ inside tagId acts as a wildcard.
     */
    public static ArrayList<T2ListHolder> getAllListForTag(int type, String tagId, String search) {
        String filterQuery;
        if (type == mListsActive) {
            filterQuery = " and " + LIST_TYPE + "=" + "\"" + TYPE_ACTIVE + "\"";
        } else
        {
            filterQuery = " and "+LIST_TYPE+"='"+TYPE_COMPLETED+"'";
        }
        final SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
        String Query = LIST_QUERY;
        Query += " where deleted=0";
        // The placeholder is the only ? in the statement, so the single-element args array passed
        // to rawQuery lines up with it.
        Query += " AND "+ LIST_TAGS +" LIKE ?";
        Query += filterQuery;
        Query += " ORDER BY modifiedtime desc";
        Cursor c = db.rawQuery(Query, new String[]{"%" + tagId + "%"});

        ArrayList<T2ListHolder> dataList = new ArrayList<T2ListHolder>();

        String titleText = "";
        search = search.trim().toLowerCase();
        final boolean isSearchingMode = search.length() > 0;

        if (c != null && c.moveToFirst()){

            int id = c.getColumnIndex(LIST_ID);
            int creatorid = c.getColumnIndex(LIST_CREATOR_ID);
            int sharedid = c.getColumnIndex(LIST_SHARED_ID);
            int titleIndex = c.getColumnIndex(LIST_TITLE);
            int count = c.getColumnIndex(LIST_COUNT);
            int listdate = c.getColumnIndex(LIST_DATE);
            int folderIndex = c.getColumnIndex(LIST_FOLDER);
            int tagIndex = c.getColumnIndex(LIST_TAGS);

            int remainingIndex = c.getColumnIndex(LIST_REMAINING_ITEMS);
            int completedIndex = c.getColumnIndex(LIST_COMPLETED_ITEMS);

            do {

                titleText = T2Utils.decrypt(c.getString(titleIndex));

                T2ListHolder data = new T2ListHolder();
                data.setLisiId(c.getString(id));
                data.setListCreatorId(c.getString(creatorid));
                try {
                    // As in getAllList, an unparsable shared-ids value leaves sharedids null
                    // without dropping the row.
                    data.setSharedids(new JSONArray(c.getString(sharedid)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                data.setListTitle(titleText);
                data.setListCount(c.getInt(count));
                data.setListDate(c.getString(listdate));
                data.setListRemainigItems(T2Utils.decrypt(c.getString(remainingIndex)));
                data.setListCompeltedItems(T2Utils.decrypt(c.getString(completedIndex)));
                data.setListFolderId(c.getString(folderIndex));
                data.setListTags(c.getString(tagIndex));

                if (isSearchingMode) {
                    if (titleText.toLowerCase().contains(search)) {
                        dataList.add(data);
                    }

                } else {
                    dataList.add(data);
                }

                Log.d("LOGIC TEST ONE", "CHECKLIST QUERY DATA IS "+data.getLisiId());

            } while (c.moveToNext());

        }
        if (c != null)
            c.close();
        return dataList;
    }

    /**
     * Same as getAllList but restricted to rows whose stored shared-ids text contains partnerId as
     * a substring, e.g. the pattern "%p1%" matches the stored text ["p1","p2"].
     */
    public static ArrayList<T2ListHolder> getAllListForPartner(int type, String partnerId, String search) {
        String filterQuery;
        if (type == mListsActive) {
            filterQuery = " and " + LIST_TYPE + "=" + "\"" + TYPE_ACTIVE + "\"";
        } else
        {
            filterQuery = " and "+LIST_TYPE+"='"+TYPE_COMPLETED+"'";
        }
        final SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
        String Query = LIST_QUERY;
        Query += " where deleted=0";
        Query += " AND "+ LIST_SHARED_ID +" LIKE ?";
        Query += filterQuery;
        Query += " ORDER BY modifiedtime desc";
        Cursor c = db.rawQuery(Query, new String[]{"%" + partnerId + "%"});

        ArrayList<T2ListHolder> dataList = new ArrayList<T2ListHolder>();

        String titleText = "";
        search = search.trim().toLowerCase();
        final boolean isSearchingMode = search.length() > 0;

        if (c != null && c.moveToFirst()){

            int id = c.getColumnIndex(LIST_ID);
            int creatorid = c.getColumnIndex(LIST_CREATOR_ID);
            int sharedid = c.getColumnIndex(LIST_SHARED_ID);
            int titleIndex = c.getColumnIndex(LIST_TITLE);
            int count = c.getColumnIndex(LIST_COUNT);
            int listdate = c.getColumnIndex(LIST_DATE);
            int folderIndex = c.getColumnIndex(LIST_FOLDER);
            int tagIndex = c.getColumnIndex(LIST_TAGS);

            int remainingIndex = c.getColumnIndex(LIST_REMAINING_ITEMS);
            int completedIndex = c.getColumnIndex(LIST_COMPLETED_ITEMS);

            do {

                titleText = T2Utils.decrypt(c.getString(titleIndex));

                T2ListHolder data = new T2ListHolder();
                data.setLisiId(c.getString(id));
                data.setListCreatorId(c.getString(creatorid));
                try {
                    data.setSharedids(new JSONArray(c.getString(sharedid)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                data.setListTitle(titleText);
                data.setListCount(c.getInt(count));
                data.setListDate(c.getString(listdate));
                data.setListRemainigItems(T2Utils.decrypt(c.getString(remainingIndex)));
                data.setListCompeltedItems(T2Utils.decrypt(c.getString(completedIndex)));
                data.setListFolderId(c.getString(folderIndex));
                data.setListTags(c.getString(tagIndex));

                if (isSearchingMode) {
                    if (titleText.toLowerCase().contains(search)) {
                        dataList.add(data);
                    }

                } else {
                    dataList.add(data);
                }

                Log.d("LOGIC TEST ONE", "CHECKLIST QUERY DATA IS "+data.getLisiId());

            } while (c.moveToNext());

        }
        if (c != null)
            c.close();
        return dataList;
    }

    /**
     * Exact-match test of sharedId against each element of the holder's shared-ids array, unlike
     * the substring LIKE match the partner queries use. An element that getString cannot return is
     * logged and skipped, and an empty array gives false. The holder's sharedids must be set,
     * since length() is called on it.
     */
    static boolean isSharedWithPartner(String sharedId, T2ListHolder list)
    {
        for(int i=0; i<list.getSharedids().length(); i++){
            try {
                if(list.getSharedids().getString(i).equals(sharedId))
                    return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }


	/**
	 * Counts non-deleted lists in a folder whose decoded title contains the search text, across
	 * both list types since no type condition is added. "Default Folder" matches rows whose folder
	 * is NULL or equals the quoted empty value, "All Folders" adds no folder condition, and any
	 * other name matches mSelectedFolderId exactly. A blank search becomes empty; otherwise the
	 * untrimmed search is matched case-sensitively.
	 */
	public static int getAllListCountForFolder(String mSelectedFolderName, String mSelectedFolderId, String search) {

		search = search.trim().length() > 0 ? search : "";
		final boolean isSearchingMode = (search.length() > 0) ? true : false;

		final SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		String Query = LIST_QUERY;
		// args stays null unless a folder id is bound, which rawQuery accepts when the SQL has no
		// placeholders.
		String[] args = null;
		Query += " where deleted=0";
		if(mSelectedFolderName.equals("Default Folder"))
			Query += " AND ("+LIST_FOLDER+" = " + '\"' +'\"' + " OR " + LIST_FOLDER + " IS NULL)";
		else if(!mSelectedFolderName.equals("All Folders")) {
			Query += " AND "+LIST_FOLDER+" = ?";
			args = new String[]{String.valueOf(mSelectedFolderId)};
		}
		Query += " ORDER BY modifiedtime desc";

		Cursor c = db.rawQuery(Query, args);

		int totalItems = 0;

		// Only the title column is read; each matching row adds one to totalItems.
		if (c != null && c.moveToFirst()){

			int titleIndex = c.getColumnIndex(LIST_TITLE);

			String vaultTitle = "";
			do {
				vaultTitle = T2Utils.decrypt(c.getString(titleIndex));

				if (isSearchingMode) {
					if (vaultTitle.contains(search)) {
						totalItems++;
					}
				} else {
					totalItems++;
				}
			} while (c.moveToNext());
		}
		if (c != null)
			c.close();

		return totalItems;
	}

	/**
	 * Counts lists of one type shared via partnerId, with the same substring LIKE match as
	 * getAllListForPartner but the case-sensitive, untrimmed title test of
	 * getAllListCountForFolder. A holder is built per match only to be counted, so the result
	 * equals the number of matching rows.
	 */
	public static int getAllListCountForPartner(int type, String partnerId, String search) {

		search = search.trim().length() > 0 ? search : "";
		final boolean isSearchingMode = (search.length() > 0) ? true : false;

		String filterQuery;
		if (type == mListsActive) {
			filterQuery = " and " + LIST_TYPE + "=" + "\"" + TYPE_ACTIVE + "\"";
		} else
		{
			filterQuery = " and "+LIST_TYPE+"='"+TYPE_COMPLETED+"'";
		}
		final SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		String Query = LIST_QUERY;
		Query += " where deleted=0";
		Query += " AND "+ LIST_SHARED_ID +" LIKE ?";

		Query += filterQuery;
		Query += " ORDER BY modifiedtime desc";

		Cursor c = db.rawQuery(Query, new String[]{"%" + partnerId + "%"});
		ArrayList<T2ListHolder> dataList = new ArrayList<T2ListHolder>();

		if (c != null && c.moveToFirst()){

			int titleIndex = c.getColumnIndex(LIST_TITLE);

			String vaultTitle = "";
			int sharedid = c.getColumnIndex(LIST_SHARED_ID);
			do {
				vaultTitle = T2Utils.decrypt(c.getString(titleIndex));

				// A row counts when no search is active or its decoded title contains the search
				// text.
				if (!isSearchingMode || vaultTitle.contains(search)) {
					T2ListHolder data = new T2ListHolder();
					try {
						data.setSharedids(new JSONArray(c.getString(sharedid)));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					dataList.add(data);

					Log.d("LOGIC TEST ONE", "CHECKLIST QUERY DATA IS "+data.getLisiId()+":"+data.getListRemainigItems()+":"+data.getListCompeltedItems());
				}

			} while (c.moveToNext());

		}
		if (c != null)
			c.close();

		return dataList.size();
	}

	/**
	 * Tag counterpart of getAllListCountForPartner: same type filter and title test, with the LIKE
	 * condition on the tags column instead of the shared ids.
	 */
	public static int getAllListCountForTag(int type, String tagId, String search) {

		search = search.trim().length() > 0 ? search : "";
		final boolean isSearchingMode = (search.length() > 0) ? true : false;

		String filterQuery;
		if (type == mListsActive) {
			filterQuery = " and " + LIST_TYPE + "=" + "\"" + TYPE_ACTIVE + "\"";
		} else
		{
			filterQuery = " and "+LIST_TYPE+"='"+TYPE_COMPLETED+"'";
		}
		final SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		String Query = LIST_QUERY;
		Query += " where deleted=0";
		Query += " AND "+ LIST_TAGS +" LIKE ?";

		Query += filterQuery;
		Query += " ORDER BY modifiedtime desc";

		Cursor c = db.rawQuery(Query, new String[]{"%" + tagId + "%"});
		ArrayList<T2ListHolder> dataList = new ArrayList<T2ListHolder>();

		if (c != null && c.moveToFirst()){

			int titleIndex = c.getColumnIndex(LIST_TITLE);

			String vaultTitle = "";
			int sharedid = c.getColumnIndex(LIST_SHARED_ID);
			do {
				vaultTitle = T2Utils.decrypt(c.getString(titleIndex));

				if (!isSearchingMode || vaultTitle.contains(search)) {
					T2ListHolder data = new T2ListHolder();
					try {
						data.setSharedids(new JSONArray(c.getString(sharedid)));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					dataList.add(data);

					Log.d("LOGIC TEST ONE", "CHECKLIST QUERY DATA IS "+data.getLisiId()+":"+data.getListRemainigItems()+":"+data.getListCompeltedItems());
				}

			} while (c.moveToNext());

		}
		if (c != null)
			c.close();

		return dataList.size();

	}
	
	/**
	 * Like getAllList with a folder condition chosen as in getAllListCountForFolder.
	 */
	public static ArrayList<T2ListHolder> getAllListForFolder(int type, String mSelectedFolderName, String mSelectedFolderId, String search) {
		// Unlike getAllListCountForFolder, results here are also limited to the type selected
		// below, and the search is trimmed and lower-cased on both sides.
		String Query = LIST_QUERY;
		
		String filterQuery;
		if (type == mListsActive) {
			filterQuery = " and " + LIST_TYPE + "=" + "\"" + TYPE_ACTIVE + "\"";
		} else
			{
			filterQuery = " and "+LIST_TYPE+"='"+TYPE_COMPLETED+"'";
		}
		final SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		String[] args = null;
		Query += " where deleted=0";
		// The type filter and the folder condition are both joined with AND, so their order does
		// not change the result, but the folder ? must stay the only placeholder for args to bind.
		Query += filterQuery;
		if(mSelectedFolderName.equals("Default Folder"))
			Query += " AND ("+LIST_FOLDER+" = " + '\"' +'\"' + " OR " + LIST_FOLDER + " IS NULL)";
		else if(!mSelectedFolderName.equals("All Folders")) {
			Query += " AND "+LIST_FOLDER+" = ?";
			args = new String[]{String.valueOf(mSelectedFolderId)};
		}
		Query += " ORDER BY modifiedtime desc";
		
		Cursor c = db.rawQuery(Query, args);

		final ArrayList<T2ListHolder> dataList = new ArrayList<T2ListHolder>();

		String titleText = "";
		search = search.trim().toLowerCase();
		final boolean isSearchingMode = search.length() > 0;

		if (c != null && c.moveToFirst()){

			int id = c.getColumnIndex(LIST_ID);
			int creatorid = c.getColumnIndex(LIST_CREATOR_ID);
			int sharedid = c.getColumnIndex(LIST_SHARED_ID);
			int titleIndex = c.getColumnIndex(LIST_TITLE);
			int count = c.getColumnIndex(LIST_COUNT);
			int listdate = c.getColumnIndex(LIST_DATE);
			int folderIndex = c.getColumnIndex(LIST_FOLDER);
			int tagIndex = c.getColumnIndex(LIST_TAGS);

			do {
				
				
				titleText = T2Utils.decrypt(c.getString(titleIndex));

				T2ListHolder data = new T2ListHolder();
				data.setLisiId(c.getString(id));
				data.setListCreatorId(c.getString(creatorid));
				
				try {
					data.setSharedids(new JSONArray(c.getString(sharedid)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				data.setListTitle(titleText);
				data.setListCount(c.getInt(count));
				data.setListDate(c.getString(listdate));
				data.setListFolderId(c.getString(folderIndex));
				data.setListTags(c.getString(tagIndex));
				// The remaining and completed column indices are looked up per row here rather
				// than before the loop; the values read are the same either way.
				data.setListRemainigItems(T2Utils.decrypt(c.getString(c.getColumnIndex(LIST_REMAINING_ITEMS))));
				data.setListCompeltedItems(T2Utils.decrypt(c.getString(c.getColumnIndex(LIST_COMPLETED_ITEMS))));

				if (isSearchingMode) {
					if (titleText.toLowerCase().contains(search)) {
						dataList.add(data);
					}

				} else {
					dataList.add(data);
				}


			} while (c.moveToNext());

		}
		if (c != null)
			c.close();
		return dataList;
	}
	
	/**
	 * Number of lists not soft-deleted, of any type and folder; the result is read by its column
	 * name "COUNT(*)", and 0 is returned when the cursor is null or empty.
	 */
	public static int getTotalCount() {
		final SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		
		String LIST_COUNT_QUERY = "SELECT COUNT(*) FROM "+LIST+" WHERE deleted= " +"0";
		Cursor c = db.rawQuery(LIST_COUNT_QUERY, null);
		int listcount = 0;
		if (c != null && c.moveToFirst())
			listcount = c.getInt(c.getColumnIndex("COUNT(*)"));
		if (c != null)
			c.close();
		
		return listcount;
	}

	/**
	 * Writes each holder with INSERT OR REPLACE via prepareForReplace, so an existing listid is
	 * overwritten as a whole row and any column not bound falls back to its default. Returns the
	 * row id from the last execute, -1 when the input list is empty, or -1 after any exception, in
	 * which case setTransactionSuccessful is skipped and the whole batch is rolled back.
	 */
	public static long insertList(ArrayList<T2ListHolder> updatedList, boolean isServerData) {
		long status = -1;

		
		DatabaseUtils.InsertHelper ih = null;
		try {

			ih = new DatabaseUtils.InsertHelper(T2DBAdapter.getSQLiteDB(), LIST);
			// InsertHelper column indices are resolved once and reused by bind for every row.
			final int id = ih.getColumnIndex(LIST_ID);
			final int creatorid = ih.getColumnIndex(LIST_CREATOR_ID);
			final int ownerid = ih.getColumnIndex(LIST_OWNER_ID);
			final int sharedids = ih.getColumnIndex(LIST_SHARED_ID);
			final int title = ih.getColumnIndex(LIST_TITLE);
			final int completed = ih.getColumnIndex(LIST_COMPLETED_ITEMS);
			final int remaining = ih.getColumnIndex(LIST_REMAINING_ITEMS);
			final int count = ih.getColumnIndex(LIST_COUNT);
			final int type = ih.getColumnIndex(LIST_TYPE);
			final int listdate = ih.getColumnIndex(LIST_DATE);
			final int modifiedtime = ih.getColumnIndex("modifiedtime");
			final int modified = ih.getColumnIndex("modified");
			final int folderIndex = ih.getColumnIndex(LIST_FOLDER);
			final int tagIndex = ih.getColumnIndex(LIST_TAGS);
			
			// One transaction wraps all rows, so the batch commits or rolls back together when the
			// finally block ends it.
			T2DBAdapter.getSQLiteDB().beginTransaction();
			String listtype = "";
			for (T2ListHolder data : updatedList) {
				Log.d("LOGIC TEST ONE", "INSERT CHECKLIST ONE "+data.getLisiId());
				// listtype is reset per row so a value from the previous holder cannot carry over.
				listtype = "";
				ih.prepareForReplace();
				ih.bind(id, data.getLisiId());
				ih.bind(creatorid, data.getListCreatorId());
				ih.bind(ownerid, data.getListOwnerId());
				// getSharedids must not be null here; toString on a null array throws, which
				// aborts and rolls back the whole batch.
				ih.bind(sharedids,data.getSharedids().toString());
				ih.bind(listdate, data.getListDate());
				ih.bind(folderIndex, data.getListFolderId());
				ih.bind(tagIndex, data.getListTags());
				
				// Server rows keep their own modifiedtime and get modified 0, so getUpdatedList
				// will not return them; getListType decodes the item strings first to pick the
				// type.
				if(isServerData){
					// server data arrives already encrypted
					ih.bind(title, data.getListTitle());
					ih.bind(completed,data.getListCompeltedItems());
					ih.bind(remaining,data.getListRemainigItems());
					listtype = getListType(data.getListRemainigItems(), data.getListCompeltedItems(),true);
					ih.bind(type,listtype);
					ih.bind(modifiedtime, data.getModifiedTime());
					ih.bind(modified, 0);
					
					try{
						// The count is the length of the decoded remaining-items JSON array, e.g.
						// a decoded value of ["a","b","c"] binds 3. An empty string or a parse
						// failure leaves count unbound, so the replaced row takes the default 0,
						// and the row is still inserted.
						if (data.getListRemainigItems().length() > 0){
							final JSONArray array = new JSONArray(T2Utils.decrypt(data.getListRemainigItems()));
						
							ih.bind(count, array.length());

						}
					} catch(Exception e)
					{
						e.printStackTrace();
					}
					
				}else{
					// Local rows are encoded here before storage; modified is not bound, so the
					// default 1 places them in getUpdatedList's result, and count is also unbound
					// and becomes 0.
					ih.bind(title, T2Utils.encrypt(data.getListTitle()));
					ih.bind(sharedids,data.getSharedids().toString());
					ih.bind(completed, T2Utils.encrypt(data.getListCompeltedItems()));
					ih.bind(remaining,T2Utils.encrypt(data.getListRemainigItems()));
					listtype = getListType(data.getListRemainigItems(), data.getListCompeltedItems(),false);
					ih.bind(type,listtype);
					// Local modifiedtime is whole seconds: milliseconds divided by 1000 with
					// integer division, e.g. 12345678 ms becomes 12345.
					ih.bind(modifiedtime, Calendar.getInstance().getTimeInMillis()/1000);	
					Log.d("LOGIC TEST ONE", "INSERT CHECKLIST TYPE "+listtype);
				}

				// Each execute overwrites status, so only the last row's outcome is returned.
				status = ih.execute();

			}

			
			T2DBAdapter.getSQLiteDB().setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
			status = -1;
		} finally {

			if (T2DBAdapter.getSQLiteDB().inTransaction()) {
				T2DBAdapter.getSQLiteDB().endTransaction();
			}
			if (ih != null)
				ih.close();
		}

		return status;
	
	}
	
	/**
	 * Soft-deletes each list by setting deleted to 1, keeping the row so getMarkedAsDeletedList
	 * can report its id. Returns the rows affected by the last update, 0 if that id was absent, or
	 * -1 for an empty input.
	 */
	public static long markListAsDeleted(ArrayList<T2ListHolder> chekedIdList){
		long status = -1;
		try {
			T2DBAdapter.getSQLiteDB().beginTransaction();
			 for (T2ListHolder listdata : chekedIdList) {
				 ContentValues cv = new ContentValues();
				 cv.put("deleted", 1);
				 status = T2DBAdapter.getSQLiteDB().update(LIST, cv, LIST_ID + "=?", new String[]{String.valueOf(listdata.getLisiId())});
				 
			 }
			 T2DBAdapter.getSQLiteDB().setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (T2DBAdapter.getSQLiteDB().inTransaction())
				T2DBAdapter.getSQLiteDB().endTransaction();
		}
		
		return status;

	}

	/**
	 * Replaces one list's item arrays and shared ids and sets modified to 1. Returns the number of
	 * rows updated, so 0 for an unknown id, or -1 for a null id. If encoding either array throws,
	 * that column is left out of the update while the other values are still written.
	 */
	public static long updateSubLists(JSONArray sharedJSON, JSONArray remaining, JSONArray completed, String listId) {
		if(listId == null)
			return -1;

		final ContentValues localContentValues = new ContentValues();

		try {
			localContentValues.put(LIST_REMAINING_ITEMS, T2Utils.encrypt(remaining.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			localContentValues.put(LIST_COMPLETED_ITEMS, T2Utils.encrypt(completed.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		localContentValues.put(LIST_SHARED_ID,sharedJSON.toString());
		// remaining.length() counts array elements, e.g. three remaining items give listcount 3,
		// whatever the completed array holds.
		localContentValues.put(LIST_COUNT, remaining.length());
		localContentValues.put("modified",1);

		final long status = T2DBAdapter.getSQLiteDB().update(LIST, localContentValues, LIST_ID+"=?", new String[]{listId});

		return status;
	}
	
	/**
	 * Reads every row with modified 1 and deleted 0 without decoding, so title and item strings
	 * stay in their stored encoded form. An unparsable shared-ids value closes the cursor and
	 * rethrows the JSONException, ending the whole read, unlike the display loaders, which log and
	 * continue.
	 */
	public static Vector<T2ListHolder> getUpdatedList() throws JSONException {
		
		Cursor c = T2DBAdapter.getSQLiteDB().rawQuery(UPDATED_LIST, null);
		
		final Vector<T2ListHolder> dataList = new Vector<T2ListHolder>();
		
		if (c != null && c.moveToFirst()){

			final int id = c.getColumnIndex(LIST_ID);
			final int creatorid = c.getColumnIndex(LIST_CREATOR_ID);
			final int ownerid = c.getColumnIndex(LIST_OWNER_ID);
			final int sharedids = c.getColumnIndex(LIST_SHARED_ID);
			final int title = c.getColumnIndex(LIST_TITLE);
			final int completed = c.getColumnIndex(LIST_COMPLETED_ITEMS);
			final int remaining = c.getColumnIndex(LIST_REMAINING_ITEMS);
			final int count = c.getColumnIndex(LIST_COUNT);
			final int listdate = c.getColumnIndex(LIST_DATE);
			final int modifiedtime = c.getColumnIndex("modifiedtime");
			final int folderIndex = c.getColumnIndex(LIST_FOLDER);
			final int tagIndex = c.getColumnIndex(LIST_TAGS);

			do {
				
				T2ListHolder data = new T2ListHolder();
				
				data.setLisiId(c.getString(id));
				data.setListCreatorId(c.getString(creatorid));
				data.setListOwnerId(c.getString(ownerid));
				
				 
				try {
					data.setSharedids(new JSONArray(c.getString(sharedids)));
				} catch (JSONException e) {
					c.close();
					throw e;
				}
				
				data.setListTitle(c.getString(title));
				data.setListCompeltedItems(c.getString(completed));
				data.setListRemainigItems(c.getString(remaining));
				data.setListCount(c.getInt(count));
				data.setListDate(c.getString(listdate));
				// modifiedtime is carried through the base class's setModifiedTime as stored text.
				data.setModifiedTime(c.getString(modifiedtime));
				data.setListFolderId(c.getString(folderIndex));
				data.setListTags(c.getString(tagIndex));

				dataList.add(data);

			} while (c.moveToNext());

		}
		if (c != null)
			c.close();

		return dataList;
		
	}
	
	/**
	 * Collects the ids of rows with deleted 1 in cursor order; with no such rows the vector is
	 * empty.
	 */
	public static Vector<String> getMarkedAsDeletedList() {

		Cursor c = T2DBAdapter.getSQLiteDB().rawQuery(DELETED_LIST, null);
		final Vector<String> dataList = new Vector<String>();

		if (c!= null && c.moveToFirst()){
			final int idex = c.getColumnIndex(LIST_ID);

			do {
				
				String data = c.getString(idex);
				dataList.add(data);

			} while (c.moveToNext());

		}
		if (c != null)
			c.close();

		return dataList;

	}
	
	/**
	 * Hard-deletes rows by id inside one transaction. status is the number of rows removed by the
	 * last delete, or -1 for empty input; an exception leaves setTransactionSuccessful unreached,
	 * so every delete in the batch is rolled back.
	 */
	public static long deleteLists(ArrayList<String> deletedList) {
		long status = -1;

		try {
			T2DBAdapter.getSQLiteDB().beginTransaction();

			for (String listid : deletedList) {
				
				status = T2DBAdapter.getSQLiteDB().delete(LIST, LIST_ID + "=?", new String[]{String.valueOf(listid)});
			}

			T2DBAdapter.getSQLiteDB().setTransactionSuccessful();

		} catch (Exception e) {
			// a failed delete returns the status reached so far
		} finally {
			if (T2DBAdapter.getSQLiteDB().inTransaction()) {
				T2DBAdapter.getSQLiteDB().endTransaction();
			}
		}

		return status;
	}

	/*
	 * Clears the modified flag on modified lists and removes lists marked as deleted.
	 */
	public static boolean updateListTable() {
		// The result is true when at least one update or delete call ran, even one that matched no
		// rows, since both statuses start at -1 and a completed call returns 0 or more. Example:
		// one modified row and none deleted gives updatestatus 1, so true; an empty table leaves
		// both at -1, so false.
		boolean status = false;
		long updatestatus = -1;
		long deletestatus = -1;
		T2DBAdapter.getSQLiteDB().beginTransaction();
		
		try {
			
			// A JSONException from getUpdatedList skips both loops and the transaction rolls back
			// without clearing any flag.
			Vector<T2ListHolder> updated_list = getUpdatedList();
			
			for (T2ListHolder data : updated_list) {
				final ContentValues cv = new ContentValues();
				cv.put("modified", 0);
				updatestatus = T2DBAdapter.getSQLiteDB().update(LIST, cv, LIST_ID + "=?", new String[]{String.valueOf(data.getLisiId())});

			}

			// Soft-deleted rows are excluded from getUpdatedList, so their modified flag is not
			// cleared; they are removed here instead.
			Vector<String> deleted_list = getMarkedAsDeletedList();

			for (String index : deleted_list) {
				deletestatus = T2DBAdapter.getSQLiteDB().delete(LIST, LIST_ID + "=?", new String[]{String.valueOf(index)});
			}
			T2DBAdapter.getSQLiteDB().setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (T2DBAdapter.getSQLiteDB().inTransaction()) {
				T2DBAdapter.getSQLiteDB().endTransaction();
			}
		}
		
		status = (updatestatus != -1 || deletestatus != -1) ? true : false;

		return status;
	}

	/**
	 * Returns the holder for one list id with title and item strings decoded, or null when the id
	 * is null, empty or not in the table. Owner and description are not read and stay "".
	 */
	public static T2ListHolder getListemFor(String mCurrentListId) {

		T2ListHolder newList = null;
		String titleText = "";
		if (mCurrentListId != null && mCurrentListId.length() != 0) {
			final SQLiteDatabase db = T2DBAdapter.getSQLiteDB();

			final Cursor c = db.query(LIST, kLIST_COLUMNS, LIST_ID + "=?", new String[]{mCurrentListId}, null,null, null);
			if (c != null && c.moveToFirst()) {
				newList = new T2ListHolder();

				final int id = c.getColumnIndex(LIST_ID);
				final int creatorid = c.getColumnIndex(LIST_CREATOR_ID);
				final int sharedid = c.getColumnIndex(LIST_SHARED_ID);
				final int remaining = c.getColumnIndex(LIST_REMAINING_ITEMS);

				final int completed = c.getColumnIndex(LIST_COMPLETED_ITEMS);
				final int titleIndex = c.getColumnIndex(LIST_TITLE);
				final int count = c.getColumnIndex(LIST_COUNT);
				final int listdate = c.getColumnIndex(LIST_DATE);
				final int folderIndex = c.getColumnIndex(LIST_FOLDER);
				final int tagIndex = c.getColumnIndex(LIST_TAGS);

				newList.setLisiId(c.getString(id));
				newList.setListCreatorId(c.getString(creatorid));
				try {
					newList.setSharedids(new JSONArray(c.getString(sharedid)));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				titleText = T2Utils.decrypt(c.getString(titleIndex));

				newList.setListTitle(titleText);
				newList.setListRemainigItems(T2Utils.decrypt(c.getString(remaining)));
				newList.setListCompeltedItems(T2Utils.decrypt(c.getString(completed)));
				newList.setListCount(c.getInt(count));
				newList.setListDate(c.getString(listdate));
				newList.setListFolderId(c.getString(folderIndex));
				newList.setListTags(c.getString(tagIndex));
				
			}
			c.close();

		}
		return newList;
	}
	/**
	 * Classifies a list by the length of its item strings only. With isDataEncrypted true the
	 * strings are decrypted first, as server data arrives encrypted; local data is classified
	 * exactly as given.
	 */
	private static String getListType(String remaining, String completed, boolean isDataEncrypted) {

		// Example: remaining "" with completed "[1]" gives completed; both empty gives active; any
		// non-empty remaining gives active, including the two-character text "[]" of an empty JSON
		// array.
		String type = "";
		String remainingItems = "";
		String completedItems = "";
		if(isDataEncrypted){
			remainingItems = T2Utils.decrypt(remaining);
			completedItems = T2Utils.decrypt(completed);
		} else {
			remainingItems = remaining;
			completedItems = completed;

		}
		// Only one case yields TYPE_COMPLETED, remaining empty with completed non-empty; every
		// other combination yields TYPE_ACTIVE.
		type = (remainingItems.length() > 0 )? TYPE_ACTIVE : ( (remainingItems.length() == 0 && completedItems.length() == 0) ? TYPE_ACTIVE : ((remainingItems.length() == 0 && completedItems.length() > 0) ? TYPE_COMPLETED : TYPE_ACTIVE));
		return type;
	}
	
	/**
	 * Re-encodes title, completed and remaining on every row, soft-deleted ones included, by
	 * decoding with Utils.decrypt under oldPassword and encoding with Utils.encrypt under
	 * NewPassword. Any exception from either call propagates to the caller; this method begins no
	 * transaction, so unless the caller holds one, rows updated before the failure keep the new
	 * encoding. The cursor is closed in the finally block either way.
	 */
	public static void updateDBAfterPasswordChange(String oldPassword, String NewPassword) throws InvalidKeyException, UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException{
		
		final T2DBAdapter db = T2DBAdapter.getInstance();
		SQLiteDatabase sqlite = T2DBAdapter.getSQLiteDB();
			
		final Cursor mCursor = db.query(LIST, null, null, null, null, null, null);
		try {
		if (mCursor != null && mCursor.moveToFirst()){
			final int id = mCursor.getColumnIndex(LIST_ID);
			final int nameIndex = mCursor.getColumnIndex(LIST_TITLE);
			final int completed = mCursor.getColumnIndex(LIST_COMPLETED_ITEMS);
			final int remaining = mCursor.getColumnIndex(LIST_REMAINING_ITEMS);

			do {
				final ContentValues cv = new ContentValues();
				cv.put(LIST_TITLE, Utils.encrypt(NewPassword,Utils.decrypt(oldPassword, mCursor.getString(nameIndex))));
				cv.put(LIST_COMPLETED_ITEMS,  Utils.encrypt(NewPassword,Utils.decrypt(oldPassword, mCursor.getString(completed))));
				cv.put(LIST_REMAINING_ITEMS, Utils.encrypt(NewPassword,Utils.decrypt(oldPassword, mCursor.getString(remaining))));				
				
				// Each row is updated by its listid while the cursor over the same table is still
				// open.
				sqlite.update(LIST, cv, LIST_ID + "=?", new String[]{String.valueOf(mCursor.getString(id))});
				
			} while (mCursor.moveToNext());

		}
		} finally {
			if (mCursor != null)
				mCursor.close();
		}
	}

    /**
     * Moves every list whose folder equals folderId back to the empty folder value and sets
     * modified to 1, so getUpdatedList will return those rows. The result is the number of rows
     * changed, 0 when none match, or -1 if the update throws.
     */
    public static long ModifyList(String folderId, boolean isServerData) {
        final SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
        long status = -1;
        try {
            final ContentValues cv = new ContentValues();
            cv.put(LIST_FOLDER, "");
            cv.put("modified", "1");
            status = db.update(LIST, cv, LIST_FOLDER + "=?", new String[]{folderId});
            Log.d("LOGIC TEST ONE", "MODIFY LIST ROWS AFFECTED "+status);
        } catch (Exception e) { e.printStackTrace();
        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }
        return status;
    }
	
}
