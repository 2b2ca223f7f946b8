package app.jaldavan.game;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * Class used to check for the LG World app version installed
 */
public class LgWorldCheck {

  public static final String LG_WORLD_PACKAGE = "com.lge.lgworld";
  public static final int LG_MIN_VERSION = 2020;

  /** Check if the LG World app is installed */
  public static boolean hasLgWorldApp(Context activity) {

    boolean flag = false;
    PackageManager pm = activity.getPackageManager();
    // Scans every installed application for an exact package name match.
    List<ApplicationInfo> packages = pm.getInstalledApplications(0);
    
    for(int i=0; i<packages.size(); i++) {
       
      if(LG_WORLD_PACKAGE.equals(packages.get(i).packageName)) {
         flag=true;
         break;
      }
      
    }
    
    return(flag);
    
  }

  /** Check if the version installed is compatible with the app */
  public static boolean isLgWorldVersionOk(Context activity) {
     
    boolean flag=false;
    PackageManager pm = activity.getPackageManager();
    
    try {
       
       // getPackageInfo throws NameNotFoundException when the package is absent; the catch below
       // turns that into false.
       PackageInfo pi = pm.getPackageInfo(LG_WORLD_PACKAGE,0);
       if(pi==null) {
          throw(new PackageManager.NameNotFoundException());
       }
      
       // Passes when versionCode is at least LG_MIN_VERSION (2020).
       if(pi.versionCode>=LG_MIN_VERSION) {
          flag=true;
       }
       
    }
    catch( Exception e ) {
      // Any failure, including an absent package, reports an incompatible version.
      flag=false;
    }
    
    return(flag);
    
  }

}
