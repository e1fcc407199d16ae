/*
 * Builds the share-profile dialog: a full-screen, transparent dialog whose content is a MsgWindow
 * laid out in absolute, scaled coordinates around a 284-unit square centered on the display. The
 * window shows the current shared hand data's code, name and two palm images. It lets the user
 * pick one of six colors, either by tapping the palette or by tapping a palm image to step through
 * them, and rename the profile through an alert dialog followed by a server round trip.
 * onCreateDialog picks the constructor from the "edit" and "confirm" arguments, then wires the
 * close and share buttons by finding the ids the constructor gave them (200 and 20). onDismiss
 * passes the last server-accepted name back to the ShareLanding activity unless the confirm-mode
 * share button cleared m_skip.
 */
package unbalance;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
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

import org.json.JSONObject;

public class ShareTesouWindow extends MyDialogFragment {
	/**
	 * Stays true until the share button is pressed in confirm mode; while it is true, onDismiss
	 * re-enables the landing button and reports changed_name.
	 */
	boolean	m_skip = true;
	/**
	 * Created only in the start layout (first == true) and null otherwise, so the share handler
	 * checks for null before reading its selection.
	 */
	ImageView			m_check = null;
	/**
	 * Every constructor sets this from m_app.m_current_share_handtes_data; color choices are
	 * written straight into this object.
	 */
	HandTesData hand_data = null;
	/**
	 * Both palm views are created by a MsgWindow constructor and redrawn by palette taps and
	 * changeColor, so changeColor must not run before a constructor has set them.
	 */
	ImageView			imageLeftTesou = null;
	ImageView			imageRightTesou = null;
	/**
	 * Hold the most recently rendered palm bitmaps; m_bitmap_1 is set only when the left image is
	 * first built.
	 */
	Bitmap				m_bitmap_1;
	Bitmap				m_bitmap_2;
	/**
	 * Starts as a copy of the displayed name and is replaced only by the name the server returns
	 * with ret 1, so a typed but unconfirmed name never reaches onDismiss.
	 */
	String changed_name = null;
	/**
	 * Full-screen layer that is transparent normally and dimmed while a renamed profile waits for
	 * the server to accept it.
	 */
	UIView m_overlay = null;
	/**
	 * Profile panel that shares BG_Image's layout params; it holds the palette, the marker with id
	 * 22, and the name-submit button or name alert image.
	 */
	AbsoluteLayout sub_layout = null;
	/**
	 * Decoding options shared by every TesData.getImage call in this class.
	 */
	BitmapFactory.Options options =  new BitmapFactory.Options();

	// Cuts the 32x26 cell of the given color out of the palette strip.
	public Bitmap create_sel_bitmap(Context context,int id,int col)
	{
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
		int offset;
		int sizeX = 32;
		int sizeY = 26;
		Bitmap bitmap2 = Bitmap.createBitmap(sizeX, sizeY, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap2);
		// Cells sit side by side along x, so color 2 reads source pixels x 64 to 96, y 0 to 26;
		// callers pass colors 0 to 5.
		offset = col*sizeX;
		Rect rect = new Rect(offset, 0, offset+sizeX, sizeY);
		Rect dstRect = new Rect(0, 0, sizeX, sizeY);

		canvas.drawBitmap(bitmap, rect, dstRect, null);
		// The decoded strip is needed only for this one copy, so it is recycled as soon as its
		// cell has been drawn into bitmap2.
		bitmap.recycle();

		return(bitmap2);
	}
	/**
	 * Full-screen layout that holds the whole window; the four-argument constructor builds the
	 * start or share screen, and the three-argument one builds the edit screen.
	 */
	public class MsgWindow extends AbsoluteLayout {
		/**
		 * With first true this builds the start screen: a start button with id 20, a check mark,
		 * and a palette that cannot be tapped. With first false it builds the share screen: a
		 * share button with id 20, a tappable palette and an edit icon. Both screens let the palm
		 * images step the color and the name label open EditName.
		 */
		public MsgWindow( final Context context  ,int icon,boolean edit,boolean first) {
			super(context);
			// Covers the whole display from the origin, which keeps the dialog's content
			// full-screen.
			setLayoutParams(new AbsoluteLayout.LayoutParams(APPDATA.m_Display_Width,  APPDATA.m_Display_Height, Lib.GetScaleVal( 0), Lib.GetScaleVal( 0)));
			int x, y ;
			if(first)
			{
				hand_data = m_app.m_current_share_handtes_data;
			}else
			{
				hand_data = m_app.m_current_share_handtes_data;
			}
			// x and y are the top-left of the centered 284-unit window; for a display 720 wide
			// where the scaled width is 568, x = (720 - 568) / 2 = 76.
			x = (APPDATA.m_Display_Width  - Lib.GetScaleVal( 284))/2;
			y = (APPDATA.m_Display_Height - Lib.GetScaleVal( 284))/2;
			ImageView imageView = new ImageView(context);
			imageView.setImageResource(R.drawable.window_tips_bg);
			imageView.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal( 284), Lib.GetScaleVal( 284), Lib.GetScaleVal( 0) + x, Lib.GetScaleVal( 0) + y));
			addView(imageView);

			if(first)
			{
				UIImageView imageView2 = new UIImageView(context);
				imageView2.setImageResource(R.drawable.sharedata_sub_start);
				imageView2.setLayoutParams( new AbsoluteLayout.LayoutParams(Lib.GetScaleVal( 284), Lib.GetScaleVal( 32), Lib.GetScaleVal( 0) + x, Lib.GetScaleVal( 22) + y));
				addView(imageView2);
				imageView2 = new UIImageView(context);
				imageView2.setImageResource(R.drawable.sharedata_text_start);
				imageView2.frame(Lib.GetScaleVal( 0) + x, Lib.GetScaleVal( 53) + y,Lib.GetScaleVal( 284),Lib.GetScaleVal( 26));
				addView(imageView2);

			}else
			{
				UIImageView imageView2 = new UIImageView(context);
				imageView2.setImageResource(R.drawable.sharedata_sub_share);
				imageView2.setLayoutParams( new AbsoluteLayout.LayoutParams(Lib.GetScaleVal( 284), Lib.GetScaleVal( 32), Lib.GetScaleVal( 0) + x, Lib.GetScaleVal( 22) + y));
				addView(imageView2);
				imageView2 = new UIImageView(context);
				imageView2.setImageResource(R.drawable.sharedata_text_share);
				imageView2.frame(Lib.GetScaleVal( 0) + x, Lib.GetScaleVal( 60) + y,Lib.GetScaleVal( 284),Lib.GetScaleVal( 26));
				addView(imageView2);


			}
			if(!first)
			{

				// Id 20 is how onCreateDialog attaches the share action and how the rename flow
				// disables and re-enables this button.
				UIButton imagebutton = Lib.CreateButton(context, R.drawable.landing_btn_share_mydata, R.drawable.landing_btn_share_mydata_on, R.drawable.landing_btn_share_mydata_disabled);
				imagebutton.setId(20);
				imagebutton.frame(Lib.GetScaleVal( 106) + x, Lib.GetScaleVal( 228) + y, Lib.GetScaleVal( 152), Lib.GetScaleVal( 35));
				addView(imagebutton);
				UIImageView imageView2 = new UIImageView(context);
				imageView2.setImageResource(R.drawable.landing_hint_share_mydata_side);
				imageView2.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal( 77), Lib.GetScaleVal( 27), Lib.GetScaleVal(  30)+x, y + Lib.GetScaleVal( 232)));
				addView(imageView2);
			}
			// Views are drawn in the order they are added, so dimming the overlay in this layer
			// shades only the views added before it; the panel and later buttons stay above it.
			AbsoluteLayout base = new AbsoluteLayout(context);
			addView(base);

			m_overlay = new UIView(context);
			m_overlay.setBackgroundColor(0x00000000);
			m_overlay.setLayoutParams(new AbsoluteLayout.LayoutParams(APPDATA.m_Display_Width, APPDATA.m_Display_Height, Lib.GetScaleVal( 0), Lib.GetScaleVal( 0)));
			base.addView(m_overlay);


			UIImageView BG_Image = new UIImageView(context);
			BG_Image.setImageResource(R.drawable.sharedata_profile_bg);

			// The start screen places the panel at 76 and the share screen places it at 89,
			// following their header text offsets of 53 and 60.
			if(first)
			{
				BG_Image.frame(Lib.GetScaleVal( 12) + x, Lib.GetScaleVal( 76) + y, Lib.GetScaleVal(260), Lib.GetScaleVal(127));
			}else
			{
				BG_Image.frame(Lib.GetScaleVal( 12) + x, Lib.GetScaleVal( 89) + y, Lib.GetScaleVal(260), Lib.GetScaleVal(127));
			}
			addView(BG_Image);
			sub_layout = new AbsoluteLayout(context);

			// Using BG_Image's params makes every child coordinate below relative to the panel's
			// top-left corner.
			sub_layout.setLayoutParams( BG_Image.getLayoutParams());
			addView(sub_layout);

			UIImageView codeText = new UIImageView(context);
			codeText.setImageResource(R.drawable.sharedata_code_header);
			codeText.frame(Lib.GetScaleVal(157) , Lib.GetScaleVal( 10),Lib.GetScaleVal(53), Lib.GetScaleVal(11));
			sub_layout.addView(codeText);

			codeText = new UIImageView(context);
			codeText.setImageResource(R.drawable.sharedata_name_header);
			codeText.frame(Lib.GetScaleVal(157) , Lib.GetScaleVal( 53),Lib.GetScaleVal(53), Lib.GetScaleVal(11));
			sub_layout.addView(codeText);
			codeText = new UIImageView(context);
			codeText.setImageResource(R.drawable.sharedata_color_header);
			codeText.frame(Lib.GetScaleVal( 8) , Lib.GetScaleVal( 107),Lib.GetScaleVal(41), Lib.GetScaleVal(11));
			sub_layout.addView(codeText);
			// Cell i is placed at 53 + 16 * i, so the sixth cell (i = 5) starts at 133.
			for(int i=0;i<6;i++)
			{

				Bitmap bitmap2 = create_sel_bitmap(context,R.drawable.sharedata_color_palette_normal,i);
				UIImageView palette = new UIImageView(context);
				palette.setImageBitmap(bitmap2);
				palette.frame(Lib.GetScaleVal( 53+16*i) , Lib.GetScaleVal( 106),Lib.GetScaleVal(16), Lib.GetScaleVal(13));
				sub_layout.addView(palette);
				final int col = i;
				// Only the share screen makes palette cells tappable; on the start screen the
				// color can still change through the palm images.
				if(!first)
				{
					palette.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v)
						{
							// The color is stored first, because both reloads and the marker
							// position read it back from hand_data.
							hand_data.setColor(col);

							TesData tesData;
							try {
								tesData = TesData.LoadTesouTesDataFromJSONShare(hand_data.m_left_tesou, false,hand_data.getColor(),hand_data.getSample());

								// A failed load of either side shows the matching empty
								// placeholder instead of keeping the old image.
								imageLeftTesou.setImageBitmap(m_bitmap_2 = tesData.getImage(options));
							} catch (Exception e) {
								imageLeftTesou.setImageResource(R.drawable.empty_photo_l);
							}
							try {
								tesData = TesData.LoadTesouTesDataFromJSONShare(hand_data.m_right_tesou, true	,hand_data.getColor(),hand_data.getSample());
								imageRightTesou.setImageBitmap(m_bitmap_2 = tesData.getImage(options));
							} catch (Exception e) {
								imageRightTesou.setImageResource(R.drawable.empty_photo_r);
							}
							UIImageView overpalet = (UIImageView) sub_layout.findViewById(22);
							if(overpalet!=null)
							{
								// The marker bitmap is cut from the check strip at the new color's
								// cell and moved to that cell's x position.
								Bitmap bitmap = create_sel_bitmap(getLifecycleActivity(), R.drawable.sharedata_color_palette_check,hand_data.getColor());
								overpalet.setImageBitmap(bitmap);
								overpalet.frame(Lib.GetScaleVal( 53+16*hand_data.getColor()) , Lib.GetScaleVal( 106),Lib.GetScaleVal(16), Lib.GetScaleVal(13));
							}
							// The callback ignores the reply, so the local color stays as chosen
							// whatever the server answers.
							m_app.m_tesou_app.sendAPITesouChangeColor(null, APPDATA.get_share_data_to_uid(getLifecycleActivity()), col, new WebAPITesouTask.Callback() {

								public void onFinished(WebAPITesouTask task,
										String result, int responseCode) {
								}
							});

						}
					});

				}
			}
			// The marker (id 22) is added after the six cells so it draws on top of them; every
			// color change finds it by this id.
			int user_color = hand_data.getColor();
			UIImageView base_palet = new UIImageView(context);
			Bitmap bitmap2 = create_sel_bitmap(context,R.drawable.sharedata_color_palette_check,user_color);
			base_palet.setId(22);
			base_palet.setImageBitmap(bitmap2);
			base_palet.frame(Lib.GetScaleVal( 53+16*user_color) , Lib.GetScaleVal( 106),Lib.GetScaleVal(16), Lib.GetScaleVal(13));

			sub_layout.addView(base_palet);

			// The left image is created here but added to sub_layout only after both frame
			// backgrounds, so it draws above them.
			imageLeftTesou = new ImageView(context);
			imageLeftTesou.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal( 60), Lib.GetScaleVal( 80), Lib.GetScaleVal( 15), Lib.GetScaleVal( 13)));
			imageLeftTesou.setTag("left_image");
			imageView = new ImageView(context);
			imageView.setImageResource(R.drawable.sharedata_profile_handpic_bg);
			imageView.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal( 73), Lib.GetScaleVal( 95),  Lib.GetScaleVal( 5), Lib.GetScaleVal( 7)));
			sub_layout.addView(imageView);
			imageView = new ImageView(context);
			imageView.setImageResource(R.drawable.sharedata_profile_handpic_bg);
			imageView.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal( 73), Lib.GetScaleVal( 95),  Lib.GetScaleVal( 80), Lib.GetScaleVal( 7)));
			sub_layout.addView(imageView);
			TesData tesData;
			// Any exception while loading or rendering falls back to the empty left placeholder.
			try {
				tesData = TesData.LoadTesouTesDataFromJSONShare(hand_data.m_left_tesou, false,hand_data.getColor(),hand_data.getSample());
				imageLeftTesou.setImageBitmap(m_bitmap_1 = tesData.getImage(options));
			} catch (Exception e) {
				imageLeftTesou.setImageResource(R.drawable.empty_photo_l);
			}

			imageRightTesou = new ImageView(context);
			imageRightTesou.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal( 60), Lib.GetScaleVal( 80), Lib.GetScaleVal( 81), Lib.GetScaleVal( 13)));
			imageRightTesou.setTag("right_image");

			try {
				tesData = TesData.LoadTesouTesDataFromJSONShare(hand_data.m_right_tesou, true	,hand_data.getColor(),hand_data.getSample());
				imageRightTesou.setImageBitmap(m_bitmap_2 = tesData.getImage(options));
			} catch (Exception e) {
				imageRightTesou.setImageResource(R.drawable.empty_photo_r);
			}
			// The left image steps the color back and the right image steps it forward, wrapping
			// around inside changeColor.
			imageLeftTesou.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v)
				{
					changeColor(-1);
				}
			});
			imageRightTesou.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v)
				{
					changeColor(1);
				}
			});
			sub_layout.addView(imageLeftTesou);
			sub_layout.addView(imageRightTesou);



			final TextView textcode = new TextView(context);
			textcode.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal( 90), Lib.GetScaleVal( 40), Lib.GetScaleVal( 179),  Lib.GetScaleVal( 25)));
			textcode.setTag("text1");
			textcode.setTextColor(context.getResources().getColorStateList(R.xml.list_text_color));
			textcode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			textcode.setSingleLine();
			textcode.setEllipsize(TextUtils.TruncateAt.END);
			textcode.setHorizontallyScrolling(true);
			textcode.setText(hand_data.getGameID());
			sub_layout.addView(textcode);
			// The label is narrower on the share screen, where the edit icon sits at x 237, and
			// wider on the start screen, which has no icon.
			final TextView textname = new TextView(context);
			if(!first)
			{
				textname.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal( 90), Lib.GetScaleVal( 40), Lib.GetScaleVal( 157),  Lib.GetScaleVal( 68)));

			}else
			{
				textname.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal( 120), Lib.GetScaleVal( 40), Lib.GetScaleVal( 157),  Lib.GetScaleVal( 68)));
			}
			textname.setTag("text1");
			textname.setTextColor(context.getResources().getColorStateList(R.xml.list_text_color));
			textname.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			textname.setSingleLine();
			textname.setEllipsize(TextUtils.TruncateAt.END);
			textname.setHorizontallyScrolling(true);
			textname.setText(hand_data.m_user_dat.getName());
			 // Tapping the name opens the rename dialog on both screens.
			 textname.setOnClickListener(new View.OnClickListener() {
		        	public void onClick(View v) {
		        		EditName(textname);
		            }
		        });
			 // Each newly built window resets changed_name to a copy of the current name.
			 changed_name = new String(hand_data.m_user_dat.getName());
			sub_layout.addView(textname);

			if(!first)
			{
				ImageView image = new ImageView(context);
				image.setImageResource(R.drawable.list_icon_edit);
				image.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal( 20), Lib.GetScaleVal( 20), Lib.GetScaleVal( 237),  Lib.GetScaleVal( 68)));
				sub_layout.addView(image);
				image.setOnClickListener(new View.OnClickListener() {
		        	public void onClick(View v) {
		        		EditName(textname);
		            }
		        });

			}
			// The start button also gets id 20, so the same share handler is attached in
			// onCreateDialog. The movie mark depends on m_current_share_handtes_data_2, not on
			// hand_data.
			if(first)
			{
				UIButton btn = null;
				btn = Lib.CreateButton(context, R.drawable.sharedata_btn_start, R.drawable.sharedata_btn_start_on, R.drawable.sharedata_btn_start);
				btn.setId(20);
				btn.frame(Lib.GetScaleVal( 68)+ x, Lib.GetScaleVal( 209) + y, Lib.GetScaleVal( 149), Lib.GetScaleVal( 43));
				addView(btn);

				if(!m_app.m_current_share_handtes_data_2.m_bSample)
				{
					UIImageView image2 = new UIImageView(context);
					image2.setImageResource(R.drawable.landing_mark_movie);
					image2.frame(Lib.GetScaleVal( 34)+x,Lib.GetScaleVal( 212)+y,Lib.GetScaleVal(46),Lib.GetScaleVal(34));
					addView(image2);
				}
			}

			// onCreateDialog finds id 200 and calls it without a null check, so each constructor
			// adds this button.
			ImageButton btnClose = new ImageButton(context);
			btnClose.setBackgroundResource(R.xml.btn_window_close);
			btnClose.setFocusable(true);
			btnClose.setId(200);
			btnClose.setLayoutParams( new AbsoluteLayout.LayoutParams(Lib.GetScaleVal( 50)      , Lib.GetScaleVal( 50)      , x + Lib.GetScaleVal( 252), y + Lib.GetScaleVal( -17)));
			addView(btnClose);
			if(first)
			{
				// The check mark starts selected; in confirm mode, set_share_start_msg_check is
				// recorded only if it is still selected when the share button is pressed.
				m_check = new ImageView(context);
				m_check.setBackgroundResource(R.xml.share_data_check);
				m_check.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal( 136), Lib.GetScaleVal( 14), x+Lib.GetScaleVal( 12), y+Lib.GetScaleVal( 259)));
				m_check.setSelected(true);
				addView(m_check);
				// Toggles the check mark on each tap.
				final Handler	messageHandler = new Handler() {
					public void handleMessage(Message msg) {
						if(m_check.isSelected())
						{
							m_check.setSelected(false);
						}else
						{
							m_check.setSelected(true);
						}
					}
				};

				m_check.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						messageHandler.sendMessage( new Message());
					}
				});
			}

		}
		/**
		 * Opens an alert whose EditText is filled with the label's text. On OK, a non-empty,
		 * changed name updates the label and waits for the user to submit it. The submit button
		 * (id 10) sends the label text to the server; a reply with ret 1 accepts the name and
		 * restores the window, and a reply with ret above 1 shows the name alert (id 30). Cancel
		 * changes nothing.
		 */
		public void EditName(final TextView textname)
		{
			final EditText editView = new EditText(getLifecycleActivity());
			editView.setText(textname.getText().toString());
			editView.setSingleLine(true);
			new AlertDialog.Builder(getLifecycleActivity())
			.setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(R.string.EditNickName)
			.setView(editView)
			.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton){
				final String input_text = editView.getText().toString();
				// Empty input, or input equal to the current label, leaves the label, buttons and
				// overlay untouched.
				if(input_text.length()>0)
				{
					if(input_text.compareTo(textname.getText().toString())!=0)
					{
						textname.setText(editView.getText().toString());

						// The id 10 guard keeps a single submit button across repeated edits;
						// later edits only change the label, and the submit sends whatever the
						// label holds at that moment.
						if(MsgWindow.this.findViewById(10)==null)
						{

							// While the submit button is pending, the share button (id 20) is
							// disabled and the overlay is dimmed.
							final UIButton btn = Lib.CreateButton(getLifecycleActivity(), R.drawable.sharedata_profile_btn_fix, R.drawable.sharedata_profile_btn_fix_on, R.drawable.sharedata_profile_btn_fix );
							btn.setId(10);
							btn.frame(Lib.GetScaleVal( 157) , Lib.GetScaleVal( 89), Lib.GetScaleVal( 95), Lib.GetScaleVal( 30));
							btn.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// Sends the name the label shows, the last one typed.
									m_app.m_tesou_app.sendAPITesouChangeName(getLifecycleActivity(), APPDATA.get_share_data_to_uid(getLifecycleActivity()), textname.getText().toString(),new WebAPITesouTask.Callback() {
										public void onFinished(WebAPITesouTask task, String result, int responseCode) {
											// Only HTTP 200 replies are read; other codes, a ret
											// of 0 or below, or any parse or decrypt exception
											// leave the submit button, disabled share button and
											// dim overlay as they are.
											if (responseCode == 200) {
												try {
													JSONObject jsonObj = new JSONObject(result);
													String data = jsonObj.getString("data");
													// The reply's "data" field is decrypted with
													// APPDATA.getAESDecrypt and parsed again as JSON
													// holding ret and name.
													data = APPDATA.getAESDecrypt(data);
													Lib.TRACE("DECRYPT = " + data);
													jsonObj = new JSONObject(data);
													int ret = jsonObj.getInt("ret");
													if(ret==1)
													{
														// changed_name takes the server's spelling, not the
														// label's, and onDismiss later reports that value.
														changed_name = jsonObj.getString("name");

														UIButton btn = (UIButton) MsgWindow.this.findViewById(10);
														if(btn!=null)
														{
															sub_layout.removeView(btn);
														}
														UIButton share_btn = (UIButton) MsgWindow.this.findViewById(20);
														if(share_btn!=null)
														{
															share_btn.setEnabled(true);
														}
														ImageView image= (ImageView) MsgWindow.this.findViewById(30);
														if(image!=null)
														{
															sub_layout.removeView(image);
														}
														m_overlay.setBackgroundColor(0x00000000);
													}else if(ret>1)
													{

														UIButton btn = (UIButton) MsgWindow.this.findViewById(10);
														if(btn!=null)
														{
															sub_layout.removeView(btn);
														}
														ImageView image = new ImageView(getLifecycleActivity());
														image.setId(30);
														image.setImageResource(R.drawable.sharedata_profile_namealert);
														image.setLayoutParams(new AbsoluteLayout.LayoutParams( Lib.GetScaleVal( 95), Lib.GetScaleVal( 30), Lib.GetScaleVal( 157) , Lib.GetScaleVal( 89)));

														sub_layout.addView(image);

													}
												} catch (Exception e) {
												}
											}
										}
									});
								}
							});
							// The submit button and the name alert both use panel position 157,
							// 89, so one takes the other's place.
							sub_layout.addView(btn);
							UIButton share_btn = (UIButton) MsgWindow.this.findViewById(20);
							if(share_btn!=null)
							{
								share_btn.setEnabled(false);
							}
							// An alpha of 0x4C (about 30 percent black) shades the views added
							// before the overlay layer.
							m_overlay.setBackgroundColor(0x4C000000);
						}
					}
				}
			}
			})
			.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int whichButton){

			}
			})
			.show();
		}
		/**
		 * Builds the edit screen and logs a select_content analytics event. Palette and edit icon
		 * are always active, and no view gets id 20, so onCreateDialog attaches no share action
		 * and the rename flow's share-button lookups find nothing.
		 */
		public MsgWindow( final Context context  ,int icon,boolean edit) {
			super(context);
			FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());

			Bundle bundle = new Bundle();
			bundle.putString( FirebaseAnalytics.Param.CONTENT_TYPE, "6_share");
			bundle.putString( FirebaseAnalytics.Param.ITEM_ID, "edit");
			firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

			setLayoutParams(new AbsoluteLayout.LayoutParams(APPDATA.m_Display_Width,  APPDATA.m_Display_Height, Lib.GetScaleVal( 0), Lib.GetScaleVal( 0)));
			int x, y ;
			hand_data = m_app.m_current_share_handtes_data;
			x = (APPDATA.m_Display_Width  - Lib.GetScaleVal( 284))/2;
			y = (APPDATA.m_Display_Height - Lib.GetScaleVal( 284))/2;
			ImageView imageView = new ImageView(context);
			imageView.setImageResource(R.drawable.window_tips_bg);
			imageView.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal( 284), Lib.GetScaleVal( 284), Lib.GetScaleVal( 0) + x, Lib.GetScaleVal( 0) + y));
			addView(imageView);

			UIImageView imageView2 = new UIImageView(context);

			imageView2.setImageResource(R.drawable.sharedata_sub_edit);
			imageView2.setLayoutParams( new AbsoluteLayout.LayoutParams(Lib.GetScaleVal( 284), Lib.GetScaleVal( 32), Lib.GetScaleVal( 0) + x, Lib.GetScaleVal( 22) + y));
			addView(imageView2);
			imageView2 = new UIImageView(context);
			imageView2.setImageResource(R.drawable.sharedata_text_edit);
			imageView2.frame(Lib.GetScaleVal( 0) + x, Lib.GetScaleVal( 60) + y,Lib.GetScaleVal( 284),Lib.GetScaleVal( 26));
			addView(imageView2);
			imageView2 = new UIImageView(context);
			// A bottom text image sits at y 228, where the share screen places its share button.
			imageView2.setImageResource(R.drawable.sharedata_bottomtext_edit);
			imageView2.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal( 284), Lib.GetScaleVal( 26), Lib.GetScaleVal( 0) + x, Lib.GetScaleVal( 228) + y));
			addView(imageView2);
			AbsoluteLayout base = new AbsoluteLayout(context);
			addView(base);

			m_overlay = new UIView(context);
			m_overlay.setBackgroundColor(0x00000000);
			m_overlay.setLayoutParams(new AbsoluteLayout.LayoutParams(APPDATA.m_Display_Width, APPDATA.m_Display_Height, Lib.GetScaleVal( 0), Lib.GetScaleVal( 0)));
			base.addView(m_overlay);


				UIImageView BG_Image = new UIImageView(context);
				BG_Image.setImageResource(R.drawable.sharedata_profile_bg);


					BG_Image.frame(Lib.GetScaleVal( 12) + x, Lib.GetScaleVal( 89) + y, Lib.GetScaleVal(260), Lib.GetScaleVal(127));

				addView(BG_Image);
				sub_layout = new AbsoluteLayout(context);

				sub_layout.setLayoutParams( BG_Image.getLayoutParams());
				addView(sub_layout);

				UIImageView codeText = new UIImageView(context);
				codeText.setImageResource(R.drawable.sharedata_code_header);
				codeText.frame(Lib.GetScaleVal(157) , Lib.GetScaleVal( 10),Lib.GetScaleVal(53), Lib.GetScaleVal(11));
				sub_layout.addView(codeText);

				codeText = new UIImageView(context);
				codeText.setImageResource(R.drawable.sharedata_name_header);
				codeText.frame(Lib.GetScaleVal(157) , Lib.GetScaleVal( 53),Lib.GetScaleVal(53), Lib.GetScaleVal(11));
				sub_layout.addView(codeText);
				codeText = new UIImageView(context);
				codeText.setImageResource(R.drawable.sharedata_color_header);
				codeText.frame(Lib.GetScaleVal( 8) , Lib.GetScaleVal( 107),Lib.GetScaleVal(41), Lib.GetScaleVal(11));
				sub_layout.addView(codeText);
				// Unlike the four-argument constructor, the edit screen always attaches the color
				// handler to each cell.
				for(int i=0;i<6;i++)
				{

					Bitmap bitmap2 = create_sel_bitmap(context,R.drawable.sharedata_color_palette_normal,i);
					UIImageView palette = new UIImageView(context);
					palette.setImageBitmap(bitmap2);
					palette.frame(Lib.GetScaleVal( 53+16*i) , Lib.GetScaleVal( 106),Lib.GetScaleVal(16), Lib.GetScaleVal(13));
					sub_layout.addView(palette);
					final int col = i;
					palette.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v)
						{
							hand_data.setColor(col);

							TesData tesData;
							try {
								tesData = TesData.LoadTesouTesDataFromJSONShare(hand_data.m_left_tesou, false,hand_data.getColor(),hand_data.getSample());

								imageLeftTesou.setImageBitmap(m_bitmap_2 = tesData.getImage(options));
							} catch (Exception e) {
								imageLeftTesou.setImageResource(R.drawable.empty_photo_l);
							}
							try {
								tesData = TesData.LoadTesouTesDataFromJSONShare(hand_data.m_right_tesou, true	,hand_data.getColor(),hand_data.getSample());
								imageRightTesou.setImageBitmap(m_bitmap_2 = tesData.getImage(options));
							} catch (Exception e) {
								imageRightTesou.setImageResource(R.drawable.empty_photo_r);
							}
							UIImageView overpalet = (UIImageView) sub_layout.findViewById(22);
							if(overpalet!=null)
							{
								Bitmap bitmap = create_sel_bitmap(getLifecycleActivity(), R.drawable.sharedata_color_palette_check,hand_data.getColor());
								overpalet.setImageBitmap(bitmap);
								overpalet.frame(Lib.GetScaleVal( 53+16*hand_data.getColor()) , Lib.GetScaleVal( 106),Lib.GetScaleVal(16), Lib.GetScaleVal(13));
							}
							m_app.m_tesou_app.sendAPITesouChangeColor(null, APPDATA.get_share_data_to_uid(getLifecycleActivity()), col, new WebAPITesouTask.Callback() {

								public void onFinished(WebAPITesouTask task,
										String result, int responseCode) {
								}
							});

						}
					});
				}
				// The marker (id 22) is added after the cells so it draws over them; changeColor
				// and the palette handlers look it up by this id.
				int user_color = hand_data.getColor();
				UIImageView base_palet = new UIImageView(context);
				Bitmap bitmap2 = create_sel_bitmap(context,R.drawable.sharedata_color_palette_check,user_color);
				base_palet.setId(22);
				base_palet.setImageBitmap(bitmap2);
				base_palet.frame(Lib.GetScaleVal( 53+16*user_color) , Lib.GetScaleVal( 106),Lib.GetScaleVal(16), Lib.GetScaleVal(13));

				sub_layout.addView(base_palet);

				imageLeftTesou = new ImageView(context);
				imageLeftTesou.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal( 60), Lib.GetScaleVal( 80), Lib.GetScaleVal( 15), Lib.GetScaleVal( 13)));
				imageLeftTesou.setTag("left_image");
				imageView = new ImageView(context);
				imageView.setImageResource(R.drawable.sharedata_profile_handpic_bg);
				imageView.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal( 73), Lib.GetScaleVal( 95),  Lib.GetScaleVal( 5), Lib.GetScaleVal( 7)));
				sub_layout.addView(imageView);
				imageView = new ImageView(context);
				imageView.setImageResource(R.drawable.sharedata_profile_handpic_bg);
				imageView.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal( 73), Lib.GetScaleVal( 95),  Lib.GetScaleVal( 80), Lib.GetScaleVal( 7)));
				sub_layout.addView(imageView);
				// Failed renders fall back to the empty left and right placeholders, as on the
				// other screens.
				TesData tesData;
				try {
					tesData = TesData.LoadTesouTesDataFromJSONShare(hand_data.m_left_tesou, false,hand_data.getColor(),hand_data.getSample());
					imageLeftTesou.setImageBitmap(m_bitmap_1 = tesData.getImage(options));
				} catch (Exception e) {
					imageLeftTesou.setImageResource(R.drawable.empty_photo_l);
				}

				imageRightTesou = new ImageView(context);
				imageRightTesou.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal( 60), Lib.GetScaleVal( 80), Lib.GetScaleVal( 81), Lib.GetScaleVal( 13)));
				imageRightTesou.setTag("right_image");

				try {
					tesData = TesData.LoadTesouTesDataFromJSONShare(hand_data.m_right_tesou, true	,hand_data.getColor(),hand_data.getSample());
					imageRightTesou.setImageBitmap(m_bitmap_2 = tesData.getImage(options));
				} catch (Exception e) {
					imageRightTesou.setImageResource(R.drawable.empty_photo_r);
				}
				imageLeftTesou.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v)
					{
						changeColor(-1);
					}
				});
				imageRightTesou.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v)
					{
						changeColor(1);
					}
				});
				sub_layout.addView(imageLeftTesou);
				sub_layout.addView(imageRightTesou);



				final TextView textcode = new TextView(context);
				textcode.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal( 90), Lib.GetScaleVal( 40), Lib.GetScaleVal( 179),  Lib.GetScaleVal( 25)));
				textcode.setTag("text1");
				textcode.setTextColor(context.getResources().getColorStateList(R.xml.list_text_color));
				textcode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				textcode.setSingleLine();
				textcode.setEllipsize(TextUtils.TruncateAt.END);
				textcode.setHorizontallyScrolling(true);
				textcode.setText(hand_data.getGameID());
				sub_layout.addView(textcode);
				final TextView textname = new TextView(context);

				textname.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal( 90), Lib.GetScaleVal( 40), Lib.GetScaleVal( 157),  Lib.GetScaleVal( 68)));


				textname.setTag("text1");
				textname.setTextColor(context.getResources().getColorStateList(R.xml.list_text_color));
				textname.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				textname.setSingleLine();
				textname.setEllipsize(TextUtils.TruncateAt.END);
				textname.setHorizontallyScrolling(true);
				textname.setText(hand_data.m_user_dat.getName());
				 textname.setOnClickListener(new View.OnClickListener() {
			        	public void onClick(View v) {
			        		EditName(textname);
			            }
			        });
				 // The copy made here is what onDismiss reports if no rename is accepted.
				 changed_name = new String(hand_data.m_user_dat.getName());
				sub_layout.addView(textname);



					ImageView image = new ImageView(context);
					image.setImageResource(R.drawable.list_icon_edit);
					image.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal( 20), Lib.GetScaleVal( 20), Lib.GetScaleVal( 237),  Lib.GetScaleVal( 68)));
					sub_layout.addView(image);
					image.setOnClickListener(new View.OnClickListener() {
			        	public void onClick(View v) {
			        		EditName(textname);
			            }
			        });



				// Gets id 200 like the other screens, because onCreateDialog requires it.
				ImageButton btnClose = new ImageButton(context);
				btnClose.setBackgroundResource(R.xml.btn_window_close);
				btnClose.setFocusable(true);
				btnClose.setId(200);
				btnClose.setLayoutParams( new AbsoluteLayout.LayoutParams(Lib.GetScaleVal( 50)      , Lib.GetScaleVal( 50)      , x + Lib.GetScaleVal( 252), y + Lib.GetScaleVal( -17)));
				addView(btnClose);
			}
	}
	/**
	 * Steps the color by dir and wraps it into 0 to 5: color 5 + 1 becomes 0, and 0 - 1 becomes 5.
	 * It then redraws both palm images, moves the marker, and sends new_col with a callback that
	 * ignores the reply. Callers pass -1 or 1.
	 */
	public void changeColor(int dir)
	{
		int new_col = hand_data.getColor()+dir;
		if(new_col>=6)
		{
			new_col = 0;
		}
		if(new_col<0)
		{
			new_col = 5;
		}
		hand_data.setColor(new_col);
		TesData tesData;
		try {
			tesData = TesData.LoadTesouTesDataFromJSONShare(hand_data.m_left_tesou, false,hand_data.getColor(),hand_data.getSample());

			// Any failure shows the empty left placeholder.
			imageLeftTesou.setImageBitmap(m_bitmap_2 = tesData.getImage(options));
		} catch (Exception e) {
			imageLeftTesou.setImageResource(R.drawable.empty_photo_l);
		}
		try {
			tesData = TesData.LoadTesouTesDataFromJSONShare(hand_data.m_right_tesou, true	,hand_data.getColor(),hand_data.getSample());
			imageRightTesou.setImageBitmap(m_bitmap_2 = tesData.getImage(options));
		} catch (Exception e) {
			imageRightTesou.setImageResource(R.drawable.empty_photo_r);
		}
		// The marker is looked up by the id 22 that the constructors gave it.
		UIImageView overpalet = (UIImageView) sub_layout.findViewById(22);
		if(overpalet!=null)
		{
			Bitmap bitmap = create_sel_bitmap(getLifecycleActivity(), R.drawable.sharedata_color_palette_check,hand_data.getColor());
			overpalet.setImageBitmap(bitmap);
			overpalet.frame(Lib.GetScaleVal( 53+16*hand_data.getColor()) , Lib.GetScaleVal( 106),Lib.GetScaleVal(16), Lib.GetScaleVal(13));
		}
		m_app.m_tesou_app.sendAPITesouChangeColor(null, APPDATA.get_share_data_to_uid(getLifecycleActivity()), new_col, new WebAPITesouTask.Callback() {

			public void onFinished(WebAPITesouTask task,
					String result, int responseCode) {
			}
		});
	}
    /**
     * Reads the arguments without a null check: "edit" selects the three-argument constructor, and
     * otherwise "confirm" becomes the first flag. It then makes the window a borderless,
     * transparent, full-screen dialog and attaches the close button (id 200) and, when present,
     * the share button (id 20).
     */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	final Bundle args = getArguments();

    	Dialog dialog = super.onCreateDialog( savedInstanceState);
    	MsgWindow msgwindow;
    	int icon;
		// The icon depends on whether the default locale equals Locale.JAPAN.
		if (Locale.JAPAN.equals(Locale.getDefault())) {
			icon = R.drawable.news_0024;
		} else {
			icon = R.drawable.news_0001;
		}
		if(args.getBoolean("edit"))
		{
			msgwindow = new MsgWindow(getLifecycleActivity(), icon,true);
		}else
		{
			msgwindow = new MsgWindow(getLifecycleActivity(), icon,true,args.getBoolean("confirm"));
		}

        // requestWindowFeature must run before setContentView, since Android rejects window
        // features once content has been added.
        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE);

        // A transparent background and the fullscreen flag make only MsgWindow's own drawing
        // visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(msgwindow);
        dialog.setCanceledOnTouchOutside(false);

        ImageButton btnClose = (ImageButton)dialog.findViewById(200);

        // Close records APPDATA.set_msg_check and dismisses; onDismiss then runs with whatever
        // m_skip holds.
        btnClose.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				if(m_check!=null)
				{
					m_check = null;
				}
				APPDATA.set_msg_check(getLifecycleActivity());
				dialog.dismiss();
			}
		});
        // Only the start and share screens have a view with id 20, so the edit screen skips this
        // block.
        final UIButton share_btn = (UIButton)dialog.findViewById(20);
        if(share_btn!=null)
        {
        	share_btn.setOnClickListener( new View.OnClickListener() {
				public void onClick(View v) {
					// Disabling the button first blocks repeated taps while either branch runs.
					share_btn.setEnabled(false);
					if(args.getBoolean("confirm"))
					{
						// Confirm mode clears m_skip so that onDismiss will not re-enable the
						// landing button. It records the check mark if still selected and asks
						// ShareLanding to go on, without dismissing here.
						m_skip = false;
						if(m_check!=null)
			        	{
			        		if(m_check.isSelected())
			        		{
			        			APPDATA.set_share_start_msg_check(getLifecycleActivity());
			        		}
			        	}

						((ShareLanding)getLifecycleActivity()).nextAct();

					}else
					{
						// Dismissing first lets onDismiss (m_skip still true) re-enable the
						// landing button and report the name before the share sheet opens.
						dialog.dismiss();
						FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());

						Bundle bundle = new Bundle();
						bundle.putString( FirebaseAnalytics.Param.CONTENT_TYPE, "6_share");
						bundle.putString( FirebaseAnalytics.Param.ITEM_ID, "btn_share");
						firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
						APPDATA.set_share_start_btn_check(getLifecycleActivity());
						// The game id appears twice in the message, once in the text and once as
						// the ID query value.
						String share_message = "「ザ・手相」で相性占おう！\n"+
			            		"私の #手相コード 【"+m_app.m_current_share_handtes_data.getGameID()+"】"+
			            		"アプリ内で入力して占ってね！\n" +
			            		"#みんなとの相性 #ザ・手相 #写真で手相占い\n\n"+
			            		"▼相性鑑定はこちら\n"+
			            		"https://sns-share.example/sns/?app=tesousns&ID="+m_app.m_current_share_handtes_data.getGameID();
						// ACTION_SEND with type text/plain offers the message to apps that accept
						// plain text.
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.putExtra(Intent.EXTRA_TEXT, share_message);
						intent.setType("text/plain");

						startActivity(intent);



					}

				}
			});
        }
        // Returning true for every key consumes Back along with every other key, so keys never
        // close the dialog.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            	if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
				}
				return true;
			}
        });
        return dialog;
    }
    /**
     * Runs on every dismissal, whether from close or from the non-confirm share.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
    	Lib.TRACE("閉じる");
    	super.onDismiss(dialog);
    	// When m_skip is still true, the ShareLanding activity re-enables its button and receives
    	// changed_name, which is either the original name or the last one the server accepted.
    	if(m_skip)
    	{
    		((ShareLanding)getLifecycleActivity()).EnableButton();
    		((ShareLanding)getLifecycleActivity()).ChangeDataCheck(changed_name);

    	}
    }
}
