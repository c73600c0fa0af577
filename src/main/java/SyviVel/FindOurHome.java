package SyviVel;

import java.io.File;
import java.net.URI;
import java.net.URL;

public class FindOurHome {

/**
 * The folder holding the class file of obj (or the jar holding it), ending with
 * the file separator; "" when it cannot be told.
 */
  public static String getHomeLoc( final Object obj, final String classFileName ) {
    URL url = obj.getClass().getResource(classFileName);
    if ( url == null )
      return "";
    String loc = url.toString();
    if ( loc.startsWith("jar:") )
      loc = loc.substring(4, loc.indexOf("!/"));
    try {
      // File(URI) rejects URIs that are not file URIs, which then give "".
      return new File(new URI(loc)).getParent() + File.separator;
    } catch (Exception ex) {
      return "";
    }
  }

}
