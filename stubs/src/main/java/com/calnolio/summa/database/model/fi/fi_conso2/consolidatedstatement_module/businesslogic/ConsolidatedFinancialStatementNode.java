// Stand-in for the maker's library com.calnolio.summa: ConsolidatedFinancialStatementNode, kept in memory.
package com.calnolio.summa.database.model.fi.fi_conso2.consolidatedstatement_module.businesslogic;

public class ConsolidatedFinancialStatementNode {
}
