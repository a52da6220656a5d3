/*
 * Builds a frame from XML markup written to a temporary file and checks the result through the
 * widgets the model registers by name. The markup defines a property with placeholders, an action
 * bound to a model method, and a view holding a menu bar, a tool bar placed by border constraints
 * and a desktop pane; clicking the menu item and the button must both call that method.
 */
package alriren.swing.build;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.awt.BorderLayout;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

import org.junit.jupiter.api.Test;

import alriren.app.ApplicationModel;

class SwingBuilderTest {

    /**
     * Model whose getUI points at the temporary markup; hello records each call so the test can
     * count the action's runs.
     */
    public static class Model extends ApplicationModel {
        URL ui;
        final StringBuilder calls = new StringBuilder();

        @Override
        public URL getUI() {
            return ui;
        }

        @Override
        public void close() {
        }

        public void hello(String who) {
            calls.append("hello ").append(who).append(';');
        }
    }

    @Test
    void buildsWindowFromMarkup() throws Exception {
        Path file = Files.createTempFile("ui", ".xml");
        Files.writeString(file, """
            <ui>
              <property name="greeting" value="Hi ${user.name} $$5"/>
              <action name="hello" method="hello" args="world"/>
              <view name="main" title="${greeting}" width="300" height="200">
                <menubar name="bar">
                  <menu name="file" text="File"><item name="helloItem" action="hello" text="Hello"/><separator/></menu>
                </menubar>
                <layout/>
                <toolbar name="tools">
                  <constraints><border region="North"/></constraints>
                  <button name="helloButton" action="hello" text="B"/>
                </toolbar>
                <desktop name="desktop" background="gray"><constraints><border region="Center"/></constraints></desktop>
              </view>
            </ui>""");
        Model model = new Model();
        model.ui = file.toUri().toURL();
        model.builder().buildUI("main", true, false);

        JFrame frame = (JFrame) model.widgetAt("main");
        try {
            // The title is the greeting property: the system property user.name is filled in and
            // $$ leaves one literal dollar, so $$5 becomes $5.
            assertEquals("Hi " + System.getProperty("user.name") + " $5", frame.getTitle());
            assertInstanceOf(JDesktopPane.class, model.widgetAt("desktop"));
            JToolBar tools = (JToolBar) model.widgetAt("tools");
            assertEquals(BorderLayout.NORTH,
                    ((BorderLayout) frame.getContentPane().getLayout()).getConstraints(tools));
            // One item plus one separator gives two menu components.
            assertEquals(2, ((javax.swing.JMenu) model.widgetAt("file")).getMenuComponentCount());

            ((JMenuItem) model.widgetAt("helloItem")).doClick();
            ((JButton) model.widgetAt("helloButton")).doClick();
            // Both widgets share the hello action, whose args value world reaches the method once
            // per click.
            assertEquals("hello world;hello world;", model.calls.toString());
        } finally {
            frame.dispose();
        }
    }
}
