/*
 * Lists the cards held in the cardList of the UserSession singleton and lets the user pick one. A
 * tap records the card's conPayProCode under "pay_method" with PayTracker and stores the card as
 * UserSession.card. It then passes the same code to the listener's onSelectClick. The back button
 * forwards onBackClick, and the host activity answers both by rebuilding the order screen.
 */
package cn.mirero.lianpay;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.mirero.processor.PayTracker;
import cn.mirero.processor.ResourceHelper;
import cn.mirero.support.CardInfo;
import cn.mirero.support.UserSession;

import java.util.ArrayList;

public class LPMethodFragment extends Fragment {

    private LPMethodBtnClickListener clickListener;
    private LPFragmentActivity activity;

    private View view;
    private Button metBackBtn;
    private TextView metTitleTv;
    private ListView metMethodLv;
    private LPMethodAdapter adapter;

    private ArrayList<CardInfo> cardList;
    private UserSession userBean;

    public void setClickListener(LPMethodBtnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (LPFragmentActivity) getActivity();
        int layoutId = ResourceHelper.getLayoutId(activity, "lp_order_pay_method_fragment");
        view = inflater.inflate(layoutId, container, false);
        userBean = UserSession.getInstance();
        if (view != null) {
            initView();
        }
        return view;
    }

    private void initView() {
        // 获取页面控件
        metBackBtn = view.findViewById(ResourceHelper.getId(activity, "btn_method_back"));
        metTitleTv = view.findViewById(ResourceHelper.getId(activity, "tv_method_title"));
        metMethodLv = view.findViewById(ResourceHelper.getId(activity, "lv_method_list"));

        // 封装数据
        cardList = userBean.cardList;
        adapter = new LPMethodAdapter(cardList, activity);
        metMethodLv.setAdapter(adapter);

        //设置页面控件监听
        metBackBtn.setOnClickListener(backListener);
        metMethodLv.setOnItemClickListener(itemListener);

    }

    View.OnClickListener backListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onBackClick(true);
            }
        }
    };

    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CardInfo card = cardList.get(position);
            //记录所选支付方式，并设置被点击的卡对象
            PayTracker.track(activity,"pay_method",card.getConPayProCode());
            // The card is stored before the listener is notified, so whatever the listener
            // triggers can already find it in UserSession.
            userBean.card = card;
            if (clickListener != null) {
                clickListener.onSelectClick(card.getConPayProCode());
            }
        }
    };

    /**
     * Implemented by LPFragmentActivity, where both callbacks rebuild the order screen.
     */
    interface LPMethodBtnClickListener {
        void onBackClick(boolean isBack);

        void onSelectClick(String... param);
    }

}
