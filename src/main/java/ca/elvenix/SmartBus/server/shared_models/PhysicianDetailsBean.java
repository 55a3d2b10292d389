package ca.elvenix.SmartBus.server.shared_models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import lombok.Data;

@Data
public class PhysicianDetailsBean implements Parcelable, Serializable {
    private String firstName;
    private String lastName;
    private String phoneNo;
    private String emailId;

    public PhysicianDetailsBean() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected PhysicianDetailsBean(Parcel in) {
        firstName = in.readString();
        lastName = in.readString();
        phoneNo = in.readString();
        emailId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(phoneNo);
        dest.writeString(emailId);
    }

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
