package ca.elvenix.SmartBus.utils;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Date texts in the forms the server takes (boarding time, boarding date, a birth date's year),
 * and a picked picture as the server's upload part.
 */
public class Utility {

    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static String getshortCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * The year of a "yyyy-MM-dd" date; a date that does not parse gives "0".
     */
    public static String getYearfromDate(String date) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
            return String.valueOf(calendar.get(Calendar.YEAR));
        } catch (ParseException e) {
            return "0";
        }
    }

    /**
     * The picture behind a content Uri as the multipart part "file" that AppApi.upload takes.
     */
    public static MultipartBody.Part picturePart(Context context, Uri uri, String fileName) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        String type = context.getContentResolver().getType(uri);
        RequestBody body = RequestBody.create(MediaType.parse(type != null ? type : "image/jpeg"), bytes.toByteArray());
        return MultipartBody.Part.createFormData("file", fileName, body);
    }
}
