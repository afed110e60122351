/*
 * Shows a grid of image cells from a list of strings, where each string is either the add-image
 * drawable id written as decimal text or a URI. onCreateViewHolder inflates the cell,
 * onBindViewHolder picks the picture by position and attaches the optional click listener, and
 * getItemCount reports the list size. The list is held by reference, so it must be non-null.
 */
package alrino.org.earhospital.adapter;

import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import alrino.org.earhospital.R;

import java.util.List;

public class BaseDataAdapter extends RecyclerView.Adapter<BaseDataAdapter.ViewHolder> {


    private List<String> dataArr;

    public BaseDataAdapter(List<String> list) {
        dataArr = list;
    }


    /**
     * This only swaps the reference; the RecyclerView redraws after the caller invokes a notify
     * method.
     */
    public void setList(List<String>dataArr){

        this.dataArr=dataArr;

    }


    @Override
    public BaseDataAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view1 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.menu_grid_item_1, viewGroup, false);
        BaseDataAdapter.ViewHolder vh = new BaseDataAdapter.ViewHolder(view1);
        return vh;
    }

    private OnItemClickListener mOnItemClickListener;//声明接口变量

    // 定义一个接口
    public interface OnItemClickListener {
        void onClick(int position);

        void onLongClick(int position);
    }

    @Override
    public void onBindViewHolder(BaseDataAdapter.ViewHolder viewHolder, int i) {
        ImageView tv = (ImageView) viewHolder.itemView.findViewById(R.id.item_tv);
        TextView tv_num = (TextView) viewHolder.itemView.findViewById(R.id.tv_num);
        tv_num.setVisibility(View.GONE);

        // Positions 15 and above show an empty cell: the image is cleared and a plain background
        // is set, so a recycled cell keeps no old picture.
        if (i > 14) {

            tv.setImageDrawable(null);
            tv.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {

            // The marker is matched as text, so the list must hold the id's exact decimal digits;
            // any other string goes to Uri.parse.
            if(dataArr.get(i).equals(R.drawable.x_add_image + "")){
                tv.setImageResource(R.drawable.x_add_image);

            }else{

                tv.setImageURI(Uri.parse(dataArr.get(i)));


            }

        }
        // A listener set after a cell is bound reaches that cell only when it is bound again, and
        // each callback reports the position the cell had at bind time.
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
