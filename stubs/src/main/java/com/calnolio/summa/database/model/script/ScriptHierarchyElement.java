// Stand-in for the maker's library com.calnolio.summa: ScriptHierarchyElement, kept in memory.
package com.calnolio.summa.database.model.script;

public class ScriptHierarchyElement {
}
