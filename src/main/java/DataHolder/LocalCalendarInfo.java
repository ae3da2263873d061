/*
 * A public-field record of a calendar's id, display name and account name.
 */
package DataHolder;

public class LocalCalendarInfo {

    public int calID;
    public String calendarName;
    public String accountName;
    
}
