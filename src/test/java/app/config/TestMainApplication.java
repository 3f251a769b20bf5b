package app.config;

import android.provider.Settings;

import app.storage.StorageHelper;

/**
 * The application under Robolectric (which picks it by its name). A device always has an
 * ANDROID_ID, which the app's file key is made of; Robolectric's has none until one is set. Each
 * test has new files but the same classes, so the storage folders that the first start of a
 * process keeps are taken from this test's application again.
 */
public class TestMainApplication extends MainApplication
{
   @Override
   public void onCreate()
   {
      Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "4f2a9c0e7b13d865");
      StorageHelper.appContext = null;
      StorageHelper.filesDir = null;
      super.onCreate();
   }
}
