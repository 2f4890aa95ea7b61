/*
 * Stand-in for the COM connector library's AttachmentType, which no registry serves: how a file is
 * attached to an Outlook mail. By value, the Outlook stand-in copies the file beside the sent mail.
 */
package com.moyosoft.connector.ms.outlook.attachment;

public enum AttachmentType
{
    BY_VALUE
}
