/*
 * Holds a status code, two long counters and a list of file-name strings, and carries them between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must keep the same
 * field order, int then two longs then the list, because Parcel values are read back by position
 * and any mismatch shifts every value.
 */
package com.pelneren.tytraffic.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Response implements Parcelable {
	int status;
	long collection;
	long submit;
	ArrayList<String> fileLists;
	
	
	public Response(Parcel in) {
		// The class loader of Response is handed to readArrayList so that it can rebuild the list
		// elements; a list written as null comes back as null.
		ClassLoader loader = getClass().getClassLoader();
		setStatus(in.readInt());
		setCollection(in.readLong());
		setSubmit(in.readLong());
		setFileLists(in.readArrayList(loader));
		
	}
	
	/**
	 * Android looks up this public static field by the name CREATOR to unparcel Response objects,
	 * so it must keep that name.
	 */
	public static final Parcelable.Creator<Response> CREATOR = new Parcelable.Creator<Response>(){

		@Override
		public Response createFromParcel(Parcel source) {
			return new Response(source);
		}

		@Override
		public Response[] newArray(int size) {
			return new Response[size];
		}
		
	};
	
	public Response() {
		super();
	}
	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(status);
		dest.writeLong(collection);
		dest.writeLong(submit);
		dest.writeList(fileLists);
		
	}
	
	@Override
	public String toString() {
		StringBuilder temp = new StringBuilder();
		// Fields are joined with "//", e.g. 1//3//2//[a.txt]; fileLists must be set first, because
		// toString is called on it.
		temp.append(status).append("//").append(collection).append("//").append(submit)
				.append("//").append(fileLists.toString());
		return temp.toString();
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getCollection() {
		return collection;
	}

	public void setCollection(long collection) {
		this.collection = collection;
	}

	public long getSubmit() {
		return submit;
	}

	public void setSubmit(long submit) {
		this.submit = submit;
	}

	public ArrayList<String> getFileLists() {
		return fileLists;
	}

	public void setFileLists(ArrayList<String> fileLists) {
		this.fileLists = fileLists;
	}
}
