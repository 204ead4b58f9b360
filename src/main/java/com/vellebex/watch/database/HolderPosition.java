/*
 * Entity for the holder_position table: one position a holder reported, with battery, accuracy,
 * address, mode, state and the local time it was saved. Its column name constants are shared with
 * the queries in DBHelper. Lombok's @Data generates the getters and setters that DBHelper calls.
 * It is Parcelable so DBHelper can attach it to a LOCATION_CHANGE intent. The Parcel constructor
 * and writeToParcel must keep the same field order.
 */
package com.vellebex.watch.database;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import lombok.Data;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = HolderPosition.TABLE_NAME)
@Data
public class HolderPosition implements Serializable, Parcelable {

    public static final String TABLE_NAME = "holder_position";
    public static final String C_ID = "_id";
    public static final String C_HOLDER_ID = "holder_id";
    public static final String C_LONGITUDE = "longitude";
    public static final String C_LATITUDE = "latitude";
    public static final String C_REPORT_TIME = "reportTime";
    public static final String C_ELECTRIC = "electric";
    public static final String C_ACCURACY = "accuracy";
    public static final String C_ADDRESS = "address";
    public static final String C_LOCATION_MODE = "location_mode";
    public static final String C_HOLDER_STATE = "state";
    public static final String C_ACCEPT_TIME = "accept_time";

    /**
     * Generated by the database on insert. The fields below marked -999 start outside the valid
     * coordinate ranges (±180, ±90), so a position whose coordinates were never set can be told
     * apart from a real one.
     */
    @Column(name = C_ID, isId = true, autoGen = true)
    public long id;
    /**
     * 设备ID
     */
    @Column(name = C_HOLDER_ID)
    public long holderId;
    /**
     * 经度
     */
    @Column(name = C_LONGITUDE)
    public double longitude = -999;
    /**
     * 纬度
     */
    @Column(name = C_LATITUDE)
    public double latitude = -999;
    /**
     * 上报时间
     */
    @Column(name = C_REPORT_TIME)
    public long reportTime;
    /**
     * 电量
     */
    @Column(name = C_ELECTRIC)
    public int electric;
    /**
     * 精度
     */
    @Column(name = C_ACCURACY)
    public int accuracy;
    /**
     * 地址
     */
    @Column(name = C_ADDRESS)
    public String address;

    /**
     * 定位模式
     */
    @Column(name = C_LOCATION_MODE)
    public int locationMode;

    /**
     * Stored in the state column, which the upgrade listener in DBHelper adds to older tables.
     */
    @Column(name = C_HOLDER_STATE)
    public int state;

    /**
     * 本地保存该位置的时间
     */
    @Column(name = C_ACCEPT_TIME)
    public long acceptTime;

    /**
     * Declared explicitly because defining the Parcel constructor removes Java's implicit
     * no-argument constructor.
     */
    public HolderPosition() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. The parcel has no field names,
     * so any mismatch shifts every value after it.
     */
    protected HolderPosition(Parcel in) {
        id = in.readLong();
        holderId = in.readLong();
        longitude = in.readDouble();
        latitude = in.readDouble();
        reportTime = in.readLong();
        electric = in.readInt();
        accuracy = in.readInt();
        address = in.readString();
        locationMode = in.readInt();
        state = in.readInt();
        acceptTime = in.readLong();
    }

    /**
     * Required by the Parcelable contract so Android can rebuild positions, and arrays of them,
     * from a Parcel.
     */
    public static final Creator<HolderPosition> CREATOR = new Creator<HolderPosition>() {
        @Override
        public HolderPosition createFromParcel(Parcel in) {
            return new HolderPosition(in);
        }

        @Override
        public HolderPosition[] newArray(int size) {
            return new HolderPosition[size];
        }
    };

    @Override
    public String toString() {
        return "HolderPosition{" +
                "id=" + id +
                ", holderId=" + holderId +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", reportTime=" + reportTime +
                ", electric=" + electric +
                ", accuracy=" + accuracy +
                ", address='" + address + '\'' +
                ", locationMode=" + locationMode +
                ", state=" + state +
                ", acceptTime=" + acceptTime +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the wire format read by the Parcel constructor. A new field has to be
     * added at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(holderId);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeLong(reportTime);
        dest.writeInt(electric);
        dest.writeInt(accuracy);
        dest.writeString(address);
        dest.writeInt(locationMode);
        dest.writeInt(state);
        dest.writeLong(acceptTime);
    }
}
