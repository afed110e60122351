/*
 * Holds one request's id, state, content, reason and its application and acceptance times as
 * strings. Setters fill the fields and getters read them, with no checks or conversion.
 */
package alrino.org.earhospital.activity.Main.catch9.yijian;

import java.io.Serializable;

/**
 * One material request. Serializable because it travels to the detail screen as the "ziliao"
 * extra.
 */
public class ZhiLiaoBean implements Serializable {
    /**
     * Every field is a String, times included, so values are serialized and shown exactly as they
     * were set.
     */
    private String id;
    private String state;
    private String content;
    private String apply_reason;
    /**
     * Both times are kept as text in whatever form they were set; nothing parses or orders them.
     */
    private String apply_time;
    private String accept_time;

    public void setId(String id) {
        this.id = id;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getApply_reason() {
        return apply_reason;
    }

    public void setApply_reason(String apply_reason) {
        this.apply_reason = apply_reason;
    }

    public String getApply_time() {
        return apply_time;
    }

    public void setApply_time(String apply_time) {
        this.apply_time = apply_time;
    }

    public String getAccept_time() {
        return accept_time;
    }

    public void setAccept_time(String accept_time) {
        this.accept_time = accept_time;
    }
}
