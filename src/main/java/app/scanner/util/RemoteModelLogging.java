/*
 * Holds one static f3.e_2 instance built with the name RemoteModelUtils.
 */
package app.scanner.util;

public abstract class RemoteModelLogging {

    public static final f3.e_2 logger = new f3.e_2("RemoteModelUtils", "");
}
