/*
 * Stand-in for the COM connector library's OutlookContact, which no registry serves: a contact of
 * the Outlook stand-in, a "<n>.contact" properties file whose keys are the Outlook property names
 * below (e.g. FirstName=Ann, LastName=Lee, CompanyName=..., Email1Address=...). A property the file
 * does not have reads as null.
 */
package com.moyosoft.connector.ms.outlook.contact;

import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;
import com.moyosoft.connector.ms.outlook.item.ItemType;
import com.moyosoft.connector.ms.outlook.item.OutlookItem;

import java.io.File;

public class OutlookContact extends OutlookItem
{
    public OutlookContact(OutlookFolder folder, File file)
    {
        super(folder, file, ItemType.CONTACT);
    }

    public String getCompanyName()                  { return this.getProperty("CompanyName"); }
    public String getDepartment()                   { return this.getProperty("Department"); }
    public String getJobTitle()                     { return this.getProperty("JobTitle"); }
    public String getTitle()                        { return this.getProperty("Title"); }
    public String getFirstName()                    { return this.getProperty("FirstName"); }
    public String getLastName()                     { return this.getProperty("LastName"); }
    public String getBusinessAddressStreet()        { return this.getProperty("BusinessAddressStreet"); }
    public String getBusinessAddressCity()          { return this.getProperty("BusinessAddressCity"); }
    public String getBusinessAddressState()         { return this.getProperty("BusinessAddressState"); }
    public String getBusinessAddressPostalCode()    { return this.getProperty("BusinessAddressPostalCode"); }
    public String getBusinessAddressCountry()       { return this.getProperty("BusinessAddressCountry"); }
    public String getHomeAddressStreet()            { return this.getProperty("HomeAddressStreet"); }
    public String getHomeAddressCity()              { return this.getProperty("HomeAddressCity"); }
    public String getHomeAddressState()             { return this.getProperty("HomeAddressState"); }
    public String getHomeAddressPostalCode()        { return this.getProperty("HomeAddressPostalCode"); }
    public String getHomeAddressCountry()           { return this.getProperty("HomeAddressCountry"); }
    public String getBusinessTelephoneNumber()      { return this.getProperty("BusinessTelephoneNumber"); }
    public String getBusiness2TelephoneNumber()     { return this.getProperty("Business2TelephoneNumber"); }
    public String getBusinessFaxNumber()            { return this.getProperty("BusinessFaxNumber"); }
    public String getHomeTelephoneNumber()          { return this.getProperty("HomeTelephoneNumber"); }
    public String getMobileTelephoneNumber()        { return this.getProperty("MobileTelephoneNumber"); }
    public String getEmail1Address()                { return this.getProperty("Email1Address"); }
    public String getEmail2Address()                { return this.getProperty("Email2Address"); }
    public String getEmail3Address()                { return this.getProperty("Email3Address"); }
    public String getWebPage()                      { return this.getProperty("WebPage"); }
    public String getBody()                         { return this.getProperty("Body"); }
}
