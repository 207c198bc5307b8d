// Stand-in for the maker's library com.calnolio.base: RParticleTunnel, kept in memory.
package com.calnolio.base.io.particle;

public class RParticleTunnel {
}
