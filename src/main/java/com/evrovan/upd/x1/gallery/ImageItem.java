/*
 * Serializable description of one image passed between gallery screens in intent extras, with
 * paths, the selection flag and media details; equality depends only on imageId and imagePath.
 */
package com.evrovan.upd.x1.gallery;

import java.io.Serializable;

public class ImageItem implements Serializable {
	/**
	 * Fixed version id so serialized items stay readable between sender and receiver.
	 */
	private static final long serialVersionUID = 1L;
	public String imageId; //图片ID
	public String thumbnailPath; //缩略图路径 and bitmap path
	public String imagePath; //原图详情路径
	public boolean isSelected = false;
	public String videoPath;
	public long stamp;
	public long width;
	public long height;
	public int mediaType;
	public int videoLength;
	public int length;


	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ImageItem imageItem = (ImageItem) o;

		if (imageId != null ? !imageId.equals(imageItem.imageId) : imageItem.imageId != null) return false;
		return !(imagePath != null ? !imagePath.equals(imageItem.imagePath) : imageItem.imagePath != null);

	}

	@Override
	public int hashCode() {
		int result = imageId != null ? imageId.hashCode() : 0;
		result = 31 * result + (imagePath != null ? imagePath.hashCode() : 0);
		return result;
	}
}
