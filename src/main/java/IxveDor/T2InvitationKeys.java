/*
 * JSON field names for invitations. INVITATOR_MAIL and INVITEES_EMAIL are both "email", so they
 * read the same field.
 */
package IxveDor;

public class T2InvitationKeys {

	public static final String INVITATION_RECEIVED = "invitationReceived";
	public static final String INVITATION_SENT = "invitationSent";
	public static final String INVITATOR_MAIL = "email";
	public static final String INVITEES_EMAIL = "email";
	public static final String INVITATOR_ID = "userid";
	public static final String INVITATION_DATE = "date";
	
}
