/*
 * Holds one result as strings, set and read through plain getters and setters: the _switch,
 * validHourInterval, firstSendInterval, sendInterval and isClose values, and an ad's id, goUrl,
 * title and description.
 */
package yw;

/**
 * 配置信息和广告信息
 *
 */
public class ResultInfo {
	
	private String _switch;
	
	private String validHourInterval;
	
	private String firstSendInterval;
	
	private String sendInterval;
	
	private String isClose;
	
	/**
	 * PushAdvertisement parses this with Integer.parseInt as the notification id, so it must be a
	 * decimal integer string.
	 */
	private String id;
	
	/**
	 * Passed to MyWebActivity under ParamsField.GO_URL when the notification is tapped.
	 */
	private String goUrl;
	
	/**
	 * Shown as the notification's title and passed under ParamsField.TITLE; description is used
	 * the same way, as content text and under DESCRIPTION.
	 */
	private String title;
	
	private String description;

	public String get_switch() {
		return _switch;
	}

	public void set_switch(String _switch) {
		this._switch = _switch;
	}

	public String getValidHourInterval() {
		return validHourInterval;
	}

	public void setValidHourInterval(String validHourInterval) {
		this.validHourInterval = validHourInterval;
	}

	public String getFirstSendInterval() {
		return firstSendInterval;
	}

	public void setFirstSendInterval(String firstSendInterval) {
		this.firstSendInterval = firstSendInterval;
	}

	public String getSendInterval() {
		return sendInterval;
	}

	public void setSendInterval(String sendInterval) {
		this.sendInterval = sendInterval;
	}

	public String getIsClose() {
		return isClose;
	}

	public void setIsClose(String isClose) {
		this.isClose = isClose;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGoUrl() {
		return goUrl;
	}

	public void setGoUrl(String goUrl) {
		this.goUrl = goUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
