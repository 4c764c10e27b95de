/*
 * Fills ListView rows from a list of Transfer objects, each row showing the transfer year, the fee
 * in millions with a currency sign, and both clubs' names and crests. There is one item_transfer
 * layout that getView inflates once and rebinds from the Transfer at each position.
 */
package net.valsavik.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.objects.Transfer;

public final class TransferAdapter extends BaseAdapter {

	// INSTANCE FIELDS
	private ArrayList<Transfer> transfers;
	private LayoutInflater inflater;
	private Context context;

	// CONSTRUCTORS
	public TransferAdapter(LayoutInflater inflater,
			ArrayList<Transfer> transfers, Context context) {
		this.transfers = transfers;
		this.inflater = inflater;
		this.context = context;
	}

	// INSTANCE METHODS
	@Override
	public final int getViewTypeCount() {
		return 1;
	}

	@Override
	public final int getCount() {
		return transfers.size();
	}

	private Transfer getTransferAt(int position) {
		return transfers.get(position);
	}

	@Override
	public final Object getItem(int position) {
		return getTransferAt(position);
	}

	@Override
	public final long getItemId(int position) {
		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}

	@Override
	public final View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
			v = inflater.inflate(R.layout.item_transfer, parent, false);
		}
		Transfer item = getTransferAt(position);

		TextView year = (TextView) v.findViewById(R.id.year_transfer);

		TextView amount = (TextView) v.findViewById(R.id.amount_transfer);
		TextView team1Name = (TextView) v.findViewById(R.id.team1_name);
		TextView team2Name = (TextView) v.findViewById(R.id.team2_name);

		NetworkImageView team1Image = (NetworkImageView) v
				.findViewById(R.id.team1);
		NetworkImageView team2Image = (NetworkImageView) v
				.findViewById(R.id.team2);

		year.setText(AppUtils.formatYear(item.date));

		// The fee is scaled to millions, so 2500000 becomes 2.5. The double prints with Java's
		// default formatting, so 3000000 shows as 3.0.
		double amountM = item.amount/1000000.0;
		// Zero or negative amounts clear the text, so a recycled row never keeps a previous
		// transfer's fee.
		if (item.amount > 0) {
			// Currency codes are matched ignoring case: usd gives M$, gbp gives M£, and every
			// other code falls back to M€.
			if (item.devise.equalsIgnoreCase("usd"))
				amount.setText(amountM + " M$");
			else if (item.devise.equalsIgnoreCase("gbp"))
				amount.setText(amountM + " M£");
			else
				amount.setText(amountM + " M€");
		} else {
			amount.setText("");
		}

		team1Name.setText(item.team1Name);
		team2Name.setText(item.team2Name);

		team1Image
				.setImageUrl(item.team1Image, AppUtils.getImageLoader(context));
		team2Image
				.setImageUrl(item.team2Image, AppUtils.getImageLoader(context));

		return v;
	}
}
