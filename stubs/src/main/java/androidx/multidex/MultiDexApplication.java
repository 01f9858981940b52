// Stand-in for androidx.multidex.MultiDexApplication (AndroidX multidex): a plain Application, as
// the platform loads every dex file itself.
package androidx.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
