/*
 * Feeds the gallery grid from a list of Foto items. Each cell's view comes from the item itself,
 * which is handed the recycled view to reuse.
 */
package com.example.makemegallery.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.example.makemegallery.pojo.Foto;

import java.util.ArrayList;

/**
 * Adaptador del GridView de la galería: cada celda es la vista que construye su Foto.
 */
public class FotoAdapter extends BaseAdapter {

	private final Context ctx;
	/**
	 * The list is held, not copied, so changes the owner makes to it appear after
	 * notifyDataSetChanged.
	 */
	private final ArrayList<Foto> fotos;

	public FotoAdapter(Context ctx, ArrayList<Foto> fotos) {
		this.ctx = ctx;
		this.fotos = fotos;
	}

	@Override
	public int getCount() {
		return fotos.size();
	}

	@Override
	public Object getItem(int position) {
		return fotos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an item's id changes when items before it are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return fotos.get(position).getView(ctx, convertView);
	}
}
