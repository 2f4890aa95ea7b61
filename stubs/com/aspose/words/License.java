/*
 * Stand-in for the Word document library's License, which no registry serves. The library works
 * only with a licence that its maker grants; the stand-in has none to grant, so setLicense always
 * refuses, as a licence server would, and no Word document is made past it.
 */
package com.aspose.words;

public class License
{
    public void setLicense(String licenseName) throws Exception
    {
        throw new Exception("The licence " + licenseName + " was refused: Word documents cannot be made without a valid licence.");
    }
}
