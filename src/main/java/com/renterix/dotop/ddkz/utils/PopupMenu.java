/*
 * Popup window that inflates the popup_menu layout with two clickable items. It is 100 dp wide, as
 * tall as its content, focusable, and dismissed by touches outside it. showLocation drops it below
 * a view found by id in the owning activity. A click on either item reaches the registered
 * listener as ITEM1 with position 0 or ITEM2 with position 1, and then the popup closes.
 */
package com.renterix.dotop.ddkz.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.renterix.dotop.ddkz.R;

public class PopupMenu extends PopupWindow implements View.OnClickListener {

    public View v_item1;
    private View v_item2;
    private View popView;
    private Activity activity;
    private OnItemClickListener onItemClickListener;

    public enum MENUITEM {ITEM1, ITEM2, ITEM3}

    public PopupMenu(Activity activity) {
        super(activity);
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        popView = inflater.inflate(R.layout.popup_menu, null);
        setContentView(popView);


        // 设置宽
        setWidth(dip2px(activity, 100));
        // 设置高
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置是否可以获取得到焦点
        setFocusable(true);
        // 设置是否可以点击
        setTouchable(true);
        // 设置是否弹窗外的点击事件可以点透
        setOutsideTouchable(true);

        //设置透明背景
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // The fully transparent background (alpha 0) leaves only the inflated layout visible.
        setBackgroundDrawable(dw);


        v_item1 = popView.findViewById(R.id.ly_item1);
        v_item2 = popView.findViewById(R.id.ly_item2);
        v_item1.setOnClickListener(this);
        v_item2.setOnClickListener(this);

    }

    public void showLocation(int resourId) {
        // Anchors the popup below the view with that id, shifted 0 dp sideways and 4 dp down; at
        // density 2.0 the vertical offset is 8 px.
        showAsDropDown(activity.findViewById(resourId), dip2px(activity, 0), dip2px(activity, 4));
    }

    @Override
    public void onClick(View v) {
        // Only v_item1 and v_item2 get this listener in the constructor, so one branch always
        // matches. The listener is called before dismiss(), and dismiss() runs even when no
        // listener is set.
        MENUITEM item = null;
        Integer postion = 0;
        if (v ==  v_item1) {
            item = MENUITEM.ITEM1;
            postion = 0 ;
        } else if (v == v_item2) {
            item = MENUITEM.ITEM2;
            postion = 1;
        }
        if (onItemClickListener != null) {
            onItemClickListener.onClick(item,postion);
        }
        dismiss();
    }

    public int dip2px(Context context, float dipValue) {
        // Rounds to the nearest pixel by adding 0.5 before truncating. At density 2.625, 100 dp
        // gives 262.5 + 0.5 = 263; at density 1.5, 4 dp gives 6.5, which becomes 6.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }


    public interface OnItemClickListener {
        void onClick(MENUITEM item,Integer pos);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

}
