// Stand-in for the host platform's log factory: writes to standard error, "{}" replaced by the arguments.
// The system property "log.level" (info by default, or error) sets what is written.
package kd.bos.logging;

public final class LogFactory {
    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        return getLog(type.getSimpleName());
    }

    public static Log getLog(String name) {
        return new Log() {
            @Override
            public void info(String message, Object... args) {
                write("INFO", message, args);
            }

            @Override
            public void warn(String message, Object... args) {
                write("WARN", message, args);
            }

            @Override
            public void debug(String message, Object... args) {
                // not written
            }

            @Override
            public void error(String message, Object... args) {
                write("ERROR", message, args);
            }

            @Override
            public void error(String message, Throwable error) {
                // Only the exception's toString is written, with no stack trace, unlike the
                // platform logger, which logs the trace of the throwable.
                write("ERROR", message + " " + error);
            }

            @Override
            public void error(Throwable error) {
                write("ERROR", String.valueOf(error));
            }

            private void write(String level, String message, Object... args) {
                if (!"ERROR".equals(level) && "error".equals(System.getProperty("log.level"))) {
                    return;
                }
                StringBuilder text = new StringBuilder();
                int arg = 0;
                int from = 0;
                int at;
                String template = String.valueOf(message);
                while ((at = template.indexOf("{}", from)) >= 0) {
                    text.append(template, from, at).append(args != null && arg < args.length ? args[arg++] : "{}");
                    from = at + 2;
                }
                text.append(template.substring(from));
                System.err.println(level + " " + name + " - " + text);
            }
        };
    }
}
