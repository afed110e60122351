/*
 * Fills a grid of text cells from maps holding a "title" and an "image" value, with the icon drawn
 * above the text. A separate count, hasHeTong, comes from the constructor or setHasHeTong and
 * drives a number badge on one specific cell. onBindViewHolder reads the map at the bound
 * position, then sets the badge, the title and the icon, and attaches the optional listener.
 * getItemCount is the list size.
 */
package alrino.org.earhospital.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import alrino.org.earhospital.R;

import java.util.List;
import java.util.Map;

public class MenuGridDataAdapter extends RecyclerView.Adapter<MenuGridDataAdapter.ViewHolder> {


    private List<Map<String, Object>> dataArr;
    /**
     * This is the count shown in the badge; zero or below hides the badge.
     */
    private int hasHeTong;

    /**
     * Like setList, this only stores the value; bound cells change once a notify call rebinds
     * them.
     */
    public void setHasHeTong(int hasHeTong) {
        this.hasHeTong = hasHeTong;
    }

    public MenuGridDataAdapter(List<Map<String, Object>> list,int hasHeTong) {

        dataArr = list;
        this.hasHeTong=hasHeTong;
    }


    public void setList(List<Map<String, Object>>dataArr){

        this.dataArr=dataArr;

    }


    @Override
    public MenuGridDataAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view1 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.menu_grid_item, viewGroup, false);
        MenuGridDataAdapter.ViewHolder vh = new MenuGridDataAdapter.ViewHolder(view1);
        return vh;
    }

    private OnItemClickListener mOnItemClickListener;//声明接口变量

    // 定义一个接口
    public interface OnItemClickListener {
        void onClick(int position);

        void onLongClick(int position);
    }

    @Override
    public void onBindViewHolder(MenuGridDataAdapter.ViewHolder viewHolder, int i) {
        TextView tv = (TextView) viewHolder.itemView.findViewById(R.id.item_tv);

        TextView tv_num = (TextView) viewHolder.itemView.findViewById(R.id.tv_num);

        // The badge shows only on the cell whose title equals this literal, and only when the
        // count is positive, e.g. a count of 3 shows "3". Every other cell hides it, so a recycled
        // view never keeps a stale badge.
        if((""+dataArr.get(i).get("title")).equals("合同提醒")){
            if(hasHeTong>0){
                tv_num.setVisibility(View.VISIBLE);
                tv_num.setText(""+hasHeTong);

            }else{
                tv_num.setVisibility(View.GONE);

            }
        }else{

            tv_num.setVisibility(View.GONE);

        }

        // Positions 16 and above render blank, with no text and no icon.
        if (i > 15) {

            tv.setText("");
            tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            tv.setText(dataArr.get(i).get("title")+"");




            // An "image" equal to the add-image id in text form makes the cell blank, clearing the
            // title set just above.
            if((""+dataArr.get(i).get("image")).equals(R.drawable.x_add_image + "")){
                tv.setText("");
                tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }else{

                // The image must be a resource id as a decimal string; parse or lookup failures
                // are swallowed and clear the icon.
                try {

                    tv.setCompoundDrawablesWithIntrinsicBounds(null, viewHolder.itemView.getResources().getDrawable( Integer.parseInt(""+dataArr.get(i).get("image"))), null, null);


                }catch (Exception e){
                    tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);



                }


            }


        }
        // The listener is attached only if it was set before binding, and the callback gets the
        // bound position. Returning false from the long press leaves that event unconsumed.
        if (mOnItemClickListener != null) {

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onClick(i);

                }
            });
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickListener.onLongClick(i);
                    return false;
                }
            });

        }

        System.out.println();
    }

    @Override
    public int getItemCount() {
        return dataArr.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    //为您想为recyclerView添加点击事件的方法将接口设置成需要传入的参数
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;//设置成传入的listener
    }

}
