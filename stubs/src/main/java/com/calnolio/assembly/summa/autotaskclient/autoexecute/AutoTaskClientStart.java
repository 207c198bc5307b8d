// Stand-in for the maker's library com.calnolio.assembly: the type AutoTaskClientStart, which the project only names (no member of it is called).
package com.calnolio.assembly.summa.autotaskclient.autoexecute;

public class AutoTaskClientStart {
}
