/*
 * Shows one row per map in a shared list, each with a title, a radio group and a comment box, and
 * writes the user's choices back into those maps. A chosen radio button stores index "2" or "4"
 * and triggers a full rebuild, after which getView shows or hides the comment area from the stored
 * index. Typed comments go into the same map under yijian through MyTextWatcher, capped at 200
 * characters with a live count. Callers read the edited maps through getmList, which returns the
 * list passed in or set with setList.
 */
package alrino.org.earhospital.activity.Main.catch9.manyidu;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import alrino.org.earhospital.R;
import alrino.org.earhospital.util.ObjectUtil;

import java.util.List;
import java.util.Map;

public class ManYiDuAdapter extends BaseAdapter {
    private List<Map<String, Object>> mList;
    Hondler hondler = null;
    private final LayoutInflater mInflater;
    private final Context mContext;

    public ManYiDuAdapter(Context mContext, List<Map<String, Object>> mList) {
        this.mContext = mContext;
        this.mList = mList;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Every call inflates a fresh row and a fresh holder and ignores convertView, so listeners
        // from an earlier row are never carried over.
        final Map<String, Object> map = mList.get(position);
        hondler = new Hondler();
        convertView = mInflater.inflate(R.layout.man_yi_du_adapter, null);
        hondler.re_yijian = convertView.findViewById(R.id.re_yijian);
        hondler.et_yijian = convertView.findViewById(R.id.et_yijian);
        hondler.group = convertView.findViewById(R.id.group);
        hondler.rb_2 = convertView.findViewById(R.id.rb_2);
        hondler.rb_4 = convertView.findViewById(R.id.rb_4);
        hondler.tv_zifu = convertView.findViewById(R.id.tv_zifu);
        hondler.tv_title = convertView.findViewById(R.id.tv_title);
        convertView.setTag(hondler);
        hondler.tv_title.setText(mList.get(position).get("label") + "");
        // The group's id is set to the row position so the change listener can find its map with
        // group.getId().
        hondler.group.setId(position);
        // Removed before check or clearCheck so that restoring the saved state does not fire the
        // listener and write the map back.
        hondler.group.setOnCheckedChangeListener(null);
        // Index "2" checks rb_2; "4" checks rb_4 and shows the comment area; "1" and "3" leave the
        // inflated state; anything else, including the initial "0", clears the group and hides the
        // comment area.
        if (TextUtils.isEmpty(map.get("index") + "")) {
            hondler.group.clearCheck();
            hondler.re_yijian.setVisibility(View.GONE);
        } else if ("1".equals(map.get("index") + "")) {

        } else if ("2".equals(map.get("index") + "")) {
            hondler.group.check(R.id.rb_2);
            hondler.re_yijian.setVisibility(View.GONE);
        } else if ("3".equals(map.get("index") + "")) {
        } else if ("4".equals(map.get("index") + "")) {
            hondler.group.check(R.id.rb_4);
            hondler.re_yijian.setVisibility(View.VISIBLE);
        } else {
            hondler.group.clearCheck();
            hondler.re_yijian.setVisibility(View.GONE);
        }


        hondler.et_yijian.setTag(position);
        // Added before setText, so setting the saved comment runs afterTextChanged once, writing
        // the same text back and updating the counter.
        hondler.et_yijian.addTextChangedListener(new MyTextWatcher(hondler));
        hondler.et_yijian.setText(mList.get(position).get("yijian") + "");
        // Shows the character count of the saved comment, or 0 when it is blank.
        hondler.tv_zifu.setText(ObjectUtil.isBlank(mList.get(position).get("yijian") + "") ? "0" : (mList.get(position).get("yijian") + "").length() + "");
        hondler.group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Map<String, Object> map = mList.get(group.getId());
                if (map == null) {
                    return;
                }
                switch (checkedId) {
                    case R.id.rb_2:
                        map.put("index", "2");
                        hondler.re_yijian.setVisibility(View.GONE);
                        break;
                    case R.id.rb_4:
                        map.put("index", "4");
                        hondler.re_yijian.setVisibility(View.VISIBLE);
                        break;
                }
                // notifyDataSetChanged rebuilds every row, so the comment area's visibility is
                // then re-derived from the stored index.
                mList.set(group.getId(), map);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    class Hondler {
        public RadioGroup group;
        public RadioButton rb_2;
        public RadioButton rb_4;
        public RelativeLayout re_yijian;
        public EditText et_yijian;
        public TextView tv_zifu;
        public TextView tv_title;
    }

    private class MyTextWatcher implements TextWatcher {
        /**
         * The holder of the row this watcher was made for; its EditText tag gives the list
         * position.
         */
        private Hondler holder;

        public MyTextWatcher(Hondler holder) {
            this.holder = holder;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                int pos = (int) holder.et_yijian.getTag();
                if (s == null || "".equals(s.toString())) {
                    mList.get(pos).put("yijian", s.toString());
                    holder.tv_zifu.setText("0");
                } else {
                    // Over 200 characters the text is cut back: pasting 250 characters leaves the
                    // first 200, puts the cursor at the end and shows 200. The setText call
                    // re-enters this method with the 200-character text, which then takes the else
                    // branch.
                    if (s.toString().length() > 200) {
                        holder.et_yijian.setText(s.toString().substring(0, 200));
                        holder.et_yijian.setSelection(200);
                        holder.tv_zifu.setText("200");
                        Toast.makeText(mContext, "最多输入200个字符", Toast.LENGTH_SHORT).show();
                        mList.get(pos).put("yijian", s.toString().substring(0, 200));
                    } else {
                        mList.get(pos).put("yijian", s.toString());
                        holder.tv_zifu.setText((s.toString().length()) + "");
                    }
                }
            } catch (Exception e) {
                // Any failure, such as a missing tag, is only printed, and the map keeps its
                // previous text.
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns the live list rather than a copy, so changes made through it reach the rows.
     */
    public List<Map<String, Object>> getmList() {
        return mList;
    }

    /**
     * Replaces the list reference only; callers must still call notifyDataSetChanged, as the
     * activity does.
     */
    public void setList(List<Map<String, Object>> mList) {
        this.mList = mList;
    }

}
