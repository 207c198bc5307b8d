// Stand-in for the maker's library com.calnolio.summa: SmartAccountingFinancialStatementNode, kept in memory.
package com.calnolio.summa.database.model.smartaccounting;

public class SmartAccountingFinancialStatementNode {
}
