package com.obvovan.cys.photo.bean;

/**
 * One photo or file folder as stored in the folder lists: its display name, file count, path
 * relative to getFilesDir(), cover icon path, remarks and the path of its last added image.
 */
public class FolderBean {
    private String folderName;
    /**
     * FileDetailActivity.saveFolder sets it to the number of listed files.
     */
    private int folderCount;
    private String folderPath;
    private String icon;
    private String remarks;
    /**
     * saveFolder sets it to null when a photo folder becomes empty; file folders leave it
     * unchanged.
     */
    private String lastImgPath;

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public int getFolderCount() {
        return folderCount;
    }

    public void setFolderCount(int folderCount) {
        this.folderCount = folderCount;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getLastImgPath() {
        return lastImgPath;
    }

    public void setLastImgPath(String lastImgPath) {
        this.lastImgPath = lastImgPath;
    }
}
