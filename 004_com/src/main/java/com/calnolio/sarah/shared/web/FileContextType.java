package com.calnolio.sarah.shared.web;

/**
 * Types of the destination or source of a filetransmission. The sender/recepient should check this context to decide where to place the upload/ download
 */
public enum FileContextType {
    /**
     * Undefined is the entry for a file without a specific context. Every other constant names one
     * kind of upload or download target.
     */
    Undefined,
    Internal,
    LNScript,
    LNCurrencyConversion,
    LNWorkspaceFileNode,
    LNApp,
    LNBlueprint,
    HelpProjectHTML,
    HelpProjectCSS,
    LicensableFile,
    NewsletterHTML,
    NewsletterTxt,
    NewsletterAttachment,
    SerialLetterAttachment,
    DOMSection,
    LNExcelReporting,
    ChartOfAccounts,
    CorporateDesignResourceTrueTypeFont,
    CorporateDesignResourceImage,
    KerberosKeytab,
    ERiCPlugin,
    UpdateRessource,
    LNProgramLibary,
    LNDatabaseRestore,
    LNGroupReportCsv,
    LNGroupReportTaxonomy
}
