// Stand-in for the AWS Android SDK (S3): the AWS cloud is absent here. The S3 calls the
// recordings screen makes; AmazonS3Client keeps buckets in a local folder.
package com.amazonaws.services.s3;

import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.model.ObjectListing;

public interface AmazonS3 {

    void setRegion(Region region);

    ObjectListing listObjects(String bucketName);

    ObjectListing listNextBatchOfObjects(ObjectListing previousObjectListing);
}
