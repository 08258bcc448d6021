package android.support.v7.widget;

import android.view.View;

/**
 * Stand-in for the support library's RecyclerView (recyclerview-v7 is served by no registry
 * here): only the ViewHolder that the app's row holders extend, keeping its row.
 */
public class RecyclerView {

    public abstract static class ViewHolder {

        public final View itemView;

        public ViewHolder(View itemView) {
            // Accepts null, unlike RecyclerView, which throws.
            this.itemView = itemView;
        }
    }
}
