/*
 * Holds the WebView of a partner row, found once by id when the holder is created, and registers
 * the row itself for clicks handled by this holder.
 */
package net.valsavik.mobile.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import net.valsavik.mobile.R;

public final class PartnerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public WebView webView;

    public PartnerViewHolder(final View itemView) {
        super(itemView);
        webView = (WebView) itemView.findViewById(R.id.partner);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {

    }
}
