/*
 * Builds the share landing screen: a title bar with back button, an own-data cell from
 * m_app.m_current_share_handtes_data, and a partner cell that either offers a code dialog and a
 * list fetch or shows m_app.m_current_share_handtes_data_2. State lives in the application object
 * m_app, so after a sample fetch the screen relaunches to rebuild from it. When both data sets
 * have left and right saved, a start button (id 6000) calls nextAct, which ends in a server
 * notice, filled m_SlotData[0] and [1] and ShareResult. Action buttons disable themselves when
 * clicked; failure paths and EnableButton, which finds them by ids 3000 to 6000, re-enable them.
 */
package unbalance;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import jp.co.unbalance.tesou.R;

import org.json.JSONObject;

//! シェア トップ画面
public class ShareLanding extends InAppActivity
{
    /**
     * Taken from the launching intent's "slotno" extra in onCreate; 0 when the extra is absent.
     */
    int m_slotno = 0;	///< slot no
    /**
     * Y position, in scaled units, where the content block starts. onCreate centres the block in
     * the space below the 44-unit bar and then adds the bar height, so each content view is placed
     * at contentTop plus its own offset.
     */
    int contentTop;
    /**
     * Snapshot of m_app.m_LicenseNo taken early in onCreate.
     */
    int m_Save_License;
    /**
     * Root view passed to setContentView. Cells, overlays and the ad frame are its children, and
     * the change button and the ad callbacks remove views from it directly.
     */
    AbsoluteLayout main_layout = null;
    /**
     * Full-size, bottom-centred holder that receives the ad view while m_LicenseNo is 0.
     */
    FrameLayout frameLayout = null;
    HandTesData hand_data_0;
    HandTesData hand_data_1;
    /**
     * Cell for the user's own data. It stays null when m_current_share_handtes_data is null, which
     * is why ChangeDataCheck and onDestroy test it.
     */
    OneCellView m_cell_1 = null;
    /**
     * Cell for the partner side. The change button swaps in a fresh instance, so listeners and
     * onDestroy act on whichever instance is current.
     */
    OneCellView m_cell_2 = null;
    /**
     * Fade used by nextAct for the dimming overlay. Its end listener is what shows the rewarded
     * ad.
     */
    AlphaAnimation alpha_anim = null;


    /**
     * Builds the whole view tree in code with AbsoluteLayout and GetScaleVal-scaled coordinates.
     * It picks the partner cell variant from m_current_share_handtes_data_2 and m_history_count,
     * then sets the content view and may show the first-run help dialog.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Assigned before super.onCreate so that InAppActivity.onCreate already sees the screen as
        // not full screen.
        m_use_full_screen = false;
        super.onCreate(savedInstanceState);

        // One analytics event per creation, which includes the relaunch after a sample fetch.
        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "6_share");
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "landing");
        firebase.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT,params);

        // Both slots get fresh, initialised SlotData on every entry, so nothing from an earlier
        // result survives until nextAct or ShareStartCallback fills them again.
        m_app.m_SlotData[0] = new SlotData();
        m_app.m_SlotData[1] = new SlotData();
        m_app.m_SlotData[0].Init();
        m_app.m_SlotData[1].Init();
        m_Save_License = m_app.m_LicenseNo;
        // Both special cases give 10, so request_license stays 1 only when isAisyouShindan and
        // m_landing_mode are both false.
        request_license = 1;
        if(m_app.m_current_menu_data.isAisyouShindan()){
            request_license = 10;
        }else if (m_app.m_landing_mode){
            request_license = 10;
        }

        Intent intent = getIntent();
        m_slotno = intent.getIntExtra("slotno", 0);

        //チュートリアルかフラグクリア
        APPDATA app = (APPDATA)getApplication();
        app.m_tutorial = false;

        //親ビュー領域
        main_layout = new AbsoluteLayout(this);

        frameLayout = new FrameLayout(this);
        frameLayout.setBackgroundColor(Color.TRANSPARENT);
        // Gravity is set on both the layout and its params, which keeps the ad view at the bottom
        // centre of the screen.
        frameLayout.setForegroundGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frameParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

        //タイトルバー領域
        AbsoluteLayout bar_layout = new AbsoluteLayout(this);
        // Centres the content block: the free height is the display height minus the bar (44) and
        // the block height, halved. License 0, which also gets the ad view, uses a 486 block
        // instead of 436. If GetScaleVal returned its input and the display were 600 high,
        // (600-44-486)/2 gives 35, and adding the bar later gives a contentTop of 79.
        if(m_app.m_LicenseNo == 0){
            contentTop = (APPDATA.m_Display_Height - Lib.GetScaleVal(44) - Lib.GetScaleVal(486)) / 2;
        }else{
            contentTop = (APPDATA.m_Display_Height - Lib.GetScaleVal(44) - Lib.GetScaleVal(436)) / 2;
        }

        //背景
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.bar);
        imageView.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(320), Lib.GetScaleVal(44), Lib.GetScaleVal(0), Lib.GetScaleVal(0)));
        bar_layout.addView(imageView);

        //戻るボタン
        final ImageButton imgBackBtn = new ImageButton(this);
        // Drawn from an XML selector. The click handler picks the same destination as onKeyDown
        // does for the back key.
        imgBackBtn.setBackgroundResource(R.xml.bar_btn_moji_hitotu);
        imgBackBtn.setFocusable(true);
        bar_layout.addView(imgBackBtn);
        imgBackBtn.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(104), Lib.GetScaleVal(32), Lib.GetScaleVal(7), Lib.GetScaleVal(7)));
        imgBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isAisyouShindan is tested before shindan numbers 6 and 7, which go to
                // SelectMenuMotedo; anything else returns to SelectMenuOne. Each branch finishes
                // this activity after starting the next one.
                if (m_app.m_current_menu_data.isAisyouShindan()) { //相性診断の場合
                    final Intent intent = new Intent(ShareLanding.this, SelectMenuTwo.class);
                    startActivity(intent);
                    finish();
                }else if (m_app.m_current_menu_data.getShindanNo() == 6 || m_app.m_current_menu_data.getShindanNo() == 7){
                    final Intent intent = new Intent(ShareLanding.this, SelectMenuMotedo.class);
                    startActivity(intent);
                    finish();
                }else {
                    final Intent intent = new Intent(ShareLanding.this, SelectMenuOne.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        //背景画像
        bg2_view bgView = new bg2_view(this);
        // Added before any other child so it is drawn underneath; a ViewGroup draws its children
        // in the order they were added.
        main_layout.addView(bgView);

        //タイトルバーを親に追加
        main_layout.addView(bar_layout);

        //コンテンツ部分をタイトルバーの下に置く
        contentTop += Lib.GetScaleVal(44);

        // Index into MenuData.m_landing_sub_res and m_landing_res, so the shindan number must lie
        // within both arrays.
        int SHINDAN_ID = 0;

        // The content views, setContentView and the first-run help all sit inside this branch, so
        // they are built only when isAisyouShindan is true.
        if(m_app.m_current_menu_data.isAisyouShindan()) {    //相性診断の場合

            isMenuLicenceOK();

            ImageView sub_title_img = new ImageView(this);
            SHINDAN_ID = m_app.m_current_menu_data.getShindanNo();
            sub_title_img.setImageResource(MenuData.m_landing_sub_res[SHINDAN_ID]);
            sub_title_img.setLayoutParams(new AbsoluteLayout.LayoutParams(
                    Lib.GetScaleVal(320), Lib.GetScaleVal(37), Lib.GetScaleVal(0), contentTop + Lib.GetScaleVal(0)));
            main_layout.addView(sub_title_img);

            ImageView title_img = new ImageView(this);
            SHINDAN_ID = m_app.m_current_menu_data.getShindanNo();
            title_img.setImageResource(MenuData.m_landing_res[SHINDAN_ID]);
            title_img.setLayoutParams(new AbsoluteLayout.LayoutParams(
                    Lib.GetScaleVal(272), Lib.GetScaleVal(51), Lib.GetScaleVal(24), contentTop + Lib.GetScaleVal(39)));
            main_layout.addView(title_img);

            //こちら
            ImageView my_img = new ImageView(this);
            my_img.setImageResource(R.drawable.landing_usersub_share_main);
            // Label rows are 24 high. The own label at 95 ends at 119, where the own cell starts;
            // that 105-high cell ends at 224, just above the partner label at 225, whose cell
            // starts at 249.
            my_img.setLayoutParams(new AbsoluteLayout.LayoutParams(
                    Lib.GetScaleVal(320), Lib.GetScaleVal(24), Lib.GetScaleVal(0), contentTop + Lib.GetScaleVal(95)));
            main_layout.addView(my_img);

            //あいて
            ImageView partner_img = new ImageView(this);
            partner_img.setImageResource(R.drawable.landing_usersub_share_sub);
            partner_img.setLayoutParams(new AbsoluteLayout.LayoutParams(
                    Lib.GetScaleVal(320), Lib.GetScaleVal(24), Lib.GetScaleVal(0), contentTop + Lib.GetScaleVal(225)));
            main_layout.addView(partner_img);

            //自分のデータ
            if(m_app.m_current_share_handtes_data != null) {

                // Built only when own data exists; ChangeDataCheck and onDestroy check m_cell_1
                // for null because of this.
                m_cell_1 = new OneCellView(this);

                final UIButton input_btn = Lib.CreateButton(this,
                        R.drawable.landing_btn_share_mydata_s,
                        R.drawable.landing_btn_share_mydata_s_on,
                        R.drawable.landing_btn_share_mydata_s);

                // The frame has no contentTop term, unlike views placed directly on main_layout;
                // the button goes to the cell through SetDataLanding2 rather than to main_layout.
                input_btn.frame(Lib.GetScaleVal(178),Lib.GetScaleVal(60)+0,Lib.GetScaleVal(128),Lib.GetScaleVal(32));
                // Id 3000 is how EnableButton finds this button again after the dialog.
                input_btn.setId(3000);
                input_btn.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // Disabled first so a second tap cannot open another dialog. The "confirm"
                        // false argument sets this apart from the start-button confirmation, which
                        // passes true.
                        input_btn.setEnabled(false);
                        ShareTesouWindow dlg = new ShareTesouWindow();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("confirm", false);
                        dlg.setArguments(bundle);
                        dlg.show(getSupportFragmentManager(), "dialog");
                    }
                });

                m_cell_1.SetDataLanding2(this, true, m_app.m_current_share_handtes_data, input_btn);
                m_cell_1.setLayoutParams(new AbsoluteLayout.LayoutParams(
                        Lib.GetScaleVal(320), Lib.GetScaleVal(105), Lib.GetScaleVal(0), contentTop + Lib.GetScaleVal(119)));
                // Tapping the cell itself opens the same dialog with "edit" true and, unlike the
                // button, disables nothing.
                m_cell_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShareTesouWindow dlg = new ShareTesouWindow();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("edit", true);
                        dlg.setArguments(bundle);
                        dlg.show(getSupportFragmentManager(), "dialog");
                    }
                });
                main_layout.addView(m_cell_1);
            }

            // Three partner layouts. With no partner data and no history: code entry plus a trial
            // list button, a hint and a finger animation. With no partner data but some history:
            // code entry plus a history list. With partner data: the partner cell with a change
            // button.
            if (m_app.m_current_share_handtes_data_2 == null){ //相手のデータがない

                m_cell_2 = new OneCellView(this);
                // m_history_count of 0 selects the trial variant, whose list button fetches a
                // sample partner instead of history.
                if (m_app.m_history_count == 0){

                    final UIButton input_btn = Lib.CreateButton(this, R.drawable.landing_btn_share_code,
                            R.drawable.landing_btn_share_code_on,
                            R.drawable.landing_btn_share_code);
                    input_btn.frame(Lib.GetScaleVal(45),Lib.GetScaleVal(13)+0,Lib.GetScaleVal(230),Lib.GetScaleVal(33));
                    // Ids 4000 and 5000 are reused in each layout that offers code entry and a
                    // list, so EnableButton finds whichever pair is on screen.
                    input_btn.setId(4000);


                    final UIButton list_btn = Lib.CreateButton(this, R.drawable.landing_btn_share_list_trial,
                            R.drawable.landing_btn_share_list_trial_on,
                            R.drawable.landing_btn_share_list_trial);
                    list_btn.frame(Lib.GetScaleVal(45),Lib.GetScaleVal(57)+0,Lib.GetScaleVal(230),Lib.GetScaleVal(33));
                    list_btn.setId(5000);

                    input_btn.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            // Stays disabled until EnableButton runs, so code dialogs cannot
                            // stack.
                            input_btn.setEnabled(false);
                            ShareCodeWindow dlg = new ShareCodeWindow();
                            dlg.show(getSupportFragmentManager(), "dialog");
                        }
                    });

                    list_btn.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            list_btn.setEnabled(false);
                            // Requests a sample partner. A 200 reply is JSON whose "data" string
                            // is AES-decrypted into a second JSON holding ret; ret -1 means there
                            // is no sample and ends with an alert.
                            m_app.m_tesou_app.sendAPITesouGetSampleTesou(ShareLanding.this, APPDATA.get_share_data_to_uid(ShareLanding.this),
                                    new WebAPITesouTask.Callback() {
                                        @Override
                                        public void onFinished(WebAPITesouTask task,String resultString, int statusCode) {
                                            if (statusCode == 200) {
                                                try {
                                                    JSONObject json = new JSONObject(resultString);
                                                    {
                                                        String data = json.getString("data");
                                                        data = APPDATA.getAESDecrypt(data);
                                                        Lib.TRACE("DECRYPT = " + data);
                                                        json = new JSONObject(data);
                                                        int ret = json.getInt("ret");
                                                        if (ret == -1) {
                                                            AlertDialog.Builder dlg = new AlertDialog.Builder(ShareLanding.this);
                                                            dlg.setMessage("データがありません。");
                                                            dlg.setNeutralButton("OK", null);
                                                            dlg.create().show();
                                                            return;
                                                        }
                                                        // The inner "data" is Base64-decoded into the hand
                                                        // JSON and stored, with name, gameid, color and the
                                                        // sample flag, as the new partner data. ShareLanding
                                                        // then relaunches so that onCreate takes the
                                                        // partner-data branch.
                                                        m_app.m_current_share_handtes_data_2 = new HandTesData();
                                                        m_app.m_current_share_handtes_data_2.SetShareJSONData(new String(Base64.decode(json.getString("data"),Base64.DEFAULT)), json.getString("name"),json.getString("gameid"),json.getInt("color"),json.getBoolean("sample"));
                                                        m_app.m_current_share_handtes_data_2.SetSampleImage(ShareLanding.this);

                                                        Intent intent = new Intent(ShareLanding.this, ShareLanding.class);
                                                        startActivity(intent);
                                                        finish();
                                                    }
                                                } catch (Exception e) {
                                                    AlertDialog.Builder dlg = new AlertDialog.Builder(ShareLanding.this);
                                                    dlg.setMessage(R.string.ServerError);
                                                    dlg.setNeutralButton("OK", null);
                                                    dlg.create().show();
                                                    list_btn.setEnabled(true);
                                                }
                                            } else {
                                                // Status 403 is shown as maintenance and any other
                                                // non-200 status as a server error. This path and an
                                                // unreadable reply enable the list button again.
                                                if (statusCode == 403) {
                                                    //サーバメンテナンス
                                                    AlertDialog.Builder dlg = new AlertDialog.Builder(ShareLanding.this);
                                                    dlg.setMessage(R.string.ServerMente);
                                                    dlg.setNeutralButton("OK", null);
                                                    dlg.create().show();
                                                } else {
                                                    AlertDialog.Builder dlg = new AlertDialog.Builder(ShareLanding.this);
                                                    dlg.setMessage(R.string.ServerError);
                                                    dlg.setNeutralButton("OK", null);
                                                    dlg.create().show();
                                                }
                                                list_btn.setEnabled(true);
                                            }
                                        }
                                    });
                        }
                    });
                    // SetDataLandingShare places both buttons inside m_cell_2.
                    m_cell_2.SetDataLandingShare(this, input_btn, list_btn);
                    m_cell_2.setLayoutParams(new AbsoluteLayout.LayoutParams(
                            Lib.GetScaleVal(320), Lib.GetScaleVal(105), Lib.GetScaleVal(0), contentTop + Lib.GetScaleVal(249)));
                    main_layout.addView(m_cell_2);

                    UIImageView hint_img = new UIImageView(this);
                    hint_img.setImageResource(R.drawable.landing_hint_share_list_trial);
                    // Placed directly on main_layout at contentTop + 339, over the lower part of
                    // the partner cell, which spans 249 to 354.
                    hint_img.frame(Lib.GetScaleVal(40),contentTop + Lib.GetScaleVal(339),GetScaleVal(240),GetScaleVal(31));
                    main_layout.addView(hint_img);

                    ImageView yubi_anim = new ImageView(this);
                    yubi_anim.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(45), Lib.GetScaleVal(32), Lib.GetScaleVal(4), contentTop + Lib.GetScaleVal(288)));
                    yubi_anim.setBackgroundResource(R.anim.yubi_anim);
                    // The frame animation comes from the background set from R.anim.yubi_anim and
                    // is started once the view has been added.
                    AnimationDrawable frameAnimation = (AnimationDrawable) yubi_anim.getBackground();
                    main_layout.addView(yubi_anim);

                    frameAnimation.start();
                } else {

                    // With history present, the list button opens saved history instead of a
                    // sample, and a NEW badge may be added.
                    final UIButton input_btn = Lib.CreateButton(this, R.drawable.landing_btn_share_code,
                            R.drawable.landing_btn_share_code_on,
                            R.drawable.landing_btn_share_code);
                    input_btn.frame(Lib.GetScaleVal(45),Lib.GetScaleVal(13)+0,Lib.GetScaleVal(230),Lib.GetScaleVal(33));
                    input_btn.setId(4000);


                    final UIButton list_btn = Lib.CreateButton(this, R.drawable.landing_btn_share_list,
                            R.drawable.landing_btn_share_list_on,
                            R.drawable.landing_btn_share_list);
                    list_btn.frame(Lib.GetScaleVal(45),Lib.GetScaleVal(57)+0,Lib.GetScaleVal(230),Lib.GetScaleVal(33));
                    list_btn.setId(5000);

                    input_btn.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            input_btn.setEnabled(false);
                            ShareCodeWindow dlg = new ShareCodeWindow();
                            dlg.show(getSupportFragmentManager(), "dialog");
                        }
                    });

                    list_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            list_btn.setEnabled(false);
                            // On 200 the raw reply is passed unparsed to ShareSelectTesou as
                            // "my_history_json", and this activity finishes.
                            m_app.m_tesou_app.sendAPITesouGetHistory(ShareLanding.this, APPDATA.get_share_data_to_uid(ShareLanding.this),
                                    new WebAPITesouTask.Callback() {
                                        @Override
                                        public void onFinished(WebAPITesouTask task, String resultString, int statusCode) {
                                            if (statusCode == 200) {
                                                Intent intent = new Intent(ShareLanding.this, ShareSelectTesou.class);
                                                intent.putExtra("my_history_json", resultString);
                                                startActivity(intent);

                                                finish();
                                            } else {
                                                // Failures leave this screen open and re-enable the
                                                // list button after the alert.
                                                if (statusCode == 403) {
                                                    //サーバメンテナンス
                                                    AlertDialog.Builder dlg = new AlertDialog.Builder(ShareLanding.this);
                                                    dlg.setMessage(R.string.ServerMente);
                                                    dlg.setNeutralButton("OK", null);
                                                    dlg.create().show();
                                                } else {
                                                    AlertDialog.Builder dlg = new AlertDialog.Builder(ShareLanding.this);
                                                    dlg.setMessage(R.string.ServerError);
                                                    dlg.setNeutralButton("OK", null);
                                                    dlg.create().show();
                                                }
                                                list_btn.setEnabled(true);
                                            }
                                        }
                                    });
                        }
                    });
                    m_cell_2.SetDataLandingShare(this, input_btn, list_btn);
                    m_cell_2.setLayoutParams(new AbsoluteLayout.LayoutParams(
                            Lib.GetScaleVal(320), Lib.GetScaleVal(105), Lib.GetScaleVal(0), contentTop + Lib.GetScaleVal(249)));

                    // The badge sits at (259, 57) inside the cell's own m_layout, at the right end
                    // of the list button, which spans 45 to 275 horizontally.
                    if(m_app.m_new_count > 0){
                        UIImageView _new = new UIImageView(this);
                        _new.frame(Lib.GetScaleVal(259),Lib.GetScaleVal(57),GetScaleVal(18),GetScaleVal(18));
                        _new.setImageBitmap(getNewNumberBitmap(m_app.m_new_count));
                        m_cell_2.m_layout.addView(_new);
                    }

                    main_layout.addView(m_cell_2);
                }
            } else {    //データが取れている
                // The change button is passed into the partner cell through SetDataLanding. Its
                // handler rebuilds the partner side in place instead of relaunching the activity.
                final ImageButton change_btn = new ImageButton(this);
                change_btn.setBackgroundResource(R.xml.list_btn_change);
                change_btn.setFocusable(true);
                change_btn.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(134), Lib.GetScaleVal(30), Lib.GetScaleVal(172), Lib.GetScaleVal(64)));

                change_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears the partner data and removes the partner cell, the start button
                        // and the movie mark, which returns the screen to the no-partner layout.
                        m_app.m_current_share_handtes_data_2 = null;
                        main_layout.removeView(m_cell_2);

                        // The start button lives in bar_layout, not main_layout, so it is looked
                        // up and removed there.
                        UIButton startButton = (UIButton) bar_layout.findViewById(6000);
                        if(startButton != null){
                            bar_layout.removeView(startButton);
                        }
                        // Id 8888 is shared with nextAct's dimming view; the view that
                        // findViewById reaches first is the one removed.
                        UIImageView movieImg = (UIImageView) main_layout.findViewById(8888);
                        if(movieImg != null){
                            main_layout.removeView(movieImg);
                        }

                        // Rebuilt like the history branch of onCreate, with the plain list button
                        // whatever m_history_count is.
                        m_cell_2 = new OneCellView(ShareLanding.this);

                        final UIButton input_btn = Lib.CreateButton(ShareLanding.this, R.drawable.landing_btn_share_code,
                                R.drawable.landing_btn_share_code_on,
                                R.drawable.landing_btn_share_code);
                        input_btn.frame(Lib.GetScaleVal(45),Lib.GetScaleVal(13)+0,Lib.GetScaleVal(230),Lib.GetScaleVal(33));
                        input_btn.setId(4000);

                        final UIButton list_btn = Lib.CreateButton(ShareLanding.this, R.drawable.landing_btn_share_list,
                                R.drawable.landing_btn_share_list_on,
                                R.drawable.landing_btn_share_list);
                        list_btn.frame(Lib.GetScaleVal(45),Lib.GetScaleVal(57)+0,Lib.GetScaleVal(230),Lib.GetScaleVal(33));
                        list_btn.setId(5000);
                        input_btn.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                input_btn.setEnabled(false);
                                ShareCodeWindow dlg = new ShareCodeWindow();
                                dlg.show(getSupportFragmentManager(), "dialog");
                            }
                        });

                        list_btn.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                list_btn.setEnabled(false);
                                m_app.m_tesou_app.sendAPITesouGetHistory(ShareLanding.this, APPDATA.get_share_data_to_uid(ShareLanding.this),
                                        new WebAPITesouTask.Callback() {
                                            @Override
                                            public void onFinished(WebAPITesouTask task, String resultString, int statusCode) {
                                                if (statusCode == 200) {
                                                    Intent intent = new Intent(ShareLanding.this, ShareSelectTesou.class);
                                                    intent.putExtra("my_history_json", resultString);
                                                    startActivity(intent);

                                                    finish();
                                                } else {
                                                    if (statusCode == 403) {
                                                        //サーバメンテナンス
                                                        AlertDialog.Builder dlg = new AlertDialog.Builder(ShareLanding.this);
                                                        dlg.setMessage(R.string.ServerMente);
                                                        dlg.setNeutralButton("OK", null);
                                                        dlg.create().show();
                                                    } else {
                                                        AlertDialog.Builder dlg = new AlertDialog.Builder(ShareLanding.this);
                                                        dlg.setMessage(R.string.ServerError);
                                                        dlg.setNeutralButton("OK", null);
                                                        dlg.create().show();
                                                    }
                                                    list_btn.setEnabled(true);
                                                }
                                            }
                                        });
                            }
                        });
                        m_cell_2.SetDataLandingShare(ShareLanding.this, input_btn, list_btn);
                        m_cell_2.setLayoutParams(new AbsoluteLayout.LayoutParams(
                                Lib.GetScaleVal(320), Lib.GetScaleVal(105), Lib.GetScaleVal(0), contentTop + Lib.GetScaleVal(249)));

                        // Same NEW badge as in onCreate, computed from the current m_new_count.
                        if(m_app.m_new_count > 0){
                            UIImageView _new = new UIImageView(ShareLanding.this);
                            _new.frame(Lib.GetScaleVal(259),Lib.GetScaleVal(57),GetScaleVal(18),GetScaleVal(18));
                            _new.setImageBitmap(getNewNumberBitmap(m_app.m_new_count));
                            m_cell_2.m_layout.addView(_new);
                        }
                        main_layout.addView(m_cell_2);
                    }
                });
                m_cell_2 = new OneCellView(this);
                //サンプルで履歴がない場合は変更ボタンを出さない
                if (m_app.m_current_share_handtes_data_2.m_bSample && m_app.m_history_count == 0)
                {
                    // Passing null instead of change_btn leaves the cell without a change button.
                    m_cell_2.SetDataLanding(this, false, m_app.m_current_share_handtes_data_2, null);
                } else
                {
                    m_cell_2.SetDataLanding(this, false, m_app.m_current_share_handtes_data_2, change_btn);
                }

                m_cell_2.setLayoutParams(new AbsoluteLayout.LayoutParams(
                        Lib.GetScaleVal(320), Lib.GetScaleVal(105), Lib.GetScaleVal(0), contentTop + Lib.GetScaleVal(249)));
                main_layout.addView(m_cell_2);
            }

            //データ両方取れている
            if(m_app.m_current_share_handtes_data != null && m_app.m_current_share_handtes_data_2 != null){
                // The start button appears only when both the own and the partner data report
                // IsLeftRightTesouSave.
                if((m_app.m_current_share_handtes_data.IsLeftRightTesouSave()) && (m_app.m_current_share_handtes_data_2.IsLeftRightTesouSave())){

                    final UIButton btn = Lib.CreateButton(this,R.drawable.sharedata_btn_start,R.drawable.sharedata_btn_start_on,R.drawable.sharedata_btn_start);
                    btn.frame(Lib.GetScaleVal(85),contentTop + Lib.GetScaleVal(356),Lib.GetScaleVal(149),Lib.GetScaleVal(43));
                    // Added to bar_layout but placed with contentTop, so it shows in the content
                    // area; the change handler removes it from bar_layout by id 6000.
                    bar_layout.addView(btn);
                    btn.setId(6000);
                    btn.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            // Disabled at once. It is enabled again by nextAct when no ad is
                            // cached, or by EnableButton after the ad.
                            btn.setEnabled(false);

                            // Sample partners skip the confirmation dialog and go straight to
                            // nextAct, as do non-sample partners once get_share_start_msg_check
                            // returns false.
                            if (!m_app.m_current_share_handtes_data_2.m_bSample){
                                if(APPDATA.get_share_start_msg_check(ShareLanding.this)){
                                    ShareTesouWindow dlg = new ShareTesouWindow();
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("confirm", true);
                                    dlg.setArguments(bundle);
                                    dlg.show(getSupportFragmentManager(), "dialog");
                                }else{
                                    nextAct();
                                }
                            }else{
                                nextAct();
                            }
                        }
                    });

                    /**
                     * Loads a new rewarded ad asynchronously.
                     *
                     * @param context      the context used to make requests.
                     * @param adUnitId     the ad unit ID.
                     * @param adRequest    the {@link AdRequest} to use to load the ad.
                     * @param loadCallback the {@link RewardedAdLoadCallback} implementation for
                     *                     handling the callback progress of the load request.
                     */
                    if(m_app.rewardedVideoAd == null){
                        // With no rewarded ad cached in m_app, the start button stays unclickable
                        // until the load succeeds or fails. Either outcome makes it clickable
                        // again; a failed load leaves the cache null, so nextAct starts another
                        // load.
                        btn.setClickable(false);
                        RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {
                            @Override
                            public void onAdLoaded(@NonNull RewardedAd rewardedVideoAd) {
                                btn.setClickable(true);
                                m_app.rewardedVideoAd = rewardedVideoAd;
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                btn.setClickable(true);
                                m_app.rewardedVideoAd = null;
                            }
                        };

                        RewardedAd.load(this, APPDATA.m_VideoAdID,APPDATA.createAdRequest(),loadCallback);

                    }

                    //ここでムービーのマーク表示
                    if(!APPDATA.get_share_start_msg_check(ShareLanding.this) && !m_app.m_current_share_handtes_data_2.m_bSample){

                        // The movie mark appears only when start goes straight to nextAct and
                        // plays an ad. Id 8888 lets the change button remove it.
                        UIImageView mark = new UIImageView(ShareLanding.this);
                        mark.setImageResource(R.drawable.landing_mark_movie);
                        mark.setId(8888);
                        mark.frame(Lib.GetScaleVal(51),contentTop + Lib.GetScaleVal(359),Lib.GetScaleVal(46),Lib.GetScaleVal(34));
                        main_layout.addView(mark);
                    }
                }
            }
            //ヘルプボタン
            UIButton help_btn = Lib.CreateButton(this,R.drawable.icon_hint,R.drawable.icon_hint_on,R.drawable.icon_hint);
            // The help button at the top right of the content block opens the same help image as
            // the first-run dialog.
            help_btn.frame(Lib.GetScaleVal(293), contentTop + Lib.GetScaleVal(4), Lib.GetScaleVal(25), Lib.GetScaleVal(25));
            help_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SNSFirstMsgWindow dlg = new SNSFirstMsgWindow();
                    Bundle bundle = new Bundle();
                    bundle.putInt("image", R.drawable.shere_help);
                    bundle.putBoolean("flag", false);
                    dlg.setArguments(bundle);
                    dlg.show(getSupportFragmentManager(), "dialog");

                }
            });
            main_layout.addView(help_btn);

            if (m_app.m_LicenseNo == 0){
                //広告の表示
                frameLayout.addView(InAppActivity.getAdView(this));
            }
            // frameLayout is added last, so the ad frame is drawn above all earlier children.
            main_layout.addView(frameLayout, frameParams);
            setContentView(main_layout);

            // Shown after setContentView, so the dialog opens over the finished screen.
            if (APPDATA.get_share_first_msg_check(ShareLanding.this)) {
                //ダイアログの表示
                SNSFirstMsgWindow dlg = new SNSFirstMsgWindow();
                Bundle bundle = new Bundle();
                bundle.putInt("image", R.drawable.shere_help);
                bundle.putBoolean("flag", false);
                dlg.setArguments(bundle);
                dlg.show(getSupportFragmentManager(), "dialog");
            }
        }
    }

    //!戻るキー
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The menu key returns false so the system handles it. Back picks the menu screen by the
        // same rules as the title-bar button. Back and any other key return true, which consumes
        // the event.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (m_app.m_current_menu_data.isAisyouShindan()) {
                Intent intent = new Intent(this, SelectMenuTwo.class);
                startActivity(intent);
                finish();
            }else if(m_app.m_current_menu_data.getShindanNo() == 6 || m_app.m_current_menu_data.getShindanNo() == 7){
                Intent intent = new Intent(this, SelectMenuMotedo.class);
                startActivity(intent);
                finish();
            }else {
                Intent intent = new Intent(this, SelectMenuOne.class);
                startActivity(intent);
                finish();
            }
        }

        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on each return to the screen; for license 0 it adds the ad view
        // into frameLayout.
        if (m_app.m_LicenseNo == 0){
            //広告の表示
            frameLayout.addView(InAppActivity.getAdView(this));
        }
    }

    @Override
    protected void onDestroy()
    {
        // Releases both cells and drops the hand data references after super.onDestroy, then
        // detaches all views from main_layout and from the window's decor view.
        Lib.LogI2("onDestory() Landing");
        super.onDestroy();

        if(m_cell_1 != null)        	m_cell_1.release();
        if(m_cell_2 != null)        	m_cell_2.release();
        hand_data_0 = null;
        hand_data_1 = null;

        //整理
        main_layout.removeAllViews();

        final ViewGroup root = (ViewGroup) getWindow().getDecorView();
        root.removeAllViews();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        getSupportFragmentManager().findFragmentByTag("dialog");
    }

    /**
     * Re-enables whichever of the own-data (3000), code (4000), list (5000) and start (6000)
     * buttons is in the hierarchy, skipping absent ids. nextAct's ad callbacks call it when the
     * flow stays on this screen.
     */
    public void EnableButton()
    {
        UIButton input_btn = (UIButton)findViewById(3000);
        if(input_btn != null)
        {
            input_btn.setEnabled(true);
        }

        UIButton code_btn = (UIButton)findViewById(4000);
        if(code_btn != null)
        {
            code_btn.setEnabled(true);
        }

        UIButton list_btn = (UIButton)findViewById(5000);
        if(list_btn != null)
        {
            list_btn.setEnabled(true);
        }

        UIButton start_btn = (UIButton)findViewById(6000);
        if(start_btn != null)
        {
            start_btn.setEnabled(true);
        }
    }
    /**
     * Cuts one 36x36 tile from the R.drawable.shared_count sheet, which is laid out ten tiles per
     * row. The count is clamped to 1..20, so 0 shows tile 1 and 25 shows tile 20. For 13 the index
     * is 12, giving x = 2*36 = 72 and y = 1*36 = 36, so the tile from (72,36) to (108,72) is
     * copied. Coordinates are in pixels of the decoded sheet.
     */
    private Bitmap getNewNumberBitmap(int mNum) { //1～20 　NEWバナー
        int num;

        if (mNum < 1) {
            num = 1;
        } else if (mNum > 20) {
            num = 20;
        } else {
            num = mNum;
        }

        Bitmap NewBanner = BitmapFactory.decodeResource(this.getResources(), R.drawable.shared_count);
        Bitmap bitmap = Bitmap.createBitmap(36, 36, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        //カウント
        num -= 1;
        int x = (num % 10) * 36;
        int y = (num / 10) * 36;
        Rect dstRect = new Rect(0, 0, 36, 36);

        canvas.drawBitmap(NewBanner,
                new Rect(x, y, x + 36, y + 36),
                dstRect, null);

        // The sheet is recycled once its tile has been copied; only the 36x36 result is returned.
        NewBanner.recycle();

        return bitmap;
    }

    /**
     * Stores a new user name on the own data and redraws the own cell; does nothing when no own
     * cell was built.
     */
    public void ChangeDataCheck(String set_name){
        if (m_cell_1 != null){
            m_app.m_current_share_handtes_data.SetUserName(set_name);
            m_cell_1.UpdateLandingShare(this, m_app.m_current_share_handtes_data);
        }
    }

    /**
     * Runs the start. Non-sample partners dim the screen and then see the cached rewarded ad;
     * sample partners notify the server directly. On success, m_SlotData[0] holds the own data,
     * m_SlotData[1] the partner, and ShareResult opens.
     */
    public void nextAct(){

        // Looked up by id 6000 and used only when no ad is cached.
        final UIButton start_btn = (UIButton)findViewById(6000);

        if (!m_app.m_current_share_handtes_data_2.m_bSample) {

            FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(this);
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "6_share");
            params.putString(FirebaseAnalytics.Param.ITEM_ID, "btn_movie");
            firebase.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT,params);

            // With no ad cached, this re-enables start, begins a load and returns; the user must
            // press start again once the ad has loaded.
            if (m_app.rewardedVideoAd == null) {
                start_btn.setEnabled(true);
                //広告が読み込まれていなければ、広告読み込みだけ行う
                RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedVideoAd) {
                        m_app.rewardedVideoAd = rewardedVideoAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        m_app.rewardedVideoAd = null;
                    }
                };
                RewardedAd.load(this,APPDATA.m_VideoAdID, APPDATA.createAdRequest(), loadCallback);
                return;
            }

            // Full-screen overlay that shares id 8888 with the movie mark; the ad callbacks remove
            // it when the flow stays on this screen.
            final View view = new View(this);
            view.setId(8888);

            // Fades from 0 to 0.5 over 1000 ms. Together with the 50% black background this
            // darkens the screen, and the ad is shown only when the fade ends.
            alpha_anim = new AlphaAnimation(0.0f, 0.5f);
            alpha_anim.setDuration(1000);
            alpha_anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    Lib.Trace("onAnimationStart");
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    Lib.Trace("onAnimationRepeat");
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Lib.Trace("onAnimationEnd");
                    animation.reset();

                    // Decides what follows the ad. A reward leads to the server notice and
                    // ShareResult; otherwise the overlay is removed and the buttons are
                    // re-enabled. A new ad load starts on both dismissal and failure, refilling
                    // m_app.rewardedVideoAd for the next start.
                    FullScreenContentCallback currentCallback = new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {

                            if(m_app.m_reward){
                                // The reply status is not checked: the slots are filled and
                                // ShareResult opened whatever the server returns.
                                m_app.m_tesou_app.sendAPITesouNotifyGetTesou(null,APPDATA.get_share_data_to_uid(ShareLanding.this),m_app.m_current_share_handtes_data_2.getGameID(),
                                        new WebAPITesouTask.Callback()
                                        {
                                            @Override
                                            public void onFinished(WebAPITesouTask task,String resultString, int statusCode)
                                            {
                                                // Slot 0 takes the own data and slot 1 the partner.
                                                // Each gets getKoutensei, the user name and
                                                // isRightTesouJSON of that same getKoutensei value.
                                                m_app.m_SlotData[0].SetJSONWithTe(m_app.m_current_share_handtes_data.getKoutensei(),m_app.m_current_share_handtes_data.GetUserName(),m_app.m_current_share_handtes_data.isRightTesouJSON(m_app.m_current_share_handtes_data.getKoutensei()));
                                                m_app.m_SlotData[1].SetJSONWithTe(m_app.m_current_share_handtes_data_2.getKoutensei(),m_app.m_current_share_handtes_data_2.GetUserName(),m_app.m_current_share_handtes_data_2.isRightTesouJSON(m_app.m_current_share_handtes_data_2.getKoutensei()));

                                        Intent intent = new Intent(ShareLanding.this, ShareResult.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });

                            }else{
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(view != null){
                                            main_layout.removeView(view);
                                        }
                                        EnableButton();
                                    }
                                });
                            }
                            // Runs after either branch above, so the cache is refilled even when
                            // ShareResult has been started.
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    /**
                                     * Loads a new rewarded ad asynchronously.
                                     *
                                     * @param context      the context used to make requests.
                                     * @param adUnitId     the ad unit ID.
                                     * @param adRequest    the {@link AdRequest} to use to load the ad.
                                     * @param loadCallback the {@link RewardedAdLoadCallback} implementation for
                                     *                     handling the callback progress of the load request.
                                     */

                                    RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {
                                        @Override
                                        public void onAdLoaded(@NonNull RewardedAd rewardedVideoAd) {
                                            m_app.rewardedVideoAd = rewardedVideoAd;
                                        }

                                        @Override
                                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                                            m_app.rewardedVideoAd = null;
                                        }
                                    };
                                    RewardedAd.load(ShareLanding.this, APPDATA.m_VideoAdID, APPDATA.createAdRequest(), loadCallback);
                                }
                            });
                        }
                        // If the ad cannot show, the screen returns to its state before start, and
                        // a fresh ad is requested.
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError)
                        {
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if(view != null){
                                        main_layout.removeView(view);
                                    }
                                    EnableButton();
                                }
                            });
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    /**
                                     * Loads a new rewarded ad asynchronously.
                                     *
                                     * @param context      the context used to make requests.
                                     * @param adUnitId     the ad unit ID.
                                     * @param adRequest    the {@link AdRequest} to use to load the ad.
                                     * @param loadCallback the {@link RewardedAdLoadCallback} implementation for
                                     *                     handling the callback progress of the load request.
                                     */

                                    RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {
                                        @Override
                                        public void onAdLoaded(@NonNull RewardedAd rewardedVideoAd) {
                                            m_app.rewardedVideoAd = rewardedVideoAd;
                                        }

                                        @Override
                                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                                            m_app.rewardedVideoAd = null;
                                        }
                                    };
                                    RewardedAd.load(ShareLanding.this, APPDATA.m_VideoAdID, APPDATA.createAdRequest(), loadCallback);
                                }
                            });
                        }
                    };
                    // Set before show, so dismissal and failure are delivered to currentCallback.
                    m_app.rewardedVideoAd.setFullScreenContentCallback(currentCallback);

                    // Called when the user earns a reward.
                    OnUserEarnedRewardListener listener = new OnUserEarnedRewardListener()
                    {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem)
                        {
                            // m_reward is set only for a non-zero reward amount, and
                            // onAdDismissedFullScreenContent reads it to choose its branch.
                            if(rewardItem.getAmount() != 0){
                                m_app.m_reward = true;
                            }
                        }
                    };
                    m_app.rewardedVideoAd.show(ShareLanding.this,listener);
                }
            });

            view.setBackgroundColor(Color.argb(128, 0, 0, 0));
            view.setAnimation(alpha_anim);
            main_layout.addView(view);

            view.startAnimation(alpha_anim);
        }
        else{
            // Sample partners skip the ad. As in the reward path, the reply status is not checked
            // before both slots are filled and ShareResult opens.
            m_app.m_tesou_app.sendAPITesouNotifyGetTesou(null,APPDATA.get_share_data_to_uid(ShareLanding.this),m_app.m_current_share_handtes_data_2.getGameID(),
                    new WebAPITesouTask.Callback()
                    {
                        @Override
                        public void onFinished(WebAPITesouTask task,String resultString, int statusCode)
                        {
                                m_app.m_SlotData[0].SetJSONWithTe(m_app.m_current_share_handtes_data.getKoutensei(),m_app.m_current_share_handtes_data.GetUserName(),m_app.m_current_share_handtes_data.isRightTesouJSON(m_app.m_current_share_handtes_data.getKoutensei()));
                                m_app.m_SlotData[1].SetJSONWithTe(m_app.m_current_share_handtes_data_2.getKoutensei(),m_app.m_current_share_handtes_data_2.GetUserName(),m_app.m_current_share_handtes_data_2.isRightTesouJSON(m_app.m_current_share_handtes_data_2.getKoutensei()));

                        Intent intent = new Intent(ShareLanding.this, ShareResult.class);
                        startActivity(intent);
                        finish();
                    }
            });
        }
    }

}
