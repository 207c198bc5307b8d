// Stand-in for the maker's library com.calnolio.summa: ScriptProgramNode, kept in memory.
package com.calnolio.summa.database.model.datacollection;

public class ScriptProgramNode {
}
