/*
 * Shows a sorted, letter-indexed list of CityBean entries received in the launching intent and
 * lets the user toggle each entry on or off. onCreate reads the beans from the ArrayBeanUtil extra
 * "bean". initList then stamps each bean with an uppercase initial, sorts the beans, builds the
 * CityAdapter and takes its letter-to-position map for the side bar. selectorList mirrors the
 * beans whose isSelector flag is set. It is returned to the caller with result code 15 when
 * tv_true is pressed.
 */
package alrino.org.earhospital.activity.Main.shortWork;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import alrino.org.earhospital.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class CityActivity extends Activity {

	private final int REUSLT_CODE = 15;
	private CityAdapter adapter;
	private TextView overlay;
	private QuicLocationBar mQuicLocationBar;
	private ListView mCityLit;
	private ArrayList<CityBean> mCityNames;
	private HashMap<String, Integer> alphaIndexer;
	private ArrayList<CityBean> selectorList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);
		// The extras must hold an ArrayBeanUtil under "bean". mCityNames has to be set before
		// initList, because getCityBean iterates it.
		ArrayBeanUtil arraybeanUtil = (ArrayBeanUtil) this.getIntent().getExtras().getSerializable("bean");
		mCityNames = arraybeanUtil.getBeans();
		mQuicLocationBar = (QuicLocationBar) findViewById(R.id.city_loactionbar);
		mQuicLocationBar.setOnTouchLitterChangedListener(new LetterListViewListener());
		overlay = (TextView) findViewById(R.id.city_dialog);
		mCityLit = (ListView) findViewById(R.id.city_list);
		mQuicLocationBar.setTextDialog(overlay);
		initList();
	}


	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_true:
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			ArrayBeanUtil arrayBeanUtil = new ArrayBeanUtil();
			arrayBeanUtil.setBeans(selectorList);
			bundle.putSerializable("cityBean", arrayBeanUtil);
			intent.putExtras(bundle);
			setResult(REUSLT_CODE, intent);
			finish();
			break;
		case R.id.imgBack:
			finish();
			break;
		default:
			break;
		}
	}

	private void initList() {
		// getCityBean runs first, so every bean already carries its initial when SortClass and the
		// adapter see it.
		mCityNames = getCityBean();
		Collections.sort(mCityNames, new SortClass());
		adapter = new CityAdapter(this, mCityNames);
		mCityLit.setAdapter(adapter);
		alphaIndexer = adapter.getCityMap();
		mCityLit.setOnItemClickListener(new CityListOnItemClick());
	}

	private ArrayList<CityBean> getCityBean() {

		PinYinUtil pu = new PinYinUtil();
		// selectorList is rebuilt from beans already flagged, so entries that arrive preselected
		// are returned even if the user never touches them.
		selectorList = new ArrayList<CityBean>();
		for (int i = 0; i < mCityNames.size(); i++) {
			String sort = pu.getCharacterPinYin(mCityNames.get(i).getCityName().charAt(0));
			// Subtracting 32 from a lowercase ASCII letter gives its uppercase form. For example,
			// 'b' (98) becomes 'B' (66).
			String firstNamme = String.valueOf((char) (sort.charAt(0) - 32));
			mCityNames.get(i).setNameSort(firstNamme);
			if (mCityNames.get(i).isSelector()) {
				selectorList.add(mCityNames.get(i));
			}
		}
		return mCityNames;
	}

	public void onAdapterItemClick(CityBean cb) {
		if (cb.isSelector()) {
			selectorList.add(cb);
		} else {
			// CityBean does not override equals, so removal matches by instance. The beans passed
			// here and those added come from mCityNames, so the instances match.
			selectorList.remove(cb);
		}
	}

	private class LetterListViewListener implements QuicLocationBar.OnTouchLetterChangedListener {

		@Override
		public void touchLetterChanged(String s) {
			// A letter with no entry in the map is ignored, and the list stays where it is.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				mCityLit.setSelection(position);
			}
		}
	}

	private class CityListOnItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The flag is flipped before onAdapterItemClick runs, which reads the new value to
			// choose between adding and removing.
			if(mCityNames.get(position).isSelector()){
				mCityNames.get(position).setSelector(false);
			}else{
				mCityNames.get(position).setSelector(true);
			}
			adapter.notifyDataSetChanged();
			onAdapterItemClick(mCityNames.get(position));
		}

	}

}
