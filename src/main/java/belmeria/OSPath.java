/*
 * Builds the per-user application data directory path, ending in a separator, by matching the
 * lowercased os.name system property against known OS families.
 */
package belmeria;

public class OSPath {


public static String basedOSTypeHomePath() {
    
    String osType ="";
    String osName = System.getProperty("os.name");
    String osNameMatch = osName.toLowerCase();
 // Substring matching means a name like "Windows 10" hits the windows branch; Linux, Solaris and
 // macOS all build on HOME with forward slashes.
 if (osNameMatch.contains("linux")) {
	 //this is for linux
  osType = System.getenv("HOME")+"/.numatolab/rhea_V1.00.00/";
  } else if (osNameMatch.contains("windows")) {
   //this is for windows
   osType = System.getProperty("user.home")+"\\.numatolab\\rhea_V1.00.00\\";
  } else if (osNameMatch.contains("solaris")||osNameMatch.contains("sunos"))  
  {
   osType = osType = System.getenv("HOME")+"/.numatolab/rhea_V1.00.00/";
  }else if (osNameMatch.contains("mac os")||osNameMatch.contains("macos")||osNameMatch.contains("darwin")) {
		   //this is for OSX systems
  osType = System.getenv("HOME")+"/.numatolab/rhea_V1.00.00/";
  }
  return osType;
}
 
}
