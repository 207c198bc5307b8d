/*
 * Carries an AccessRequest and a locale key as a beamable value. The constructor Java-serializes
 * the request through SarahMessage into an IByteList, and getAccessRequest turns those bytes back
 * into an object. The generated reader constructor and $write move the same two fields in a fixed
 * order, the byte list first and then the string. The package's _ScottysAgent registers these as
 * the read and write hooks under BEAM_INFO.
 */
package com.calnolio.sarah.shared.actor.legacyservletaccess;

import com.calnolio.base.collection.list.IByteList;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableObject;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;
import com.calnolio.sarah.shared.communication.framework.internal.AccessRequest;
import com.calnolio.sarah.shared.web.SarahMessage;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

@EnhancedBySuperJava
public class AccessRequestBeamable extends BeamableObject {

  @EnhancedBySuperJava
  public AccessRequestBeamable(@NotNull AccessRequest accessRequest,
                               String modelLocaleKey) {
    try {
      serializedAccessRequest = IByteList.of(SarahMessage.writeObjectToBytes(accessRequest));
      localeKey = modelLocaleKey;
    } catch (IOException e) {
      // A serialization failure is reported as a bad argument, so the constructor ends before any
      // instance is returned.
      throw new IllegalArgumentException("AccessRequest could not be serialized.", e);
    }
    BEAM_INFO.validate(this);
  }

  public AccessRequest getAccessRequest() {
    try {
      // Deserializes the stored bytes on every call instead of holding a decoded request.
      return (AccessRequest) SarahMessage.readObjectFromBytes(serializedAccessRequest.toArray());
    } catch (IOException | ClassCastException e) {
      // A payload of the wrong type surfaces as ClassCastException and is wrapped together with
      // I/O failures.
      throw new IllegalStateException("AccessRequest could not be deserialized.", e);
    }
  }

  public String modelLocaleKey() {
    return localeKey;
  }

  @GeneratedBySuperJava
  public BeamId beamId() {
    return BEAM_INFO.beamId();
  }

  @GeneratedBySuperJava
  protected AccessRequestBeamable(BeamableObjectReader reader) throws IOException {
    super(reader);
    ValueReader valueReader = reader.position("serializedAccessRequest");
    serializedAccessRequest = (IByteList) valueReader.readBeamable(IByteList.class);
    // Read straight after the byte list, matching the order in which $write emits the two values.
    localeKey = valueReader.readString();
    reader.validate(this, BEAM_INFO);
  }

  @GeneratedBySuperJava
  protected static void $write(AccessRequestBeamable beamable, ValueWriter writer) throws IOException {
    writer.writeBeamable(beamable.serializedAccessRequest).writeString(beamable.localeKey);
  }


  public static final BeamInfo<AccessRequestBeamable> BEAM_INFO =
          BeamInfo.of(AccessRequestBeamable.class, 779, 3891);

  private final IByteList serializedAccessRequest;

  private final String localeKey;
}
