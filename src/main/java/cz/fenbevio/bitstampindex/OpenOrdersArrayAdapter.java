/*
 * List adapter that shows open orders, one row per BSOpenOrder, with its date, dollar price and
 * BTC amount. The row background uses the bid or ask colour, chosen by the order's type. Each
 * item's index at construction time is recorded and returned as its stable id.
 */
package cz.fenbevio.bitstampindex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class OpenOrdersArrayAdapter extends ArrayAdapter<BSOpenOrder> {

		  /**
		   * Maps each order object to its construction index. If the same object appears twice,
		   * the later index overwrites the earlier one.
		   */
		  HashMap<BSOpenOrder, Integer> mIdMap = new HashMap<BSOpenOrder, Integer>();
		  private final Context context;
		  private final ArrayList<BSOpenOrder> openOrders;

		  public OpenOrdersArrayAdapter(Context context, ArrayList<BSOpenOrder> openOrders) {
		    super(context, R.layout.item_transaction, openOrders);
		    this.context = context;
		    this.openOrders = openOrders;
		    for (int i = 0; i < openOrders.size(); ++i) {
		      mIdMap.put(openOrders.get(i), i);
		    }
		  }

		  @Override
		  public long getItemId(int position) {
		    BSOpenOrder item = getItem(position);
		    // Returns the index the item had when the adapter was built, not its current position.
		    return mIdMap.get(item);
		  }

		  @Override
		  public boolean hasStableIds() {
		    return true;
		  }
		  
		  @Override
		  public View getView(int position, View convertView, ViewGroup parent) {
			    LayoutInflater inflater = (LayoutInflater) context
			        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    // A new item_openorder row is inflated on every call, and the data is read
			    // straight from openOrders by position.
			    View rowView = inflater.inflate(R.layout.item_openorder, parent, false);
			    TextView datetime = (TextView) rowView.findViewById(R.id.oo_datetime);
			    TextView price = (TextView) rowView.findViewById(R.id.oo_price);
			    TextView amount = (TextView) rowView.findViewById(R.id.oo_amount);

			    datetime.setText(openOrders.get(position).datetime);
			    
			    price.setText("$" + openOrders.get(position).price);
			    
			    amount.setText(openOrders.get(position).amount + " BTC");
			    
			    // Type 0 gets the bid colour, and any other value gets the ask colour.
			    if(openOrders.get(position).type == 0)
			    	rowView.setBackgroundColor(context.getResources().getColor(R.color.bid));
			    else
			    	rowView.setBackgroundColor(context.getResources().getColor(R.color.ask));	

			    return rowView;
			  }
}
