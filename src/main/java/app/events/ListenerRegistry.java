package app.events;

import java.util.ArrayList;
import java.util.List;

import common.events.Event;

public class ListenerRegistry {

    public static List<EventListener> listeners = new ArrayList<>();

    public static void register(EventListener listener){
        listeners.add(listener);
    }

    /**
     * Every listener is called, even after one returns true. The result is true if any listener
     * returned true.
     */
    public static boolean notifyListeners(Event event){
        boolean alreadyRead = false;
        for (EventListener listener : listeners){
            if(listener.onEvent(event)){
                alreadyRead = true;
            }
        }
        return alreadyRead;
    }

}
