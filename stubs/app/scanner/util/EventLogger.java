// Stand-in for ML Kit's firelog event logger: only what LoggerCache uses.
package app.scanner.util;

public class EventLogger {
}
