package fr.ac6.platform.ui.dialogs.packageproperty;

/**
 * To store each association between package property page extension points and package types.
 */
public class PackagePropertyPageAssociation {

    private String pageId;
    private String packageTypeId;
    private String after;

    /**
     * Create a package property page association
     * 
     * @param pageId
     * @param packageTypeId
     * @param after
     */
    public PackagePropertyPageAssociation(String pageId, String packageTypeId, String after) {
        setPageId(pageId);
        setPackageTypeId(packageTypeId);
        setAfter(after);
    }

    public String getPageId() {
        return pageId;
    }

    public String getPackageTypeId() {
        return packageTypeId;
    }

    public String getAfter() {
        return after;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public void setPackageTypeId(String packageTypeId) {
        this.packageTypeId = packageTypeId;
    }

    public void setAfter(String after) {
        this.after = after;
    }
}
