/*
 * Plain Serializable bean with a getter and a setter for each of its seven fields and no logic of
 * its own.
 */
package alrino.org.earhospital.util;

import java.io.Serializable;
import java.util.List;

/**
 * One queued offline upload, as UpDataUtil.setJSON stores it.
 */
public class UpData implements Serializable {
    private String url;
    private String parames;
    private String state;
    private String title;
    /**
     * Kept as text, with no format enforced here.
     */
    private String updataTime;
    /**
     * A primitive boolean, so a record that was never marked reads as false.
     */
    private boolean error;
    /**
     * setFiles keeps the given list itself, so later changes to that list show through getFiles.
     * The bean only serializes if that list's own class is serializable.
     */
    private List<String> files;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getParames() {
        return parames;
    }

    public void setParames(String parames) {
        this.parames = parames;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUpdataTime() {
        return updataTime;
    }

    public void setUpdataTime(String updataTime) {
        this.updataTime = updataTime;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public List<String> getFiles() {
        return files;
    }

    public void setFiles(List<String> files) {
        this.files = files;
    }
}
