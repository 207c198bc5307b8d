// Stand-in for the maker's library com.calnolio.assembly: AutoTaskClientStart, kept in memory.
package com.calnolio.assembly.summa.autotaskclient.autoexecute;

public class AutoTaskClientStart {
}
