package app.events;

import common.events.Event;

public abstract class EventListener {

    /**
     * Each instance registers itself with ListenerRegistry as soon as it is constructed.
     */
    public EventListener(){
        ListenerRegistry.register(this);
    }


    public abstract boolean onEvent(Event event);




}
