/*
 * Lists the names from R.array.regiones in a plain list. A click replaces content_frame with a
 * CinesFragment for that row.
 */
package cl.talvatra.appcine.fragments;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cl.talvatra.appcine.R;

/**
 * The country's regions in region-number order; a click lists that region's cinemas.
 */
public class RegionesFragment extends ListFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.regiones)));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The raw position goes to CinesFragment, so the array's order decides which region each
		// row opens; the back-stack entry lets Back return here.
		getFragmentManager().beginTransaction()
				.replace(R.id.content_frame, CinesFragment.newInstance(position))
				.addToBackStack("open_cines").commit();
	}
}
