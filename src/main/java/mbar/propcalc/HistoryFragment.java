/*
 * Hosts the history list by building a RecyclerView with a HistoryAdapter when its view is
 * created. The host activity must be the entry listener, and if a view already exists when the
 * fragment is attached, its adapter is rebuilt with that listener. The activity forwards toolbar
 * clicks here: the delete button asks for confirmation before clearing the database and reloading
 * the list, and the theme button toggles the app theme. addEntry and refreshList change the
 * adapter and send the matching notify call, and do nothing while there is no view. The Logger
 * methods pass this fragment to Logs.
 */
package mbar.propcalc;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.Logger;
import app.util.Logs;
import mbar.platformx.ui.FragmentInteractionListener;
import mbar.platformx.ui.activities.MbarBaseActivity;
import mbar.platformx.ui.dialog.ChoiceDialog;
import mbar.platformx.ui.dialog.ResId;
import mbar.platformx.ui.dialog.Choice;
import mbar.propcalc.history.HistoryRecord;

/**
 * A fragment showing the list of historical proportion entries.
 * Activities containing this fragment MUST implement the
 * {@link OnEntrySelectedListener} interface.
 */
public class HistoryFragment extends Fragment implements FragmentInteractionListener, Logger
{
    /**
     * Set in onAttach, cleared in onDetach, and handed to each new adapter.
     */
    private OnEntrySelectedListener listener = null;
    /**
     * Set only when the inflated layout is a RecyclerView, and cleared in onDestroyView.
     */
    private RecyclerView recyclerView = null;

    private void onDeleteConfirmed(MbarBaseActivity activity, Choice choice)
    {
        // Only a choice whose value is 3 clears the stored history; any other choice leaves it
        // untouched.
        if (choice.getValue() == 3)
        {
            ((MainActivity)activity).database.clearHistory();
            // Reloads the list from the now-empty database so the rows disappear.
            refreshList();
        }
    }

    /**
     * Adds a new entry to the history list.
     * @param record The entry to be added.
     */
    public void addEntry(HistoryRecord record)
    {
        try
        {
            // Does nothing before the view exists, after it is destroyed, or for a null record.
            if( (recyclerView != null) && (record != null) )
            {
                HistoryAdapter adapter = (HistoryAdapter) recyclerView.getAdapter();
                if( adapter != null )
                {
                    adapter.prependEntry(record);
                    // prependEntry only changes the list, so the insertion at position 0 is
                    // reported here to make the new row appear at the top.
                    adapter.notifyItemInserted(0);
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the history entries shown in the list.
     */
    public void refreshList()
    {
        try
        {
            if( recyclerView != null )
            {
                HistoryAdapter adapter = (HistoryAdapter) recyclerView.getAdapter();
                if( adapter != null )
                {
                    // reload swaps in a fresh list from the database, and notifyDataSetChanged
                    // then rebinds every row, since any position may have changed.
                    adapter.reload();
                    adapter.notifyDataSetChanged();
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    @Override
	public String getLogTag() 
    {
    	// This method and the Logger methods below delegate to Logs, with this fragment as the
    	// source.
    	return Logs.tagOf(this);
	}

	@Override
	public void info(String message, Object... args) 
	{
		Logs.info(this, message, args);
	}

	@Override
	public void error(String message, Object... args) 
	{
		Logs.error(this, message, args);
	}

	@Override
	public void debug(String message, Object... args) 
    {
		Logs.debug(this, message, args);
    }
    
    @Override
	public void warn(String message, Object... args)
	{
		Logs.warn(this, message, args);
	}

	@Override
	public void errorWithCause(Throwable cause, String message, Object... args) 
	{ 
		Logs.errorWithCause(this, cause, message, args); 
	}


    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        try
        {
            if( context instanceof OnEntrySelectedListener )
            {
                listener = (OnEntrySelectedListener) context;
                // If a view already exists, its adapter is replaced by one that carries this
                // listener.
                if ((recyclerView != null) && (getActivity() != null))
                {
                    recyclerView.setAdapter(new HistoryAdapter((MainActivity)getActivity(), listener));
                }
            }
            else
            {
                // Thrown inside the try, so it reaches the catch below and is printed rather than
                // passed on; listener then stays null.
                throw new RuntimeException(context.toString()
                        + " must implement OnListFragmentInteractionListener");
            }
        } catch( Exception e ) { e.printStackTrace(); }
    }

	@Override 
	public void logException(Throwable t) { Logs.logException(this, t); }
	
	@Override
    public void onCreate(Bundle icicle) 
    { 
		super.onCreate(icicle);
    }

    @Override
    public void onFragmentInteraction(View view)
    {
    	// A null view is ignored.
    	if( view == null ) { return; }
        try
        {
            // May be null when detached; the delete branch's type check and the theme branch's
            // null check both exclude that case.
            final MbarBaseActivity activity = (MbarBaseActivity)getActivity();
            if( view.getId() == R.id.toolbar_button_delete )
            {
                if (activity instanceof MainActivity)
                {
                    // The history is cleared only from the dialog's listener, once the user has
                    // made a choice.
                    ChoiceDialog.create( activity ).setIconId( ResId.THIRD )
                            .setTitleRes(R.string.history_delete_question_title)
                            .setMessageRes(R.string.history_delete_question_text)
                            .setListener( (choice) -> onDeleteConfirmed( activity, choice ) )
                            .showChoices();
                }
            }
            else if( (view.getId() == R.id.toolbar_button_theme) && (activity != null) )
            {
                ((PropCalcApplication)activity.getMbarApplication()).toggleTheme(activity);
            }
        }
        catch (Exception e)
        {
            // Errors are logged with their cause through this fragment's Logger.
            errorWithCause(e, "Exception caught.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_history_list, container, false);

        // Set the adapter
        if( view instanceof RecyclerView )
        {
            Context context = view.getContext();
            recyclerView = (RecyclerView)view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // The adapter reads the history from the activity's database at once. The listener is
            // the one set by onAttach, which runs before onCreateView in the fragment lifecycle.
            recyclerView.setAdapter(new HistoryAdapter((MainActivity)getActivity(), listener));
        }
        return view;
    }

    @Override
    public void onDestroyView()
    {
    	super.onDestroyView();
        // Dropping the view reference turns addEntry and refreshList into no-ops until a new view
        // is created.
        recyclerView = null;
    }

    @Override
    public void onDetach() 
    { 
    	super.onDetach();
    	// Adapters built after this get no listener.
    	listener = null;
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnEntrySelectedListener 
    {
        /** Called when the entry is selected.*/
        void onEntrySelected(HistoryRecord record);
    }
}
