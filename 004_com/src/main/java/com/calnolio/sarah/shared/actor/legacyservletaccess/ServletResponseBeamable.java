/*
 * Wraps a servlet's result as a beamable value that holds only its Java-serialized bytes. The
 * constructor produces those bytes through SarahMessage, and getResponse decodes them again. The
 * reader constructor and $write carry that single byte list, and _ScottysAgent registers them
 * under class id 3901 for vendor 779.
 */
package com.calnolio.sarah.shared.actor.legacyservletaccess;

import com.calnolio.base.collection.list.IByteList;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableObject;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;
import com.calnolio.sarah.shared.web.SarahMessage;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

@EnhancedBySuperJava
public class ServletResponseBeamable extends BeamableObject {

  @EnhancedBySuperJava
  public ServletResponseBeamable(@Nullable Object response) {
    try {
      serializedResponse = IByteList.of(SarahMessage.writeObjectToBytes(response));
    } catch (IOException e) {
      // Any serialization failure aborts construction, with the cause attached.
      throw new IllegalArgumentException("Servlet response could not be serialized.", e);
    }
    BEAM_INFO.validate(this);
  }

  public Object getResponse() {
    try {
      // Returns a plain Object with no cast, so the caller chooses the type, and each call decodes
      // the bytes anew.
      return SarahMessage.readObjectFromBytes(serializedResponse.toArray());
    } catch (IOException e) {
      throw new IllegalStateException("Servlet response could not be deserialized.", e);

    }
  }

  @GeneratedBySuperJava
  public BeamId beamId() {
    return BEAM_INFO.beamId();
  }

  @GeneratedBySuperJava
  protected ServletResponseBeamable(BeamableObjectReader reader) throws IOException {
    super(reader);
    serializedResponse = (IByteList) reader.position("serializedResponse").readBeamable(IByteList.class);
    reader.validate(this, BEAM_INFO);
  }

  @GeneratedBySuperJava
  protected static void $write(ServletResponseBeamable beamable, ValueWriter writer) throws IOException {
    // Writes the one field that the reader constructor reads back at position serializedResponse.
    writer.writeBeamable(beamable.serializedResponse);
  }


  public static final BeamInfo<ServletResponseBeamable> BEAM_INFO =
          BeamInfo.of(ServletResponseBeamable.class, 779, 3901);

  private final IByteList serializedResponse;
}
