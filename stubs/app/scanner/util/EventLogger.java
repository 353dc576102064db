// Stand-in for ML Kit's firelog event logger (packed name): only what LoggerCache uses.
package app.scanner.util;

public class EventLogger {
}
