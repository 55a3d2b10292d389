/*
 * An empty model that can cross both a Parcel and Java serialization; with no fields its parcel
 * form writes nothing and reads nothing back.
 */
package ca.elvenix.SmartBus.server.shared_models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A student's or staff member's physician; the app reads none of its fields.
 */
public class PhysicianDetailsBean implements Parcelable, Serializable {

    public PhysicianDetailsBean() {
    }

    /**
     * Reads nothing, matching writeToParcel, which writes nothing.
     */
    protected PhysicianDetailsBean(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Android looks this field up by the name CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<PhysicianDetailsBean> CREATOR = new Creator<PhysicianDetailsBean>() {
        @Override
        public PhysicianDetailsBean createFromParcel(Parcel in) {
            return new PhysicianDetailsBean(in);
        }

        @Override
        public PhysicianDetailsBean[] newArray(int size) {
            return new PhysicianDetailsBean[size];
        }
    };
}
