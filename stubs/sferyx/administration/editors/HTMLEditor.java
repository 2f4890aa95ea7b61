/*
 * Stand-in for the Swing HTML editor component, which no registry serves: a panel with a menu bar,
 * a tool bar, a JEditorPane in HTML mode and a status bar. Menus and tool bar items carry names
 * (menuFile, menuEdit, menuFormat, menuInsert; newFileButton, openFileButton, saveFileButton,
 * saveToolbarSeparator, printFileButton, printToolbarSeparator, cutButton, ..., insertImageButton)
 * so that they can be removed by name; names it does not have are passed over.
 */
package sferyx.administration.editors;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.KeyListener;
import java.awt.print.PrinterException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

public class HTMLEditor extends JPanel
{
    private JEditorPane editorPane = new JEditorPane();
    private HTMLEditorKit editorKit = new HTMLEditorKit();
    private JMenuBar menuBar = new JMenuBar();
    private JToolBar toolBar = new JToolBar();
    private JLabel statusBar = new JLabel(" ");
    private boolean browsingInPreviewEnabled = false;

    public HTMLEditor()
    {
        this.editorPane.setEditorKit(this.editorKit);

        Action newFile = new AbstractAction("New")
        {
            public void actionPerformed(ActionEvent e)
            {
                HTMLEditor.this.setContent("");
            }
        };
        Action openFile = new AbstractAction("Open...")
        {
            public void actionPerformed(ActionEvent e)
            {
                HTMLEditor.this.openFile();
            }
        };
        Action saveFile = new AbstractAction("Save...")
        {
            public void actionPerformed(ActionEvent e)
            {
                HTMLEditor.this.saveFile();
            }
        };
        Action printFile = new AbstractAction("Print...")
        {
            public void actionPerformed(ActionEvent e)
            {
                HTMLEditor.this.printFile();
            }
        };
        Action insertImage = new AbstractAction("Image...")
        {
            public void actionPerformed(ActionEvent e)
            {
                HTMLEditor.this.insertImage();
            }
        };
        Action cut = this.named(new DefaultEditorKit.CutAction(), "Cut");
        Action copy = this.named(new DefaultEditorKit.CopyAction(), "Copy");
        Action paste = this.named(new DefaultEditorKit.PasteAction(), "Paste");
        Action bold = this.named(new StyledEditorKit.BoldAction(), "Bold");
        Action italic = this.named(new StyledEditorKit.ItalicAction(), "Italic");
        Action underline = this.named(new StyledEditorKit.UnderlineAction(), "Underline");
        Action alignLeft = new StyledEditorKit.AlignmentAction("Align left", StyleConstants.ALIGN_LEFT);
        Action alignCenter = new StyledEditorKit.AlignmentAction("Centre", StyleConstants.ALIGN_CENTER);
        Action alignRight = new StyledEditorKit.AlignmentAction("Align right", StyleConstants.ALIGN_RIGHT);

        this.menuBar.add(this.menu("menuFile", "File", new Action[] { newFile, openFile, saveFile, printFile }));
        this.menuBar.add(this.menu("menuEdit", "Edit", new Action[] { cut, copy, paste }));
        this.menuBar.add(this.menu("menuFormat", "Format", new Action[] { bold, italic, underline, alignLeft, alignCenter, alignRight }));
        this.menuBar.add(this.menu("menuInsert", "Insert", new Action[] { insertImage }));

        this.button("newFileButton", newFile, "New");
        this.button("openFileButton", openFile, "Open");
        this.button("saveFileButton", saveFile, "Save");
        this.separator("saveToolbarSeparator");
        this.button("printFileButton", printFile, "Print");
        this.separator("printToolbarSeparator");
        this.button("cutButton", cut, "Cut");
        this.button("copyButton", copy, "Copy");
        this.button("pasteButton", paste, "Paste");
        this.separator("editToolbarSeparator");
        this.button("boldButton", bold, "B");
        this.button("italicButton", italic, "I");
        this.button("underlineButton", underline, "U");
        this.separator("formatToolbarSeparator");
        this.button("alignLeftButton", alignLeft, "Left");
        this.button("alignCenterButton", alignCenter, "Centre");
        this.button("alignRightButton", alignRight, "Right");
        this.separator("alignToolbarSeparator");
        this.button("insertImageButton", insertImage, "Image");
        this.toolBar.setFloatable(false);

        this.editorPane.addCaretListener(new CaretListener()
        {
            public void caretUpdate(CaretEvent e)
            {
                HTMLEditor.this.statusBar.setText("Position: " + e.getDot());
            }
        });
        // Links are followed in the browser while the text is shown read-only, so the text stays
        this.editorPane.addHyperlinkListener(new HyperlinkListener()
        {
            public void hyperlinkUpdate(HyperlinkEvent e)
            {
                if (HTMLEditor.this.browsingInPreviewEnabled && e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null)
                {
                    try
                    {
                        Desktop.getDesktop().browse(e.getURL().toURI());
                    }
                    catch (Exception ex)
                    {
                        HTMLEditor.this.statusBar.setText("Cannot open " + e.getURL() + ": " + ex.getMessage());
                    }
                }
            }
        });

        JPanel bars = new JPanel(new BorderLayout());
        bars.add(this.menuBar, BorderLayout.NORTH);
        bars.add(this.toolBar, BorderLayout.SOUTH);
        this.setLayout(new BorderLayout());
        this.add(bars, BorderLayout.NORTH);
        this.add(new JScrollPane(this.editorPane), BorderLayout.CENTER);
        this.add(this.statusBar, BorderLayout.SOUTH);
    }

    private Action named(Action action, String name)
    {
        action.putValue(Action.NAME, name);
        return action;
    }

    private JMenu menu(String name, String text, Action[] actions)
    {
        JMenu menu = new JMenu(text);
        menu.setName(name);
        for (Action action : actions)
        {
            menu.add(new JMenuItem(action));
        }
        return menu;
    }

    private void button(String name, Action action, String text)
    {
        JButton button = new JButton(action);
        button.setName(name);
        button.setText(text);
        button.setToolTipText((String)action.getValue(Action.NAME));
        button.setFocusable(false);
        this.toolBar.add(button);
    }

    private void separator(String name)
    {
        JToolBar.Separator separator = new JToolBar.Separator();
        separator.setName(name);
        this.toolBar.add(separator);
    }

    // Removes the named components of a bar, e.g. "menuFile,menuView"
    private void removeNamed(Container container, String names)
    {
        List<String> removed = Arrays.asList(names.split("\\s*,\\s*"));
        for (Component component : container.getComponents())
        {
            if (removed.contains(component.getName()))
            {
                container.remove(component);
            }
        }
        container.revalidate();
        container.repaint();
    }

    public void setRemovedMenus(String names)
    {
        this.removeNamed(this.menuBar, names);
    }

    public void setRemovedToolbarItems(String names)
    {
        this.removeNamed(this.toolBar, names);
    }

    public void setStatusBarVisible(boolean visible)
    {
        this.statusBar.setVisible(visible);
    }

    /**
     * Lets links be followed (in the browser) while the text is not editable.
     */
    public void setBrowsingInPreviewEnabled(boolean enabled)
    {
        this.browsingInPreviewEnabled = enabled;
    }

    public JEditorPane getInternalJEditorPane()
    {
        return this.editorPane;
    }

    /**
     * Key listeners listen to the editing pane, where the keys are typed.
     */
    public void addKeyListener(KeyListener listener)
    {
        this.editorPane.addKeyListener(listener);
    }

    public void setContent(String content)
    {
        this.editorPane.setText(content);
        this.editorPane.setCaretPosition(0);
    }

    /**
     * The whole HTML document, or "" when the editor holds no text and no image (an empty
     * editor's skeleton of tags is not content).
     */
    public String getContent()
    {
        String content = this.editorPane.getText();
        try
        {
            if (this.editorPane.getDocument().getText(0, this.editorPane.getDocument().getLength()).trim().isEmpty() && content.indexOf("<img") < 0)
            {
                return "";
            }
        }
        catch (BadLocationException ex)
        {
        }
        return content;
    }

    /**
     * The HTML between the body tags.
     */
    public String getBodyContent()
    {
        String content = this.getContent();
        int start = content.indexOf("<body");
        if (start < 0)
        {
            return content.trim();
        }
        start = content.indexOf('>', start) + 1;
        int end = content.lastIndexOf("</body>");
        return content.substring(start, end < start ? content.length() : end).trim();
    }

    /**
     * Inserts text, or HTML when it holds tags, at the caret in place of any selection.
     */
    public void insertContent(String content) throws Exception
    {
        if (content.indexOf('<') < 0)
        {
            this.editorPane.replaceSelection(content);
        }
        else
        {
            this.editorPane.replaceSelection("");
            // Inserted from its first tag on, in line at the caret
            Matcher tag = Pattern.compile("<\\s*(\\w+)").matcher(content);
            this.editorKit.insertHTML((HTMLDocument)this.editorPane.getDocument(), this.editorPane.getCaretPosition(), content, 0, 0, tag.find() ? HTML.getTag(tag.group(1).toLowerCase()) : null);
        }
    }

    public void printFile()
    {
        try
        {
            this.editorPane.print();
        }
        catch (PrinterException ex)
        {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Print", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void openFile()
    {
        JFileChooser chooser = new JFileChooser();
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
        {
            try
            {
                this.setContent(new String(Files.readAllBytes(chooser.getSelectedFile().toPath()), StandardCharsets.UTF_8));
            }
            catch (Exception ex)
            {
                JOptionPane.showMessageDialog(this, ex.getMessage(), "Open", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    private void saveFile()
    {
        JFileChooser chooser = new JFileChooser();
        if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
        {
            try
            {
                Files.write(chooser.getSelectedFile().toPath(), this.getContent().getBytes(StandardCharsets.UTF_8));
            }
            catch (Exception ex)
            {
                JOptionPane.showMessageDialog(this, ex.getMessage(), "Save", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    // Puts an image file in the text by its file: address, as the mail code looks for
    private void insertImage()
    {
        JFileChooser chooser = new JFileChooser();
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
        {
            try
            {
                this.insertContent("<img src=\"" + chooser.getSelectedFile().toURI() + "\">");
            }
            catch (Exception ex)
            {
                JOptionPane.showMessageDialog(this, ex.getMessage(), "Image", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
