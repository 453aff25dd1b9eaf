package fr.ac6.platform.ui.dialogs.packageproperty;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.utils.CommandLineUtils;

import java.io.File;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Abstract class derived from DialogPage. Each package can define specific pages which are inserted inside package Properties dialog. In order to follow Eclipse design, any page must
 * inherit of DialogPage class in order to be correctly and rightly added inside Properties dialog host.
 */
public abstract class PackagePropertyPage extends DialogPage implements IPackagePropertyPage {
    protected static final String LABEL_BROWSE = "Browse";
    protected static final String BROWSE_FILE = "browse_file";
    protected static final String BROWSE_DIR = "browse_dir";
    protected static final char FLAG_EDITOR_SEPARATOR = '\n';
    protected static final char FLAG_SEPARATOR =' ';
    private boolean isValid = true;
    private PlatformProject platform;
    private IPlatformPackage fPkg;
    private Button defaultsButton = null;
    private Button applyButton = null;
    private Label descriptionLabel;
    private Point size = null;
    private boolean createDefaultAndApplyButton = true;
    private Control body;

    /**
     *	Creates a page
     */
    protected PackagePropertyPage() {
        this(""); //$NON-NLS-1$
    }

    /**
     * Create a page with an IPlatformPackage
     * 
     * @param pkg IPlatformPackage
     */
    public PackagePropertyPage(IPlatformPackage pkg) {
        this(""); //$NON-NLS-1$
        setPackage(pkg);
    }

    /**
     *	Creates a page with the given title.  No image.
     */
    protected PackagePropertyPage(String title) {
        super(title);
    }

    /**
     *	Creates a page with the given title and image.
     */
    protected PackagePropertyPage(String title, ImageDescriptor image) {
        super(title, image);
    }

    /**
     * @see fr.ac6.platform.ui.dialogs.packageproperty.IPackagePropertyPage#createContents(org.eclipse.swt.widgets.Composite)
     */
    public abstract Control createContents(Composite parent);

    /**
     * @see fr.ac6.platform.ui.dialogs.packageproperty.IPackagePropertyPage#initializeContents()
     */
    public abstract void initializeContents();

    @Override
    public PlatformProject getPlatform() {
        return platform;
    }

    @Override
    public void setPlatform(PlatformProject platform) {
        this.platform = platform;
    }

    /**
     * Returns package whose property page container belongs to
     * 
     * @return IPlatformPackage
     */
    public IPlatformPackage getPackage() {
        return fPkg;
    }

    /**
     * Sets package whose property page container belongs to
     * 
     * @param fpkg IPlatformPackage
     */
    public void setPackage(IPlatformPackage fpkg) {
        this.fPkg = fpkg;
    }

    /**
     * Creates a Composite, performs <code>Dialog.applyDialogFont</code> on it,
     * sets it as the control for this page, and calls the
     * <code>createContents</code> and <code>contributeButtons</code> methods in
     * turn. Subclasses should override <code>createContents</code> rather than
     * this method.
     * 
     * @param parent
     *            the parent composite
     */
    public void createControl(Composite parent) {
        Composite content = new Composite(parent, SWT.NONE);
        setControl(content);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        content.setLayout(layout);

        applyDialogFont(content);
        initializeDialogUnits(content);

        descriptionLabel = createDescriptionLabel(content);
        if (descriptionLabel != null) {
            descriptionLabel.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL));
        }
        // Empty label as a spacer between the description and the contents
        new Label(content, SWT.NONE);

        body = createContents(content);
        if (body != null) {
            body.setLayoutData(new GridData(GridData.FILL_BOTH));
        }

        Composite buttonBar = new Composite(content, SWT.NONE);
        layout = new GridLayout();
        layout.numColumns = 0;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.makeColumnsEqualWidth = false;
        buttonBar.setLayout(layout);
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_END);
        buttonBar.setLayoutData(gd);
        contributeButtons(buttonBar);
        if (createDefaultAndApplyButton) {
            layout.numColumns += 2;

            String[] labels = JFaceResources.getStrings(new String[] { "defaults", "apply" });
            int widthHint = convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);
            defaultsButton = new Button(buttonBar, SWT.PUSH);
            defaultsButton.setText(labels[0]);
            Dialog.applyDialogFont(defaultsButton);
            GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
            Point minButtonSize = defaultsButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
            data.widthHint = Math.max(widthHint, minButtonSize.x);
            defaultsButton.setLayoutData(data);
            defaultsButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    performDefaults();
                }
            });
            applyButton = new Button(buttonBar, SWT.PUSH);
            applyButton.setText(labels[1]);
            Dialog.applyDialogFont(applyButton);
            data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
            minButtonSize = applyButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
            data.widthHint = Math.max(widthHint, minButtonSize.x);
            applyButton.setLayoutData(data);
            applyButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    performApply();
                }
            });
            applyButton.setEnabled(isValid());

            applyDialogFont(buttonBar);
        } else if (buttonBar.getChildren().length < 1) {
            buttonBar.dispose();
        }
    }

    /**
     * Returns the cached size of the page, computing it on first use once the control exists.
     */
    public Point computeSize() {
        if (this.size != null) {
            return this.size;
        }
        Control control = getControl();
        if (control != null) {
            this.size = doComputeSize();
            return this.size;
        }
        return new Point(0, 0);
    }

    /**
     * Contribute button to the page's button bar. Do nothing by default. This is called during
     * <code>createControl</code> after <code>createContents</code>, and marks the beginning of the dialog's button bar.
     * 
     * @param parent
     *            the parent composite in which buttons can be created, using the parent grid layout and the standard button spacing.
     */
    protected void contributeButtons(Composite parent) {// do nothing
    }

    /**
     * Creates the dialog's description label. Returns null if no description has been specified.
     * 
     * @param parent
     *            the parent composite
     */
    protected Label createDescriptionLabel(Composite parent) {
        Label result = null;
        String description = getDescription();
        if (description != null) {
            result = new Label(parent, SWT.WRAP);
            result.setFont(parent.getFont());
            result.setText(description);
        }
        return result;
    }

    protected Point doComputeSize() {
        if (descriptionLabel != null && body != null) {
            // Compute the bounds of the main content for the wrap width
            Point bodySize = body.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
            // Set the width hint of the description label to the width of the main content
            GridData gd = (GridData) descriptionLabel.getLayoutData();
            gd.widthHint = bodySize.x;
        }

        return getControl().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
    }

    public void setValid(boolean valid) {
        boolean oldValue = isValid;
        this.isValid = valid;
        if (oldValue != this.isValid) {
            updateApplyButton();
        }
    }

    /**
     * Returns whether this page is valid.
     * 
     * @return <code>true</code> if this page is valid, and <code>false</code> otherwise
     */
    public boolean isValid() {
        return isValid;
    }

    /**
     * Returns whether the page may be left. Always <code>true</code> by default.
     * 
     * @return <code>true</code>
     */
    public boolean okToLeave() {
        return true;
    }

    public boolean performCancel() {
        return true;
    }

    public abstract boolean performOk();

    public void setSize(Point size) {// do nothing
    }

    protected void performApply() {
        performOk();
    }

    protected void updateApplyButton() {
        if (applyButton != null) {
            applyButton.setEnabled(isValid());
        }
    }

    /**
     * Concrete property pages reset their values to the defaults here.
     */
    protected abstract void performDefaults();

    /**
     * By default, the property page has Restore Defaults and Apply buttons. Calling this before the control
     * is created prevents them from being created, so the package is only affected when the Ok button is hit.
     */
    protected void noDefaultAndApplyButton() {
        createDefaultAndApplyButton = false;
    }

    // Define the apply Dialog font
    protected void applyDialogFont(Composite composite) {
        Dialog.applyDialogFont(composite);
    }

    // Methods to create usual widget for any page
    /**
     * Create a separator
     * 
     * @param parent
     * @param layoutData
     * @return
     */
    public Label createSeparator(Composite parent, GridData layoutData) {
        Label separator = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
        separator.setBackground(parent.getBackground());
        if (layoutData != null)
            separator.setLayoutData(layoutData);
        return separator;
    }

    public Label createSeparator(Composite parent) {
        Label separator = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
        separator.setBackground(parent.getBackground());
        GridData layoutData = new GridData(SWT.FILL, SWT.TOP, true, false);
        separator.setLayoutData(layoutData);
        return separator;
    }

    /**
     * Create a label with all essential datas
     * 
     * @param parent
     * @param style
     * @param name
     * @param tooltip
     * @param layoutData
     * @return
     */
    public Label createLabel(Composite parent, int style, String name, String tooltip, GridData layoutData) {
        Label label = new Label(parent, style);
        label.setBackground(parent.getBackground());
        if (name != null)
            label.setText(name);
        if (tooltip != null)
            label.setToolTipText(tooltip);
        if (layoutData != null)
            label.setLayoutData(layoutData);
        return label;
    }

    /**
     * Create a CLabel with all essential datas
     * 
     * @param parent
     * @param style
     * @param name
     * @param tooltip
     * @param image
     * @param layoutData
     * @return a CLabel object
     */
    public CLabel createCLabel(Composite parent, int style, String name, String tooltip, Image image, GridData layoutData) {
        CLabel label = new CLabel(parent, style);
        label.setBackground(parent.getBackground());
        if (name != null)
            label.setText(name);
        if (tooltip != null)
            label.setToolTipText(tooltip);
        if (layoutData != null)
            label.setLayoutData(layoutData);
        if (image != null)
            label.setImage(image);
            
        return label;
    }

    /**
     * @param parent
     * @param style
     * @param name
     * @param tooltip
     * @param layoutData
     * @return a Text object
     */
    public Text createText(Composite parent, int style, String name, String tooltip, GridData layoutData) {
        Text text = new Text(parent, style);
        if (name != null)
            text.setText(name);
        if (tooltip != null)
            text.setToolTipText(tooltip);
        if (layoutData != null)
            text.setLayoutData(layoutData);
        return text;
    }

    /**
     * Create a combo widget a data
     * 
     * @param parent
     * @param style
     * @param tooltip
     * @param layoutData
     * @return Combo Object
     */
    public Combo createCombo(Composite parent, int style, String tooltip, GridData layoutData) {
        Combo combo = new Combo(parent, style);
        if (tooltip != null)
            combo.setToolTipText(tooltip);
        if (layoutData != null)
            combo.setLayoutData(layoutData);
        return combo;
    }

    /**
     * @param parent
     * @param name
     * @param tooltip
     * @param layoutData
     * @return a Button object
     */
    public Button createCheckbox(Composite parent, String name, String tooltip, GridData layoutData) {
        Button btn = new Button(parent, SWT.CHECK);
        if (name != null)
            btn.setText(name);
        if (tooltip != null)
            btn.setToolTipText(tooltip);
        if (layoutData != null)
            btn.setLayoutData(layoutData);
        return btn;
    }

    /**
     * Create a button for browsing
     * 
     * @param parent
     * @param browseType
     * @param text
     * @param tooltip
     * @param name
     * @param layoutData
     * @return a Button object
     */
    public Button createBrowseButton(final Composite parent, String browseType, final Text text, String tooltip, String name, GridData layoutData) {
        final String prevPath = text.getText().trim();
        final String type = browseType;
        Button browseBtn = new Button(parent, SWT.PUSH);
        if (name != null) {
            browseBtn.setText(name);
        }
        else {
            browseBtn.setText(LABEL_BROWSE);
        }
        if (tooltip != null)
            browseBtn.setToolTipText(tooltip);
        if (layoutData != null)
            browseBtn.setLayoutData(layoutData);

        browseBtn.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (type.equals(BROWSE_FILE)) {
                String filePath = openFileDialog(parent.getShell(), null, prevPath);
                if (filePath != null && !filePath.isEmpty()) {
                    text.setText(filePath);
                }
                }
                else if (type.equals(BROWSE_DIR)) {
                    String dirPath = openDirectoryDialog(parent.getShell(), null, prevPath);
                    if (dirPath != null && !dirPath.isEmpty()) {
                        text.setText(dirPath);
                    }

                }
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        return browseBtn;
    }

    /**
     * Creates a push button.
     * 
     * @param parent
     *            the parent composite
     * @param text
     *            (consistent button text)
     * @param toolTip
     *            the tooltip
     * @param layoutData
     *            layout datas (especially common GridData)
     * @return the new button
     */
    public Button createButton(Composite parent, String text, String toolTip, GridData layoutData) {
        Button button = new Button(parent, SWT.PUSH);
        if (text != null) {
            button.setText(text);
        }
        if (toolTip != null) {
            button.setToolTipText(toolTip);
        }

        if (layoutData != null) {
            button.setLayoutData(layoutData);
        }
        return button;
    }

    /**
     * Create a file dialog
     * 
     * @param shell
     * @param name
     * @param prevFilePath
     * @param style
     * @return a FileDialog object
     */
    public FileDialog createFileDialog(Shell shell, String name, String prevFilePath, int style) {
        FileDialog dialog = new FileDialog(shell, style);
        if (name != null) {
            dialog.setText(name);
        }
        else {
            dialog.setText("Select a file..."); //$NON-NLS-1$
        }
        
        dialog.setFilterPath(PlatformPlugin.getWorkspace().getRoot().getLocation().toOSString());
        if (getPackage().getIProject().exists())
            dialog.setFilterPath(getPackage().getIProject().getLocation().toOSString());

        if (prevFilePath != null && !prevFilePath.isEmpty()) {
            File path = new File(prevFilePath);
            if (path.exists())
                dialog.setFilterPath(path.getAbsolutePath());
        }
        return dialog;
    }

    /**
     * Create a directory dialog
     * @param shell
     * @param name
     * @param prevFilePath
     * @param style
     * @return a DirectoryDialog object
     */
    public DirectoryDialog createDirectoryDialog(Shell shell, String name, String prevFilePath, int style) {
        DirectoryDialog dialog = new DirectoryDialog(shell, style);
        if (name != null) {
            dialog.setText(name);
        }
        else {
            dialog.setText("Select a directory..."); //$NON-NLS-1$
        }
        dialog.setFilterPath(PlatformPlugin.getWorkspace().getRoot().getLocation().toOSString());
        if (getPackage().getIProject().exists())
            dialog.setFilterPath(getPackage().getIProject().getLocation().toOSString());
        if (prevFilePath != null && !prevFilePath.isEmpty()) {
            File path = new File(prevFilePath);
            if (path.exists())
                dialog.setFilterPath(path.getAbsolutePath());
        }
        
        return dialog;
    }

    public String openFileDialog(Shell shell, String name, String prevFilePath) {
        FileDialog dialog = createFileDialog(shell, name, prevFilePath, SWT.NONE);
        return dialog.open();
    }

    public String openDirectoryDialog(Shell shell, String name, String prevFilePath) {
        DirectoryDialog dialog = createDirectoryDialog(shell, name, prevFilePath, SWT.NONE);
        return dialog.open();
    }

    /**
     * Do nothing by default
     */
    public void pageChanged(PageChangedEvent event) {}

    protected void updatePreview(Text settingText, Text previewText) {
        String flags = settingText.getText();
        String[] flagsArray = CommandLineUtils.argumentsToArrayUnixConfigure(flags);
        StringBuilder previewBuilder = new StringBuilder();
        for (String flag : flagsArray) {
            previewBuilder.append(flag);
            previewBuilder.append(FLAG_SEPARATOR);
        }

        previewText.setText(previewBuilder.toString().trim());
    }
    
    protected String convertFlagsToClearDisplay(String settingStr) {
        if (settingStr == null || settingStr.isEmpty()) {
            return "";
        } else {
            StringBuilder editBuilder = new StringBuilder();
            String[] flagsArray = CommandLineUtils.argumentsToArrayUnixConfigure(settingStr);
            for (String flag : flagsArray) {
                editBuilder.append(flag);
                editBuilder.append(FLAG_EDITOR_SEPARATOR);
            }

            return editBuilder.toString().trim();
        }
    }
}
