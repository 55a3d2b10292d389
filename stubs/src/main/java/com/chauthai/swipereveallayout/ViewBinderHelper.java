// Stand-in for the SwipeRevealLayout library's ViewBinderHelper, which the package registry does
// not serve. The app only creates one (VideoAdminAdapter) and calls nothing on it.
package com.chauthai.swipereveallayout;

public class ViewBinderHelper {

    public ViewBinderHelper() {
    }
}
