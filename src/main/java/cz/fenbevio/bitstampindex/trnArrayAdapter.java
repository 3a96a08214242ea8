/*
 * Shows a list of BSTransaction objects as rows built from the item_transaction layout. For each
 * position, getView inflates a new row and copies the transaction's date, fee, USD amount, BTC
 * amount and price into its five text views. Rows of type 2 are then given a background color.
 */
package cz.fenbevio.bitstampindex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class trnArrayAdapter extends ArrayAdapter<BSTransaction> {
	private final Context context;
	private final ArrayList<BSTransaction> transactions;

	public trnArrayAdapter(Context context, ArrayList<BSTransaction> transactions) {
		// The same list goes to the superclass and into the field, so the row count and the row
		// contents come from one shared list.
		super(context, R.layout.item_transaction, transactions);
		this.context = context;
		this.transactions = transactions;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.item_transaction, parent, false);
		TextView trnrow_datetime = (TextView) rowView.findViewById(R.id.trnrow_datetime);
		TextView trnrow_fee = (TextView) rowView.findViewById(R.id.trnrow_fee);
		TextView trnrow_usd = (TextView) rowView.findViewById(R.id.trnrow_usd);
		TextView trnrow_btc = (TextView) rowView.findViewById(R.id.trnrow_btc);
		TextView trnrow_price = (TextView) rowView.findViewById(R.id.trnrow_price);


		trnrow_datetime.setText(transactions.get(position).datetime);
		// The values are printed as stored, after a "$" prefix, with no number formatting.
		trnrow_fee.setText("$"  + transactions.get(position).fee);
		trnrow_usd.setText("$" + transactions.get(position).usd);
		trnrow_btc.setText("" + transactions.get(position).btc + " BTC");
		trnrow_price.setText("$" + transactions.get(position).btc_usd);

		// Type 2 rows are colored by the sign of the USD amount
		if (transactions.get(position).type == 2){
			// A usd such as "12.50" gives ask and "-3" or "0" gives bid. A string that is not
			// numeric throws NumberFormatException here.
			if (Double.parseDouble(transactions.get(position).usd) > 0){
				rowView.setBackgroundColor(context.getResources().getColor(R.color.ask));
			} else {
				rowView.setBackgroundColor(context.getResources().getColor(R.color.bid));
			}
		}
		return rowView;
	}
}
