/*
 * A row click listener that holds its own copy of a cinema's favourite flag. Each click inverts
 * the flag, writes it through CineDBAdapter and swaps the row's heart between the full and empty
 * icons.
 */
package cl.talvatra.appcine.listeners;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import cl.talvatra.appcine.R;
import cl.talvatra.appcine.db.CineDBAdapter;

/**
 * Flips a cinema's favourite flag in the database and the heart of its row.
 */
public class ClickSetCineFavorito implements View.OnClickListener {

	private Activity act;
	private int cine_id;
	/**
	 * Seeded with the row's value; each click then keeps it in step with what was written.
	 */
	private boolean favorito;

	public ClickSetCineFavorito(Activity act, int cine_id, boolean favorito) {
		this.act = act;
		this.cine_id = cine_id;
		this.favorito = favorito;
	}

	@Override
	public void onClick(View v) {
		favorito = !favorito;
		CineDBAdapter cdb = new CineDBAdapter(act);
		cdb.open();
		cdb.setFavorito(cine_id, favorito);
		cdb.close();

		// The heart is looked up inside the clicked view, so the listener must sit on the layout
		// that contains it.
		ImageView heart = (ImageView) v.findViewById(R.id.imageViewHeartCineFavorito);
		heart.setImageResource(favorito ? R.drawable.heart_flat_full : R.drawable.heart_flat_empty);
	}
}
