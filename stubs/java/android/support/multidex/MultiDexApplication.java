/*
 * Stand-in for the support library's android.support.multidex.MultiDexApplication. The app runs
 * on a host that loads every class itself, so there is no secondary dex to install: it is a plain
 * Application.
 */
package android.support.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
