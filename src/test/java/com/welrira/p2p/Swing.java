package com.welrira.p2p;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * What the screen tests share: the program's frame and Navigation, work on the event thread,
 * the screens' private parts, their components, and the dialogs they open.
 */
public class Swing
{
    /**
     * Unlike Runnable, this lets a body throw checked exceptions, which onEdt carries back to the
     * test thread.
     */
    interface Body
    {
        void run() throws Exception;
    }

    /** Opens the test database, then the frame and Navigation that the screens expect. */
    public static void openNavigation() throws Exception
    {
        TestDatabase.open();
        onEdt(new Body()
        {
            public void run() throws Exception
            {
                // Made once and kept, so every later test reuses the same frame and Navigation.
                if (Params.frame == null)
                    Params.frame = new JFrame();
                if (Params.navigation == null)
                    Params.navigation = new Navigation();
            }
        });
    }

    /** Runs on the event thread, so the edit that add() queues starts only after the body. */
    static void onEdt(final Body body) throws Exception
    {
        // A one-element array, because the anonymous Runnable cannot assign a local of the caller.
        final Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                try
                {
                    body.run();
                }
                catch (Exception e)
                {
                    failure[0] = e;
                }
            }
        });
        // Rethrown on the test thread with its own type, not wrapped by invokeAndWait.
        if (failure[0] != null)
            throw failure[0];
    }

    /**
     * Waits until the event thread has handled what is queued, e.g. a closed dialog's windowClosed,
     * which reads the contact through the shared db_statement while the test goes on.
     */
    static void waitForEventThread() throws Exception
    {
        // An empty task: invokeAndWait returns only after everything queued before it has run.
        SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
    }

    static void later(Runnable runnable)
    {
        SwingUtilities.invokeLater(runnable);
    }

    /** Closes the dialogs and frames that a test left open, all but the program's frame. */
    static void closeWindows() throws Exception
    {
        // Params.frame stays open because openNavigation makes it only once for all tests.
        for (Window window : Window.getWindows())
            if (window instanceof JDialog || (window instanceof JFrame && window != Params.frame))
                window.dispose();
        // Disposing queues windowClosed events; they must run before the next test touches the
        // database.
        waitForEventThread();
    }

    /** A private field of an object, looked up through its class and superclasses. */
    static Object field(Object object, String name) throws Exception
    {
        // The class is checked before its superclasses, so a field of the same name in a subclass
        // wins.
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass())
            try
            {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            }
            catch (NoSuchFieldException e) {}
        throw new NoSuchFieldException(name);
    }

    /** Calls a method of the object's own class, then waits for the event thread. */
    static Object call(Object object, String name, Object... arguments) throws Exception
    {
        // Only the object's own declared methods are searched, not inherited ones. Overloads are
        // told apart by argument count alone, and the first match is taken.
        for (Method method : object.getClass().getDeclaredMethods())
            if (method.getName().equals(name) && method.getParameterTypes().length == arguments.length)
            {
                method.setAccessible(true);
                Object result = method.invoke(object, arguments);
                // Whatever the method queued on the event thread is finished before the result
                // comes back.
                waitForEventThread();
                return result;
            }
        throw new NoSuchMethodException(name);
    }

    /** The first component of the type, the component itself included. */
    static <T> T find(Component component, Class<T> type)
    {
        // Depth first, so "first" follows the order of the children in each container.
        if (type.isInstance(component))
            return type.cast(component);
        if (component instanceof Container)
            for (Component child : ((Container)component).getComponents())
            {
                T found = find(child, type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Every component of the type, the component itself included, in the order they are laid out. */
    static <T> List<T> all(Component component, Class<T> type)
    {
        List<T> found = new Vector<T>();
        if (type.isInstance(component))
            found.add(type.cast(component));
        if (component instanceof Container)
            for (Component child : ((Container)component).getComponents())
                found.addAll(all(child, type));
        return found;
    }

    static int rowOf(JTable table, int column, String value)
    {
        // Searches the model, so the result is a model row, which is the view row only while the
        // table is not sorted or filtered. Returns -1 when no row matches.
        for (int row = 0; row < table.getModel().getRowCount(); row++)
            if (value.equals(table.getModel().getValueAt(row, column)))
                return row;
        return -1;
    }

    static String titleOf(Window window)
    {
        return window instanceof Dialog ? ((Dialog)window).getTitle() : window instanceof Frame ? ((Frame)window).getTitle() : null;
    }

    /** The showing window with one of the titles, or null. */
    static Window window(String... titles)
    {
        for (Window window : Window.getWindows())
            if (window.isShowing() && java.util.Arrays.asList(titles).contains(titleOf(window)))
                return window;
        return null;
    }

    /** Waits for a window to show, as modal ones open from the event thread or other threads. */
    static Window waitFor(String... titles) throws Exception
    {
        // 150 tries of 100 ms: about 15 seconds before the test fails.
        for (int i = 0; i < 150; i++)
        {
            Window window = window(titles);
            if (window != null)
                return window;
            Thread.sleep(100);
        }
        throw new AssertionError("No window " + titles[0]);
    }

    /** Clicks the showing button with the text from the event thread, as a user would. */
    static void press(Window window, String text)
    {
        for (AbstractButton button : all(window, AbstractButton.class))
            if (text.equals(button.getText()) && button.isShowing())
            {
                // invokeLater, not invokeAndWait: a click that opens a modal dialog blocks until
                // the dialog closes, and the test thread must be free to handle it.
                later(button::doClick);
                return;
            }
        throw new AssertionError("No button " + text);
    }

    /** Waits for a message box, closes it and returns its message. */
    static String message(String title) throws Exception
    {
        final Window window = waitFor(title);
        // The message is read before the dispose is queued.
        String message = String.valueOf(find(window, JOptionPane.class).getMessage());
        later(new Runnable() { public void run() { window.dispose(); } });
        return message;
    }

    /** Adds a dress code through its screen and saves it, then commits as Navigation does. */
    static void saveDressCode(final String name) throws Exception
    {
        onEdt(new Body()
        {
            public void run() throws Exception
            {
                DressCode screen = new DressCode();
                screen.init();
                // This still runs inside the one event-thread task, so the edit that add() queues
                // starts only after save.
                screen.add();
                JTable grid = find(screen, JTable.class);
                // The row that add() made is the selected one; column 0 takes the name.
                grid.getModel().setValueAt(name, grid.getSelectedRow(), 0);
                screen.save();
                DatabaseManager.commit("db");
            }
        });
    }
}
