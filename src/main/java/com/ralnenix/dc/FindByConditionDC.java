/*
 * Builds a search-by-condition screen. The constructor binds the result list, nine filter
 * spinners, the search button and a line label, then fills the province spinner. Province names
 * come from the city.plist asset, which PlistParser turns into a list of country maps; the first
 * country whose name equals CHINA supplies the state list. Choosing a province refills the city
 * spinner from that province's city list, so the province adapter order and rawProviceList must
 * stay aligned.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralnenix.common.PlistParser;
import com.ralnenix.manager.Space_BaseManager;
import com.ralnenix.player.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class FindByConditionDC extends Space_BaseDC
{
	public ListView resultListView = null;
	public Spinner genderSpn = null;
	public Spinner ageSpn = null;
	public Spinner userIconUploadSpn = null;
	public Spinner horoscopeSpn = null;
	public Spinner maritalStatusSpn = null;
	public Spinner provinceSpn = null;
	public Spinner citySpn = null;
	public Spinner degreeSpn = null;
	public Spinner onLineSpn = null;
	public Button searchBtn = null;
	public TextView lineTv = null;
	private final String PROPERTIES_FILE = "city.plist";
	/**
	 * Parsed top-level plist array; each element is read as a map with a name key and, for the
	 * matching country, a state key.
	 */
	private List<?> rawCountryList;
	/**
	 * State list of the matching country; each entry is a map with name and city keys. It stays
	 * null if no country matches.
	 */
	private List<?> rawProviceList;
	private final String CHINA = "中国";

	public FindByConditionDC(Context context, int layoutResID, Space_BaseManager manager)
	{
		super(context, layoutResID, manager);
		
		resultListView = (ListView)findViewById(R.id.resultList);

		genderSpn = (Spinner) findViewById(R.id.genderSpn);
		ageSpn = (Spinner) findViewById(R.id.ageSpn);
		userIconUploadSpn = (Spinner) findViewById(R.id.userIconUploadSpn);
		horoscopeSpn = (Spinner) findViewById(R.id.horoscopeSpn);
		maritalStatusSpn = (Spinner) findViewById(R.id.maritalStatusSpn);
		provinceSpn = (Spinner) findViewById(R.id.provinceSpn);
		citySpn = (Spinner) findViewById(R.id.citySpn);
		degreeSpn = (Spinner) findViewById(R.id.degreeSpn);
		onLineSpn = (Spinner) findViewById(R.id.onLineSpn);

		searchBtn = (Button)findViewById(R.id.searchBtn);
		lineTv = (TextView) findViewById(R.id.listline);
		
		searchBtn.setOnClickListener(this);
		
		// Must run after the spinners are bound, since it sets adapters on provinceSpn and,
		// through its listener, on citySpn.
		this.initProvinceSpn();
	}
	
	private void initProvinceSpn()
	{
		getCountryByPlist();
		ArrayList<String> proviceList = new ArrayList<String>();
		HashMap<String, ArrayList<HashMap<String, String>>> countrys = null;
		for (int i = 0, icount = rawCountryList.size(); i < icount; i++)
		{
			countrys = (HashMap<String, ArrayList<HashMap<String, String>>>) rawCountryList.get(i);
			if (CHINA.equals(countrys.get("name")))
			{
				rawProviceList = countrys.get("state");
				for (int j = 0, jcount = rawProviceList.size(); j < jcount; j++)
				{
					proviceList.add((String) ((HashMap<String, String>) rawProviceList.get(j)).get("name"));
				}
				// Only the first matching country is used. If none matches, proviceList stays
				// empty and the spinner shows only the placeholder.
				break;
			}
		}
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, proviceList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The placeholder at index 0 shifts every province by one, so spinner position p maps to
		// rawProviceList index p - 1.
		adapter.insert("不限", 0);
		provinceSpn.setAdapter(adapter);
		provinceSpn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				ArrayList<String> cityList = new ArrayList<String>();
				if(position>0){
					// Example: position 3 selects the province at rawProviceList index 2 and shows
					// its city list.
					cityList = (ArrayList<String>) ((HashMap<String, Object>) rawProviceList.get(position-1)).get("city");
				}else{
					// Position 0 is the placeholder, so the city spinner gets a one-item list
					// holding the same placeholder.
					cityList.clear();
					cityList.add("不限");
				}
				
				// When the list holds both single entries 海 and 西, they are removed and one
				// combined 海西 entry is appended at the end.
				if (cityList.contains("海") && cityList.contains("西"))
				{
					cityList.remove("海");
					cityList.remove("西");
					cityList.add("海西");
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, cityList);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				citySpn.setAdapter(adapter);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
	}
	
	/**
	 * Parses the asset with a SAX reader driven by PlistParser and stores the parsed array in
	 * rawCountryList.
	 */
	private void getCountryByPlist()
	{
		try
		{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			PlistParser parser = new PlistParser();
			xr.setContentHandler(parser);
			InputStream in = context.getResources().getAssets().open(PROPERTIES_FILE);
			xr.parse(new InputSource(in));
			in.close();
			rawCountryList = parser.getArrayResult();
		}
		catch (Exception e)
		{
			// Any parse or I/O exception is only printed, and rawCountryList keeps its previous
			// value.
			e.printStackTrace();
		}
	}
}
