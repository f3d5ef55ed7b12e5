package itemclick;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calrevio.radioscope.R;

/**
 * One instance per RecyclerView, kept in the view's tag under R.id.item_click_support so later
 * callers can reuse it.
 */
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
            // With no listener set, the click is ignored.
            if (itemClickListener != null) {
                RecyclerView.c0 holder = recyclerView.e(v);
                itemClickListener.onItemClicked(recyclerView, holder.c(), v);
            }
        }
    };
    public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (itemLongClickListener != null) {
                RecyclerView.c0 holder = recyclerView.e(v);
                return itemLongClickListener.onItemLongClicked(recyclerView, holder.c(), v);
            } else {
                // False leaves the long press unconsumed when no listener is set.
                return false;
            }
        }
    };
    public RecyclerView.p attachStateListener = new RecyclerView.p() {
        public void a(View view) {
        }
    };

    public final RecyclerView recyclerView;

    public ItemClickSupport(RecyclerView view) {
        recyclerView = view;
        // Any earlier instance stored under the same tag key is replaced by this one.
        recyclerView.setTag(R.id.item_click_support, this);
        recyclerView.a(attachStateListener);
    }
}
