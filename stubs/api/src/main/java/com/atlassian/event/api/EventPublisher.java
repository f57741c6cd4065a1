// Stand-in for the host's event publisher: delivers each event at once to the registered listeners.
package com.atlassian.event.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventPublisher {

    private final List<Object> listeners = new CopyOnWriteArrayList<>();

    /**
     * The listener's public {@link EventListener} methods with one parameter receive the events of that type.
     */
    public void register(Object listener) {
        listeners.add(listener);
    }

    public void publish(Object event) {
        for (Object listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventListener.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        throw new IllegalStateException("Listener failed on " + event, e);
                    }
                }
            }
        }
    }

}
