/*
 * Adapts a list of CardInfo to list rows. Each row is built fresh without reusing convertView: a
 * LinearLayout 120 pixels high holding one centered black TextView with the card's bank name, a
 * space, then its card number. A null list counts as zero rows, so getView is never asked for one.
 */
package cn.mirero.lianpay;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mirero.support.CardInfo;

import java.util.ArrayList;

public class LPMethodAdapter extends BaseAdapter {

    private ArrayList<CardInfo> mData;
    private Context mContext;

    LayoutInflater inflater;

    public LPMethodAdapter(ArrayList<CardInfo> mData, Context context) {
        this.mData = mData;
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        if (mData != null)
            return mData.size();
        else return 0;
    }

    @Override
    public Object getItem(int position) {
        if (mData != null)
            return mData.get(position);
        else return null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id.
        return position;// 如果需要，这里填模型ID即可
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120);
        LinearLayout view = new LinearLayout(mContext);
        view.setLayoutParams(lp);

        // 构造在TextView，来显示一条data
        ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView tv = new TextView(mContext);
        tv.setLayoutParams(vlp);
        tv.setText("账户余额");
        tv.setGravity(Gravity.CENTER);
        // Example: bank name "X" and card number "1234" show as "X 1234".
        tv.setText(mData.get(position).getBankName()+" "+mData.get(position).getBankCardNo());
        // These padding values are in pixels, as is the 120 row height.
        tv.setPadding(60, 6, 12, 6);
        tv.setTextColor(0xFF000000);
        view.addView(tv);
        return view;
    }
}
