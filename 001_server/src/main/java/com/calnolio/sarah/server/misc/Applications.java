/*
 * Lists the client programs, each with its program ID and a flag for whether it uses the FOS
 * version.
 */
package com.calnolio.sarah.server.misc;

public enum Applications
{
    /**
     * Only the web entry has usesFosVersion set to false.
     */
    CALNOLIO_FINANCIAL_CLIENT("LNFC", true) , CALNOLIO_ADMIN_CLIENT("LNSA", true), CALNOLIO_ATC("LNATC", true), CALNOLIO_WEB("LNWEB", false);

    private String programId;
    private boolean usesFosVersion;

    Applications(String programId, boolean usesFosVersion)
    {
        this.programId = programId;
        this.usesFosVersion = usesFosVersion;
    }

    public String getProgramID()
    {
        return this.programId;
    }

    public boolean usesFosVersion()
    {
        return this.usesFosVersion;
    }
}
