/*
 * Comparator that orders CityBean objects by their getNameSort values; any element of another type
 * fails the cast.
 */
package alrino.org.earhospital.activity.Main.shortWork;

import java.util.Comparator;

public class SortClass implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        CityBean cityBean1 = (CityBean) o1;
        CityBean cityBean2 = (CityBean) o2;
        // 按 nameSort 排序
        return cityBean1.getNameSort().compareTo(cityBean2.getNameSort());
    }
}
