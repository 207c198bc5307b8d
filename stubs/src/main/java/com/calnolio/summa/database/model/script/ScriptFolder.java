// Stand-in for the maker's library com.calnolio.summa: ScriptFolder, kept in memory.
package com.calnolio.summa.database.model.script;

public class ScriptFolder {
}
