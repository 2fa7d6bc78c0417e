/*
 * Trade management screen with three tabs that switch among three order fragments in one
 * container, using the platform's android.app fragment manager. Each fragment is created only when
 * first needed and added under the tag f1, f2 or f3, so after the activity is recreated onCreate
 * can find it by tag instead of adding a duplicate. Each switch is one transaction that first
 * hides every existing fragment and then shows or adds the chosen one. selected() clears all three
 * tabs before the chosen tab is marked.
 */
package com.renterix.dotop.ddkz.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.fragment.UserOrderOne;
import com.renterix.dotop.ddkz.fragment.UserOrderThree;
import com.renterix.dotop.ddkz.fragment.UserOrderTwo;
import com.renterix.dotop.ddkz.utils.MyApplication;
import com.renterix.dotop.ddkz.utils.NoDoubleClickListener;

/**
 * 交易管理
 */
public class OrderListActivty extends AppCompatActivity implements View.OnClickListener {
    private TextView tab1, tab2, tab3;   // 顶部3个切换标签
    /**
     * Each fragment is null until its tab is first opened or it is restored by tag;
     * hideAllFragment skips null ones.
     */
    private UserOrderOne f1;
    private UserOrderTwo f2;
    private UserOrderThree f3;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.order_list_bottom);



        RelativeLayout rluser_back  = (RelativeLayout) findViewById(R.id.rluser_back);
        rluser_back.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });

        bindView();
        FragmentManager fManager = getFragmentManager();
        // 重建时取回系统已恢复的页面
        f1 = (UserOrderOne) fManager.findFragmentByTag("f1");
        f2 = (UserOrderTwo) fManager.findFragmentByTag("f2");
        f3 = (UserOrderThree) fManager.findFragmentByTag("f3");
        FragmentTransaction fTransaction = fManager.beginTransaction();

        // Because restored fragments are hidden first, the screen always reopens on tab 1,
        // whatever tab was showing before recreation.
        hideAllFragment(fTransaction);

        selected();
        tab1.setSelected(true);
        if (f1 == null) {
            f1 = new UserOrderOne();
            fTransaction.add(R.id.fragment_container, f1, "f1");// 添加布局
        } else {
            fTransaction.show(f1);
        }
        fTransaction.commit();
    }

    private void bindView() {
        tab1 = (TextView) findViewById(R.id.txt_deal1);
        tab2 = (TextView) findViewById(R.id.txt_deal2);
        tab3 = (TextView) findViewById(R.id.txt_deal3);
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tab3.setOnClickListener(this);
    }

    /**
     * Adds a hide for every fragment created so far to the caller's transaction, and the caller
     * commits it.
     */
    public void hideAllFragment(FragmentTransaction transaction) {
        if (f1 != null) {
            transaction.hide(f1);
        }
        if (f2 != null) {
            transaction.hide(f2);
        }
        if(f3 != null){
            transaction.hide(f3);
        }
    }

    /**
     * Clears all three tabs, so only the tab the caller then marks ends up selected.
     */
    public void selected() {
        tab1.setSelected(false);
        tab2.setSelected(false);
        tab3.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fTransaction = fragmentManager.beginTransaction();
        hideAllFragment(fTransaction);
        switch (v.getId()) {
            case R.id.txt_deal1:
                selected();
                tab1.setSelected(true);
                if (f1 == null) {
                    f1 = new UserOrderOne();
                    // The tag must match the one onCreate looks up, or a recreated activity would
                    // add a second copy of this fragment.
                    fTransaction.add(R.id.fragment_container, f1, "f1");
                    fTransaction.show(f1);
                } else {
                    fTransaction.show(f1);
                }
                break;
            case R.id.txt_deal2:
                selected();
                tab2.setSelected(true);
                if (f2 == null) {
                    f2 = new UserOrderTwo();
                    fTransaction.add(R.id.fragment_container, f2, "f2");
                    fTransaction.show(f2);
                } else {
                    fTransaction.show(f2);
                }
                break;
            case R.id.txt_deal3:
                selected();
                tab3.setSelected(true);
                if (f3 == null) {
                    f3 = new UserOrderThree();
                    fTransaction.add(R.id.fragment_container, f3, "f3");
                    fTransaction.show(f3);
                } else {
                    fTransaction.show(f3);
                }
                break;

        }
        // A single commit applies the hides and the show together, so only the chosen fragment is
        // left visible.
        fTransaction.commit();
    }
}
