/*
 * Six levels in declaration order, TRACE first and OFF last, so ordinal() increases along that
 * order.
 */
package unnamed;

public enum LogLevel {
    TRACE,
    DEBUG,
    INFO,
    WARN,
    ERROR,
    OFF;

    LogLevel() {
    }
}
