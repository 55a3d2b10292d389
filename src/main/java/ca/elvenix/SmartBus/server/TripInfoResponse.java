package ca.elvenix.SmartBus.server;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * Answer of getTripInfo: the route's trip of the day, its stops and the bus's last position.
 */
@Data
public class TripInfoResponse {

    private String message;
    private boolean status;
    private String authToken;
    private String authTokenExpires;
    private ResultBean result;

    @Data
    public static class ResultBean implements Serializable {

        private String tripId;
        private String tripType;
        /**
         * A number in text form; the admin screen parses it with Integer.parseInt.
         */
        private String onboardCount;
        private CurrentPositionBean currentPosition;
        private List<StopageBean> stopage;

        /**
         * Parcelable for getParcelableArrayListExtra and Serializable for the saved state.
         */
        @Data
        public static class StopageBean implements Parcelable, Serializable {
            private String stopId;
            private String address;
            private String latitude;
            private String longitude;

            public StopageBean() {
            }

            /**
             * Reads the fields in the order writeToParcel writes them.
             */
            protected StopageBean(Parcel in) {
                stopId = in.readString();
                address = in.readString();
                latitude = in.readString();
                longitude = in.readString();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(stopId);
                dest.writeString(address);
                dest.writeString(latitude);
                dest.writeString(longitude);
            }

            public static final Creator<StopageBean> CREATOR = new Creator<StopageBean>() {
                @Override
                public StopageBean createFromParcel(Parcel in) {
                    return new StopageBean(in);
                }

                @Override
                public StopageBean[] newArray(int size) {
                    return new StopageBean[size];
                }
            };
        }

        /**
         * Values in text form; the admin screen parses them with Double.parseDouble.
         */
        @Data
        public static class CurrentPositionBean implements Serializable {
            private String latitude;
            private String longitude;
            private String speed;
        }
    }
}
