/*
 * Adapter for the person picker: each row shows a name and department, a letter header above the
 * first row of each nameSort group, and a checkbox only in multi-select mode. The constructor
 * scans the list once to record where each letter group starts, and the activity uses that map for
 * letter-bar jumps. This relies on the list being sorted beforehand so that equal letters are
 * adjacent.
 */
package alrino.org.earhospital.activity.Main.catch9.jiaojieban;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.shortWork.CityBean;
import alrino.org.earhospital.util.ObjectUtil;

import java.util.HashMap;
import java.util.List;

public class SelectorPeosensAdapter extends BaseAdapter {
    private List<CityBean> list;
    private LayoutInflater inflater;
    private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
    private String[] sections;// 存放存在的汉语拼音首字母
    private final String souce;

    public SelectorPeosensAdapter(Context context, List<CityBean> list, String souce) {
        this.souce = souce;
        inflater = LayoutInflater.from(context);
        this.list = list;
        alphaIndexer = new HashMap<>();
        // One slot per row; only rows that start a new letter group get a value, and the rest stay
        // null.
        sections = new String[list.size()];

        for (int i = 0; i < list.size(); i++) {
            String currentStr = list.get(i).getNameSort(); //当前项的首字母
            // The first row is compared with a single space, so it always starts a group unless
            // its nameSort is itself a space. Example: letters A, A, B give alphaIndexer {A=0,
            // B=2} and sections [A, null, B].
            String previewStr = ((i - 1) >= 0) ? list.get(i - 1).getNameSort() : " ";
            if (!previewStr.equals(currentStr)) {//这里是字母初始化不相同的，那么意味着这个字母没有被初始化过
                String name = list.get(i).getNameSort();
                // If a letter appeared in two separate runs, put would keep the later start
                // position.
                alphaIndexer.put(name, i);// 不相同的首字母进入字母表
                sections[i] = name;
            }
        }
    }

    /**
     * Returns the live map, built only from the list passed to the constructor; setList does not
     * rebuild it.
     */
    public HashMap<String, Integer> getCityMap() {
        return alphaIndexer;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_city1, null);
            holder = new ViewHolder();
            holder.alpha = convertView.findViewById(R.id.item_city_alpha);
            holder.name = convertView.findViewById(R.id.item_city_name);
            holder.iv_selctor = convertView.findViewById(R.id.iv_selctor);
            holder.item_bu_men = convertView.findViewById(R.id.item_bu_men);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(list.get(position).getCityName());
        holder.item_bu_men.setText(list.get(position).getBuMen());
        String currentStr = list.get(position).getNameSort();
        String previewStr = ((position - 1) >= 0) ? list.get(position - 1).getNameSort() : " ";
        // Same rule as in the constructor, so headers appear exactly at the positions stored in
        // alphaIndexer.
        if (!previewStr.equals(currentStr)) {
            holder.alpha.setVisibility(View.VISIBLE);
            holder.alpha.setText(currentStr);
        } else {
            holder.alpha.setVisibility(View.GONE);
        }
        // The "login" and "keshi" sources are single-pick, so the checkbox is hidden; any other
        // souce, including a blank one, shows it.
        if (!ObjectUtil.isBlank(souce) && (souce.equals("login") || souce.equals("keshi"))) {
            holder.iv_selctor.setVisibility(View.GONE);
        } else {
            holder.iv_selctor.setVisibility(View.VISIBLE);
            // The drawable is set on every call because recycled rows keep the previous row's
            // icon.
            if (!list.get(position).isSelector()) {
                holder.iv_selctor.setBackgroundResource(R.drawable.check_no_selector);
                list.get(position).setSelector(false);
            } else {
                holder.iv_selctor.setBackgroundResource(R.drawable.check_selector);
                list.get(position).setSelector(true);
            }
        }
        return convertView;
    }

    private class ViewHolder {
        TextView alpha; // 首字母标题
        TextView name; // 城市名字
        public ImageView iv_selctor;
        public TextView item_bu_men;
    }

    public void setList(List<CityBean> list) {
        this.list = list;
    }

}
