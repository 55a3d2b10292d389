/*
 * Holds a school counselor note and a transportation counselor note that can travel by Java
 * serialization or by Android Parcel; writeToParcel and the Parcel constructor must handle the two
 * strings in the same order.
 */
package ca.elvenix.SmartBus.server.shared_models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import lombok.Data;

@Data
public class NotesBean implements Parcelable,Serializable  {
    private String schoolCounselor;
    private String transportationCounselor;

    public NotesBean() {
    }


    /**
     * Reads the strings in the order writeToParcel wrote them; swapping either side would mix up
     * the two notes.
     */
    protected NotesBean(Parcel in) {
        schoolCounselor = in.readString();
        transportationCounselor = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(schoolCounselor);
        dest.writeString(transportationCounselor);
    }

    public static final Creator<NotesBean> CREATOR = new Creator<NotesBean>() {
        @Override
        public NotesBean createFromParcel(Parcel in) {
            return new NotesBean(in);
        }

        @Override
        public NotesBean[] newArray(int size) {
            return new NotesBean[size];
        }
    };
}
