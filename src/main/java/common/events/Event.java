package common.events;

/**
 * Something that happened in the app, handed by ListenerRegistry to every EventListener.
 */
public class Event {
}
