/*
 * Turns clicks and long clicks on a RecyclerView's item views into callbacks that carry the item's
 * position. The constructor tags the RecyclerView with this instance and registers an attach
 * listener. That listener puts the shared click and long-click listeners on each child view as it
 * attaches. Those listeners look up the child's holder and pass its adapter position to whichever
 * callbacks are set.
 */
package itemclick;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calrevio.radioscope.R;

public class ItemClickSupport {
    public OnItemClickListener itemClickListener;
    public OnItemLongClickListener itemLongClickListener;

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClicked(RecyclerView recyclerView, int position, View v);
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while an adapter
                // update is pending, and that value is passed on unchanged.
                itemClickListener.onItemClicked(recyclerView, holder.getAdapterPosition(), v);
            }
        }
    };
    public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (itemLongClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                return itemLongClickListener.onItemLongClicked(recyclerView, holder.getAdapterPosition(), v);
            } else {
                // Returning false leaves the long click unconsumed when no callback is set.
                return false;
            }
        }
    };
    public RecyclerView.OnChildAttachStateChangeListener attachStateListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            view.setOnClickListener(clickListener);
            view.setOnLongClickListener(longClickListener);
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
        }
    };

    public final RecyclerView recyclerView;

    public ItemClickSupport(RecyclerView view) {
        recyclerView = view;
        // Stored under a resource id tag so callers can find and reuse this instance. Each new
        // instance overwrites the tag and adds its own attach listener.
        recyclerView.setTag(R.id.item_click_support, this);
        recyclerView.addOnChildAttachStateChangeListener(attachStateListener);
    }
}
