// Stand-in for the AWS Android SDK (S3 TransferUtility): the AWS cloud is absent here. States a
// transfer reports.
package com.amazonaws.mobileconnectors.s3.transferutility;

public enum TransferState {
    IN_PROGRESS,
    PAUSED,
    COMPLETED,
    WAITING_FOR_NETWORK,
    FAILED
}
