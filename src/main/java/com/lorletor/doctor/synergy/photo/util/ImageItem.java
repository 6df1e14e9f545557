/*
 * Describes one image from the album, with a selection flag and a type; equality depends only on
 * the file path.
 */
package com.lorletor.doctor.synergy.photo.util;

import android.text.TextUtils;

import java.io.Serializable;

public class ImageItem implements Serializable {

	public String imageId;

	public String path;

	public String thumbnailPath;

	public boolean selected = false;

	public int type;

	public String getPath() {
		return path;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof ImageItem) {
			// TextUtils.equals handles nulls, so two items whose paths are both null count as
			// equal, while IDs and thumbnails are ignored.
			return TextUtils.equals(((ImageItem) o).getPath(), getPath());
		}
		return false;
	}

}
