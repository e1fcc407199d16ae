/*
 * Builds one row of a list as an absolutely positioned Android view. The row is filled from a
 * HandTesData record with one or two rendered images, a name, a timestamp and optional icons, a
 * checkbox or buttons. Each Set* method picks a background and then branches on GetKikite(): -1
 * draws a single image from m_right_tesou, and any other value draws left and right images. New
 * children are added to the inner m_layout at coordinates passed through Lib.GetScaleVal. The
 * created image views and bitmaps are kept in fields so UpdateLandingShare can redraw them and
 * release() can recycle them. No Set* method removes earlier children, so a reused cell has to go
 * through release() before it is filled again.
 */
package unbalance;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.unbalance.tesou.R;

/**
 * The outer view holds only m_layout, and all row content lives one level down, which is why
 * layout_findViewWithTag searches m_layout rather than this view.
 */
class OneCellView extends AbsoluteLayout {
	/**
	 * Inner 320x105 container (in GetScaleVal units) that receives every child the Set* methods
	 * add; release() empties it but leaves it attached, so the same cell can be refilled.
	 */
	public AbsoluteLayout m_layout;
	
	/**
	 * Single-image view, assigned by SetData, SetDataLanding and SetDataLanding2 when GetKikite()
	 * is -1, and nulled by release().
	 */
	ImageView imageTesou = null;
	/**
	 * Left and right image views of the two-image layout; UpdateLandingShare writes into both, so
	 * a two-image Set* call must have created them first.
	 */
	ImageView imageLeftTesou = null;
	ImageView imageRightTesou = null;

	/**
	 * Assigned only in SetDataLanding2's two-image branch; UpdateLandingShare skips the name
	 * update while this is null.
	 */
	TextView name_view = null;
	
	/**
	 * One checkbox instance reused across calls. A view can have only one parent, so adding it
	 * again while it is still in m_layout makes addView throw IllegalStateException; release()
	 * clears that parent.
	 */
	CheckBox m_checkbox;
	
	/**
	 * Bitmaps returned by getImage, held so release() can recycle them: m_bitmap_1 holds the
	 * single image or the left image, and m_bitmap_2 holds the right image.
	 */
	Bitmap m_bitmap_1 = null;
	Bitmap m_bitmap_2 = null;

	/**
	 * Decode options shared by every getImage(options) call in this cell. The constructor sets
	 * inSampleSize to 8 and SetDataShare sets it to 1, and neither SetData nor SetDataShare resets
	 * it, so whichever ran last decides the value. The Landing methods and UpdateLandingShare pass
	 * null instead.
	 */
	BitmapFactory.Options options = new BitmapFactory.Options();
	

	public OneCellView(Context context) {
		super(context);
		Lib.LogI("new OneCellView");
		
		m_checkbox = new CheckBox(context);
		// Tagged so callers can fetch it through layout_findViewWithTag("checkbox"); only SetData
		// attaches it, and only for guest rows in delete mode.
		m_checkbox.setTag("checkbox");
		
		m_checkbox.setButtonDrawable(R.xml.check);

		// For BitmapFactory, inSampleSize 8 means one eighth of each dimension, so a 640x800
		// source would decode to 80x100.
		options.inSampleSize = 8;

		m_layout = new AbsoluteLayout( context );
		m_layout.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(320) , Lib.GetScaleVal(105) , Lib.GetScaleVal(0) , Lib.GetScaleVal(0) ) );
		addView(m_layout);
	} 
	
	
	/**
	 * Fills a row for the local list with a background chosen by bMine, images decoded with the
	 * shared options, the user name and the m_lastModfy timestamp. bDelete adds the checkbox on
	 * guest rows and a full-row overlay on own rows. bEdit narrows the name and adds an edit icon
	 * at x 284. Children are appended in drawing order, so later ones paint over earlier ones.
	 */
	public void SetData( Context context , boolean bMine , HandTesData ht ,  boolean bDelete ,  boolean bEdit )
	{
		// 自分のデータかゲストのデータかで背景を変更
		if ( bMine )
		{
			m_layout.setBackgroundResource(R.drawable.list_bg_my);
			ImageView myicon = new ImageView(context);
			myicon.setImageResource(R.drawable.list_icon_mytesou);
			myicon.setTag("myicon");
			// The badge spans y 59 to 79, ending where the timestamp row at y 79 begins.
			myicon.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(89) , Lib.GetScaleVal(20) , Lib.GetScaleVal(217) , Lib.GetScaleVal(59)  ) );
			m_layout.addView(myicon);
		}
		else
		{
			m_layout.setBackgroundResource(R.drawable.list_bg_guest);
		}
		m_layout.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(320) , Lib.GetScaleVal(105) , Lib.GetScaleVal(0) , Lib.GetScaleVal(0) ) );

		// A null record is replaced with a default HandTesData so the rest can dereference it;
		// whatever GetKikite() returns for that default decides the branch.
		if ( ht == null )
		{
			ht = new HandTesData();
		}

		// -1 takes the single-image path: one 60x80 image at x 45, between the spans the two-image
		// layout uses (left x 15 to 75, right x 81 to 141).
		if ( ht.GetKikite() == -1 )
		{
			imageTesou  = new ImageView(context);
			imageTesou.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(60) , Lib.GetScaleVal(80) , Lib.GetScaleVal(45) , Lib.GetScaleVal(13)  ) );
			imageTesou.setTag("tesou_image");

			// If LoadTesouTesDataFromJSON or getImage throws anything, the view shows the
			// empty_photo_r placeholder instead, so a bad record still yields a complete row.
			try
			{
				// The boolean is true for every m_right_tesou load in this class and false for
				// every m_left_tesou load.
				TesData t2 = TesData.LoadTesouTesDataFromJSON( ht.m_right_tesou , true );
				
				// その手相から画像を作成する
				m_bitmap_1 = t2.getImage(options);
				imageTesou.setImageBitmap( m_bitmap_1 );
			}
			catch ( Exception e )
			{
				imageTesou.setImageResource(R.drawable.empty_photo_r);
			}

			ImageView icon1  = new ImageView(context);
			icon1.setImageResource(R.drawable.list_icon_name);
			icon1.setTag("icon1");
			icon1.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(22) , Lib.GetScaleVal(23) , Lib.GetScaleVal(149) , Lib.GetScaleVal(15)  ) );
			
			// With bEdit the name width drops from 140 to 120, which moves its right edge from x
			// 311 to 291 before the edit icon is added at x 284.
			int bias = 0;
			
			if ( bEdit )
			{
				// 右にアイコンがあるので
				bias = 20;
			}
			
			TextView text;

			text = new TextView( context );
			text.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(140-bias) , Lib.GetScaleVal(40) , Lib.GetScaleVal(171) , Lib.GetScaleVal(19)  ) );
			text.setTag("text1");
			text.setTextColor(context.getResources().getColorStateList(R.xml.list_text_color));
			text.setTextSize( TypedValue.COMPLEX_UNIT_DIP , 16 );
			text.setSingleLine();
			text.setEllipsize(TextUtils.TruncateAt.END);
			text.setHorizontallyScrolling(true);
			text.setText( ht.GetUserName() );

			m_layout.addView( imageTesou );
			m_layout.addView( icon1 );
			m_layout.addView( text );

			// Reuses the local for the timestamp line at x 187, y 79, beside the clock icon at x
			// 163; the text it ends up showing is the formatted m_lastModfy set two lines down.
			text = new TextView( context );
			text.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(146) , Lib.GetScaleVal(18) , Lib.GetScaleVal(187) , Lib.GetScaleVal(79)  ) );
			text.setTag("text2");
			text.setTextColor(context.getResources().getColorStateList(R.xml.list_text_color));
			text.setTextSize( TypedValue.COMPLEX_UNIT_DIP , 14 );
			text.setSingleLine();
			text.setEllipsize(TextUtils.TruncateAt.END);
			text.setHorizontallyScrolling(true);
			text.setText( ht.GetUserName() );

			// new Date(long) reads m_lastModfy as milliseconds since the epoch. SimpleDateFormat
			// uses the device's default time zone and locale, and a new formatter is built on each
			// call.
			text.setText(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date( ht.m_lastModfy )));

			m_layout.addView( text );

		}
		else
		{
			// 両手が設定されているデータ
			imageLeftTesou = new ImageView(context);
			// Left image at x 15 and right image at x 81, both 60x80 at y 13, leaving a 6-unit gap
			// between them.
			imageLeftTesou.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(60) , Lib.GetScaleVal(80) , Lib.GetScaleVal(15) , Lib.GetScaleVal(13)  ) );
			imageLeftTesou.setTag("left_image");

			try
			{
				// Loaded separately from the right image, so one failing side shows its own
				// placeholder while the other still renders.
				TesData t2 = TesData.LoadTesouTesDataFromJSON( ht.m_left_tesou , false );
				// その手相から画像を作成する
				m_bitmap_1 = t2.getImage(options);
				imageLeftTesou.setImageBitmap( m_bitmap_1 );
			}
			catch ( Exception e )
			{
				imageLeftTesou.setImageResource(R.drawable.empty_photo_l);
			}

			imageRightTesou = new ImageView(context);
			imageRightTesou.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(60) , Lib.GetScaleVal(80) , Lib.GetScaleVal(81) , Lib.GetScaleVal(13)  ) );
			imageRightTesou.setTag("right_image");

			try
			{
				TesData t2 = TesData.LoadTesouTesDataFromJSON( ht.m_right_tesou , true );
				// その手相から画像を作成する
				m_bitmap_2 = t2.getImage(options);
				imageRightTesou.setImageBitmap( m_bitmap_2 );
			}
			catch ( Exception e )
			{
				imageRightTesou.setImageResource(R.drawable.empty_photo_r);
			}

			ImageView icon1  = new ImageView(context);
			icon1.setImageResource(R.drawable.list_icon_name);
			icon1.setTag("icon1");
			icon1.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(22) , Lib.GetScaleVal(23) , Lib.GetScaleVal(149) , Lib.GetScaleVal(15)  ) );

			TextView text;

			int bias = 0;
			
			if ( bEdit )
			{
				// 名前の編集アイコンが追加されるので名前のサイズを変える
				bias = 20;
			}

			text = new TextView( context );
			// Same name sizing as the single-image branch: 120 wide with bEdit, 140 without.
			text.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(140-bias) , Lib.GetScaleVal(40) , Lib.GetScaleVal(171) , Lib.GetScaleVal(19)  ) );
			text.setTag("text1");
			text.setTextColor(context.getResources().getColorStateList(R.xml.list_text_color));
			text.setTextSize( TypedValue.COMPLEX_UNIT_DIP , 16 );
			text.setSingleLine();
			text.setEllipsize(TextUtils.TruncateAt.END);
			text.setHorizontallyScrolling(true);
			text.setText( ht.GetUserName() );

			TextView text2 = new TextView( context );
			text2.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(146) , Lib.GetScaleVal(18) , Lib.GetScaleVal(187) , Lib.GetScaleVal(79)  ) );
			text2.setTag("text2");
			text2.setTextColor(context.getResources().getColorStateList(R.xml.list_text_color));
			text2.setTextSize( TypedValue.COMPLEX_UNIT_DIP , 14 );
			text2.setSingleLine();
			text2.setEllipsize(TextUtils.TruncateAt.END);
			text2.setHorizontallyScrolling(true);
			text2.setText( ht.GetUserName() );

			text2.setText(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date( ht.m_lastModfy )));

			// Added in this order so the images sit beneath the icon and the two text lines.
			m_layout.addView( imageLeftTesou   );
			m_layout.addView( imageRightTesou  );
			m_layout.addView( icon1 );
			m_layout.addView( text );
			m_layout.addView( text2 );
		}

		// The checkbox appears only on guest rows in delete mode; own rows get the overlay added
		// at the end instead, so they offer no checkbox.
		if ( bDelete && !bMine )
		{
			// チェックボックスを追加
			m_layout.addView( m_checkbox );
		}
		
		if ( bEdit )
		{
			ImageView icon3  = new ImageView(context);
			icon3.setImageResource(R.drawable.list_icon_edit);
			icon3.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(21) , Lib.GetScaleVal(21) , Lib.GetScaleVal(284) , Lib.GetScaleVal(20)  ) );
			m_layout.addView( icon3 );
		}

		// The clock icon at x 163, y 79 sits left of the timestamp at x 187 and is added on every
		// row, whichever branch ran.
		ImageView icon2  = new ImageView(context);
		icon2.setImageResource(R.drawable.list_icon_time);
		icon2.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(18) , Lib.GetScaleVal(17) , Lib.GetScaleVal(163) , Lib.GetScaleVal(79)  ) );
		m_layout.addView( icon2 );


		// The overlay covers the whole 320x105 row and is added last, so it draws over every other
		// child, including the timestamp and edit icon.
		if ( bDelete && bMine )
		{
			// 削除を選んでいるのなら、自分手相に対して禁止アイコン
			icon2  = new ImageView(context);
			icon2.setImageResource(R.drawable.list_bg_not_delete);
			icon2.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(320) , Lib.GetScaleVal(105) , Lib.GetScaleVal(0) , Lib.GetScaleVal(0) ) );
			m_layout.addView( icon2 );
		}
	}

	/**
	 * Redraws both images in place with the share loader, using ht's color and sample values, and
	 * decodes with null options. It does not check GetKikite(). imageLeftTesou and imageRightTesou
	 * must be non-null, meaning a two-image Set* has run since the last release(), because each
	 * catch block also calls into them. The name is refreshed only when SetDataLanding2 has set
	 * name_view.
	 */
	public void UpdateLandingShare(Context context , HandTesData ht)
	{

		try
		{
			TesData t2 = TesData.LoadTesouTesDataFromJSONShare( ht.m_left_tesou , false  , ht.getColor() , ht.getSample() );
			
			// その手相から画像を作成する
			m_bitmap_1 = t2.getImage(null);
			imageLeftTesou.setImageBitmap( m_bitmap_1 );
		}
		catch ( Exception e )
		{
			imageLeftTesou.setImageResource(R.drawable.empty_photo_l);
		}

		try
		{
			TesData t2 = TesData.LoadTesouTesDataFromJSONShare( ht.m_right_tesou , true  , ht.getColor() , ht.getSample() );
			
			// その手相から画像を作成する
			m_bitmap_2 = t2.getImage(null);
			imageRightTesou.setImageBitmap( m_bitmap_2 );
		}
		catch ( Exception e )
		{
			imageRightTesou.setImageResource(R.drawable.empty_photo_r);
		}
		
		if ( name_view != null )
		{
			name_view.setText(ht.GetUserName());
		}
	}

	/**
	 * Adds a full-row error image over whatever m_layout already holds; it sets no layout params
	 * on m_layout and adds no data views.
	 */
	public void SetDataShareErr(Context context )
	{
		m_layout.setBackgroundResource(R.drawable.list_bg_guest);

		// 画像を出す
		ImageView err = new ImageView( context );
		err.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(320 ) , Lib.GetScaleVal(105) , Lib.GetScaleVal(0) , Lib.GetScaleVal(0) ) );
		err.setImageResource( R.drawable.list_bg_not_communication );

		m_layout.addView( err );
	}

	/**
	 * Builds a row for shared data. Only records where GetKikite() is not -1 get images, name,
	 * timestamp and game ID; a -1 record gets just the clock icon and the optional NEW badge. The
	 * timestamp sits at x 167 and the clock at x 143, 20 units left of SetData's positions.
	 */
	public void SetDataShare(Context context , HandTesData ht , boolean bNew )
	{
		// For BitmapFactory, inSampleSize 1 means no downsampling. The value stays on the shared
		// options object, so a later SetData on this cell also sees 1 rather than 8.
		options.inSampleSize = 1;

		m_layout.setBackgroundResource(R.drawable.list_bg_guest);
		m_layout.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(320) , Lib.GetScaleVal(105) , Lib.GetScaleVal(0) , Lib.GetScaleVal(0) ) );

		// Default record for null input, as in SetData; with it the branch below depends on that
		// default's GetKikite().
		if ( ht == null )
		{
			ht = new HandTesData();
		}

		if ( ht.GetKikite() != -1 )
		{
			// 両手が設定されているデータ
			imageLeftTesou = new ImageView(context);
			imageLeftTesou.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(60) , Lib.GetScaleVal(80) , Lib.GetScaleVal(15) , Lib.GetScaleVal(13)  ) );
			imageLeftTesou.setTag("left_image");

			try
			{
				// The share loader also takes ht.getColor() and ht.getSample(); a failure falls
				// back to the side's placeholder, as in SetData.
				TesData t2 = TesData.LoadTesouTesDataFromJSONShare( ht.m_left_tesou , false  , ht.getColor() , ht.getSample() );
				
				// その手相から画像を作成する
				m_bitmap_1 = t2.getImage(options);
				imageLeftTesou.setImageBitmap( m_bitmap_1 );
			}
			catch ( Exception e )
			{
				imageLeftTesou.setImageResource(R.drawable.empty_photo_l);
			}

			imageRightTesou = new ImageView(context);
			imageRightTesou.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(60) , Lib.GetScaleVal(80) , Lib.GetScaleVal(81) , Lib.GetScaleVal(13)  ) );
			imageRightTesou.setTag("right_image");

			try
			{
				TesData t2 = TesData.LoadTesouTesDataFromJSONShare( ht.m_right_tesou , true  , ht.getColor() , ht.getSample() );
				
				// その手相から画像を作成する
				m_bitmap_2 = t2.getImage(options);
				imageRightTesou.setImageBitmap( m_bitmap_2 );
			}
			catch ( Exception e )
			{
				imageRightTesou.setImageResource(R.drawable.empty_photo_r);
			}

			ImageView icon1  = new ImageView(context);
			icon1.setImageResource(R.drawable.list_icon_name);
			icon1.setTag("icon1");
			icon1.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(22) , Lib.GetScaleVal(23) , Lib.GetScaleVal(149) , Lib.GetScaleVal(15)  ) );

			TextView text = new TextView( context );
			// No bias here: SetDataShare adds no edit icon, so the name always keeps the full 140
			// width.
			text.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(140) , Lib.GetScaleVal(40) , Lib.GetScaleVal(171) , Lib.GetScaleVal(19)  ) );
			text.setTag("text1");
			text.setTextColor(context.getResources().getColorStateList(R.xml.list_text_color));
			text.setTextSize( TypedValue.COMPLEX_UNIT_DIP , 16 );
			text.setSingleLine();
			text.setEllipsize(TextUtils.TruncateAt.END);
			text.setHorizontallyScrolling(true);
			text.setText( ht.GetUserName() );

			TextView text2 = new TextView( context );
			text2.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(146) , Lib.GetScaleVal(18) , Lib.GetScaleVal(167) , Lib.GetScaleVal(79)  ) );
			text2.setTag("text2");
			text2.setTextColor(context.getResources().getColorStateList(R.xml.list_text_color));
			text2.setTextSize( TypedValue.COMPLEX_UNIT_DIP , 14 );
			text2.setSingleLine();
			text2.setEllipsize(TextUtils.TruncateAt.END);
			text2.setHorizontallyScrolling(true);
			text2.setText( ht.GetUserName() );

			// Same timestamp format as SetData, with the suffix "まで" appended to the formatted
			// string.
			text2.setText(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date( ht.m_lastModfy )) + "まで" );

			m_layout.addView( imageLeftTesou   );
			m_layout.addView( imageRightTesou  );
			m_layout.addView( icon1 );
			m_layout.addView( text );
			m_layout.addView( text2 );

			// Game ID header image, followed by the ID itself in 12dip grey 0xff888888 at x 220, y
			// 47; this row appears only in the two-image branch.
			UIImageView imageView;
			imageView = new UIImageView(context);
			imageView.setImageResource(R.drawable.sharedata_code_header);
			imageView.frame(Lib.GetScaleVal( 157 ) , Lib.GetScaleVal(49), Lib.GetScaleVal(53), Lib.GetScaleVal(11));
			
			m_layout.addView( imageView );

			text = new TextView( context );
			text.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(146) , Lib.GetScaleVal(18) , Lib.GetScaleVal(220) , Lib.GetScaleVal(47)  ) );
			text.setTag("text3");
			text.setTextColor( 0xff888888 );
			text.setTextSize( TypedValue.COMPLEX_UNIT_DIP , 12 );
			text.setSingleLine();
			text.setEllipsize(TextUtils.TruncateAt.END);
			text.setHorizontallyScrolling(true);
			text.setText( ht.getGameID() );

			m_layout.addView( text );


		}


		// Added for both branches, so even a -1 record shows the clock.
		ImageView clock  = new ImageView(context);
		clock.setImageResource(R.drawable.list_icon_time);
		clock.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(18) , Lib.GetScaleVal(17) , Lib.GetScaleVal(143) , Lib.GetScaleVal(79)  ) );
		m_layout.addView( clock );

		if ( bNew )
		{
			// 新しいデータであるならNEWと書く
			ImageView news  = new ImageView(context);
			news.setImageResource(R.drawable.new_share);
			news.setTag("icon1");
			news.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(30) , Lib.GetScaleVal(30) , Lib.GetScaleVal(0) , Lib.GetScaleVal(0)  ) );
			m_layout.addView( news );
		
		}
	}

	/**
	 * Like SetData without delete mode, edit mode or the timestamp, and it decodes with null
	 * options. The single-image path uses LoadTesouTesDataFromJSON, while the two-image path uses
	 * the share loader with color and sample. The optional button is added last so it draws above
	 * the row content.
	 */
	public void SetDataLanding(Context context , boolean bMine , HandTesData ht , ImageButton button )
	{
		// 自分のデータかゲストのデータかで背景を変更
		if ( bMine )
		{
			m_layout.setBackgroundResource(R.drawable.list_bg_my);
		}
		else if ( ht != null && ht.m_FileName != null )
		{
			// compareTo == 0 is an exact string match against the files directory plus
			// "/mytesou.hand", so a path spelled any other way gets the guest background.
			if ( ht.m_FileName.compareTo( context.getFilesDir() + "/mytesou.hand" ) == 0 )
			{
				m_layout.setBackgroundResource(R.drawable.list_bg_my);
			}
			else
			{
				m_layout.setBackgroundResource(R.drawable.list_bg_guest);
			}
		}
		else
		{
			m_layout.setBackgroundResource(R.drawable.list_bg_guest);
		}
		m_layout.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(320) , Lib.GetScaleVal(105) , Lib.GetScaleVal(0) , Lib.GetScaleVal(0) ) );

		// The null check comes after the background choice, which has already treated a null
		// record as guest unless bMine is set.
		if ( ht == null )
		{
			ht = new HandTesData();
		}

		if ( ht.GetKikite() == -1 )
		{
			imageTesou  = new ImageView(context);
			imageTesou.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(60) , Lib.GetScaleVal(80) , Lib.GetScaleVal(45) , Lib.GetScaleVal(13)  ) );
			imageTesou.setTag("tesou_image");

			try
			{
				TesData t2 = TesData.LoadTesouTesDataFromJSON( ht.m_right_tesou , true );
				
				// その手相から画像を作成する
				m_bitmap_1 = t2.getImage(null);
				imageTesou.setImageBitmap( m_bitmap_1 );
			}
			catch ( Exception e )
			{
				imageTesou.setImageResource(R.drawable.empty_photo_r);
			}

			ImageView icon1  = new ImageView(context);
			icon1.setImageResource(R.drawable.list_icon_name);
			icon1.setTag("icon1");
			icon1.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(22) , Lib.GetScaleVal(23) , Lib.GetScaleVal(149) , Lib.GetScaleVal(15)  ) );

			TextView text = new TextView( context );
			text.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(140) , Lib.GetScaleVal(40) , Lib.GetScaleVal(171) , Lib.GetScaleVal(19)  ) );
			text.setTag("text1");
			text.setTextColor(context.getResources().getColorStateList(R.xml.list_text_color));
			text.setTextSize( TypedValue.COMPLEX_UNIT_DIP , 16 );
			text.setSingleLine();
			text.setEllipsize(TextUtils.TruncateAt.END);
			text.setHorizontallyScrolling(true);
			text.setText( ht.GetUserName() );

			m_layout.addView( imageTesou  );
			m_layout.addView( icon1 );
			m_layout.addView( text );
		}
		else
		{
			// 両手が設定されているデータ
			imageLeftTesou  = new ImageView(context);
			imageLeftTesou.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(60) , Lib.GetScaleVal(80) , Lib.GetScaleVal(15) , Lib.GetScaleVal(13)  ) );
			imageLeftTesou.setTag("left_image");

			try
			{
				TesData t2 = TesData.LoadTesouTesDataFromJSONShare( ht.m_left_tesou , false  , ht.getColor() , ht.getSample() );
				
				// その手相から画像を作成する
				m_bitmap_1 = t2.getImage(null);
				imageLeftTesou.setImageBitmap( m_bitmap_1 );
			}
			catch ( Exception e )
			{
				imageLeftTesou.setImageResource(R.drawable.empty_photo_l);
			}

			imageRightTesou  = new ImageView(context);
			imageRightTesou.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(60) , Lib.GetScaleVal(80) , Lib.GetScaleVal(81) , Lib.GetScaleVal(13)  ) );
			imageRightTesou.setTag("right_image");

			try
			{
				TesData t2 = TesData.LoadTesouTesDataFromJSONShare( ht.m_right_tesou , true  , ht.getColor() , ht.getSample() );
				
				// その手相から画像を作成する
				m_bitmap_2 = t2.getImage(null);
				imageRightTesou.setImageBitmap( m_bitmap_2 );
			}
			catch ( Exception e )
			{
				imageRightTesou.setImageResource(R.drawable.empty_photo_r);
			}

			ImageView icon1  = new ImageView(context);
			icon1.setImageResource(R.drawable.list_icon_name);
			icon1.setTag("icon1");
			icon1.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(22) , Lib.GetScaleVal(23) , Lib.GetScaleVal(149) , Lib.GetScaleVal(15)  ) );

			TextView text = new TextView( context );
			text.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(140) , Lib.GetScaleVal(40) , Lib.GetScaleVal(171) , Lib.GetScaleVal(19)  ) );
			text.setTag("text1");
			text.setTextColor(context.getResources().getColorStateList(R.xml.list_text_color));
			text.setTextSize( TypedValue.COMPLEX_UNIT_DIP , 16 );
			text.setSingleLine();
			text.setEllipsize(TextUtils.TruncateAt.END);
			text.setHorizontallyScrolling(true);
			text.setText( ht.GetUserName() );

			m_layout.addView( imageLeftTesou   );
			m_layout.addView( imageRightTesou  );
			m_layout.addView( icon1 );
			m_layout.addView( text );
		}

		// The caller's button keeps its own layout params; it must not already have a parent, or
		// addView throws.
		if ( button != null )
		{
			m_layout.addView( button  );
		}
		
	}

	/**
	 * Unlike SetDataLanding, this keeps the name view in name_view for UpdateLandingShare and adds
	 * the game ID row. It also adds an empty ImageView after the button.
	 */
	public void SetDataLanding2(Context context , boolean bMine , HandTesData ht , UIButton button )
	{
		// 自分のデータかゲストのデータかで背景を変更
		if ( bMine )
		{
			m_layout.setBackgroundResource(R.drawable.list_bg_my);
		}
		else if ( ht != null && ht.m_FileName != null )
		{
			if ( ht.m_FileName.compareTo( context.getFilesDir() + "/mytesou.hand" ) == 0 )
			{
				m_layout.setBackgroundResource(R.drawable.list_bg_my);
			}
			else
			{
				m_layout.setBackgroundResource(R.drawable.list_bg_guest);
			}
		}
		else
		{
			m_layout.setBackgroundResource(R.drawable.list_bg_guest);
		}
		m_layout.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(320) , Lib.GetScaleVal(105) , Lib.GetScaleVal(0) , Lib.GetScaleVal(0) ) );

		if ( ht == null )
		{
			ht = new HandTesData();
		}

		if ( ht.GetKikite() == -1 )
		{
			imageTesou  = new ImageView(context);
			imageTesou.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(60) , Lib.GetScaleVal(80) , Lib.GetScaleVal(45) , Lib.GetScaleVal(13)  ) );
			imageTesou.setTag("tesou_image");

			try
			{
				TesData t2 = TesData.LoadTesouTesDataFromJSON( ht.m_right_tesou , true );
				
				// その手相から画像を作成する
				m_bitmap_1 = t2.getImage(null);
				imageTesou.setImageBitmap( m_bitmap_1 );
			}
			catch ( Exception e )
			{
				imageTesou.setImageResource(R.drawable.empty_photo_r);
			}

			ImageView icon1  = new ImageView(context);
			icon1.setImageResource(R.drawable.list_icon_name);
			icon1.setTag("icon1");
			icon1.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(22) , Lib.GetScaleVal(23) , Lib.GetScaleVal(149) , Lib.GetScaleVal(15)  ) );

			TextView text = new TextView( context );
			text.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(140) , Lib.GetScaleVal(40) , Lib.GetScaleVal(171) , Lib.GetScaleVal(19)  ) );
			text.setTag("text1");
			text.setTextColor(context.getResources().getColorStateList(R.xml.list_text_color));
			text.setTextSize( TypedValue.COMPLEX_UNIT_DIP , 16 );
			text.setSingleLine();
			text.setEllipsize(TextUtils.TruncateAt.END);
			text.setHorizontallyScrolling(true);
			text.setText( ht.GetUserName() );

			m_layout.addView( imageTesou  );
			m_layout.addView( icon1 );
			m_layout.addView( text );
		}
		else
		{
			// 両手が設定されているデータ
			imageLeftTesou  = new ImageView(context);
			imageLeftTesou.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(60) , Lib.GetScaleVal(80) , Lib.GetScaleVal(15) , Lib.GetScaleVal(13)  ) );
			imageLeftTesou.setTag("left_image");

			try
			{
				TesData t2 = TesData.LoadTesouTesDataFromJSONShare( ht.m_left_tesou , false  , ht.getColor() , ht.getSample() );
				
				// その手相から画像を作成する
				m_bitmap_1 = t2.getImage(null);
				imageLeftTesou.setImageBitmap( m_bitmap_1 );
			}
			catch ( Exception e )
			{
				imageLeftTesou.setImageResource(R.drawable.empty_photo_l);
			}

			imageRightTesou  = new ImageView(context);
			imageRightTesou.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(60) , Lib.GetScaleVal(80) , Lib.GetScaleVal(81) , Lib.GetScaleVal(13)  ) );
			imageRightTesou.setTag("right_image");

			try
			{
				TesData t2 = TesData.LoadTesouTesDataFromJSONShare( ht.m_right_tesou , true  , ht.getColor() , ht.getSample() );
				
				// その手相から画像を作成する
				m_bitmap_2 = t2.getImage(null);
				imageRightTesou.setImageBitmap( m_bitmap_2 );
			}
			catch ( Exception e )
			{
				imageRightTesou.setImageResource(R.drawable.empty_photo_r);
			}

			ImageView icon1  = new ImageView(context);
			icon1.setImageResource(R.drawable.list_icon_name);
			icon1.setTag("icon1");
			icon1.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(22) , Lib.GetScaleVal(23) , Lib.GetScaleVal(149) , Lib.GetScaleVal(15)  ) );

			// Kept in a field so UpdateLandingShare can replace the name later without rebuilding
			// the row.
			name_view = new TextView( context );
			name_view.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(140) , Lib.GetScaleVal(40) , Lib.GetScaleVal(171) , Lib.GetScaleVal(19)  ) );
			name_view.setTag("text1");
			name_view.setTextColor(context.getResources().getColorStateList(R.xml.list_text_color));
			name_view.setTextSize( TypedValue.COMPLEX_UNIT_DIP , 16 );
			name_view.setSingleLine();
			name_view.setEllipsize(TextUtils.TruncateAt.END);
			name_view.setHorizontallyScrolling(true);
			name_view.setText( ht.GetUserName() );

			m_layout.addView( imageLeftTesou   );
			m_layout.addView( imageRightTesou  );
			m_layout.addView( icon1 );
			m_layout.addView( name_view );
		}

		// Added only when getGameID() is non-null, independent of the image branch. It sits higher
		// than in SetDataShare (text at y 39 rather than 47) and is drawn in black at 16dip.
		if ( ht.getGameID() != null )
		{
			UIImageView imageView;
			imageView = new UIImageView(context);
			imageView.setImageResource(R.drawable.sharedata_code_header);
			imageView.frame(Lib.GetScaleVal( 157 ) , Lib.GetScaleVal(44), Lib.GetScaleVal(53), Lib.GetScaleVal(11));
			
			m_layout.addView( imageView );

			TextView text = new TextView( context );
			text.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(146) , Lib.GetScaleVal(18) , Lib.GetScaleVal(220) , Lib.GetScaleVal(39)  ) );
			text.setTag("text3");
			text.setTextColor( 0xff000000 );
			text.setTextSize( TypedValue.COMPLEX_UNIT_DIP , 16 );
			text.setSingleLine();
			text.setEllipsize(TextUtils.TruncateAt.END);
			text.setHorizontallyScrolling(true);
			text.setText( ht.getGameID() );

			m_layout.addView( text );

			// The edit icon appears only on own data, and only when a game ID exists.
			if ( bMine )
			{
				ImageView icon2  = new ImageView(context);
				icon2.setImageResource(R.drawable.list_icon_edit);
				icon2.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(21) , Lib.GetScaleVal(21) , Lib.GetScaleVal(284) , Lib.GetScaleVal(20)  ) );
				m_layout.addView( icon2 );
			}


		}

		if ( button != null )
		{
			m_layout.addView( button  );
			ImageView img = new ImageView(context);
			m_layout.addView( img  );
		}
		
	}

	/**
	 * Sets the guest background and appends the two buttons. Their positions come from the
	 * buttons' own layout params, since none are set here, and neither button may already have a
	 * parent.
	 */
	public void SetDataLandingShare(Context context , UIButton share_button , UIButton sync_button )
	{
		m_layout.setBackgroundResource(R.drawable.list_bg_guest);

		m_layout.addView( share_button  );
		m_layout.addView( sync_button  );
	}

	/**
	 * Order matters: each image view drops its bitmap before recycle() runs, so no attached view
	 * is left drawing a recycled bitmap, which Android rejects with an exception at draw time.
	 * Null checks make a second call, or a call on a cell that was never filled, do nothing for
	 * these fields.
	 */
	public void release()
	{
		if ( imageTesou != null )
		{
			imageTesou.setBackgroundDrawable(null);
			imageTesou.setImageBitmap(  null );
			imageTesou = null;
		}

		if ( imageLeftTesou != null )
		{
			imageLeftTesou.setBackgroundDrawable(null);
			imageLeftTesou.setImageBitmap(  null );
			imageLeftTesou = null;
		}

		if ( imageRightTesou != null )
		{
			imageRightTesou.setBackgroundDrawable(null);
			imageRightTesou.setImageBitmap(  null );
			imageRightTesou = null;
		}

		if ( m_bitmap_1 != null )
		{
			m_bitmap_1.recycle();
			m_bitmap_1 = null;
		}

		if ( m_bitmap_2 != null )
		{
			m_bitmap_2.recycle();
			m_bitmap_2 = null;
		}

		// Detaches every child, including m_checkbox and any caller buttons, so they can be added
		// again on the next fill; m_layout itself stays attached, and name_view is left unchanged.
		m_layout.removeAllViews();

		Lib.LogI("release OneCellView");
	}

	/**
	 * Searches m_layout's subtree and returns the first view whose tag equals the argument, or
	 * null. Tags set in this class are "checkbox", "myicon", "tesou_image", "left_image",
	 * "right_image", "icon1", "text1", "text2" and "text3".
	 */
	public View layout_findViewWithTag(Object tag) 
	{
		return m_layout.findViewWithTag(tag);
	}
	
}
