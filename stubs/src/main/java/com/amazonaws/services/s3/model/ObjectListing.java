// Stand-in for the AWS Android SDK (S3): the AWS cloud is absent here. One batch of a bucket
// listing.
package com.amazonaws.services.s3.model;

import java.util.List;

public class ObjectListing {

    private final List<S3ObjectSummary> objectSummaries;
    private final boolean truncated;

    public ObjectListing(List<S3ObjectSummary> objectSummaries, boolean truncated) {
        this.objectSummaries = objectSummaries;
        this.truncated = truncated;
    }

    public List<S3ObjectSummary> getObjectSummaries() {
        return objectSummaries;
    }

    public boolean isTruncated() {
        return truncated;
    }
}
