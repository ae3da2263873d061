/*
 * JSON field names for partner entries. PARTNER_ID here is "userid", not
 * RegistraionKeys.PARTNER_ID ("partnerid"), and PARTNER_PIC is "profilpic".
 */
package IxveDor;

public final class T2PartnerKeys {

	public static final String PARTNER_LIST = "partnerList";
	public static final String PARTNER_NAME = "name";
	public static final String PARTNER_MAIL = "email";
	public static final String PARTNER_DATE = "date";
	public static final String PARTNER_ID = "userid";
	public static final String PARTNER_PIC = "profilpic";
	
}
