/*
 * Edits how a package installation is split into subpackages, with one row per subpackage holding
 * its name and a folder pattern. initializeContents fills a two-column table from the
 * "splitted_packages" setting and from each subpackage's pattern setting. performOk writes the
 * rows back into the package's internal settings map in table order. The side buttons and a
 * double-click change the rows through dialogs. Hovering over a row opens a small tool shell that
 * previews its pattern one argument per line. createContents must run before initializeContents,
 * because the table it builds is the one that gets filled.
 */
package fr.ac6.platform.ui.dialogs.packageproperty.pages;

import fr.ac6.platform.core.settings.ISetting;
import fr.ac6.platform.ui.dialogs.packageproperty.PackagePropertyPage;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.split.EditSubpackageDialog;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.split.NewSubpackageDialog;
import fr.ac6.platform.utils.SplitUtils;
import fr.ac6.utils.CommandLineUtils;
import fr.ac6.utils.swt.SortTableItemListener;

import java.util.Map.Entry;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class SplitPage extends PackagePropertyPage
{
  public static final String PAGE_ID = "fr.ac6.platform.ui.dialogs.packageproperty.pages.SplitPage";

  /**
   * Goes between the bracketed subpackage name and each pattern argument in the hover preview.
   */
  public static final char SPLIT_PREVIEW_SEPARATOR = '\n';
  public static final String EMPTY_SPACE = " ";
  public static final String NULL_CHAR = "";
  /**
   * A pattern cell holding exactly this text is not saved as a pattern setting by performOk.
   */
  public static final String DEFAULT = "Default";
  public static final String EDITABLE = "Edit";
  public static final String PAGE_TITLE = "Split"; // NLS1
  public static final String PAGE_DESCRIPTION = "Settings to split the package installation into subpackages.\nEnter the subpackage pattern folder entries."; // NLS1

  public static final String TABLE_COLUMN_NAME = "Subpackage"; // NLS1
  public static final String TABLE_COLUMN_PATTERN = "Pattern"; // NLS1
  public static final String TABLE_COLUMN_PREINSTALL = "Pre-install"; // NLS1
  public static final String TABLE_COLUMN_POSTINSTALL = "Post-install"; // NLS1

  private Composite composite;
  private Table splitTable;
  private TableEditor editor;
  /**
   * Kept from initializeContents so that performOk can write the joined names back into the same
   * setting object and the dialogs can read the current list.
   */
  private ISetting splittedPkgsSetting;


  @Override
  public Control createContents(final Composite parent)
  {
    // Two columns: the table area fills the left side, and the button column sits at the right.
    this.composite = new Composite(parent, SWT.NONE);
    this.composite.setFont(parent.getFont());
    GridLayout compositeLayout = new GridLayout();
    compositeLayout.numColumns = 2;
    compositeLayout.marginHeight = 0;
    compositeLayout.marginWidth = 0;
    this.composite.setLayout(compositeLayout);
    this.composite.layout(true, true);

    createSubPackageTableArea(this.composite);
    createButtonsArea(this.composite);

    return this.composite;
  }

  private void createSubPackageTableArea(final Composite parent)
  {
    Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    composite.setLayout(new GridLayout());

    /**** TABLE ****/
    this.splitTable = new Table(composite, SWT.BORDER);
    this.splitTable.setHeaderVisible(true);
    this.splitTable.setLinesVisible(true);
    GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
    gd.widthHint = 200; // Initial width of table in pixels
    gd.heightHint = 200; // Initial height of table in pixels
    this.splitTable.setLayoutData(gd);

    this.editor = new TableEditor(this.splitTable);
    this.editor.horizontalAlignment = SWT.LEFT;
    this.editor.grabHorizontal = true;

    /****** COLUMNS ******/
    TableColumn nameColumn = new TableColumn(this.splitTable, SWT.LEFT, 0);
    nameColumn.setText(TABLE_COLUMN_NAME);
    nameColumn.setWidth(100);

    TableColumn sizeColumn = new TableColumn(this.splitTable, SWT.LEFT, 1);
    sizeColumn.setText(TABLE_COLUMN_PATTERN);
    sizeColumn.setWidth(250);


    this.splitTable.setToolTipText(""); //$NON-NLS-1$

    /**
     * Handle mouse events on the tip label
     */
    final Listener tipLabelListener = new Listener()
    {
      @Override
      public void handleEvent(final Event event)
      {
        // The cast holds only because this listener is added to the tip Text alone. Its "item"
        // data names the row the tip was opened for.
        Text control = (Text) event.widget;
        Shell shell = control.getShell();
        switch (event.type)
        {
          case SWT.MouseDown:
            Event e = new Event();
            // Clicking the tip selects its row and fires a Selection event, as a click on the row
            // itself would.
            e.item = (TableItem) control.getData("item");
            SplitPage.this.splitTable.setSelection(new TableItem[] { (TableItem) e.item });
            SplitPage.this.splitTable.notifyListeners(SWT.Selection, e);
          /** If a mouse button is pressed on the tip label, it is no longer needed. **/
          case SWT.MouseExit:
            shell.dispose();
            break;
        }
      }
    };

    // Shared state for the hover tip. tipShell is the open tip, lastItem the row it was opened
    // for, and tipText its content.
    final Listener tableListener = new Listener()
    {
      Shell tipShell = null;
      TableItem lastItem = null;
      Text tipText = null;

      @Override
      public void handleEvent(final Event event)
      {
        switch (event.type)
        {
          case SWT.KeyDown:
          case SWT.MouseMove:
          case SWT.Dispose:
          {
            // With no tip open, there is nothing to close on key, move or dispose events.
            if (this.tipShell == null)
              break;

            TableItem item = SplitPage.this.splitTable.getItem(new Point(event.x, event.y));

            // The tip closes only when the pointer is over a different row. Over empty space
            // getItem returns null, so the tip stays open.
            if (item != null && !item.equals(this.lastItem))
            {
              this.tipShell.dispose();
              this.tipShell = null;
              this.tipText = null;
            }
            break;
          }
          // The tip is closed first so it does not stay on screen while the edit dialog is open.
          case SWT.MouseDoubleClick: // works when double clicking in a cell
            if (this.tipShell != null)
            {
              this.tipShell.dispose();
              this.tipShell = null;
              this.tipText = null;
            }
            editSelection();
            break;
          case SWT.MouseHover:
          {
            TableItem item = SplitPage.this.splitTable.getItem(new Point(event.x, event.y));

            // tipLabelListener can dispose the shell without clearing this field, so isDisposed is
            // checked as well as null to allow a new tip.
            if (item != null && (this.tipShell == null || this.tipShell.isDisposed()))
            {
              this.tipShell = new Shell(SplitPage.this.getShell(), SWT.ON_TOP | SWT.TOOL);

              FillLayout layout = new FillLayout();
              layout.marginWidth = 2;
              layout.marginHeight = 2;
              this.tipShell.setLayout(layout);
              this.tipShell.setBackground(composite.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));

              this.tipText = new Text(this.tipShell, SWT.MULTI | SWT.WRAP);
              this.tipText.setEditable(false);

              this.tipText.setForeground(composite.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
              this.tipText.setBackground(composite.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));

              this.tipText.setData("item", item);

              // The tip reads, for example, "<core>" on the first line, then each argument of the
              // pattern on its own line.
              this.tipText.setText("<" + item.getText(0) + ">" + SPLIT_PREVIEW_SEPARATOR + getPatternPreview(item.getText(1))); // NLS1

              this.tipText.addListener(SWT.MouseExit, tipLabelListener);
              this.tipText.addListener(SWT.MouseDown, tipLabelListener);

              Point size = this.tipShell.computeSize(SWT.DEFAULT, SWT.DEFAULT);

              // The tip shell is placed in display coordinates, 10 pixels right of the hover
              // point, with the size its content needs.
              Rectangle pos = event.getBounds();

              Point pt = SplitPage.this.splitTable.toDisplay(pos.x, pos.y);

              this.tipShell.setBounds(pt.x + 10, pt.y, size.x, size.y);
              this.tipShell.setVisible(true);

              // Remembered so that later mouse moves within the same row keep the tip open.
              this.lastItem = item;

            }
            break;
          }
        }
      }
    };

    /**** LISTENERS ****/
    this.splitTable.addListener(SWT.Dispose, tableListener);
    this.splitTable.addListener(SWT.KeyDown, tableListener);
    this.splitTable.addListener(SWT.MouseMove, tableListener);
    this.splitTable.addListener(SWT.MouseHover, tableListener);
    this.splitTable.addListener(SWT.MouseDoubleClick, tableListener);

  }

  @Override
  public void initializeContents()
  {
    // Split information
    this.splittedPkgsSetting = getPackage().getSettingStore().getSetting("splitted_packages"); //$NON-NLS-1$

    // With no subpackage list the table stays empty.
    String[] listSplittedPkgs = SplitUtils.getSubPackageArray(this.splittedPkgsSetting);
    if (listSplittedPkgs != null)
    {
      for (String subname : listSplittedPkgs)
      {
        // Each subpackage's pattern is stored under a variable name derived from the subpackage
        // name. If no such setting exists, the pattern cell is left blank.
        String patternVarname = SplitUtils.getPatternVarname(subname);
        ISetting subpkgPattern = getPackage().getSettingStore().getMapInternalSettings().get(patternVarname);

        final TableItem item = new TableItem(this.splitTable, SWT.NONE);
        item.setText(0, subname);
        if (subpkgPattern != null)
          item.setText(1, subpkgPattern.getValue());
      }
    }
  }

  private void createButtonsArea(final Composite parent)
  {
    Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, true));
    composite.setLayout(new GridLayout());

    createAddSubPackageButton(composite, new GridData(SWT.FILL, SWT.TOP, true, true));
    createEditButton(composite, new GridData(SWT.FILL, SWT.TOP, true, true));
    createUpEntryButton(composite, new GridData(SWT.FILL, SWT.TOP, true, true));
    createDownEntryButton(composite, new GridData(SWT.FILL, SWT.TOP, true, true));
    createDeleteEntryButton(composite, new GridData(SWT.FILL, SWT.TOP, true, true));
  }

  @Override
  public boolean performOk()
  {
    // The table is null if createContents never ran. In that case nothing is written, and the page
    // still reports success.
    if (this.splitTable != null)
    {
      StringBuilder subPkgs = new StringBuilder();
      for (TableItem item : this.splitTable.getItems())
      {
        String subname = item.getText(0);
        // Subpackage names concatenation
        if (subPkgs.length() > 0)
          subPkgs.append(" ");

        subPkgs.append(subname);

        String subpatternName = SplitUtils.getPatternVarname(subname);

        // Remove subpackage pattern if already exists
        getPackage().getSettingStore().getMapInternalSettings().remove(subpatternName);

        // Add the map subpackage
        if (!(item.getText(1).equals(SplitPage.DEFAULT)))
        {
          // The pattern is fetched from the store by the derived name, given the cell's text, and
          // put back into the internal map under that name.
          ISetting subpkgPattern = getPackage().getSettingStore().getSetting(subpatternName);

          // Save
          subpkgPattern.setValue(item.getText(1));
          getPackage().getSettingStore().getMapInternalSettings().put(subpatternName, subpkgPattern);
        }
      }

      // Save splitted_packages setting
      this.splittedPkgsSetting.setValue(subPkgs.toString());
      getPackage().getSettingStore().getMapInternalSettings().put("splitted_packages", this.splittedPkgsSetting);
    }

    return true;
  }

  @Override
  protected void performDefaults()
  {
    // Discards the rows in the table and rebuilds them from the values the setting store holds at
    // this point.
    this.splitTable.removeAll();
    initializeContents();
  }

  @Override
  public String getTitle()
  {
    return PAGE_TITLE;
  }

  @Override
  public String getDescription()
  {
    return PAGE_DESCRIPTION;
  }

  private void editSelection()
  {
    Table table = this.splitTable;

    // Only the row at the selection index is edited. Nothing happens when no row is selected.
    int idx = table.getSelectionIndex();
    if (idx >= 0)
    {
      TableItem currentItem = table.getItem(idx);
      // Input dialog for subpackage pattern name
      EditSubpackageDialog dialog = new EditSubpackageDialog(getShell(), getPackage().getName(),
          currentItem.getText(0), currentItem.getText(1),
          SplitUtils.getSubPackageArray(this.splittedPkgsSetting));

      dialog.open();

      if (dialog.getReturnCode() == Window.OK)
      {
        Entry<String, String> entry = dialog.getValue();

        // Only the pattern cell is updated. The key of the returned entry is not applied to the
        // row.
        currentItem.setText(1, entry.getValue());
      }
    }

  }

  private Button createAddSubPackageButton(final Composite parent, final GridData griddata)
  {
    Button addBtn = createButton(parent, "Add", "Add Subpackage", griddata); // NLS1
    addBtn.addSelectionListener(new SelectionListener()
    {
      @Override
      public void widgetSelected(final SelectionEvent e)
      {
        // Input dialog for subpackage pattern name
        NewSubpackageDialog dialog = new NewSubpackageDialog(getShell(), getPackage().getName(), SplitUtils.getSubPackageArray(SplitPage.this.splittedPkgsSetting));

        dialog.open();

        if (dialog.getReturnCode() == Window.OK)
        {
          Entry<String, String> entry = dialog.getValue();
          // Places the new row at index count - 1, so 3 rows give index 2, just before the last
          // row. An empty table gives index 0.
          TableItem item = new TableItem(SplitPage.this.splitTable, SWT.NONE, Math.max(0, SplitPage.this.splitTable.getItemCount() - 1)); // Insert before the last item
          item.setText(0, entry.getKey());
          item.setText(1, entry.getValue());

          SplitPage.this.splitTable.setSelection(item);
        }

      }

      @Override
      public void widgetDefaultSelected(final SelectionEvent e)
      {
      }
    });

    return addBtn;
  }

  private Button createDeleteEntryButton(final Composite parent, final GridData griddata)
  {
    Button delBtn = createButton(parent, "Delete", "Delete entry", griddata); // NLS1
    delBtn.addSelectionListener(new SelectionListener()
    {
      @Override
      public void widgetSelected(final SelectionEvent e)
      {
        // Removes each selected row by its current index. indexOf is looked up again for each item
        // because earlier removals shift the indices.
        for (TableItem item : SplitPage.this.splitTable.getSelection())
        {
          SplitPage.this.splitTable.remove(SplitPage.this.splitTable.indexOf(item));
        }
      }

      @Override
      public void widgetDefaultSelected(final SelectionEvent e)
      {
      }
    });

    return delBtn;
  }

  private void createEditButton(final Composite parent, final GridData griddata)
  {
    Button editBtn = createButton(parent, EDITABLE, "Edit pattern", griddata); // NLS1
    editBtn.addSelectionListener(new SelectionListener()
    {
      @Override
      public void widgetSelected(final SelectionEvent e)
      {
        editSelection();
      }

      @Override
      public void widgetDefaultSelected(final SelectionEvent e)
      {
      }
    });
  }

  private Button createUpEntryButton(final Composite parent, final GridData griddata)
  {
    Button upBtn = createButton(parent, "Up", "Up entry", griddata); // NLS1
    upBtn.addSelectionListener(new SelectionListener()
    {
      @Override
      public void widgetSelected(final SelectionEvent e)
      {

        Table table = SplitPage.this.splitTable;

        int idx = table.getSelectionIndex();
        // The first row (index 0) cannot move up. The selected row is passed to replaceTableItem
        // with target index idx - 1, and the selection then follows it.
        if (idx > 0)
        {
          TableItem currentItem = table.getItem(idx);

          // Replace item
          SortTableItemListener.replaceTableItem(table, currentItem, table.getColumnCount(), idx - 1);

          // Reselect the new item
          table.setSelection(idx - 1);
        }
      }

      @Override
      public void widgetDefaultSelected(final SelectionEvent e)
      {
      }
    });

    return upBtn;
  }

  private Button createDownEntryButton(final Composite parent, final GridData griddata)
  {
    Button downBtn = createButton(parent, "Down", "Down entry", griddata); // NLS1
    downBtn.addSelectionListener(new SelectionListener()
    {
      @Override
      public void widgetSelected(final SelectionEvent e)
      {
        Table table = SplitPage.this.splitTable;

        int idx = table.getSelectionIndex();
        // The last row cannot move down. Instead of moving the selected row, the row below it is
        // moved up to idx. With the row at index 1 of 3 selected, row 2 moves to index 1 and the
        // selection becomes index 2.
        if (idx >= 0 && idx < (table.getItemCount() - 1))
        {
          TableItem nextItem = table.getItem(idx + 1);

          // Replace item
          SortTableItemListener.replaceTableItem(table, nextItem, table.getColumnCount(), idx);

          // Reselect the new item
          table.setSelection(idx + 1);
        }
      }

      @Override
      public void widgetDefaultSelected(final SelectionEvent e)
      {
      }
    });

    return downBtn;
  }

  private String getPatternPreview(final String pattern)
  {
    // Splits the pattern into arguments with CommandLineUtils and puts each one on its own line.
    // trim then drops the separator after the last argument.
    final String[] patternArray = CommandLineUtils.argumentsToArrayUnixConfigure(pattern);
    final StringBuilder previewBuilder = new StringBuilder();
    for (final String ptn : patternArray)
    {
      previewBuilder.append(ptn);
      previewBuilder.append(SPLIT_PREVIEW_SEPARATOR);
    }
    return previewBuilder.toString().trim();
  }

}
