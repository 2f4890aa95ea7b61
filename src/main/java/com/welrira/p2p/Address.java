package com.welrira.p2p;

/**
 * An address as the address panel returns it. A part that is empty is null, so that callers
 * formatting a letter or label leave it out.
 */
class Address
{
    /**
     * Each part is null when empty, never "". There are no setters, so an Address keeps the values
     * it was made with.
     */
    private String line1;
    private String line2;
    private String line3;
    private String town;
    private String county;
    private String postcode;
    private String country;

    /**
     * Setting several of these to null at once gives a blank address.
     */
    Address(String line1, String line2, String line3, String town, String county, String postcode, String country)
    {
        this.line1 = line1;
        this.line2 = line2;
        this.line3 = line3;
        this.town = town;
        this.county = county;
        this.postcode = postcode;
        this.country = country;
    }

    public String getLine1()
    {
        return this.line1;
    }

    public String getLine2()
    {
        return this.line2;
    }

    public String getLine3()
    {
        return this.line3;
    }

    public String getTown()
    {
        return this.town;
    }

    public String getCounty()
    {
        return this.county;
    }

    public String getPostcode()
    {
        return this.postcode;
    }

    public String getCountry()
    {
        return this.country;
    }
}
