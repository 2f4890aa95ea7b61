/*
 * Sends an HTML email through Outlook over COM. The three sendOutlookMsg overloads only normalise
 * their attachment argument (none, one path, or a list) and call send, which does all the work.
 * send opens the shared Outlook connection in Params when it is missing, creates a mail item in
 * the Outbox and binds a sending account if one is given. It then rewrites local img sources into
 * cid references while attaching copies of those images, and sets recipients, subject, body,
 * importance and caller attachments before sending. COM errors are rewrapped with their HResult,
 * and other exceptions reach the caller unchanged.
 */
package com.welrira.p2p;

import com.moyosoft.connector.com.ComUtil;
import com.moyosoft.connector.com.ComponentObjectModelException;
import com.moyosoft.connector.com.Dispatch;
import com.moyosoft.connector.com.Variant;
import com.moyosoft.connector.ms.outlook.Outlook;
import com.moyosoft.connector.ms.outlook.attachment.AttachmentType;
import com.moyosoft.connector.ms.outlook.folder.FolderType;
import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;
import com.moyosoft.connector.ms.outlook.item.ImportanceType;
import com.moyosoft.connector.ms.outlook.item.ItemType;
import com.moyosoft.connector.ms.outlook.mail.OutlookMail;
import com.welrira.utils.FileManager;
import com.welrira.utils.StringManager;

import java.io.File;
import java.util.Vector;

//------------------------------------------------------------------------
//SendEmail
//------------------------------------------------------------------------
public class SendEmail
{
    /**
     * Passes a null attachment list, which send treats as none.
     */
    public static void sendOutlookMsg(String strToAddresses, String strCCAddresses, String strBCCAddresses,
            String strSubject, String strMessage,
            int nImportance, Dispatch outlookAccount)
            throws Exception
    {
        try
        {
            send(strToAddresses, strCCAddresses, strBCCAddresses, strSubject, strMessage, null, nImportance, outlookAccount);
        } catch (Exception ex)
        {
            throw ex;
        }
    }

    /**
     * Wraps the single path in a one-element Vector so send handles it like any list entry.
     */
    public static void sendOutlookMsg(String strToAddresses, String strCCAddresses, String strBCCAddresses,
            String strSubject, String strMessage,
            String strAttachment, int nImportance, Dispatch outlookAccount)
            throws Exception
    {
        Vector attachments = new Vector();
        attachments.addElement(strAttachment);
        try
        {
            send(strToAddresses, strCCAddresses, strBCCAddresses, strSubject, strMessage, attachments, nImportance, outlookAccount);
        } catch (Exception ex)
        {
            throw ex;
        }
    }

    public static void sendOutlookMsg(String strToAddresses, String strCCAddresses, String strBCCAddresses,
            String strSubject, String strMessage,
            Vector attachments, int nImportance, Dispatch outlookAccount)
            throws Exception
    {
        try
        {
            send(strToAddresses, strCCAddresses, strBCCAddresses, strSubject, strMessage, attachments, nImportance, outlookAccount);
        } catch (Exception ex)
        {
            throw ex;
        }
    }

    /**
     * Elements of strAttachments must be File or String, and strMessage must not be null because
     * it is searched with indexOf.
     */
    public static void send(String strToAddresses, String strCCAddresses, String strBCCAddresses,
            String strSubject, String strMessage,
            Vector strAttachments, int nImportance, Dispatch outlookAccount)
            throws Exception
    {
        try
        {
            // The Outlook connection lives in shared Params state and is created only on first
            // use, so later sends reuse it.
            if (Params.outlookApplication == null)
            {
                Params.outlookApplication = new Outlook();
            }
            OutlookFolder outlookFolder = Params.outlookApplication.getDefaultFolder(FolderType.OUTBOX);
            OutlookMail outlookMail = (OutlookMail) outlookFolder.createItem(ItemType.MAIL);
            if (outlookAccount != null)
            {
                // The account is bound through the raw COM dispatch; with null, no account is set
                // on the item.
                outlookMail.getDispatch().invokeMethod("SendUsingAccount", new Variant[]
                        {
                            ComUtil.createVariant(outlookAccount)
                        });
            }

            //Check to see if we need to attach any images
            int nIndex = 0;
            // Each pass finds the next <img at or after nIndex, trying lowercase first, then the
            // next src or SRC after it; the loop ends when either is missing.
            while (true)
            {
                int nTagPosition = strMessage.indexOf("<img", nIndex);
                if (nTagPosition < 0)
                {
                    nTagPosition = strMessage.indexOf("<IMG", nIndex);    //Look for upper case
                    if (nTagPosition < 0)
                    {
                        break;
                    } else
                    {
                        nIndex = nTagPosition;
                    }
                } else
                {
                    nIndex = nTagPosition;
                }

                nTagPosition = strMessage.indexOf("src", nIndex);
                if (nTagPosition < 0)
                {
                    nTagPosition = strMessage.indexOf("SRC", nIndex);    //Look for upper case
                    if (nTagPosition < 0)
                    {
                        break;
                    } else
                    {
                        nIndex = nTagPosition;
                    }
                } else
                {
                    nIndex = nTagPosition;
                }

                // The path is the text between the next two double quotes; nIndex is left on its
                // first character, so the next pass searches from there.
                nIndex = strMessage.indexOf("\"", nIndex);
                nIndex++;
                int nEndAnchor = strMessage.indexOf("\"", nIndex);
                String strImageName = strMessage.substring(nIndex, nEndAnchor);

                //First remove the file: prefix
                if (strImageName.startsWith("file:////"))
                {
                    strImageName = strImageName.substring(9);
                } else if (strImageName.startsWith("file:///"))
                {
                    strImageName = strImageName.substring(8);
                } else if (strImageName.startsWith("file://"))
                {
                    strImageName = strImageName.substring(7);
                } else if (strImageName.startsWith("file:"))
                {
                    strImageName = strImageName.substring(5);
                }
                strImageName = StringManager.replaceString(strImageName, "%20", " ");    //Decode encoded spaces

                File image = new File(strImageName);
                if (!image.exists())
                {
                    // An image not found as written is retried with a backslash prefix; one still
                    // missing stays unchanged in the body and is not attached.
                    image = new File("\\\\\\\\" + strImageName);
                }
                if (image.exists())
                {
                    //Rather than attaching the original file, we copy it to a temporary directory
                    //of its own, so no file of the user's is replaced or deleted at exit, and
                    //reference the copy by content id
                    File newFile = new File(java.nio.file.Files.createTempDirectory("p2p").toFile(), image.getName());
                    // deleteOnExit removes entries in reverse order of registration, so
                    // registering the directory first lets the file be removed before its folder.
                    newFile.getParentFile().deleteOnExit();
                    newFile.deleteOnExit();
                    FileManager.copyFile(image, newFile);
                    // In the example the src value becomes cid:a.png; the substring bounds keep
                    // both quote characters.
                    strMessage = (String) strMessage.substring(0, nIndex) + "cid:" + newFile.getName() + strMessage.substring(
                            nEndAnchor);

                    //Make sure that we do not attach the file twice
                    boolean bAddFile = true;
                    // Only File elements are compared, and by file name alone; String entries are
                    // not checked here.
                    if (strAttachments != null && strAttachments.size() > 0)
                    {
                        for (int i = 0; i < strAttachments.size(); ++i)
                        {
                            String strFileName = "";
                            if (strAttachments.elementAt(i) instanceof File)
                            {
                                File file = (File) strAttachments.elementAt(i);
                                if (file.getName().equals(newFile.getName()))
                                {
                                    bAddFile = false;
                                    break;
                                }
                            }
                        }
                    }
                    if (bAddFile == true)
                    {
                        // The copy is attached, so its name matches the cid reference in the body.
                        outlookMail.createAttachment(newFile, AttachmentType.BY_VALUE);
                    }
                }
            }

            outlookMail.setTo(strToAddresses);
            outlookMail.setCC(strCCAddresses);
            outlookMail.setBCC(strBCCAddresses);
            outlookMail.setSubject(strSubject);
            // Set after the image loop so the body carries the rewritten cid references.
            outlookMail.setHTMLBody(strMessage);
            // Importance 1 means high and 2 low; any other value leaves the importance as the item
            // was created.
            if (nImportance == 1)
            {
                outlookMail.setImportance(ImportanceType.HIGH);
            }
            if (nImportance == 2)
            {
                outlookMail.setImportance(ImportanceType.LOW);
            }
            // Caller attachments follow the inline images; a File contributes its path, and
            // anything else is cast to String.
            if (strAttachments != null && strAttachments.size() > 0)
            {
                for (int i = 0; i < strAttachments.size(); ++i)
                {
                    String strFileName = "";
                    if (strAttachments.elementAt(i) instanceof File)
                    {
                        File file = (File) strAttachments.elementAt(i);
                        strFileName = file.getPath();
                    } else
                    {
                        strFileName = (String) strAttachments.elementAt(i);
                    }
                    outlookMail.createAttachment(new File(strFileName), AttachmentType.BY_VALUE);
                }
            }
            outlookMail.send();
        } catch (ComponentObjectModelException ex)
        {
            // COM failures are rethrown as a plain Exception with the HResult appended to the
            // message.
            throw new Exception(ex.getMessage() + " HResult: " + ex.getHResult());
        } catch (Exception ex)
        {
            throw ex;
        }
    }
}
