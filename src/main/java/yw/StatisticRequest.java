/*
 * Carries an ad id, an operation time and an ad source as strings; PushAdvertisement copies the
 * time and source into the tapped notification's extras.
 */
package yw;

/**
 * 统计请求的数据
 *
 */
public class StatisticRequest {
	
	private String adId;
	
	private String notifiTime;  // 记录的操作时间
	
	private String pushType;  // 广告来源

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public String getNotifiTime() {
		return notifiTime;
	}

	public void setNotifiTime(String notifiTime) {
		this.notifiTime = notifiTime;
	}

	public String getPushType() {
		return pushType;
	}

	public void setPushType(String pushType) {
		this.pushType = pushType;
	}

}
