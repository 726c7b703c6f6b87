/*
 * Represents one fence area with position, range, names and snapshot images, in three forms: a
 * database Cursor row, an Android Parcel and positional String arrays. Coordinates are stored as
 * two doubles in the form that CoordinateConvertor.Mer2LL takes. getLLLocation converts them into
 * a MapPoint on each call.
 */
package com.evrovan.upd.x1.bean;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.evrovan.map.mobile.engine.utils.CoordinateConvertor;
import com.evrovan.upd.x1.map.MapPoint;
import com.evrovan.upd.x1.utils.CursorUtils;

public class FenceBean implements Parcelable {

    private int id;
    private double longitude;
    private double latitude;
    private String range;
    /** 电子围栏名字 */
    private String name;
    private String caption;
    private String address;
    private String snapshot;
    /**
     * narrow_snapshot changes only through its setter. The Cursor constructor, both parcel methods
     * and both array builders leave it out, so it is lost after a Parcel round-trip.
     */
    private String narrow_snapshot;

    private String tag;

    public FenceBean() {
    }

    public FenceBean(Cursor cursor) {
        CursorUtils cu = new CursorUtils(cursor);
        this.id = cu.getInt("_id");
        this.longitude = cu.getDouble("longitude");
        this.latitude = cu.getDouble("latitude");
        this.range = cu.getString("range");
        this.name = cu.getString("name");
        this.caption = cu.getString("caption");
        this.address = cu.getString("address");
        this.snapshot = cu.getString("snapshot");
        this.tag = cu.getString("tag");
    }

    public static final Parcelable.Creator<FenceBean> CREATOR = new Parcelable.Creator<FenceBean>() {

        // Reads id, longitude, latitude, range, name, caption, address, snapshot and tag in the
        // order writeToParcel writes them. The two methods must be changed together.
        @Override
        public FenceBean createFromParcel(Parcel source) {
            FenceBean p = new FenceBean();
            p.id = source.readInt();
            p.longitude = source.readDouble();
            p.latitude = source.readDouble();
            p.range = source.readString();
            p.name = source.readString();
            p.caption = source.readString();
            p.address = source.readString();
            p.snapshot = source.readString();
            p.tag = source.readString();
            return p;
        }

        @Override
        public FenceBean[] newArray(int size) {
            return null;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeString(range);
        dest.writeString(name);
        dest.writeString(caption);
        dest.writeString(address);
        dest.writeString(snapshot);
        dest.writeString(tag);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getRange() {
        return range;
    }

    public String getSnapshot() {
        return snapshot;
    }

    public void setSnapshot(String snapshot) {
        this.snapshot = snapshot;
    }
    
    public String getNarrow_snapshot() {
		return narrow_snapshot;
	}

	public void setNarrow_snapshot(String narrow_snapshot) {
		this.narrow_snapshot = narrow_snapshot;
	}

	public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Replaces a null address with an empty string and stores it, so the field itself is non-null
     * after this call.
     */
    public String getAddress() {
        if(address == null){
            address = "";
        }
        return address;
    }

    /**
     * Converts on every call and returns a new MapPoint, passing the two results in the order
     * Mer2LL returns them.
     */
    public MapPoint getLLLocation() {
        double[] ds = CoordinateConvertor.Mer2LL(longitude, latitude);
        return new MapPoint(ds[0], ds[1]);
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public static Parcelable.Creator<FenceBean> getCreator() {
        return CREATOR;
    }

    /**
     * Builds 9 values with id first and address before caption, which is the reverse of the parcel
     * order. Numbers become text; for example, id 7 gives "7".
     */
    public String[] toArray() {
        return new String[] { id + "", longitude + "", latitude + "", range, name, address, caption, snapshot, tag };
    }

    /**
     * The same 9 values as toArray, but with id moved to the end.
     */
    public String[] toArrayLastId() {
        return new String[] { longitude + "", latitude + "", range, name, address, caption, snapshot, tag, id + "" };
    }

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

}
