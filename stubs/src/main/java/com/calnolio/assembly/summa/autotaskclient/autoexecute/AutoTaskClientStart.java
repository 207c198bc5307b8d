// Stand-in for the maker's library com.calnolio.assembly: AutoTaskClientStart with the members the project calls, values held in memory.
package com.calnolio.assembly.summa.autotaskclient.autoexecute;

public class AutoTaskClientStart {
}
