/*
 * Builds a rating dialog for an order. The user sets a star rating, toggles any of six fixed tag
 * labels and types a comment, and the submit button sends all three to the server. The constructor
 * inflates the layout and adds one toggle view per label through getView. Each toggle adds or
 * removes its label in selectedTags, and the submit listener joins that list with commas. submit
 * signs the request with an MD5 digest and issues a GET through xUtils. On a success code it
 * dismisses the dialog and replaces the current activity with the order message screen. Nothing is
 * visible until show is called.
 */
package com.renterix.dotop.ddkz.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.activity.OrderConfirmActivity;
import com.renterix.dotop.ddkz.activity.OrderMessageActity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class Custom_dialog {
    private Activity activity;
    private Intent intent;
    private Integer user_id;
    private Integer order_id;
    /**
     * Labels that are switched on, in the order the user picked them. The submit listener joins
     * them into the tag parameter, and an empty list gives an empty string.
     */
    private ArrayList<String> selectedTags = new ArrayList<String>();
    /**
     * Fixed labels. The label at index i becomes a toggle view whose id is i+1, so the ids run
     * from 1 to 6.
     */
    private String[] array_pf = {"态度好","车况佳", "很准时", "帮搬货", "效率高","技术好"};
    private EditText add_content;
    private RatingBar ratingbar;
    private WrapLayout wrapLayout;
    /**
     * Public so that callers can reach the underlying Dialog directly. show and hide only forward
     * to it.
     */
    public Dialog dialog;
    public Custom_dialog(Activity mActivity, Intent intent,Integer user_id,Integer order_id) {
        this.activity = mActivity;
        this.intent =intent;
        this.user_id=user_id;
        this.order_id=order_id;
        dialog = new Dialog(mActivity);
        // This call must come before setContentView, because Android rejects window features
        // requested after content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout popView = (LinearLayout) LayoutInflater.from(mActivity).inflate(
                R.layout.order_confirm_dialog, null);
         wrapLayout = (WrapLayout) popView.findViewById(R.id.warp);

        // This loop must run after wrapLayout has been looked up, because getView appends each
        // toggle to it.
        for (int i = 0; i < array_pf.length; i++) {
            getView((i+1),array_pf[i]);
        }
        add_content= (EditText) popView.findViewById(R.id.add_content);
        ratingbar= (RatingBar) popView.findViewById(R.id.ratingbar);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        //设置对话框的位置

        dialogWindow.setGravity(Gravity.CENTER);
        // Sizes are in pixels and are applied through setAttributes before the content view is
        // set.
        lp.height=500;
        lp.width=500;
        //设置对话框大小
        dialogWindow.setAttributes(lp);
        Button btn_submit = (Button) popView.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(onClickListener);
        //设置窗口的内容页面

        dialog.setContentView(popView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));

        dialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
    }

    /**
     * Sends the rating as query parameters along with a sign value, which is the MD5 of a string
     * built from the same values. While the request runs, the loading view is on screen. Only a
     * response whose data.code is "0" closes the dialog and changes screen.
     */
    private void submit(String pf_ls,Integer rating,String content) {
        // The pieces are joined in a fixed order: key, content, order id, endpoint name, rating,
        // tags, user id. Reordering them or changing any value produces a different digest.
        String str_sing=HttpBase.URL_KEY+content+order_id.toString()+HttpBase.AddOrderAssess+rating.toString()+pf_ls+user_id.toString();
        String sign= MD5.md5(str_sing);
        String url= HttpBase.BASE_URL+HttpBase.AddOrderAssess;
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("order_id", order_id.toString());
        params.addQueryStringParameter("user_id", user_id.toString());
        params.addQueryStringParameter("star", rating.toString());
        params.addQueryStringParameter("content", content);
        params.addQueryStringParameter("tag", pf_ls);
        params.addQueryStringParameter("sign", sign);
        LoadingView.showLoading(activity,"正在提交评价");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The loading view is dismissed before parsing, so it closes even when the
                    // body is not valid JSON.
                    LoadingView.dismisDialog();
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject data=(JSONObject) jsonObject.get("data");
                    // The response must hold a "data" object. Its code is compared as the string
                    // "0", and any other code shows the server's msg text in a toast.
                    if(data.getString("code").equals("0")){
                        hide();
                        Intent intent=new Intent();
                        intent.putExtra("order_id",order_id);
                        intent.setClass(activity, OrderMessageActity.class);
                        activity.startActivity(intent);
                      // Finishing the host activity removes it from the back stack, so Back does
                      // not return to the rated order.
                      activity.finish();
                     }else{
                        Toast toast = Toast.makeText(activity, data.getString("msg"), Toast.LENGTH_SHORT);
                        toast.show();
                    }

                } catch (JSONException e) {
                    // On a parse failure the dialog stays open and the user gets no message.
                    e.printStackTrace();
                }
            }

            // A network failure only closes the loading view. The dialog stays open, so the user
            // can press submit again.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // 失败回调
                LoadingView.dismisDialog();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // 取消回调
            }

            @Override
            public void onFinished() {
                // 完成回调
            }
        });

    }

    //点击提交评价
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Joins the selected labels with commas and no trailing separator. For example,
            // ["A","B"] becomes "A,B" and a single label stays unchanged.
            String pf_ls = "";
            for(int i = 0; i < selectedTags.size(); i++) {
                if (i == 0){
                    pf_ls = selectedTags.get(i);
                } else {
                    pf_ls += "," + selectedTags.get(i);
                }
            }
            // intValue truncates the star value, so 3.5 stars are sent as 3.
            Float rating= ratingbar.getRating();
            String content=add_content.getText().toString();
            submit(pf_ls,rating.intValue(),content);
        }
    };
    public void show() {
        dialog.show();
    }

    //隐藏弹窗
    public void hide() {
        dialog.dismiss();
    }

    /**
     * Reuses the intent passed to the constructor, pointing it at OrderConfirmActivity. It closes
     * the dialog but keeps the current activity.
     */
    class info_click implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            intent.setClass(activity, OrderConfirmActivity.class);
            activity.startActivity(intent);
            hide();
        }
    }

    /**
     * Same as info_click, but it also finishes the host activity after closing the dialog.
     */
    class recording_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            intent.setClass(activity, OrderConfirmActivity.class);
            activity.startActivity(intent);
            hide();
            activity.finish();
        }
    }


    /**
     * Inflates one tag toggle, gives it the passed id and label, and appends it to wrapLayout. Its
     * click handler flips the state and keeps selectedTags in step.
     */
    public void getView(Integer id, String name) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final View view = LayoutInflater.from(activity).inflate(R.layout.score_item, null);
        TextView txt_name = (TextView) view.findViewById(R.id.txt_name);
        view.setId(id);
        txt_name.setText(name);
        // Both colours are resolved once per toggle and captured by the listener below.
        final int color_grey = activity.getResources().getColor(R.color.grey_txt_order);
        final int color_yellow= activity.getResources().getColor(R.color.yellow_txt);
        view.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                TextView flag = (TextView) view.findViewById(R.id.flag);
                TextView txt_name_c = (TextView) view.findViewById(R.id.txt_name);
                String  t_name=txt_name_c.getText().toString();
                // The hidden flag TextView holds the state. "0" means off, and any other text is
                // treated as on, which switches the toggle off on the next click.
                if(flag.getText().toString().equals("0")){
                    flag.setText("1");
                    txt_name_c.setBackgroundResource(R.drawable.textview_border_2);
                    txt_name_c.setTextColor(color_yellow);
                    // The label text is stored, not the view id, so the submitted tags are the
                    // visible labels.
                    selectedTags.add(t_name);
                }else{
                    flag.setText("0");
                    txt_name_c.setBackgroundResource(R.drawable.textview_border_1);
                    txt_name_c.setTextColor(color_grey);
                    // remove(Object) deletes the first equal entry. Each add is paired with a
                    // remove, so a label never appears twice.
                    selectedTags.remove(t_name);
                }

            }
        });

        wrapLayout.addView(view, layoutParams);

    }
}
