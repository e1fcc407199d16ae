/*
 * Runs a step-by-step setup walkthrough as a chain of full-screen dialogs over a plain background
 * view. onCreate prepares shared APPDATA state and picks the first step. onCreateDialog builds
 * each step through create_tuto_dialog, and the button and back-key handlers move between steps 0
 * to 4 by dismissing, removing and showing dialog ids. Each step's content is a TutoWindow that
 * places images and buttons with fixed ids 100 to 107 at fixed coordinates, and create_tuto_dialog
 * looks those ids up to attach behaviour. Step data lives in m_app.m_current_handtes_data: a name
 * from step 0 and a 0 or 1 value from step 1, which later steps read back.
 */
package unbalance;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

import jp.co.unbalance.tesou.R;

/**
 * m_tuto_id holds the step id of the most recently built TutoWindow, which the back-key handler
 * branches on. m_slot_no is read from the starting intent and passed on to every activity launched
 * from here.
 */
public class Tutorial extends TesouActivity {
    int m_tuto_id = -1;
    Handler handler = new Handler();
    ImageButton m_btn_1 = null;
    ImageButton m_btn_2 = null;
    APPDATA m_app = null;
    int m_slot_no = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Lib.LogI("Tutorial onCreate()");
        m_app = (APPDATA)getApplication();

        // Without extras the activity runs in own-data mode, starts at step 0 and uses slot 0.
        boolean mymode = getIntent().getBooleanExtra("mymode", true);
        boolean go_next = getIntent().getBooleanExtra("next", false);
        boolean go_last = getIntent().getBooleanExtra("last", false);
        m_slot_no = getIntent().getIntExtra("slotno", 0);

        // 自分のデータ作成
        m_app.m_my_tesou = mymode;
        // Existing data whose IsKikiteRegist is true forces a start at step 3 instead of step 0.
        // Existing data without it keeps whatever "next" extra arrived.
        if(m_app.m_current_handtes_data != null) {   // 登録済み
            if(m_app.m_current_handtes_data.IsKikiteRegist()){
                if(m_app.m_my_tesou) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                    boolean tuto_done = prefs.getBoolean("tutorial_complete", false);
                    // The preference flag makes the analytics event fire only the first time.
                    // commit writes the flag synchronously before the event is logged.
                    if (!tuto_done) {
                        prefs.edit().putBoolean("tutorial_complete", true).commit();
                        FirebaseAnalytics.getInstance(this).logEvent("tutorial_complete", null);
                    }
                }
                 go_next = true;
            }
        } else {
            // With no current data, a new HandTesData is seeded with the default name string for
            // the mode. Step 0 shows that name and clears it on touch.
            m_app.m_current_handtes_data = new HandTesData();   // 初回
            if(mymode) {
                m_app.m_current_handtes_data.SetUserData(getResources().getString(R.string.registname), 0);
            } else {
                m_app.m_current_handtes_data.SetUserData(getResources().getString(R.string.guestname), 0);
            }
        }

        ((APPDATA)getApplication()).m_tutorial = true;
        // These are static APPDATA members, so starting the tutorial discards the PNG data and
        // both slot objects that earlier screens left behind.
        APPDATA.m_PNGDATA_1 = null;

        APPDATA.m_SlotData[0] = new SlotData();
        APPDATA.m_SlotData[1] = new SlotData();

        APPDATA.m_SlotData[0].Init();
        APPDATA.m_SlotData[1].Init();

        setContentView(new bg_view(this));

        // go_last takes priority over go_next. For example, last=true and next=true opens dialog
        // 4, and next=true alone opens dialog 3.
        if(go_last) {
            showDialog(4);
        } else if(go_next) {
            showDialog(3);
        } else {
            showDialog(0);
        }
	}

    @Override
    protected Dialog onCreateDialog(int id) {
        // The activity caches the dialog returned for each id until removeDialog is called. That
        // is why every handler below removes the dialog it leaves, so the next showDialog rebuilds
        // it from current data.
        return create_tuto_dialog( id) ;
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Removing every child of the decor view detaches the content set in onCreate when the
		// activity is destroyed.
		ViewGroup vg = (ViewGroup) getWindow().getDecorView();
		vg.removeAllViews();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();


        Lib.LogI( "Tutorial onResume()" );
	}

    public Dialog create_tuto_dialog(int id) {
        Dialog dialog;
        // The TutoWindow is built first: its constructor updates m_tuto_id and adds only the
        // buttons that belong to this step.
        final TutoWindow window = new TutoWindow(this, id);

        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // ウィンドウ自体を透過させる。
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // FLAG_FULLSCREEN hides the status bar while the dialog is in front.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(window);  // ダイアログの内容を設定

        // ダイアログの外をタッチして閉じないようにする
        dialog.setCanceledOnTouchOutside(false);

        // Each step adds only some button ids, so findViewById returns null for the others and
        // only the buttons present get listeners. For example, step 2 has 103, 104 and, in the
        // Japanese locale, 107.
        ImageButton btn = (ImageButton) dialog.findViewById(100);
        if(btn != null)
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The name is saved before leaving step 0 so that later steps read it.
                    // removeDialog(0) makes a back press from step 1 rebuild step 0 with the saved
                    // name in its field.
                    window.SaveName();
                    dialog.dismiss();
                    removeDialog(0);
                    showDialog(1);
                }
            });
        btn = (ImageButton) dialog.findViewById(101);
        if(btn != null)
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Button 101 stores 1 and button 102 stores 0. Step 2 then uses this value as
                    // the index into its two-element image arrays.
                    m_app.m_current_handtes_data.SetUserKikite( 1 );
                    dialog.dismiss();
                    removeDialog(1);
                    showDialog(2);
                }
            });
        btn = (ImageButton) dialog.findViewById(102);
        if(btn != null)
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_app.m_current_handtes_data.SetUserKikite( 0 );
                    dialog.dismiss();
                    removeDialog(1);
                    showDialog(2);
                }
            });
        btn = (ImageButton) dialog.findViewById(103);
        if(btn != null)
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Button 103 returns to step 1 to choose again. Step 1 was removed when it was
                    // left, so it is rebuilt fresh.
                    dialog.dismiss();
                    removeDialog(2);
                    showDialog(1);
                }
            });
        btn = (ImageButton) dialog.findViewById(104);
        if(btn != null)
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The registration mode is derived from GetKikite: 0 gives m_registmode 2, and
                    // 1 gives 1. This step also passes the extra "mode" = 1 to the camera. finish
                    // keeps the tutorial off the back stack.
                    if(m_app.m_current_handtes_data.GetKikite() == 0) {
                        ((APPDATA)getApplication()).m_registmode = 2;
                    } else {
                        ((APPDATA)getApplication()).m_registmode = 1;
                    }
                    ((APPDATA)getApplication()).m_result = false;

                    Intent intent = new Intent(Tutorial.this, TesouCamera.class);
                    intent.putExtra("mode", 1);
                    intent.putExtra("slotno", m_slot_no);
                    startActivity(intent);

                    finish();
                }
            });
        btn = (ImageButton) dialog.findViewById(105);
        if(btn != null)
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This mapping is the reverse of button 104: GetKikite 0 gives m_registmode 1,
                    // and 1 gives 2. No "mode" extra is sent. It matches add_tuto3, which shows
                    // the opposite image pair entry.
                    if(m_app.m_current_handtes_data.GetKikite() == 0) {
                        ((APPDATA)getApplication()).m_registmode = 1;
                    } else {
                        ((APPDATA)getApplication()).m_registmode = 2;
                    }
                    ((APPDATA)getApplication()).m_result = false;

                    Intent intent = new Intent(Tutorial.this, TesouCamera.class);
                    intent.putExtra("slotno", m_slot_no);
                    startActivity(intent);
                    finish();
                }
            });
        btn = (ImageButton) dialog.findViewById(106);
        if(btn != null)
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In own mode the menu activity is chosen by locale. Locale.JAPAN equals the
                    // default only for language ja with country JP, so a bare ja locale goes to
                    // SelectMenuOne. In guest mode the activity goes to Landing with the data's
                    // file name and the slot.
                    if(m_app.m_my_tesou) {
                        if(Locale.JAPAN.equals(Locale.getDefault())) {
                            Intent intent = new Intent(Tutorial.this, SelectMenu.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(Tutorial.this, SelectMenuOne.class);
                            startActivity(intent);
                        }
                        finish();
                    } else {
                        Intent intent = new Intent(Tutorial.this, Landing.class);
                        intent.putExtra("path", m_app.m_current_handtes_data.m_FileName);
                        intent.putExtra("slotno", m_slot_no);
                        startActivity(intent);
                        finish();
                    }
                }
            });
        btn = (ImageButton) dialog.findViewById(107);
        if(btn != null)
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tips image opens as a fragment dialog on top of the current step, so the
                    // step itself does not change.
                    MsgWindow msg = new MsgWindow();
                    Bundle bundle = new Bundle();
                    bundle.putInt("image", R.drawable.tips_1001);
                    bundle.putBoolean("flag", false);
                    msg.setArguments(bundle);
                    msg.show(getSupportFragmentManager(), "dialog");
                }
            });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the release of BACK is handled. Returning true consumes it, so the dialog's
                // own back handling never cancels the dialog. All other key events return false
                // and pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_UP){
                    Lib.LogI2("onKey ");
                    // Steps 0 and 3 leave the tutorial: own mode finishes, and guest mode opens
                    // Landing. Steps 1 and 2 go back one step. Step 4 has no branch, so there back
                    // is consumed and nothing happens.
                    if(m_tuto_id == 0) {
                        if(m_app.m_my_tesou) {
                            finish();
                        } else {
                            Intent intent = new Intent(Tutorial.this, Landing.class);
                            intent.putExtra("slotno", m_slot_no);
                            intent.putExtra("path", m_app.m_current_handtes_data.m_FileName);
                            startActivity(intent);
                            finish();
                        }
                    } else if(m_tuto_id == 1) {
                        dialog.dismiss();
                        removeDialog(1);
                        showDialog(0);
                    } else if(m_tuto_id == 2) {
                        dialog.dismiss();
                        removeDialog(2);
                        showDialog(1);
                    } else if(m_tuto_id == 3) {
                        if(m_app.m_my_tesou) {
                            finish();
                        } else {
                            Intent intent = new Intent(Tutorial.this, Landing.class);
                            intent.putExtra("slotno", m_slot_no);
                            intent.putExtra("path", m_app.m_current_handtes_data.m_FileName);
                            startActivity(intent);
                            finish();
                        }
                    }
                    return true;
                }
                return false;
            }
        });

        return dialog;
    }

    /**
     * TutoWindow is the content of one step. Its constructor layers a frame image and the step
     * image, then calls the one add_tuto method matching the id. The TextWatcher side serves only
     * the step 0 name field.
     */
    public class TutoWindow extends AbsoluteLayout implements TextWatcher {
        /**
         * This array has five entries indexed directly by tuto_id, so valid ids are 0 to 4.
         */
        int tuto_image[] = new int[] {
                R.drawable.window_tuto_01,
                R.drawable.window_tuto_02,
                R.drawable.window_tuto_03,
                R.drawable.window_tuto_04,
                R.drawable.window_tuto_05,
        };
        /**
         * Guest images are used only when not in own mode and the default locale is Locale.JAPAN.
         * The last two entries are shared with the own-mode array.
         */
        int tuto_image_guest[] = new int[] {
                R.drawable.window_tuto_01_guest,
                R.drawable.window_tuto_02_guest,
                R.drawable.window_tuto_03_guest,
                R.drawable.window_tuto_04,
                R.drawable.window_tuto_05,
        };

        public TutoWindow(final Context context, int tuto_id) {
            super(context);

            ImageView img0 = new ImageView(context);
            img0.setImageResource(R.drawable.window_tuto_bg);
            img0.setScaleType(ImageView.ScaleType.FIT_XY);
            // The frame and the step image use the same 320 by 410 box at the origin, so the step
            // image is drawn exactly over the frame.
            AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(320), Lib.GetScaleVal(410), 0, 0);
            img0.setLayoutParams(lp);
            addView(img0);

            ImageView img = new ImageView(context);
            if(m_app.m_my_tesou) {
                img.setImageResource(tuto_image[tuto_id]);
            } else {
                if(Locale.JAPAN.equals(Locale.getDefault())) {
                    img.setImageResource(tuto_image_guest[tuto_id]);
                } else {
                    img.setImageResource(tuto_image[tuto_id]);
                }
            }
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            lp = new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(320), Lib.GetScaleVal(410), 0, 0);
            img.setLayoutParams(lp);
            addView(img);

            // This is set during construction, so the back-key handler sees the step whose window
            // was built last.
            m_tuto_id = tuto_id;

            // Every caller passes x = y = 0, so the offsets inside the add_tuto methods add
            // nothing and positions are fixed within the window.
            if(tuto_id == 0) {
                add_tuto0(context, 0, 0);
            } else if(tuto_id == 1) {
                add_tuto1(context, 0, 0);
            } else if(tuto_id == 2) {
                add_tuto2(context, 0, 0);
            } else if(tuto_id == 3) {
                add_tuto3(context, 0, 0);
            } else if(tuto_id == 4) {
                add_tuto4(context, 0, 0);
            }
        }

        EditText m_edit = null;

        public void add_tuto0(final Context context, int x, int y) {
            // m_edit is assigned only here. onTextChanged is registered only on it, and SaveName
            // runs only from button 100, which also exists only in step 0.
            m_edit = new EditText(context);
            AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(200), Lib.GetScaleVal(44),
                                                                             Lib.GetScaleVal(29)+x, Lib.GetScaleVal(140)+y);
            m_edit.setLayoutParams(lp);
            m_edit.setInputType(InputType.TYPE_CLASS_TEXT);
            m_edit.setSingleLine();
            m_edit.setEllipsize( TextUtils.TruncateAt.END );
            m_edit.setHorizontallyScrolling(true);
            // The text starts grey to mark the preset name. onTextChanged turns it black once the
            // field is non-empty.
            m_edit.setBackgroundColor(0xffffffff);
            m_edit.setTextColor(0xff888888);
            m_edit.setText( ((APPDATA)getApplication()).m_current_handtes_data.GetUserName());
            m_edit.addTextChangedListener(this);

            // A touch clears the field only when its text exactly equals the default name for the
            // current mode. For example, a guest still showing guestname gets an empty field,
            // while an edited name stays. Returning false lets the EditText still take the touch
            // for focus and cursor.
            m_edit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    String name = m_edit.getText().toString();
                    if(m_app.m_my_tesou) {
                        if(name.compareTo(context.getResources().getString(R.string.registname)) == 0) {
                            m_edit.setText("");
                        }
                    } else {
                        if(name.compareTo(context.getResources().getString(R.string.guestname)) == 0) {
                            m_edit.setText("");
                        }
                    }
                    return false;
                }
            });

            addView(m_edit);

            // The Japanese locale shows a 35-wide image to the right of the field. Other locales
            // show an 18-wide icon at the same position.
            if(Locale.JAPAN.equals(Locale.getDefault())) {
                ImageView new_img = new ImageView(context);
                new_img.setImageResource(R.drawable.window2_text_san);
                lp = new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(35), Lib.GetScaleVal(17),
                        Lib.GetScaleVal(234) + x, Lib.GetScaleVal(155) + y);
                new_img.setLayoutParams(lp);
                addView(new_img);
            } else {
                ImageView new_img = new ImageView(context);
                new_img.setImageResource(R.drawable.list_icon_edit);
                lp = new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(18), Lib.GetScaleVal(17),
                        Lib.GetScaleVal(234)+x, Lib.GetScaleVal(155)+y);
                new_img.setLayoutParams(lp);
                addView(new_img);
            }

            ImageButton btn = new ImageButton(context);
            btn.setBackgroundResource( R.xml.btn_tuto_nameok );
            btn.setFocusable(true);
            // Id 100 is what create_tuto_dialog looks up to attach the save-and-continue action.
            btn.setId(100);

            lp = new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(169), Lib.GetScaleVal(47), x+Lib.GetScaleVal(76), y+Lib.GetScaleVal(263));
            btn.setLayoutParams(lp);

            addView(btn);
        }

        public void add_tuto1(final Context context, int x, int y) {
            // 利き腕を選択する
            if(!m_app.m_my_tesou) {
                if(Locale.JAPAN.equals(Locale.getDefault())) {
                    TextView name = new TextView(context);

                    AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(100), Lib.GetScaleVal(24), Lib.GetScaleVal(34), Lib.GetScaleVal(72));
                    name.setLayoutParams(lp);
                    name.setEllipsize(TextUtils.TruncateAt.END);
                    name.setHorizontallyScrolling(true);
                    name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                    name.setTextColor(0xff000000);
                    name.setGravity( Gravity.CENTER );
                    name.setText( m_app.m_current_handtes_data.m_user_dat.getName() );

                    addView(name);
                }
            }

            // m_btn_1 and m_btn_2 are activity fields, so each step-1 window overwrites them.
            m_btn_1 = new ImageButton(context);
            m_btn_1.setBackgroundResource( R.anim.anim_lefthand );
            m_btn_1.setFocusable(true);
            m_btn_1.setId(101);
            // The first button spans x 43 to 149, which leaves 22 units before the second button
            // at 171.
            AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(106), Lib.GetScaleVal(114), x + Lib.GetScaleVal(43), y + Lib.GetScaleVal(206) );
            m_btn_1.setLayoutParams(lp);
            addView(m_btn_1);

            m_btn_2 = new ImageButton(context);
            m_btn_2.setBackgroundResource( R.anim.anim_righthand );
            m_btn_2.setFocusable(true);
            m_btn_2.setId(102);
            lp = new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(106), Lib.GetScaleVal(114), x + Lib.GetScaleVal(171), y + Lib.GetScaleVal(206) );
            m_btn_2.setLayoutParams(lp);
            addView(m_btn_2);

            // The cast requires the background resource to be an AnimationDrawable. start does
            // nothing on an animation that is already running, so stop first makes it restart from
            // the first frame.
            AnimationDrawable anim = (AnimationDrawable)m_btn_1.getBackground();
            anim.stop();
            anim.start();

            anim = (AnimationDrawable)m_btn_2.getBackground();
            anim.stop();
            anim.start();
        }

        public void add_tuto2(final Context context , int x, int y) {
            // GetKikite must return 0 or 1 here, because it indexes the two-element arrays below.
            int sel_hand = m_app.m_current_handtes_data.GetKikite();
            ImageView im = new ImageView(context);
            int bg_img[] = {R.drawable.tuto_03_sub_righthand, R.drawable.tuto_03_sub_lefthand};
            int sel_img[] = {R.drawable.tuto_selected_righthand, R.drawable.tuto_selected_lefthand};

            // In guest mode with the Japanese locale, only the background pair is replaced. The
            // selection images stay the same.
            if(!m_app.m_my_tesou) {
                if(Locale.JAPAN.equals(Locale.getDefault())) {
                    bg_img[0] = R.drawable.tuto_03_sub_righthand_guest;
                    bg_img[1] = R.drawable.tuto_03_sub_lefthand_guest;
                }
            }

            im.setImageResource(bg_img[sel_hand]);
            AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(320), Lib.GetScaleVal(37), Lib.GetScaleVal(0) + x, Lib.GetScaleVal(65) + y);
            im.setLayoutParams(lp);
            addView(im);

            ImageView sel_im = new ImageView(context);
            sel_im.setImageResource(sel_img[sel_hand]);
            lp = new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(106), Lib.GetScaleVal(114), Lib.GetScaleVal(107)+x, Lib.GetScaleVal(127) + y);
            sel_im.setLayoutParams(lp);
            addView(sel_im);

            ImageButton btn = new ImageButton(context);
            btn.setBackgroundResource( R.xml.btn_tuto_redo );
            btn.setFocusable(true);
            btn.setId(103);

            // The redo button spans x 5 to 138 and the take-photo button spans 146 to 315, so both
            // fit inside the 320-wide window.
            lp = new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(133), Lib.GetScaleVal(47), x+Lib.GetScaleVal(5), y+Lib.GetScaleVal(306));
            btn.setLayoutParams(lp);

            addView(btn);
            btn = new ImageButton(context);
            btn.setBackgroundResource( R.xml.btn_tuto_takephoto );
            btn.setFocusable(true);
            btn.setId(104);

            lp = new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(169), Lib.GetScaleVal(47), x+Lib.GetScaleVal(146), y+Lib.GetScaleVal(306));
            btn.setLayoutParams(lp);

            addView(btn);

            if(!m_app.m_my_tesou) {
                if(Locale.JAPAN.equals(Locale.getDefault())) {
                    TextView name = new TextView(context);

                    AbsoluteLayout.LayoutParams lp2 = new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(100), Lib.GetScaleVal(24), Lib.GetScaleVal(4), Lib.GetScaleVal(72));
                    name.setLayoutParams(lp2);
                    name.setEllipsize(TextUtils.TruncateAt.END);
                    name.setHorizontallyScrolling(true);
                    name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                    name.setTextColor(0xff000000);
                    name.setGravity( Gravity.CENTER );
                    name.setText( m_app.m_current_handtes_data.m_user_dat.getName() );

                    addView(name);
                }
            }


            // Tips button 107 exists only in the Japanese locale, so only there does
            // create_tuto_dialog give it a listener.
            if(Locale.JAPAN.equals(Locale.getDefault())) {
                ImageButton btn2 = new ImageButton(context);
                btn2.setBackgroundResource(R.xml.btn_hands_tips);
                btn2.setFocusable(true);
                btn2.setId(107);

                lp = new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(127), Lib.GetScaleVal(27), x + Lib.GetScaleVal(189), y + Lib.GetScaleVal(368));
                btn2.setLayoutParams(lp);

                addView(btn2);
            }
        }

        public void add_tuto3(final Context context,  int x, int y) {
            // The index is inverted: GetKikite 0 selects entry 1 and 1 selects entry 0. This step
            // therefore shows the opposite pair entry to step 2, in line with button 105's
            // reversed registration mode.
            int sel_hand = (m_app.m_current_handtes_data.GetKikite() == 0) ? 1 : 0;
            ImageView im = new ImageView(context);
            int bg_img[] = {R.drawable.tuto_04_sub_righthand, R.drawable.tuto_04_sub_lefthand};
            int sel_img[] = {R.drawable.tuto_selected_righthand, R.drawable.tuto_selected_lefthand};
            im.setImageResource(bg_img[sel_hand]);
            AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(320), Lib.GetScaleVal(37), Lib.GetScaleVal(0)+x, Lib.GetScaleVal(65)+y);
            im.setLayoutParams(lp);
            addView(im);

            ImageView sel_im = new ImageView(context);
            sel_im.setImageResource(sel_img[sel_hand]);
            lp = new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(106), Lib.GetScaleVal(114), Lib.GetScaleVal(107)+x, Lib.GetScaleVal(127)+y);
            sel_im.setLayoutParams(lp);
            addView(sel_im);

            ImageButton btn = new ImageButton(context);
            btn.setBackgroundResource( R.xml.btn_tuto_takephoto );
            btn.setFocusable(true);
            btn.setId(105);

            lp = new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(169), Lib.GetScaleVal(47), Lib.GetScaleVal(76)+x, Lib.GetScaleVal(306)+y);
            btn.setLayoutParams(lp);

            addView(btn);

            if(Locale.JAPAN.equals(Locale.getDefault())) {
                ImageButton btn2 = new ImageButton(context);
                btn2.setBackgroundResource(R.xml.btn_hands_tips);
                btn2.setFocusable(true);
                btn2.setId(107);

                lp = new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(127), Lib.GetScaleVal(27), x + Lib.GetScaleVal(189), y + Lib.GetScaleVal(368));
                btn2.setLayoutParams(lp);

                addView(btn2);
            }
        }

        public void add_tuto4(final Context context,  int x, int y) {
            // The mode 1 photo is placed at x 36 and the mode 0 photo at x 170, each 114 by 179.
            MyPhotoWindow mywindow0 = new MyPhotoWindow(context, 1);
            AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(114), Lib.GetScaleVal(179), Lib.GetScaleVal(36) + x, Lib.GetScaleVal(68) + y);
            mywindow0.setLayoutParams(lp);
            addView(mywindow0);

            MyPhotoWindow mywindow1 = new MyPhotoWindow(context, 0);
            lp = new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(114), Lib.GetScaleVal(179), Lib.GetScaleVal(170) + x, Lib.GetScaleVal(68) + y);
            mywindow1.setLayoutParams(lp);
            addView(mywindow1);

            TextView name = new TextView(context);

            lp = new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(202), Lib.GetScaleVal(34), Lib.GetScaleVal(36) + x, Lib.GetScaleVal(257) + y);
            name.setLayoutParams(lp);
            name.setEllipsize(TextUtils.TruncateAt.END);
            name.setHorizontallyScrolling(true);
            name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            name.setTextColor(0xff000000);
            name.setGravity( Gravity.CENTER );
            name.setText( ((APPDATA)getApplication()).m_current_handtes_data.m_user_dat.getName() );

            addView(name);

            // Both modes use the same id 106. The button's background and its listener both branch
            // on m_my_tesou.
            ImageButton btn = new ImageButton(context);
            if(m_app.m_my_tesou) {
                btn.setBackgroundResource(R.xml.btn_tuto_gomenu);
            } else {
                btn.setBackgroundResource(R.xml.btn_window2_regist);
            }
            btn.setFocusable(true);
            btn.setId(106);

            lp = new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(169), Lib.GetScaleVal(47), x + Lib.GetScaleVal(76), y + Lib.GetScaleVal(347));
            btn.setLayoutParams(lp);

            addView(btn);

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The color only ever changes to black. Clearing the field back to empty leaves it
            // black until the window is rebuilt.
            if(m_edit.getText().toString().length() > 0) {
                m_edit.setTextColor(0xff000000);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
        
        /**
         * An empty field stores the registname string rather than an empty name.
         */
        public void SaveName() {
            String name = m_edit.getText().toString();
            if( name.length() == 0 ) {
                m_app.m_current_handtes_data.SetUserName( getResources().getString(R.string.registname) );
            } else {
                m_app.m_current_handtes_data.SetUserName( name );
            }
        }

    }

    /**
     * MyPhotoWindow shows one stored hand photo in a 114 by 179 frame. Mode 0 loads the right JSON
     * with flag true, and any other mode loads the left JSON with false. The window also adds a
     * marker.
     */
    class MyPhotoWindow extends AbsoluteLayout {
        ImageView m_hand = null;
        ImageView m_base = null;
        /**
         * m_hand_bmp is the bitmap taken from TesData. This window holds it and recycles it when
         * detached.
         */
        Bitmap m_hand_bmp;
        TesData m_tesData;
        public MyPhotoWindow(final Context context, int mode) {
            super(context);
            //  画像の下地
            {
                ImageView bg = new ImageView(context);
                bg.setImageResource(R.drawable.window2_myphoto_bg);
                AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(114), Lib.GetScaleVal(179), Lib.GetScaleVal(0), Lib.GetScaleVal(0));
                bg.setLayoutParams(lp);

                addView(bg);
            }

            if(mode == 0) { // 右の写真の場合
                m_base = new ImageView(context);
                m_base.setImageResource(R.drawable.window2_myphoto_sub_right);
                AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(57), Lib.GetScaleVal(32), Lib.GetScaleVal(0), Lib.GetScaleVal(0));
                m_base.setLayoutParams(lp);

                addView(m_base);

                // Any exception from loading leaves m_tesData null, so the right placeholder image
                // is shown instead.
                try {
                    m_tesData = TesData.LoadTesouTesDataFromJSON(m_app.m_current_handtes_data.getRightTesouJSON(), true);
                } catch (Exception e) {
                    m_tesData = null;
                }

                m_hand = new ImageView(context);
                if(m_tesData != null) {
                    // Only the bitmap is kept. The TesData is released right after getImage and
                    // the field is cleared.
                    m_hand_bmp = m_tesData.getImage(null);
                    m_hand.setImageBitmap(m_hand_bmp);
                    m_tesData.release();
                    m_tesData = null;
                } else {
                    m_hand.setImageResource(R.drawable.empty_photo_r);
                }
                // The right photo view gets id 400 and the left gets id 300.
                m_hand.setId(400);
                lp = new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(105), Lib.GetScaleVal(140), Lib.GetScaleVal(4), Lib.GetScaleVal(32));
                m_hand.setLayoutParams(lp);

                addView(m_hand);
            } else {        // 左の写真の場合
                m_base = new ImageView(context);
                m_base.setImageResource(R.drawable.window2_myphoto_sub_left);
                AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(57), Lib.GetScaleVal(32), Lib.GetScaleVal(0), Lib.GetScaleVal(0));
                m_base.setLayoutParams(lp);

                addView(m_base);

                try {
                    // A failed left load falls back to the left placeholder, just as the right
                    // branch does.
                    m_tesData = TesData.LoadTesouTesDataFromJSON(m_app.m_current_handtes_data.getLeftTesouJSON(), false);
                } catch (Exception e) {
                    m_tesData = null;
                }

                m_hand = new ImageView(context);
                if(m_tesData != null) {
                    m_hand_bmp = m_tesData.getImage(null);
                    m_hand.setImageBitmap(m_hand_bmp);
                    m_tesData.release();
                    m_tesData = null;
                } else {
                    m_hand.setImageResource(R.drawable.empty_photo_l);
                }
                m_hand.setId(300);
                lp = new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(105), Lib.GetScaleVal(140), Lib.GetScaleVal(4), Lib.GetScaleVal(32));
                m_hand.setLayoutParams(lp);

                addView(m_hand);
            }

            // 利き腕のマークをつける
            ImageView im = new ImageView(context);
            // The marker's background responds to its selected state, which is set below.
            im.setBackgroundResource(R.xml.btn_window2_myphoto_dominant);
            im.setId(1);
            AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(57), Lib.GetScaleVal(32), Lib.GetScaleVal(57), Lib.GetScaleVal(0));
            im.setLayoutParams(lp);
            // The marker is visible only on the window whose mode equals GetKikite. For example,
            // GetKikite 0 marks only the mode 0 photo at x 170, and the other window's marker is
            // GONE.
            if(mode == m_app.m_current_handtes_data.GetKikite()) {
                im.setSelected(true);
            } else {
                im.setSelected(false);
                im.setVisibility(View.GONE);
            }

            addView(im);
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            Lib.LogI("MyPhotoWindow onDetachedFromWindow");


            // Both image views drop their drawables before the bitmap is recycled, so no view is
            // left drawing a recycled bitmap.
            if(m_hand != null) {
                m_hand.setBackgroundDrawable(null);
                m_hand.setImageBitmap(null);            }
            if(m_base != null) {
                m_base.setBackgroundDrawable(null);
                m_base.setImageBitmap(null);
            }
            // m_hand_bmp stays null when the placeholder was used, so there is nothing to recycle
            // in that case.
            if(m_hand_bmp != null) {
                m_hand_bmp.recycle();
            }
        }
    }
}
