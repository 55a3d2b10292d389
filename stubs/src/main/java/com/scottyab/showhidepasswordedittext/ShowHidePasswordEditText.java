// Stand-in for the ShowHidePasswordEditText widget library, which the package registry does not
// serve. The app only inflates it from XML (LoginActivity's password field): a plain EditText.
package com.scottyab.showhidepasswordedittext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class ShowHidePasswordEditText extends EditText {

    public ShowHidePasswordEditText(Context context) {
        super(context);
    }

    public ShowHidePasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
