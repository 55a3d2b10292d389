// Stand-in for the AWS Android SDK (S3 TransferUtility): the AWS cloud is absent here. Uploads
// and downloads copy files to/from the local bucket folder (AmazonS3Client.bucketFolder, setting
// "smartbus.s3.dir") on a background thread. The listener hears, on the main thread:
// IN_PROGRESS, then onProgressChanged after each copied chunk, then COMPLETED; or, when the copy
// fails (e.g. no such key), onError and FAILED.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

public class TransferUtility {

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * This stub ignores both arguments. In the AWS SDK, the utility sends transfers through the
     * given S3 client.
     */
    public TransferUtility(AmazonS3 s3, Context context) {
    }

    public TransferObserver upload(String bucket, String key, File file) {
        // This stub copies the file into a local bucket folder rather than sending it to S3, so a
        // missing source file fails as an IOException.
        return transfer(file, new File(AmazonS3Client.bucketFolder(bucket), key));
    }

    public TransferObserver download(String bucket, String key, File file) {
        return transfer(new File(AmazonS3Client.bucketFolder(bucket), key), file);
    }

    private TransferObserver transfer(final File from, final File to) {
        final TransferObserver observer = new TransferObserver(NEXT_ID.getAndIncrement());
        Thread copier = new Thread(new Runnable() {
            @Override
            public void run() {
                post(observer, TransferState.IN_PROGRESS, -1, -1, null);
                try {
                    final long total = from.length();
                    File parent = to.getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }
                    try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
                        byte[] buffer = new byte[64 * 1024];
                        long done = 0;
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                            done += n;
                            post(observer, null, done, total, null);
                        }
                    }
                    post(observer, TransferState.COMPLETED, -1, -1, null);
                } catch (IOException e) {
                    post(observer, TransferState.FAILED, -1, -1, e);
                }
            }
        }, "TransferUtility-" + from.getName());
        copier.setDaemon(true);
        copier.start();
        return observer;
    }

    private void post(final TransferObserver observer, final TransferState state,
                      final long current, final long total, final Exception error) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    observer.error(error);
                }
                if (state != null) {
                    observer.stateChanged(state);
                } else {
                    observer.progressChanged(current, total);
                }
            }
        });
    }
}
