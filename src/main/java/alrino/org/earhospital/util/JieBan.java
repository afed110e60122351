/*
 * Serializable value holder for one hand-over record, filled field by field through setters. Only
 * create_date, handover, handover_content, number and remarks can be read back through getters. It
 * declares no constructor, so it gets Java's default no-argument one.
 */
package alrino.org.earhospital.util;

import java.io.Serializable;

/**
 * One shift hand-over record (交接班).
 */
public class JieBan implements Serializable {
    /**
     * Every String field stays null until its setter is called.
     */
    private String create_by;
    /**
     * The two dates are primitive longs, so an unset date reads as 0 rather than null.
     */
    private long create_date;
    private String del_flag;
    private String handover;
    private String handover_content;
    private String id;
    private String number;
    private String recipient;
    private String remarks;
    private String state;
    private String unreceived;
    private String update_by;
    private long update_date;

    public void setCreate_by(String create_by) {
        this.create_by = create_by;
    }

    public long getCreate_date() {
        return create_date;
    }

    public void setCreate_date(long create_date) {
        this.create_date = create_date;
    }

    public void setDel_flag(String del_flag) {
        this.del_flag = del_flag;
    }

    public String getHandover() {
        return handover;
    }

    public void setHandover(String handover) {
        this.handover = handover;
    }

    public String getHandover_content() {
        return handover_content;
    }

    public void setHandover_content(String handover_content) {
        this.handover_content = handover_content;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setUnreceived(String unreceived) {
        this.unreceived = unreceived;
    }

    public void setUpdate_by(String update_by) {
        this.update_by = update_by;
    }

    public void setUpdate_date(long update_date) {
        this.update_date = update_date;
    }
}
