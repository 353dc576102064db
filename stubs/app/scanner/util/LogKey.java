// Stand-in for ML Kit's firelog logger options key: only what LoggerCache calls.
package app.scanner.util;

public final class LogKey {
}
