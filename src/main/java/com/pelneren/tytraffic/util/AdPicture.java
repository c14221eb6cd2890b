package com.pelneren.tytraffic.util;

/**
 * 广告图片, as the getImageInfo reply lists it; AdvertisingImage is the same record.
 */
public class AdPicture {

	/**
	 * The ImageId is the file name the picture is saved under in AdPicture/, so two pictures with
	 * one id share a name.
	 */
	String imageId;
	String name;
	String url;
	String imageType;
	String status;

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setImageType(String imageType) {
		this.imageType = imageType;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
