package alrino.org.earhospital.activity.Main.catch9.baoXiu;

/**
 * One bar of the completion chart: a day or month label, the completed and total counts, and the
 * completion rate as the server sends it.
 */
public class BaoXiuTimeBean {
    private String time;
    private int completed;
    private int total;
    private String completeRate;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getCompleted() {
        return completed;
    }

    public void setCompleted(int completed) {
        this.completed = completed;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getCompleteRate() {
        return completeRate;
    }

    public void setCompleteRate(String completeRate) {
        this.completeRate = completeRate;
    }
}
