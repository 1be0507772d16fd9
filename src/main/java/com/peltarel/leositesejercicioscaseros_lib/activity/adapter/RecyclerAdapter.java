/*
 * Adapter that binds a mixed list of card objects into one shared row layout, choosing the picture
 * and title by the object's class. Every item type uses the same view type and holder.
 */
package com.peltarel.leositesejercicioscaseros_lib.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentaza.exercises.objects.CardControlPeso;
import com.fentaza.exercises.objects.CardHome;
import com.fentaza.exercises.objects.CardMiCuerpo;
import com.peltarel.R;

import java.util.List;

/**
 * One row per home card. A tap hands the listener the card and its position.
 */
public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.CardViewHolder> {

	public interface OnItemClickListener {
		void onItemClick(Object item, int position);
	}

	private final Context context;
	/**
	 * Held by reference, not copied; after changing the list, its owner must notify the adapter.
	 */
	private final List<Object> items;
	private final OnItemClickListener listener;

	public RecyclerAdapter(Context context, List<Object> items, OnItemClickListener listener) {
		this.context = context;
		this.items = items;
		this.listener = listener;
	}

	@Override
	public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new CardViewHolder(LayoutInflater.from(context).inflate(R.layout.item_card_home, parent, false));
	}

	@Override
	public void onBindViewHolder(final CardViewHolder holder, int position) {
		final Object item = items.get(position);
		// CardHome supplies its own picture and title, and the other two card types use fixed
		// resources. An object of any other class keeps whatever the recycled row showed before.
		if (item instanceof CardHome) {
			holder.image.setImageDrawable(((CardHome) item).getImage());
			holder.title.setText(((CardHome) item).getTitle());
		} else if (item instanceof CardControlPeso) {
			holder.image.setImageResource(R.drawable.ic_weight);
			holder.title.setText(R.string.title_weight_control);
		} else if (item instanceof CardMiCuerpo) {
			holder.image.setImageResource(R.drawable.ic_height);
			holder.title.setText(R.string.title_my_body);
		}
		// A new listener is set on each bind and replaces the one from the row's previous item.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read from the holder at click time, so it stays right after
				// items move; it is NO_POSITION (-1) while the row is being removed.
				listener.onItemClick(item, holder.getAdapterPosition());
			}
		});
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	static class CardViewHolder extends RecyclerView.ViewHolder {
		final ImageView image;
		final TextView title;

		CardViewHolder(View view) {
			super(view);
			// The views are looked up once per holder and reused across binds.
			image = view.findViewById(R.id.cardImage);
			title = view.findViewById(R.id.cardTitle);
		}
	}
}
