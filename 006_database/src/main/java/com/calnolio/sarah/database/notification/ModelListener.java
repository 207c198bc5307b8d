package com.calnolio.sarah.database.notification;

import com.calnolio.identifiable.database.notification.ModelEvent;

import java.util.EventListener;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Generic listener interface for notifications
 */
public interface ModelListener extends EventListener {
    
    /**
     * Every event goes straight to eventConsumer. A null consumer fails only on the first event.
     * The name is returned unchanged.
     */
    static ModelListener create(@NotNull String modelListenerName, Consumer<ModelEvent> eventConsumer) {
		return new ModelListener() {
			
			@Override
			public void modelChanged(ModelEvent e) {
				eventConsumer.accept(e);				
			}
			
			@Override
			public @NotNull String getModelListenerName() {
				return modelListenerName;
			}
		};
	}

    /**
     * Called, when a notification is sent to this listener
     * @param e the send data contained in a {@link ModelEvent} object
     */
    void modelChanged(@NotNull ModelEvent e);

    /**
     * Identifier of this model listener, e.g., for debugging. Does not need to be unique
     * @return the listener identifier
     */
    @NotNull
    String getModelListenerName();

}
