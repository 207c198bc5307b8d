/*
 * Registers ServerSessionDataNotificationEvent with the beam framework. getManagedBeamIds lists
 * the single id the agent handles. load splits an id into vendor and class parts. For vendor 779
 * and class 3960 it returns a definition with the superclass, the one byte-list field, and the
 * read and write hooks.
 */
package com.calnolio.sarah.shared.actor.notification;

import com.calnolio.base.collection.list.IByteList;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.ScottysAgent;
import com.calnolio.base.superjava.GeneratedBySuperJava;

@GeneratedBySuperJava
public final class _ScottysAgent implements ScottysAgent {

  public _ScottysAgent() {
  }

  @Override
  public long[] getManagedBeamIds() {
    return new long[] {
      3345779527544L
    };
  }

  @Override
  public BeamableDef<?> load(long beamId) {
    int[] split = ScottysAgent.splitBeamId(beamId);
    int vendorId = split[0];
    int classId = split[1];

    // Ids from other vendors get no definition here.
    if (vendorId != 779) {
      return null;
    }

    switch (classId) {
     // The field name "bytes" must match the position that the event's reader constructor looks
     // up.
     case 3960: {
        // See ServerSessionDataNotificationEvent
        return ScottysAgent.register(ServerSessionDataNotificationEvent.BEAM_INFO, "ServerSessionDataNotificationEvent")
            .superClass(FacelessBeamableValue.BEAM_INFO.beamId())
            .field(0, "bytes", IByteList.BEAM_INFO.type)
            .read(ServerSessionDataNotificationEvent::new)
            .write((event, writer) -> ServerSessionDataNotificationEvent.$write((ServerSessionDataNotificationEvent) event, writer));
      }

      // Other class ids under vendor 779 also return null.
      default: 
        return null;
    }
  }
}
