/*
 * One album as built by AlbumHelper: its bucket id, display name, total image count and an image
 * list holding only its cover.
 */
package com.evrovan.upd.x1.gallery;

import java.io.Serializable;
import java.util.List;

public class ImageBucket implements Serializable{
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
	public String id;
}
