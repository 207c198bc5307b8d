/*
 * Sample actor at the fixed address SampleActorApi.ACTOR_ADDRESS that answers a single call,
 * lieToMe, with a formatted string. loadOperations maps one operation id to callLieToMe.
 * callLieToMe reads the name argument from the ArgsReader, invokes lieToMe and pairs the resulting
 * promise with writeLieToMeResult, which serializes the string reply.
 */
package com.calnolio.sarah.server.actor.sample;

import com.calnolio.actor.Actor;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.underthehood.ActorApiContext;
import com.calnolio.actor.underthehood.CallResult;
import com.calnolio.actor.underthehood.reader.ArgsReader;
import com.calnolio.actor.underthehood.writer.ReturnValueWriter;
import com.calnolio.base.collection.list.IListBuilder;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;
import com.calnolio.sarah.shared.actor.sample.SampleActorApi;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

@EnhancedBySuperJava
public class SampleActor extends Actor implements SampleActorApi {

    /**
     * Package-private, so instances are created inside this package, as
     * SarahServerActorProviderService does.
     */
    SampleActor() {
        super(SampleActorApi.ACTOR_ADDRESS,"Mirror on the wall");
    }

    @NotNull
    @Override
    public Promise<String> lieToMe(@NotNull String _name) {
        // E.g. "Ann" yields "Ann, you are the fairest in the land."; the string is built before
        // the promise is returned.
        return promiseOk(String.format("%s, you are the fairest in the land.", _name));
    }

    // registers the operations handled by this actor
    @GeneratedBySuperJava
    protected Promise<?> loadOperations(ActorApiContext context) {
        IListBuilder builder = IListBuilder.of();
        builder.inject(context.injectOperation("779,5166/1",
                args -> callLieToMe((ArgsReader) args)));
        return promiseOfAll(builder.build());
    }

    @GeneratedBySuperJava
    private CallResult callLieToMe(ArgsReader reader) throws IOException {
        return CallResult.of(lieToMe(reader.readString()),
                (value, writer) -> writeLieToMeResult((String) value, (ReturnValueWriter) writer));
    }

    @GeneratedBySuperJava
    private static void writeLieToMeResult(String value, ReturnValueWriter writer) throws IOException {
        writer.writeString(value);
    }
}
