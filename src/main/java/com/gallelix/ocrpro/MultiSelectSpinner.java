/*
 * Shows a multi-choice picker as a spinner whose single visible entry is the comma-joined list of
 * checked items. The parallel arrays items and checked hold the choices and their state. setItems
 * fills them with nothing checked, and the setSelection overloads then mark entries and redraw.
 * Tapping opens a dialog built on the checked array. Each toggle updates that array, stores the
 * choice as a boolean preference keyed by the language code looked up for the item's name, and
 * redraws the text.
 */
package com.gallelix.ocrpro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.gallelix.ocrlibrary.language.LanguageManager;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class MultiSelectSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener
{
	Context context;
	/**
	 * checked[i] is the state of items[i]; both stay null until setItems runs, and the getters,
	 * buildSelectedText and performClick treat null items as an empty list.
	 */
	String[] items = null;
    boolean[] checked = null;
    ArrayAdapter<String> adapter;
    
    public MultiSelectSpinner(Context context)
	{
        super(context);
        
        this.context = context;
        // The adapter only ever holds one string, the summary from buildSelectedText;
        // super.setAdapter is used because this class's own setAdapter throws.
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
        super.setAdapter(adapter);
    }

    public MultiSelectSpinner(Context context, AttributeSet attrs)
	{
        super(context, attrs);
        
        this.context = context;
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
        super.setAdapter(adapter);
    }
	
	/**
	 * Joins checked items with ", " in array order, e.g. items {"English","French","German"} with
	 * checked {true,false,true} gives "English, German"; returns an empty string when nothing is
	 * checked or no items are set.
	 */
	private String buildSelectedText()
	{
		StringBuilder sb = new StringBuilder();
		if (items != null)
		{
			boolean needSeparator = false;
			for (int i = 0; i < items.length; i++)
			{
				if (checked[i])
				{
					if (needSeparator)
					{
						sb.append(", ");
					}
					needSeparator = true;
					sb.append(items[i]);
				}
			}
		}
		return sb.toString();
	}
	
	private void refreshDisplay()
	{
		adapter.clear();
		adapter.add(buildSelectedText());
		// Selecting position 0 makes the spinner show the summary entry that was just added.
		setSelection(0);
	}
	
	public List<Integer> getSelectedIndicies()
    {
    	List<Integer> indicies = new LinkedList<Integer>();
    	
    	if (items != null)
    	{
	        for (int i = 0; i < items.length; ++i)
	        {
	            if (checked[i])
	            {
	            	indicies.add(i);
	            }
	        }
    	}
    	return indicies;
    }
	
    public List<String> getSelectedStrings()
    {
    	List<String> selection = new LinkedList<String>();
    	
    	if (items != null)
    	{
	        for (int i = 0; i < items.length; ++i)
	        {
	            if (checked[i])
	            {
	            	selection.add(items[i]);
	            }
	        }
    	}
        return selection;
    }
    
	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked)
	{
		if ( items != null
			&& checked != null
			&& which < checked.length)
		{
			// Stores the new state so the getters and the redrawn summary reflect it.
			checked[which] = isChecked;
		}
		else
		{
			throw new IllegalArgumentException(
				"Argument 'which' is out of bounds.");
		}
		
		// Each toggle is written at once as language code to checked state, so it persists even if
		// the dialog is dismissed afterwards; commit writes synchronously.
		SharedPreferences.Editor preferenceEditor = 
			context.getSharedPreferences("com.gallelix.ocrlibrary.language.selected", Context.MODE_PRIVATE).edit();
		preferenceEditor.putBoolean(LanguageManager.getCodeForName(items[which]), isChecked);
		preferenceEditor.commit();
		
		refreshDisplay();
	}
	
	@Override
	public boolean performClick()
	{
		boolean dialogPresent = false;
		// With no items, no dialog opens and false is returned; otherwise the checked array sets
		// the dialog's initial ticks.
		if ((items != null) && (items.length > 0))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

			builder.setMultiChoiceItems(items, checked, this);
			AlertDialog alert = builder.create();
			alert.setCanceledOnTouchOutside(true);
			alert.show();
			
			dialogPresent = true;
		}
		return dialogPresent;
	}
	
    @Override
    public void setAdapter(SpinnerAdapter adapter)
    {
        // An outside adapter would replace the single summary entry, so this override throws and
        // the constructors call super.setAdapter instead.
        throw new RuntimeException("setAdapter is not supported by MultiSelectSpinner.");
    }

    public void setItems(String[] itemArray)
    {
    	items = itemArray;
    	// Replacing items discards every earlier check without redrawing, so the shown summary
    	// stays stale until a setSelection call or a dialog toggle runs refreshDisplay.
    	checked = new boolean[items.length];
    	Arrays.fill(checked, false);
    }
    
	public void setItems(List<String> itemList)
	{
		items = itemList.toArray(new String[itemList.size()]);
		checked = new boolean[items.length];
    	Arrays.fill(checked, false);
    }
	
	/**
	 * Checks every item equal to a given string and leaves the rest as they are, so it adds to the
	 * selection rather than replacing it; setItems must run first, and strings not among the items
	 * are ignored.
	 */
	public void setSelection(String[] selection)
    {
        for (String cell : selection)
        {
            for (int j = 0; j < items.length; ++j)
            {
                if (items[j].equals(cell))
                {
                    checked[j] = true;
                }
            }
        }
        refreshDisplay();
    }

    public void setSelection(List<String> selection)
    {
        for (String cell : selection)
        {
            for (int j = 0; j < items.length; ++j)
            {
                if (items[j].equals(cell))
                {
                    checked[j] = true;
                }
            }
        }
        refreshDisplay();
    }

    /**
     * Any index outside 0 to length-1 throws; indices before the bad one are already checked when
     * it throws, and no redraw happens.
     */
    public void setSelection(int[] selection)
    {
        for(int i : selection)
        {
        	if ((i < 0)||(i >= checked.length))
        	{
        		throw new IllegalArgumentException(
					"Index " + i + " is out of bounds.");
        	}
            checked[i] = true;
        }
        refreshDisplay();
    }
}
