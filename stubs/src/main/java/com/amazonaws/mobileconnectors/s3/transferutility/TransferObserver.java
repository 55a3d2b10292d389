// Stand-in for the AWS Android SDK (S3 TransferUtility): the AWS cloud is absent here. One
// transfer; its events go to the listener set at the time each event is handed out.
package com.amazonaws.mobileconnectors.s3.transferutility;

public class TransferObserver {

    private final int id;
    private volatile TransferListener listener;

    TransferObserver(int id) {
        this.id = id;
    }

    public void setTransferListener(TransferListener listener) {
        this.listener = listener;
    }

    void stateChanged(TransferState state) {
        TransferListener l = listener;
        if (l != null) {
            l.onStateChanged(id, state);
        }
    }

    void progressChanged(long current, long total) {
        TransferListener l = listener;
        if (l != null) {
            l.onProgressChanged(id, current, total);
        }
    }

    void error(Exception e) {
        TransferListener l = listener;
        if (l != null) {
            l.onError(id, e);
        }
    }
}
