// Stand-in for the AWS Android SDK (S3): the AWS cloud is absent here. The "bucket" is a local
// folder: <root>/<bucket name>/<key>, keys being '/'-separated relative paths. The root is the
// Java system property "smartbus.s3.dir" (read on every call), default
// <java.io.tmpdir>/smartbus-s3. Listings give the keys with their sizes, sorted by key, in batches
// of at most 1000 (S3's default); listNextBatchOfObjects reads the keys after the previous batch's
// next marker. A bucket folder that does not exist fails, as S3 answers NoSuchBucket with an
// unchecked exception.
package com.amazonaws.services.s3;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3ObjectSummary;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AmazonS3Client implements AmazonS3 {

    /** The setting naming the folder that holds one sub-folder per bucket. */
    public static final String ROOT_PROPERTY = "smartbus.s3.dir";

    private static final int MAX_KEYS = 1000;

    public AmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider) {
    }

    /** Host side: the local folder of a bucket (not created here). */
    public static File bucketFolder(String bucketName) {
        String root = System.getProperty(ROOT_PROPERTY,
                new File(System.getProperty("java.io.tmpdir"), "smartbus-s3").getPath());
        return new File(root, bucketName);
    }

    @Override
    public void setRegion(Region region) {
    }

    @Override
    public ObjectListing listObjects(String bucketName) {
        return listAfter(bucketName, null);
    }

    /** After a batch that is not truncated, the next one is empty. */
    @Override
    public ObjectListing listNextBatchOfObjects(ObjectListing previousObjectListing) {
        if (!previousObjectListing.isTruncated()) {
            return new ObjectListing(previousObjectListing.getBucketName(), new ArrayList<S3ObjectSummary>(), false, null);
        }
        return listAfter(previousObjectListing.getBucketName(), previousObjectListing.getNextMarker());
    }

    private ObjectListing listAfter(String bucketName, String marker) {
        if (!bucketFolder(bucketName).isDirectory()) {
            throw new RuntimeException("The specified bucket does not exist: " + bucketName);
        }
        List<S3ObjectSummary> summaries = new ArrayList<>();
        collect(bucketFolder(bucketName), "", summaries);
        Collections.sort(summaries, new Comparator<S3ObjectSummary>() {
            @Override
            public int compare(S3ObjectSummary a, S3ObjectSummary b) {
                return a.getKey().compareTo(b.getKey());
            }
        });
        List<S3ObjectSummary> batch = new ArrayList<>();
        for (S3ObjectSummary summary : summaries) {
            if (marker == null || summary.getKey().compareTo(marker) > 0) {
                batch.add(summary);
            }
        }
        boolean truncated = batch.size() > MAX_KEYS;
        if (truncated) {
            batch = new ArrayList<>(batch.subList(0, MAX_KEYS));
        }
        return new ObjectListing(bucketName, batch, truncated, truncated ? batch.get(MAX_KEYS - 1).getKey() : null);
    }

    private static void collect(File folder, String prefix, List<S3ObjectSummary> out) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f, prefix + f.getName() + "/", out);
            } else {
                out.add(new S3ObjectSummary(prefix + f.getName(), f.length()));
            }
        }
    }
}
