/*
 * Shows the photos attached to one function room one at a time, with a toolbar to add, delete,
 * resize and rotate them and a footer to step between them. The parallel vectors keys and
 * imageFiles hold each photo's database ID and its file, and currentImage indexes both. The ID is
 * null until the photo is saved. find loads the rows from tblFunctionRoomPhoto, and addImageFile
 * appends unsaved entries. save inserts only the entries with a null key, while deleteImageFile
 * removes a saved photo's row at once. loadCurrentImage hands the selected file to the inner
 * ImageArea, which scales and rotates it each time it paints.
 */
package com.welrira.p2p;

import com.welrira.utils.ImageFileChooser;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class FunctionRoomPhotos extends javax.swing.JPanel {

    private long functionRoomID;
    /**
     * Database IDs kept parallel to imageFiles. An entry is null for a photo added since the last
     * find or save, and save uses that null to pick the rows it inserts.
     */
    private Vector<Integer> keys = new Vector<Integer>();
    private Vector<File> imageFiles = new Vector<File>();
    /**
     * Index into keys and imageFiles of the photo on show, or -1 when there is none. Every method
     * that reads the vectors at this index needs it to be in range.
     */
    private int currentImage = -1;
    private ImageArea imageArea = new ImageArea();
    private JScrollPane imageAreaPane = new JScrollPane(imageArea);
    private JSlider scaleSlider;
    /**
     * Display scale from 0.1 to 1.0, kept in step with scaleSlider through setScale and
     * getScaleIncrement. It starts at 0.5, which is slider position 5.
     */
    private double scale = 0.5;
    private JButton navigateBack, navigateForward;
    private JLabel navigateLabel = new JLabel();

    /**
     * Adding photos sets this, and clear, find and save reset it. Deleting leaves it alone unless
     * the list empties, in which case clear resets it.
     */
    private boolean modified = false;

    FunctionRoomPhotos() {
        // Only the scroll pane gets a fixed preferred size, so a large image scrolls inside the
        // 250x250 viewport.
        imageAreaPane.setPreferredSize(new Dimension(250, 250));
        setLayout(new BorderLayout(0, 5));
        add(setupToolBar(), BorderLayout.NORTH);
        add(imageAreaPane, BorderLayout.CENTER);
        add(setupNavigationPanel(), BorderLayout.SOUTH);
        setBorder(new EmptyBorder(5, 5, 5, 5));
    }

    /**
     * Builds the left-aligned toolbar and creates scaleSlider. The constructor calls it before
     * anything else reads the slider.
     */
    private javax.swing.JPanel setupToolBar() {
        final JButton addButton = new JButton(Images.addIcon);
        addButton.setMaximumSize(new Dimension(22, 22));
        addButton.setPreferredSize(new Dimension(22, 22));
        addButton.setToolTipText("Add photo(s)");
        addButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                addImageFile();
            }
        });

        final JButton deleteButton = new JButton(Images.deleteIcon);
        deleteButton.setMaximumSize(new Dimension(22, 22));
        deleteButton.setPreferredSize(new Dimension(22, 22));
        deleteButton.setToolTipText("Delete photo");
        deleteButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                try {
                    // The wait cursor is reset on both the normal path and the error path.
                    // Failures, including database errors, are shown in a dialog and not thrown
                    // on.
                    deleteButton.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // With no photo loaded currentImage is -1, so the button does nothing.
                    if (currentImage >= 0) {
                        deleteImageFile();
                    }
                    deleteButton.setCursor(Cursor.getDefaultCursor());
                } catch (Exception ex) {
                    deleteButton.setCursor(Cursor.getDefaultCursor());
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        // Each of the ten slider steps is a tenth of full size; see setScale.
        scaleSlider = new JSlider(JSlider.HORIZONTAL, 1, 10, 5);
        scaleSlider.setMaximumSize(new Dimension(100, 22));
        scaleSlider.setPreferredSize(new Dimension(100, 22));
        scaleSlider.setToolTipText("Re-size");
        scaleSlider.setPaintTicks(true);
        // Puts the slider at the position for the current scale: 0.5 gives 5.
        scaleSlider.setValue(getScaleIncrement());

        scaleSlider.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent ce) {
                // The slider position is turned into a scale first and then passed to the image
                // area, which repaints at the new size. For example, position 8 gives 0.8.
                setScale(((JSlider) ce.getSource()).getValue());
                imageArea.reScale(scale);
            }
        });

        JButton rotateAntiClockwiseButton = new JButton(Images.rotateAntiClockwiseIcon);
        rotateAntiClockwiseButton.setMaximumSize(new Dimension(22, 22));
        rotateAntiClockwiseButton.setPreferredSize(new Dimension(22, 22));
        rotateAntiClockwiseButton.setToolTipText("Rotate anti-clockwise");
        rotateAntiClockwiseButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The image area holds the rotation as 0, 90, 180 or 270 and sets it back to 0
                // whenever a new image is set.
                imageArea.rotateImage(-90);
            }
        });

        JButton rotateClockwiseButton = new JButton(Images.rotateClockwiseIcon);
        rotateClockwiseButton.setMaximumSize(new Dimension(22, 22));
        rotateClockwiseButton.setPreferredSize(new Dimension(22, 22));
        rotateClockwiseButton.setToolTipText("Rotate clockwise");
        rotateClockwiseButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                imageArea.rotateImage(90);
            }
        });

        javax.swing.JPanel toolBarPanel = new javax.swing.JPanel();
        toolBarPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
        toolBarPanel.add(addButton);
        toolBarPanel.add(deleteButton);
        toolBarPanel.add(scaleSlider);
        toolBarPanel.add(rotateAntiClockwiseButton);
        toolBarPanel.add(rotateClockwiseButton);
        return toolBarPanel;
    }

    private javax.swing.JPanel setupNavigationPanel() {
        navigateBack = new JButton(Images.backIcon);
        navigateForward = new JButton(Images.forwardIcon);
        navigateBack.setToolTipText("Previous photo");
        navigateForward.setToolTipText("Next photo");
        navigateBack.setPreferredSize(new Dimension(22, 22));
        navigateForward.setPreferredSize(new Dimension(22, 22));
        // Both arrows start disabled. loadCurrentImage then enables them by the position in the
        // list.
        navigateBack.setEnabled(false);
        navigateForward.setEnabled(false);
        navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
        navigateLabel.setForeground(Color.black);

        navigateBack.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                // Steps back only from an index above 0, so the first photo has nothing before it.
                if (currentImage > 0) {
                    currentImage--;
                    navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    loadCurrentImage();
                    navigateBack.setCursor(Cursor.getDefaultCursor());
                }
            }
        });

        navigateForward.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                // Moves on one photo. loadCurrentImage disables this button when the last photo is
                // shown.
                if (currentImage < imageFiles.size()) {
                    currentImage++;
                    navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    loadCurrentImage();
                    navigateForward.setCursor(Cursor.getDefaultCursor());
                }
            }
        });

        javax.swing.JPanel navLabelPanel = new javax.swing.JPanel();
        navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        navLabelPanel.add(navigateLabel);

        javax.swing.JPanel navButtonPanel = new javax.swing.JPanel();
        navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        navButtonPanel.add(navigateBack);
        navButtonPanel.add(navigateForward);

        javax.swing.JPanel navPanel = new javax.swing.JPanel();
        // Two equal columns: the counter text on the left and the arrows on the right.
        navPanel.setLayout(new GridLayout(0, 2, 0, 0));
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);

        return navPanel;
    }

    public void init() {
    }

    /**
     * Empties the list and resets the view, the arrows, the counter and the modified flag. Fresh
     * vectors are created, and the image area shrinks to 1x1.
     */
    public void clear() {
        keys = new Vector<Integer>();
        imageFiles = new Vector<File>();
        currentImage = -1;
        imageArea.setSize(new Dimension(1, 1));
        imageArea.setImage(null);
        navigateBack.setEnabled(false);
        navigateForward.setEnabled(false);
        navigateLabel.setText("");
        modified = false;
    }

    /**
     * Replaces the panel's contents with the room's stored photos, ordered by ID, and then shows
     * the first. Rows whose Photograph is null, or whose file does not exist, are skipped, so the
     * two vectors can hold fewer entries than the table. SQL errors are rethrown as a plain
     * Exception that carries the message, the SQL state and the vendor error code.
     */
    public void find(long functionRoomID) throws Exception {
        this.functionRoomID = functionRoomID;
        clear();
        int imageNumber = 0;
        String query = " select ID,"
                + "\t Photograph from"
                + "\t tblFunctionRoomPhoto"
                + " where"
                + "\t FunctionRoomID = " + this.functionRoomID
                + " order by ID";
        try {
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement",
                    query);
            while (resultSet.next()) {
                int ID = resultSet.getInt(1);
                String filename = resultSet.getString(2);
                if (filename != null) {
                    // Stored names are relative to Params.oneDriveRoot when that is set. For
                    // example, root /photos and stored room1/a.jpg give /photos/room1/a.jpg.
                    if (Params.oneDriveRoot != null && !Params.oneDriveRoot.equals("")) {
                        filename = Params.oneDriveRoot + File.separator + filename;
                    }
                    File f = new File(filename);
                    // Only files that exist are listed, and each gets its key and its file at the
                    // same index.
                    if (f.exists()) {
                        keys.addElement(new Integer(ID));
                        imageFiles.addElement(new File(filename));
                    }
                }
                imageNumber++;
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
                    + "] Database error code:" + ex.getErrorCode());
        } catch (Exception ex) {
            throw ex;
        }
        modified = false;
        // With no usable photo, currentImage stays at the -1 set by clear and the view stays
        // empty.
        if (!imageFiles.isEmpty()) {
            currentImage = 0;
            loadCurrentImage();
        }
    }

    /**
     * Inserts a row for each entry whose key is null, in list order, and records the new ID in
     * keys so a later save does not insert it again. Entries that are already saved are not
     * touched. If an insert fails, the rows inserted earlier in the loop keep their recorded keys,
     * and the exception leaves modified unchanged.
     */
    public void save(long functionRoomID) throws Exception {
        this.functionRoomID = functionRoomID;
        int i = 0;
        try {
            while (i < imageFiles.size()) {
                if (keys.elementAt(i) == null) {
                    File f = imageFiles.elementAt(i);
                    // The next ID is read from the table again before each insert, so a room with
                    // no rows gets 1, 2, 3 for three new photos.
                    int ID = getFunctionRoomPhotoID();

                    String filename = f.getPath();
                    // Strips the root prefix so the stored name is relative; a file chosen outside
                    // the root keeps its full path. For example, root /photos and file
                    // /photos/room1/a.jpg store room1/a.jpg.
                    if (Params.oneDriveRoot != null && !Params.oneDriveRoot.equals("")) {
                        String removeChars = Params.oneDriveRoot + File.separator;
                        if (filename.startsWith(removeChars)) {
                            filename = filename.substring(removeChars.length());
                        }
                    }

                    // The name goes through StringManager.SQLStringFormat and is then wrapped in
                    // single quotes as an SQL string literal.
                    filename = "'" + StringManager.SQLStringFormat(filename) + "'";
                    String saveStatement = " insert into tblFunctionRoomPhoto"
                            + "\t(FunctionRoomID,"
                            + "\t ID,"
                            + "\t Photograph)"
                            + " values ("
                            + functionRoomID + ","
                            + ID + ","
                            + filename
                            + ")";
                    DatabaseManager.executeUpdate("db_statement", saveStatement);
                    // Recording the ID marks the entry as saved, which lets deleteImageFile remove
                    // its row later.
                    keys.setElementAt(new Integer(ID), i);
                }
                i++;
            }
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
                    + "] Database error code:" + ex.getErrorCode());
        } catch (Exception ex) {
            throw ex;
        }
        modified = false;
    }

    public boolean modified() {
        return modified;
    }

    /**
     * Returns one more than the highest ID stored for functionRoomID. With no rows, max gives SQL
     * NULL, getInt reads that as 0, and the result is 1.
     */
    private int getFunctionRoomPhotoID() throws Exception {
        int photoID = 0;
        String query = " select max(ID) from"
                + "\t tblFunctionRoomPhoto"
                + " where"
                + "\t FunctionRoomID = " + functionRoomID;
        try {
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement",
                    query);
            if (resultSet.next()) {
                photoID = resultSet.getInt(1);
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
                    + "] Database error code:" + ex.getErrorCode());
        }
        photoID++;
        return photoID;
    }

    /**
     * Opens a multi-select chooser and appends each chosen regular file as an unsaved entry with a
     * null key. Each one is shown as it is added, so the last file chosen ends up on screen.
     * Directories in the selection are skipped, and nothing is written to the database here.
     */
    private void addImageFile() {
        boolean XPLookAndFeel = false;
        if (Params.applicationLF == 1 && Params.opSystem == 5) {
            XPLookAndFeel = true;
        }
        ImageFileChooser fc = new ImageFileChooser(Params.frame, Params.licensedApplicationTitle +
                " - Choose A Photograph", false, XPLookAndFeel, false, 0);
        fc.setMultiSelectionEnabled(true);
        // The chooser opens in the configured photo directory if it exists, and in the working
        // directory otherwise.
        if (Params.functionRoomPhotoDirectory != null && !Params.functionRoomPhotoDirectory.equals("")) {
            File dir = new File(Params.functionRoomPhotoDirectory);
            if (dir.exists()) {
                fc.setCurrentDirectory(dir);
            } else {
                fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
            }
        } else {
            fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
        }
        if (fc.selectFile()) {
            File[] files = fc.getSelectedFiles();
            for (int i = 0; i < files.length; i++) {
                File f = files[i];
                if (f.isFile()) {
                    keys.addElement(null);
                    imageFiles.addElement(f);
                    currentImage = imageFiles.size() - 1;
                    loadCurrentImage();
                    modified = true;
                }
            }
        }
    }

    /**
     * Removes the current photo from both vectors, deleting its table row first if it was saved;
     * an unsaved photo is only dropped from the list. The selection keeps its index, which now
     * holds the next photo, or moves back one if the last photo was removed. For example, deleting
     * index 2 of 3 shows index 1 of 2. Emptying the list calls clear.
     */
    private void deleteImageFile() throws Exception {
        try {
            if (keys.elementAt(currentImage) != null) {
                int ID = keys.elementAt(currentImage).intValue();
                String delete = " delete from tblFunctionRoomPhoto"
                        + " where"
                        + "\t FunctionRoomID = " + functionRoomID
                        + " and"
                        + "\t ID = " + ID;
                DatabaseManager.executeUpdate("db_statement", delete);
            }
            keys.removeElementAt(currentImage);
            imageFiles.removeElementAt(currentImage);
            if (imageFiles.isEmpty()) {
                clear();
            } else if (currentImage < imageFiles.size()) {
                loadCurrentImage();
            } else if (currentImage > 0) {
                currentImage--;
                loadCurrentImage();
            } else {
                clear();
            }
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState()
                    + "] Database error code:" + ex.getErrorCode());
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Shows the file at currentImage and updates the arrows and the counter; currentImage must lie
     * in 0..size-1. For example, index 0 of 3 disables back, enables forward and shows "Photo 1 of
     * 3".
     */
    private void loadCurrentImage() {
        File f = imageFiles.elementAt(currentImage);
        loadImage(f);
        if (currentImage == 0) {
            navigateBack.setEnabled(false);
        } else {
            navigateBack.setEnabled(true);
        }
        if (currentImage == imageFiles.size() - 1) {
            navigateForward.setEnabled(false);
        } else {
            navigateForward.setEnabled(true);
        }
        navigateLabel.setText("Photo " + (currentImage + 1) + " of " + imageFiles.size());
    }

    /**
     * Waits until the toolkit has loaded the file, so the width and height read by
     * loadImage(Image) are known and not -1.
     */
    private void loadImage(File imageFile) {
        Image image = Toolkit.getDefaultToolkit().createImage(imageFile.getPath());
        MediaTracker mt = new MediaTracker(this);
        mt.addImage(image, 0);
        try {
            mt.waitForID(0);
        } catch (InterruptedException e) {
        }
        loadImage(image);
    }

    private void loadImage(Image image) {
        // Sizes the area to the unscaled image. paintComponent later sets the preferred size from
        // the scaled and rotated size.
        imageArea.setSize(new Dimension(image.getWidth(null), image.getHeight(null)));
        imageArea.setImage(image);
    }

    /**
     * Maps slider positions 1 to 10 onto scales 0.1 to 1.0. Any other value leaves scale as it
     * was.
     */
    private void setScale(int scaleIncrement) {
        switch (scaleIncrement) {
            case 1:
                scale = 0.1;
                break;
            case 2:
                scale = 0.2;
                break;
            case 3:
                scale = 0.3;
                break;
            case 4:
                scale = 0.4;
                break;
            case 5:
                scale = 0.5;
                break;
            case 6:
                scale = 0.6;
                break;
            case 7:
                scale = 0.7;
                break;
            case 8:
                scale = 0.8;
                break;
            case 9:
                scale = 0.9;
                break;
            case 10:
                scale = 1.0;
                break;
        }
    }

    /**
     * The reverse of setScale: rounds scale up to the next tenth, so 0.45 gives 5. Values above
     * 1.0 fall through to 1.
     */
    private int getScaleIncrement() {
        if (scale <= 0.1) {
            return 1;
        } else if (scale <= 0.2) {
            return 2;
        } else if (scale <= 0.3) {
            return 3;
        } else if (scale <= 0.4) {
            return 4;
        } else if (scale <= 0.5) {
            return 5;
        } else if (scale <= 0.6) {
            return 6;
        } else if (scale <= 0.7) {
            return 7;
        } else if (scale <= 0.8) {
            return 8;
        } else if (scale <= 0.9) {
            return 9;
        } else if (scale <= 1.0) {
            return 10;
        }
        return 1;
    }

    /**
     * Scrollable canvas that paints the image scaled by scaleFactor and rotated by
     * rotationDegrees. It sizes itself to the result, so the enclosing scroll pane shows
     * scrollbars when the image is larger than the viewport.
     */
    class ImageArea extends javax.swing.JPanel implements Scrollable {

        private Image image;
        private BufferedImage bufferedImage;
        private int maxUnitIncrement = 10;
        /**
         * Starts at 0.5 to match the outer scale, and reScale keeps the two in step after that.
         */
        private double scaleFactor = 0.5;
        private int rotationDegrees = 0;

        ImageArea() {
            setBackground(Color.white);
        }

        public void setImage(Image image) {
            this.image = image;
            rotationDegrees = 0;
            repaint();
        }

        public Image getImage() {
            return image;
        }

        public BufferedImage getBufferedImage() {
            return bufferedImage;
        }

        public void reScale(double scaleFactor) {
            this.scaleFactor = scaleFactor;
            repaint();
        }

        public void rotateImage(int degrees) {
            // Keeps the value in 0..270 after each quarter turn: 0 - 90 gives 270, and 270 + 90
            // gives 360, which becomes 0.
            rotationDegrees += degrees;
            if (rotationDegrees < 0) {
                rotationDegrees += 360;
            }
            if (rotationDegrees == 360) {
                rotationDegrees = 0;
            }
            repaint();
        }

        public Dimension getPreferredScrollableViewportSize() {
            return getPreferredSize();
        }

        /**
         * Scrolls to the next multiple of maxUnitIncrement in the given direction. With 10 at
         * x=23, going back returns 3 (to 20) and going forward returns 7 (to 30). When already on
         * a multiple, going back returns a full 10.
         */
        public int getScrollableUnitIncrement(Rectangle visibleRect,
                int orientation, int direction) {
            int currentPosition = 0;
            if (orientation == SwingConstants.HORIZONTAL) {
                currentPosition = visibleRect.x;
            } else {
                currentPosition = visibleRect.y;
            }
            if (direction < 0) {
                int newPosition = currentPosition
                        - (currentPosition / maxUnitIncrement) * maxUnitIncrement;
                return (newPosition == 0) ? maxUnitIncrement : newPosition;
            } else {
                return ((currentPosition / maxUnitIncrement) + 1) * maxUnitIncrement
                        - currentPosition;
            }
        }

        /**
         * Pages by the visible extent less one unit, so one unit of the previous view stays on
         * screen.
         */
        public int getScrollableBlockIncrement(Rectangle visibleRect,
                int orientation, int direction) {
            if (orientation == SwingConstants.HORIZONTAL) {
                return visibleRect.width - maxUnitIncrement;
            } else {
                return visibleRect.height - maxUnitIncrement;
            }
        }

        /**
         * Because the area does not track the viewport, it keeps its own preferred size, and that
         * is what lets the scroll pane scroll.
         */
        public boolean getScrollableTracksViewportWidth() {
            return false;
        }

        public boolean getScrollableTracksViewportHeight() {
            return false;
        }

        public void setMaxUnitIncrement(int pixels) {
            maxUnitIncrement = pixels;
        }

        /**
         * Each paint draws into a fresh RGB buffer and copies it to the screen at the origin. The
         * buffer takes the scaled size, with width and height swapped for 90 and 270 degrees. For
         * example, a 400x200 image at 0.5 gives 200x100, or 100x200 after a quarter turn. Each
         * paint also sets the preferred size and revalidates, so the scroll pane follows the
         * current size.
         */
        public void paintComponent(Graphics g) {
            super.paintComponent(g);
            Graphics2D g2 = (Graphics2D) g;
            if (image != null) {
                int imageWidth = (int) (image.getWidth(null) * scaleFactor);
                int imageHeight = (int) (image.getHeight(null) * scaleFactor);
                int xOrigin = 0;
                int yOrigin = 0;
                // The pivot is chosen so the turned image lands exactly inside the swapped buffer.
                // At 90 degrees the pivot is half the scaled height h, which maps (x, y) to (h -
                // y, x). At 270 degrees it is half the scaled width w, which maps (x, y) to (y, w
                // - x). At 0 and 180 degrees the centre is used.
                if (rotationDegrees == 90 || rotationDegrees == 270) {
                    int w = imageWidth;
                    imageWidth = imageHeight;
                    imageHeight = w;
                    if (rotationDegrees == 90) {
                        xOrigin = imageWidth / 2;
                        yOrigin = imageWidth / 2;
                    } else {
                        xOrigin = imageHeight / 2;
                        yOrigin = imageHeight / 2;
                    }
                } else {
                    xOrigin = imageWidth / 2;
                    yOrigin = imageHeight / 2;
                }
                setPreferredSize(new Dimension(imageWidth, imageHeight));
                bufferedImage = new BufferedImage(imageWidth, imageHeight,
                        BufferedImage.TYPE_INT_RGB);
                Graphics2D bg2 = bufferedImage.createGraphics();
                // Copies the screen's rendering hints so the off-screen drawing uses the same
                // quality settings.
                RenderingHints rhs = g2.getRenderingHints();
                bg2.setRenderingHints(rhs);
                bg2.rotate(Math.toRadians(rotationDegrees), xOrigin, yOrigin);
                // The scale in the draw transform is combined after the rotation already set on
                // the buffer graphics, so the image is scaled first and then turned about the
                // pivot.
                bg2.drawImage(image, AffineTransform.getScaleInstance(scaleFactor,
                        scaleFactor), this);
                g2.drawImage(bufferedImage, null, 0, 0);
            } else {
                // With no image the area collapses to 1x1, leaving no scroll range.
                setPreferredSize(new Dimension(1, 1));
            }
            revalidate();
        }
    }
}
