/*
 * Shows the uploaded records grouped by calendar day in an expandable list, and lets the user
 * clear them. onCreate takes the records from the intent's "list" extra and picks the list or the
 * empty view. gatListItem then builds the distinct day headers and a matching child list for each
 * header, binds the adapter and expands every group. Clearing goes through a confirmation dialog.
 * It empties the adapter's data, then drops entries whose state is "1" from the JSON array stored
 * in the app's shared settings.
 */
package alrino.org.earhospital.activity.Main.catch9.updata;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.shortWork.ArrayBeanUtil;
import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.util.UpData;
import alrino.org.earhospital.util.UpDataUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * 上传完毕界面
 */

public class OverUpDataActivity extends AppCompatActivity {

    private ExpandableListView list;
    private LinearLayout no_data;
    private AlertDialog alertDialog;

    private UpDataExtentionAdapter mAdapter;
    /**
     * Entry i holds the records whose formatted day equals groupList entry i, so the two lists
     * must stay the same length and in the same order.
     */
    private List<List<UpData>> list_item;//子列表项
    private List<String> groupList;//组列表项
    private ArrayList<UpData> listData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_over_up_data);

        list = (ExpandableListView) findViewById(R.id.over_list_view);
        no_data = (LinearLayout) findViewById(R.id.ll_no_data);
        list.setChildDivider(getResources().getDrawable(R.drawable.list_divider));
        list.setDivider(getResources().getDrawable(R.drawable.list_divider));
        list.setGroupIndicator(null);
        // The launching screen passes the records wrapped in an ArrayBeanUtil as the serializable
        // "list" extra.
        ArrayBeanUtil listDataUtils = (ArrayBeanUtil) getIntent().getSerializableExtra("list");
        listData = listDataUtils.getUpData();
        if(listData == null || listData.size() <= 0){
            list.setVisibility(View.GONE);
            no_data.setVisibility(View.VISIBLE);
        }else {
            list.setVisibility(View.VISIBLE);
            no_data.setVisibility(View.GONE);
        }

        list_item = new ArrayList<>();
        groupList = new ArrayList<>();
        // This also runs when there are no records; groupList then stays empty and the adapter is
        // bound with zero groups.
        gatListItem();
    }

    /**
     * 取得列表项
     */
    private void gatListItem(){
        SimpleDateFormat sdf  = new SimpleDateFormat("yyyy-MM-dd");
        for(int i = 0;i < listData.size();i++){
            List<String> mList = new ArrayList<>();
            String name = listData.get(i).getUpdataTime();
            long mils;
            // The upload time is a millisecond timestamp stored as a string. The formatter uses
            // the device's default time zone, so day boundaries follow that zone.
            mils = Long.parseLong(name);
            Date date = new Date(mils);
            String strings = sdf.format(date);
            // The first record seeds the headers; its duplicate count below is then 1, so it is
            // not added twice. For example, days A, A, B give the headers [A, B] in first-seen
            // order.
            if(groupList.size() == 0){
                groupList.add(strings);
            }
            int size = 0;
            for(int j = 0;j < groupList.size();j++){
                if((groupList.get(j)).equals(strings)){
                    size++;
                }
            }

            if(size == 0) { //说明不重复
                groupList.add(strings);
            }
        }

        // Second pass: each header scans every record, so records keep their original order inside
        // each day.
        for(int i = 0;i < groupList.size();i++){
            List<UpData> list = new ArrayList<>();
            for(int j = 0;j < listData.size();j++){
                String name = listData.get(j).getUpdataTime();
                long mils = Long.parseLong(name);
                Date date = new Date(mils);
                String strings = sdf.format(date);
                if((groupList.get(i)).equals(strings)){
                    list.add(listData.get(j));
                }
            }
            list_item.add(list);
        }

        mAdapter = new UpDataExtentionAdapter(this, list_item, groupList);
        list.setAdapter(mAdapter);
        // Every group is expanded up front, so all records are visible without tapping a header.
        for(int i=0; i<mAdapter.getGroupCount(); i++){
            list.expandGroup(i);
        }

    }

    /**
     * The back image closes the screen; the clear text asks for confirmation before anything is
     * removed.
     */
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.imgBack:
                this.finish();
                break;
            case R.id.tv_clear:
                showCustomAlertDialog();
                break;
            default:
                break;
        }
    }
    public void showCustomAlertDialog() {
        View v = LayoutInflater.from(this).inflate(R.layout.dailog_item, null);
        alertDialog = new AlertDialog.Builder(
                this).setView(v).create();
        alertDialog.show();
        TextView msg2 = (TextView)v.findViewById(R.id.msg2);
        msg2.setText("是否清空已上传记录？");


        Button cancel = (Button) v.findViewById(R.id.cancel);
        // 改变标题
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        Button ok = (Button) v.findViewById(R.id.ok);
        // 改变标题
        ok.setText("清空");
        ok.setBackgroundResource(R.drawable.x_log_click_smt);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // The dialog is dismissed first, and then the clear runs.
                crearAllDate();
            }
        });
    }

    /**
     * The on-screen lists are always emptied, but the stored array loses only the entries whose
     * state is "1".
     */
    private void crearAllDate() {
        list_item.clear();
        groupList.clear();
        mAdapter.setData(list_item,groupList);
        mAdapter.notifyDataSetChanged();

       JSONArray jsonArray = UpDataUtil.getJSON();
        if(jsonArray == null){
            Toast.makeText(this,"清理完毕",Toast.LENGTH_SHORT).show();
        }else{
            for(int i = 0;i < jsonArray.length();i++){
                try {
                    if("1".equals(jsonArray.getJSONObject(i).getString("state"))){
                        // JSONArray.remove shifts the later entries left, so i is stepped back to
                        // recheck the same index. For example, states [1,1,0] become [0] after
                        // checking index 0 three times.
                        jsonArray.remove(i);
                        i--;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // commit writes the filtered array back synchronously before the toast appears.
            MyApplication.editor.putString(MyApplication.UP_DATA_JSON,jsonArray.toString());
            MyApplication.editor.commit();
            Toast.makeText(this,"清理完毕",Toast.LENGTH_SHORT).show();
            no_data.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        }
    }
}
