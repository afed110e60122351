package alrino.org.earhospital.activity.Main.shortWork;

import alrino.org.earhospital.util.JieBan;
import alrino.org.earhospital.util.UpData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Carries lists between screens inside Intent extras, so everything it holds must be
 * Serializable.
 */
public class ArrayBeanUtil implements Serializable {
    private ArrayList<CityBean> beans;
    private ArrayList<JieBan> jieBanList;
    private ArrayList<UpData> upData;
    /**
     * Raw because callers store both lists of maps and lists of objects here.
     */
    private List mList;
    private Map<String, Object> mMap;

    public ArrayList<CityBean> getBeans() {
        return beans;
    }

    public void setBeans(ArrayList<CityBean> beans) {
        this.beans = beans;
    }

    public ArrayList<JieBan> getJieBanList() {
        return jieBanList;
    }

    public void setJieBanList(ArrayList<JieBan> jieBanList) {
        this.jieBanList = jieBanList;
    }

    public ArrayList<UpData> getUpData() {
        return upData;
    }

    public void setUpData(ArrayList<UpData> upData) {
        this.upData = upData;
    }

    public List getmList() {
        return mList;
    }

    public void setmList(List mList) {
        this.mList = mList;
    }

    public Map<String, Object> getmMap() {
        return mMap;
    }

    public void setmMap(Map<String, Object> mMap) {
        this.mMap = mMap;
    }
}
