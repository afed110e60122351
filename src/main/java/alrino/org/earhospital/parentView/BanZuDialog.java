package alrino.org.earhospital.parentView;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.catch9.xunjianTongji.XuanJianBanZuDialog;
import alrino.org.earhospital.util.IZhuangXieCloseLinstner;

/**
 * The team picker (teams and their members from tblTask/getOfficeData) used to allocate a repair
 * report. The chosen id is handed over as "userid" as well as "banzhu".
 */
public class BanZuDialog extends XuanJianBanZuDialog {

    public BanZuDialog(Context context) {
        super(context);
    }

    @Override
    public View showDialog() {
        View view = super.showDialog();
        ((TextView) view.findViewById(R.id.tv_title)).setText("维修班组");
        ((TextView) view.findViewById(R.id.tv_title_chirld)).setText("选择维修班组或人员");
        return view;
    }

    @Override
    public void setOnclickLisner(IZhuangXieCloseLinstner linstner) {
        super.setOnclickLisner(result -> {
            if (result != null) {
                result.put("userid", result.get("banzhu"));
            }
            linstner.closeLinstner(result);
        });
    }
}
