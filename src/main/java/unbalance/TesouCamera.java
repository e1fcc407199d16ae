/*
 * Holds the camera only between onResume and onPause. The preview starts once the camera is open
 * and the surface exists, whichever comes second. The shutter stays disabled until the picture
 * callback finishes. That callback either restarts the preview after an unreadable shot, or stores
 * the image and finishes. The help button also finishes this screen.
 */
package unbalance;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

import jp.co.unbalance.tesou.R;

/**
 * Palm camera: preview, shutter and help (Help mode 1). The shot becomes APPDATA.m_JPGDATA_1 (the
 * JPEG as taken), APPDATA.m_PNGDATA_1 (upright, at most 602x802) and the engine's input
 * (SetBitmapData); then DispTesou mode 0 opens with the extras this screen received.
 */
public class TesouCamera extends TesouActivity implements SurfaceHolder.Callback {

	/**
	 * Null before onResume, after a release, or when opening failed; the shutter does nothing
	 * then.
	 */
	Camera			m_camera = null;
	SurfaceHolder	m_holder = null;
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume reads it to start a preview on a
	 * surface that came first.
	 */
	boolean			m_surface = false;
	ImageButton		m_shutter_btn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// regist_mode/result repeat what the caller put in APPDATA. 3 (Landing/SelectTesou view
		// and edit) is no shooting mode: from it the shot is a quick shot (0), as TesouAnime
		// indexes its tables with 0..2.
		m_app.m_registmode = getIntent().getIntExtra("regist_mode", m_app.m_registmode);
		m_app.m_result = getIntent().getBooleanExtra("result", m_app.m_result);
		if (m_app.m_registmode > 2)
			m_app.m_registmode = 0;
		Lib.TRACE("TesouCamera registmode = " + m_app.m_registmode);

		AbsoluteLayout main_layout = new AbsoluteLayout(this);
		// The preview fills the full width above the bar.
		int bar_y = APPDATA.m_Display_Height - Lib.GetScaleVal(44);

		SurfaceView preview = new SurfaceView(this);
		m_holder = preview.getHolder();
		m_holder.addCallback(this);
		main_layout.addView(preview, new AbsoluteLayout.LayoutParams(APPDATA.m_Display_Width, bar_y, 0, 0));

		ImageView bar = new ImageView(this);
		bar.setImageResource(R.drawable.bar);
		bar.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(320), Lib.GetScaleVal(44), Lib.GetScaleVal(0), bar_y));
		main_layout.addView(bar);

		// 撮影のコツ（ヘルプ モード1、手相選択の片手撮影・撮り直しからはモード2: 戻ると手相選択へ）
		ImageButton help_btn = new ImageButton(this);
		help_btn.setBackgroundResource(R.xml.btn_hands_tips);
		help_btn.setFocusable(true);
		help_btn.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(127), Lib.GetScaleVal(27), Lib.GetScaleVal(7), bar_y + Lib.GetScaleVal(8)));
		main_layout.addView(help_btn);
		help_btn.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			Intent intent = new Intent(TesouCamera.this, Help.class);
			// finish() follows, so this screen does not stay behind Help, and onPause and
			// onDestroy release the camera.
			intent.putExtra("mode", (m_app.m_tutorial || m_app.m_result || m_app.m_registmode == 0) ? 1 : 2);
			startActivity(intent);
			finish();
		}});

		// シャッター
		m_shutter_btn = new ImageButton(this);
		m_shutter_btn.setBackgroundResource(R.xml.bar_btn_moji_satuei);
		m_shutter_btn.setFocusable(true);
		m_shutter_btn.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(82), Lib.GetScaleVal(32), APPDATA.m_Display_Width - Lib.GetScaleVal(89), bar_y + Lib.GetScaleVal(6)));
		main_layout.addView(m_shutter_btn);
		m_shutter_btn.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			if (m_camera == null)
				return;
			// Disabled before takePicture so a second tap cannot start another capture. Only the
			// failure path enables it again, because the success path finishes.
			m_shutter_btn.setEnabled(false);
			m_camera.takePicture(null, null, m_jpeg_callback);
		}});

		setContentView(main_layout);

		// 初回のみ撮影のヘルプ（閉じると SnapshotMsgWindow が m_bShowSnbapHelp を落とす）
		if (APPDATA.m_bShowSnbapHelp && savedInstanceState == null) {
			SnapshotMsgWindow dlg = new SnapshotMsgWindow();
			Bundle args = new Bundle();
			args.putInt("image", R.drawable.shot_9001);
			dlg.setArguments(args);
			dlg.show(getSupportFragmentManager(), "dialog");
		}
	}

	Camera.PictureCallback m_jpeg_callback = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
			// A null array and undecodable bytes both end here. The preview stops after
			// takePicture, so it is restarted.
			Bitmap bmp = (data == null) ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bmp == null) {
				Lib.TRACE("TesouCamera: no picture");
				camera.startPreview();
				m_shutter_btn.setEnabled(true);
				return;
			}
			// The raw JPEG is kept as taken, before rotation and scaling.
			APPDATA.m_JPGDATA_1 = data;

			// 縦向きにし、602x802 に収まるよう縮小
			if (bmp.getWidth() > bmp.getHeight()) {
				Matrix matrix = new Matrix();
				matrix.postRotate(90);
				bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
			}
			// The smaller ratio keeps the aspect. A 1500x2000 frame gets 0.401 from the height and
			// becomes about 601x802. A frame already inside the bounds gives 1 or more and is not
			// enlarged.
			float scale = Math.min(602f / bmp.getWidth(), 802f / bmp.getHeight());
			if (scale < 1)
				bmp = Bitmap.createScaledBitmap(bmp, (int)(bmp.getWidth() * scale), (int)(bmp.getHeight() * scale), true);

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// PNG ignores the quality value; the image is stored lossless.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			APPDATA.m_PNGDATA_1 = out.toByteArray();

			// The engine gets the same upright, scaled pixels as the PNG, as ARGB ints row by row.
			int w = bmp.getWidth();
			int h = bmp.getHeight();
			int[] pixels = new int[w * h];
			bmp.getPixels(pixels, 0, w, 0, 0, w, h);
			tesoueng.SetBitmapData(pixels, w, h);
			Lib.TRACE("TesouCamera shot " + w + "x" + h);

			// 受け取った extras (regist_mode, result, last, slotno) を引き継ぎ、確認画面へ
			Intent next = new Intent(TesouCamera.this, DispTesou.class);
			// The caller's extras are copied first, so the mode set next overrides any mode they
			// carried.
			next.putExtras(getIntent());
			next.putExtra("mode", 0);
			startActivity(next);
			finish();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// An existing camera is kept. If opening fails, m_camera stays null and the error is only
		// logged.
		if (m_camera != null)
			return;
		try {
			m_camera = Camera.open();
			m_camera.setDisplayOrientation(90);
			// A surface created earlier gets no second surfaceCreated, so the preview starts here.
			if (m_surface) {
				m_camera.setPreviewDisplay(m_holder);
				m_camera.startPreview();
			}
		} catch (Exception e) {
			Lib.TRACE("TesouCamera open " + e);
		}
	}

	@Override
	protected void onPause() {
		// Released on every pause so the device is free; onResume opens it again.
		ReleaseCamera();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		ReleaseCamera();
		super.onDestroy();
		((ViewGroup) getWindow().getDecorView()).removeAllViews();
	}

	void ReleaseCamera() {
		if (m_camera != null) {
			m_camera.stopPreview();
			m_camera.release();
			m_camera = null;
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		m_surface = true;
		// Without a camera yet, onResume starts the preview later because m_surface is now true.
		if (m_camera == null)
			return;
		try {
			m_camera.setPreviewDisplay(holder);
			m_camera.startPreview();
		} catch (Exception e) {
			Lib.TRACE("TesouCamera preview " + e);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the flag is cleared; the camera is left for onPause to release.
		m_surface = false;
	}
}
