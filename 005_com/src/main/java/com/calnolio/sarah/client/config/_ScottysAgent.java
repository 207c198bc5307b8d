/*
 * Registers serialization definitions for two AzureTokenProvider types with the Scotty beaming
 * framework. getManagedBeamIds lists the beam IDs this agent handles, and load splits a requested
 * ID into package and class IDs and returns the matching definition. Each definition names the
 * superclass, the persisted fields with their types, a constructor reference for reading and a
 * static $write method for writing. An ID matched by neither switch gives null.
 */
package com.calnolio.sarah.client.config;

import com.calnolio.base.collection.set.WSet;
import com.calnolio.base.scotty.BeamableObject;
import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.ScottysAgent;
import com.calnolio.base.scotty.underthehood.Type;
import com.calnolio.base.scotty.underthehood.Types;
import com.calnolio.base.superjava.GeneratedBySuperJava;

@GeneratedBySuperJava
public final class _ScottysAgent implements ScottysAgent {

  @Override public long[] getManagedBeamIds() {
    return new long[] {3345779529731L,3345779529755L};
  }

  @Override public BeamableDef<?> load(long beamId) {
    int[] splitBeamId = ScottysAgent.splitBeamId(beamId);
    int packageId = splitBeamId[0];
    int classId = splitBeamId[1];
    switch (packageId) {
    case 779:
      switch (classId) {
      case 6147:
        // A TokenEntry holds a username string and a WSet of Token objects, whose definition is
        // registered by the next case.
        return (BeamableDef<?>) ScottysAgent.register(AzureTokenProvider.TokenEntry.BEAM_INFO, "AzureTokenProvider$TokenEntry")
            .superClass(BeamableObject.BEAM_INFO.beamId())
            .field(0, "username", Types.STRING)
            .field(0, "tokens", Types.generified(WSet.BEAM_INFO.type, new Type[] {AzureTokenProvider.Token.BEAM_INFO.type}))
            .read(AzureTokenProvider.TokenEntry::new)
            .write((beamable, writer) -> AzureTokenProvider.TokenEntry.$write((AzureTokenProvider.TokenEntry) beamable, writer));
      case 6171:
        // A Token persists its source, database and value as strings.
        return (BeamableDef<?>) ScottysAgent.register(AzureTokenProvider.Token.BEAM_INFO, "AzureTokenProvider$Token")
            .superClass(BeamableObject.BEAM_INFO.beamId())
            .field(0, "source", Types.STRING)
            .field(0, "database", Types.STRING)
            .field(0, "value", Types.STRING)
            .read(AzureTokenProvider.Token::new)
            .write((beamable, writer) -> AzureTokenProvider.Token.$write((AzureTokenProvider.Token) beamable, writer));
      }
      return null;
    }
    return null;
  }
}
