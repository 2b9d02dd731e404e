/*
 * A click listener that replaces the activity's content_frame with a CarteleraByCineFragment for
 * the stored cinema id. Each click commits a new transaction named cartelera_cine, so repeated
 * clicks push one back-stack entry each.
 */
package cl.talvatra.appcine.listeners;

import android.app.Activity;
import android.view.View;

import cl.talvatra.appcine.R;
import cl.talvatra.appcine.fragments.CarteleraByCineFragment;

/**
 * Shows one cinema's films in MainActivity's content_frame; Back returns to the list.
 */
public class ClickShowCarteleraCineFavorito implements View.OnClickListener {

	private Activity act;
	private int cine_id;

	public ClickShowCarteleraCineFavorito(Activity act, int cine_id) {
		this.act = act;
		this.cine_id = cine_id;
	}

	@Override
	public void onClick(View v) {
		act.getFragmentManager().beginTransaction()
				.replace(R.id.content_frame, CarteleraByCineFragment.newInstance(cine_id))
				.addToBackStack("cartelera_cine").commit();
	}
}
