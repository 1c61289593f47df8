/*
 * Shows the history records in a RecyclerView, one row per record. The records are loaded from the
 * activity's database when the adapter is built and again on reload. Each bind fills the four
 * value texts, highlights one of them, picks the proportion and pin icons, and wires the row and
 * pin clicks. A pin click flips the record's favourite flag in the database and rebinds that row,
 * and a row click passes the record to the listener. reload and prependEntry only change the list,
 * so the caller must send the matching notify call afterwards.
 */
package mbar.propcalc;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import d.a.resources.ResourceHelper;
import mbar.propcalc.history.HistoryRecord;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder>
{
    /**
     * Gives access to the history database and is the context for the theme attributes resolved on
     * each bind.
     */
    private final MainActivity mainActivity;
    /**
     * May be null, in which case row clicks do nothing.
     */
    private final HistoryFragment.OnEntrySelectedListener listener;

                  /**
                   * Replaced by reload and grown at index 0 by prependEntry; when null,
                   * getItemCount reports 0 rows and prependEntry does nothing.
                   */
                  private List<HistoryRecord> records;
    
    public HistoryAdapter( MainActivity activity, HistoryFragment.OnEntrySelectedListener listener ) 
    {
    	this.mainActivity = activity;
        this.records = activity.database.loadHistory();
        this.listener = listener;
    }
    
    private void onFavoriteClick(HistoryRecord record, ViewHolder holder, View view)
    {
    	try
    	{
	    	// Writes the flipped flag through the database, then rebinds only this row so the pin
	    	// icon and its tint follow the new value; any failure is printed.
	    	record.setFavorite(mainActivity.database, !record.favorite);
	    	notifyItemChanged( holder.getAdapterPosition() );
    	}
    	catch( Exception e ) 
	    { 
    		e.printStackTrace(); 
	    }
    }

    private void onItemClick(ViewHolder holder, View view)
    {
        if( listener != null )
        {
            try
            {
                // Hands over the record stored on the holder at bind time, so the listener gets
                // the record this row currently shows.
                listener.onEntrySelected(holder.record);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
    	try
    	{
	    	final HistoryRecord record = records.get(position);
	        holder.record = record;
	        holder.rowId  = record.rowId;
	        holder.valueOne.setText(String.valueOf(record.value1));
	        holder.valueTwo.setText(String.valueOf(record.value2));
	        holder.valueThree.setText(String.valueOf(record.value3));
	        holder.valueFour.setText(String.valueOf(record.value4));
	
	        // Rows are recycled, so every value text is reset to the foreground colour before one
	        // is highlighted; otherwise a reused row would keep the highlight from an earlier
	        // bind.
	        for (TextView view : holder.valueViews)
	            view.setTextColor(ResourceHelper.resolveColor(mainActivity, R.attr.theme_foreColor));
	
	        // record.missing indexes valueViews, whose order matches value1 to value4, so a value
	        // of 2 gives valueThree the highlight colour.
	        holder.valueViews[holder.record.missing]
	                .setTextColor(ResourceHelper.resolveColor(mainActivity, R.attr.colorPrimaryDark));
	
	        if( record.isProportional() )
	        {
	            holder.proportionIcon.setImageResource(R.drawable.ic_arrow_upup);
	        }
	        else
	        {
	            holder.proportionIcon.setImageResource(R.drawable.ic_arrow_updown);
	        }
	        // Both arrow icons get the same foreground tint.
	        holder.proportionIcon.setColorFilter(
	                ResourceHelper.getSrcAtopFilter(mainActivity, R.attr.theme_foreColor) );
	
	        // Pinned rows show a filled pin in the foreground colour, other rows an outline pin in
	        // the inactive colour.
	        if( record.favorite )
	        {
	            holder.favoriteButton.setImageResource(R.drawable.pin);
	            holder.favoriteButton.setColorFilter(
	                    ResourceHelper.getSrcAtopFilter(mainActivity, R.attr.theme_foreColor));
	        }
	        else
	        {
	            holder.favoriteButton.setImageResource(R.drawable.pin_outline);
	            holder.favoriteButton.setColorFilter(
	                    ResourceHelper.getSrcAtopFilter(mainActivity, R.attr.theme_inactiveColor));
	        }
	        // The listeners are set again on every bind so that they capture the record and holder
	        // bound now.
	        holder.favoriteButton.setOnClickListener((view) -> onFavoriteClick(record, holder, view));
	        holder.rootView.setOnClickListener( (view) -> onItemClick(holder, view) );
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) 
    {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.fragment_history, parent, false);
        return new ViewHolder(view);
    }
    
    public void reload()
    {
    	// Sends no notify call; refreshList follows it with notifyDataSetChanged.
    	this.records = mainActivity.database.loadHistory();
    }

    @Override
    public int getItemCount() 
    {
        return (records != null) ? records.size() : 0;
    }
    
    public void prependEntry(HistoryRecord record)
    {
        if( (records != null) && (record != null) )
        {
            // Inserts at the head without notifying; addEntry then reports the insertion at
            // position 0.
            records.add(0, record);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder 
    {
    	public final View rootView;
        /**
         * Copied from record.rowId on each bind.
         */
        public int rowId; 
        public HistoryRecord record;
        public TextView valueOne;
        public TextView valueTwo;
        public TextView valueThree;
        public TextView valueFour;
        /**
         * Same order as the record values, so index 0 is valueOne.
         */
        public TextView[] valueViews;
        public ImageButton favoriteButton;
        public ImageView proportionIcon;

        public ViewHolder(View rootView) 
        {
            super(rootView);
            this.rootView = rootView;
            valueOne = rootView.findViewById(R.id.history_listitem_value_1);
            valueTwo = rootView.findViewById(R.id.history_listitem_value_2);
            valueThree = rootView.findViewById(R.id.history_listitem_value_3);
            valueFour = rootView.findViewById(R.id.history_listitem_value_4);
            valueViews = new TextView[]{ valueOne, valueTwo, valueThree, valueFour };
            favoriteButton = rootView.findViewById(R.id.history_listitem_favorite_button);
            proportionIcon = rootView.findViewById(R.id.history_listitem_proportion_icon);
        }
    }
}
