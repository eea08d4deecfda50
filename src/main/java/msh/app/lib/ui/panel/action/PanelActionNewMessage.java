/*
 * Swing editor for a new-message action description, split across four tabs: sender and
 * recipients, subject and body template, attachments, and extra MIME headers. The constructor
 * builds the widgets, fills them from the given NewMessageActionDesc through init, and then calls
 * updateControlsState. Every path that edits the To text, the table selections or the table
 * contents calls updateControlsState again, so the host's OK button and each tab's Edit and Remove
 * buttons follow the current input. The pickers and input dialogs are modal, and their confirmed
 * results go straight into the text fields, selectedTemplateId or the table models. getDesc reads
 * all of this back into a new description, and handler failures are caught and shown through
 * DlgMshException.
 */
package msh.app.lib.ui.panel.action;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import msh.app.lib.FileCollection;
import msh.app.lib.FilePath;
import msh.app.lib.MimeHeader;
import msh.app.lib.StoredAttachmentRef;
import msh.app.lib.action.desc.AttachAddActionDesc;
import msh.app.lib.action.desc.NewMessageActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.attachments.StoredAttachmentCollection;
import msh.app.lib.iface.IFile;
import msh.app.lib.iface.IFileCollection;
import msh.app.lib.iface.IFilePath;
import msh.app.lib.iface.IStoredAttachmentRef;
import msh.app.lib.templates.Template;
import msh.app.lib.templates.TemplateCollection;
import msh.app.lib.ui.DescPanelEvent;
import msh.app.lib.ui.IDescPanel;
import msh.app.lib.ui.MimeHeadersTable;
import msh.app.lib.ui.dlg.DlgDesc;
import msh.app.lib.ui.dlg.DlgDoubleLineTextInput;
import msh.app.lib.ui.dlg.usersproperties.DlgSelectUser;
import msh.app.lib.ui.panel.AbstractDescPanel;
import msh.app.lib.ui.panel.content.templates.DlgTemplateSelect;
import msh.app.lib.userattributes.UsersAttributesList;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IUIEnvContext;
import msh.lib.ui.dlg.DialogResult;
import msh.lib.ui.dlg.DlgBase;
import msh.lib.ui.dlg.DlgMshException;

/**
 * Keeps its working state in the widgets, the two table models and selectedTemplateId. The context
 * is the only source for the UI environment, templates, user list and stored-attachment names, and
 * it is also passed to every dialog the panel opens.
 */
public class PanelActionNewMessage extends AbstractDescPanel<IActionDesc>
{
    private static final long serialVersionUID = -3706790467153434418L;
    /**
     * Stays in the template label unless init finds the stored template id in the context's
     * TemplateCollection or the user confirms a template in the picker.
     */
    private static final String NO_TEMPLATE_SELECTED = "(template not selected)";

    private JTextField wndTextFieldSubject;
    private JButton wndButtonSelectTemplate;
    private JLabel wndLabelTemplateName;
    
    /**
     * Set from the description in init and replaced only by a confirmed template dialog. getDesc
     * copies it unchanged, even when no template with this id is found and the label still shows
     * the placeholder.
     */
    private String selectedTemplateId;
    private JTextField wndTextFieldFrom;  
    private JButton wndButtonUserFrom;

    private JTextField wndTextFieldTo;
    private JButton wndButtonUserTo;

    private JTextField wndTextFieldCc;
    private JButton wndButtonUserCc;

    private JTextField wndTextFieldBcc;
    private JButton wndButtonUserBcc;

    /**
     * Its model holds the attachment collection this panel edits; getDesc hands that collection
     * back.
     */
    private AttachmentsTable wndTableAttachments;
    /**
     * Lookup for the UI environment, TemplateCollection, UsersAttributesList and
     * StoredAttachmentCollection; each lookup can return null, and the callers handle that in
     * different ways.
     */
    private IContext context;
    private JButton wndButtonAttachAdd;
    private JButton wndButtonAttachEdit;
    private JButton wndButtonAttachRemove;
    private JButton wndButtonHeaderEdit;
    private JButton wndButtonHeaderRemove;
    private MimeHeadersTable wndTableHeaders;

    public PanelActionNewMessage(IContext context, NewMessageActionDesc desc)
    {
        this.context = context;
        setLayout(new BorderLayout(0, 0));
        
        // The scrolling tab policy keeps all four tabs on one row instead of wrapping them when
        // the panel is narrow.
        JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
        tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        add(tabbedPane, BorderLayout.CENTER);
        
        JPanel wndPanelRecipients = new JPanel();
        tabbedPane.addTab("Recipients", null, wndPanelRecipients, null);
        
        JLabel wndLabelFrom = new JLabel("From:");
        wndLabelFrom.setDisplayedMnemonic('f');
        
        wndTextFieldFrom = new JTextField();
        wndTextFieldFrom.setColumns(5);
        
        wndButtonUserFrom = new JButton("User...");
        wndButtonUserFrom.addActionListener((e) -> selectSender());
        
        JLabel wndLabelTo = new JLabel("To:");
        wndLabelTo.setDisplayedMnemonic('t');
        
        wndTextFieldTo = new JTextField();
        wndTextFieldTo.setColumns(5);
        // Only the To field is watched, because updateControlsState allows OK only while To holds
        // non-blank text. All three document callbacks rerun that check, so typing, deleting or
        // pasting updates OK at once.
        wndTextFieldTo.getDocument().addDocumentListener(new DocumentListener()
        {
            @Override
            public void removeUpdate(DocumentEvent arg0)
            {
                updateControlsState();
            }
            
            @Override
            public void insertUpdate(DocumentEvent arg0)
            {
                updateControlsState();
            }
            
            @Override
            public void changedUpdate(DocumentEvent arg0)
            {
                updateControlsState();
            }
        });

        wndButtonUserTo = new JButton("User...");
        // The To, Cc and Bcc buttons add a picked address to their own field, while the From
        // button replaces the sender text.
        wndButtonUserTo.addActionListener((e) -> appendRecipient(wndTextFieldTo));
        
        JLabel wndLabelCc = new JLabel("Cc:");
        wndLabelCc.setDisplayedMnemonic('c');
        
        wndTextFieldCc = new JTextField();
        wndTextFieldCc.setColumns(5);
        
        wndButtonUserCc = new JButton("User...");
        wndButtonUserCc.addActionListener((e) -> appendRecipient(wndTextFieldCc));
        
        JLabel wndLabelBcc = new JLabel("Bcc:");
        wndLabelBcc.setDisplayedMnemonic('b');
        
        wndTextFieldBcc = new JTextField();
        wndTextFieldBcc.setColumns(5);
        
        wndButtonUserBcc = new JButton("User...");
        wndButtonUserBcc.addActionListener((e) -> appendRecipient(wndTextFieldBcc));

        // Three columns: labels, text fields and User buttons. The fields have a preferred width
        // of 1 and no maximum, so they take whatever width is left rather than setting the panel's
        // width.
        GroupLayout gl_wndPanelRecipients = new GroupLayout(wndPanelRecipients);
        gl_wndPanelRecipients.setHorizontalGroup(
            gl_wndPanelRecipients.createSequentialGroup()
                .addContainerGap()
                .addGroup(gl_wndPanelRecipients.createParallelGroup(Alignment.LEADING)
                    .addComponent(wndLabelFrom)
                    .addComponent(wndLabelTo)
                    .addComponent(wndLabelCc)
                    .addComponent(wndLabelBcc))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(gl_wndPanelRecipients.createParallelGroup(Alignment.LEADING)
                    .addComponent(wndTextFieldFrom, GroupLayout.DEFAULT_SIZE, 1, Short.MAX_VALUE)
                    .addComponent(wndTextFieldTo, GroupLayout.DEFAULT_SIZE, 1, Short.MAX_VALUE)
                    .addComponent(wndTextFieldCc, GroupLayout.DEFAULT_SIZE, 1, Short.MAX_VALUE)
                    .addComponent(wndTextFieldBcc, GroupLayout.DEFAULT_SIZE, 1, Short.MAX_VALUE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(gl_wndPanelRecipients.createParallelGroup(Alignment.LEADING)
                    .addComponent(wndButtonUserFrom)
                    .addComponent(wndButtonUserTo)
                    .addComponent(wndButtonUserCc)
                    .addComponent(wndButtonUserBcc))
                .addContainerGap()
        );
        // Each row is aligned on its baseline, and the final gap can grow without limit, so extra
        // height collects under the Bcc row and the fields keep their preferred height.
        gl_wndPanelRecipients.setVerticalGroup(
            gl_wndPanelRecipients.createSequentialGroup()
                .addContainerGap()
                .addGroup(gl_wndPanelRecipients.createParallelGroup(Alignment.BASELINE)
                    .addComponent(wndLabelFrom)
                    .addComponent(wndTextFieldFrom, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(wndButtonUserFrom))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(gl_wndPanelRecipients.createParallelGroup(Alignment.BASELINE)
                    .addComponent(wndLabelTo)
                    .addComponent(wndTextFieldTo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(wndButtonUserTo))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(gl_wndPanelRecipients.createParallelGroup(Alignment.BASELINE)
                    .addComponent(wndLabelCc)
                    .addComponent(wndTextFieldCc, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(wndButtonUserCc))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(gl_wndPanelRecipients.createParallelGroup(Alignment.BASELINE)
                    .addComponent(wndLabelBcc)
                    .addComponent(wndTextFieldBcc, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(wndButtonUserBcc))
                .addContainerGap(1, Short.MAX_VALUE)
        );
        wndPanelRecipients.setLayout(gl_wndPanelRecipients);
        
        JPanel wndPanelMessage = new JPanel();
        tabbedPane.addTab("Message", null, wndPanelMessage, null);
        
        JLabel wndLabelSubject = new JLabel("Subject:");
        wndLabelSubject.setDisplayedMnemonic('s');
        
        wndTextFieldSubject = new JTextField();
        wndTextFieldSubject.setColumns(5);
        
        JLabel wndLabelBody = new JLabel("Body:");
        wndLabelBody.setDisplayedMnemonic('b');
        
        wndButtonSelectTemplate = new JButton("Select...");
        wndButtonSelectTemplate.addActionListener((e) -> onSelectTemplate());
        // The body is chosen as a template, not typed, so the Body mnemonic moves focus to the
        // template button.
        wndLabelBody.setLabelFor(wndButtonSelectTemplate);
        
        wndLabelTemplateName = new JLabel(NO_TEMPLATE_SELECTED);
        
        GroupLayout gl_wndPanelMessage = new GroupLayout(wndPanelMessage);
        // The subject field stretches across the tab, and the template button and its name label
        // share one row below the Body label.
        gl_wndPanelMessage.setHorizontalGroup(
            gl_wndPanelMessage.createParallelGroup(Alignment.LEADING)
                .addGroup(gl_wndPanelMessage.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(gl_wndPanelMessage.createParallelGroup(Alignment.LEADING)
                        .addComponent(wndTextFieldSubject, GroupLayout.DEFAULT_SIZE, 1, Short.MAX_VALUE)
                        .addComponent(wndLabelSubject)
                        .addComponent(wndLabelBody)
                        .addGroup(gl_wndPanelMessage.createSequentialGroup()
                            .addComponent(wndButtonSelectTemplate)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(wndLabelTemplateName)))
                    .addContainerGap())
        );
        gl_wndPanelMessage.setVerticalGroup(
            gl_wndPanelMessage.createParallelGroup(Alignment.LEADING)
                .addGroup(gl_wndPanelMessage.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(wndLabelSubject)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(wndTextFieldSubject, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addComponent(wndLabelBody)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(gl_wndPanelMessage.createParallelGroup(Alignment.BASELINE)
                        .addComponent(wndButtonSelectTemplate)
                        .addComponent(wndLabelTemplateName))
                    .addContainerGap(1, Short.MAX_VALUE))
        );
        wndPanelMessage.setLayout(gl_wndPanelMessage);
        
        JPanel wndPanelAttachments = new JPanel();
        tabbedPane.addTab("Attachments", null, wndPanelAttachments, null);
        wndPanelAttachments.setLayout(new BorderLayout(0, 0));
        
        JPanel wndPanelAttachmentsBar = new JPanel();
        // A new JPanel uses FlowLayout by default, so this cast holds. Left alignment keeps the
        // button strip at the tab's left edge.
        FlowLayout flowLayout = (FlowLayout) wndPanelAttachmentsBar.getLayout();
        flowLayout.setAlignment(FlowLayout.LEFT);
        wndPanelAttachments.add(wndPanelAttachmentsBar, BorderLayout.NORTH);
        
        JPanel wndPanelAttachmentsButtons = new JPanel();
        wndPanelAttachmentsBar.add(wndPanelAttachmentsButtons);
        // One row with any number of columns gives the three buttons equal widths, with 5-pixel
        // gaps between them.
        wndPanelAttachmentsButtons.setLayout(new GridLayout(1, 0, 5, 0));
        
        wndButtonAttachAdd = new JButton("Add...");
        wndButtonAttachAdd.addActionListener(new ButtonAttachAddActionListener());
        wndButtonAttachAdd.setMnemonic('a');
        wndPanelAttachmentsButtons.add(wndButtonAttachAdd);
        
        wndButtonAttachEdit = new JButton("Edit...");
        wndButtonAttachEdit.addActionListener(new ButtonAttachEditActionListener());
        wndButtonAttachEdit.setMnemonic('e');
        wndPanelAttachmentsButtons.add(wndButtonAttachEdit);
        
        wndButtonAttachRemove = new JButton("Remove");
        wndButtonAttachRemove.addActionListener(new ButtonAttachRemoveActionListener());
        wndButtonAttachRemove.setMnemonic('r');
        wndPanelAttachmentsButtons.add(wndButtonAttachRemove);
        
        JScrollPane wndScrollPaneAttachments = new JScrollPane();
        wndPanelAttachments.add(wndScrollPaneAttachments, BorderLayout.CENTER);
        
        wndTableAttachments = new AttachmentsTable();
        // A 10x10 preferred viewport keeps the table from setting the dialog's size; the scroll
        // pane still fills the centre of the BorderLayout.
        wndTableAttachments.setPreferredScrollableViewportSize(new Dimension(10, 10));
        wndScrollPaneAttachments.setViewportView(wndTableAttachments);
        
        JPanel wndPanelHeaders = new JPanel();
        tabbedPane.addTab("Headers", null, wndPanelHeaders, null);
        wndPanelHeaders.setLayout(new BorderLayout(0, 0));
        
        JPanel wndPanelHeadersBar = new JPanel();
        wndPanelHeaders.add(wndPanelHeadersBar, BorderLayout.NORTH);
        wndPanelHeadersBar.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
        
        JPanel wndPanelHeadersButtons = new JPanel();
        wndPanelHeadersBar.add(wndPanelHeadersButtons);
        wndPanelHeadersButtons.setLayout(new GridLayout(1, 0, 5, 0));
        
        JButton wndButtonHeaderAdd = new JButton("Add...");
        wndButtonHeaderAdd.addActionListener(new ButtonHeaderAddActionListener());
        wndButtonHeaderAdd.setMnemonic('a');
        wndPanelHeadersButtons.add(wndButtonHeaderAdd);
        
        wndButtonHeaderEdit = new JButton("Edit...");
        wndButtonHeaderEdit.addActionListener(new ButtonHeaderEditActionListener());
        wndButtonHeaderEdit.setMnemonic('e');
        wndPanelHeadersButtons.add(wndButtonHeaderEdit);
        
        wndButtonHeaderRemove = new JButton("Remove");
        wndButtonHeaderRemove.addActionListener(new ButtonHeaderRemoveActionListener());
        wndButtonHeaderRemove.setMnemonic('r');
        wndPanelHeadersButtons.add(wndButtonHeaderRemove);
        
        JScrollPane wndScrollPaneHeaders = new JScrollPane();
        wndPanelHeaders.add(wndScrollPaneHeaders, BorderLayout.CENTER);
        
        wndTableHeaders = new MimeHeadersTable();
        // A double click opens the header editor. The selection listener below lets
        // updateControlsState enable Edit and Remove only while exactly one header row is
        // selected.
        wndTableHeaders.addMouseListener(new TableHeadersMouseAdapter());
        wndTableHeaders.setPreferredScrollableViewportSize(new Dimension(10, 10));
        wndTableHeaders.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent arg0)
            {
                updateControlsState();
            }
        });
        wndScrollPaneHeaders.setViewportView(wndTableHeaders);
        
        wndTableAttachments.addMouseListener(new TableAttachmentsMouseListener());
        wndTableAttachments.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent arg0)
            {
                updateControlsState();
            }
        });
        // init writes into the widgets, so it must run after all of them exist.
        // updateControlsState runs after init so that OK and the row buttons match the loaded
        // data.
        init(desc);
        updateControlsState();
    }
    
    /**
     * Opens the two-line input prefilled with the header at index and, on OK, replaces that row
     * with a new MimeHeader built from both inputs as typed. Callers must pass a valid row index,
     * and both callers check it first. A missing UI environment throws here, and the catch shows
     * it as an error dialog. The finally block disposes the dialog on OK, on cancel and on error.
     */
    private void editHeader(int index) 
    {
        DlgDoubleLineTextInput dlg = null;
        
        try
        {
            IUIEnvContext env = context.get(IUIEnvContext.class);
            
            if (env == null)
            {
                throw new UnsupportedOperationException("PROVIDE VALID IUIENVCONTEXT!");
            }

            MimeHeader header = wndTableHeaders.getHeaderAt(index);
            
            dlg = new DlgDoubleLineTextInput(env.getMainFrame(), context);
            dlg.setTitle("Edit Header");
            dlg.setDescription("Provide header name and value.");
            dlg.setInputLabel1("Header Name", 'n');
            dlg.setInput1(header.getName());
            dlg.setInputLabel2("Header Value", 'v');
            dlg.setInput2(header.getValue());
            if (dlg.showDialog() != DialogResult.OK)
            {
                return;
            }
        
            String name = dlg.getInput1();
            String value = dlg.getInput2();
            
            wndTableHeaders.setHeaderAt(index, new MimeHeader(name, value));
        }
        catch (Exception ex)
        {
            DlgMshException.showDialog(context, ex);
        }
        finally
        {
            if (dlg != null)
            {
                dlg.dispose();
            }
        }
    }

    /**
     * Copies the description into the widgets. The template label changes only when the context
     * has a TemplateCollection that holds the stored id; otherwise the placeholder stays, and
     * selectedTemplateId still keeps the stored id. The attachment model stores the collection
     * object that getAttachments returns and edits that object in place from then on.
     */
    private void init(NewMessageActionDesc desc)
    {
        wndTextFieldFrom.setText(desc.getFrom());
        wndTextFieldTo.setText(desc.getTo());
        wndTextFieldCc.setText(desc.getCc());
        wndTextFieldBcc.setText(desc.getBcc());
        wndTextFieldSubject.setText(desc.getSubject());
        selectedTemplateId = desc.getTemplateId();
        TemplateCollection templates = context.get(TemplateCollection.class);
        if (templates != null)
        {
            templates.findById(selectedTemplateId)
                .ifPresent(template -> wndLabelTemplateName.setText(template.name()));
        }
        wndTableAttachments.getModel().setCollection(desc.getAttachments());
        wndTableHeaders.setHeaders(desc.getHeaders());
    }

    /**
     * Lets the user pick one user and adds that user's email to the list already in the field. A
     * cancelled dialog leaves the field unchanged, and the dialog is disposed on every path.
     */
    private void appendRecipient(JTextField textField)
    {
        DlgSelectUser dlg = null;
        try
        {
            dlg = new DlgSelectUser(context, getUsersAttributesList());
            if (dlg.showDialog() != DialogResult.OK)
            {
                return;
            }
            
            // The current text is split on commas and semicolons, each piece and the new address
            // are trimmed, blank pieces are dropped, and the rest is joined with comma-space. For
            // example, "a@x; b@y," plus "c@z" becomes "a@x, b@y, c@z", and an empty field gives
            // just "c@z". Semicolons become commas, and an address that is already present is
            // added a second time.
            String emails = 
                Stream.concat(
                    Arrays.stream(textField.getText().split("[,;]")),
                        Stream.of(dlg.getSelectedEntry().email()))
                    .map(String::trim)
                    .filter(value -> !value.isEmpty())
                    .collect(Collectors.joining(", "));
            // Setting the text already fires the document listener when this is the To field. The
            // explicit call below also covers Cc and Bcc, which have no listener.
            textField.setText(emails);
            updateControlsState();
        }
        catch (Exception ex)
        {
            DlgMshException.showDialog(context, ex);
        }
        finally
        {
            // dlg is still null when the dialog constructor throws, so the dispose call is skipped
            // in that case.
            Optional.ofNullable(dlg)
                .ifPresent(DlgBase::dispose);
        }
    }

    /**
     * Same dialog flow as appendRecipient, but the chosen email replaces the whole From text
     * instead of being added to it.
     */
    private void selectSender()
    {
        DlgSelectUser dlg = null;
        try
        {
            dlg = new DlgSelectUser(context, getUsersAttributesList());
            if (dlg.showDialog() != DialogResult.OK)
            {
                return;
            }
            
            wndTextFieldFrom.setText(dlg.getSelectedEntry().email());
            updateControlsState();
        }
        catch (Exception ex)
        {
            DlgMshException.showDialog(context, ex);
        }
        finally
        {
            Optional.ofNullable(dlg)
                .ifPresent(DlgBase::dispose);
        }
    }

    /**
     * Returns a new, empty UsersAttributesList when the context has none, so the user dialog never
     * receives null from here.
     */
    private UsersAttributesList getUsersAttributesList()
    {
        return Optional.ofNullable(context.get(UsersAttributesList.class))
                .map(UsersAttributesList.class::cast)
                .orElse(new UsersAttributesList());
    }

    /**
     * Opens the template picker with the current id preselected. Only a confirmed choice replaces
     * selectedTemplateId and the label. Exceptions from the lookup or the dialog are shown through
     * DlgMshException, and the id and label stay as they were.
     */
    private void onSelectTemplate()
    {
        try
        {
            IUIEnvContext env = context.get(IUIEnvContext.class);
            DlgTemplateSelect dlgTemplateSelect = new DlgTemplateSelect(env.getMainFrame(), context, "Select template");
            dlgTemplateSelect.setSelectedTemplateId(selectedTemplateId);
            if (dlgTemplateSelect.showDialog() != DialogResult.OK)
            {
                return;
            }
            
            Template selectedTemplate = dlgTemplateSelect.getSelectedTemplate();
            selectedTemplateId = selectedTemplate.id();
            wndLabelTemplateName.setText(selectedTemplate.name());
            updateControlsState();
        }
        catch (Exception ex)
        {
            DlgMshException.showDialog(context, ex);
        }
    }

    /**
     * Builds a new description on each call from the current widget state. Subject and address
     * text is trimmed, so " a@x " is stored as "a@x", while the template id and the header list
     * are passed as they are. Attachments are the collection object the table model holds at the
     * time of the call.
     */
    @Override
    public IActionDesc getDesc()
    {
        NewMessageActionDesc desc = new NewMessageActionDesc();
        
        desc.setSubject(wndTextFieldSubject.getText().trim());
        desc.setFrom(wndTextFieldFrom.getText().trim());
        desc.setTo(wndTextFieldTo.getText().trim());
        desc.setCc(wndTextFieldCc.getText().trim());
        desc.setBcc(wndTextFieldBcc.getText().trim());
        desc.setTemplateId(selectedTemplateId);
        desc.setAttachments(wndTableAttachments.getModel().getCollection());
        desc.setHeaders(wndTableHeaders.getHeaders());

        return desc;
    }
    
    @Override
    public String getDescription()
    {
        return "Provide all needed parameters to send new message.";
    }
    
    @Override
    public String getWindowTitle()
    {
        return "New Message";
    }

    /**
     * Recomputes every state that depends on input. OK is allowed only when To has non-blank text,
     * and the owner learns this through a DescPanelEvent. Edit and Remove on each tab are enabled
     * only while exactly one row of that tab's table is selected.
     */
    @Override
    public void updateControlsState()
    {
        boolean enableButtonOK = !wndTextFieldTo.getText().trim().isEmpty();
        DescPanelEvent event = new DescPanelEvent(this);
        event.enableButtonOK = enableButtonOK;
        fireUpdateControlsEvent(event);
        
        // The attachments table uses single selection, so the count is 0 or 1 and this test means
        // "a row is selected".
        boolean enableAttachEdit = wndTableAttachments.getSelectedRowCount() == 1;
        wndButtonAttachEdit.setEnabled(enableAttachEdit);
        wndButtonAttachRemove.setEnabled(enableAttachEdit);
        
        boolean enableHeadersEdit = wndTableHeaders.getSelectedRowCount() == 1;
        wndButtonHeaderEdit.setEnabled(enableHeadersEdit);
        wndButtonHeaderRemove.setEnabled(enableHeadersEdit);
    }
    /**
     * Turns a table entry into the description the attachment dialog edits. A stored-attachment
     * reference keeps its id, and any other entry is cast to IFilePath. An entry of neither type
     * throws ClassCastException, which the calling listeners show as an error.
     */
    private AttachAddActionDesc toAttachAddDesc(IFile file)
    {
        if (file instanceof IStoredAttachmentRef storedRef)
        {
            return AttachAddActionDesc.forStoredAttachment(storedRef.getAttachmentId());
        }
        return new AttachAddActionDesc(((IFilePath)file).getPath());
    }
    
    /**
     * Inverse of toAttachAddDesc: the dialog's result becomes either a stored-attachment reference
     * or a file-path entry for the table.
     */
    private IFile toFileEntry(AttachAddActionDesc desc)
    {
        return desc.isStoredAttachment()
            ? new StoredAttachmentRef(desc.getAttachmentId())
            : new FilePath(desc.getFilePath());
    }
    
    /**
     * Builds the display text for a stored attachment. When the context's
     * StoredAttachmentCollection contains the id, the result is the attachment's name with a "
     * (stored attachment)" suffix, for example "report (stored attachment)". When the collection
     * is absent or the id is not found, the result is the bare id.
     */
    private String storedAttachmentDisplayName(IStoredAttachmentRef storedRef)
    {
        return Optional.ofNullable(context.getAs(StoredAttachmentCollection.class))
                .flatMap(attachments -> attachments.findById(storedRef.getAttachmentId()))
                .map(attachment -> "%s (stored attachment)".formatted(attachment.name()))
                .orElse(storedRef.getAttachmentId());
    }
    
    /**
     * A double click edits the selected header row, and single clicks only change the selection.
     * The row is checked against both ends of the valid range before editHeader reads it.
     */
    private final class TableHeadersMouseAdapter extends MouseAdapter
    {
        @Override
        public void mouseClicked(MouseEvent ev)
        {
            try
            {
                if (ev.getClickCount() != 2)
                {
                    return;
                }

                int row = wndTableHeaders.getSelectedRow();
                if (row < 0)
                {
                    return;
                }
                // A selection index at or past the row count is ignored, so editHeader never asks
                // the table for a row that does not exist.
                if (row >= wndTableHeaders.getRowCount())
                {
                    return;
                }
                
                editHeader(row); 
            }
            catch (Exception ex)
            {
                DlgMshException.showDialog(context, ex);
            }
        }
    }

    /**
     * Uses the same range checks as the double-click path, so a click with no valid selection does
     * nothing.
     */
    private final class ButtonHeaderEditActionListener implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                int row = wndTableHeaders.getSelectedRow();
                if (row < 0)
                {
                    return;
                }
                if (row >= wndTableHeaders.getRowCount())
                {
                    return;
                }
                
                editHeader(row);
            }
            catch (Exception ex)
            {
                DlgMshException.showDialog(context, ex);
            }          
        }
    }

    /**
     * Asks for confirmation and then removes the selected header. The row index is read before the
     * confirmation opens. This handler relies on updateControlsState enabling Remove only while
     * exactly one header row is selected.
     */
    private final class ButtonHeaderRemoveActionListener implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                IUIEnvContext env = context.get(IUIEnvContext.class);
                int row = wndTableHeaders.getSelectedRow();
                
                int option = JOptionPane.showConfirmDialog(env.getMainFrame(),
                     "Are you sure you want to remove selected header?", 
                          env.getAppName(), JOptionPane.YES_NO_OPTION);
            
                if (JOptionPane.YES_OPTION != option)
                {
                    return;
                }
                
                wndTableHeaders.removeHeaderAt(row);
                // The removal can change the table's selection, so the Edit and Remove buttons are
                // recomputed.
                updateControlsState();
                
            }
            catch (Exception ex)
            {
                DlgMshException.showDialog(context, ex);
            }
        }
    }

    /**
     * Collects a name and a value in empty inputs and, on OK, adds the header as typed, with no
     * trimming or checks here. A missing UI environment throws before the dialog exists, and the
     * finally block disposes the dialog whenever it was created.
     */
    private final class ButtonHeaderAddActionListener implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent arg0)
        {
            DlgDoubleLineTextInput dlg = null;
            
            try
            {
                IUIEnvContext env = context.get(IUIEnvContext.class);
                
                if (env == null)
                {
                    throw new UnsupportedOperationException("PROVIDE VALID IUIENVCONTEXT!");
                }
                
                dlg = new DlgDoubleLineTextInput(env.getMainFrame(), context);
                dlg.setTitle("Add Header");
                dlg.setDescription("Provide header name and value.");
                dlg.setInputLabel1("Header Name", 'n');
                dlg.setInput1("");
                dlg.setInputLabel2("Header Value", 'v');
                dlg.setInput2("");
                if (dlg.showDialog() != DialogResult.OK)
                {
                    return;
                }
            
                String name = dlg.getInput1();
                String value = dlg.getInput2();
                
                wndTableHeaders.addHeader(new MimeHeader(name, value));
                updateControlsState();
            }
            catch (Exception ex)
            {
                DlgMshException.showDialog(context, ex);
            }
            finally
            {
                if (dlg != null)
                {
                    dlg.dispose();
                }
            }
        }
    }

    /**
     * A double click opens the same attachment dialog as Edit, prefilled from the selected entry,
     * and on OK replaces that row with the result. A negative selection ends the handler before
     * any dialog opens.
     */
    private final class TableAttachmentsMouseListener extends MouseAdapter
    {
        @Override
        public void mouseClicked(MouseEvent ev)
        {
            try
            {
                if (ev.getClickCount() != 2)
                {
                    return;
                }

                IUIEnvContext env = context.get(IUIEnvContext.class);
                int row = wndTableAttachments.getSelectedRow();
                if (row < 0)
                {
                    return;
                }
                IFile file = wndTableAttachments.getModel().getAt(row);
                AttachAddActionDesc desc = toAttachAddDesc(file);
                
                IDescPanel<IActionDesc> panel = new PanelActionAttachAdd(context, desc);
                DlgDesc<IActionDesc> dlg = new DlgDesc<IActionDesc>(context, env.getMainFrame(), panel);
                dlg.setSize(150, 100);
                if (dlg.showDialog() != DialogResult.OK)
                {
                    return;
                }
                
                // The cast expects the attachment dialog to return an AttachAddActionDesc; any
                // other type throws, and the catch reports it.
                AttachAddActionDesc result = (AttachAddActionDesc)dlg.getResult();
                wndTableAttachments.getModel().setAt(row, toFileEntry(result));
                updateControlsState();
            }
            catch (Exception ex)
            {
                DlgMshException.showDialog(context, ex);  
            }
        }
    }

    /**
     * Asks for confirmation, removes the selected attachment, and then selects a neighbouring row
     * so that repeated removals can go on without clicking again.
     */
    private final class ButtonAttachRemoveActionListener implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                IUIEnvContext env = context.get(IUIEnvContext.class);
                int row = wndTableAttachments.getSelectedRow();
                
                int option = JOptionPane.showConfirmDialog(env.getMainFrame(),
                     "Are you sure you want to remove selected attachment?", 
                          env.getAppName(), JOptionPane.YES_NO_OPTION);
            
                if (JOptionPane.YES_OPTION != option)
                {
                    return;
                }
                
                wndTableAttachments.getModel().remove(row);
                // The row that moved into the removed row's place is selected, or the new last row
                // if the removed row was last. With 3 rows, removing row 1 selects row 1, and
                // removing row 2 selects row 1. Removing the only row gives -1.
                int newSelectedRow = (row >= wndTableAttachments.getRowCount()
                        ? wndTableAttachments.getRowCount() - 1
                        : row);
                // remove fires a full data change, which makes JTable clear its selection, so
                // toggle=true with extend=false selects just this row.
                wndTableAttachments.changeSelection(newSelectedRow, 0, true, false);
                updateControlsState();
            }
            catch (Exception ex)
            {
                DlgMshException.showDialog(context, ex);
            }
        }
    }

    /**
     * Edit-button version of the double-click flow. It uses the selected row directly and relies
     * on updateControlsState enabling this button only while exactly one row is selected.
     */
    private final class ButtonAttachEditActionListener implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent arg0)
        {
            try
            {
                IUIEnvContext env = context.get(IUIEnvContext.class);
                int row = wndTableAttachments.getSelectedRow();
                IFile file = wndTableAttachments.getModel().getAt(row);
                AttachAddActionDesc desc = toAttachAddDesc(file);
                
                IDescPanel<IActionDesc> panel = new PanelActionAttachAdd(context, desc);
                DlgDesc<IActionDesc> dlg = new DlgDesc<IActionDesc>(context, env.getMainFrame(), panel);
                dlg.setSize(150, 100);
                if (dlg.showDialog() != DialogResult.OK)
                {
                    return;
                }
                
                AttachAddActionDesc result = (AttachAddActionDesc)dlg.getResult();
                
                // setAt fires an update for this row only, so the row stays selected after the
                // edit.
                wndTableAttachments.getModel().setAt(row, toFileEntry(result));
                updateControlsState();
            }
            catch (Exception ex)
            {
                DlgMshException.showDialog(context, ex);
            }            
        }
    }

    /**
     * Starts the attachment dialog from an empty description. On OK it adds the entry and selects
     * the new last row, which the full data change left unselected, so Edit and Remove are usable
     * at once.
     */
    private final class ButtonAttachAddActionListener implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent ev)
        {
            try
            {
                IUIEnvContext env = context.get(IUIEnvContext.class);
                
                AttachAddActionDesc desc = new AttachAddActionDesc();
                IDescPanel<IActionDesc> panel = new PanelActionAttachAdd(context, desc);
                DlgDesc<IActionDesc> dlg = new DlgDesc<IActionDesc>(context, env.getMainFrame(), panel);
                if (dlg.showDialog() != DialogResult.OK)
                {
                    return;
                }
                
                AttachAddActionDesc result = (AttachAddActionDesc)dlg.getResult();
                wndTableAttachments.getModel().add(toFileEntry(result));
                wndTableAttachments.changeSelection(wndTableAttachments.getRowCount() - 1, 0, true, false);
                updateControlsState();
            }
            catch (Exception ex)
            {
                DlgMshException.showDialog(context, ex);
            }
        }
    }

    /**
     * JTable tied to its own AttachmentsTableModel. getModel is overridden with the narrower
     * return type so callers can use add, remove, setAt and the collection accessors without
     * casts.
     */
    private class AttachmentsTable extends JTable
    {
        private static final long serialVersionUID = 1049306765050387949L;
        private AttachmentsTableModel model = new AttachmentsTableModel();
        
        public AttachmentsTable()
        {
            setModel(model);
            
            setBorder(null);
            setShowGrid(false);
            // Single selection is what lets the Edit and Remove checks treat the selected row
            // count as 0 or 1.
            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            setIntercellSpacing(new Dimension(0, 0));
            setRowHeight(20);
            setFillsViewportHeight(true);
            
            setFocusable(false);
            getTableHeader().setReorderingAllowed(false);
            getTableHeader().setEnabled(false);
        }
        
        @Override
        public AttachmentsTableModel getModel()
        {
            return model;
        }

        /**
         * Adapts an IFileCollection to a one-column table. add and remove fire a full data change,
         * which also resets the table's selection, while setAt fires an update for its row only
         * and keeps the selection.
         */
        private class AttachmentsTableModel extends AbstractTableModel
        {
            private static final long serialVersionUID = 2738813589104203758L;
            
            /**
             * Starts as an empty FileCollection and is replaced by the description's collection in
             * init.
             */
            private IFileCollection collection = new FileCollection();

            @Override
            public int getColumnCount()
            {
                return 1;
            }

            public void remove(int row)
            {
                collection.removeAt(row);
                fireTableDataChanged();
            }

            public void setAt(int index, IFile file)
            {
                collection.setAt(index, file);
                fireTableRowsUpdated(index, index);
            }
            
            public IFile getAt(int index)
            {
                return collection.getAt(index);
            }

            public void add(IFile filePath)
            {
                collection.add(filePath);
                fireTableDataChanged();
            }

            @Override
            public int getRowCount()
            {
                return collection.size();
            }

            /**
             * Column 0 shows a stored attachment's display name or, for any other entry, its path;
             * any other column gives null. Entries that are not stored-attachment references are
             * cast to IFilePath, so another IFile type throws here.
             */
            @Override
            public Object getValueAt(int row, int col)
            {
                IFile file = collection.getAt(row);
                
                switch (col)
                {
                    case 0:
                        if (file instanceof IStoredAttachmentRef storedRef)
                        {
                            return storedAttachmentDisplayName(storedRef);
                        }
                        return ((IFilePath)file).getPath();
                }
                
                return null;
            }
            
            @Override
            public String getColumnName(int column)
            {
                switch (column)
                {
                    case 0:
                        return "Attachment";
                }
                
                // Other column indexes fall back to AbstractTableModel's spreadsheet-style letter
                // names.
                return super.getColumnName(column);
            }

            public IFileCollection getCollection()
            {
                return collection;
            }

            /**
             * The model keeps the given object itself, so the later add, setAt and remove calls
             * change that collection directly.
             */
            public void setCollection(IFileCollection attachments)
            {
                this.collection = attachments;
            }
        }
    }
}
