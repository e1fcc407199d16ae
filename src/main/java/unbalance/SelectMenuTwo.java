/*
 * Builds the second menu screen by hand and routes each tap either to a diagnosis landing page or
 * to the hand-sharing flow. onCreate places every view at absolute scaled coordinates computed
 * from one vertical offset, menu_top. Four menu buttons store a menu entry on the application
 * object, log an analytics event and start Landing. The share button uploads the saved hand file
 * when needed and receives the result in onFinished, which then calls goShareLanding to fetch the
 * shared hand and open ShareLanding. m_sns_btn stays disabled while a request is pending and is
 * re-enabled on each error path.
 */
package unbalance;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.firebase.analytics.FirebaseAnalytics;

import jp.co.unbalance.tesou.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own WebAPITesouTask callback, so the upload started from the share button reports
 * back through onFinished on this activity.
 */
public class SelectMenuTwo extends TesouActivity implements WebAPITesouTask.Callback {

    APPDATA m_app = null;
    /**
     * Kept as a field so both network callbacks can re-enable it after a failure.
     */
    ImageButton m_sns_btn = null;
    WebAPITesouTask m_web_task = null;
    /**
     * Read from the "mode" intent extra, defaulting to 0 when the extra is absent.
     */
    int m_mode;
    AbsoluteLayout main_layout = null;
    /**
     * Holds the ad view. Both onCreate and onResume add to it.
     */
    FrameLayout frameLayout = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        m_mode = intent.getIntExtra("mode", 0);

        m_app = (APPDATA) this.getApplication();

        // Mode 0 clears the first PNG buffer, recreates and initialises both slot entries, and
        // resets both change flags. Any other mode keeps the existing slot data.
        if( m_mode == 0 ){
            APPDATA.m_PNGDATA_1              = null;
            APPDATA.m_SlotData[0]            = new SlotData();
            APPDATA.m_SlotData[1]            = new SlotData();
            APPDATA.m_SlotData[0].Init();
            APPDATA.m_SlotData[1].Init();
            APPDATA.m_bChangeTesou_1            = false;
            APPDATA.m_bChangeTesou_2		= false;
        }

        int menu_top = (APPDATA.m_Display_Height - Lib.GetScaleVal(480)) / 2;
        int display_height = APPDATA.m_Display_Height;
        // The height is capped at 569 scaled units, so on tall screens the menu is centred in that
        // band rather than on the full display.
        if (display_height > Lib.GetScaleVal(569)) {
            display_height = Lib.GetScaleVal(569);
        }

        // License 0, which is also the only case given an ad view, reserves 94 instead of 44 units
        // above the 436-unit box. Where GetScaleVal returns its argument and the display is capped
        // at 569, this gives (569 − 94 − 436) / 2 = 19 with integer division, against (569 − 44 −
        // 436) / 2 = 44 for other licenses.
        if (m_app.m_LicenseNo == 0) {
            menu_top = (display_height - Lib.GetScaleVal(94) - Lib.GetScaleVal(436)) / 2;
        }else {
            menu_top = (display_height - Lib.GetScaleVal(44) - Lib.GetScaleVal(436)) / 2;
        }

        main_layout = new AbsoluteLayout(this);
        AbsoluteLayout bar_layout = new AbsoluteLayout(this);
        AbsoluteLayout menu_layout = new AbsoluteLayout(this);
        AbsoluteLayout ad_layout = new AbsoluteLayout(this);

        // Views added later draw over earlier ones, so the background goes in first and the bars
        // and buttons are added after it.
        bg2_view bg2 = new bg2_view(this);
        main_layout.addView(bg2);
        ImageView imageView2 = new ImageView(this);
        // 画像生成
        imageView2.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(320), Lib.GetScaleVal(436), Lib.GetScaleVal(0), menu_top + Lib.GetScaleVal(44) ));
        // The 436-unit box starts 44 below menu_top, so it ends at menu_top + 480. The top frame
        // covers 44–92 and the bottom frame covers 432–480 of that same span.
        imageView2.setImageResource(R.drawable.menu_box_smps_v2);
        main_layout.addView(imageView2);

        ImageView imageView = new ImageView(this);
        // 画像を設定
        imageView.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(320), Lib.GetScaleVal(48), Lib.GetScaleVal(0), menu_top + Lib.GetScaleVal(44)));
        imageView.setImageResource(R.drawable.menu_bg_flame_top);
        main_layout.addView(imageView);

        ImageView imageView_F = new ImageView(this);
        // 画像を設定
        imageView_F.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(320), Lib.GetScaleVal(48), Lib.GetScaleVal(0), menu_top + Lib.GetScaleVal(432)));
        imageView_F.setImageResource(R.drawable.menu_bg_flame_bottom);
        main_layout.addView(imageView_F);

        APPDATA _app = (APPDATA) this.getApplication();
        // 画像を設定
        ImageView ivTitle = new ImageView(this);
        ivTitle.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(183), Lib.GetScaleVal(33), Lib.GetScaleVal(69), menu_top + Lib.GetScaleVal(48) ));
        ivTitle.setImageResource(R.drawable.sub_menu_10);
        main_layout.addView(ivTitle);

        int licenseNo = m_app.m_LicenseNo;

        ImageView bar_top = new ImageView(this);
        // 画像を設定
        bar_top.setImageResource(R.drawable.bar);
        // The bar is pinned at y = 0, independent of menu_top, so it stays at the top while the
        // menu shifts.
        bar_top.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(320), Lib.GetScaleVal(44), Lib.GetScaleVal(0), Lib.GetScaleVal(0)));
        bar_layout.addView(bar_top);

        ImageButton back_btn = new ImageButton(this);
        back_btn.setBackgroundResource(R.xml.bar_btn_moji_hitotu);
        back_btn.setFocusable(true);
        back_btn.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(104), Lib.GetScaleVal(32), Lib.GetScaleVal(7), Lib.GetScaleVal(7)));
        bar_layout.addView(back_btn);
        // Returns to SelectMenu and finishes this activity, the same path the hardware back key
        // takes in onKeyDown.
        back_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), SelectMenu.class);
                startActivity(intent);
                finish();
            }
        });
        main_layout.addView(bar_layout);


        main_layout.addView(menu_layout);

        // menu_layout is itself offset 44 units down, and child coordinates are relative to it. A
        // button at 158 + menu_top therefore appears at 202 + menu_top in main_layout, matching
        // the box that starts at menu_top + 44.
        menu_layout.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(320), Lib.GetScaleVal(480), Lib.GetScaleVal(0),Lib.GetScaleVal(44)));

        ImageButton imageButton10 = new ImageButton(this);
        imageButton10.setBackgroundResource(R.xml.btn_menu_10_v2);
        imageButton10.setFocusable(true);
        imageButton10.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(222), Lib.GetScaleVal(66), Lib.GetScaleVal(49), Lib.GetScaleVal(158) + menu_top ));
        menu_layout.addView(imageButton10);
        imageButton10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen entry is stored on the shared application object before Landing
                // starts, and it is also the source of the analytics item id below.
                m_app.m_current_menu_data = m_app.getMenuData( 10 );

                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance( SelectMenuTwo.this );
                // ショップイベント計測：相性診断(当日)
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "0_compatibility");
                // The item id comes from the menu entry together with the current license number.
                params.putString(FirebaseAnalytics.Param.ITEM_ID, m_app.m_current_menu_data.getShindanItem(SelectMenuTwo.this, m_app.m_LicenseNo));
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);


                Intent intent = new Intent( SelectMenuTwo.this, Landing.class);
                startActivity(intent);
                finish();
            }
        });

        ImageButton imageButton11 = new ImageButton(this);
        imageButton11.setBackgroundResource(R.xml.btn_menu_11);
        imageButton11.setFocusable(true);
        // Placed at y 243; 243 + 63 = 306 is where button 13 starts, and 306 + 42 = 348 is where
        // button 12 starts. On screen the order is therefore 10, 11, 13, 12.
        imageButton11.setLayoutParams(new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(222), Lib.GetScaleVal(63), Lib.GetScaleVal(49), Lib.GetScaleVal(243) + menu_top ) );
        menu_layout.addView(imageButton11);
        imageButton11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as menu 10, with entry 11.
                m_app.m_current_menu_data = m_app.getMenuData( 11 );

                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance( SelectMenuTwo.this );
                // ショップイベント計測
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "0_compatibility");
                params.putString(FirebaseAnalytics.Param.ITEM_ID, m_app.m_current_menu_data.getShindanItem(SelectMenuTwo.this, m_app.m_LicenseNo));
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);


                Intent intent = new Intent( SelectMenuTwo.this, Landing.class);
                startActivity(intent);
                finish();
            }
        });

        ImageButton imageButton12 = new ImageButton(this);
        imageButton12.setBackgroundResource(R.xml.btn_menu_12);
        imageButton12.setFocusable(true);
        imageButton12.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(222), Lib.GetScaleVal(45), Lib.GetScaleVal(49), Lib.GetScaleVal(348) + menu_top ));
        menu_layout.addView(imageButton12);
        imageButton12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow, with entry 12.
                m_app.m_current_menu_data = m_app.getMenuData( 12 );

                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance( SelectMenuTwo.this );
                // ショップイベント計測
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "0_compatibility");
                params.putString(FirebaseAnalytics.Param.ITEM_ID, m_app.m_current_menu_data.getShindanItem(SelectMenuTwo.this, m_app.m_LicenseNo));
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

                Intent intent = new Intent( SelectMenuTwo.this, Landing.class);
                startActivity(intent);
                finish();
            }
        });

        ImageButton imageButton13 = new ImageButton(this);
        imageButton13.setBackgroundResource(R.xml.btn_menu_13);
        imageButton13.setFocusable(true);
        imageButton13.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(222), Lib.GetScaleVal(42), Lib.GetScaleVal(49), Lib.GetScaleVal(306) + menu_top ));
        menu_layout.addView(imageButton13);
        imageButton13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow, with entry 13.
                m_app.m_current_menu_data = m_app.getMenuData( 13 );

                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance( SelectMenuTwo.this );
                // ショップイベント計測
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "0_compatibility");
                params.putString(FirebaseAnalytics.Param.ITEM_ID, m_app.m_current_menu_data.getShindanItem(SelectMenuTwo.this, m_app.m_LicenseNo));
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

                Intent intent = new Intent( SelectMenuTwo.this, Landing.class);
                startActivity(intent);
                finish();
            }
        });

        // 広告を設定
        frameLayout = new FrameLayout(this);
        frameLayout.setBackgroundColor(Color.TRANSPARENT);
        frameLayout.setForegroundGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        // The frame fills main_layout, and its bottom, centre-horizontal gravity puts the ad at
        // the bottom edge. An ad view is added only for license 0.
        FrameLayout.LayoutParams frp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        frp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        main_layout.addView(frameLayout, frp);
        if (_app.m_LicenseNo == 0)
            frameLayout.addView( InAppActivity.getAdView( this ));

        m_sns_btn = new ImageButton(this);
        m_sns_btn.setBackgroundResource(R.xml.btn_menu_15);
        m_sns_btn.setFocusable(true);
        // The share button spans y 49 to 142 within menu_layout, just above button 10 at 158.
        m_sns_btn.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(233), Lib.GetScaleVal(93), Lib.GetScaleVal(44), Lib.GetScaleVal(49) + menu_top ));
        menu_layout.addView(m_sns_btn);
        m_sns_btn.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( final View v )
            {
                m_app.set_new_sno_xx( SelectMenuTwo.this, 999 );
                // Disabling the button blocks a second tap while a request is pending. The error
                // paths in onFinished and goShareLanding re-enable it. The success path finishes
                // the activity instead.
                m_sns_btn.setEnabled(false);

                // With no stored share data, the hand file is uploaded with a null uid. The final
                // argument routes the reply to this activity's onFinished.
                if (APPDATA.get_share_data(SelectMenuTwo.this) == null) {
                    HandTesData hand_data = HandTesData.LoadData(getFilesDir() + "/mytesou.hand");
                    m_app.m_tesou_app.sendMyTesouData(SelectMenuTwo.this, hand_data, null, hand_data.m_user_dat.getName(), SelectMenuTwo.this);
                }else{
                    // ログインユーザのハンデータがあれば一応更新確認だけ行う

                    HandTesData hand_data = HandTesData.LoadData(getFilesDir() + "/mytesou.hand");
                    // onFinished stores the file's m_lastModfy alongside the share data. A newer
                    // m_lastModfy means the hand was edited since the last upload, so it is
                    // re-sent under the stored uid. Otherwise the upload is skipped and the shared
                    // data is fetched directly.
                    if (APPDATA.get_save_share_data_time(SelectMenuTwo.this) < hand_data.m_lastModfy) {
                        // ログインユーザのハンデータより新しくなってるのでハンデータの送信から始める
                        m_app.m_tesou_app.sendMyTesouData(SelectMenuTwo.this, hand_data, APPDATA.get_share_data_to_uid(SelectMenuTwo.this), hand_data.m_user_dat.getName(), SelectMenuTwo.this);
                    }else{
                        // 最新情報に更新する。
                        goShareLanding();
                    }
                }
            }
        });

        // ライセンスレーベル貼り付け
        if( m_app.m_LicenseNo != 10 ){
            ImageView imageView2_top = new ImageView(this);
            imageView2_top.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(140), Lib.GetScaleVal(18), Lib.GetScaleVal(139), menu_top + Lib.GetScaleVal(257)));
            imageView2_top.setImageResource(R.drawable.license_label);
            main_layout.addView(imageView2_top);

            ImageView imageView2_bottom = new ImageView(this);
            imageView2_bottom.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(140), Lib.GetScaleVal(18), Lib.GetScaleVal(139), menu_top + Lib.GetScaleVal(426)));
            imageView2_bottom.setImageResource(R.drawable.license_label);
            main_layout.addView(imageView2_bottom);
        }

        // Set only after the whole view tree has been assembled.
        setContentView(main_layout);
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ){
        // Back goes to SelectMenu. MENU returns false so the system can handle it. Every other key
        // returns true and is consumed here.
        if( keyCode == KeyEvent.KEYCODE_BACK )
        { // バックキー
            Intent intent = new Intent( this, SelectMenu.class );
            startActivity(intent);
            finish();
        }
        else
        if( keyCode == KeyEvent.KEYCODE_MENU )
        {
            return false;
        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Asks the shared tesou API holder to cancel, both here and in onDestroy, so a reply is
        // not handled after the screen is left.
        m_app.m_tesou_app.cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ViewGroup vg = (ViewGroup)(getWindow().getDecorView());
        // Detaches every view from the window's decor view as the activity is destroyed.
        vg.removeAllViews();

        m_app.m_tesou_app.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Adds the ad view again on each resume, but only for license 0.
        if (m_app.m_LicenseNo == 0)
            frameLayout.addView( InAppActivity.getAdView( this ));
    }

    @Override
    public void onFinished(WebAPITesouTask task, String response, int responseCode ) {
        Lib.TRACE( "onFinished " + responseCode + " " + response );

        // A code of -1 gets the same server-error alert as other failures and re-enables the share
        // button.
        if (responseCode == -1) {
            // Stop
            AlertDialog.Builder myAlert = new AlertDialog.Builder(this);
            myAlert.setMessage(R.string.ServerError);
            myAlert.setNeutralButton("OK", null);
            myAlert.create().show();
            m_sns_btn.setEnabled(true);
            return;
        }

        // On 200, the body's "data" field is AES-decrypted and parsed as JSON, and its "ret" value
        // picks the branch.
        if( responseCode == 200 ){
            // データ抽出
            try {
                JSONObject json = new JSONObject(response);
                String encrypt = json.getString("data");
                String decrypt = APPDATA.getAESDecrypt( encrypt );

                // 成功
                Lib.TRACE( "DECRYPT = " + decrypt );
                JSONObject _json = new JSONObject(decrypt);

                // Both ret 1 and ret 2 store the still-encrypted string with the hand file's
                // current m_lastModfy, which is the timestamp the share button later compares
                // against. Any other ret stores nothing but still continues to goShareLanding.
                if( _json.getInt("ret") == 1 ){
                    // ハンパンがあった場合は保存しておく
                    APPDATA.save_share_data(this, encrypt, HandTesData.LoadData(getFilesDir() + "/mytesou.hand").m_lastModfy);

                }else
                if( _json.getInt("ret") == 2 ){
                    // 新規登録
                    APPDATA.save_share_data(this, encrypt, HandTesData.LoadData(getFilesDir() + "/mytesou.hand").m_lastModfy);

                }
            } catch (JSONException e) {
                // A parse failure shows an alert and returns before goShareLanding, leaving the
                // stored share data unchanged.
                e.printStackTrace();
                AlertDialog.Builder myAlert = new AlertDialog.Builder(this);
                myAlert.setMessage( "プロトコルエラーが発生しました。 err = " );
                myAlert.setNeutralButton("OK", null);
                myAlert.create().show();
                m_sns_btn.setEnabled(true);
                return;
            }

            // Reached after any successful parse, whatever ret was.
            goShareLanding();
        }
        else if( responseCode == 403){
            // メンテナンス中です。
            AlertDialog.Builder myAlert = new AlertDialog.Builder(this);
            myAlert.setMessage(R.string.ServerMente);
            myAlert.setNeutralButton("OK", null);
            myAlert.create().show();
            m_sns_btn.setEnabled(true);
        }
        else{
            // 通信失敗
            AlertDialog.Builder myAlert = new AlertDialog.Builder(this);
            myAlert.setMessage(R.string.ServerError);
            myAlert.setNeutralButton("OK", null);
            myAlert.create().show();
            m_sns_btn.setEnabled(true);
        }
    }

    /**
     * Fetches the shared hand for the stored uid and, on success, fills the application's share
     * fields, logs a share event and opens ShareLanding. It is called either directly from the
     * share button or after a successful upload.
     */
    void goShareLanding(){
        m_app.m_tesou_app.sendAPITesouGetMYTesou(SelectMenuTwo.this, APPDATA.get_share_data_to_uid(SelectMenuTwo.this), new WebAPITesouTask.Callback()
        {
            @Override
            public void onFinished( WebAPITesouTask task, String response, int responseCode )
            {
                if( responseCode == -1 )
                {
                    // Stop
                    AlertDialog.Builder myAlert = new AlertDialog.Builder(SelectMenuTwo.this);
                    myAlert.setMessage(R.string.ServerError);
                    myAlert.setNeutralButton("OK", null);
                    myAlert.create().show();
                    m_sns_btn.setEnabled(true);
                    return;
                }

                if( responseCode == 200 )
                {
                    // データ抽出
                    try {
                        JSONObject json = new JSONObject(response);
                        String encrypt = json.getString("data");
                        String decrypt = APPDATA.getAESDecrypt( encrypt );

                        // 成功
                        Lib.TRACE( "DECRYPT = " + decrypt );
                        JSONObject _json = new JSONObject(decrypt);

                        // A ret of -1 deletes the stored share data, shows a no-data alert and
                        // re-enables the button without opening ShareLanding.
                        if( _json.getInt("ret") == -1 ){
                            // ダメ
                            APPDATA.delete_share_data( SelectMenuTwo.this );
                            AlertDialog.Builder myAlert = new AlertDialog.Builder(SelectMenuTwo.this);
                            myAlert.setMessage( "データがありません。" );
                            myAlert.setNeutralButton("OK", null);
                            myAlert.create().show();
                            m_sns_btn.setEnabled(true);
                            return;
                        }

                        // ショップイベント計測：まいハンパン
                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance( SelectMenuTwo.this );
                        Bundle params = new Bundle();
                        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "6_share");
                        params.putString( FirebaseAnalytics.Param.ITEM_ID, "btn_share_menu" );
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params );

                        // Both counts are copied onto the application object before ShareLanding
                        // starts.
                        m_app.m_new_count = _json.getInt("new_count");
                        m_app.m_history_count = _json.getInt("history_count");

                        m_app.m_current_share_handtes_data = new HandTesData();
                        // The hand's "data" field arrives Base64-encoded. It is decoded and turned
                        // into a string with the platform default charset, then passed with name,
                        // game id, color and sample flag.
                        m_app.m_current_share_handtes_data.SetShareJSONData(new String(Base64.decode(_json.getString("data"), Base64.DEFAULT)), _json.getString("name"), _json.getString("gameid"), _json.getInt("color"), _json.getBoolean("sample") );
                        // Clears the second share slot and selects menu entry 33 before
                        // ShareLanding starts.
                        m_app.m_current_share_handtes_data_2 = null;
                        m_app.m_current_menu_data = m_app.getMenuData(33);

                        Intent intent = new Intent( SelectMenuTwo.this, ShareLanding.class);
                        startActivity(intent);
                        finish();

                    } catch (JSONException e) {
                        // A JSON error in either response shows a protocol-error alert and
                        // re-enables the button.
                        e.printStackTrace();
                        AlertDialog.Builder myAlert = new AlertDialog.Builder(SelectMenuTwo.this);
                        myAlert.setMessage( "プロトコルエラーが発生しました。 err = " );
                        myAlert.setNeutralButton("OK", null);
                        myAlert.create().show();
                        m_sns_btn.setEnabled(true);
                    }
                }
                else{
                    // Here both non-200 branches fall through to the single re-enable at the end,
                    // unlike onFinished, where each branch re-enables on its own.
                    if( responseCode == 403){
                        // メンテナンス中です。
                        AlertDialog.Builder myAlert = new AlertDialog.Builder(SelectMenuTwo.this);
                        myAlert.setMessage(R.string.ServerMente);
                        myAlert.setNeutralButton("OK", null);
                        myAlert.create().show();
                    }
                    else{
                        // 通信失敗
                        AlertDialog.Builder myAlert = new AlertDialog.Builder(SelectMenuTwo.this);
                        myAlert.setMessage(R.string.ServerError);
                        myAlert.setNeutralButton("OK", null);
                        myAlert.create().show();
                    }
                    m_sns_btn.setEnabled(true);
                }
            }
        });
    }
}
