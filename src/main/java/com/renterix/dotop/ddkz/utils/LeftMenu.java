/*
 * Builds the left slide-out menu for each of the two app roles and wires every menu entry to a
 * screen. initSlideView builds the user menu, whose entries all pass through
 * startActivityAfterLogin, so a signed-out user (user id 0) is sent to LoginActivity instead.
 * initSlideView2 builds the master menu, whose entries start their screens directly. Both show the
 * stored login name, load the avatar asynchronously into img_top, and return a new left-side
 * XCSlideView sized to 7/9 of the screen width. Switching roles stores role_type in the "dd_user"
 * preferences: 2 when going to the master screen, 1 when going back.
 */
package com.renterix.dotop.ddkz.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.renterix.dotop.ddkz.MainActivity;
import com.renterix.dotop.ddkz.MasterActivity;
import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.XCSlideView;
import com.renterix.dotop.ddkz.activity.InvitePrizesActivity;
import com.renterix.dotop.ddkz.activity.LoginActivity;
import com.renterix.dotop.ddkz.activity.MyCouponActivity;
import com.renterix.dotop.ddkz.activity.MyEquipmentActivity;
import com.renterix.dotop.ddkz.activity.MyWalletActivity;
import com.renterix.dotop.ddkz.activity.OpinionActivity;
import com.renterix.dotop.ddkz.activity.OrderListActivty;
import com.renterix.dotop.ddkz.activity.SetActivity;
import com.renterix.dotop.ddkz.activity.UserActivity;

import de.hdodenhof.circleimageview.CircleImageView;

public class LeftMenu {


    /**
     * Set to the passed-in view at the start of each init method, then replaced by the newly
     * created XCSlideView at its end. The master menu's click handlers read it at click time, so
     * they act on whichever menu was created last.
     */
    private XCSlideView mSlideViewLeft;
    private XCSlideView mSlideViewTop;
    private Activity mActivity;
    private Context mContext;
    /**
     * Public, and points at the name label of whichever menu was inflated last.
     */
    public TextView txt_name;


    /**
     * Only stores the context and activity; both init methods use their own context and activity
     * arguments instead.
     */
    public LeftMenu(Context context, AppCompatActivity activity){
        this.mContext=context;
        mActivity=activity;
    }

    /**
     * Starts i if a user is logged in, otherwise reroutes the same intent, with its extras, to
     * LoginActivity. The caller's activity a is finished only in the logged-in branch, and only
     * when the intent carries flag 1.
     */
    public void startActivityAfterLogin(Context c,Intent i,Activity a){
        Integer user_id=MyApplication.getInstance().getUser_id();
        // A user id of 0 means not logged in. For example, tapping the wallet entry while signed
        // out opens LoginActivity with className set to MyWalletActivity's full class name.
        if(user_id==0){
            ComponentName comp=new ComponentName(c,LoginActivity.class);
            // i must already carry an explicit component (set through setClass), or getComponent()
            // returns null here. The intended class name is saved before setComponent overwrites
            // it.
            i.putExtra("className", i.getComponent().getClassName());
            i.setComponent(comp);
            c.startActivity(i);
        }else{
            c.startActivity(i);
            // getExtras() needs at least one extra on the intent; every caller in this class puts
            // "flag". Flag 1 comes only from the switch-to-master entry. It finishes the current
            // activity and records role_type 2 both in the preferences and in MyApplication.
            if(i.getExtras().getInt("flag",0)==1){
                a.finish();
                SharedPreferences sp = c.getSharedPreferences("dd_user", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("role_type", 2);
                MyApplication.getInstance().setRole_type(2);
                editor.commit();
            }
        }
    }

   public CircleImageView img_top;
    /**
     * Inflates the user menu, fills in the name and avatar, attaches a handler to each entry, and
     * wraps the view in a new XCSlideView. The width and height arguments are overwritten with the
     * screen size.
     */
    public XCSlideView initSlideView(final Context context, final Activity activity, int i, int j, XCSlideView slideViewLeft) {

    this.mSlideViewLeft = slideViewLeft;

    // The incoming i and j are replaced by the screen width and height, so only the screen decides
    // the menu width.
    i=DensityUtil.getScreenWidthAndHeight(context)[0];
    j=DensityUtil.getScreenWidthAndHeight(context)[1];

    View view = LayoutInflater.from(context).inflate(R.layout.layout_slideview, null);
    String name=MyApplication.getInstance().getLogin_name();
    String headpic=MyApplication.getInstance().getHeadpic();

      img_top=(CircleImageView)view.findViewById(R.id.iv_user);

    LinearLayout order_record=(LinearLayout)view.findViewById(R.id.order_record);
    LinearLayout coupon=(LinearLayout)view.findViewById(R.id.coupon);
    LinearLayout my_wallet=(LinearLayout)view.findViewById(R.id.my_wallet);
    LinearLayout invite_prize=(LinearLayout)view.findViewById(R.id.invite_prizes);
    LinearLayout service_center=(LinearLayout)view.findViewById(R.id.service_center);
    LinearLayout switch_master=(LinearLayout)view.findViewById(R.id.switch_master);
    ImageView img_set=(ImageView)view.findViewById(R.id.img_set);
    LinearLayout tologin=(LinearLayout)view.findViewById(R.id.tologin);
    txt_name=(TextView) view.findViewById(R.id.txt_tologin);
        // name must be non-null. An empty name leaves the layout's own text on the label.
        if(!name.equals("")){
            txt_name.setText(name);
        }
        // Sets is_login to 1 every time the menu is built, whatever the stored user id.
        MyApplication.getInstance().setIs_login(1);
    if(!headpic.equals("")){
        // Glide loads the image asynchronously. The bitmap is applied in the callback, which reads
        // the img_top field at the moment the image arrives.
        Glide.with(context).load(headpic).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                img_top.setImageBitmap(bitmap);
            }
        });
    }
    // Cleared once the current headpic has been requested above.
    MyApplication.getInstance().setChange_head(false);//只有修改了头像，这个变量才是true

    // Profile entry: flag 3 is not 1, so a logged-in user reaches UserActivity and the current
    // activity stays open. A signed-out user is sent to login.
    tologin.setOnClickListener(new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            Intent i=new Intent();

            i.putExtra("flag",3);//不登录，直接去修改资料
            i.putExtra("role_type",1);//必须是注册为1，登录为0
            i.setClass(context,UserActivity.class);
            startActivityAfterLogin(context,i,activity);
        }
    });
    // This entry and the wallet, coupon, invite and service entries below all send flag 0. In
    // startActivityAfterLogin, that value matters only because it is not 1.
    order_record.setOnClickListener(new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            Intent i=new Intent();
            i.putExtra("flag",0);//0表示没有经过预登录
            i.setClass(context,OrderListActivty.class);
            startActivityAfterLogin(context,i,activity);
        }
    });
    my_wallet.setOnClickListener(new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            Intent i=new Intent();
            i.putExtra("flag",0);//0表示没有经过预登录
            i.setClass(context, MyWalletActivity.class);
            startActivityAfterLogin(context,i,activity);
        }
    });
    coupon.setOnClickListener(new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            Intent i=new Intent();
            i.putExtra("flag",0);//0表示没有经过预登录
            i.setClass(context, MyCouponActivity.class);
            startActivityAfterLogin(context,i,activity);
        }
    });
    invite_prize.setOnClickListener(new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            Intent i=new Intent();
            i.putExtra("flag",0);//0表示没有经过预登录
            i.setClass(context,InvitePrizesActivity.class);
            startActivityAfterLogin(context,i,activity);
        }
    });
    service_center.setOnClickListener(new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            Intent i=new Intent();
            i.putExtra("flag",0);//0表示没有经过预登录
            i.setClass(context, OpinionActivity.class);
            startActivityAfterLogin(context,i,activity);
        }
    });
    // With flag 1, a logged-in user gets MasterActivity, the current activity is finished, and
    // role_type 2 is stored. A signed-out user is sent to login instead, and nothing is finished
    // or stored.
    switch_master.setOnClickListener(new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            Intent i=new Intent();
            i.setClass(context, MasterActivity.class);
            i.putExtra("flag",1);//1表示配完登录
            startActivityAfterLogin(context,i,activity);
        }
    });

    // Passes activity_name "user"; the master menu's settings entry passes "master".
    img_set.setOnClickListener(new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            Intent intent=new Intent();
            intent.setClass(context, SetActivity.class);
            intent.putExtra("activity_name","user");
            intent.putExtra("flag",0);//0表示没有经过预登录
            startActivityAfterLogin(context,intent,activity);
        }
    });

    // A new XCSlideView replaces the one passed in. The width uses integer arithmetic: a 1080 px
    // screen gives 1080 * 7 / 9 = 840 px.
    this.mSlideViewLeft = XCSlideView.create(activity, XCSlideView.Positon.LEFT);
    this.mSlideViewLeft.setMenuView(activity, view);
    this.mSlideViewLeft.setMenuWidth(i * 7 / 9);
    return this.mSlideViewLeft;
}


    /**
     * Builds the master menu the same way as initSlideView but from layout_slideview_master. Its
     * entries start their activities directly, with no login check and no flag extra.
     */
    public XCSlideView initSlideView2(final Context context, final Activity activity, int i, int j,
                                      XCSlideView slideViewLeft) {
        this.mSlideViewLeft = slideViewLeft;
        i=DensityUtil.getScreenWidthAndHeight(context)[0];
        j=DensityUtil.getScreenWidthAndHeight(context)[1];

        View view = LayoutInflater.from(context).inflate(R.layout.layout_slideview_master, null);
        String name = MyApplication.getInstance().getLogin_name();
        String headpic = MyApplication.getInstance().getHeadpic();

      txt_name  =(TextView) view.findViewById(R.id.txt_tologin);
      img_top=(CircleImageView)view.findViewById(R.id.iv_user);
        LinearLayout order_record = (LinearLayout) view.findViewById(R.id.order_record);
        LinearLayout my_equipment = (LinearLayout) view.findViewById(R.id.my_equipment);
        LinearLayout my_wallet = (LinearLayout) view.findViewById(R.id.my_wallet);
        LinearLayout invite_prize = (LinearLayout) view.findViewById(R.id.invite_prizes);
        LinearLayout service_center = (LinearLayout) view.findViewById(R.id.service_center);
        LinearLayout switch_user = (LinearLayout) view.findViewById(R.id.switch_user);
        ImageView img_set=(ImageView)view.findViewById(R.id.img_set);

        LinearLayout tologin=(LinearLayout)view.findViewById(R.id.tologin);


         txt_name  =(TextView) view.findViewById(R.id.txt_tologin);
        if (!name.equals("")) {
            txt_name.setText(name);
        }
        // As in the user menu, building the menu sets is_login to 1.
        MyApplication.getInstance().setIs_login(1);
        if(!headpic.equals("")){
            Glide.with(context).load(headpic).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                    img_top.setImageBitmap(bitmap);
                }
            });
        }
        MyApplication.getInstance().setChange_head(false);
        // Closes the menu first if it is showing. It then opens UserActivity with role_type 2,
        // where the user menu's profile entry sends role_type 1.
        tologin.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if(LeftMenu.this.mSlideViewLeft.isShow()){
                    LeftMenu.this.mSlideViewLeft.dismiss();
                }
                Intent i=new Intent();
                i.putExtra("role_type",2);
                i.setClass(context,UserActivity.class);
                context.startActivity(i);
            }
        });
        // This entry only closes the menu; it starts no activity.
        order_record.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if(LeftMenu.this.mSlideViewLeft.isShow()){
                    LeftMenu.this.mSlideViewLeft.dismiss();
                }
            }
        });
        // The wallet, invite, equipment and service entries start their screens directly and leave
        // the menu as it is.
        my_wallet.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent i=new Intent();
                i.setClass(context, MyWalletActivity.class);
                context.startActivity(i);
            }
        });
        invite_prize.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent i=new Intent();
                i.setClass(context, InvitePrizesActivity.class);
                context.startActivity(i);
            }
        });
        my_equipment.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent i=new Intent();
                i.setClass(context, MyEquipmentActivity.class);
                context.startActivity(i);
            }
        });
        service_center.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent i=new Intent();
                i.setClass(context, OpinionActivity.class);
                context.startActivity(i);
            }
        });
        // Reverse of the user menu's switch-to-master entry. It commits role_type 1 to the
        // preferences and to MyApplication, opens MainActivity, then finishes the current
        // activity.
        switch_user.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                SharedPreferences sp=context.getSharedPreferences("dd_user",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor=sp.edit();
                editor.putInt("role_type",1);
                MyApplication.getInstance().setRole_type(1);
                editor.commit();
                Intent i=new Intent();
                i.setClass(context, MainActivity.class);
                context.startActivity(i);
                activity.finish();
            }
        });
        // The settings screen starts first; role_type 1 is then committed only to the "dd_user"
        // preferences, and MyApplication's role_type is not changed here.
        img_set.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent=new Intent();
                intent.putExtra("activity_name","master");
                intent.setClass(context, SetActivity.class);
                context.startActivity(intent);
                SharedPreferences sp=context.getSharedPreferences("dd_user",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor=sp.edit();
                editor.putInt("role_type",1);
                editor.commit();
            }
        });
        // Same sizing as the user menu: 7/9 of the screen width, rounded down by integer division.
        this.mSlideViewLeft = XCSlideView.create(activity, XCSlideView.Positon.LEFT);
        this.mSlideViewLeft.setMenuView(activity, view);
        this.mSlideViewLeft.setMenuWidth(i * 7 / 9);
        return this.mSlideViewLeft;
    }
}
