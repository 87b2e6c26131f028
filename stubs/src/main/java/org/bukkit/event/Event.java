// Stand-in for the Paper 1.21 API abstract class org.bukkit.event.Event: the stand-in server
// routes events by their class, so no handler lists are kept here.
package org.bukkit.event;

public abstract class Event {
    private final boolean async;

    public Event() {
        this(false);
    }

    public Event(boolean isAsync) {
        this.async = isAsync;
    }

    public String getEventName() {
        return getClass().getSimpleName();
    }

    public final boolean isAsynchronous() {
        return async;
    }
}
