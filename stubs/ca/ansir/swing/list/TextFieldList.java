/*
 * Stand-in for the auto-complete list component, which no registry serves: a list of entries with
 * a text field. As the user types at the end of the field, the list shows the entries that start
 * with the text (ignoring case) and the field completes the text to the first of them, the added
 * part selected so that typing on replaces it; an entry taken this way, or picked in the list,
 * is reported to the item listeners.
 */
package ca.ansir.swing.list;

import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class TextFieldList<E> extends JList<E> implements ItemSelectable
{
    private E[] entries;
    private JTextField autoCompleteField = new JTextField();

    public TextFieldList(E[] entries)
    {
        super(entries);
        this.entries = entries;
        ((AbstractDocument)this.autoCompleteField.getDocument()).setDocumentFilter(new DocumentFilter()
        {
            public void insertString(FilterBypass fb, int offset, String text, AttributeSet attributes) throws BadLocationException
            {
                this.replace(fb, offset, 0, text, attributes);
            }

            public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attributes) throws BadLocationException
            {
                super.replace(fb, offset, length, text, attributes);
                // Only a key typed at the end completes; text set as a whole is left as it is
                TextFieldList.this.complete(fb, text != null && text.length() == 1 && offset + 1 == fb.getDocument().getLength());
            }

            public void remove(FilterBypass fb, int offset, int length) throws BadLocationException
            {
                super.remove(fb, offset, length);
                TextFieldList.this.complete(fb, false);
            }
        });
        this.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                E entry = TextFieldList.this.getSelectedValue();
                if (!e.getValueIsAdjusting() && entry != null && !entry.toString().equals(TextFieldList.this.autoCompleteField.getText()))
                {
                    TextFieldList.this.autoCompleteField.setText(entry.toString());
                    TextFieldList.this.fireItemSelected(entry);
                }
            }
        });
    }

    /**
     * The field that the user types in.
     */
    public JTextField getAutoCompleteField()
    {
        return this.autoCompleteField;
    }

    public void addItemListener(ItemListener listener)
    {
        this.listenerList.add(ItemListener.class, listener);
    }

    public void removeItemListener(ItemListener listener)
    {
        this.listenerList.remove(ItemListener.class, listener);
    }

    public Object[] getSelectedObjects()
    {
        return this.getSelectedValuesList().toArray();
    }

    private void fireItemSelected(E entry)
    {
        ItemEvent event = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, entry, ItemEvent.SELECTED);
        for (ItemListener listener : this.listenerList.getListeners(ItemListener.class))
        {
            listener.itemStateChanged(event);
        }
    }

    // Lists the entries that start with the field's text and, when typing, completes it
    private void complete(DocumentFilter.FilterBypass fb, boolean typed) throws BadLocationException
    {
        String text = fb.getDocument().getText(0, fb.getDocument().getLength());
        Vector<E> matches = new Vector<E>();
        for (E entry : this.entries)
        {
            if (entry != null && entry.toString().toLowerCase().startsWith(text.toLowerCase()))
            {
                matches.addElement(entry);
            }
        }
        this.setListData(matches);
        if (!typed || matches.isEmpty() || !this.autoCompleteField.isFocusOwner())
        {
            return;
        }
        for (E entry : matches)
        {
            if (entry.toString().equalsIgnoreCase(text))
            {
                return;
            }
        }
        E entry = matches.firstElement();
        fb.replace(0, text.length(), entry.toString(), null);
        this.autoCompleteField.select(text.length(), fb.getDocument().getLength());
        this.fireItemSelected(entry);
    }
}
