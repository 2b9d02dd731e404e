/*
 * Binds a list of Cine objects to rows for one of two host fragments and picks each row's controls
 * from the host's type. In a CinesFragment the row shows a heart that reflects the favourite flag,
 * and its button is wired to a favourite-setting listener. In a CinesFavoritosFragment the heart
 * is hidden, the button opens the cinema's cartelera, and a remove button calls back to the
 * fragment with the row position.
 */
package cl.talvatra.appcine.adapters;

import android.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cl.talvatra.appcine.R;
import cl.talvatra.appcine.fragments.CinesFavoritosFragment;
import cl.talvatra.appcine.fragments.CinesFragment;
import cl.talvatra.appcine.listeners.ClickSetCineFavorito;
import cl.talvatra.appcine.listeners.ClickShowCarteleraCineFavorito;
import cl.talvatra.appcine.model.Cine;

import java.util.ArrayList;

public class CineFavoritoAdapter extends BaseAdapter {

    private ArrayList<Cine> cines_favoritos;
    private Fragment frag;
    /**
     * The list is stored by reference. updateCines swaps it, and the list view redraws only once
     * notifyDataSetChanged is called.
     */
    public CineFavoritoAdapter(Fragment frag, ArrayList<Cine> cines) {
        this.frag = frag;
        this.cines_favoritos = cines;
    }

    @Override
    public int getCount() {
       return this.cines_favoritos.size();
    }

    @Override
    public Object getItem(int position) {
        return this.cines_favoritos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids cannot tell cinemas apart.
        return 0;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        Cine c = (Cine)getItem(position);
        LayoutInflater inflater = frag.getActivity().getLayoutInflater();
        // A new row is inflated on every call instead of reusing v, so each row starts from the
        // layout's default visibilities.
        View view = inflater.inflate(R.layout.row_cine_favorito,parent,false);

        TextView tv = (TextView)view.findViewById(R.id.textViewRowCineFavoritoNombre);
        tv.setText(c.nombre);
        tv = (TextView)view.findViewById(R.id.textViewRowCineFavoritoDireccion);
        tv.setText(c.direccion);
        Button removeButton = (Button)view.findViewById(R.id.buttonRemoveCineFavorito);
        removeButton.setTag(position);
        // The listener is attached in both modes. In a CinesFragment, though, the button is made
        // invisible and receives no taps, so the cast to CinesFavoritosFragment is only reached
        // from the favourites list.
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                ((CinesFavoritosFragment)frag).favoritoRemoved(position);
            }
        });
        LinearLayout buttonFav = (LinearLayout)view.findViewById(R.id.imageViewFavoritoButton);
        buttonFav.setVisibility(View.VISIBLE);
        ImageView fav = (ImageView)view.findViewById(R.id.imageViewHeartCineFavorito);
        if(this.frag instanceof CinesFragment) {
            removeButton.setVisibility(View.INVISIBLE);
            // The listener receives the cinema id together with its current favourite flag.
            buttonFav.setOnClickListener(new ClickSetCineFavorito(frag.getActivity(),c.id,c.favorito));
            fav.setVisibility(View.VISIBLE);
            if(c.favorito == true)
                fav.setImageResource(R.drawable.heart_flat_full);
            else
                fav.setImageResource(R.drawable.heart_flat_empty);
            tv = (TextView)view.findViewById(R.id.textViewFavoritoButtonCineFavorito);
            tv.setText("Favorito");
        }
        // A host of neither type gets a visible button with no click listener and the layout's
        // default label.
        if(this.frag instanceof CinesFavoritosFragment) {
            fav.setVisibility(View.GONE);
            buttonFav.setOnClickListener(new ClickShowCarteleraCineFavorito(frag.getActivity(),c.id));
            tv = (TextView)view.findViewById(R.id.textViewFavoritoButtonCineFavorito);
            tv.setText("Cartelera");
        }
        return view;
    }

    public void updateCines(ArrayList<Cine> cines) {
        this.cines_favoritos = cines;
    }
}
