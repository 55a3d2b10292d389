package ca.elvenix.SmartBus.videorecords;

import lombok.Data;

/**
 * One recording: a local file (driver) or a bucket object (admin). The third constructor value is
 * read back both as the duration (the admin row's date text) and as the real name (handed to
 * ViewVideo); both callers pass "".
 */
@Data
public class VideoRecord {

    private String mvideoName;
    private String mvideoPath;
    private String mvideoDuration;
    private String realVideoName;
    private String mvideoSize;

    public VideoRecord(String mvideoName, String mvideoPath, String mvideoDuration, String mvideoSize) {
        this.mvideoName = mvideoName;
        this.mvideoPath = mvideoPath;
        this.mvideoDuration = mvideoDuration;
        this.realVideoName = mvideoDuration;
        this.mvideoSize = mvideoSize;
    }
}
