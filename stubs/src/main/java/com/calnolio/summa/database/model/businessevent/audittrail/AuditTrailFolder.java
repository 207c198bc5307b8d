// Stand-in for the maker's library com.calnolio.summa: AuditTrailFolder, kept in memory.
package com.calnolio.summa.database.model.businessevent.audittrail;

public class AuditTrailFolder {
}
