/*
 * Actor that handles two incoming session calls. A session-data notification is re-emitted as an
 * event to the actor's listeners. A keep-alive request refreshes the caller's session through
 * ServerActorUtil and SessionManager. loadOperations binds two operation ids to the call adapters,
 * which decode arguments with the ArgsReader and invoke the API methods. It also registers the
 * writer that serializes emitted event values.
 */
package com.calnolio.sarah.server.actor.notification.impl;

import com.calnolio.actor.Actor;
import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.underthehood.ActorApiContext;
import com.calnolio.actor.underthehood.CallResult;
import com.calnolio.actor.underthehood.reader.ArgsReader;
import com.calnolio.actor.underthehood.writer.EventValueWriter;
import com.calnolio.base.collection.list.IListBuilder;
import com.calnolio.base.sugar.ShouldNeverHappenException;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;
import com.calnolio.sarah.server.actor.ServerActorUtil;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.sarah.shared.actor.notification.ServerSessionActorApi;
import com.calnolio.sarah.shared.actor.notification.ServerSessionDataNotificationEvent;

import java.io.IOException;
import java.util.function.Consumer;

@EnhancedBySuperJava
public class ServerSessionActor extends Actor implements ServerSessionActorApi {


    public ServerSessionActor(ActorAddress address) {
        super(address, ServerSessionActor.class.getSimpleName());
    }

    @Override
    public Promise<Void> sendSessionDataNotification(ServerSessionDataNotificationEvent dataNotification) {
        // Re-emits the received notification as an event on ServerSessionActorApi and returns at
        // once; the id string carries the same number that ends the event writer key registered in
        // loadOperations.
        fireEvent(ServerSessionActorApi.class, Integer.toString(3961), () -> dataNotification);
        return okVoid();
    }

    @Override
    public Promise<Void> sendKeepSessionAliveRequest() {
        // Refreshes the last execution time of the session resolved by ServerActorUtil, then
        // completes with an empty result.
        return ServerActorUtil.executeWithSession(this, localSession -> {
            SessionManager.instance().updateLastExecutionTime(localSession, false);
            return okVoid();
        });
    }

    @Override
    public Promise<Void> addListener(Consumer<ServerSessionDataNotificationEvent> listener) {
        // Listener registration is not served here: both listener methods throw whenever called,
        // and loadOperations registers no operation for them.
        throw new ShouldNeverHappenException();
    }

    @Override
    public Promise<Void> removeListener(Consumer<ServerSessionDataNotificationEvent> listener) {
        throw new ShouldNeverHappenException();
    }

    // registers the operations and the event value writer handled by this actor
    @GeneratedBySuperJava
    protected Promise<?> loadOperations(ActorApiContext context) {
        IListBuilder builder = IListBuilder.of();
        builder.inject(context.injectOperation("779,5163/1",
                args -> callSendSessionDataNotification((ArgsReader) args)));
        builder.inject(context.injectOperation("779,5163/2",
                args -> callSendKeepSessionAliveRequest((ArgsReader) args)));
        // Event values are written as beamables, the same form in which
        // callSendSessionDataNotification reads its argument.
        context.injectEventValueWriter("779,5163/3961",
                (value, writer) -> writeSessionDataNotificationEvent(value, (EventValueWriter) writer));
        return promiseOfAll(builder.build());
    }

    @GeneratedBySuperJava
    private CallResult callSendSessionDataNotification(ArgsReader reader) throws IOException {
        return CallResult.of(sendSessionDataNotification((ServerSessionDataNotificationEvent) reader.readBeamable(ServerSessionDataNotificationEvent.class)),
                null);
    }

    @GeneratedBySuperJava
    private CallResult callSendKeepSessionAliveRequest(ArgsReader reader) throws IOException {
        return CallResult.of(sendKeepSessionAliveRequest(), null);
    }

    @GeneratedBySuperJava
    private static void writeSessionDataNotificationEvent(Object value, EventValueWriter writer) throws IOException {
        writer.writeBeamable((ServerSessionDataNotificationEvent) value);
    }
}
