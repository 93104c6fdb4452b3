package com.altario.CircularData.p2g.data;

/**
 * Campaign settings. sent, html and priority can be set but not read back through this class.
 */
public class EmailCampaign {


	private String subject;
	private String body;
	private String sender;
	private boolean sent;
	private boolean optedIn;
	private boolean html;
	private int priority;

	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getBody() {
		return body;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public String getSender() {
		return sender;
	}
	public void setSender(String sender) {
		this.sender = sender;
	}
	public void setSent(boolean sent) {
		this.sent = sent;
	}
	public boolean isOptedIn() {
		return optedIn;
	}
	public void setOptedIn(boolean optedIn) {
		this.optedIn = optedIn;
	}
	public void setHtml(boolean html) {
		this.html = html;
	}
	public void setPriority(int priority) {
		this.priority = priority;
	}

}
