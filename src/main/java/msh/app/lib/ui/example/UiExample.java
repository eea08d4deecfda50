/*
 * Runs a demo window that puts validated text fields, an undoable text pane and the New Message
 * dialog behind a navigation tree. The constructor fills one context with a UI environment and
 * sample templates, stored attachments and users, which panels and dialogs later look up by class.
 * The tree listener is built with this frame as its panel container, and setContentPanel swaps a
 * node's panel into the right side. Leaving the fields node is vetoed while the number field is
 * invalid.
 */
package msh.app.lib.ui.example;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.undo.UndoManager;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import msh.app.lib.DEFS;
import msh.app.lib.action.desc.NewMessageActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.attachments.StoredAttachment;
import msh.app.lib.attachments.StoredAttachmentCollection;
import msh.app.lib.templates.Template;
import msh.app.lib.templates.TemplateCollection;
import msh.app.lib.ui.dlg.DlgDesc;
import msh.app.lib.ui.panel.action.PanelActionNewMessage;
import msh.app.lib.userattributes.UserAttributes;
import msh.app.lib.userattributes.UsersAttributesList;
import msh.lib.base.ContextAdapter;
import msh.lib.base.EnvContextAdapter;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IUIEnvContext;
import msh.lib.base.iface.IVersionInfo;
import msh.lib.ui.dlg.DialogResult;
import msh.lib.ui.panel.iface.IContentPanel;
import msh.lib.ui.panel.iface.IContentPanelContainer;
import msh.lib.ui.text.TextPane;
import msh.lib.ui.textfield.TextFieldWithIntValidator;
import msh.lib.ui.textfield.TextFieldWithRegexValidator;
import msh.lib.ui.textfield.TextFieldWithSimpleValidator;
import msh.lib.ui.tree.MshTreeNode;
import msh.lib.ui.tree.TreeSelectionListener;

/**
 * The UI library in one window; the New Message dialog's result goes to standard output.
 */
public class UiExample extends JFrame implements IContentPanelContainer
{
    private final JPanel wndPanelContent = new JPanel(new BorderLayout());

    // --------------------------------------------------------------------------

    public static void main(String[] args)
    {
        // Builds and shows the frame on the Swing event thread, where Swing work must happen.
        SwingUtilities.invokeLater(() -> new UiExample().setVisible(true));
    }

    // --------------------------------------------------------------------------

    public UiExample()
    {
        super("UI Example");
        // Entries are stored under class keys; PanelActionAttachAdd and DlgTemplateSelect fetch
        // their collections this way and fall back to empty ones if absent.
        IContext context = new ContextAdapter();
        context.put(IUIEnvContext.class, new Env(this));
        var templates = new TemplateCollection();
        templates.addAll(List.of(new Template("t1", "Welcome"), new Template("t2", "Out of office")));
        context.put(TemplateCollection.class, templates);
        var attachments = new StoredAttachmentCollection();
        attachments.addAll(List.of(new StoredAttachment("a1", "terms.pdf"), new StoredAttachment("a2", "logo.png")));
        context.put(StoredAttachmentCollection.class, attachments);
        var users = new UsersAttributesList();
        users.add(new UserAttributes("alice@example.com", Map.of("cn", "Alice")));
        users.add(new UserAttributes("bob@example.com", Map.of("cn", "Bob")));
        context.put(UsersAttributesList.class, users);

        // Created here, not inside fieldsPanel, because the tree listener below also needs it to
        // check validity.
        var wndTextFieldInt = new TextFieldWithIntValidator(1, 100);
        // The root carries no content panel.
        var root = new Node("Example", null);
        var fields = new Node("Text fields", fieldsPanel(wndTextFieldInt));
        root.add(fields);
        root.add(new Node("New message", messagePanel(context)));

        var wndTree = new JTree(root);
        wndTree.addTreeSelectionListener(new TreeSelectionListener(context, this)
        {
            @Override
            public boolean beforeValueChanged(MshTreeNode node)
            {
                // The fields panel cannot be left while the number is out of range.
                return node != fields || wndTextFieldInt.isTextValid();
            }
        });
        getContentPane().add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(wndTree), wndPanelContent));
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setSize(760, 480);
        // Row 0 is the root, so with the root expanded row 1 is Text fields, selected at start.
        wndTree.setSelectionRow(1);
    }

    // --------------------------------------------------------------------------

    @Override
    public void setContentPanel(IContentPanel panel)
    {
        // Drops the previous panel so only one is shown; revalidate redoes the layout for the new
        // child and repaint clears the old pixels.
        wndPanelContent.removeAll();
        wndPanelContent.add((Component)panel);
        wndPanelContent.revalidate();
        wndPanelContent.repaint();
    }

    // --------------------------------------------------------------------------

    private static IContentPanel fieldsPanel(TextFieldWithIntValidator wndTextFieldInt)
    {
        // The pattern needs one @ with no whitespace or further @ on either side, so x@y fits and
        // x@@y does not.
        var wndTextFieldRegex = new TextFieldWithRegexValidator("[^@\\s]+@[^@\\s]+");
        var wndTextFieldSimple = new TextFieldWithSimpleValidator();
        wndTextFieldInt.setTooltipWhenNotValid("A whole number from 1 to 100");
        wndTextFieldRegex.setTooltipWhenNotValid("An email address");
        wndTextFieldSimple.setTooltipWhenNotValid("Must not be blank");
        var wndTextPane = new TextPane();
        var undoManager = new UndoManager();
        wndTextPane.setUndoManager(undoManager);
        var wndLabelChars = new JLabel("0 characters");
        // The label shows the length of the event's action command, updated on each content
        // change.
        wndTextPane.setContentChangedListener(e -> wndLabelChars.setText(e.getActionCommand().length() + " characters"));
        var wndButtonUndo = new JButton("Undo");
        // canUndo guards undo, which throws when there is no edit to undo.
        wndButtonUndo.addActionListener(e -> { if (undoManager.canUndo()) undoManager.undo(); });

        var north = new JPanel(new GridLayout(0, 2, 5, 5));
        // Eight cells fill the two-column grid as four rows; each String becomes a label and
        // everything else is added as a component.
        Object[] cells = {"Number (1-100):", wndTextFieldInt, "Email (regex):", wndTextFieldRegex,
            "Text (not blank):", wndTextFieldSimple, wndButtonUndo, wndLabelChars};
        for (Object cell : cells)
            north.add(cell instanceof String label ? new JLabel(label) : (Component)cell);
        var panel = new Content();
        panel.setLayout(new BorderLayout(5, 5));
        panel.add(north, BorderLayout.NORTH);
        panel.add(new JScrollPane(wndTextPane), BorderLayout.CENTER);
        return panel;
    }

    // --------------------------------------------------------------------------

    private IContentPanel messagePanel(IContext context)
    {
        var wndButtonNew = new JButton("New Message...");
        wndButtonNew.addActionListener(e ->
        {
            // A new dialog and a new NewMessageActionDesc are built on each click, so nothing
            // carries over between clicks.
            var dlg = new DlgDesc<IActionDesc>(context, this, new PanelActionNewMessage(context, new NewMessageActionDesc()));
            if (dlg.showDialog() == DialogResult.OK)
            {
                // The cast expects the panel's desc to be a NewMessageActionDesc; the desc and
                // then each of its headers are printed.
                var desc = (NewMessageActionDesc)dlg.getResult();
                System.out.println(desc);
                desc.getHeaders().forEach(h -> System.out.println("  header " + h.getName() + ": " + h.getValue()));
            }
            // Disposed whatever the result, so each click's dialog releases its window resources.
            dlg.dispose();
        });
        var panel = new Content();
        panel.add(wndButtonNew);
        return panel;
    }

    // --------------------------------------------------------------------------

    private static class Content extends JPanel implements IContentPanel
    {
    }

    /**
     * Tree node holding its name as user object and a content panel fixed at construction; the
     * root's is null.
     */
    private static class Node extends MshTreeNode
    {
        private final IContentPanel panel;

        Node(String name, IContentPanel panel)
        {
            setUserObject(name);
            this.panel = panel;
        }

        @Override
        public IContentPanel getContentPanel()
        {
            return panel;
        }
    }

    /**
     * Minimal UI environment: the main frame comes from a Lombok getter over the constructor
     * argument, the app name is fixed, and every path, file name and app id getter returns null.
     */
    @RequiredArgsConstructor
    private static class Env extends EnvContextAdapter implements IUIEnvContext
    {
        @Getter private final JFrame mainFrame;

        @Override public String getAppName() { return "UI Example"; }
        @Override public IVersionInfo getAppVersion() { return DEFS.APP_VERSION; }
        @Override public String getAppSettingsDirPath() { return null; }
        @Override public String getAppSettingsFileName() { return null; }
        @Override public String getAppID() { return null; }
        @Override public String getAppLicenseFileName() { return null; }
        @Override public String getAppDiagnosticLogsDirPath() { return null; }
        @Override public Path getUsersPropertiesDirPath() { return null; }
    }
}
