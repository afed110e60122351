/*
 * Lists selectable text chips from maps holding "name" and "isSelector", and styles each chip as
 * selected or not. The selection state is read only from the maps, so changing it means updating
 * "isSelector" and then rebinding through a notify call. onBindViewHolder reads these two keys and
 * attaches the optional click listener.
 */
package alrino.org.earhospital.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import alrino.org.earhospital.R;

import java.util.List;
import java.util.Map;

public class RabishTypeAdapter extends RecyclerView.Adapter<RabishTypeAdapter.ViewHolder> {


    private List<Map<String, Object>> dataArr;

    public RabishTypeAdapter(List<Map<String, Object>> list) {
        dataArr = list;
    }


    /**
     * This replaces the list reference only; nothing redraws until a notify method is called.
     */
    public void setList(List<Map<String, Object>>dataArr){

        this.dataArr=dataArr;

    }


    @Override
    public RabishTypeAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view1 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.menu_grid_item_3, viewGroup, false);
        RabishTypeAdapter.ViewHolder vh = new RabishTypeAdapter.ViewHolder(view1);
        return vh;
    }

    private OnItemClickListener mOnItemClickListener;//声明接口变量

    // 定义一个接口
    public interface OnItemClickListener {
        void onClick(int position);

        void onLongClick(int position);
    }

    @Override
    public void onBindViewHolder(RabishTypeAdapter.ViewHolder viewHolder, int i) {
        TextView tv = (TextView) viewHolder.itemView.findViewById(R.id.tv_num);
        // Every map must hold a Boolean under "isSelector"; a missing key yields null, which the
        // cast cannot unbox, so it throws. Both branches set the background and the text color, so
        // a recycled chip never keeps the other state's look.
        if ((boolean) dataArr.get(i).get("isSelector")) {
            tv.setBackgroundResource(R.drawable.blue_76adff_shape);
            tv.setTextColor(Color.parseColor("#ffffff"));
        } else {
            tv.setBackgroundResource(R.drawable.be_line_shape);
            tv.setTextColor(Color.parseColor("#666666"));
        }
        // Concatenating with an empty string turns a missing name into the text "null" instead of
        // throwing.
        tv.setText(dataArr.get(i).get("name") + "");


        // The listener is attached only if it was set before the chip is bound, and each callback
        // gets the position at bind time.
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
