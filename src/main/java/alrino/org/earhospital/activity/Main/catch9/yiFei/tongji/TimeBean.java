package alrino.org.earhospital.activity.Main.catch9.yiFei.tongji;

/**
 * One bar of the medical-waste chart: a time label, the bag counts, the alarm count and the
 * weight.
 */
public class TimeBean {
    private String time;
    private int num;
    private int ofNum;
    private int alarmNum;
    private double weight;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getOfNum() {
        return ofNum;
    }

    public void setOfNum(int ofNum) {
        this.ofNum = ofNum;
    }

    public int getAlarmNum() {
        return alarmNum;
    }

    public void setAlarmNum(int alarmNum) {
        this.alarmNum = alarmNum;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }
}
