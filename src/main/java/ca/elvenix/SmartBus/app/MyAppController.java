/*
 * Initializes the Fresco image library when Android creates the application object, before any
 * activity starts.
 */
package ca.elvenix.SmartBus.app;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

public class MyAppController extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
    }
}
