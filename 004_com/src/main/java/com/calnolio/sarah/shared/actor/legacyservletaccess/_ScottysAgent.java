/*
 * Tells the beam framework how to build and write this package's two beamable classes.
 * getManagedBeamIds lists the ids the agent handles. load splits a requested id into vendor and
 * class parts. For a known class it returns a definition naming the superclass, the fields, and
 * the read and write hooks of AccessRequestBeamable or ServletResponseBeamable.
 */
package com.calnolio.sarah.shared.actor.legacyservletaccess;

import com.calnolio.base.collection.list.IByteList;
import com.calnolio.base.scotty.BeamableObject;
import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.ScottysAgent;
import com.calnolio.base.scotty.underthehood.Types;
import com.calnolio.base.superjava.GeneratedBySuperJava;

@GeneratedBySuperJava
public final class _ScottysAgent implements ScottysAgent {

  public _ScottysAgent() {}

  @Override
  public long[] getManagedBeamIds() {
    return new long[] {
        3345779527475L, 3345779527485L
    };
  }

  @Override
  public BeamableDef<?> load(long beamId) {
    int[] split = ScottysAgent.splitBeamId(beamId);
    int vendorId = split[0];
    int classId = split[1];

    // Any other vendor gets null, meaning this agent has no definition for that id.
    if (vendorId != 779) {
      return null;
    }

    switch (classId) {
      // Lists the byte list and then the string, the same order in which AccessRequestBeamable's
      // $write and reader constructor handle them.
      case 3891: {
        // See AccessRequestBeamable
        return ScottysAgent.register(AccessRequestBeamable.BEAM_INFO, "AccessRequestBeamable")
            .superClass(BeamableObject.BEAM_INFO.beamId())
            .field(0, "serializedAccessRequest", IByteList.BEAM_INFO.type)
            .field(0, "modelLocaleKey", Types.STRING)
            .read(AccessRequestBeamable::new)
            .write((beamable, writer) -> AccessRequestBeamable.$write((AccessRequestBeamable) beamable, writer));
      }
      // Declares a single byte-list field, matching the one value that ServletResponseBeamable
      // writes and reads.
      case 3901: {
        // See ServletResponseBeamable
        return ScottysAgent.register(ServletResponseBeamable.BEAM_INFO, "ServletResponseBeamable")
            .superClass(BeamableObject.BEAM_INFO.beamId())
            .field(0, "serializedResponse", IByteList.BEAM_INFO.type)
            .read(ServletResponseBeamable::new)
            .write((beamable, writer) -> ServletResponseBeamable.$write((ServletResponseBeamable) beamable, writer));
      }

      // Unknown class ids under vendor 779 also yield null.
      default:
        return null;
    }
  }
}
