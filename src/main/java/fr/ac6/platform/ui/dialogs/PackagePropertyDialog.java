package fr.ac6.platform.ui.dialogs;

import fr.ac6.platform.ui.dialogs.packageproperty.IPackagePropertyNode;
import fr.ac6.platform.ui.dialogs.packageproperty.IPackagePropertyPage;
import fr.ac6.platform.ui.dialogs.packageproperty.PackagePropertyContentProvider;
import fr.ac6.platform.ui.dialogs.packageproperty.PackagePropertyLabelProvider;
import fr.ac6.platform.ui.dialogs.packageproperty.PackagePropertyManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IPageChangeProvider;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Properties dialog of a package: the tree of the property nodes on the left, the page of the selected node on the
 * right. Like JFace's PreferenceDialog, a page control is created the first time the page is shown, OK calls
 * performOk on every created page and Cancel calls performCancel on them.
 */
public class PackagePropertyDialog extends TitleAreaDialog implements IPageChangeProvider {

	private static final String DIALOG_TITLE = "Properties for "; //$NON-NLS-1$

	/** The manager holding the nodes of the package */
	private PackagePropertyManager manager;

	/** The tree of nodes */
	private TreeViewer treeViewer;

	/** The composite holding the page controls */
	private Composite pageContainer;
	private StackLayout pageLayout;

	/** The node whose page is shown */
	private IPackagePropertyNode currentNode;

	/**
	 * Constructor
	 * @param parentShell the parent shell
	 * @param manager the manager holding the property nodes of the package
	 */
	public PackagePropertyDialog(Shell parentShell, PackagePropertyManager manager) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
		setHelpAvailable(false);
		this.manager = manager;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(DIALOG_TITLE + manager.getPackage().getName());
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialogArea = (Composite) super.createDialogArea(parent);

		Composite composite = new Composite(dialogArea, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 0;
		composite.setLayout(layout);

		// Tree of nodes
		treeViewer = new TreeViewer(composite, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, false, true);
		gd.widthHint = 180;
		treeViewer.getControl().setLayoutData(gd);
		treeViewer.setContentProvider(new PackagePropertyContentProvider());
		treeViewer.setLabelProvider(new PackagePropertyLabelProvider());
		treeViewer.setInput(manager);
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				Object node = ((IStructuredSelection) event.getSelection()).getFirstElement();
				if (node instanceof IPackagePropertyNode && node != currentNode) {
					if (!showPage((IPackagePropertyNode) node) && currentNode != null) {
						// The current page cannot be left: select it again
						treeViewer.setSelection(new StructuredSelection(currentNode));
					}
				}
			}
		});

		Label separator = new Label(composite, SWT.SEPARATOR | SWT.VERTICAL);
		separator.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, false, true));

		// Page area
		pageContainer = new Composite(composite, SWT.NONE);
		GridData pageData = new GridData(SWT.FILL, SWT.FILL, true, true);
		pageData.horizontalIndent = 5;
		pageContainer.setLayoutData(pageData);
		pageLayout = new StackLayout();
		pageContainer.setLayout(pageLayout);

		// Show the first page
		IPackagePropertyNode[] nodes = manager.getNodes();
		if (nodes.length > 0) {
			treeViewer.setSelection(new StructuredSelection(nodes[0]));
		}

		return dialogArea;
	}

	/**
	 * Shows the page of the given node, creating its control the first time.
	 * 
	 * @param node the node
	 * @return false if the current page may not be left or the node has no page
	 */
	protected boolean showPage(IPackagePropertyNode node) {
		if (currentNode != null && !currentNode.getPage().okToLeave()) {
			return false;
		}
		IPackagePropertyPage page = node.getPage();
		if (page == null) {
			return false;
		}

		if (page.getControl() == null) {
			page.createControl(pageContainer);
			page.initializeContents();
		}

		if (currentNode != null) {
			currentNode.getPage().setVisible(false);
		}
		currentNode = node;
		pageLayout.topControl = page.getControl();
		page.setVisible(true);
		pageContainer.layout(true, true);
		growShellFor(page);

		updateTitle();
		page.pageChanged(new PageChangedEvent(this, page));
		return true;
	}

	@Override
	public Object getSelectedPage() {
		if (currentNode == null) {
			return null;
		}
		return currentNode.getPage();
	}

	/** The shown page is told itself (the event's source must be a page change provider): no other listener */
	@Override
	public void addPageChangedListener(IPageChangedListener listener) {
	}

	@Override
	public void removePageChangedListener(IPageChangedListener listener) {
	}

	/**
	 * Enlarges the opened shell if the page does not fit in the page area.
	 * 
	 * @param page the shown page
	 */
	private void growShellFor(IPackagePropertyPage page) {
		Shell shell = getShell();
		if (shell == null || !shell.isVisible()) {
			// The shell gets its size from all its contents when it opens
			return;
		}
		Point pageSize = page.computeSize();
		Point containerSize = pageContainer.getSize();
		int dx = Math.max(0, pageSize.x - containerSize.x);
		int dy = Math.max(0, pageSize.y - containerSize.y);
		if (dx > 0 || dy > 0) {
			Point shellSize = shell.getSize();
			shell.setSize(shellSize.x + dx, shellSize.y + dy);
		}
		page.setSize(pageContainer.getSize());
	}

	/**
	 * Shows the title and the messages of the current page in the title area.
	 */
	protected void updateTitle() {
		if (currentNode == null) {
			return;
		}
		IPackagePropertyPage page = currentNode.getPage();
		setTitle(page.getTitle());
		setMessage(page.getMessage());
		setErrorMessage(page.getErrorMessage());
	}

	/**
	 * Selects a node in the tree and shows its page.
	 * 
	 * @param node the node
	 */
	private void selectNode(IPackagePropertyNode node) {
		treeViewer.setSelection(new StructuredSelection(node), true);
	}

	/**
	 * @return the nodes of the manager and all their sub nodes
	 */
	private List<IPackagePropertyNode> getAllNodes() {
		List<IPackagePropertyNode> list = new ArrayList<IPackagePropertyNode>();
		addNodes(manager.getNodes(), list);
		return list;
	}

	private void addNodes(IPackagePropertyNode[] nodes, List<IPackagePropertyNode> list) {
		for (IPackagePropertyNode node : nodes) {
			list.add(node);
			addNodes(node.getSubNodes(), list);
		}
	}

	/**
	 * @return the nodes whose page control was created
	 */
	private List<IPackagePropertyNode> getCreatedNodes() {
		List<IPackagePropertyNode> list = new ArrayList<IPackagePropertyNode>();
		for (IPackagePropertyNode node : getAllNodes()) {
			if (node.getPage() != null && node.getPage().getControl() != null) {
				list.add(node);
			}
		}
		return list;
	}

	/**
	 * Checks every created page, then lets each one write its values in the package; the dialog stays open on the
	 * first page which is not valid or fails.
	 */
	@Override
	protected void okPressed() {
		List<IPackagePropertyNode> nodes = getCreatedNodes();
		for (IPackagePropertyNode node : nodes) {
			if (!node.getPage().isValid()) {
				selectNode(node);
				setErrorMessage("The page \"" + node.getLabelText() + "\" holds invalid values"); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
		}
		for (IPackagePropertyNode node : nodes) {
			if (!node.getPage().performOk()) {
				selectNode(node);
				return;
			}
		}
		super.okPressed();
	}

	/**
	 * Lets every created page cancel its changes; the dialog stays open if one of them refuses.
	 */
	@Override
	protected void cancelPressed() {
		for (IPackagePropertyNode node : getCreatedNodes()) {
			if (!node.getPage().performCancel()) {
				return;
			}
		}
		super.cancelPressed();
	}

	/**
	 * Closing the shell (Escape, title bar) cancels like the Cancel button.
	 */
	@Override
	protected void handleShellCloseEvent() {
		cancelPressed();
	}

	/**
	 * Releases the pages before the shell goes.
	 */
	@Override
	public boolean close() {
		for (IPackagePropertyNode node : getAllNodes()) {
			node.disposeResources();
		}
		return super.close();
	}
}
