/*
 * Rebuilds PageExtra objects from a Parcel for the support library's ParcelableCompat. The Parcel
 * goes straight to PageExtra's constructor, and newArray sizes arrays.
 */
package com.obdera.chinalawedu.ebook.app.entity;

import android.os.Parcel;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

class PageExtraCreator implements ParcelableCompatCreatorCallbacks<PageExtra> {

	@Override
	public PageExtra createFromParcel(Parcel in, ClassLoader loader) {
		return new PageExtra(in);
	}

	@Override
	public PageExtra[] newArray(int size) {
		return new PageExtra[size];
	}
}
