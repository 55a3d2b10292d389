// Stand-in for the QREader library (github.nisrulz.qreader), which the package registry does not
// serve: the callback the reader calls, off the main thread, with the text of a detected QR code.
package github.nisrulz.qreader;

public interface QRDataListener {

    void onDetected(String data);
}
