// Part of the stand-in server (not Paper API): a plug-in's logger, printing "[Name] message",
// warnings as "[Name] WARN message" and errors as "[Name] ERROR message".
package dev.standin.server;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

final class StandinLogger extends Logger {
    StandinLogger(String name, ServerImpl server) {
        super(name, null);
        setUseParentHandlers(false);
        setLevel(Level.INFO);
        SimpleFormatter formatter = new SimpleFormatter();
        addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (!isLoggable(record)) {
                    return;
                }
                int level = record.getLevel().intValue();
                String marker = level >= Level.SEVERE.intValue() ? "ERROR "
                        : level >= Level.WARNING.intValue() ? "WARN " : "";
                String message = formatter.formatMessage(record);
                // Unlike a real server log, only the throwable's toString is printed, with no
                // stack trace, and the throwable is also recorded as a server error.
                if (record.getThrown() != null) {
                    message += ": " + record.getThrown();
                    server.recordError(record.getThrown());
                }
                server.output().line("[" + name + "] " + marker, message);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }
}
