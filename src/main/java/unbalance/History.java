/*
 * Builds the list once in onCreate from the whole files directory, sorted before filtering. Only
 * names that start with dat_, end with .dat and load through DatData become rows. Each file that
 * fails to load is left out of both the row texts and the paths. Because the two lists grow
 * together, a row's position is also its index in m_paths. The bar's button only finishes the
 * screen.
 */
package unbalance;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import jp.co.unbalance.tesou.R;

/**
 * Past readings: the files/dat_*.dat that Result saved, newest first, each with its name and date.
 * A tap reopens Result in mode 1 with the file's path.
 */
public class History extends TesouActivity implements AdapterView.OnItemClickListener {

	/**
	 * Path of each shown row, at the same index as its row text.
	 */
	List<String> m_paths = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AbsoluteLayout mainLayout = new AbsoluteLayout(this);
		mainLayout.addView(new bg2_view(this));

		ImageView bar = new ImageView(this);
		bar.setImageResource(R.drawable.bar);
		bar.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(320), Lib.GetScaleVal(44), Lib.GetScaleVal(0), Lib.GetScaleVal(0)));
		mainLayout.addView(bar);

		// TOPへ戻る
		ImageButton top_btn = new ImageButton(this);
		top_btn.setBackgroundResource(R.xml.bar_btn_moji_top);
		top_btn.setFocusable(true);
		top_btn.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(104), Lib.GetScaleVal(32), Lib.GetScaleVal(7), Lib.GetScaleVal(7)));
		mainLayout.addView(top_btn);
		top_btn.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			finish();
		}});

		// 履歴ファイル（新しい順）
		File[] files = getFilesDir().listFiles();
		// listFiles returns null when the directory cannot be listed; an empty array then gives an
		// empty list.
		if (files == null)
			files = new File[0];
		// Comparing b with a puts the newest first; Long.compare avoids the overflow a subtraction
		// of two times could give.
		Arrays.sort(files, new Comparator<File>() { public int compare(File a, File b) {
			return Long.compare(b.lastModified(), a.lastModified());
		}});
		List<String> rows = new ArrayList<String>();
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		for (File f : files) {
			if (!f.getName().startsWith("dat_") || !f.getName().endsWith(".dat"))
				continue;
			DatData data = DatData.LoadTesouDatData(f.getPath());
			if (data == null)
				continue;
			// A two-person name "A\nB" becomes "A / B", so the names stay on the first line and
			// the date takes the second.
			String name = (data.m_TesouName == null) ? "" : data.m_TesouName.replace("\n", " / ");
			m_paths.add(f.getPath());
			rows.add(name + "\n" + format.format(new Date(f.lastModified())));
		}
		Lib.TRACE("History " + m_paths.size() + " files");

		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, 0, rows) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// getView builds each row in code, so the 0 resource id is never inflated. A
				// recycled TextView keeps its style and only gets new text.
				TextView text = (TextView) convertView;
				if (text == null) {
					text = new TextView(getContext());
					text.setTextColor(getResources().getColorStateList(R.xml.list_text_color));
					text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
					text.setPadding(Lib.GetScaleVal(15), Lib.GetScaleVal(10), Lib.GetScaleVal(15), Lib.GetScaleVal(10));
				}
				text.setText(getItem(position));
				return text;
			}
		});
		listView.setOnItemClickListener(this);
		// The list's height is the display height minus the scaled 44 of the bar above it.
		mainLayout.addView(listView, new AbsoluteLayout.LayoutParams(
				Lib.GetScaleVal(320), APPDATA.m_Display_Height - Lib.GetScaleVal(44), Lib.GetScaleVal(0), Lib.GetScaleVal(44)));

		setContentView(mainLayout);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, Result.class);
		intent.putExtra("mode", 1);	//手相履歴
		// This lookup holds only because rows and paths were appended in the same loop.
		intent.putExtra("path", m_paths.get(position));
		startActivity(intent);
	}
}
