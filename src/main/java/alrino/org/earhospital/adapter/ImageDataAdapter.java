package alrino.org.earhospital.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

import alrino.org.earhospital.R;

import java.util.List;

/**
 * BaseDataAdapter for pictures that may be remote: entries are URLs or local file paths, loaded
 * with Glide. Clicks, the add tile and the blank positions past 14 are BaseDataAdapter's.
 */
public class ImageDataAdapter extends BaseDataAdapter {
    private List<String> images;

    public ImageDataAdapter(List<String> list) {
        super(list);
        images = list;
    }

    @Override
    public void setList(List<String> list) {
        super.setList(list);
        images = list;
    }

    @Override
    public void onBindViewHolder(BaseDataAdapter.ViewHolder viewHolder, int i) {
        super.onBindViewHolder(viewHolder, i);
        String path = images.get(i);
        if (i <= 14 && !(R.drawable.x_add_image + "").equals(path)) {
            ImageView iv = viewHolder.itemView.findViewById(R.id.item_tv);
            Glide.with(iv).load(path).into(iv);
        }
    }
}
