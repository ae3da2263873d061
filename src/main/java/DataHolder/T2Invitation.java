/*
 * Plain data holder for one invitation: the invitor's id, picture, mail and name, a message and a
 * status. It has only getters and setters. Every field starts as an empty string, so each getter
 * returns "" rather than null until its setter is called with something else.
 */
package DataHolder;

public class T2Invitation {
	private String invitorId = "";
	private String invitorPic = "";
	private String invitorMail = "";
	private String invitorName = "";
	private String invitorMessage = "";
	private String invitatonStatus = "";
	
	public String getInvitorId() {
		return invitorId;
	}
	public void setInvitorId(String invitorId) {
		this.invitorId = invitorId;
	}
	public String getInvitorPic() {
		return invitorPic;
	}
	public void setInvitorPic(String invitorPic) {
		this.invitorPic = invitorPic;
	}
	public String getInvitorMail() {
		return invitorMail;
	}
	public void setInvitorMail(String invitorMail) {
		this.invitorMail = invitorMail;
	}
	public String getInvitorName() {
		return invitorName;
	}
	public void setInvitorName(String invitorName) {
		this.invitorName = invitorName;
	}
	public String getInvitorMessage() {
		return invitorMessage;
	}
	public void setInvitorMessage(String invitorMessage) {
		this.invitorMessage = invitorMessage;
	}
	
	public String getInvitatonStatus() {
		return invitatonStatus;
	}
	public void setInvitatonStatus(String invitatonStatus) {
		this.invitatonStatus = invitatonStatus;
	}

}
