/*
 * Describes one device, keyed by its server deviceId, as an ORMLite row, a Gson object and an
 * Android Parcelable. Every field carries @Expose, so all seven survive when Gson is set to skip
 * unexposed fields. writeToParcel and CREATOR pass the same seven fields in the same order, which
 * lets a device travel between Android components. Any new field must be added at the same
 * position in both.
 */
package com.telvetia.znjj.db.table;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 设备表
 *
 */
@DatabaseTable
public class TB_SheBei implements Parcelable {

    @DatabaseField(id=true)
    @SerializedName("deviceId")
    @Expose
    private int devicesId;

    @DatabaseField
    @Expose
    private String name = "";

    @DatabaseField
    @Expose
    private String memo = "";

    @DatabaseField
    @Expose
    private int status;

    @DatabaseField
    @Expose
    private String startCommand = "";

    @DatabaseField
    @Expose
    private String endCommand = "";

    @DatabaseField
    @Expose
    private String gatewayId;

    public int getStatue() {
        return status;
    }

    public void setStatue(int status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The remark accessors read and write the memo column.
     */
    public String getRemark() {
        return memo;
    }

    public void setRemark(String remark) {
        this.memo = remark;
    }

    public String getStartCommand() {
        return startCommand;
    }

    public void setStartCommand(String StartCommand) {
        this.startCommand = StartCommand;
    }

    public String getEndCommand() {
        return endCommand;
    }

    public void setEndCommand(String endCommand) {
        this.endCommand = endCommand;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in createFromParcel, and swapping two writes
        // would put values into the wrong fields.
        dest.writeInt(this.devicesId);
        dest.writeString(this.name);
        dest.writeString(this.memo);
        dest.writeInt(this.status);
        dest.writeString(this.startCommand);
        dest.writeString(this.endCommand);
        dest.writeString(this.gatewayId);
    }

    public static final Parcelable.Creator<TB_SheBei> CREATOR = new Parcelable.Creator<TB_SheBei>() {
        public TB_SheBei createFromParcel(Parcel source) {
            // Reads back in write order; readString returns null for a string written as null, so
            // name and memo can end up null despite their empty-string defaults.
            TB_SheBei sbei = new TB_SheBei();
            sbei.devicesId = source.readInt();
            sbei.name = source.readString();
            sbei.memo = source.readString();
            sbei.status = source.readInt();
            sbei.startCommand = source.readString();
            sbei.endCommand = source.readString();
            sbei.gatewayId = source.readString();
            return sbei;
        }

        // Lets the framework allocate a typed array when it unparcels an array of devices.
        public TB_SheBei[] newArray(int size) {
            return new TB_SheBei[size];
        }
    };

    public String getGatewayId() {
        return gatewayId;
    }

    public void setGatewayId(String gatewayId) {
        this.gatewayId = gatewayId;
    }

    public int getDevicesId() {
        return devicesId;
    }

    public void setDevicesId(int id) {
        this.devicesId = id;
    }
}
