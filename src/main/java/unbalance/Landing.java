/*
 * Activity that builds a screen for the current menu in m_current_menu_data entirely in code,
 * placing every view at absolute coordinates, and then sends the user on to SelectTesou, Tutorial,
 * TesouCamera, DispTesou or a menu screen. onCreate chooses one of three layouts. When
 * isAisyouShindan is true it builds a two-slot screen. When m_landing_mode is false it builds a
 * single-user screen from the app's own saved file. Otherwise it builds a single-slot screen fed
 * by an intent path or a path remembered in APPDATA. Hand files are checked for existence and
 * loaded into hand_data_0 and hand_data_1, and at click time their GetKikite values decide the
 * hand numbers sent to DispTesou. Chooser and version-warning dialogs come from onCreateDialog
 * through showDialog ids, the tips popup is a fragment opened by myShowDialog, and updateUi
 * restarts the screen when the license number differs from the one captured at creation.
 */
package unbalance;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.Locale;

import jp.co.unbalance.tesou.R;

/**
 * Each instance builds its whole view tree once in onCreate and finishes itself on every
 * navigation, so a fresh Landing is created whenever this screen is shown again.
 */
public class Landing extends InAppActivity {

    /**
     * Shared application object. Menu data, license number and the remembered hand-file paths are
     * read and written through it, so paths stored here outlive this activity and feed the next
     * Landing instance.
     */
    APPDATA m_app = null;
    /**
     * Slot index taken from the "slotno" extra, 0 when absent. It is consulted only in the
     * two-slot branch, to decide which stored path the "path" extra replaces.
     */
    int m_slotno = 0;
    AbsoluteLayout main_layout = null;
    FrameLayout frameLayout = null;
    /**
     * The cells are kept in fields only so onDestroy can call release on them. m_cell_2 is built
     * only in the two-slot branch, so it stays null elsewhere.
     */
    OneCellView m_cell_1 = null;
    OneCellView m_cell_2 = null;
    /**
     * Loaded hand data for slot 0 or for the single user, and for slot 1 in hand_data_1. It is
     * null when no file exists. The click listeners read these fields when a button is tapped, not
     * when it is built, so they must stay set until the activity finishes; onDestroy nulls them.
     */
    HandTesData hand_data_0;
    HandTesData hand_data_1;
    /**
     * Snapshot of m_LicenseNo taken before super.onCreate runs. updateUi compares the live value
     * against it to decide whether the screen must be rebuilt.
     */
    int m_Save_License;

    /**
     * Vertical origin of the content block. onCreate centres it on the display and then moves it
     * below the 44-unit header. onCreateDialog also adds it to the chooser positions, so dialogs
     * rely on onCreate having set it first.
     */
    int topOffset;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Fetched first because the very next statements read the license number and the menu data
        // from it.
        m_app = (APPDATA) this.getApplication();

        m_Save_License = m_app.m_LicenseNo;

        // m_use_full_screen and request_license are inherited fields. They are assigned before
        // super.onCreate, so any use of them during the superclass's onCreate already sees these
        // values.
        m_use_full_screen = false;

        // request_license starts at 1 and becomes 10 for the two-slot menus or when m_landing_mode
        // is true. Both raising cases set the same value.
        request_license = 1;
        if(m_app.m_current_menu_data.isAisyouShindan()) {
            request_license = 10;
        }
        else if(m_app.m_landing_mode){
            request_license = 10;
        }

        super.onCreate(savedInstanceState);

        // getIntExtra falls back to 0, so a caller that sends no slot is treated as slot 0.
        m_slotno = getIntent().getIntExtra("slotno", 0);

        // Cleared on every creation of this screen, so APPDATA never still reports tutorial mode
        // while Landing is showing.
        m_app.m_tutorial = false;

        main_layout = new AbsoluteLayout(this);

        // frameLayout is the container for the ad view. It is filled only when m_LicenseNo is 0
        // and is added to main_layout last, so it is drawn above every other child.
        frameLayout = new FrameLayout(this);
        frameLayout.setBackgroundColor(Color.TRANSPARENT);
        frameLayout.setForegroundGravity(Gravity.BOTTOM | Gravity.CENTER);

        // The frame spans the whole layout, and its gravity pins its content to the bottom centre.
        FrameLayout.LayoutParams FrameLayout_params = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        FrameLayout_params.gravity = Gravity.BOTTOM | Gravity.CENTER;

        AbsoluteLayout title_layout = new AbsoluteLayout(this);

        // The content block is centred vertically after removing the header height and the block
        // height. The block height is 486 units for license 0 and 436 otherwise. For example, on a
        // 1280-pixel display with GetScaleVal doubling its input, license 0 gives (1280 - 88 -
        // 972) / 2 = 110, while any other license gives (1280 - 88 - 872) / 2 = 160.
        if(m_app.m_LicenseNo == 0){
            topOffset = APPDATA.m_Display_Height - Lib.GetScaleVal(44) - Lib.GetScaleVal(486);
            topOffset /= 2;
        }
        else{
            topOffset = APPDATA.m_Display_Height - Lib.GetScaleVal(44) - Lib.GetScaleVal(436);
            topOffset /= 2;
        }

        // The header bar sits at the top-left of title_layout and is 320 by 44 units, matching the
        // 44 units taken off in the centring above.
        ImageView common_header_bar = new ImageView(this);
        common_header_bar.setImageResource(R.drawable.bar);
        AbsoluteLayout.LayoutParams common_header_bar_params = new AbsoluteLayout.LayoutParams(
                Lib.GetScaleVal(320),
                Lib.GetScaleVal(44),
                Lib.GetScaleVal(0),
                Lib.GetScaleVal(0));
        common_header_bar.setLayoutParams(common_header_bar_params);
        title_layout.addView(common_header_bar);

        //ホームボタン
        ImageButton toptitle1_btn = new ImageButton(this);
        toptitle1_btn.setBackgroundResource(R.xml.bar_btn_moji_hitotu);
        toptitle1_btn.setFocusable(true);
        AbsoluteLayout.LayoutParams toptitle_btn_params = new AbsoluteLayout.LayoutParams(
                Lib.GetScaleVal(104),
                Lib.GetScaleVal(32),
                Lib.GetScaleVal(7),
                Lib.GetScaleVal(7));
        toptitle1_btn.setLayoutParams(toptitle_btn_params);
        title_layout.addView(toptitle1_btn);

        // Routing order: the two-slot menus go to SelectMenuTwo, menu numbers 6 and 7 go to
        // SelectMenuMotedo, and every other menu goes to SelectMenuOne. Each path finishes this
        // activity. onKeyDown repeats the same routing for the back key, so the two must be
        // changed together.
        toptitle1_btn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                if(m_app.m_current_menu_data.isAisyouShindan()){
                    Intent intent = new Intent(Landing.this, SelectMenuTwo.class);
                    startActivity(intent);
                    finish();
                }
                else{
                    if(m_app.m_current_menu_data.getShindanNo() == 6 || m_app.m_current_menu_data.getShindanNo() == 7){
                        Intent intent = new Intent(Landing.this, SelectMenuMotedo.class);
                        startActivity(intent);
                        finish();
                    }
                    else{
                        Intent intent = new Intent(Landing.this, SelectMenuOne.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });

        // The background view is added first and title_layout second, and every later addView to
        // main_layout draws over both. Because of this order, buttons placed in title_layout can
        // be covered by views added to main_layout afterwards.
        main_layout.addView(new bg2_view(this));
        main_layout.addView(title_layout);

        // From here on, positions are measured from just below the header. In the example above,
        // topOffset grows from 110 to 110 + 88 = 198.
        topOffset += Lib.GetScaleVal(44);

        // Two-slot branch. Both of its paths end in a return, so the ad and content-view code at
        // the end of onCreate is never reached from here.
        if(m_app.m_current_menu_data.isAisyouShindan()){

            // The license check is done once, up front. When it fails, the locked layout below is
            // drawn and neither slot's file is touched.
            boolean is_menu_license_ok = isMenuLicenceOK();
            // index selects among the four-entry arrays below, so only menu numbers 10 to 13 are
            // in range. For example, menu number 12 gives index 2.
            int index = m_app.m_current_menu_data.getShindanNo() - 10;

            ImageView imageView = new ImageView(this);
            // Unlike ar_bg and ar_bg2, these two resource tables are indexed by the menu number
            // itself, not by index.
            imageView.setImageResource(MenuData.m_landing_sub_res[m_app.m_current_menu_data.getShindanNo()]);
            AbsoluteLayout.LayoutParams imageLP = new AbsoluteLayout.LayoutParams(
                    Lib.GetScaleVal(320),
                    Lib.GetScaleVal(37),
                    Lib.GetScaleVal(0),
                    topOffset + Lib.GetScaleVal(0));
            imageView.setLayoutParams(imageLP);
            main_layout.addView(imageView);

            imageView = new ImageView(this);
            imageView.setImageResource(MenuData.m_landing_res[m_app.m_current_menu_data.getShindanNo()]);
            imageLP = new AbsoluteLayout.LayoutParams(
                    Lib.GetScaleVal(272),
                    Lib.GetScaleVal(51),
                    Lib.GetScaleVal(24),
                    topOffset + Lib.GetScaleVal(39));
            imageView.setLayoutParams(imageLP);
            main_layout.addView(imageView);

            // Per-index heading images. Index 2 is the only one that takes the _f main heading. In
            // ar_bg2, index 3 is the only one that takes the _m partner heading. So menu number 12
            // shows main_f with partner_f, and menu number 13 shows main_m with partner_m.
            int[] ar_bg = {R.drawable.landing_usersub_choose_main_m,
                    R.drawable.landing_usersub_choose_main_m,
                    R.drawable.landing_usersub_choose_main_f,
                    R.drawable.landing_usersub_choose_main_m};

            imageView = new ImageView(this);
            imageView.setImageResource(ar_bg[index]);
            imageLP = new AbsoluteLayout.LayoutParams(
                    Lib.GetScaleVal(320),
                    Lib.GetScaleVal(24),
                    Lib.GetScaleVal(0),
                    topOffset + Lib.GetScaleVal(95));
            imageView.setLayoutParams(imageLP);
            main_layout.addView(imageView);

            int[] ar_bg2 = {R.drawable.landing_usersub_choose_partner_f,
                    R.drawable.landing_usersub_choose_partner_f,
                    R.drawable.landing_usersub_choose_partner_f,
                    R.drawable.landing_usersub_choose_partner_m};

            imageView = new ImageView(this);
            imageView.setImageResource(ar_bg2[index]);
            imageLP = new AbsoluteLayout.LayoutParams(
                    Lib.GetScaleVal(320),
                    Lib.GetScaleVal(24),
                    Lib.GetScaleVal(0),
                    topOffset + Lib.GetScaleVal(225));
            imageView.setLayoutParams(imageLP);
            main_layout.addView(imageView);

            // These values are read before the "path" extra is applied and are used here only for
            // logging. Both are read again from APPDATA after the slot update below.
            String save_path_1 = m_app.m_other_tesou_path_1;
            String save_path_2 = m_app.m_other_tesou_path_2;

            Lib.LogI("Landing slotno = " + m_slotno);

            Lib.LogI("Landing save_path_1 = " + save_path_1);
            Lib.LogI("Landing save_path_2 = " + save_path_2);


            // Locked two-slot screen. It draws lock placeholders at rows 119 and 249 (the same
            // rows the two slot cells use), the guest notice, and a license button wired to the
            // inherited inapp_listner. It then attaches the ad frame for license 0 and returns.
            if(is_menu_license_ok == false){
                //------------------
                // 免許なし
                //------------------
                UIButton btn_menu = Lib.CreateButton(this,
                        R.drawable.list_bg_new_lock,
                        R.drawable.list_bg_new_lock,
                        R.drawable.list_bg_new_lock);

                btn_menu.frame(m_cx  + GetScaleVal(0),  topOffset + GetScaleVal(119), GetScaleVal(320),  GetScaleVal(105));
                main_layout.addView(btn_menu);

                btn_menu = Lib.CreateButton(this,
                        R.drawable.list_bg_new_lock,
                        R.drawable.list_bg_new_lock,
                        R.drawable.list_bg_new_lock);

                btn_menu.frame(m_cx  + GetScaleVal(0),  topOffset + GetScaleVal(249), GetScaleVal(320),  GetScaleVal(105));
                main_layout.addView(btn_menu);


                UIImageView  common_bar = new UIImageView(this, R.drawable.landing_text_lockguest);
                common_bar.frame(m_cx  + GetScaleVal(0),  topOffset + GetScaleVal(362),  GetScaleVal(320),  GetScaleVal(13));
                main_layout.addView(common_bar);


                btn_menu = Lib.CreateButton(this,
                        R.drawable.landing_btn_license,
                        R.drawable.landing_btn_license_on,
                        R.drawable.landing_btn_license);

                btn_menu.frame(m_cx + GetScaleVal(69),  topOffset + GetScaleVal(394), GetScaleVal(182), GetScaleVal(52));
                main_layout.addView(btn_menu);

                // The content view is set before the frame is attached; views added afterwards
                // still appear because main_layout is already the content view.
                this.setContentView(main_layout);
                btn_menu.setOnClickListener(inapp_listner);

                if (m_app.m_LicenseNo == 0) {

                    frameLayout.addView(getAdView(this));
                }

                // This branch returns right after attaching the frame, so it is not added a second
                // time by the shared code at the end of onCreate.
                main_layout.addView(frameLayout, FrameLayout_params);

                return;
            }

            // A "path" extra replaces only the stored path of the slot named by m_slotno; the
            // other slot keeps whatever APPDATA already holds. A missing extra leaves both stored
            // paths unchanged.
            if(m_slotno == 0){

                String path = getIntent().getStringExtra("path");
                if(path != null){
                    m_app.m_other_tesou_path_1 = path;
                }
            }
            else if(m_slotno == 1){

                String path = getIntent().getStringExtra("path");
                if(path != null){
                    m_app.m_other_tesou_path_2 = path;
                }
            }

            //----------------------------------
            // save_path_1坦々手ファイルがあるかチェック
            //----------------------------------
            save_path_1 = m_app.m_other_tesou_path_1;
            // If the stored file no longer exists, the stored path is cleared along with the data,
            // so the next Landing shows this slot as empty instead of failing to load it again.
            if(save_path_1 != null){
                File save_file_1 = new File(save_path_1);
                if(save_file_1.exists() == true){
                    m_app.m_other_tesou_path_1 = save_path_1;
                    hand_data_0 = HandTesData.LoadData(save_path_1);
                }
                else{
                    m_app.m_other_tesou_path_1 = null;
                    hand_data_0 = null;

                }
            }
            else{
                hand_data_0 = null;
            }


            //----------------------------------
            // save_path_2比較データファイルがあるかチェック
            //----------------------------------
            save_path_2 = m_app.m_other_tesou_path_2;
            // Unlike slot 0, there is no else here. When no path is stored, hand_data_1 keeps its
            // initial null.
            if(save_path_2 != null){
                File save_file_2 = new File(save_path_2);
                if(save_file_2.exists() == true){
                    m_app.m_other_tesou_path_2 = save_path_2;
                    hand_data_1 = HandTesData.LoadData(save_path_2);
                }
                else{
                    m_app.m_other_tesou_path_2 = null;
                    hand_data_1 = null;
                }
            }


            // Empty slot 0: two half-width buttons at x 0 and x 160, each 160 units wide, together
            // fill the 320-unit row. The first leads to SelectTesou and the second to Tutorial,
            // and both carry slotno 0 so the same slot is addressed.
            if(m_app.m_other_tesou_path_1 == null){

                if(hand_data_0 == null){

                    ImageButton common_ganban3 = new ImageButton(this);
                    common_ganban3.setBackgroundResource(R.xml.list_bg_half_choose);
                    common_ganban3.setFocusable(true);
                    AbsoluteLayout.LayoutParams common_ganban3_params = new AbsoluteLayout.LayoutParams(
                            Lib.GetScaleVal(160),
                            Lib.GetScaleVal(105),
                            Lib.GetScaleVal(0),
                            topOffset + Lib.GetScaleVal(119));
                    common_ganban3.setLayoutParams(common_ganban3_params);
                    main_layout.addView(common_ganban3);

                    common_ganban3.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            //----------------
                            // 坦々手データがなかったら坦々手取得画面へ
                            //----------------
                            Intent intent = new Intent(v.getContext(), SelectTesou.class);
                            intent.putExtra("slotno", 0);
                            startActivity(intent);
                            finish();
                        }
                    });

                    ImageButton common_ganban4 = new ImageButton(this);
                    common_ganban4.setBackgroundResource(R.xml.list_bg_half_new);
                    common_ganban4.setFocusable(true);
                    AbsoluteLayout.LayoutParams common_ganban4_params = new AbsoluteLayout.LayoutParams(
                            Lib.GetScaleVal(160),
                            Lib.GetScaleVal(105),
                            Lib.GetScaleVal(160),
                            topOffset + Lib.GetScaleVal(119));
                    common_ganban4.setLayoutParams(common_ganban4_params);
                    main_layout.addView(common_ganban4);

                    common_ganban4.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // Clearing the current hand data in APPDATA before Tutorial starts
                            // means Tutorial never sees data left over from a previous selection.
                            m_app.m_current_handtes_data = null;

                            Intent intent = new Intent(v.getContext(),Tutorial.class);
                            intent.putExtra("mymode", false);
                            intent.putExtra("slotno", 0);
                            startActivity(intent);
                            finish();
                        }
                    });
                }
                else{
                    m_cell_1 = new OneCellView(this);
                    ImageButton btn_change = new ImageButton(this);
                    btn_change.setBackgroundResource(R.xml.list_btn_change);
                    btn_change.setFocusable(true);
                    AbsoluteLayout.LayoutParams btn_change_params = new AbsoluteLayout.LayoutParams(
                            Lib.GetScaleVal(134),
                            Lib.GetScaleVal(30),
                            Lib.GetScaleVal(172),
                            Lib.GetScaleVal(64));
                    btn_change.setLayoutParams(btn_change_params);

                    btn_change.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            //-----------------------------
                            // 手相リストからタッチ
                            //-----------------------------
                            showDialog(0);

                        }
                    });
                    m_cell_1.SetDataLanding(this, true, hand_data_0, btn_change);

                    m_cell_1.setLayoutParams(new AbsoluteLayout.LayoutParams(
                            Lib.GetScaleVal(320),
                            Lib.GetScaleVal(105),
                            Lib.GetScaleVal(0),
                            topOffset + Lib.GetScaleVal(119)));

                    main_layout.addView(m_cell_1);
                }
            }
            else{
                // Filled slot 0. The change button's y of 64 has no topOffset added, and it is not
                // added to main_layout here; it is handed to SetDataLanding along with the hand
                // data.
                m_cell_1 = new OneCellView(this);
                ImageButton btn_change = new ImageButton(this);
                btn_change.setBackgroundResource(R.xml.list_btn_change);
                btn_change.setFocusable(true);
                AbsoluteLayout.LayoutParams btn_change_params = new AbsoluteLayout.LayoutParams(
                        Lib.GetScaleVal(134),
                        Lib.GetScaleVal(30),
                        Lib.GetScaleVal(172),
                        Lib.GetScaleVal(64));
                btn_change.setLayoutParams(btn_change_params);

                // The change button opens managed dialog 1, whose buttons go to SelectTesou or
                // Tutorial with slotno 0.
                btn_change.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        //-----------------------------
                        // 手相リストからタッチ
                        //-----------------------------
                        showDialog(1);

                    }
                });
                m_cell_1.SetDataLanding(this, false, hand_data_0, btn_change);
                m_cell_1.setLayoutParams(new AbsoluteLayout.LayoutParams(
                        Lib.GetScaleVal(320),
                        Lib.GetScaleVal(105),
                        Lib.GetScaleVal(0),
                        topOffset + Lib.GetScaleVal(119)));

                main_layout.addView(m_cell_1);

            }


            // Slot 1 follows the same pattern as slot 0, on the row at 249, and every extra it
            // sends carries slotno 1.
            if(m_app.m_other_tesou_path_2 == null){

                if(hand_data_1 == null){

                    ImageButton common_ganban3 = new ImageButton(this);
                    common_ganban3.setBackgroundResource(R.xml.list_bg_half_choose);
                    common_ganban3.setFocusable(true);
                    AbsoluteLayout.LayoutParams common_ganban3_params = new AbsoluteLayout.LayoutParams(
                            Lib.GetScaleVal(160),
                            Lib.GetScaleVal(105),
                            Lib.GetScaleVal(0),
                            topOffset + Lib.GetScaleVal(249));
                    common_ganban3.setLayoutParams(common_ganban3_params);
                    main_layout.addView(common_ganban3);

                    common_ganban3.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            //----------------
                            // 坦々手データがなかったら坦々手取得画面へ
                            //----------------
                            Intent intent = new Intent(v.getContext(), SelectTesou.class);
                            intent.putExtra("slotno", 1);
                            startActivity(intent);
                            finish();
                        }
                    });

                    ImageButton common_ganban4 = new ImageButton(this);
                    common_ganban4.setBackgroundResource(R.xml.list_bg_half_new);
                    common_ganban4.setFocusable(true);
                    AbsoluteLayout.LayoutParams common_ganban4_params = new AbsoluteLayout.LayoutParams(
                            Lib.GetScaleVal(160),
                            Lib.GetScaleVal(105),
                            Lib.GetScaleVal(160),
                            topOffset + Lib.GetScaleVal(249));
                    common_ganban4.setLayoutParams(common_ganban4_params);
                    main_layout.addView(common_ganban4);

                    common_ganban4.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            m_app.m_current_handtes_data = null;

                            Intent intent = new Intent(v.getContext(),Tutorial.class);
                            intent.putExtra("mymode", false);
                            intent.putExtra("slotno", 1);
                            startActivity(intent);
                            finish();
                        }
                    });
                }
            }
            else{
                m_cell_2 = new OneCellView(this);
                ImageButton btn_change2 = new ImageButton(this);
                btn_change2.setBackgroundResource(R.xml.list_btn_change);
                btn_change2.setFocusable(true);
                AbsoluteLayout.LayoutParams btn_change_params2 = new AbsoluteLayout.LayoutParams(
                        Lib.GetScaleVal(134),
                        Lib.GetScaleVal(30),
                        Lib.GetScaleVal(172),
                        Lib.GetScaleVal(64));
                btn_change2.setLayoutParams(btn_change_params2);

                // Dialog 2 is the slot-1 chooser; its buttons send slotno 1.
                btn_change2.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        //-----------------------------
                        // 手相リストからタッチ
                        //-----------------------------
                        showDialog(2);

                    }
                });
                m_cell_2.SetDataLanding(this, false, hand_data_1, btn_change2);

                m_cell_2.setLayoutParams(new AbsoluteLayout.LayoutParams(
                        Lib.GetScaleVal(320),
                        Lib.GetScaleVal(105),
                        Lib.GetScaleVal(0),
                        topOffset + Lib.GetScaleVal(249)));

                main_layout.addView(m_cell_2);


            }

            // Navigation buttons appear only when both slots hold loaded data. The
            // IsLeftRightTesouSave results pick between two layouts: the tips, left and right set
            // when at least one slot passes, and a single centred button when neither does.
            if(hand_data_0 != null && hand_data_1 != null){

                //---------------------------------------------------------------
                // 左右の手相が保存されている
                //---------------------------------------------------------------
                if(hand_data_0.IsLeftRightTesouSave() && hand_data_1.IsLeftRightTesouSave()){

                    // The tips button sits at (188, topOffset + 410). It opens the fragment popup
                    // through myShowDialog(100), not through the managed showDialog, whose id-100
                    // case only defers to the superclass.
                    ImageButton btn_tips = new ImageButton(this);
                    btn_tips.setBackgroundResource(R.xml.btn_hands_tips);
                    btn_tips.setFocusable(true);
                    AbsoluteLayout.LayoutParams btn_tips_params = null;
                    btn_tips.setId(107);
                    btn_tips_params = new AbsoluteLayout.LayoutParams(
                            Lib.GetScaleVal(127),
                            Lib.GetScaleVal(27),
                            Lib.GetScaleVal(188) + 0,
                            topOffset + Lib.GetScaleVal(410));


                    btn_tips.setLayoutParams(btn_tips_params);

                    main_layout.addView(btn_tips);


                    btn_tips.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            myShowDialog(100);
                        }
                    });

                    ImageButton btn_left = new ImageButton(this);

                    btn_left.setBackgroundResource(R.xml.landing_btn_a_selacquired);
                    btn_left.setFocusable(true);
                    AbsoluteLayout.LayoutParams btn_left_params = new AbsoluteLayout.LayoutParams(
                            Lib.GetScaleVal(149),
                            Lib.GetScaleVal(51),
                            Lib.GetScaleVal(9),
                            topOffset + Lib.GetScaleVal(356));
                    btn_left.setLayoutParams(btn_left_params);
                    // The left and right buttons go into title_layout, not main_layout, so their
                    // coordinates are relative to title_layout.
                    title_layout.addView(btn_left);

                    // Left-button hand numbers for each slot: a GetKikite of -1 or 0 sends 2, any
                    // other value sends 1. For example, GetKikite values of 0 and 1 give hand0 = 2
                    // and hand1 = 1.
                    btn_left.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(Landing.this, DispTesou.class);
                            if(hand_data_0.GetKikite() == -1){
                                intent.putExtra("hand0", 2);
                            }
                            else if(hand_data_0.GetKikite() == 0){
                                intent.putExtra("hand0", 2);
                            }
                            else{
                                intent.putExtra("hand0", 1);
                            }

                            if(hand_data_1.GetKikite() == -1){
                                intent.putExtra("hand1", 2);
                            }
                            else if(hand_data_1.GetKikite() == 0){
                                intent.putExtra("hand1", 2);
                            }
                            else{
                                intent.putExtra("hand1", 1);
                            }

                            // regist_mode 0 goes in the extras and is also written to APPDATA's
                            // m_registmode, so both places agree when DispTesou starts. handpath0
                            // and handpath1 carry the loaded files' names.
                            intent.putExtra("regist_mode", 0);
                            intent.putExtra("mode", 1);
                            intent.putExtra("handpath0", hand_data_0.m_FileName);
                            intent.putExtra("handpath1", hand_data_1.m_FileName);
                            ((APPDATA) Landing.this.getApplication()).m_registmode = 0;

                            startActivity(intent);
                            finish();
                        }
                    });


                    ImageButton btn_right = new ImageButton(this);
                    btn_right.setBackgroundResource(R.xml.landing_btn_a_selinborn);
                    btn_right.setFocusable(true);
                    AbsoluteLayout.LayoutParams btn_right_params = new AbsoluteLayout.LayoutParams(
                            Lib.GetScaleVal(149),
                            Lib.GetScaleVal(51),
                            Lib.GetScaleVal(162),
                            topOffset + Lib.GetScaleVal(356));
                    btn_right.setLayoutParams(btn_right_params);
                    title_layout.addView(btn_right);

                    btn_right.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Right-button hand numbers are the mirror of the left button for
                            // GetKikite 0 and 1: 0 sends 1, while -1 and any other value send 2.
                            // With GetKikite values of 0 and 1, this button gives hand0 = 1 and
                            // hand1 = 2.
                            Intent intent = new Intent(Landing.this, DispTesou.class);
                            if(hand_data_0.GetKikite() == -1){
                                intent.putExtra("hand0", 2);
                            }
                            else if(hand_data_0.GetKikite() == 0){
                                intent.putExtra("hand0", 1);
                            }
                            else{
                                intent.putExtra("hand0", 2);
                            }

                            if(hand_data_1.GetKikite() == -1){
                                intent.putExtra("hand1", 2);
                            }
                            else if(hand_data_1.GetKikite() == 0){
                                intent.putExtra("hand1", 1);
                            }
                            else{
                                intent.putExtra("hand1", 2);
                            }

                            intent.putExtra("regist_mode", 0);
                            intent.putExtra("mode", 1);
                            intent.putExtra("handpath0", hand_data_0.m_FileName);
                            intent.putExtra("handpath1", hand_data_1.m_FileName);
                            ((APPDATA) Landing.this.getApplication()).m_registmode = 0;

                            startActivity(intent);
                            finish();
                        }
                    });
                }
                else if(hand_data_0.IsLeftRightTesouSave()){
                    //---------------------------------------------------------------
                    // hand_data_0 だけ左右の手相が保存されている
                    //---------------------------------------------------------------
                    ImageButton btn_tips = new ImageButton(this);
                    // Same tips, left and right buttons, positions and extras as the case where
                    // both slots pass; only the slot that passed IsLeftRightTesouSave differs.
                    btn_tips.setBackgroundResource(R.xml.btn_hands_tips);
                    btn_tips.setFocusable(true);
                    AbsoluteLayout.LayoutParams btn_tips_params = null;
                    btn_tips.setId(107);
                    btn_tips_params = new AbsoluteLayout.LayoutParams(
                            Lib.GetScaleVal(127),
                            Lib.GetScaleVal(27),
                            Lib.GetScaleVal(188) + 0,
                            topOffset + Lib.GetScaleVal(410));

                    btn_tips.setLayoutParams(btn_tips_params);

                    main_layout.addView(btn_tips);


                    btn_tips.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            myShowDialog(100);
                        }
                    });

                    ImageButton btn_left = new ImageButton(this);
                    btn_left.setBackgroundResource(R.xml.landing_btn_a_selacquired);
                    btn_left.setFocusable(true);
                    AbsoluteLayout.LayoutParams btn_left_params = new AbsoluteLayout.LayoutParams(
                            Lib.GetScaleVal(149),
                            Lib.GetScaleVal(51),
                            Lib.GetScaleVal(9),
                            topOffset + Lib.GetScaleVal(356));
                    btn_left.setLayoutParams(btn_left_params);
                    title_layout.addView(btn_left);

                    btn_left.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(Landing.this, DispTesou.class);
                            if(hand_data_0.GetKikite() == -1){
                                intent.putExtra("hand0", 2);
                            }
                            else if(hand_data_0.GetKikite() == 0){
                                intent.putExtra("hand0", 2);
                            }
                            else{
                                intent.putExtra("hand0", 1);
                            }

                            if(hand_data_1.GetKikite() == -1){
                                intent.putExtra("hand1", 2);
                            }
                            else if(hand_data_1.GetKikite() == 0){
                                intent.putExtra("hand1", 2);
                            }
                            else{
                                intent.putExtra("hand1", 1);
                            }

                            intent.putExtra("regist_mode", 0);
                            intent.putExtra("mode", 1);
                            intent.putExtra("handpath0", hand_data_0.m_FileName);
                            intent.putExtra("handpath1", hand_data_1.m_FileName);
                            ((APPDATA) Landing.this.getApplication()).m_registmode = 0;

                            startActivity(intent);
                            finish();
                        }
                    });


                    ImageButton btn_right = new ImageButton(this);
                    btn_right.setBackgroundResource(R.xml.landing_btn_a_selinborn);
                    btn_right.setFocusable(true);
                    AbsoluteLayout.LayoutParams btn_right_params = new AbsoluteLayout.LayoutParams(
                            Lib.GetScaleVal(149),
                            Lib.GetScaleVal(51),
                            Lib.GetScaleVal(162),
                            topOffset + Lib.GetScaleVal(356));
                    btn_right.setLayoutParams(btn_right_params);
                    title_layout.addView(btn_right);

                    btn_right.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(Landing.this, DispTesou.class);
                            if(hand_data_0.GetKikite() == -1){
                                intent.putExtra("hand0", 2);
                            }
                            else if(hand_data_0.GetKikite() == 0){
                                intent.putExtra("hand0", 1);
                            }
                            else{
                                intent.putExtra("hand0", 2);
                            }

                            if(hand_data_1.GetKikite() == -1){
                                intent.putExtra("hand1", 2);
                            }
                            else if(hand_data_1.GetKikite() == 0){
                                intent.putExtra("hand1", 1);
                            }
                            else{
                                intent.putExtra("hand1", 2);
                            }

                            intent.putExtra("regist_mode", 0);
                            intent.putExtra("mode", 1);
                            intent.putExtra("handpath0", hand_data_0.m_FileName);
                            intent.putExtra("handpath1", hand_data_1.m_FileName);
                            ((APPDATA) Landing.this.getApplication()).m_registmode = 0;

                            startActivity(intent);
                            finish();
                        }
                    });
                }
                else if(hand_data_1.IsLeftRightTesouSave()){
                    //---------------------------------------------------------------
                    // hand_data_1 だけ左右の手相が保存されている
                    //---------------------------------------------------------------
                    ImageButton btn_tips = new ImageButton(this);
                    // Same widget set again, for the case where only slot 1 passes. The listeners
                    // still read both hand_data_0 and hand_data_1, which is valid because this
                    // whole block requires both to be non-null.
                    btn_tips.setBackgroundResource(R.xml.btn_hands_tips);
                    btn_tips.setFocusable(true);
                    AbsoluteLayout.LayoutParams btn_tips_params = null;
                    btn_tips.setId(107);
                    btn_tips_params = new AbsoluteLayout.LayoutParams(
                            Lib.GetScaleVal(127),
                            Lib.GetScaleVal(27),
                            Lib.GetScaleVal(188) + 0,
                            topOffset + Lib.GetScaleVal(410));


                    btn_tips.setLayoutParams(btn_tips_params);

                    main_layout.addView(btn_tips);


                    btn_tips.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            myShowDialog(100);
                        }
                    });

                    ImageButton btn_left = new ImageButton(this);
                    btn_left.setBackgroundResource(R.xml.landing_btn_a_selacquired);
                    btn_left.setFocusable(true);
                    AbsoluteLayout.LayoutParams btn_left_params = new AbsoluteLayout.LayoutParams(
                            Lib.GetScaleVal(149),
                            Lib.GetScaleVal(51),
                            Lib.GetScaleVal(9),
                            topOffset + Lib.GetScaleVal(356));
                    btn_left.setLayoutParams(btn_left_params);
                    title_layout.addView(btn_left);

                    btn_left.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(Landing.this, DispTesou.class);
                            if(hand_data_0.GetKikite() == -1){
                                intent.putExtra("hand0", 2);
                            }
                            else if(hand_data_0.GetKikite() == 0){
                                intent.putExtra("hand0", 2);
                            }
                            else{
                                intent.putExtra("hand0", 1);
                            }

                            if(hand_data_1.GetKikite() == -1){
                                intent.putExtra("hand1", 2);
                            }
                            else if(hand_data_1.GetKikite() == 0){
                                intent.putExtra("hand1", 2);
                            }
                            else{
                                intent.putExtra("hand1", 1);
                            }

                            intent.putExtra("regist_mode", 0);
                            intent.putExtra("mode", 1);
                            intent.putExtra("handpath0", hand_data_0.m_FileName);
                            intent.putExtra("handpath1", hand_data_1.m_FileName);
                            ((APPDATA) Landing.this.getApplication()).m_registmode = 0;

                            startActivity(intent);
                            finish();
                        }
                    });


                    ImageButton btn_right = new ImageButton(this);
                    btn_right.setBackgroundResource(R.xml.landing_btn_a_selinborn);
                    btn_right.setFocusable(true);
                    AbsoluteLayout.LayoutParams btn_right_params = new AbsoluteLayout.LayoutParams(
                            Lib.GetScaleVal(149),
                            Lib.GetScaleVal(51),
                            Lib.GetScaleVal(162),
                            topOffset + Lib.GetScaleVal(356));
                    btn_right.setLayoutParams(btn_right_params);
                    title_layout.addView(btn_right);

                    btn_right.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(Landing.this, DispTesou.class);
                            if(hand_data_0.GetKikite() == -1){
                                intent.putExtra("hand0", 2);
                            }
                            else if(hand_data_0.GetKikite() == 0){
                                intent.putExtra("hand0", 1);
                            }
                            else{
                                intent.putExtra("hand0", 2);
                            }

                            if(hand_data_1.GetKikite() == -1){
                                intent.putExtra("hand1", 2);
                            }
                            else if(hand_data_1.GetKikite() == 0){
                                intent.putExtra("hand1", 1);
                            }
                            else{
                                intent.putExtra("hand1", 2);
                            }

                            intent.putExtra("regist_mode", 0);
                            intent.putExtra("mode", 1);
                            intent.putExtra("handpath0", hand_data_0.m_FileName);
                            intent.putExtra("handpath1", hand_data_1.m_FileName);
                            ((APPDATA) Landing.this.getApplication()).m_registmode = 0;

                            startActivity(intent);
                            finish();
                        }
                    });
                }
                else{
                    //---------------------------------------------------------------
                    // 左右の手相が保存されていない
                    //---------------------------------------------------------------
                    ImageButton btn_hand = new ImageButton(this);

                    // The single button is centred horizontally. For example, a 720-pixel display
                    // with 149 units scaling to 298 gives x = (720 - 298) / 2 = 211.
                    btn_hand.setBackgroundResource(R.xml.landing_btn_a_nodata);
                    btn_hand.setFocusable(true);
                    AbsoluteLayout.LayoutParams btn_hand_params = new AbsoluteLayout.LayoutParams(
                            Lib.GetScaleVal(149),
                            Lib.GetScaleVal(51),
                            (APPDATA.m_Display_Width - Lib.GetScaleVal(149)) / 2,
                            topOffset + Lib.GetScaleVal(356));
                    btn_hand.setLayoutParams(btn_hand_params);
                    main_layout.addView(btn_hand);

                    btn_hand.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // This button uses the left-button mapping: -1 or 0 sends 2, anything
                            // else sends 1.
                            Intent intent = new Intent(Landing.this, DispTesou.class);
                            if(hand_data_0.GetKikite() == -1){
                                intent.putExtra("hand0", 2);
                            }
                            else if(hand_data_0.GetKikite() == 0){
                                intent.putExtra("hand0", 2);
                            }
                            else{
                                intent.putExtra("hand0", 1);
                            }

                            if(hand_data_1.GetKikite() == -1){
                                intent.putExtra("hand1", 2);
                            }
                            else if(hand_data_1.GetKikite() == 0){
                                intent.putExtra("hand1", 2);
                            }
                            else{
                                intent.putExtra("hand1", 1);
                            }

                            intent.putExtra("regist_mode", 0);
                            intent.putExtra("mode", 1);
                            intent.putExtra("handpath0", hand_data_0.m_FileName);
                            intent.putExtra("handpath1", hand_data_1.m_FileName);
                            ((APPDATA) Landing.this.getApplication()).m_registmode = 0;

                            startActivity(intent);
                            finish();
                        }
                    });
                }
            }

            this.setContentView(main_layout);
            return;
        }

        // Own-data branch, used when m_landing_mode is false. It shows one user, taken from the
        // app's own saved file.
        if(m_app.m_landing_mode == false){
            // Loaded from the fixed file mytesou.hand in the app's private files directory, not
            // from a path stored in APPDATA.
            hand_data_0 = HandTesData.LoadData(getFilesDir() + "/mytesou.hand");

            int correct_height = 0;
            // Menus with m_limit -1 show the sub heading at 50 and the main image at 95. Any other
            // m_limit value takes the monthly layout: the sub heading moves to 86, the monthly
            // badge sits at 60, and correct_height of -6 raises the rows below. The offset is
            // added before scaling, so the name row moves from 176 to 170, the cell from 209 to
            // 203, and the two hand buttons from 336 to 330.
            if(m_app.m_current_menu_data.m_limit == -1){

                ImageView imageView = new ImageView(this);
                imageView.setImageResource(MenuData.m_landing_sub_res[m_app.m_current_menu_data.getShindanNo()]);
                AbsoluteLayout.LayoutParams imageLP = new AbsoluteLayout.LayoutParams(
                        Lib.GetScaleVal(320),
                        Lib.GetScaleVal(37),
                        Lib.GetScaleVal(0),
                        topOffset + Lib.GetScaleVal(50));
                imageView.setLayoutParams(imageLP);
                main_layout.addView(imageView);

                imageView = new ImageView(this);
                imageView.setImageResource(MenuData.m_landing_res[m_app.m_current_menu_data.getShindanNo()]);
                imageLP = new AbsoluteLayout.LayoutParams(
                        Lib.GetScaleVal(272),
                        Lib.GetScaleVal(51),
                        Lib.GetScaleVal(24),
                        topOffset + Lib.GetScaleVal(95));
                imageView.setLayoutParams(imageLP);
                main_layout.addView(imageView);

            }
            else{
                //----------------------
                // 月刊
                //----------------------
                correct_height = -6;
                ImageView imageView = new ImageView(this);
                imageView.setImageResource(MenuData.m_landing_sub_res[m_app.m_current_menu_data.getShindanNo()]);
                AbsoluteLayout.LayoutParams imageLP = new AbsoluteLayout.LayoutParams(
                        Lib.GetScaleVal(320),
                        Lib.GetScaleVal(37),
                        Lib.GetScaleVal(0),
                        topOffset + Lib.GetScaleVal(86));
                imageView.setLayoutParams(imageLP);
                main_layout.addView(imageView);

                imageView = new ImageView(this);
                imageView.setImageResource(R.drawable.sub_menu_monthly);
                imageLP = new AbsoluteLayout.LayoutParams(
                        Lib.GetScaleVal(152),
                        Lib.GetScaleVal(21),
                        Lib.GetScaleVal(84),
                        topOffset + Lib.GetScaleVal(60));
                imageView.setLayoutParams(imageLP);
                main_layout.addView(imageView);
            }

            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.landing_usersub_showname_main);
            AbsoluteLayout.LayoutParams imageLP = new AbsoluteLayout.LayoutParams(
                    Lib.GetScaleVal(320),
                    Lib.GetScaleVal(24),
                    Lib.GetScaleVal(0),
                    topOffset + Lib.GetScaleVal(176 + correct_height));
            imageView.setLayoutParams(imageLP);
            main_layout.addView(imageView);

            // The name text covers the left 160 units of the name row. Horizontal scrolling keeps
            // it on one line, and TruncateAt.END cuts a long name with an ellipsis.
            TextView textView = new TextView(this);
            imageLP = new AbsoluteLayout.LayoutParams(
                    Lib.GetScaleVal(160),
                    Lib.GetScaleVal(24),
                    Lib.GetScaleVal(0),
                    topOffset + Lib.GetScaleVal(176 + correct_height));
            textView.setLayoutParams(imageLP);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setHorizontallyScrolling(true);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            textView.setTextColor(Color.BLACK);
            textView.setGravity(Gravity.CENTER);
            textView.setText(hand_data_0.m_user_dat.getName());
            main_layout.addView(textView);

            // The cell gets a null change button, so this branch offers no way to switch users.
            m_cell_1 = new OneCellView(getBaseContext());

            m_cell_1.SetDataLanding(this, true, this.hand_data_0, null);
            m_cell_1.setLayoutParams(new AbsoluteLayout.LayoutParams(
                    Lib.GetScaleVal(320),
                    Lib.GetScaleVal(105),
                    Lib.GetScaleVal(0),
                    topOffset + Lib.GetScaleVal(209 + correct_height)));

            main_layout.addView(m_cell_1);

            // Licensed own-data screen: the tips button, the optional medal, and two hand buttons.
            // The tips row at 397 is not shifted by correct_height.
            if(isMenuLicenceOK()){

                //---------------------------------------------------------------
                // 保存された左右の手相のことを詳しく説明
                // おしえて！左右の坦々手
                //---------------------------------------------------------------
                ImageButton btn_tips = new ImageButton(this);
                btn_tips.setBackgroundResource(R.xml.btn_hands_tips);
                btn_tips.setFocusable(true);
                AbsoluteLayout.LayoutParams btn_tips_params = null;
                btn_tips.setId(107);
                btn_tips_params = new AbsoluteLayout.LayoutParams(
                        Lib.GetScaleVal(127),
                        Lib.GetScaleVal(27),
                        Lib.GetScaleVal(188) + 0,
                        topOffset + Lib.GetScaleVal(397));

                btn_tips.setLayoutParams(btn_tips_params);

                main_layout.addView(btn_tips);

                btn_tips.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        myShowDialog(100);
                    }
                });

                // The medal appears only when m_LicenseNo is below 1. isTrialCheck chooses the
                // trial medal over the free one.
                if(m_app.m_LicenseNo < 1){
                    if(m_app.m_current_menu_data.isTrialCheck(this)){

                        //トライアルのアイコンを表示
                        UIImageView icon_Img = new UIImageView(this, R.drawable.medal_trial);
                        icon_Img.frame(  GetScaleVal(4), topOffset + Lib.GetScaleVal(50),  GetScaleVal(36),  GetScaleVal(36));
                        main_layout.addView(icon_Img);
                    }
                    else{

                        //無料アイコンを表示
                        UIImageView icon_Img = new UIImageView(this, R.drawable.medal_free);
                        icon_Img.frame(  GetScaleVal(4), topOffset + Lib.GetScaleVal(50),  GetScaleVal(36),  GetScaleVal(36));
                        main_layout.addView(icon_Img);
                    }
                }

                //---------------------------------------------------------------
                // 保存された左右の手相の一覧表示
                //---------------------------------------------------------------

                ImageButton btn_hand2 = new ImageButton(this);

                btn_hand2.setBackgroundResource(R.xml.landing_btn_selacquired);
                btn_hand2.setFocusable(true);

                btn_hand2.setLayoutParams(new AbsoluteLayout.LayoutParams(
                        Lib.GetScaleVal(149),
                        Lib.GetScaleVal(51),
                        Lib.GetScaleVal(9),
                        topOffset + Lib.GetScaleVal(336 + correct_height)));

                title_layout.addView(btn_hand2);


                btn_hand2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Only menu number 28 checks the version of the stored data first. The
                        // left button reads the right-hand JSON when GetKikite is 0 and the
                        // left-hand JSON otherwise. Version below 300 opens dialog 202 for
                        // right-hand data or 201 for left-hand data and returns without
                        // navigating. Any exception is swallowed, so navigation then proceeds as
                        // if the check had passed.
                        if(m_app.m_current_menu_data.getShindanNo() == 28){

                            //----------------------
                            // 古いバージョンの手相データなら撮り直しを案内
                            //----------------------
                            try {
                                // Example: GetKikite 0 with a stored right-hand version of 250
                                // opens dialog 202. Its camera button then calls
                                // NextChangeCameraTesou(1), which starts TesouCamera with
                                // regist_mode 2.
                                if(hand_data_0.GetKikite()== 0){
                                    TesData tes_data = TesData.LoadTesouTesDataFromJSON(hand_data_0.getRightTesouJSON(), true);
                                    if(tes_data.m_version < 300){

                                        showDialog(202);
                                        return;
                                    }
                                }
                                else{
                                    TesData tes_data = TesData.LoadTesouTesDataFromJSON(hand_data_0.getLeftTesouJSON(), false);
                                    if(tes_data.m_version < 300){

                                        showDialog(201);
                                        return;
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }

                        // The hand number matches the JSON checked above: right-hand JSON goes
                        // with hand 2, left-hand JSON with hand 1. No handpath extra is sent in
                        // this branch.
                        Intent intent = new Intent(Landing.this, DispTesou.class);
                        if(hand_data_0.GetKikite()== 0){
                            intent.putExtra("hand", 2);
                        }
                        else{
                            intent.putExtra("hand", 1);
                        }

                        intent.putExtra("regist_mode", 0);
                        intent.putExtra("mode", 1);

                        ((APPDATA) Landing.this.getApplication()).m_registmode = 0;

                        startActivity(intent);
                        finish();
                    }
                });

                ImageButton btn_hand3 = new ImageButton(this);

                btn_hand3.setBackgroundResource(R.xml.landing_btn_selinborn);
                btn_hand3.setFocusable(true);

                btn_hand3.setLayoutParams(new AbsoluteLayout.LayoutParams(
                        Lib.GetScaleVal(149),
                        Lib.GetScaleVal(51),
                        Lib.GetScaleVal(162),
                        topOffset + Lib.GetScaleVal(336 + correct_height)));

                title_layout.addView(btn_hand3);


                btn_hand3.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Mirror of the left button. GetKikite 0 checks the left-hand JSON, opens
                        // dialog 201 and sends hand 1; otherwise it checks the right-hand JSON,
                        // opens dialog 202 and sends hand 2.
                        if(m_app.m_current_menu_data.getShindanNo() == 28){

                            //----------------------
                            // 古いバージョンの手相データなら撮り直しを案内
                            //----------------------
                            try {
                                if(hand_data_0.GetKikite()== 0){
                                    TesData tes_data = TesData.LoadTesouTesDataFromJSON(hand_data_0.getLeftTesouJSON(), false);
                                    if(tes_data.m_version < 300){

                                        showDialog(201);
                                        return;
                                    }
                                }
                                else{
                                    TesData tes_data = TesData.LoadTesouTesDataFromJSON(hand_data_0.getRightTesouJSON(), true);
                                    if(tes_data.m_version < 300){

                                        showDialog(202);
                                        return;
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }


                        Intent intent = new Intent(Landing.this, DispTesou.class);
                        if(hand_data_0.GetKikite() == 0){
                            intent.putExtra("hand", 1);
                        }
                        else{
                            intent.putExtra("hand", 2);
                        }

                        intent.putExtra("regist_mode", 0);
                        intent.putExtra("mode", 1);
                        ((APPDATA) Landing.this.getApplication()).m_registmode = 0;

                        startActivity(intent);

                        finish();
                    }
                });

            }
            else{

                //---------------------------------------------------------------
                //
                // 免許なし
                //
                //---------------------------------------------------------------

                UIImageView  common_bar = new UIImageView(this, R.drawable.landing_text_lockmenu);
                // The notice and license button sit 40 units higher here than in the two-slot
                // locked screen (322 and 354 instead of 362 and 394), because the single cell
                // occupies 209 to 314.
                common_bar.frame(m_cx  + GetScaleVal(0),  topOffset + GetScaleVal(322),  GetScaleVal(320),  GetScaleVal(13));
                main_layout.addView(common_bar);


                UIButton btn_menu = Lib.CreateButton(this,
                        R.drawable.landing_btn_license,
                        R.drawable.landing_btn_license_on,
                        R.drawable.landing_btn_license);

                btn_menu.frame(m_cx  + GetScaleVal(69),  topOffset + GetScaleVal(354), GetScaleVal(182), GetScaleVal(52));
                main_layout.addView(btn_menu);

                btn_menu.setOnClickListener(inapp_listner);
            }
        }
        else{
            // Single-slot branch, used when m_landing_mode is true. A "path" extra takes priority
            // over the path remembered in APPDATA, and the path that is finally used is stored
            // back for the next Landing.
            String save_path = m_app.m_other_tesou_path;
            String load_path = getIntent().getStringExtra("path");

            boolean is_save = false;
            // is_save becomes true only when the file exists and a path had already been
            // remembered. For example, a first visit with a "path" extra and nothing stored loads
            // the file but leaves is_save false, so no change button is shown. A later visit
            // without the extra finds the stored path and sets is_save to true.
            if(load_path != null){

                //----------------
                // ファイルがあるのをチェック
                //----------------
                File dat_file = new File(load_path);
                if(dat_file.exists() == true){

                    if(save_path != null){
                        is_save = true;
                    }

                    m_app.m_other_tesou_path = load_path;
                    hand_data_0 = HandTesData.LoadData(load_path);
                }
                else{

                    hand_data_0 = null;
                    is_save = false;
                }
            }
            else{

                // With no extra, the remembered path is used when its file still exists. Unlike
                // the two-slot branch, a missing file here leaves the stored path in place and
                // only drops the data.
                save_path = m_app.m_other_tesou_path;

                if(save_path != null){

                    //----------------
                    // ファイルがあるのをチェック
                    //----------------
                    File dat_file = new File(save_path);
                    if(dat_file.exists() == true){

                        if(save_path != null){
                            is_save = true;
                        }

                        m_app.m_other_tesou_path = save_path;
                        hand_data_0 = HandTesData.LoadData(save_path);
                    }
                    else{

                        hand_data_0 = null;
                        is_save = false;
                    }
                }
                else{
                    hand_data_0 = null;

                    is_save = false;
                }
            }

            ImageView imageView = new ImageView(this);
            imageView.setImageResource(MenuData.m_landing_sub_res[m_app.m_current_menu_data.getShindanNo()]);
            AbsoluteLayout.LayoutParams imageLP = new AbsoluteLayout.LayoutParams(
                    Lib.GetScaleVal(320),
                    Lib.GetScaleVal(37),
                    Lib.GetScaleVal(0),
                    topOffset + Lib.GetScaleVal(50));
            imageView.setLayoutParams(imageLP);
            main_layout.addView(imageView);

            // The main menu image is added only for menus with m_limit -1; other menus show just
            // the sub heading.
            if(m_app.m_current_menu_data.m_limit == -1){

                imageView = new ImageView(this);
                imageView.setImageResource(MenuData.m_landing_res[m_app.m_current_menu_data.getShindanNo()]);
                imageLP = new AbsoluteLayout.LayoutParams(
                        Lib.GetScaleVal(272),
                        Lib.GetScaleVal(51),
                        Lib.GetScaleVal(24),
                        topOffset + Lib.GetScaleVal(95));
                imageView.setLayoutParams(imageLP);
                main_layout.addView(imageView);

            }

            //----------------------------------
            // 免許書なし
            //----------------------------------
            if(m_app.m_LicenseNo < 10){

                if(Locale.JAPAN.equals(Locale.getDefault())){
                    //----------------------------------
                    //
                    // 日本語
                    //
                    //----------------------------------

                    UIImageView  common_bar = new UIImageView(this, R.drawable.landing_usersub_choose_main);
                    common_bar.frame(m_cx  + GetScaleVal(0),  topOffset + GetScaleVal(176),  GetScaleVal(320),  GetScaleVal(24));
                    main_layout.addView(common_bar);

                    UIButton btn_menu = Lib.CreateButton(this,
                            R.drawable.list_bg_new_lock,
                            R.drawable.list_bg_new_lock,
                            R.drawable.list_bg_new_lock);

                    btn_menu.frame(m_cx  + GetScaleVal(0),  topOffset + GetScaleVal(209), GetScaleVal(320),  GetScaleVal(105));
                    main_layout.addView(btn_menu);

                    common_bar = new UIImageView(this, R.drawable.landing_text_lockguest);
                    common_bar.frame(m_cx  + GetScaleVal(0),  topOffset + GetScaleVal(322),  GetScaleVal(320),  GetScaleVal(13));
                    main_layout.addView(common_bar);


                    btn_menu = Lib.CreateButton(this,
                            R.drawable.landing_btn_license,
                            R.drawable.landing_btn_license_on,
                            R.drawable.landing_btn_license);

                    btn_menu.frame(m_cx + GetScaleVal(69),  topOffset + GetScaleVal(354), GetScaleVal(182), GetScaleVal(52));
                    main_layout.addView(btn_menu);

                    btn_menu.setOnClickListener(inapp_listner);
                }
                else{
                    //----------------------------------
                    //
                    // その他の言語
                    //
                    //----------------------------------
                    if(hand_data_0 == null){

                        ImageView image_title = new ImageView(this);
                        image_title.setImageResource(R.drawable.landing_usersub_choose_main);
                        AbsoluteLayout.LayoutParams image_title_params = new AbsoluteLayout.LayoutParams(
                                Lib.GetScaleVal(320),
                                Lib.GetScaleVal(24),
                                Lib.GetScaleVal(0),
                                topOffset + Lib.GetScaleVal(176));
                        image_title.setLayoutParams(image_title_params);
                        main_layout.addView(image_title);

                        ImageButton common_ganban3 = new ImageButton(this);
                        common_ganban3.setBackgroundResource(R.xml.list_bg_half_choose);
                        common_ganban3.setFocusable(true);
                        AbsoluteLayout.LayoutParams common_ganban3_params = new AbsoluteLayout.LayoutParams(
                                Lib.GetScaleVal(160),
                                Lib.GetScaleVal(105),
                                Lib.GetScaleVal(0),
                                topOffset + Lib.GetScaleVal(209));
                        common_ganban3.setLayoutParams(common_ganban3_params);
                        main_layout.addView(common_ganban3);

                        common_ganban3.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                //----------------
                                // 坦々手データがなかったら坦々手取得画面へ
                                //----------------
                                Intent intent = new Intent(v.getContext(), SelectTesou.class);
                                startActivity(intent);
                                finish();
                            }
                        });

                        ImageButton common_ganban4 = new ImageButton(this);
                        common_ganban4.setBackgroundResource(R.xml.list_bg_half_new);
                        common_ganban4.setFocusable(true);
                        AbsoluteLayout.LayoutParams common_ganban4_params = new AbsoluteLayout.LayoutParams(
                                Lib.GetScaleVal(160),
                                Lib.GetScaleVal(105),
                                Lib.GetScaleVal(160),
                                topOffset + Lib.GetScaleVal(209));
                        common_ganban4.setLayoutParams(common_ganban4_params);
                        main_layout.addView(common_ganban4);

                        common_ganban4.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                m_app.m_current_handtes_data = null;

                                Intent intent = new Intent(v.getContext(),Tutorial.class);

                                intent.putExtra("mymode", false);

                                startActivity(intent);
                                finish();
                            }
                        });
                    }
                    else{

                        ImageView image_title = new ImageView(this);
                        image_title.setImageResource(R.drawable.landing_usersub_showname_main);
                        AbsoluteLayout.LayoutParams image_title_params = new AbsoluteLayout.LayoutParams(
                                Lib.GetScaleVal(320),
                                Lib.GetScaleVal(24),
                                Lib.GetScaleVal(0),
                                topOffset + Lib.GetScaleVal(176));
                        image_title.setLayoutParams(image_title_params);
                        main_layout.addView(image_title);


                        // The name sits at x 0 for the Japanese locale and is shifted right by 104
                        // units otherwise, with the same 160-unit width in both cases.
                        TextView user_name = new TextView(this);
                        if(Locale.JAPAN.equals(Locale.getDefault())){
                            user_name.setLayoutParams(new AbsoluteLayout.LayoutParams(
                                    Lib.GetScaleVal(160),
                                    Lib.GetScaleVal(24),
                                    Lib.GetScaleVal(0),
                                    topOffset + Lib.GetScaleVal(176)));
                        }
                        else{
                            user_name.setLayoutParams(new AbsoluteLayout.LayoutParams(
                                    Lib.GetScaleVal(160),
                                    Lib.GetScaleVal(24),
                                    Lib.GetScaleVal(0) + Lib.GetScaleVal(104),
                                    topOffset + Lib.GetScaleVal(176)));
                        }
                        user_name.setEllipsize(TextUtils.TruncateAt.END);
                        user_name.setHorizontallyScrolling(true);
                        user_name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                        user_name.setTextColor(Color.BLACK);
                        user_name.setGravity(Gravity.CENTER);

                        user_name.setText(hand_data_0.m_user_dat.getName());
                        main_layout.addView(user_name);

                        ImageButton btn_change = new ImageButton(this);
                        btn_change.setBackgroundResource(R.xml.list_btn_change);
                        btn_change.setFocusable(true);
                        AbsoluteLayout.LayoutParams btn_change_params = new AbsoluteLayout.LayoutParams(
                                Lib.GetScaleVal(134),
                                Lib.GetScaleVal(30),
                                Lib.GetScaleVal(172),
                                Lib.GetScaleVal(64));
                        btn_change.setLayoutParams(btn_change_params);

                        btn_change.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                //-----------------------------
                                // 手相リストからタッチ
                                //-----------------------------
                                showDialog(0);

                            }
                        });

                        // The change button is handed to the cell only when is_save is true, so a
                        // file that arrived only through the intent extra shows without it.
                        m_cell_1 = new OneCellView(this);
                        if(is_save == true){

                            m_cell_1.SetDataLanding(this, false, hand_data_0, btn_change);
                        }
                        else{
                            m_cell_1.SetDataLanding(this, false, hand_data_0, null);
                        }

                        m_cell_1.setLayoutParams(new AbsoluteLayout.LayoutParams(
                                Lib.GetScaleVal(320),
                                Lib.GetScaleVal(105),
                                Lib.GetScaleVal(0),
                                topOffset + Lib.GetScaleVal(209)));
                        main_layout.addView(m_cell_1);

                        // Data with both hands saved gets the left and right buttons; the tips
                        // button is added only for the Japanese locale. Otherwise a single centred
                        // nodata button is shown.
                        if(hand_data_0.IsLeftRightTesouSave()){

                            if(Locale.JAPAN.equals(Locale.getDefault())){
                                ImageButton btn_tips = new ImageButton(this);
                                btn_tips.setBackgroundResource(R.xml.btn_hands_tips);
                                btn_tips.setFocusable(true);
                                AbsoluteLayout.LayoutParams btn_tips_params = null;
                                btn_tips.setId(107);
                                btn_tips_params = new AbsoluteLayout.LayoutParams(
                                        Lib.GetScaleVal(127),
                                        Lib.GetScaleVal(27),
                                        Lib.GetScaleVal(188) + 0,
                                        topOffset + Lib.GetScaleVal(397));

                                btn_tips.setLayoutParams(btn_tips_params);
                                main_layout.addView(btn_tips);

                                btn_tips.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        myShowDialog(100);
                                    }
                                });
                            }

                            ImageButton btn_left = new ImageButton(this);
                            btn_left.setBackgroundResource(R.xml.landing_btn_selacquired);
                            btn_left.setFocusable(true);
                            AbsoluteLayout.LayoutParams btn_left_params = new AbsoluteLayout.LayoutParams(
                                    Lib.GetScaleVal(149),
                                    Lib.GetScaleVal(51),
                                    Lib.GetScaleVal(9),
                                    topOffset + Lib.GetScaleVal(336));
                            btn_left.setLayoutParams(btn_left_params);
                            title_layout.addView(btn_left);

                            btn_left.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Single-user mapping for the left button: GetKikite 0 sends
                                    // hand 2, anything else sends hand 1. The file name travels as
                                    // handpath.
                                    Intent intent = new Intent(Landing.this, DispTesou.class);
                                    if(hand_data_0.GetKikite() == 0){
                                        intent.putExtra("hand", 2);
                                    }
                                    else{
                                        intent.putExtra("hand", 1);
                                    }
                                    intent.putExtra("regist_mode", 0);
                                    intent.putExtra("mode", 1);
                                    intent.putExtra("handpath", hand_data_0.m_FileName);
                                    ((APPDATA) Landing.this.getApplication()).m_registmode = 0;

                                    startActivity(intent);
                                    finish();
                                }
                            });

                            ImageButton btn_right = new ImageButton(this);
                            btn_right.setBackgroundResource(R.xml.landing_btn_selinborn);
                            btn_right.setFocusable(true);
                            AbsoluteLayout.LayoutParams btn_right_params = new AbsoluteLayout.LayoutParams(
                                    Lib.GetScaleVal(149),
                                    Lib.GetScaleVal(51),
                                    Lib.GetScaleVal(162),
                                    topOffset + Lib.GetScaleVal(336));
                            btn_right.setLayoutParams(btn_right_params);
                            title_layout.addView(btn_right);

                            btn_right.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // The right button inverts the left one: GetKikite 0 sends
                                    // hand 1, anything else sends hand 2.
                                    Intent intent = new Intent(Landing.this, DispTesou.class);
                                    if(hand_data_0.GetKikite() == 0){
                                        intent.putExtra("hand", 1);
                                    }
                                    else{
                                        intent.putExtra("hand", 2);
                                    }
                                    intent.putExtra("regist_mode", 0);
                                    intent.putExtra("mode", 1);
                                    intent.putExtra("handpath", hand_data_0.m_FileName);
                                    ((APPDATA) Landing.this.getApplication()).m_registmode = 0;

                                    startActivity(intent);
                                    finish();
                                }
                            });
                        }
                        else{
                            ImageButton btn_hand = new ImageButton(this);
                            btn_hand.setBackgroundResource(R.xml.landing_btn_nodata);
                            btn_hand.setFocusable(true);
                            AbsoluteLayout.LayoutParams btn_hand_params = new AbsoluteLayout.LayoutParams(
                                    Lib.GetScaleVal(149),
                                    Lib.GetScaleVal(51),
                                    (APPDATA.m_Display_Width - Lib.GetScaleVal(149)) /2,
                                    topOffset + Lib.GetScaleVal(336));
                            btn_hand.setLayoutParams(btn_hand_params);
                            main_layout.addView(btn_hand);

                            btn_hand.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Gives the same result as the left-button mapping, because -1
                                    // and 0 both send 2 and everything else sends 1.
                                    Intent intent = new Intent(Landing.this, DispTesou.class);
                                    if(hand_data_0.GetKikite() == -1){
                                        intent.putExtra("hand", 2);
                                    }
                                    else if(hand_data_0.GetKikite() == 0){
                                        intent.putExtra("hand", 2);
                                    }
                                    else{
                                        intent.putExtra("hand", 1);
                                    }

                                    intent.putExtra("regist_mode", 0);
                                    intent.putExtra("mode", 1);
                                    intent.putExtra("handpath", hand_data_0.m_FileName);
                                    ((APPDATA) Landing.this.getApplication()).m_registmode = 0;

                                    startActivity(intent);
                                    finish();
                                }
                            });
                        }
                    }
                }
            }
            else if(APPDATA.is_save_tes_data(this)){

                // This branch is reached when the license is 10 or more and
                // APPDATA.is_save_tes_data reports saved data. It builds the same screen as the
                // non-Japanese unlicensed case, but with the locale test applied to the name
                // position and the tips button.
                if(hand_data_0 == null){

                    ImageView image_title = new ImageView(this);
                    image_title.setImageResource(R.drawable.landing_usersub_choose_main);
                    AbsoluteLayout.LayoutParams image_title_params = new AbsoluteLayout.LayoutParams(
                            Lib.GetScaleVal(320),
                            Lib.GetScaleVal(24),
                            Lib.GetScaleVal(0),
                            topOffset + Lib.GetScaleVal(176));
                    image_title.setLayoutParams(image_title_params);
                    main_layout.addView(image_title);

                    ImageButton common_ganban3 = new ImageButton(this);
                    common_ganban3.setBackgroundResource(R.xml.list_bg_half_choose);
                    common_ganban3.setFocusable(true);
                    AbsoluteLayout.LayoutParams common_ganban3_params = new AbsoluteLayout.LayoutParams(
                            Lib.GetScaleVal(160),
                            Lib.GetScaleVal(105),
                            Lib.GetScaleVal(0),
                            topOffset + Lib.GetScaleVal(209));
                    common_ganban3.setLayoutParams(common_ganban3_params);
                    main_layout.addView(common_ganban3);

                    common_ganban3.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            //----------------
                            // 坦々手データがなかったら坦々手取得画面へ
                            //----------------
                            Intent intent = new Intent(v.getContext(), SelectTesou.class);
                            startActivity(intent);
                            finish();
                        }
                    });

                    ImageButton common_ganban4 = new ImageButton(this);
                    common_ganban4.setBackgroundResource(R.xml.list_bg_half_new);
                    common_ganban4.setFocusable(true);
                    AbsoluteLayout.LayoutParams common_ganban4_params = new AbsoluteLayout.LayoutParams(
                            Lib.GetScaleVal(160),
                            Lib.GetScaleVal(105),
                            Lib.GetScaleVal(160),
                            topOffset + Lib.GetScaleVal(209));
                    common_ganban4.setLayoutParams(common_ganban4_params);
                    main_layout.addView(common_ganban4);

                    common_ganban4.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            m_app.m_current_handtes_data = null;

                            Intent intent = new Intent(v.getContext(),Tutorial.class);

                            intent.putExtra("mymode", false);

                            startActivity(intent);
                            finish();
                        }
                    });
                }
                else{

                    ImageView image_title = new ImageView(this);
                    image_title.setImageResource(R.drawable.landing_usersub_showname_main);
                    AbsoluteLayout.LayoutParams image_title_params = new AbsoluteLayout.LayoutParams(
                            Lib.GetScaleVal(320),
                            Lib.GetScaleVal(24),
                            Lib.GetScaleVal(0),
                            topOffset + Lib.GetScaleVal(176));
                    image_title.setLayoutParams(image_title_params);
                    main_layout.addView(image_title);


                    TextView user_name = new TextView(this);
                    if(Locale.JAPAN.equals(Locale.getDefault())){
                        user_name.setLayoutParams(new AbsoluteLayout.LayoutParams(
                                Lib.GetScaleVal(160),
                                Lib.GetScaleVal(24),
                                Lib.GetScaleVal(0),
                                topOffset + Lib.GetScaleVal(176)));
                    }
                    else{
                        user_name.setLayoutParams(new AbsoluteLayout.LayoutParams(
                                Lib.GetScaleVal(160),
                                Lib.GetScaleVal(24),
                                Lib.GetScaleVal(0) + Lib.GetScaleVal(104),
                                topOffset + Lib.GetScaleVal(176)));
                    }
                    user_name.setEllipsize(TextUtils.TruncateAt.END);
                    user_name.setHorizontallyScrolling(true);
                    user_name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                    user_name.setTextColor(Color.BLACK);
                    user_name.setGravity(Gravity.CENTER);

                    user_name.setText(hand_data_0.m_user_dat.getName());
                    main_layout.addView(user_name);

                    ImageButton btn_change = new ImageButton(this);
                    btn_change.setBackgroundResource(R.xml.list_btn_change);
                    btn_change.setFocusable(true);
                    AbsoluteLayout.LayoutParams btn_change_params = new AbsoluteLayout.LayoutParams(
                            Lib.GetScaleVal(134),
                            Lib.GetScaleVal(30),
                            Lib.GetScaleVal(172),
                            Lib.GetScaleVal(64));
                    btn_change.setLayoutParams(btn_change_params);

                    btn_change.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            //-----------------------------
                            // 手相リストからタッチ
                            //-----------------------------
                            showDialog(0);

                        }
                    });

                    m_cell_1 = new OneCellView(this);
                    if(is_save == true){

                        m_cell_1.SetDataLanding(this, false, hand_data_0, btn_change);
                    }
                    else{
                        m_cell_1.SetDataLanding(this, false, hand_data_0, null);
                    }

                    m_cell_1.setLayoutParams(new AbsoluteLayout.LayoutParams(
                            Lib.GetScaleVal(320),
                            Lib.GetScaleVal(105),
                            Lib.GetScaleVal(0),
                            topOffset + Lib.GetScaleVal(209)));
                    main_layout.addView(m_cell_1);

                    if(hand_data_0.IsLeftRightTesouSave()){

                        if(Locale.JAPAN.equals(Locale.getDefault())){
                            ImageButton btn_tips = new ImageButton(this);
                            btn_tips.setBackgroundResource(R.xml.btn_hands_tips);
                            btn_tips.setFocusable(true);
                            AbsoluteLayout.LayoutParams btn_tips_params = null;
                            btn_tips.setId(107);
                            btn_tips_params = new AbsoluteLayout.LayoutParams(
                                    Lib.GetScaleVal(127),
                                    Lib.GetScaleVal(27),
                                    Lib.GetScaleVal(188) + 0,
                                    topOffset + Lib.GetScaleVal(397));

                            btn_tips.setLayoutParams(btn_tips_params);
                            main_layout.addView(btn_tips);

                            btn_tips.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    myShowDialog(100);
                                }
                            });
                        }

                        ImageButton btn_left = new ImageButton(this);
                        btn_left.setBackgroundResource(R.xml.landing_btn_selacquired);
                        btn_left.setFocusable(true);
                        AbsoluteLayout.LayoutParams btn_left_params = new AbsoluteLayout.LayoutParams(
                                Lib.GetScaleVal(149),
                                Lib.GetScaleVal(51),
                                Lib.GetScaleVal(9),
                                topOffset + Lib.GetScaleVal(336));
                        btn_left.setLayoutParams(btn_left_params);
                        title_layout.addView(btn_left);

                        btn_left.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent intent = new Intent(Landing.this, DispTesou.class);
                                if(hand_data_0.GetKikite() == 0){
                                    intent.putExtra("hand", 2);
                                }
                                else{
                                    intent.putExtra("hand", 1);
                                }
                                intent.putExtra("regist_mode", 0);
                                intent.putExtra("mode", 1);
                                intent.putExtra("handpath", hand_data_0.m_FileName);
                                ((APPDATA) Landing.this.getApplication()).m_registmode = 0;

                                startActivity(intent);
                                finish();
                            }
                        });

                        ImageButton btn_right = new ImageButton(this);
                        btn_right.setBackgroundResource(R.xml.landing_btn_selinborn);
                        btn_right.setFocusable(true);
                        AbsoluteLayout.LayoutParams btn_right_params = new AbsoluteLayout.LayoutParams(
                                Lib.GetScaleVal(149),
                                Lib.GetScaleVal(51),
                                Lib.GetScaleVal(162),
                                topOffset + Lib.GetScaleVal(336));
                        btn_right.setLayoutParams(btn_right_params);
                        title_layout.addView(btn_right);

                        btn_right.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent intent = new Intent(Landing.this, DispTesou.class);
                                if(hand_data_0.GetKikite() == 0){
                                    intent.putExtra("hand", 1);
                                }
                                else{
                                    intent.putExtra("hand", 2);
                                }
                                intent.putExtra("regist_mode", 0);
                                intent.putExtra("mode", 1);
                                intent.putExtra("handpath", hand_data_0.m_FileName);
                                ((APPDATA) Landing.this.getApplication()).m_registmode = 0;

                                startActivity(intent);
                                finish();
                            }
                        });
                    }
                    else{
                        ImageButton btn_hand = new ImageButton(this);
                        btn_hand.setBackgroundResource(R.xml.landing_btn_nodata);
                        btn_hand.setFocusable(true);
                        AbsoluteLayout.LayoutParams btn_hand_params = new AbsoluteLayout.LayoutParams(
                                Lib.GetScaleVal(149),
                                Lib.GetScaleVal(51),
                                (APPDATA.m_Display_Width - Lib.GetScaleVal(149)) /2,
                                topOffset + Lib.GetScaleVal(336));
                        btn_hand.setLayoutParams(btn_hand_params);
                        main_layout.addView(btn_hand);

                        btn_hand.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent intent = new Intent(Landing.this, DispTesou.class);
                                if(hand_data_0.GetKikite() == -1){
                                    intent.putExtra("hand", 2);
                                }
                                else if(hand_data_0.GetKikite() == 0){
                                    intent.putExtra("hand", 2);
                                }
                                else{
                                    intent.putExtra("hand", 1);
                                }

                                intent.putExtra("regist_mode", 0);
                                intent.putExtra("mode", 1);
                                intent.putExtra("handpath", hand_data_0.m_FileName);
                                ((APPDATA) Landing.this.getApplication()).m_registmode = 0;

                                startActivity(intent);
                                finish();
                            }
                        });
                    }
                }
            }
            else{
                //----------------------------------
                // 保存された手相データがない場合は新規作成のみ
                //----------------------------------
                ImageView image_title = new ImageView(this);
                image_title.setImageResource(R.drawable.landing_usersub_choose_main);
                AbsoluteLayout.LayoutParams image_title_params = new AbsoluteLayout.LayoutParams(
                        Lib.GetScaleVal(320),
                        Lib.GetScaleVal(24),
                        Lib.GetScaleVal(0),
                        topOffset + Lib.GetScaleVal(176));
                image_title.setLayoutParams(image_title_params);
                main_layout.addView(image_title);

                ImageButton common_ganban = new ImageButton(this);
                common_ganban.setBackgroundResource(R.xml.list_bg_new);
                common_ganban.setFocusable(true);
                AbsoluteLayout.LayoutParams common_ganban_params = new AbsoluteLayout.LayoutParams(
                        Lib.GetScaleVal(320),
                        Lib.GetScaleVal(105),
                        Lib.GetScaleVal(0),
                        topOffset + Lib.GetScaleVal(209));
                common_ganban.setLayoutParams(common_ganban_params);
                main_layout.addView(common_ganban);

                common_ganban.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        m_app.m_current_handtes_data = null;

                        Intent intent = new Intent(v.getContext(),Tutorial.class);

                        intent.putExtra("mymode", false);

                        startActivity(intent);
                        finish();
                    }
                });
            }
        }

        // Shared ending for the two single-user branches. The ad view is added for license 0, and
        // the frame is attached last so it draws over everything else.
        if(m_app.m_LicenseNo == 0){

            frameLayout.addView(getAdView(this));
        }

        main_layout.addView(frameLayout, FrameLayout_params);

        this.setContentView(main_layout);

    }

    /**
     * 手相登録
     */
    public void NextDispTesou(int handTesou){

        // Opens DispTesou with regist_mode 3, mirrors that value into APPDATA's m_registmode, and
        // finishes this activity. The handTesou argument is not read by the method body.
        Intent intent = new Intent(Landing.this, DispTesou.class);

        intent.putExtra("regist_mode", 3);
        intent.putExtra("mode", 1);
        ((APPDATA) Landing.this.getApplication()).m_registmode = 3;
        startActivity(intent);
        finish();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back uses the same routing as the header button. MENU returns false, so it is left to
        // default handling, and every other key, back included, is reported as handled.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {

            if(m_app.m_current_menu_data.isAisyouShindan()){

                Intent intent = new Intent(this, SelectMenuTwo.class);
                startActivity(intent);
                finish();
            }
            else{
                if(m_app.m_current_menu_data.getShindanNo() == 6 || m_app.m_current_menu_data.getShindanNo() == 7){
                    Intent intent = new Intent(this, SelectMenuMotedo.class);
                    startActivity(intent);
                    finish();
                }
                else{
                    Intent intent = new Intent(this, SelectMenuOne.class);
                    startActivity(intent);
                    finish();
                }
            }

        } else if (keyCode == android.view.KeyEvent.KEYCODE_MENU) {
            return false;
        }

        return true;
    }

    //ダイアログを表示
    @Override
    protected Dialog onCreateDialog(int id) {
        // Managed-dialog factory. Ids 0 to 2 build choosers, 201 and 202 build the version
        // warnings, and 100 and any unknown id defer to the superclass. Because showDialog reuses
        // a managed dialog after its first creation, the topOffset captured the first time is kept
        // for that id.
        Dialog dialog;
        if(id == 0){

            dialog = new Dialog(this);

            // Dialog 0 anchors at row 209, the single-cell row. Dialogs 1 and 2 use 131 and 270,
            // which fall within the two-slot cells at 119 and 249.
            int oneBtnPos = topOffset + Lib.GetScaleVal(209);

            // The chooser view must contain ImageButtons with ids 100, 110 and 200; findViewById
            // would return null for a missing id, and setting its listener would then throw.
            SelectBtnDialog chooser = new SelectBtnDialog(this,
                    Lib.GetScaleVal(64),
                    oneBtnPos);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.setContentView(chooser);


            //----------------------
            // OKボタン
            //----------------------
            ImageButton item_btn = (ImageButton) dialog.findViewById(100);
            // Dialog 0 is the single-slot chooser, so SelectTesou is started without a slotno
            // extra.
            item_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //----------------
                    // 坦々手データを取得
                    //----------------

                    Intent intent = new Intent(Landing.this, SelectTesou.class);

                    startActivity(intent);
                    finish();

                }
            });


            item_btn = (ImageButton) dialog.findViewById(110);
            item_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //----------------
                    // ハウツー画面
                    //----------------
                    m_app.m_current_handtes_data = null;

                    Intent intent = new Intent(Landing.this,Tutorial.class);

                    intent.putExtra("mymode", false);

                    startActivity(intent);
                    finish();
                }
            });

            // The close button dismisses only the dialog. Because the dialog is managed, it stays
            // cached, and later showDialog(0) calls reuse it.
            item_btn = (ImageButton) dialog.findViewById(200);
            item_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            // The dismiss listener only writes a log line; nothing about the screen's state
            // changes.
            dialog.setOnDismissListener(new OnDismissListener(){
                public void onDismiss(final DialogInterface dialog){
                    Lib.LogI("閉じる");
                }
            });
        }
        else if(id == 1){

            dialog = new Dialog(this);

            int oneBtnPos = topOffset + Lib.GetScaleVal(131);

            SelectBtnDialog chooser = new SelectBtnDialog(this,
                    Lib.GetScaleVal(64),
                    oneBtnPos);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.setContentView(chooser);


            //----------------------
            // OKボタン
            //----------------------
            ImageButton item_btn = (ImageButton) dialog.findViewById(100);
            item_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //----------------
                    // 坦々手データを取得
                    //----------------

                    Intent intent = new Intent(Landing.this, SelectTesou.class);
                    // Dialog 1 belongs to the slot-0 cell, so both of its navigations send slotno
                    // 0.
                    intent.putExtra("slotno", 0);
                    startActivity(intent);
                    finish();

                }
            });


            item_btn = (ImageButton) dialog.findViewById(110);
            item_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //----------------
                    // ハウツー画面
                    //----------------
                    m_app.m_current_handtes_data = null;

                    Intent intent = new Intent(Landing.this,Tutorial.class);

                    intent.putExtra("mymode", false);
                    intent.putExtra("slotno", 0);
                    startActivity(intent);
                    finish();
                }
            });

            item_btn = (ImageButton) dialog.findViewById(200);
            item_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.setOnDismissListener(new OnDismissListener(){
                public void onDismiss(final DialogInterface dialog){
                    Lib.LogI("閉じる");
                }
            });
        }
        else if(id == 2){

            dialog = new Dialog(this);

            int oneBtnPos = topOffset + Lib.GetScaleVal(270);

            SelectBtnDialog chooser = new SelectBtnDialog(this,
                    Lib.GetScaleVal(64),
                    oneBtnPos);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.setContentView(chooser);


            //----------------------
            // OKボタン
            //----------------------
            ImageButton item_btn = (ImageButton) dialog.findViewById(100);
            item_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //----------------
                    // 坦々手データを取得
                    //----------------

                    Intent intent = new Intent(Landing.this, SelectTesou.class);
                    // Dialog 2 belongs to the slot-1 cell, so both of its navigations send slotno
                    // 1.
                    intent.putExtra("slotno", 1);
                    startActivity(intent);
                    finish();

                }
            });


            item_btn = (ImageButton) dialog.findViewById(110);
            item_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //----------------
                    // ハウツー画面
                    //----------------
                    m_app.m_current_handtes_data = null;

                    Intent intent = new Intent(Landing.this,Tutorial.class);

                    intent.putExtra("mymode", false);
                    intent.putExtra("slotno", 1);
                    startActivity(intent);
                    finish();
                }
            });

            item_btn = (ImageButton) dialog.findViewById(200);
            item_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.setOnDismissListener(new OnDismissListener(){
                public void onDismiss(final DialogInterface dialog){
                    Lib.LogI("閉じる");
                }
            });
        }
        else if(id == 100){

            //----------------------
            // TIPS 左右の坦々手とは？
            //----------------------
            return super.onCreateDialog(id);
        }
        else if(id == 201){
            //----------------------
            // 左坦々手を選んだ場合用
            //----------------------
            dialog = VersioncheckLeftTesouDialog();
            return dialog;
        }
        else if(id == 202){
            //----------------------
            // 右坦々手を選んだ場合用
            //----------------------
            dialog = VersioncheckRightTesouDialog();
            return dialog;
        }
        else{

            // Any id not handled above falls through to the superclass's result.
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * 手相カメラ
     */
    public void NextChangeCameraTesou(int tesouNo){


        // The camera receives hand_data_0 through APPDATA, so it must be loaded before this runs.
        // mode is 1 + tesouNo: 0 from the left-hand warning gives mode 1, and 1 from the
        // right-hand warning gives mode 2.
        m_app.m_current_handtes_data = hand_data_0;
        int mode = 1 + tesouNo;
        ((APPDATA) Landing.this.getApplication()).m_registmode = mode;
        ((APPDATA)Landing.this.getApplication()).m_result = true;

        Intent intent = new Intent(Landing.this, TesouCamera.class);
        intent.putExtra("regist_mode", mode);
        intent.putExtra("result", true);
        startActivity(intent);
        finish();

    }

    //-----------------------------------------
    // 左の坦々手をバージョンチェック
    //-----------------------------------------
    public Dialog VersioncheckLeftTesouDialog() {

        // The warning window must contain an ImageButton with id 200, which closes it, and one
        // with id 300, which opens the camera. Touches outside the dialog do not close it.
        final Dialog dialog = new Dialog(this);

        ReplaceTesouMsgWindow btnDialog = new ReplaceTesouMsgWindow(
                this,
                R.drawable.replace_0001,
                true);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(btnDialog);
        dialog.setCanceledOnTouchOutside(false);
        ImageButton item_btn = (ImageButton) dialog.findViewById(200);
        item_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });


        item_btn = (ImageButton) dialog.findViewById(300);
        item_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // TesouCamera is started and this activity finished before dismiss is called; the
                // dismiss still runs on the same click.
                NextChangeCameraTesou(0);
                dialog.dismiss();
            }
        });


        dialog.setOnDismissListener(new OnDismissListener(){
            public void onDismiss(final DialogInterface dialog){
            }
        });

        return dialog;
    }

    //-----------------------------------------
    // 右の坦々手をバージョンチェック
    //-----------------------------------------
    public Dialog VersioncheckRightTesouDialog() {

        // Identical to the left-hand version except that the camera button passes 1, which gives
        // regist_mode 2.
        final Dialog dialog = new Dialog(this);

        ReplaceTesouMsgWindow btnDialog = new ReplaceTesouMsgWindow(
                this,
                R.drawable.replace_0001,
                true);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(btnDialog);
        dialog.setCanceledOnTouchOutside(false);
        ImageButton item_btn = (ImageButton) dialog.findViewById(200);
        item_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });


        item_btn = (ImageButton) dialog.findViewById(300);
        item_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NextChangeCameraTesou(1);
                dialog.dismiss();
            }
        });


        dialog.setOnDismissListener(new OnDismissListener(){
            public void onDismiss(final DialogInterface dialog){
            }
        });

        return dialog;
    }


    @Override
    public void onStart() {
        // Only delegates to the superclass.
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs after onCreate and again each time the activity returns to the foreground. For
        // license 0 it adds the view from getAdView to frameLayout.
        if(m_app.m_LicenseNo == 0){

            frameLayout.addView(getAdView(this));
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown releases any cells that were built, drops the references to the loaded hand
        // data, and empties both main_layout and the window's decor view.
        Lib.LogI2("onDestory() Landing");
        super.onDestroy();

        if(m_cell_1 != null){

            m_cell_1.release();

        }

        if(m_cell_2 != null){

            m_cell_2.release();

        }

        hand_data_0 = null;
        hand_data_1 = null;

        main_layout.removeAllViews();


        ((ViewGroup) getWindow().getDecorView()).removeAllViews();


    }

    @Override
    public void updateUi() {
        Lib.TRACE("Landing updateUi()");

        // Example: the screen was created with license 0, and a purchase raises m_LicenseNo to 10.
        // The values now differ, so a new Landing is started. Its intent carries no extras, so
        // m_slotno becomes 0 and no path is sent, but the paths stored in APPDATA still feed the
        // new screen.
        if(m_Save_License == m_app.m_LicenseNo){

            //---------------------
            // ライセンスが変わっていなければ何もしない
            //---------------------
            return;
        }
        //---------------------
        // ライセンスが変わったので画面を作り直す
        //---------------------
        Intent intent = new Intent(this, Landing.class);
        // CLEAR_TOP removes activities above any existing Landing in the task, and finish closes
        // this instance, so only the rebuilt screen remains.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Only id 100 is handled; any other id does nothing. The tips image and a false flag are
     * passed to the MsgWindow fragment as arguments, and it is shown through the support fragment
     * manager under the tag "dialog".
     */
    public void myShowDialog(int id) {
        //ダイアログのインスタンスを開く

        if (id == 100) {
            //----------------------------
            // TIPS 左右の坦々手とは？
            //----------------------------
            MsgWindow dialog = new MsgWindow();
            Bundle args = new Bundle();
            //引数を渡す
            args.putInt("image", R.drawable.tips_1001);
            args.putBoolean("flag", false);
            dialog.setArguments(args);
            //表示
            dialog.show(getSupportFragmentManager(), "dialog");
        }
    }
}
