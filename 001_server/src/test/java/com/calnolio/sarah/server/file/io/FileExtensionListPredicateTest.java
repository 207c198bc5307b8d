package com.calnolio.sarah.server.file.io;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Uploads are let through only when the name ends in a dot and a listed extension, in any case.
 */
class FileExtensionListPredicateTest
{
    @Test
    void onlyAListedExtensionAfterTheLastDotPasses()
    {
        FileExtensionListPredicate predicate = new FileExtensionListPredicate(() -> List.of("pdf", "xlsx"));
        assertTrue(predicate.test("report.pdf"));
        assertTrue(predicate.test("Report.PDF"));
        assertTrue(predicate.test("archive.2024.xlsx"));
        assertFalse(predicate.test("reportpdf"));
        assertFalse(predicate.test("report.pdf.exe"));
        assertFalse(predicate.test("report.xls"));

        assertFalse(new FileExtensionListPredicate().test("report.pdf"));
        assertFalse(new FileExtensionListPredicate(() -> null).test("report.pdf"));
    }
}
