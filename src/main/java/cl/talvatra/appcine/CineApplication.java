/*
 * Starts the Stetho debugging bridge with its default settings when the application process is
 * created.
 */
package cl.talvatra.appcine;

import android.app.Application;

import com.facebook.stetho.Stetho;

public class CineApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        Stetho.initializeWithDefaults(this);
    }
}
