// Stand-in for the AWS Android SDK (S3): the AWS cloud is absent here. One batch of a bucket
// listing; when truncated, the next batch starts after its next marker (the batch's last key).
package com.amazonaws.services.s3.model;

import java.util.List;

public class ObjectListing {

    private final String bucketName;
    private final List<S3ObjectSummary> objectSummaries;
    private final boolean truncated;
    private final String nextMarker;

    public ObjectListing(String bucketName, List<S3ObjectSummary> objectSummaries, boolean truncated, String nextMarker) {
        this.bucketName = bucketName;
        this.objectSummaries = objectSummaries;
        this.truncated = truncated;
        this.nextMarker = nextMarker;
    }

    public String getBucketName() {
        return bucketName;
    }

    public List<S3ObjectSummary> getObjectSummaries() {
        return objectSummaries;
    }

    public boolean isTruncated() {
        return truncated;
    }

    public String getNextMarker() {
        return nextMarker;
    }
}
