/*
 * Carries a ServerSessionData snapshot as a beamable notification event, holding it only as
 * Java-serialized bytes. The constructor serializes the object with a plain ObjectOutputStream.
 * getServerSessionData deserializes it through an ObjectInputStream that carries SarahMessage's
 * content filter. equals and hashCode work on the raw bytes. The reader constructor and $write
 * transfer the byte list under the field name bytes, which is the name the package's _ScottysAgent
 * registers.
 */
package com.calnolio.sarah.shared.actor.notification;

import com.calnolio.base.collection.list.IByteList;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;
import com.calnolio.sarah.shared.misc.ServerSessionData;
import com.calnolio.sarah.shared.web.SarahMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

@EnhancedBySuperJava
public final class ServerSessionDataNotificationEvent extends FacelessBeamableValue implements ActorNotificationEvent {

  @EnhancedBySuperJava
  public ServerSessionDataNotificationEvent(@NotNull ServerSessionData serverSessionData) {
    serializedData = serializeData(serverSessionData);

    BEAM_INFO.validate(this);
  }

  public ServerSessionData getServerSessionData() {
    // Decodes on each call, so each caller gets an object rebuilt from the stored bytes.
    return deserializeData();
  }

  private IByteList serializeData(ServerSessionData serverSessionData) {
    try {
      try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
           ObjectOutputStream out = new ObjectOutputStream(baos)) {
        out.writeObject(serverSessionData);
        return IByteList.of(baos.toByteArray());
      }
    } catch (IOException e) {
      // Wraps the checked exception so that the constructor needs no throws clause.
      throw new UncheckedIOException(e);
    }
  }

  private ServerSessionData deserializeData() {
    try {
      try (ByteArrayInputStream bais = new ByteArrayInputStream(serializedData.toArray()); ObjectInputStream in = new ObjectInputStream(bais)) {
        // The filter is set before readObject so that it applies to every class in the stream. A
        // rejection comes out of readObject as an InvalidClassException, which is an IOException
        // and ends up wrapped as UncheckedIOException.
        in.setObjectInputFilter(SarahMessage.CONTENT_FILTER);
        return (ServerSessionData) in.readObject();
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    } catch (ClassNotFoundException e) {
      // A class that is named in the bytes but absent from this classpath is reported as an
      // invalid state rather than an I/O error.
      throw new IllegalStateException(e);
    }
  }

  @Override
  @GeneratedBySuperJava
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ServerSessionDataNotificationEvent event = (ServerSessionDataNotificationEvent) o;
    // Equality is decided on the serialized bytes without decoding either side, so two events are
    // equal only when their payloads serialized to identical byte sequences.
    return Objects.equals(serializedData, event.serializedData);
  }

  @Override
  @GeneratedBySuperJava
  public int hashCode() {
    return Objects.hash(serializedData);
  }

  @GeneratedBySuperJava
  public BeamId beamId() {
    return BEAM_INFO.beamId();
  }

  @GeneratedBySuperJava
  protected ServerSessionDataNotificationEvent(BeamableObjectReader reader) throws IOException {
    super(reader);
    // Reads position "bytes", the name that _ScottysAgent registers, not the Java field name.
    serializedData = (IByteList) reader.position("bytes").readBeamable(IByteList.class);
    reader.validate(this, BEAM_INFO);
  }

  @GeneratedBySuperJava
  protected static void $write(ServerSessionDataNotificationEvent event, ValueWriter writer) throws IOException {
    writer.writeBeamable(event.serializedData);
  }

  public static final BeamInfo<ServerSessionDataNotificationEvent> BEAM_INFO =
      BeamInfo.of(ServerSessionDataNotificationEvent.class,779, 3960);
  private final IByteList serializedData; // Java-serialized ServerSessionData
}
