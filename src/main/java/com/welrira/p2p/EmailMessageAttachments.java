package com.welrira.p2p;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * The files attached to an email, shown by name in a list beside the add and delete buttons of the
 * email and mailshot dialogs.
 */
class EmailMessageAttachments extends javax.swing.JPanel
{
    private DefaultListModel attachmentsModel = new DefaultListModel();
    private JList attachmentsList = new JList(attachmentsModel);
    /**
     * attachments and attachmentsModel are kept in step index by index. The list shows only names,
     * so two files with the same name appear alike.
     */
    private Vector<File> attachments = new Vector<File>();

    EmailMessageAttachments()
    {
        attachmentsList.setLayoutOrientation(JList.HORIZONTAL_WRAP);
        attachmentsList.setVisibleRowCount(2);
        attachmentsList.setToolTipText("Attachments");
        JScrollPane attachmentsPane = new JScrollPane(attachmentsList);
        attachmentsPane.setPreferredSize(new Dimension(300, 44));
        setLayout(new BorderLayout(0, 0));
        add(attachmentsPane, BorderLayout.CENTER);
    }

    /**
     * A file that is already attached is not added again.
     */
    public void addAttachments(File[] files)
    {
        for (int i = 0; i < files.length; i++)
        {
            // contains uses File.equals, which compares paths. The same file given by another path
            // is added again.
            if (!attachments.contains(files[i]))
            {
                attachments.addElement(files[i]);
                attachmentsModel.addElement(files[i].getName());
            }
        }
    }

    public void addAttachments(Vector<File> files)
    {
        addAttachments(files.toArray(new File[files.size()]));
    }

    /**
     * Removes the selected attachments from the email; the files themselves are left alone.
     */
    public void delete() throws Exception
    {
        int[] selectedRows = attachmentsList.getSelectedIndices();
        if (selectedRows.length == 0)
        {
            throw new Exception("No attachment selected");
        }
        // Removing from the highest index down keeps the lower indices still to be removed valid.
        for (int i = selectedRows.length - 1; i >= 0; i--)
        {
            attachments.removeElementAt(selectedRows[i]);
            attachmentsModel.removeElementAt(selectedRows[i]);
        }
    }

    public Vector<File> getAttachments()
    {
        // A copy, so callers cannot change the list behind the model.
        return new Vector<File>(attachments);
    }

    /**
     * Key listeners go to the list, the component that takes focus, not to the panel.
     */
    public void addKeyListener(KeyListener l)
    {
        attachmentsList.addKeyListener(l);
    }
}
