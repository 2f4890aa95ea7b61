/*
 * Wraps a third-party HTML editor component in a panel and offers a small editing interface over
 * it. The constructor removes the editor's file, view, tools, window and help menus and its file,
 * print and image-map toolbar items, hides the status bar and lets the editor fill the panel. The
 * focus, editability, caret and text methods pass through to the component or to its internal
 * editor pane. Several JComponent methods are overridden so that they act on the inner editor and
 * not on this panel.
 */
package com.welrira.p2p;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyListener;

import javax.swing.JFrame;

class HTMLEditor extends javax.swing.JPanel {

  private JFrame dialog;

  private sferyx.administration.editors.HTMLEditor editPanel = new sferyx.administration.editors.HTMLEditor();

  HTMLEditor(JFrame dialog) {
	editPanel.setRemovedMenus("menuFile,menuView,menuTools,menuWindow,menuHelp");
	editPanel.setRemovedToolbarItems("newFileButton,openFileButton,saveFileButton,"+
		"printFileButton,saveToolbarSeparator,printToolbarSeparator,"+
		"imageMapRectButton,imageMapCircleButton,imageMapPolyButton,styleClasses");
	editPanel.setStatusBarVisible(false);
	editPanel.setBrowsingInPreviewEnabled(true);
  	setLayout(new BorderLayout());
	add(editPanel,BorderLayout.CENTER);
  }

  public void requestFocus() {
    editPanel.getInternalJEditorPane().requestFocus();
  }

  public void setPreferredSize(Dimension d) {
    editPanel.setPreferredSize(d);
  }

  public void setEditable(boolean editable) {
    editPanel.getInternalJEditorPane().setEditable(editable);
  }

  /**
   * Shows or hides the inner editor.
   */
  public void setVisible(boolean visible) {
  	editPanel.setVisible(visible);
  }

  public void addKeyListener(KeyListener l) {
    editPanel.addKeyListener(l);
  }

  public int getCaretPosition() {
	return editPanel.getInternalJEditorPane().getCaretPosition();
  }

  public void setCaretPosition(int pos) {
	// Clamps the position to the document length, so a position past the end lands at the end. For
	// example, 50 in a 30-character document becomes 30.
	editPanel.getInternalJEditorPane().setCaretPosition(Math.min(pos, editPanel.getInternalJEditorPane().getDocument().getLength()));
  }

  public void setText(String text) {
    editPanel.setContent(text);
  }

  public String getText() {
    return editPanel.getContent();
  }

  public String getBodyText() {
	return editPanel.getBodyContent();
  }

  /**
   * Focus goes back to the inner pane after the insert, so typing continues in the editor.
   */
  public void insertString(String str) throws Exception {
    editPanel.insertContent(str);
    requestFocus();
  }

  public void print() {
  	editPanel.printFile();
  }

}
